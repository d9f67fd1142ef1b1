package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.form2.HubDocument;
import form2.FileAttachment;
import form2.Form;
import app.form3.FieldListItem;
import hubform.HubFormRecord;
import app.imagestore.SnagRecord;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.prefs.AppPreferences;
import app.registry2.DocumentFile;
import app.util.CrashReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2.CategoryRecord;
import model2.CostCode;
import model2.CustomFieldLabels;
import model2.DrawingPlan;
import model2.LookupChecksum;
import model2.Project;
import model2.ProjectSchedule;
import model2.Signee;
import model2.SnagCategory;
import model2.SnagLocation;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

public class RegistryDatabase {

    private final SQLiteDatabase database;

    public String parseHubEForms(s1.f_2 jp, String hubProjectId) {
        CrashReporter.logEvent("HUB-EFORMS", "start hub eForm parsing : " + hubProjectId);

        Set<String> processResponses = new HashSet<>();
        database.beginTransaction();
        // get project
        Project project = getProjectByProjectId(hubProjectId);
        long start = System.currentTimeMillis();
        // Help documents are read once, before any form is deleted, because the formConfigurations
        // branch deletes each registry and then rebuilds its attachments from this snapshot.
        Map<String, List<HubDocument>> existingDocumentMap = getHelpDocumentsByRegistry(hubProjectId);
        long end = System.currentTimeMillis();
        CrashReporter.logEvent("parseDalroTraConfigurations2.doInBackground", "PARSE time: " + (end - start));
        // If there is no stored project for hubProjectId, the payload is not read at all and the
        // method returns null after an empty commit.
        if (project != null) {
            try {
                List<FileAttachment> allFileList = new ArrayList<>();
                while (!s1.i_2.END_OBJECT.equals(jp.t())) {
                    String currentName = jp.h();
                    switch (currentName) {
                        case "formConfigurations":
                            // Filled by saveHubConfig as forms are saved, then read by
                            // parseFileAttachment. It is scoped to a single formConfigurations
                            // array.
                            Map<String, Long> fileAddedIds = new HashMap<>();
                            if (s1.i_2.START_ARRAY.equals(jp.t())) {
                                while (s1.i_2.START_OBJECT.equals(jp.t())) {
                                    Form form = new Form(jp);
                                    List<HubDocument> hubDocumentList = existingDocumentMap.get(form.getHubFormId());
                                    if (hubDocumentList != null) {
                                        for (HubDocument hubDocument : hubDocumentList) {

                                            // add to list for later processing
                                            FileAttachment fileAttachment = new FileAttachment();
                                            fileAttachment.setFileSize(hubDocument.getEstimatedDocumentSizeBytes());
                                            fileAttachment.setAttachmentId(hubDocument.getDocId());
                                            fileAttachment.setUserFilename(hubDocument.getDisplayFilename());
                                            fileAttachment.setUploadedDateJavaTime(hubDocument.getDocUploadedDate().getTime());
                                            fileAttachment.setUploadedBy(hubDocument.getDocUploadedBy());
                                            fileAttachment.setUrl(hubDocument.getDocPartialUrl());
                                            fileAttachment.setFileType(hubDocument.getDocFileType());
                                            fileAttachment.setUniqueKey(hubDocument.getUniqueKey());
                                            fileAttachment.setSuperseded(hubDocument.getSuperseded());
                                            fileAttachment.setHubFormDefId(hubDocument.getDalroTraId());
                                            allFileList.add(fileAttachment);
                                        }
                                    }

                                    // Existing registry rows for this form are deleted before
                                    // saveHubConfig runs, so each configuration in the payload
                                    // fully replaces its earlier copy. Help documents were read
                                    // into existingDocumentMap before the loop because this delete
                                    // removes them.
                                    deleteDalroTra(hubProjectId, form.getHubFormId());

                                    // process config
                                    String processResponse = saveHubConfig(form, fileAddedIds);
                                    // processResponses is a set, so a message repeated across many
                                    // forms or files is reported once. Order in the returned text
                                    // is not kept.
                                    if (processResponse != null && !processResponses.contains(processResponse)) {
                                        processResponses.add(processResponse);
                                    }
                                }

                                // process files
                                for (FileAttachment fileAttachment : allFileList) {
                                    String processResponse = parseFileAttachment(fileAttachment, fileAddedIds);
                                    if (processResponse != null && !processResponses.contains(processResponse)) {
                                        processResponses.add(processResponse);
                                    }
                                }
                            }

                            break;

                        case "fileAttachmentsAllForms":
                            // Ids are loaded from rows already stored, so attachments in this
                            // section link to registries saved earlier, not to ones added in the
                            // current array.
                            Map<String, Long> currentIds = loadDalroTraIds(hubProjectId);
                            if (s1.i_2.START_ARRAY.equals(jp.t())) {
                                Map<String, HubDocument> existingMap = getDalroTraHelpDocuments(hubProjectId);
                                while (s1.i_2.START_OBJECT.equals(jp.t())) {
                                    FileAttachment fileAttachment = new FileAttachment(jp);

                                    // check if doc exists
                                    HubDocument existingDocument = existingMap.get(fileAttachment.getUniqueKey());
                                    // Any stored copy with the same unique key is removed first,
                                    // so each key keeps at most one row. A superseded attachment
                                    // is deleted here and never reinserted.
                                    if (existingDocument != null) {
                                        // remove existing file
                                        database.delete("DalroTraHelpDocument", "_id = ?",
                                                new String[]{String.valueOf(existingDocument.getRowId())});
                                    }

                                    String processResponse = null;
                                    if (!fileAttachment.getSuperseded()) {
                                        processResponse = parseFileAttachment(fileAttachment, currentIds);
                                    }

                                    if (processResponse != null && !processResponses.contains(processResponse)) {
                                        processResponses.add(processResponse);
                                    }
                                }
                            }
                            break;

                        default:
                            jp.u();
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                processResponses.add("Parse error: " + e.getMessage());
            }
        }

        // The transaction is marked successful on every path, including a missing project and a
        // caught parse error, so partial work is committed rather than rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();

        CrashReporter.logEvent("HUB-EFORMS", "completed hub eForm parsing");
        // Returns null when nothing was reported. Otherwise each message becomes a " - message\n"
        // line, for example two messages give two lines.
        if (processResponses.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String response : processResponses) {
                sb.append(" - ").append(response).append("\n");
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * With no location, only locUsed is set to false, and earlier coordinates stay in the row.
     * Numbers are stored as strings, and vertAcc is always "-1".
     */
    public void updateChecklistLocation(long id, Location location, String username) {
        Date today = new Date();
        ContentValues values = new ContentValues();
        if (location != null) {
            values.put("locUsed", true);
            values.put("lat", String.valueOf(location.getLatitude()));
            values.put("lng", String.valueOf(location.getLongitude()));
            values.put("alt", String.valueOf(location.getAltitude()));
            values.put("horAcc", String.valueOf(location.getAccuracy()));
            values.put("vertAcc", "-1");
        } else {
            values.put("locUsed", false);
        }
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", today.getTime());

        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void updateRegistryFieldValue(WelsaZaField fieldRecord, String fieldValue) {
        ContentValues values = new ContentValues();
        values.put("fieldString", fieldValue);
        // Marks the field dirty so deleteUploadedProjectData keeps it.
        values.put("hasBeenEditedSinceSync", true);
        database.update("WelsaZaField", values, "_id = ?",
                new String[]{String.valueOf(fieldRecord.getWelsaZaId())});
    }

    public void insertRegistryComment(WelsaZa welsaZa, String comment, String username) {

        ContentValues values = new ContentValues();
        values.put("createdBy", username);
        values.put("createdDate", new Date().getTime());
        values.put("comment", comment);
        values.put("hasBeenUploaded", false);
        // The current time in milliseconds doubles as the comment id, so two comments in the same
        // millisecond share an id.
        values.put("commentId", System.currentTimeMillis());
        values.put("formId", welsaZa.getFormId());
        values.put("registryTypeId", welsaZa.getRegistryTypeId());
        values.put("projectId", welsaZa.getProjectId());
        // A comment is ready for upload straight away only when its form has already been
        // uploaded.
        if (welsaZa.isHasBeenUploaded()) {
            values.put("isReadyForUpload", true);
        } else {
            values.put("isReadyForUpload", false);
        }

        database.insert("WelsaZaComment", null, values);
    }

    public Map<Long, Integer> countDalroTraItems(String projectId, String floorplanId, String builderId) {
        Map<Long, Integer> countMap = new HashMap<>();
        List<String> args = new ArrayList<>();
        args.add(floorplanId);
        args.add("1");
        args.add("1");
        args.add(projectId);
        // Counts joined location rows per registry for one floor plan, active and location-enabled
        // only. The "1" arguments stand for true, and the argument order must match the
        // placeholders.
        String query = "select t0._id, count(t0._id) as count from DalroTra t0 join DalroTraForm t1 on t0.dalroTraId = t1.registryConfigId join DalroTraFormLocation t2 on t1._id = t2.dalroTraForm where t2.floorPlanId = ? and t0.dalroTraActive = ? and t0.locationEnabled = ? and t0.projectId = ?";
        // With a null builderId no state filter is added, so all states are counted.
        if (builderId != null) {
            query += " and t1.state = ?";
            args.add(builderId);
        }

        // Rows are grouped by dalroTraId, but the key read back is t0._id. That gives one value
        // per group.
        query += " group by t0.dalroTraId";
        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int index = 0;
            long dalroTraId = cursor.getLong(index++);
            int count = cursor.getInt(index);
            countMap.put(dalroTraId, count);
            cursor.moveToNext();
        }

        cursor.close();
        return countMap;
    }

    public long insertSpecialPinpointField(HubFormRecord hubForm, long recordId, String hubFormId) {
        long specialId = -1;
        // The field is written only when both plan coordinates are present. Otherwise -1 is
        // returned, the same value insert gives on failure.
        if (hubForm.getPlanX() != null && hubForm.getPlanY() != null) {
            double planX = hubForm.getPlanX();
            double planY = hubForm.getPlanY();
            String fieldValueId = "specialPinpoint-" + hubFormId;
            ContentValues fieldValues = new ContentValues();
            fieldValues.put("fieldValueId", fieldValueId);
            fieldValues.put("typeOfField", "pinpoint");
            fieldValues.put("registryFieldId", "special_pinpointEnabled");
            fieldValues.put("dalroTraForm", recordId);
            fieldValues.put("fieldPlanX", planX);
            fieldValues.put("fieldPlanY", planY);
            // Starts as not edited, so the cleanup of uploaded data may delete it.
            fieldValues.put("hasBeenEditedSinceSync", false);
            specialId = database.insert("DalroTraFormField", null, fieldValues);
        }

        return specialId;
    }

    /**
     * Clears data the server already holds, keeping anything edited locally since the last sync. A
     * form is removed only when hasBeenUploaded is 1 and stateHasBeenEditedSinceSync is 0.
     */
    public void deleteUploadedProjectData(String projectId) {

        deleteLocations(projectId);

        deleteRegistryDataForProject(projectId);

        // delete uploaded data
        database.beginTransaction();
        try {
            // Children go before parents: list items, then fields, locations, signees and
            // packages, and WelsaZa last. The parent subqueries still find the forms only
            // while WelsaZa rows exist.
            String noUploadSql = "DELETE FROM WelsaZaFieldListItem WHERE welsaZaField IN (" +
                    "SELECT t0._id FROM WelsaZaField t0 " +
                    "JOIN WelsaZa t1 ON t0.welsaZa = t1._id " +
                    "WHERE t1.projectId = ? AND t0.hasBeenEditedSinceSync = ? AND t1.hasBeenUploaded = ? AND t1.stateHasBeenEditedSinceSync = ?)";
            // The argument order must follow the placeholders: projectId, field not edited "0",
            // uploaded "1", state not edited "0".
            database.execSQL(noUploadSql, new String[]{projectId, "0", "1", "0"});

            // Fields edited since sync are kept even on an uploaded form. The form itself is kept
            // too only if its state changed, so an edited field on a cleared form loses its parent
            // row.
            noUploadSql = "DELETE FROM WelsaZaField WHERE hasBeenEditedSinceSync = ? AND welsaZa IN" +
                    " (SELECT _id FROM WelsaZa t0 WHERE t0.projectId = ? AND t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)";
            // The argument order here differs from the previous statement because the field flag
            // comes first in this WHERE clause.
            database.execSQL(noUploadSql, new String[]{"0", projectId, "1", "0"});

            noUploadSql = "DELETE FROM WelsaZaLocation WHERE welsaZa IN" +
                    " (SELECT t0._id FROM WelsaZa t0 " +
                    " WHERE t0.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM WelsaZaSignee WHERE welsaZa IN" +
                    " (SELECT t0._id FROM WelsaZa t0 " +
                    " WHERE t0.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM WelsaZaPackage WHERE welsaZa IN" +
                    " (SELECT t0._id FROM WelsaZa t0 " +
                    " WHERE t0.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM WelsaZa WHERE projectId = ? AND hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});
            // Comments and files are filtered by their own hasBeenUploaded flag only, with no
            // check on the form's edit state.
            noUploadSql = "DELETE FROM WelsaZaComment WHERE projectId = ? AND hasBeenUploaded = ?";
            database.execSQL(noUploadSql, new String[]{projectId, "1"});
            noUploadSql = "DELETE FROM WelsaZaFile WHERE projectId = ? AND hasBeenUploaded = ?";
            database.execSQL(noUploadSql, new String[]{projectId, "1"});


            // The Hub tables follow the same child-first order and the same flags as the Registry
            // tables above.
            noUploadSql = "DELETE FROM DalroTraFormFieldListItem WHERE dalroTraFormField IN (" +
                    "SELECT t0._id FROM DalroTraFormField t0 " +
                    "JOIN DalroTraForm t1 ON t0.dalroTraForm = t1._id " +
                    "WHERE t1.projectId = ? AND t0.hasBeenEditedSinceSync = ? AND t1.hasBeenUploaded = ? AND t1.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "0", "1", "0"});

            noUploadSql = "DELETE FROM DalroTraFormField WHERE hasBeenEditedSinceSync = ? AND dalroTraForm IN" +
                    " (SELECT _id FROM dalroTraForm t0 WHERE t0.projectId = ? AND t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{"0", projectId, "1", "0"});

            noUploadSql = "DELETE FROM DalroTraFormLocation WHERE dalroTraForm IN" +
                    " (SELECT t0._id FROM DalroTraForm t0 " +
                    " WHERE t0.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM DalroTraFormSignee WHERE dalroTraForm IN" +
                    " (SELECT t0._id FROM DalroTraForm t0 " +
                    " WHERE t0.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM DalroTraFormPackage WHERE dalroTraForm IN" +
                    " (SELECT t0._id FROM DalroTraForm t0 " +
                    " WHERE t0.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.stateHasBeenEditedSinceSync = ?)";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM DalroTraForm WHERE projectId = ? AND hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?";
            database.execSQL(noUploadSql, new String[]{projectId, "1", "0"});

            noUploadSql = "DELETE FROM DalroTraFormComment WHERE projectId = ? AND hasBeenUploaded = ?";
            database.execSQL(noUploadSql, new String[]{projectId, "1"});
            noUploadSql = "DELETE FROM DalroTraFormFile WHERE projectId = ? AND hasBeenUploaded = ?";
            database.execSQL(noUploadSql, new String[]{projectId, "1"});

            // All of these deletes commit together, or none do if any statement throws.
            // deleteLocations and deleteRegistryDataForProject run earlier, outside this
            // transaction.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<Object> loadSnagFileAttachments() {
        List<Object> fileAttachments = new ArrayList<>();
        String sql = "SELECT t0.*, t1.projectId, t1.norbenixSnagId FROM SnagFileAttachment t0 join Snag t1 ON t0.snag = t1._id " +
                "where t0.fileType != ?";
        Cursor cursor = database.rawQuery(sql, new String[]{"file"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fileAttachments.add(new SnagRecord(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return fileAttachments;
    }

    public Map<Long, Long> loadWelsaZaPackageIds(String projectId) {
        Map<Long, Long> regsitryPackageIds = new HashMap<>();
        // If a form has more than one package, the last row read wins.
        String sql = "select t0.welsaZa, t0._id from WelsaZaPackage t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int index = 0;
            long registryId = cursor.getLong(index++);
            long packageId = cursor.getLong(index++);
            regsitryPackageIds.put(registryId, packageId);
            cursor.moveToNext();
        }

        cursor.close();
        return regsitryPackageIds;
    }

    public List<Map<String, Object>> loadOriginatorCounts(String projectId, String partitionCode, String configId, String originator) {

        List<String> args = new ArrayList<>();

        // The WHERE clause is left open and is closed by one of the two branches below, so both
        // branches must end with ")".
        String query = "select t0.originator, count(DISTINCT t0._id) as count from Checklist t0 join LookupLocationItem t2 on (t0.tag = t2._id ) where (t2.floorplan = ? and t0.projectId = ?  and t0.checklistConfigId = ? and t0.";

        args.add(partitionCode);
        args.add(projectId);
        args.add(configId);

        if (originator != null) {
            query += "originator = ?)";
            args.add(originator);
        } else {
            // With a null originator every non-null originator gets its own counted row.
            query += "originator IS NOT NULL)";
        }

        // Sorting ignores case, so "abc" and "ABC" sort together but stay separate groups.
        query += " group by t0.originator order by t0.originator collate nocase";

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        List<Map<String, Object>> originatorList = new ArrayList<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            Map<String, Object> originatorMap = new HashMap<>();
            int index = 0;
            originatorMap.put("originator", cursor.getString(index++));
            originatorMap.put("count", cursor.getInt(index));
            originatorList.add(originatorMap);
            cursor.moveToNext();
        }

        cursor.close();

        return originatorList;
    }

    public List<FieldListItem> loadHubFormFieldListItems(long fieldId) {
        List<FieldListItem> fieldListItems = new ArrayList<>();
        Cursor cursor = database.query("DalroTraFormFieldListItem", FieldListItem.COLUMNS, "dalroTraFormField = ?",
                new String[]{String.valueOf(fieldId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fieldListItems.add(new FieldListItem(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return fieldListItems;
    }

    public Map<String, List<WelsaZa>> loadRegistryFormsByLocation(String projectId) {
        Map<String, List<WelsaZa>> formMap = new HashMap<>();
        // Selects forms never uploaded, or uploaded but with state edited since. projectId is not
        // used in this query.
        String query = "select t0.* from WelsaZa t0 join Registry t1 on t0.registryConfigId = t1.registryId where (t0.hasBeenUploaded = ? OR (t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?))";
        Cursor cursor = database.rawQuery(query, new String[]{"0", "1", "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WelsaZa welsaZa = new WelsaZa(cursor);
            // One location lookup runs for each form row.
            FieldLocation fieldLocation = findWelsaZaLocation(welsaZa.getRowId());
            String fieldLocationKey;
            if (fieldLocation != null) {
                // The key joins the four location parts with " - ", for example "A - B - C - D".
                // Forms without a location share the key "No Location".
                fieldLocationKey = fieldLocation.getFieldLocationA() + " - " + fieldLocation.getFieldLocationB() +
                        " - " + fieldLocation.getFieldLocationC() + " - " + fieldLocation.getFieldLocationD();
            } else {
                fieldLocationKey = "No Location";
            }

            if (formMap.containsKey(fieldLocationKey)) {
                List<WelsaZa> welsaZaList = formMap.get(fieldLocationKey);
                welsaZaList.add(welsaZa);
            } else {
                List<WelsaZa> welsaZaList = new ArrayList<>();
                welsaZaList.add(welsaZa);
                formMap.put(fieldLocationKey, welsaZaList);
            }
            cursor.moveToNext();
        }

        cursor.close();
        return formMap;
    }

    public List<DocumentFile> loadRegistryHelpDocuments(long registryId) {
        List<DocumentFile> documentFiles = new ArrayList<>();
        Cursor cursor = database.query("RegistryHelpDocument", DocumentFile.PROJECTION, "registry = ?",
                new String[]{String.valueOf(registryId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            documentFiles.add(new DocumentFile(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return documentFiles;
    }

    /**
     * Rebuilds the project list inside one transaction. Categories, narratives, item totals and
     * inactive projects are wiped and re-read from rootObject each time.
     */
    public void parseProjects(NSDictionary rootObject, AppPreferences preferences) {

        CrashReporter.logEvent("PROJECT", "start project parsing");

        database.beginTransaction();

        // clear out categories
        database.delete("SyveLix", null, null);

        // delete all previous narratives
        database.delete("SnagNarrative", null, null);

        // delete all item totals
        database.delete("ItemTotal", null, null);

        // remove inactive projects
        database.delete("InactiveProject", null, null);

        // get all existing projects
        Map<String, Project> existingProjects = getProjects();

        // get categories if available
        try {
            NSObject ncrHubCategories = rootObject.T("ncrHubCategories");
            if (ncrHubCategories != null) {
                NSArray categories = (NSArray) ncrHubCategories;
                for (NSObject catObj : categories.R()) {

                    // don't process because it's not an object
                    if (!catObj.getClass().equals(NSDictionary.class)) {
                        continue;
                    }

                    NSDictionary jsonCategoriesObj = (NSDictionary) catObj;
                    NSArray hubCategories = (NSArray) jsonCategoriesObj.T("hubCategories");
                    for (NSObject hubCategory : hubCategories.R()) {
                        NSDictionary category = (NSDictionary) hubCategory;
                        ContentValues values = new ContentValues();
                        values.put("categoryName", category.T("category").toString());
                        values.put("hubId", ((NSNumber) jsonCategoriesObj.T("hubId")).T());
                        values.put("itemPosition", ((NSNumber) category.T("order")).S());
                        database.insert("SyveLix", null, values);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // process projects
        NSArray projectsArray = (NSArray) rootObject.T("results");
        for (NSObject value : projectsArray.R()) {
            Project project = null;
            String projectId = null;
            NSDictionary projectObject = (NSDictionary) value;

            // ignore project if it has a single floor plan with a single tag whose locationD is "-"
            try {
                NSArray floorPlanArray = (NSArray) projectObject.T("floorPlans");
                if (floorPlanArray.Q() == 1) {
                    NSArray locationArray = (NSArray) ((NSDictionary) floorPlanArray.S()).T("tags");
                    if (locationArray.Q() == 1) {
                        String locationD = ((NSDictionary) locationArray.S()).T("locationD").toString();
                        if (locationD.equals("-")) {
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Long projectRowId = null;
            try {
                projectId = projectObject.T("projectId").toString();

                if (existingProjects.containsKey(projectId)) {

                    project = existingProjects.get(projectId);
                    // Removed here so that the later deleteProjects call keeps it.
                    existingProjects.remove(projectId);
                    updateProject(project, projectObject);
                    projectRowId = project.getId();
                } else {

                    // insert new project
                    projectRowId = insertProject(projectObject, projectId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            List<SnagCategory> snagCategories = getCategory2List(projectRowId);
            List<ProjectSchedule> existingSnagIntervals = getSnagDurations(projectRowId);
            Map<String, LookupChecksum> existingLookupItems = loadLocationNames(projectId);
            Map<String, DrawingPlan> existingFloorplans = getFloorPlansByProject(projectRowId);
            Map<String, SnagLocation> existingTags = new HashMap<>();
            List<CostCode> existingCostCodes = getTradePackagesByProject(projectRowId);
            List<Signee> existingSignees = getSignees(projectRowId);
            List<CategoryRecord> existingCategories = loadCategories(projectRowId);
            List<CustomFieldLabels> existingLabels = loadLocations(projectRowId);
            Map<String, List<Long>> costCodePackageMap;
            long checksumId;

            // sync values
            syncCategories2(projectObject, projectRowId, snagCategories);
            syncSnagDurations(projectObject, projectRowId, existingSnagIntervals);
            // checksumId from saveLocation feeds syncFloorPlans. It is then replaced by
            // saveLocationLabels, and only that second value is stored on Project.
            checksumId = saveLocation(preferences, projectId, existingLookupItems);
            syncFloorPlans(projectObject, checksumId, projectRowId, existingFloorplans, existingTags);
            costCodePackageMap = syncTradePackages(projectObject, projectRowId, existingCostCodes);
            syncSignees(projectObject, projectRowId, existingSignees);
            syncCategories(projectObject, projectRowId, existingCategories);
            checksumId = saveLocationLabels(projectObject, projectRowId, existingLabels);
            syncSnagNarratives(projectObject, costCodePackageMap);

            // insert the item total and link it to the project
            ContentValues values = new ContentValues();
            values.put("project", projectRowId);
            long itemTotalId = database.insert("ItemTotal", null, values);
            values = new ContentValues(2);
            values.put("itemTotal", itemTotalId);
            values.put("locationNames", checksumId);
            values.put("hasDownloadedProjectData", true);

            // The update matches on projectID from the payload, not on projectRowId.
            database.update("Project", values, "projectID = ?", new String[]{projectId});
        }

        deleteProjects(existingProjects);
        try {
            // Inactive projects are recorded by id and name only. Entries that are not objects are
            // skipped.
            NSObject projectsNotUsed = rootObject.T("projectsNotUsed");
            if (projectsNotUsed != null) {
                NSArray projects = (NSArray) projectsNotUsed;
                for (NSObject projectObj : projects.R()) {

                    // don't process because it's not an object
                    if (!projectObj.getClass().equals(NSDictionary.class)) {
                        continue;
                    }

                    NSDictionary project = (NSDictionary) projectObj;
                    ContentValues values = new ContentValues();
                    values.put("projectId", project.T("projectId").toString());
                    values.put("projectName", project.T("projectName").toString());
                    database.insert("InactiveProject", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Committed even when category or inactive-project parsing failed. An exception thrown
        // outside those try blocks ends the method before this point, so the transaction is never
        // marked successful.
        database.setTransactionSuccessful();
        database.endTransaction();

        CrashReporter.logEvent("PROJECT", "completed project parsing");
    }

    public void updateChecklistStatus(long id, String originator, String comment, String status, String username) {
        Date today = new Date();
        ContentValues values = new ContentValues();
        values.put("originator", originator);
        values.put("closedComment", comment);
        // The column name is capitalised as "Status" here, unlike the other columns.
        values.put("Status", status);
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", today.getTime());

        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
