package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import form.Form;

import app.checklist.model.ChecklistDocument;
import app.form3.FieldLocation;
import app.form3.WelsaZaField;
import app.model.WelsaZaComment;
import app.ncr2.NcrFile;

import model2.CostCode;
import model.Project;
import model2.ProjectSchedule;
import model.SnagComment;
import model2.SnagComment2;
import model2.WorkflowState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonArray;
import json.JsonObject;
import json.JsonNumber;
import json.JsonValue;

import app.util.DateUtils;
import app.util.FileUtils;
import app.util.CrashReporter;

public class RegistryDatabase {

    private final SQLiteDatabase database;
    private final Context context;

    /**
     * Counts norbenix per signee for a project, using the same filters as the snag list. Null filters
     * are ignored. Returns a list of maps with the keys "originator" and "count", in signee order.
     */
    public List<Map<String, Object>> countNorbenixBySignee(
            String projectId,
            WorkflowState searchFilter,
            String subcontractor,
            String tpOfficialCode,
            String floorPlanId,
            Date dueDateStart,
            Date dueDateEnd,
            String category,
            boolean filterByCreatedByClient,
            boolean filterByCreatedBySubcontractor,
            String category2,
            String searchTerm,
            boolean isSubcontractorMode,
            boolean isChecklistsEnabled,
            long filterByChecklistConfigId) {
        List<Object> queryArgs = new ArrayList<>();
        // Both branches start with a single "?" placeholder, so the project id must be the first
        // argument added. When checklists are enabled, the project is matched on the checklist
        // (t3) rather than on the snag. A snag is joined to a checklist item by either its server
        // id (norbenixSnagId) or its local id (snagLocalId).
        String query = isChecklistsEnabled
                ? ("select t0.signee, count(t0._id) as count from Snag t0 "
                + " JOIN ChecklistItemSnag t1 on t1.snagId = t0.norbenixSnagId or t1.snagId = t0.snagLocalId JOIN ChecklistItem t2 on t1.checklistItemId = t2._id JOIN Checklist t3 on t2.checklistId = t3._id JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId")
                + " where t3.projectId = ?"
                : ("select t0.signee, count(t0._id) as count from Snag t0 "
                + " where t0.projectId = ?");
        queryArgs.add(projectId);

        // Maps the workflow filter to a stored status. TO_CLOSE gives "ACTIONED", TO_SIGNOFF gives
        // "COMPLETE", and any other value, including null, gives "ISSUED".
        String filterSnagStatus = searchFilter == WorkflowState.TO_CLOSE ? "ACTIONED" : "ISSUED";
        if (searchFilter == WorkflowState.TO_SIGNOFF) {
            filterSnagStatus = "COMPLETE";
        }

        // The placeholders added below must stay in the same order as the values added to
        // queryArgs. In subcontractor mode, "New" norbenix are also counted, and IN_PROGRESS also
        // takes "ACTIONED". For example, subcontractor mode with IN_PROGRESS matches ISSUED,
        // ACTIONED or New.
        if (isSubcontractorMode) {
            if (searchFilter == WorkflowState.IN_PROGRESS) {
                query += " and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                queryArgs.add(filterSnagStatus);
                queryArgs.add("ACTIONED");
                queryArgs.add("New");
            } else {
                query += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                queryArgs.add(filterSnagStatus);
                queryArgs.add("New");
            }
        } else {
            if (searchFilter == WorkflowState.IN_PROGRESS) {
                query += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                queryArgs.add(filterSnagStatus);
                queryArgs.add("ACTIONED");
            } else {
                query += " and t0.snagStatus = ?";
                queryArgs.add(filterSnagStatus);
            }
        }

        // Either creator flag adds the same fixed condition; the two flags are not told apart
        // here.
        if (filterByCreatedByClient || filterByCreatedBySubcontractor) {
            query += " and t0.createdRoleId = 9";
        }
        // The search term is matched exactly against the signee column, not as a substring.
        if (searchTerm != null) {
            query += " and t0.signee = ?";
            queryArgs.add(searchTerm);
        }
        if (subcontractor != null) {
            query += " and t0.subcontractor = ?";
            queryArgs.add(subcontractor);
        }
        if (tpOfficialCode != null) {
            query += " and t0.tpOfficialCode = ?";
            queryArgs.add(tpOfficialCode);
        }
        // When no floor plan is given, norbenix without a floor plan are left out rather than
        // included.
        if (floorPlanId != null) {
            query += " and t0.floorPlanId = ?";
            queryArgs.add(floorPlanId);
        } else {
            query += " and t0.floorPlanId IS NOT NULL";
        }
        // Due dates are compared as epoch milliseconds, and both bounds are inclusive.
        if (dueDateStart != null) {
            query += " and t0.dueDate >= ?";
            queryArgs.add(String.valueOf(dueDateStart.getTime()));
        }
        if (dueDateEnd != null) {
            query += " and t0.dueDate <= ?";
            queryArgs.add(String.valueOf(dueDateEnd.getTime()));
        }
        if (category != null) {
            query += " and t0.category = ?";
            queryArgs.add(category);
        }
        if (category2 != null) {
            query += " and t0.category2 = ?";
            queryArgs.add(category2);
        }
        // This filter applies only when checklists are enabled, because t4 exists only in the
        // joined query. A config id of 0 or less means no filter.
        if (isChecklistsEnabled && filterByChecklistConfigId > 0) {
            query += " and t4.checklistId = ?";
            queryArgs.add(String.valueOf(filterByChecklistConfigId));
        }

        // Rows are grouped and sorted case-insensitively by signee. A null signee forms its own
        // group.
        query += " group by t0.signee order by t0.signee collate nocase";

        // Every argument is passed as a String, so the list must hold only Strings; toArray(new
        // String[0]) would throw ArrayStoreException on any other type. Dates and ids are
        // converted with String.valueOf before being added for this reason.
        Cursor cursor = database.rawQuery(query, queryArgs.toArray(new String[0]));
        // moveToFirst on an empty result leaves the cursor after the last row, so the loop yields
        // an empty list.
        cursor.moveToFirst();

        List<Map<String, Object>> result = new ArrayList<>(cursor.getCount());

        while (!cursor.isAfterLast()) {
            Map<String, Object> map = new HashMap<>();
            // The signee value is returned under the key "originator".
            map.put("originator", cursor.getString(0));
            map.put("count", cursor.getInt(1));
            result.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Returns comments from two tables in one list. NewSnagComment rows come first, then
     * SnagComment rows, each newest first. The list holds SnagComment and SnagComment2 objects, so
     * callers must check the type.
     */
    public List<Object> getComments(long recordId, String recordType, String recordIdStr) {

        List<Object> comments = new ArrayList<>();

        // The first bound value is recordType, matched against the projectId column, and the
        // second is recordIdStr.
        Cursor commentCursor = database.query("NewSnagComment", SnagComment.COLUMNS,
                "projectId = ?" +
                        " and snagId = ?",
                new String[]{recordType, recordIdStr},
                null, null, "dateCommentMade desc");
        commentCursor.moveToFirst();
        while (!commentCursor.isAfterLast()) {
            SnagComment snagComment = new SnagComment(commentCursor);
            comments.add(snagComment);
            commentCursor.moveToNext();
        }
        commentCursor.close();

        // The legacy table is keyed by the numeric record id instead.
        Cursor commentCursor2 = database.query("SnagComment", SnagComment2.COLUMNS,
                "snag = ?",
                new String[]{String.valueOf(recordId)},
                null, null, "dateCommentMade desc");
        commentCursor2.moveToFirst();
        while (!commentCursor2.isAfterLast()) {
            SnagComment2 snagComment2 = new SnagComment2(commentCursor2);
            comments.add(snagComment2);
            commentCursor2.moveToNext();
        }
        commentCursor2.close();

        return comments;
    }

    /**
     * Marks the form closed and flags the change for the next sync. Returns the number of rows
     * updated, which is 0 if the id is unknown.
     */
    public long closeWelsaZa(long formRowId) {
        ContentValues args = new ContentValues();
        args.put("state", "closed");
        args.put("stateHasBeenEditedSinceSync", true);
        return database.update("WelsaZa", args, "_id = ?", new String[]{String.valueOf(formRowId)});
    }

    public void insertWelsaZaSignee(long welsaZaRowId, long welsaZaFieldId, String signeeFirstName) {
        ContentValues args = new ContentValues();
        args.put("welsaZa", welsaZaRowId);
        args.put("welsaZaField", welsaZaFieldId);
        args.put("signee", signeeFirstName);
        database.insert("WelsaZaSignee", null, args);
    }

    /**
     * Counts WelsaZaComment rows with hasBeenUploaded equal to 0. Returns 0 when no row is
     * produced.
     */
    public int countUnuploadedWelsaZaComments() {
        Cursor cursor = database.rawQuery("select count(_id) as count from WelsaZaComment where hasBeenUploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        int count = 0;
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public void updateWelsaZaComment(WelsaZaComment comment, String processedText) {
        ContentValues args = new ContentValues(1);
        args.put("comment", processedText);
        database.update("WelsaZaComment", args, "_id = ?", new String[]{String.valueOf(comment.getRowId())});
    }

    /**
     * Maps uniqueKey to row id for uploaded checklist files in a project. A file can belong to a
     * checklist directly (t1) or through one of its items (t2 to t3). The outer joins let either
     * path match. If uniqueKey values repeat, the last row read wins.
     */
    public Map<String, Long> getUploadedChecklistFileKeys(String projectId) {

        String sql = "SELECT t0.uniqueKey, t0._id from ChecklistFile t0 LEFT OUTER JOIN Checklist t1 ON t0.checklistId = t1._id LEFT OUTER JOIN ChecklistItem t2 ON t0.checklistItemId = t2._id LEFT OUTER JOIN Checklist t3 ON t2.checklistId = t3._id WHERE (( t1.projectId= ? OR t3.projectId = ?) AND  t0.hasBeenUploaded = ?) ";

        Map<String, Long> uploadedFiles = new HashMap<>();

        Cursor cursor = database.rawQuery(sql, new String[]{projectId, projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            uploadedFiles.put(cursor.getString(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();

        return uploadedFiles;
    }

    /**
     * Counts norbenix per category2 for a project, with the same filter rules as countNorbenixBySignee
     * plus an optional signee filter. Norbenix with an empty category2 are left out.
     */
    public List<Map<String, Object>> countNorbenixByCategory2(
            String projectId,
            WorkflowState searchFilter,
            String subcontractor,
            String tpOfficialCode,
            String floorPlanId,
            Date dueDateStart,
            Date dueDateEnd,
            String signee,
            boolean filterByClientCreated,
            boolean filterBySubContractorCreated,
            String category,
            String searchTerm,
            boolean isSubcontractorMode,
            boolean isChecklistsEnabled,
            long filterByChecklistConfigId) {

        List<Object> queryArgs = new ArrayList<>();
        String query = isChecklistsEnabled
                ? ("select t0.category2, count(t0._id) as count from Snag t0 "
                + " JOIN ChecklistItemSnag t1 on t1.snagId = t0.norbenixSnagId or t1.snagId = t0.snagLocalId JOIN ChecklistItem t2 on t1.checklistItemId = t2._id JOIN Checklist t3 on t2.checklistId = t3._id JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId")
                + " where t3.projectId = ?"
                : ("select t0.category2, count(t0._id) as count from Snag t0 "
                + " where t0.projectId = ?");
        queryArgs.add(projectId);

        String filterSnagStatus = searchFilter == WorkflowState.TO_CLOSE ? "ACTIONED" : "ISSUED";
        if (searchFilter == WorkflowState.TO_SIGNOFF) {
            filterSnagStatus = "COMPLETE";
        }

        if (isSubcontractorMode) {
            if (searchFilter == WorkflowState.IN_PROGRESS) {
                query += " and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                queryArgs.add(filterSnagStatus);
                queryArgs.add("ACTIONED");
                queryArgs.add("New");
            } else {
                query += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                queryArgs.add(filterSnagStatus);
                queryArgs.add("New");
            }
        } else {
            if (searchFilter == WorkflowState.IN_PROGRESS) {
                query += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                queryArgs.add(filterSnagStatus);
                queryArgs.add("ACTIONED");
            } else {
                query += " and t0.snagStatus = ?";
                queryArgs.add(filterSnagStatus);
            }
        }

        // searchTerm and signee each add their own condition on t0.signee. If both are set to
        // different values, no rows match.
        if (filterByClientCreated || filterBySubContractorCreated) {
            query += " and t0.createdRoleId = 9";
        }
        if (searchTerm != null) {
            query += " and t0.signee = ?";
            queryArgs.add(searchTerm);
        }
        if (subcontractor != null) {
            query += " and t0.subcontractor = ?";
            queryArgs.add(subcontractor);
        }
        if (tpOfficialCode != null) {
            query += " and t0.tpOfficialCode = ?";
            queryArgs.add(tpOfficialCode);
        }
        if (floorPlanId != null) {
            query += " and t0.floorPlanId = ?";
            queryArgs.add(floorPlanId);
        } else {
            query += " and t0.floorPlanId IS NOT NULL";
        }
        if (dueDateStart != null) {
            query += " and t0.dueDate >= ?";
            queryArgs.add(String.valueOf(dueDateStart.getTime()));
        }
        if (dueDateEnd != null) {
            query += " and t0.dueDate <= ?";
            queryArgs.add(String.valueOf(dueDateEnd.getTime()));
        }
        if (signee != null) {
            query += " and t0.signee = ?";
            queryArgs.add(signee);
        }
        if (category != null) {
            query += " and t0.category = ?";
            queryArgs.add(category);
        }

        // Bound as an argument, so rows whose category2 is the empty string are excluded. A NULL
        // category2 also fails a != comparison in SQL, so those rows are excluded too.
        query += " and t0.category2 != ?";
        queryArgs.add("");

        if (isChecklistsEnabled && filterByChecklistConfigId > 0) {
            query += " and t4.checklistId = ?";
            queryArgs.add(String.valueOf(filterByChecklistConfigId));
        }

        // The result is grouped and sorted case-insensitively by category2, and each map holds the
        // keys "category2" and "count".
        query += " group by t0.category2 order by t0.category2 collate nocase";

        Cursor cursor = database.rawQuery(query, queryArgs.toArray(new String[0]));
        cursor.moveToFirst();
        List<Map<String, Object>> result = new ArrayList<>(cursor.getCount());

        while (!cursor.isAfterLast()) {
            Map<String, Object> map = new HashMap<>();
            map.put("category2", cursor.getString(0));
            map.put("count", cursor.getInt(1));
            result.add(map);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * The documents are keyed by the last path segment of their partial URL. For example,
     * "a/b/guide.pdf" becomes "guide.pdf". A URL with no "/" is used whole, because lastIndexOf
     * returns -1. Documents with the same file name overwrite each other.
     */
    public Map<String, ChecklistDocument> getChecklistHelpDocuments() {
        Map<String, ChecklistDocument> result = new HashMap<>();

        Cursor cursor = database.query("ChecklistHelpDocument", ChecklistDocument.COLUMNS,
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistDocument document = new ChecklistDocument(cursor);
            result.put(document.getDocPartialUrl().substring(
                    document.getDocPartialUrl().lastIndexOf("/") + 1), document);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Locations are keyed by form id, so only one location per form is kept for this floor plan.
     */
    public Map<Long, FieldLocation> getHubLocations(String floorPlanId) {
        Map<Long, FieldLocation> result = new HashMap<>();
        Cursor cursor = database.query("DalroTraFormLocation", FieldLocation.COLUMNS,
                "floorPlanId = ?", new String[]{floorPlanId}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FieldLocation location = new FieldLocation(cursor);
            result.put(location.getFormId(), location);
            cursor.moveToNext();
        }
        cursor.close();
        return result;

    }

    /**
     * The project is first resolved to its row id, because SnagDuration references the project row
     * rather than the project id string. Returns null when no row matches. If the project is not
     * found, getId throws.
     */
    public ProjectSchedule getSnagDuration(String projectId, int orderColumn) {
        Project project = getProjectByProjectId(projectId);
        Cursor cursor = database.query(
                true, "SnagDuration", ProjectSchedule.COLUMNS,
                "project = ? and orderColumn = ?", new String[]{String.valueOf(project.getId()), String.valueOf(orderColumn)},
                null, null, null, null);
        cursor.moveToFirst();
        ProjectSchedule snagDuration = null;
        if (!cursor.isAfterLast()) {
            snagDuration = new ProjectSchedule(cursor);
        }
        cursor.close();
        return snagDuration;
    }

    /**
     * Deletes the image and thumbnail files for each NCR file row, then the row itself. A failed
     * file delete is only logged; the row is deleted either way.
     */
    public void deleteNcrFiles(String projectId, String recordId) {
        File ncrImageUploadDir = FileUtils.getImageUploadDir(context);
        Cursor cursor = database.query(
                true, "NcrFile", NcrFile.columns,
                "projectId = ? and ncrId = ?", new String[]{projectId, String.valueOf(recordId)},
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NcrFile file = new NcrFile(cursor);
            boolean deleted = new File(ncrImageUploadDir.getPath() + File.separator + file.getDisplayFilename()).delete();
            CrashReporter.logEvent("NCR", "Ncr image file deleted successfully : " + deleted);
            deleted = new File(ncrImageUploadDir.getPath() + File.separator + file.getThumbnailUrl()).delete();
            CrashReporter.logEvent("NCR", "Ncr thumbnail file deleted successfully : " + deleted);
            database.delete("NcrFile", "_id = ?", new String[]{String.valueOf(file.getRowId())});
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * If every GPS value is absent or zero, the field row is deleted instead of being updated.
     * Otherwise the values are written unless onlyDeleteEmptyEntries is set. Null components are
     * stored as 0.0.
     */
    public void updateHubFieldGps(WelsaZaField field, Form form, boolean onlyDeleteEmptyEntries) {
        ContentValues values = new ContentValues();

        double lon = form.getGpsLon() == null ? 0.0D : form.getGpsLon();
        double lat = form.getGpsLat() == null ? 0.0D : form.getGpsLat();
        double hAcc = form.getGpsHAcc() == null ? 0.0D : form.getGpsHAcc();
        double vAcc = form.getGpsVAcc() == null ? 0.0D : form.getGpsVAcc();
        double alt = form.getGpsAlt() == null ? 0.0D : form.getGpsAlt();
        if (lon == 0.0D && lat == 0.0D && alt == 0.0D && hAcc == 0.0D && vAcc == 0.0D) {
            database.delete("DalroTraFormField", "_id = ?", new String[]{String.valueOf(field.getRowId())});
        } else {
            values.put("fieldGpsLon", lon);
            values.put("fieldGpsLat", lat);
            values.put("fieldGpsHAcc", hAcc);
            values.put("fieldGpsVAcc", vAcc);
            values.put("fieldGpsAlt", alt);
        }

        // values is empty after a delete, so this guard also stops an update being sent for a
        // deleted row.
        if (!onlyDeleteEmptyEntries && values.size() > 0) {
            database.update("DalroTraFormField", values, "_id = ?", new String[]{String.valueOf(field.getRowId())});
        }
    }

    /**
     * Category number "1" updates category and "2" updates category2. Any other number leaves args
     * empty.
     */
    public void updateSnagCategory(String inspectionId, String categoryNumber, String categoryValue) {
        ContentValues args = new ContentValues(2);
        if (categoryNumber == null || categoryValue == null) {
            return;
        }
        if (categoryNumber.equals("1")) {
            args.put("category", categoryValue);
        } else if (categoryNumber.equals("2")) {
            args.put("category2", categoryValue);
        }
        // Matched on the server snag id, so norbenix not yet synced are not touched.
        database.update("Snag", args, "norbenixSnagId = ?", new String[]{inspectionId});
    }

    /**
     * Imports all form configurations in one transaction. Non-object entries in each array are
     * skipped. The required numeric keys (formActive, forceCompletionOrder, mandatoryPinpoint,
     * locationEnabled, gpsCaptureEnabled, packageEnabled, signeeEnabled) are cast and unboxed
     * directly. If one is absent, an exception is thrown, endTransaction is never reached, and the
     * transaction stays open.
     */
    public void importRegistryForms(JsonObject registryFormsJson, Project project) {
        database.beginTransaction();
        JsonValue formArray = registryFormsJson.get("formConfigurations");
        JsonValue[] formArrayValues = formArray != null ? ((JsonArray) formArray).getValues() : null;
        if (formArrayValues != null) {
            for (JsonValue formValue : formArrayValues) {
                if (formValue.getClass().equals(JsonObject.class)) {
                    JsonObject formObject = (JsonObject) formValue;
                    ContentValues formRow = new ContentValues();
                    formRow.put("projectId", project.getProjectId());
                    formRow.put("registryId", formObject.get("formId").toString());
                    formRow.put("registryTypeId", formObject.get("formType").toString());
                    JsonNumber explictDisableAddImages = (JsonNumber) formObject.get("explictDisableAddImages");
                    // When explictDisableAddImages is absent, attachments are supported (1).
                    // Otherwise its value is stored as given.
                    formRow.put("supportsAttachments", explictDisableAddImages != null ? explictDisableAddImages.intValue() : 1);
                    formRow.put("allowsSubcontractorToCreateNew", false);
                    formRow.put("registryActive", ((JsonNumber) formObject.get("formActive")).intValue());
                    formRow.put("forceCompletionOrder", ((JsonNumber) formObject.get("forceCompletionOrder")).intValue());
                    formRow.put("title", formObject.get("title").toString());
                    formRow.put("titleShort", formObject.get("titleShort").toString());
                    if (formObject.get("formGroup") != null) {
                        formRow.put("formGroup", formObject.get("formGroup").toString());
                    }
                    formRow.put("mandatoryPinpoint", ((JsonNumber) formObject.get("mandatoryPinpoint")).intValue());
                    JsonValue columnArray = formObject.get("columns");
                    if (columnArray != null) {
                        for (JsonValue columnValue : ((JsonArray) columnArray).getValues()) {
                            if (columnValue.getClass().equals(JsonObject.class)) {
                                JsonObject columnObject = (JsonObject) columnValue;
                                int columnNumber = ((JsonNumber) columnObject.get("columnNumber")).intValue();
                                // Column numbers 1 to 5 map to col0FieldId through col4FieldId;
                                // for example, columnNumber 3 becomes col2FieldId. Any other
                                // number is ignored.
                                if (columnNumber >= 1 && columnNumber <= 5) {
                                    String columnId = String.format("col%dFieldId", columnNumber - 1);
                                    String fieldId = columnObject.get("fieldId").toString();
                                    if (fieldId != null) {
                                        formRow.put(columnId, fieldId);
                                    }
                                }
                            }
                        }
                    }
                    columnArray = formObject.get("mobColumns");
                    if (columnArray != null) {
                        for (JsonValue columnValue : ((JsonArray) columnArray).getValues()) {
                            if (columnValue.getClass().equals(JsonObject.class)) {
                                JsonObject columnObject = (JsonObject) columnValue;
                                int columnNumber = ((JsonNumber) columnObject.get("mobColumnNumber")).intValue();
                                String mobColumnId = null;
                                // Mobile column numbers 1, 2 and 3 map to the short title, the
                                // subtitle and the long title field. Any other number is ignored.
                                if (columnNumber == 1) {
                                    mobColumnId = "shortDisplayLayoutTitle";
                                } else if (columnNumber == 2) {
                                    mobColumnId = "shortDisplayLayoutSubtitle1";
                                } else if (columnNumber == 3) {
                                    mobColumnId = "longTitleFieldId";
                                }
                                if (mobColumnId != null) {
                                    String fieldId = columnObject.get("fieldId").toString();
                                    if (fieldId != null) {
                                        formRow.put(mobColumnId, fieldId);
                                    }
                                }
                            }
                        }
                    }
                    int locationEnabled = ((JsonNumber) formObject.get("locationEnabled")).intValue();
                    formRow.put("locationEnabled", locationEnabled);
                    // The new Registry row id becomes the parent of the special fields, help
                    // documents, fields and pages inserted below, so it must be inserted first.
                    long formId = database.insert("Registry", null, formRow);
                    // Built-in fields enabled by flags on the form configuration
                    if (locationEnabled == 1) {
                        insertSpecialRegistryField(formId, "Plan Pinpoint", "pinpoint", "special_pinpointEnabled", 9998, 9999);
                    }
                    if (((JsonNumber) formObject.get("gpsCaptureEnabled")).intValue() == 1) {
                        insertSpecialRegistryField(formId, "GPS location", "gps", "special_gpsCaptureEnabled", 9999, 9999);
                    }
                    if (((JsonNumber) formObject.get("packageEnabled")).intValue() == 1) {
                        insertSpecialRegistryField(formId, "Package", "package", "special_packageEnabled", -1, 0);
                    }
                    if (((JsonNumber) formObject.get("signeeEnabled")).intValue() == 1) {
                        insertSpecialRegistryField(formId, "Recorded By", "signee", "special_signeeEnabled", -2, 0);
                    }

                    JsonValue fileAttachmentsArray = formObject.get("fileAttachments");
                    if (fileAttachmentsArray != null) {
                        for (JsonValue fieldValue : ((JsonArray) fileAttachmentsArray).getValues()) {
                            if (fieldValue.getClass().equals(JsonObject.class)) {
                                insertRegistryHelpDocument((JsonObject) fieldValue, formId);
                            }
                        }
                    }
                    JsonValue fieldArray = formObject.get("fields");
                    if (fieldArray != null) {
                        for (JsonValue fieldValue : ((JsonArray) fieldArray).getValues()) {
                            if (fieldValue.getClass().equals(JsonObject.class)) {
                                insertRegistryConfigField((JsonObject) fieldValue, formId);
                            }
                        }
                    }
                    JsonValue pageArray = formObject.get("pages");
                    if (pageArray != null) {
                        for (JsonValue pageValue : ((JsonArray) pageArray).getValues()) {
                            if (pageValue.getClass().equals(JsonObject.class)) {
                                insertRegistryPage((JsonObject) pageValue, formId);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no exception occurred, so a partial import is rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public int countUnuploadedWelsaZaFiles() {
        Cursor cursor = database.rawQuery("select count(_id) as count from WelsaZaFile where hasBeenUploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        int count = 0;
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Turns a stored filter value into display text. An empty category value becomes "No <label>
     * set". A dueDate payload must be epoch milliseconds, or Long.valueOf throws. Trade package
     * values show both the code and the description when a match is found, and the payload alone
     * when not. A null searchFilter makes the switch throw.
     */
    public String formatSnagFilterValue(String searchFilter, String payload, String projectId, String category, String category2) {
        switch (searchFilter) {
            case "category":
                return payload.equals("") ? "No " + category + " set" : payload;
            case "category2":
                return payload.equals("") ? "No " + category2 + " set" : payload;
            case "dueDate":
                return (DateUtils.formatDate(new Date(Long.valueOf(payload)), "dd/MM/yyyy"));
            case "tpOfficialDescription":
                CostCode cc = findTradePackageByCode(projectId, "officialDescription", payload);
                return cc != null ? payload + " - " + cc.getOfficialCode() : payload;
            case "subcontractor":
                CostCode cc1 = findTradePackageByCode(projectId, "subcontractorCode", payload);
                return cc1 != null ? cc1.getSubcontractorDesc() + " - " + payload : payload;
            default:
                return payload;
        }

    }

    /**
     * Maps uniqueKey to row id for checklist item norbenix in a project. If keys repeat, the last row
     * read wins.
     */
    public Map<String, Long> getChecklistItemSnagKeys(String projectId) {
        String sql = "SELECT t0.uniqueKey, t0._id from ChecklistItemSnag t0 JOIN ChecklistItem t1 ON t0.checklistItemId = t1._id JOIN Checklist t2 ON t1.checklistId = t2._id WHERE  t2.projectId = ?";

        Map<String, Long> keys = new HashMap<>();
        Cursor keysCursor = database.rawQuery(sql, new String[]{projectId});
        keysCursor.moveToFirst();
        while (!keysCursor.isAfterLast()) {
            keys.put(keysCursor.getString(0), keysCursor.getLong(1));
            keysCursor.moveToNext();
        }
        keysCursor.close();
        return keys;
    }
}
