package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.checklist.model.ChecklistFilter;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import app.checklist2.InspectionComment;
import app.forms.FormField;
import app.forms.FormRecord;
import app.forms.ValueItem;
import app.form3.Attachment;
import app.form3.WelsaZaComment;
import app.model.FieldListItem;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;
import app.model.RegistryNotification;
import app.ncr2.SyveLix;
import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.FileUtils;

import model2.OfflineSnagUpdateItem;
import model2.Project;
import model2.SnagCategory;
import model2.SnagComment;
import model2.Signee;

import json.JsonObject;

public class RegistryDatabase {

    private final SQLiteDatabase database;

    private final Context context;

    /**
     * Reminders are returned oldest date first.
     */
    public List<RegistryNotification> getReminders() {
        List<RegistryNotification> reminders = new ArrayList<>();

        Cursor cursor = this.database.query("ReminderItem", RegistryNotification.MESSAGE_COLUMNS, null, null, null, null, "date asc");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            RegistryNotification notification = new RegistryNotification(cursor);
            reminders.add(notification);
            cursor.moveToNext();
        }
        cursor.close();
        return reminders;
    }

    /**
     * A null map deletes nothing. Rows are matched by each comment's id.
     */
    public void deleteDalroTraFormComments(Map<String, WelsaZaComment> updatedInfo) {
        CrashReporter.logEvent("HUB-EFORMs", "start DalroTraFormComment deletion");

        if (updatedInfo != null) {
            for (WelsaZaComment dalroTraFormComment : updatedInfo.values()) {
                this.database.delete("DalroTraFormComment", "_id = ?", new String[]{String.valueOf(dalroTraFormComment.getId())});
            }
        }

        CrashReporter.logEvent("HUB-EFORMS", "completed DalroTraFormComment deletion");
    }

    public long updateSigneeName(WelsaZaSignee signee, String newSigneeName) {
        ContentValues values = new ContentValues();
        values.put("signee", newSigneeName);
        return this.database.update("WelsaZaSignee", values, "_id = ?", new String[]{String.valueOf(signee.getSigneeRowId())});
    }

    /**
     * Shared columns are always written. The typed value columns are filled only for the type id
     * that FieldTypes.typeIdFromName returns, so an unknown type is stored without a value.
     */
    public long insertWelsaZaField(long welsaZaRowId, WelsaZaField welsaZaField) {
        ContentValues values = new ContentValues();
        values.put("fieldValueId", welsaZaField.getFieldValueId());
        values.put("welsaZa", welsaZaRowId);
        values.put("typeOfField", welsaZaField.getTypeOfField());
        values.put("registryFieldId", welsaZaField.getRegistryFieldId());
        values.put("hasBeenEditedSinceSync", welsaZaField.isEditedSinceSync());

        // numeric field type id as returned by FieldTypes.typeIdFromName
        int type = FieldTypes.typeIdFromName(welsaZaField.getTypeOfField());

        switch (type) {
            case 6:
                values.put("fieldString", welsaZaField.getFieldString());
                break;
            case 7:
                values.put("fieldInt", welsaZaField.getFieldInt());
                break;
            case 8:
                values.put("fieldDouble", welsaZaField.getFieldDouble());
                break;
            case 18:
                values.put("fieldBool", welsaZaField.isFieldBool());
                break;
            case 15:
                values.put("fieldListAsString", welsaZaField.getFieldListAsString());
                break;
            case 10:
                values.put("fieldGpsAlt", welsaZaField.getFieldGpsAlt());
                values.put("fieldGpsHAcc", welsaZaField.getFieldGpsHAcc());
                values.put("fieldGpsLat", welsaZaField.getFieldGpsLat());
                values.put("fieldGpsLon", welsaZaField.getFieldGpsLon());
                values.put("fieldGpsVAcc", welsaZaField.getFieldGpsVAcc());
                break;
            // Several type ids share the fieldDate column, stored as epoch milliseconds. For these
            // types getFieldDate() must be non-null.
            case 1:
            case 2:
            case 3:
            case 14:
                values.put("fieldDate", welsaZaField.getFieldDate().getTime());
                break;
            case 19:
                values.put("fieldPlanX", welsaZaField.getFieldPlanX());
                values.put("fieldPlanY", welsaZaField.getFieldPlanY());
                break;
        }

        return this.database.insert("WelsaZaField", null, values);
    }

    /**
     * count() always returns exactly one row, so the result is 0 when the table is empty.
     */
    public int countNewSnagComments() {
        Cursor cursor = database.rawQuery("select count(_id) as count from NewSnagComment", null);
        int numComments = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            numComments = cursor.getInt(0);
        }
        cursor.close();

        return numComments;
    }

    /**
     * A location row is inserted only when all four location parts are present and the map has a
     * floor plan for the key. The key is registryId followed by the four parts with no separator,
     * so for example "R1"+"A"+"B"+"C"+"D" gives "R1ABCD".
     */
    public void insertWelsaZaLocation(FormRecord formRecord, String registryId, long welsaZaId, Map<String, String> locationsMap) {
        ContentValues values = new ContentValues();
        values.put("welsaZa", welsaZaId);
        String fieldLocationA = null;
        String fieldLocationB = null;
        String fieldLocationC = null;
        String fieldLocationD = null;

        if (formRecord.getLocationA() != null) {
            fieldLocationA = formRecord.getLocationA();
            values.put("fieldLocationA", fieldLocationA);
        }

        if (formRecord.getLocationB() != null) {
            fieldLocationB = formRecord.getLocationB();
            values.put("fieldLocationB", fieldLocationB);
        }

        if (formRecord.getLocationC() != null) {
            fieldLocationC = formRecord.getLocationC();
            values.put("fieldLocationC", fieldLocationC);
        }

        if (formRecord.getLocationD() != null) {
            fieldLocationD = formRecord.getLocationD();
            values.put("fieldLocationD", fieldLocationD);
        }

        if (fieldLocationA != null && fieldLocationB != null && fieldLocationC != null && fieldLocationD != null) {
            String floorplanId = locationsMap.get(registryId + fieldLocationA + fieldLocationB + fieldLocationC + fieldLocationD);
            if (floorplanId != null) {
                values.put("floorPlanId", floorplanId);
                this.database.insert("WelsaZaLocation", null, values);
            }
        }
    }

    public long updateChecklistComment(InspectionComment inspectionComment, String updateText) {
        ContentValues values = new ContentValues(1);
        values.put("comment", updateText);

        return this.database.update("ChecklistComment", values, "_id = ?", new String[]{String.valueOf(inspectionComment.getRowId())});
    }

    /**
     * Returns uniqueKey mapped to the row id for uploaded fields in the project. If keys repeat,
     * the last row read wins.
     */
    public Map<String, Long> getChecklistFieldUploadedKeys(String str) {
        Map<String, Long> map = new HashMap<>();

        Cursor cursor = this.database.rawQuery("select t0.uniqueKey, t0._id from ChecklistField t0 join Checklist t1 on t0.checklistId = t1._id where t1.projectId = ? and t0.hasBeenUploaded = ?", new String[]{str, "1"});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        return map;
    }

    /**
     * An empty or null filter becomes "%%", which matches every category name. LIKE in SQLite is
     * case-insensitive for ASCII.
     */
    public List<SnagCategory> getCategoriesByProject(String projectID, String categoryFilterString) {
        Cursor cursor;
        List<SnagCategory> snagCategoryList = new ArrayList<>();

        String filterString = "%%";
        String query = "select t1.* from Project t0 join Category2 t1 on t0._id = t1.project where t0.projectID = ? and t1.categoryName like ? order by t1.categoryName";

        if (categoryFilterString != null && !categoryFilterString.equals("")) {
            filterString = "%" + categoryFilterString + "%";
        }

        cursor = database.rawQuery(query, new String[]{projectID, filterString});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagCategory snagCategory = new SnagCategory(cursor);
            snagCategoryList.add(snagCategory);
            cursor.moveToNext();
        }
        cursor.close();

        return snagCategoryList;
    }

    public List<Inspection> getChecklistsPendingUpload() {
        List<Inspection> checklists = new ArrayList<>();
        // Pending means never uploaded, or uploaded but edited since then.
        Cursor cursor = this.database.rawQuery("select * from Checklist where (hasBeenUploaded = ? OR (hasBeenUploaded = ? AND hasBeenEdited = ?))", new String[]{"0", "1", "1"});

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            checklists.add(new Inspection(cursor));
        }
        cursor.close();
        return checklists;
    }

    public List<Attachment> getDalroTraFormFilesPendingUpload() {
        List<Attachment> iHubFileList = new ArrayList<>();

        Cursor cursor = this.database.query("DalroTraFormFile", Attachment.COLUMNS, "hasBeenUploaded = ?", new String[]{"0"}, null, null,
            null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Attachment hubFile = new Attachment(cursor);
            iHubFileList.add(hubFile);
            cursor.moveToNext();
        }
        cursor.close();

        return iHubFileList;
    }

    /**
     * Returns the distinct update items that have no categoryType.
     */
    public List<OfflineSnagUpdateItem> getOfflineSnagUpdateItemsWithoutCategory() {
        List<OfflineSnagUpdateItem> offlineSnagUpdateList = new ArrayList<>();

        Cursor cursor = this.database.query(true, "OfflineSnagUpdateItem", OfflineSnagUpdateItem.COLUMNS, "categoryType IS NULL ", null, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OfflineSnagUpdateItem offlineSnagUpdateItem = new OfflineSnagUpdateItem(cursor);
            offlineSnagUpdateList.add(offlineSnagUpdateItem);
            cursor.moveToNext();
        }
        cursor.close();

        return offlineSnagUpdateList;
    }

    /**
     * The project must exist, because project.getId() is called without a null check. Returns the
     * first matching signee, or null.
     */
    public Signee getSigneeByName(String projectID, String signeeName) {
        Project project = getProjectByProjectId(projectID);
        Signee signee = null;

        Cursor cursor = this.database.query(true, "Signee", Signee.COLUMNS, "project = ? and signeeName = ?", new String[]{String.valueOf(project.getId()), signeeName}, null, null, null, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            signee = new Signee(cursor);
        }
        cursor.close();
        return signee;
    }

    /**
     * The delete and the re-import run in one transaction, so readers never see a project with its
     * registry removed but not yet reloaded. The registry is cleared even when the project is not
     * found.
     */
    public void parseEForm(JsonObject json, String projectId) {
        CrashReporter.logEvent("EFORMS", "start eForm parsing : " + projectId);

        this.database.beginTransaction();

        deleteRegistryByProject(projectId);
        Project project = getProjectByProjectId(projectId);

        if (project != null) {
            importRegistryForms(json, project);
        }

        // The transaction is marked successful unconditionally once both steps return.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        CrashReporter.logEvent("EFORMS", "completed eForm parsing");
    }

    /**
     * For each attachment, removes the upload file and its thumbnail from the image upload
     * directory, then the database row. Files that are already gone do not stop the row delete.
     */
    public void deleteDalroTraFormFiles(List<Attachment> attachments) {
        File imagePath = FileUtils.getImageUploadDir(context);

        if (attachments != null) {
            for (Attachment record : attachments) {
                String filePath = imagePath.getPath() + File.separator + record.getFileDisplayName();
                File file = new File(filePath);

                if (file.exists()) {
                    file.delete();
                }

                String thumbnailPath = imagePath.getPath() + File.separator + record.getThumbnailUrl();
                File thumbnailFile = new File(thumbnailPath);

                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }

                this.database.delete("DalroTraFormFile", "_id = ?", new String[]{String.valueOf(record.getRowId())});
            }
        }
    }

    /**
     * Writes the incoming form value into the typed column for its field type, then hands the
     * edited column names to clearWelsaZaFields. With disableUpdate true, list items may
     * still be inserted or deleted and clearWelsaZaFields still runs; only the final row
     * update is skipped.
     */
    public void updateWelsaZaField(FormField formField, String typeOfField, WelsaZaField welsaZaField, Map<Long, List<FieldListItem>> formFieldListItemMap, Set<Long> iWelsaZaFieldIdSet, Set<Long> ids, boolean disableUpdate) {
        ContentValues values = new ContentValues();

        ArrayList<String> lastEditValues = new ArrayList();
        values.put("typeOfField", typeOfField);

        // numeric field type id as returned by FieldTypes.typeIdFromName
        int fieldId = FieldTypes.typeIdFromName(typeOfField);

        switch (fieldId) {
            case 6:
                // A value whose runtime type does not match the column is dropped silently, and
                // the column name is still reported as edited.
                try {
                    values.put("fieldString", (String) formField.getValue());
                }
                catch (Exception ignored) {}
                lastEditValues.add("fieldString");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
            case 7:
                try {
                    values.put("fieldInt", (Integer) formField.getValue());
                }
                catch (Exception ignored) {}
                lastEditValues.add("fieldInt");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
            case 8:
                try {
                    values.put("fieldDouble", (Double) formField.getValue());
                }
                catch (Exception ignored) {}
                lastEditValues.add("fieldDouble");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
            case 18:
                try {
                    values.put("fieldBool", (Boolean)formField.getValue());
                }
                catch (Exception ignored) {}
                lastEditValues.add("fieldBool");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
            case 1:
            case 2:
            case 3:
                if (formField.getValueDate() != null) {
                    try {
                        values.put("fieldDate", formField.getValueDate());
                    }
                    catch (Exception ignored) {}
                }
                lastEditValues.add("fieldDate");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
            // This type writes no value here. It only lists the date, signature and string columns
            // so they are cleared.
            case 14:
                lastEditValues.add("fieldDate");
                lastEditValues.add("signatureFile");
                lastEditValues.add("fieldString");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
            case 15:
                StringBuilder textBuilder = new StringBuilder();
                String builtListString = null;

                // The stored item list for this row is treated as a pool. Each incoming value
                // removes its matching stored item, a value with no match is inserted as new, and
                // whatever is left afterwards is deleted. The map entry is changed in place.
                for (ValueItem valueItem : formField.getValueList()) {
                    FieldListItem listItem = null;

                    if (formFieldListItemMap.containsKey(welsaZaField.getWelsaZaId())) {
                        for (FieldListItem searchItem : formFieldListItemMap.get(welsaZaField.getWelsaZaId())) {
                            // Matching is exact, case-sensitive text equality, and only the first
                            // match is consumed. For example, two identical incoming values
                            // against one stored item keep that item and insert one new copy.
                            if (searchItem.getItemText().equals(valueItem.getValue())) {
                                listItem = searchItem;
                                break;
                            }
                        }

                        if (listItem == null) {
                            ids.add(welsaZaField.getWelsaZaId());
                            insertWelsaZaFieldListItemText(welsaZaField.getWelsaZaId(), valueItem.getValue());
                        }
                        else {
                            formFieldListItemMap.get(welsaZaField.getWelsaZaId()).remove(listItem);
                        }
                    }
                    else {
                        ids.add(welsaZaField.getWelsaZaId());
                        insertWelsaZaFieldListItemText(welsaZaField.getWelsaZaId(), valueItem.getValue());
                    }

                    // Values are joined with two spaces, including after the last one. For
                    // example, "A" and "B" give "A  B  ". An empty value list leaves
                    // fieldListAsString unset.
                    textBuilder.append(valueItem.getValue());
                    textBuilder.append("  ");
                    builtListString = textBuilder.toString();

                }
                if (formFieldListItemMap.get(welsaZaField.getWelsaZaId()) != null &&
                    formFieldListItemMap.get(welsaZaField.getWelsaZaId()).size() > 0) {
                    for (FieldListItem listItem : formFieldListItemMap.get(welsaZaField.getWelsaZaId())) {
                        this.database.delete("WelsaZaFieldListItem", "_id = ?", new String[]{String.valueOf(listItem.getListItemId())});
                    }
                }
                if (builtListString != null) {
                    values.put("fieldListAsString", builtListString);
                }
                lastEditValues.add("fieldListAsString");
                lastEditValues.add("formListItem");
                clearWelsaZaFields(welsaZaField, lastEditValues, iWelsaZaFieldIdSet, ids);
                break;
        }

        // values always holds typeOfField, so the size check never stops the update. Only
        // disableUpdate does.
        if (!disableUpdate && values.size() > 0) {
            this.database.update("WelsaZaField", values, "_id = ?", new String[]{String.valueOf(welsaZaField.getWelsaZaId())});
        }
    }

    /**
     * A null signee on the record deletes the signee row instead of updating it. The delete
     * happens even when disableUpdate is set.
     */
    public void saveWelsaZaSignee(Long signeeId, FormRecord formRecord, boolean disableUpdate) {
        if (formRecord.getSignee() != null) {
            ContentValues values = new ContentValues();
            values.put("signee", formRecord.getSignee());

            if (!disableUpdate && values.size() > 0) {
                this.database.update("WelsaZaSignee", values, "_id = ?", new String[]{String.valueOf(signeeId)});
            }
        }
        else {
            this.database.delete("WelsaZaSignee", "_id = ?", new String[]{String.valueOf(signeeId)});
        }
    }

    public long insertWelsaZaFieldListItem(long welsaZaFieldId, FieldListItem iListItem) {
        ContentValues values = new ContentValues();
        values.put("welsaZaField", welsaZaFieldId);
        values.put("itemText", iListItem.getItemText());
        return this.database.insert("WelsaZaFieldListItem", null, values);
    }

    /**
     * Counts attachments in two disjoint groups. Local ids, which start with "x-local-", count
     * only when a Snag with that local id exists; all other ids count unconditionally.
     */
    public int countNewSnagFileAttachments() {
        int count = 0;

        Cursor cursor = database.rawQuery("select count(t0._id) as count from NewSnagFileAttachment t0 join Snag t1 on t0.snagId = t1.snagLocalId where t0.snagId like \"x-local-%\"", null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        cursor = database.rawQuery("select count(_id) as count from NewSnagFileAttachment where snagId not like \"x-local-%\"", null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            count += cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * The package is stored as a synthetic WelsaZaField row plus a WelsaZaPackage row
     * that points at it. Both codes must be present; otherwise nothing is written and -1 is
     * returned.
     */
    public long insertSpecialPackage(FormRecord formRecord, long welsaZaId, String guid) {
        long fieldInsertResult = -1;

        if (formRecord.getPackageCode() != null && formRecord.getSubbieCode() != null) {
            String package_code = formRecord.getPackageCode();
            String subbie_code = formRecord.getSubbieCode();
            String fieldId = "specialPackage-" + guid;

            ContentValues values = new ContentValues();
            values.put("fieldValueId", fieldId);
            values.put("typeOfField", "package");
            values.put("registryFieldId", "special_packageEnabled");
            values.put("welsaZa", welsaZaId);
            values.put("hasBeenEditedSinceSync", false);
            // The package row references this insert's row id, so the field row must be inserted
            // first. If the insert fails, the package row stores -1.
            fieldInsertResult = this.database.insert("WelsaZaField", null, values);

            ContentValues packageValues = new ContentValues();
            packageValues.put("welsaZa", welsaZaId);
            packageValues.put("welsaZaField", fieldInsertResult);
            packageValues.put("packageCode", package_code);
            packageValues.put("subcontractorCode", subbie_code);
            this.database.insert("WelsaZaPackage", null, packageValues);
        }

        return fieldInsertResult;
    }

    public void updateNewSnagComment(SnagComment snagComment, String updateText) {
        ContentValues values = new ContentValues(1);
        values.put("comment", updateText);
        this.database.update("NewSnagComment", values, "_id = ?", new String[]{String.valueOf(snagComment.getId())});
    }

    public List<Object> getChecklistFilesToUpload() {
        List<Object> iChecklistAttachmentList = new ArrayList<>();
        List<String> queryArgs = new ArrayList<>();
        queryArgs.add("1");
        queryArgs.add("1");
        queryArgs.add("file");
        queryArgs.add("open");

        // Only uploaded checklist files of this checklist file type are returned; the "file" file
        // type and checklists whose Status is "open" are excluded.
        Cursor cursor = this.database.rawQuery("SELECT t0.* FROM ChecklistFile t0 join Checklist t1 ON t0.inspectionDataId = t1.checklistId WHERE t0.hasBeenUploaded = ? AND t0.checklistFileType = ? AND t0.fileType != ? AND t1.Status != ?", queryArgs.toArray(new String[0]));
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            iChecklistAttachmentList.add(new ChecklistAttachment(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return iChecklistAttachmentList;
    }

    /**
     * Same substring filter as for categories. The results keep the server order through
     * itemPosition.
     */
    public List<SyveLix> getNcrCategories(long iHubId, String iCategoryName) {
        String filterName = "%%";

        if (iCategoryName != null && !iCategoryName.equals("")) {
            filterName = "%" + iCategoryName + "%";
        }

        List<SyveLix> ncrCategories = new ArrayList<>();

        Cursor cursor = this.database.query(true, "SyveLix", SyveLix.columns, "hubId = ? and categoryName like ?", new String[] {String.valueOf(iHubId), filterName}, null, null, "itemPosition ASC", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            SyveLix syveLix = new SyveLix(cursor);
            ncrCategories.add(syveLix);
        }
        cursor.close();

        return ncrCategories;
    }

    /**
     * Builds one checklist query from optional filters; each "?" appended to the text is matched
     * by an argument added in the same order, so any new clause must add its text and its argument
     * together.
     */
    public List<Inspection> getFilteredChecklists(String projectId, long tag_floorplanId, String checklistId,
                                                           ChecklistFilter completeFilter, ChecklistFilter scopeFilter, ChecklistFilter assignee,
                                                           String searchTerm, String itemId, boolean unplannedOnly, String originator,
                                                           boolean questionsOutstanding, String progressFilter, long formFilter, String subbieCode) {

        // This call has no effect, and searchTerm is not used anywhere in the query.
        if (searchTerm != null) {
            searchTerm.equals("");
        }

        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<>();
        query.append("select t0.* from ");
        query.append("Checklist");
        query.append(" t0 ");

        //If progress filter is being used, we need to join on the table to only get the latest for each category.
        if (progressFilter != null) {
            query.append("INNER JOIN (SELECT t3.*, MAX(");
            query.append("dateCreatedClient");
            query.append(") AS last_created_date FROM ");
            query.append("Checklist");
            query.append(" t3 JOIN ");
            query.append("LookupLocationItem");
            query.append(" t4 ON t3.");
            query.append("tag");
            query.append(" = t4.");
            query.append("_id");
            query.append(" JOIN ");
            query.append("FloorPlan");
            query.append(" t5 ON t4.");
            query.append("floorplan");
            query.append(" = t5.");
            query.append("_id");
            query.append(" WHERE t3.");
            query.append("projectId");
            query.append(" = ? AND t3.");
            query.append("checklistConfigId");
            query.append(" = ? ");

            if (tag_floorplanId > 0) {
                query.append(" AND t5.");
                query.append("_id");
                query.append(" = ?");
            }
            // The inner query's arguments are added before the outer WHERE arguments because its
            // placeholders come first in the SQL text.
            args.add(projectId);
            args.add(checklistId);

            if (tag_floorplanId > 0) {
                args.add(String.valueOf(tag_floorplanId));
            }

            // "Unassigned" is a sentinel that matches a NULL subcontractorCode rather than a
            // literal code, and it adds no argument. A null subbieCode applies no subcontractor
            // filter at all.
            if (subbieCode != null && !subbieCode.equals("Unassigned")) {
                query.append(" AND t3.");
                query.append("subcontractorCode");
                query.append(" = ?");
                args.add(subbieCode);
            }
            else if (subbieCode != null && subbieCode.equals("Unassigned")) {
                query.append(" AND t3.");
                query.append("subcontractorCode");
                query.append(" IS NULL");
            }

            // Grouping by tag with MAX() relies on SQLite returning the other t3 columns from the
            // row that holds the maximum date.
            query.append(" GROUP BY t3.");
            query.append("tag");
            query.append(") lastCreatedChecklist ON lastCreatedChecklist._id = t0.");
            query.append("_id");
            query.append(" AND lastCreatedChecklist.last_created_date = t0.");
            query.append("dateCreatedClient");
        }

        query.append(" where t0.");
        query.append("projectId");
        query.append(" = ? AND t0.");
        query.append("checklistConfigId");
        query.append(" = ?");
        args.add(projectId);
        args.add(checklistId);

        if (completeFilter == ChecklistFilter.OPEN) {
            query.append(" AND t0.");
            query.append("Status");
            query.append(" = ?");
            args.add("open");
        }
        else if (completeFilter == ChecklistFilter.CLOSED) {
            query.append(" AND t0.");
            query.append("Status");
            query.append(" = ?");
            args.add("closed");
        }

        if (itemId != null) {
            query.append(" AND t0.");
            query.append("tag");
            query.append(" = ?");
            args.add(itemId);
        }

        if (unplannedOnly) {
            query.append(" AND t0.");
            // Both planX and planY equal to -1 marks a checklist that has no plan position.
            query.append("planX");
            query.append(" == -1 AND t0.");
            query.append("planY");
            query.append("== -1");
        }

        if (originator != null) {
            query.append(" AND t0.");
            query.append("originator");
            query.append(" = ?");
            args.add(originator);
        }

        // When set, this keeps only checklists where both outstanding flags are 0.
        if (questionsOutstanding) {
            query.append(" AND t0.");
            query.append("hasOutStandingQuestions");
            query.append(" = ? AND t0.");
            query.append("hasOutstandingNorbenix");
            query.append(" = ?");
            args.add("0");
            args.add("0");
        }

        if (subbieCode != null && !subbieCode.equals("Unassigned")) {
            query.append(" AND t0.");
            query.append("subcontractorCode");
            query.append(" = ? ");
            args.add(subbieCode);
        }
        else if (subbieCode != null && subbieCode.equals("Unassigned")) {
            query.append(" AND t0.");
            query.append("subcontractorCode");
            query.append(" IS NULL ");
        }

        // "In Progress" and "Closed" are fixed labels. Any other progress label applies only when
        // formFilter is above 0, and then it matches holdPointReached to formFilter among open
        // checklists.
        if (progressFilter != null && progressFilter.equals("In Progress")) {
            query.append(" AND t0.");
            query.append("holdPointReached");
            query.append(" = ?");
            args.add("-1");
        }
        else if (progressFilter != null && progressFilter.equals("Closed")) {
            query.append(" AND t0.");
            query.append("Status");
            query.append(" = ?");
            args.add("closed");
        }
        else if (formFilter > 0 && progressFilter != null && !progressFilter.equals("Closed") && !progressFilter.equals("In Progress")) {
            query.append(" AND t0.");
            query.append("holdPointReached");
            query.append(" = ?");
            query.append(" AND t0.");
            query.append("Status");
            query.append(" = ?");
            args.add(String.valueOf(formFilter));
            args.add("open");
        }

        List<Inspection> checklistList = new ArrayList<>();
        Cursor cursor = this.database.rawQuery(query.toString(), args.toArray(new String[0]));

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            checklistList.add(new Inspection(cursor));
        }
        cursor.close();

        return checklistList;
    }

    /**
     * Files count as ready only when they are not uploaded and are flagged ready.
     * getDalroTraFormFilesPendingUpload ignores that flag.
     */
    public List<Attachment> getHubFilesReadyForUpload() {
        List<Attachment> hubFileList = new ArrayList<>();
        Cursor cursor = database.query("DalroTraFormFile", Attachment.COLUMNS, "hasBeenUploaded = ? and isReadyForUpload = ?", new String[]{"0", "1"}, null, null, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            hubFileList.add(new Attachment(cursor));
        }
        cursor.close();
        return hubFileList;
    }

    /**
     * If several rows match, the last one read is returned. Returns null when none match.
     */
    public OfflineSnagUpdateItem getOfflineSnagUpdateItem(String str, String str2) {
        OfflineSnagUpdateItem offlineSnagUpdateItem = null;
        Cursor cursor = this.database.query(true, "OfflineSnagUpdateItem", OfflineSnagUpdateItem.COLUMNS, "snagId = ? and categoryType = ? ", new String[]{str, str2}, null, null, null, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            offlineSnagUpdateItem = new OfflineSnagUpdateItem(cursor);
        }
        cursor.close();
        return offlineSnagUpdateItem;
    }

    /**
     * Names are sorted with nocase, so case does not split the order.
     */
    public List<Signee> getSignees(String projectId, String searchTerm) {
        List<Signee> signeeList = new ArrayList<>();

        String filterString = "%%";
        String query = "select t1.* from Project t0 join Signee t1 on t0._id = t1.project where t0.projectID = ? and t1.signeeName like ? order by t1.signeeName collate nocase";

        if (searchTerm != null && !searchTerm.equals("")) {
            filterString = "%" + searchTerm + "%";
        }

        Cursor cursor = this.database.rawQuery(query, new String[]{projectId, filterString});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Signee signee = new Signee(cursor);
            signeeList.add(signee);
            cursor.moveToNext();
        }
        cursor.close();

        return signeeList;
    }
}
