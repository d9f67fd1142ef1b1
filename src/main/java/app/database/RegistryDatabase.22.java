package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import app.checklist.model.Checklist;
import app.checklist2.InspectionDataRef;
import form.Comment;
import app.form3.FieldListItem;
import app.form3.WelsaZaField;
import app.form2.ProjectForm;
import app.imagestore.SnagRecord;
import app.ncr2.NcrFile;
import app.registry2.ConfigEntry;
import app.model.types.ImageStoreType;
import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import model.LocationName;
import model2.LookupChecksum;
import model.Project;
import model.Snag;
import model2.SnagImage;
import model2.WorkflowState;

// Wraps the app's SQLite access.
public class RegistryDatabase {

    private final Context context;
    private final SQLiteDatabase database;

    /**
     * Overwrites the comment's text and author details with the given comment, and marks it as
     * both uploaded and ready for upload.
     */
    public void markFormCommentUploaded(Long dalroTraFormCommentID, Comment comment) {
        ContentValues values = new ContentValues();
        values.put("comment", comment.getCommentText());
        values.put("createdBy", appendQualifiers(comment.getFirstnameCreated(), comment.getLastnameCreated(), comment.getUsername()));
        values.put("createdDate", comment.getDateCreated());
        values.put("hasBeenUploaded", Boolean.TRUE);
        values.put("isReadyForUpload", Boolean.TRUE);
        database.update("DalroTraFormComment", values, "_id = ?", new String[]{String.valueOf(dalroTraFormCommentID)});
    }

    /**
     * Rows are selected by the temporary uuid held in snagId, and snagId is then overwritten with
     * the server snag id. After this runs, the uuid no longer finds them.
     */
    public void linkNewAttachmentToSnag(String projectId, String uuid, String norbenixSnagId) {
        ContentValues values = new ContentValues(1);
        values.put("snagId", norbenixSnagId);
        database.update("NewSnagFileAttachment", values, "projectId = ? AND snagId = ?",
                new String[]{projectId, uuid});
    }

    public void insertStoredSnagImage(SnagImage snagImage, String norbenixPhotoId, String fileName, String url) {
        ContentValues values = new ContentValues();
        values.put("projectId", snagImage.getProjectId());
        // The image type is stored as the enum's ordinal, so reordering ImageStoreType changes
        // what stored rows mean.
        values.put("imageType", Integer.valueOf(ImageStoreType.IMAGE_STORE_TYPE_SNAG.ordinal()));
        values.put("snagId", snagImage.getSnagId());
        values.put("norbenixPhotoId", norbenixPhotoId);
        values.put("fileSize", Integer.valueOf(snagImage.getFileSize()));
        values.put("fileName", fileName);
        values.put("server", url);
        values.put("uniqueKey", snagImage.buildFileName(norbenixPhotoId));

        database.insert("StoredImage", null, values);
    }

    /**
     * Adds the comments already synced, found by local snag row, to the comments still pending,
     * found by project and unique id. Either count is 0 when no rows match.
     */
    public int countSnagComments(long norbenixSnagId, String projectId, String uniqueId) {
        int cluster = 0;
        Cursor cursor = database.rawQuery("select count(_id) as count from SnagComment where snag = ?", new String[]{String.valueOf(norbenixSnagId)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            cluster = cursor.getInt(0);
        }
        cursor.close();

        cursor = database.rawQuery("select count(_id) as count from NewSnagComment where projectId = ? and snagId = ?", new String[]{projectId, uniqueId});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            cluster += cursor.getInt(0);
        }
        cursor.close();
        return cluster;
    }

    public void deleteAutoIssueEmailItem(String projectId, String registryId, String registryTypeId) {

        database.delete("WelsaZaAutoIssueEmailItem", "projectId = ? AND formId = ? AND registryTypeId = ?",
                new String[]{projectId, registryId, registryTypeId});
    }

    public Map<String, LookupChecksum> loadLocations(String projectId) {

        Map<String, LookupChecksum> locationMap = new HashMap<>();

        Cursor cursor = database.query("Location", LookupChecksum.COLUMNS,
                "projectId = ? ", new String[]{projectId},
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LookupChecksum locationChecksum = new LookupChecksum(cursor);
            // Entries are keyed by getProjectId(), so rows that share that value overwrite each
            // other and only the last one read is kept.
            locationMap.put(locationChecksum.getProjectId(), locationChecksum);
            cursor.moveToNext();
        }
        cursor.close();
        return locationMap;
    }

    // Maps the value id of each field of an uploaded form in the project to that field.
    public Map<String, WelsaZaField> loadRegistryFieldsByValueId(String projectId) {

        Map<String, WelsaZaField> currentUploaded = new HashMap<>();

        Cursor cursor = database.rawQuery("select t0.fieldValueId , t0._id , t0.hasBeenEditedSinceSync from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?",
                new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            WelsaZaField welsaZaField = new WelsaZaField(cursor.getString(0), cursor.getLong(1), cursor.getInt(2));
            // A duplicate fieldValueId keeps only the last row read.
            currentUploaded.put(cursor.getString(0), welsaZaField);
            cursor.moveToNext();
        }
        cursor.close();
        return currentUploaded;
    }

    public List<Checklist> loadChecklistConfigs(String projectId, String filterText) {

        List<Checklist> checklistConfigList = new ArrayList<>();
        // An empty or null filter gives "%%", which matches every name that is not null. Any % or
        // _ characters in filterText act as wildcards.
        String filterValue = "%%";
        if(filterText != null && !filterText.equals(""))
            filterValue = "%" + filterText + "%";

        Cursor cursor = database.query("ChecklistConfig",
                Checklist.COLUMNS,
                "projectId = ? and checklistName like ? ",
                new String[]{projectId, filterValue}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist checklistConfig = new Checklist(cursor);
            checklistConfigList.add(checklistConfig);
            cursor.moveToNext();
        }
        cursor.close();

        return checklistConfigList;
    }

    // Groups the field property items by their config field id.
    public Map<Long, List<ConfigEntry>> loadFieldPropertyItems() {
        Map<Long, List<ConfigEntry>> fieldProperties = new HashMap<>();

        // A distinct query, so duplicate rows in FieldPropertyItem are collapsed before grouping.
        Cursor cursor = database.query(true,
                "FieldPropertyItem",
                ConfigEntry.PROJECTION,
                null,null,null,null,null,null );

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ConfigEntry value = new ConfigEntry(cursor);
            long key = value.getConfigFieldId();

            if (fieldProperties.containsKey(key)) {
                fieldProperties.get(key).add(value);
            }
            else {
                List<ConfigEntry> propertyItem = new ArrayList<>();
                propertyItem.add(value);
                fieldProperties.put(key, propertyItem);
            }

            cursor.moveToNext();
        }
        cursor.close();

        return fieldProperties;
    }

    public Map<String, Long> loadDalroTraIds(String projectId) {

        Map<String, Long> currentUploaded = new HashMap<>();

        Cursor cursor = database.query("DalroTra", ProjectForm.COLUMNS, "projectId = ?",
                new String[]{projectId}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            ProjectForm projectConfig = new ProjectForm(cursor);

            currentUploaded.put(projectConfig.getDalroTraId(), projectConfig.getRowId());
            cursor.moveToNext();
        }

        cursor.close();
        return currentUploaded;
    }

    // Counts the checklist items of text type 1 per checklist.
    public Map<Long, Long> loadTextItemCountsByChecklist() {
        Map<Long, Long> itemCounts = new HashMap<>();

        // Because of the left join, items whose checklist config is missing are grouped under a
        // null checklist id, which getLong reads as 0.
        Cursor cursor = database.rawQuery("select t1.checklistId, count(t0.itemId) from ChecklistItemConfig t0 left outer join ChecklistConfig t1 on t0.checklistId = t1.checklistId where t0.itemTextType = ? group by t1.checklistId",
                new String[]{"1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long checklistId = cursor.getLong(0);
            long count = cursor.getLong(1);
            itemCounts.put(checklistId, count);
            cursor.moveToNext();
        }
        cursor.close();
        return itemCounts;
    }

    public Snag findSnag(String hubId, String projectId) {

        Cursor cursor = database.query("Snag", Snag.COLUMNS,
                "norbenixSnagId = ? AND projectId = ?",
                new String[]{hubId, projectId}, null, null, null);
        cursor.moveToFirst();
        Snag snag = null;
        // If several rows match, the last one read is returned. Returns null when nothing matches.
        while (!cursor.isAfterLast())
        {
            snag = new Snag(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return snag;
    }

    public void deleteNcrFile(NcrFile ncrFile) {

        // A null file is ignored. Files on disk are removed before the database row, and a failed
        // file delete is only logged.
        if(ncrFile != null) {

            File ncrFileManagerFileManager = FileUtils.getImageUploadDir(context);

            File image = new File(ncrFileManagerFileManager.getPath() + File.separator + ncrFile.getDisplayFilename());
            if (image.exists()) {
                boolean deleted = image.delete();
                CrashReporter.logEvent("NCR", "Ncr image file deleted successfully : " + deleted);
            }

            File thumbnail = new File(ncrFileManagerFileManager.getPath() + File.separator + ncrFile.getThumbnailUrl());
            if (thumbnail.exists()) {
                boolean deleted = thumbnail.delete();
                CrashReporter.logEvent("NCR", "Ncr thumbnail file deleted successfully : " + deleted);
            }

            database.delete("NcrFile", "_id = ?",
                    new String[]{String.valueOf(ncrFile.getRowId())});
        }
    }

    // Stores the field's value in the column that matches its field type.
    public long updateDalroTraField(WelsaZaField welsaZaField ) {
        ContentValues values = new ContentValues();
        values.put("fieldValueId", welsaZaField.getValueId());
        values.put("typeOfField", welsaZaField.getFieldType());
        values.put("registryFieldId", welsaZaField.getRegistryFieldId());
        values.put("hasBeenEditedSinceSync", Boolean.TRUE);

        // Only the column that matches the field's type is written. Type ids not listed here
        // update just the common columns. For types 1 to 3, getDate() must be non-null.
        switch (FieldTypes.typeIdFromName(welsaZaField.getFieldType())) {

            case 1:
            case 2:
            case 3:
                values.put("fieldDate", Long.valueOf(welsaZaField.getDate().getTime()));
                break;
            case 6:
                values.put("fieldString", welsaZaField.getStringValue());
                break;
            case 7:
                values.put("fieldInt", Integer.valueOf(welsaZaField.getIntValue()));
                break;

            case 8:
                values.put("fieldDouble", Double.valueOf(welsaZaField.getDoubleValue()));
                break;

            case 10: {
                values.put("fieldGpsAlt", Double.valueOf(welsaZaField.getGpsAltitude()));
                values.put("fieldGpsHAcc", Double.valueOf(welsaZaField.getGpsHorizontalAccuracy()));
                values.put("fieldGpsLat", Double.valueOf(welsaZaField.getGpsLatitude()));
                values.put("fieldGpsLon", Double.valueOf(welsaZaField.getGpsLongitude()));
                values.put("fieldGpsVAcc", Double.valueOf(welsaZaField.getGpsVerticalAccuracy()));
                break;
            }

            case 15: {
                values.put("fieldListAsString", welsaZaField.getListAsString());
                break;
            }

            case 18: {
                values.put("fieldBool", Boolean.valueOf(welsaZaField.getBoolValue()));
                break;
            }

            case 19: {
                values.put("fieldPlanX", Double.valueOf(welsaZaField.getPlanX()));
                values.put("fieldPlanY", Double.valueOf(welsaZaField.getPlanY()));
                break;
            }
        }
        // Returns the number of rows updated, which is 0 if the row id no longer exists.
        return database.update("DalroTraFormField", values, "_id = ?",
                new String[]{ String.valueOf(welsaZaField.getRowId())});
    }

    // Puts newValue under column when it differs from oldValue; returns whether it did.
    public boolean putIfChanged(ContentValues values, String column, String oldValue, String newValue) {
        if (newValue == null) {
            if (oldValue != null) {
                values.put(column, newValue);
                return true;
            }
        } else if (!newValue.equals(oldValue)) {
            values.put(column, newValue);
            return true;
        }
        return false;
    }

    public void insertStoredImage(SnagRecord snagType, String projectId, String uniqueKey) {
        ContentValues values = new ContentValues();
        values.put("imageType", Integer.valueOf(ImageStoreType.IMAGE_STORE_TYPE_SNAG.ordinal()));

        // A thumbnail path of exactly "file" marks the record as a file attachment rather than an
        // image. getThumbnailPath() must not be null.
        if(snagType.getThumbnailPath().equals("file"))
            values.put("imageType", Integer.valueOf(ImageStoreType.IMAGE_STORE_TYPE_SNAG_FILE.ordinal()));

        values.put("snagId", snagType.getSequence());

        values.put("norbenixPhotoId", snagType.getProjectCode());

        values.put("fileSize", Integer.valueOf(snagType.getPosition()));

        values.put("fileName", projectId);

        values.put("projectId", snagType.getSite());

        values.put("server", uniqueKey);

        // The key joins site, sequence and project code with dashes; for example, site "A",
        // sequence 3 and code "P" give "snag-A-3-P".
        values.put("uniqueKey", "snag-" + snagType.getSite() +
                        "-" + snagType.getSequence() +
                "-" + snagType.getProjectCode());

        database.insert("StoredImage", null, values);
    }

    /**
     * Same two-part sum as the comment count, using synced and pending attachment rows.
     */
    public int countAttachments(long snagLocalId, String projectId, String uuid) {

        int count = 0;
        Cursor c = database.rawQuery("select count(_id) as count from SnagFileAttachment where snag = ?", new String[]{String.valueOf(snagLocalId)});
        c.moveToFirst();
        if (!c.isAfterLast()) {
            count = c.getInt(0);
        }
        c.close();

        c = database.rawQuery("select count(_id) as count from NewSnagFileAttachment where projectId = ? and snagId = ?", new String[]{projectId, uuid});
        c.moveToFirst();
        if (!c.isAfterLast()) {
            count += c.getInt(0);
        }
        c.close();
        return count;
    }

    public void deleteCloseoutAlert(InspectionDataRef alert) {

        database.delete("ChecklistCloseoutAlert", "_id = ?",
                new String[]{String.valueOf(alert.getRowId())});
    }

    public List<LocationName> loadLocationNames(long projectRowId) {
        List<LocationName> locationNames = new ArrayList<>();

        Cursor cursor = database.query("LocationName", LocationName.COLUMNS, "project = ? ",
                new String[]{String.valueOf(projectRowId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            locationNames.add(new LocationName(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return locationNames;
    }

    // Groups the list items of uploaded forms in the project by their form field.
    public Map<Long, List<FieldListItem>> loadFieldListItems(String projectId) {
        Map<Long, List<FieldListItem>> currentUploaded = new HashMap<>();

        Cursor cursor = database.rawQuery("select t0.* from DalroTraFormFieldListItem t0 join DalroTraFormField t1 on t0.dalroTraFormField = t1._id JOIN DalroTraForm t2 ON t1.dalroTraForm = t2._id where t2.projectId = ? and t2.hasBeenUploaded = ?",
                new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            FieldListItem fieldListItem = new FieldListItem(cursor);

            if(currentUploaded.containsKey(fieldListItem.getFormFieldId()))
            {
                currentUploaded.get(fieldListItem.getFormFieldId()).add(fieldListItem);
            }
            else
            {
                List<FieldListItem> tempList = new ArrayList<>();
                tempList.add(fieldListItem);
                currentUploaded.put(fieldListItem.getFormFieldId(), tempList);
            }
            cursor.moveToNext();
        }

        cursor.close();
        return currentUploaded;
    }

    public List<Checklist> loadChecklistConfigsByGroup(String projectID, String title, String filterText) {
        List<Checklist> checklistConfigList = new ArrayList<>();

        String filterValue = "%%";
        if(filterText != null && !filterText.equals(""))
            filterValue = "%" + filterText + "%";

        Cursor cursor = database.query("ChecklistConfig", Checklist.COLUMNS,
                "projectId = ? and checklistGroup = ? and checklistName like ? ",
                new String[]{projectID, title, filterValue},
                null, null, "checklistName asc");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Checklist checklistConfig = new Checklist(cursor);
            checklistConfigList.add(checklistConfig);
            cursor.moveToNext();
        }
        cursor.close();

        return checklistConfigList;
    }

    // Builds a subcontractor summary query and a trade package summary query with the same filters;
    // the checklist tables are only joined when filtering by checklist.
    public List<List<Bundle>> querySnagSummary(String querySite, WorkflowState lifeCycleState, String queryIssuingOfficer,
                                               String queryFp, Date queryStartDate, Date queryCompDate,
                                               String queryCategory, boolean createdByRoleNine, String queryPlanGroup,
                                               String queryCategory2, String queryIssuingOfficer2, boolean includeNew, boolean isChecklistFilter, long checklistConfigId) {

        Project project = getProjectByProjectId(querySite);

        List<String> paramsList = new ArrayList<>();

        String subcontractorQuery;
        if(isChecklistFilter) {
            // The checklist joins can match a snag through either its server id or its local id. A
            // snag linked to several checklist items appears once per item, which raises the count
            // for its group.
            subcontractorQuery = "select t2.subcontractorDesc, t0.subcontractor, t0.tpOfficialDescription, group_concat(t0.tpOfficialCode), count(t0._id) " +
                    "from Snag t0 " +
                    "join Project t1 on t0.projectId = t1.projectID " +
                    "join FloorPlan t3 on t0.floorPlanId = t3.planId " +
                    "join TradePackage t2 on (t0.subcontractor = t2.subcontractorCode and t0.tpOfficialCode = t2.officialCode)" +
                    " JOIN ChecklistItemSnag t4 on t4.snagId = t0.norbenixSnagId or t4.snagId = t0.snagLocalId " +
                    "JOIN ChecklistItem t5 on t4.checklistItemId = t5._id " +
                    "JOIN Checklist t6 on t5.checklistId = t6._id " +
                    "JOIN ChecklistConfig t7 on t6.checklistConfigId = t7.checklistId" +
                    " where t6.projectId = ?";
            paramsList.add(querySite);

        } else {
            subcontractorQuery = "select t2.subcontractorDesc, t0.subcontractor, t0.tpOfficialDescription, group_concat(t0.tpOfficialCode), count(t0._id) " +
                    "from Snag t0 " +
                    "join Project t1 on t0.projectId = t1.projectID " +
                    "join FloorPlan t3 on t0.floorPlanId = t3.planId " +
                    "join TradePackage t2 on (t0.subcontractor = t2.subcontractorCode and t0.tpOfficialCode = t2.officialCode)" +
                    " where t2.project = ?";
            // Without the checklist filter, the first bound argument is the project's row id,
            // compared with TradePackage.project. With the filter it is the project id string,
            // compared with Checklist.projectId. The project is looked up first, so this branch
            // needs it to exist.
            paramsList.add(String.valueOf(project.getId()));
        }

        String tradePackageQuery;
        if(isChecklistFilter) {
            tradePackageQuery = "select t0.tpOfficialCode, t0.tpOfficialDescription, t2.subcontractorDesc, group_concat(t0.subcontractor), count(t0._id) " +
                    "from Snag t0 " +
                    "join Project t1 on t0.projectId = t1.projectID " +
                    "join FloorPlan t3 on t0.floorPlanId = t3.planId " +
                    "join TradePackage t2 on (t0.subcontractor = t2.subcontractorCode and t0.tpOfficialCode = t2.officialCode)" +
                    " JOIN ChecklistItemSnag t4 on t4.snagId = t0.norbenixSnagId or t4.snagId = t0.snagLocalId " +
                    "JOIN ChecklistItem t5 on t4.checklistItemId = t5._id " +
                    "JOIN Checklist t6 on t5.checklistId = t6._id " +
                    "JOIN ChecklistConfig t7 on t6.checklistConfigId = t7.checklistId" +
                    " where t6.projectId = ?";
        } else {
            tradePackageQuery = "select t0.tpOfficialCode, t0.tpOfficialDescription, t2.subcontractorDesc, group_concat(t0.subcontractor), count(t0._id) " +
                    "from Snag t0 " +
                    "join Project t1 on t0.projectId = t1.projectID " +
                    "join FloorPlan t3 on t0.floorPlanId = t3.planId " +
                    "join TradePackage t2 on (t0.subcontractor = t2.subcontractorCode and t0.tpOfficialCode = t2.officialCode)" +
                    " where t2.project = ?";
        }

        // Status matching.
        String finalIssuedText = "ISSUED";
        if (lifeCycleState == WorkflowState.TO_CLOSE)
            finalIssuedText = "ACTIONED";
        if (lifeCycleState == WorkflowState.TO_SIGNOFF)
            finalIssuedText = "COMPLETE";

        if(includeNew) {
            // IN_PROGRESS also accepts "ACTIONED", and includeNew adds "New". The parameters are
            // appended in the same order as the placeholders.
            if(lifeCycleState == WorkflowState.IN_PROGRESS) {
                subcontractorQuery += " and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                tradePackageQuery += "  and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                paramsList.add(finalIssuedText);
                paramsList.add("ACTIONED");
                paramsList.add("New");
            } else {
                subcontractorQuery += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                tradePackageQuery += "  and (t0.snagStatus = ? or t0.snagStatus = ?)";
                paramsList.add(finalIssuedText);
                paramsList.add("New");
            }
        } else if(lifeCycleState == WorkflowState.IN_PROGRESS) {
            subcontractorQuery += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
            tradePackageQuery += "  and (t0.snagStatus = ? or t0.snagStatus = ?)";
            paramsList.add(finalIssuedText);
            paramsList.add("ACTIONED");
        } else {
            subcontractorQuery += " and t0.snagStatus = ?";
            tradePackageQuery += " and t0.snagStatus = ?";
            paramsList.add(finalIssuedText);
        }

        // Filters
        if (queryFp != null) {
            subcontractorQuery += " and t0.floorPlanId = ?";
            tradePackageQuery += " and t0.floorPlanId = ?";
            paramsList.add(queryFp);
        }

        else {
            subcontractorQuery += " and t0.floorPlanId IS NOT NULL";
            tradePackageQuery += " and t0.floorPlanId IS NOT NULL";
        }

        if (createdByRoleNine) {
            subcontractorQuery += " and t0.createdRoleId = 9";
            tradePackageQuery += " and t0.createdRoleId = 9";
        }

        if (queryIssuingOfficer != null) {
            subcontractorQuery += " and t0.signee = ?";
            tradePackageQuery += " and t0.signee = ?";
            paramsList.add(queryIssuingOfficer);
        }

        // When both officer filters are set, both signee conditions must hold. Different values
        // then match nothing.
        if (queryIssuingOfficer2 != null) {
            subcontractorQuery += " and t0.signee = ?";
            tradePackageQuery += " and t0.signee = ?";
            paramsList.add(queryIssuingOfficer2);
        }

        // Note that getTime returns the number of milliseconds since January 1, 1970.
        if (queryStartDate != null) {
            subcontractorQuery += " and t0.dueDate >= ?";
            tradePackageQuery += " and t0.dueDate >= ?";
            paramsList.add(String.valueOf(queryStartDate.getTime()));
        }

        if (queryCompDate != null) {
            subcontractorQuery += " and t0.dueDate <= ?";
            tradePackageQuery += " and t0.dueDate <= ?";
            paramsList.add(String.valueOf(queryCompDate.getTime()));
        }

        if (queryCategory != null) {
            subcontractorQuery += " and t0.category = ?";
            tradePackageQuery += " and t0.category = ?";
            paramsList.add(queryCategory);
        }

        if (queryPlanGroup != null) {
            subcontractorQuery += " and t3.planGroup = ?";
            tradePackageQuery += " and t3.planGroup = ?";
            paramsList.add(queryPlanGroup);
        }

        if (queryCategory2 != null) {
            subcontractorQuery += " and t0.category2 = ?";
            tradePackageQuery += " and t0.category2 = ?";
            paramsList.add(queryCategory2);
        }

        // A checklist id of zero or below leaves out the config condition. Any checklist in the
        // project then counts.
        if(isChecklistFilter && (checklistConfigId > 0L)) {
            subcontractorQuery += " and t7.checklistId = ?";
            tradePackageQuery += " and t7.checklistId = ?";
            paramsList.add(String.valueOf(checklistConfigId));
        }

        // Populate parameters for the WHERE clause
        String[] args = paramsList.toArray(new String[0]);

        // Both queries are built together and share one argument array, so every clause added
        // above goes into both strings with the same number of placeholders in the same order.
        // Adding a "?" to only one of them would misalign the arguments for the other.
        return queryCodeSummaries(subcontractorQuery + " group by t2.subcontractorDesc order by t2.subcontractorDesc collate nocase",
                tradePackageQuery + " group by t0.tpOfficialCode order by t0.tpOfficialCode collate nocase",
                args);
    }
}
