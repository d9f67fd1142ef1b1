package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.form3.FieldListItem;
import app.form3.DalroTraFormField;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.ncr2.Ncr;
import app.ncr2.NcrFile;
import app.registry.RegistryItem;
import app.registry2.RegistryDefinition;
import app.form2.ProjectForm;
import app.util.CrashReporter;
import app.util.DateUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import form.Attachment;
import form.Comment;
import form.FormConfig;
import form.Form;
import form.FormField;
import model2.WorkflowState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegistryDatabase {

    private static final String QUERY_SNAG_COUNT = "select checklistId, checklistName, count(_id) as count from " +
            " (select t4.checklistId, t4.checklistName, t0._id from Snag t0 JOIN ChecklistItemSnag t1 on t1.snagId = t0.norbenixSnagId " +
            "JOIN ChecklistItem t2 on t1.checklistItemId = t2._id " +
            "JOIN Checklist t3 on t2.checklistId = t3._id " +
            "JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId " +
            "where t3.projectId = ?";

    private static final String QUERY_SNAG_LOCAL_COUNT = " UNION select t4.checklistId, t4.checklistName, t0._id from Snag t0 JOIN ChecklistItemSnag t1 on t1.snagId = t0.snagLocalId " +
            "JOIN ChecklistItem t2 on t1.checklistItemId = t2._id " +
            "JOIN Checklist t3 on t2.checklistId = t3._id " +
            "JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId " +
            "where t3.projectId = ?";

    private static final String QUERY_SNAG_COUNT_CLOSE = " )" +
            " group by checklistName order by checklistName collate nocase";


    private final SQLiteDatabase database;


    private static final String ATTR_HUB_FORM_RESULTS = "results";
    private static final String ATTR_HUB_FORM_UPLOADED_FILES = "fileAttachmentsAllForms";
    private static final String ATTR_HUB_FORM_COMMENTS = "commentsAllForms";
    private static final String ATTR_HUB_FORM_FIELD_FILES = "fieldFileAttachmentsAllForms";
    private static final String ATTR_HUB_FORM_DELETIONS = "formDeletions";

    private static final String EFORM_HUB_FIELD_GPS_LOCATION = "special_gpsCaptureEnabled";

    public List<NcrFile> getUnuploadedNcrFiles(String projectId, String ncrId) {
        List<NcrFile> files = new ArrayList<>();
        Cursor cursor;
        // With an NCR id the query is limited to that project and NCR; without one it returns
        // unuploaded files from every project, and projectId is ignored.
        if (ncrId != null) {
            cursor = database.query("NcrFile", NcrFile.columns, "projectId = ? and hasBeenUploaded = ? and ncrId = ?",
                    new String[] {projectId, "0", ncrId}, null, null, "fileDate desc");
        } else {
            cursor = database.query("NcrFile", NcrFile.columns, "hasBeenUploaded = ?", new String[] {"0"}, null, null, "fileDate desc");
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            files.add(new NcrFile(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return files;
    }

    public List<WelsaZa> getUnuploadedRegistryForms() {
        List<WelsaZa> forms = new ArrayList<>();
        // Selects forms never uploaded, plus uploaded forms whose state was edited after the last
        // sync.
        Cursor cursor = database.rawQuery("select * from WelsaZa where (hasBeenUploaded = ? OR (hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?))",
                new String[] {"0", "1", "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            forms.add(new WelsaZa(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return forms;
    }

    public String parseHubEforms(JsonParser parser, String projectId, String serverName) {
        CrashReporter.logEvent("HUB-EFORMS", "start hub eForm parsing");
        // The transaction is always marked successful below, even after a parse exception, so rows
        // written before the failure are kept and the error is only reported in the returned text.
        database.beginTransaction();

        // A set, so identical error messages from many records are reported once. The method
        // returns null when nothing failed, otherwise one " - message" line per distinct error.
        Set<String> errors = new HashSet<>();
        // Lookup maps are loaded lazily the first time a record that needs them is seen, and then
        // shared across all later records and attributes. An attribute with an empty array
        // therefore costs no queries.
        Map<String, Long> fileMap = null;
        Map<String, Long> formIdMap = null;
        Map<String, Long> commentMap = null;
        Map<Long, Long> locationIdMap = null;
        Map<Long, Long> signeeIdMap = null;
        Map<Long, Long> packageLocationIdMap = null;
        Map<Long, Long> gpsFieldIdMap = null;
        Map<Long, Long> pinpointFieldIdMap = null;
        Map<String, DalroTraFormField> fieldMap = null;
        Map<String, String> fieldTypeMap = null;
        Set<Long> hubFormFieldIds = null;
        Set<Long> uploadedFormFieldIds = null;
        Map<Long, List<FieldListItem>> formFieldListItemMap = null;
        Map<String, String> formFieldFileAttachmentIdMap = null;
        Map<Long, Integer> syncedLocationIds = null;
        Map<String, String> floorPlanMap = null;

        String parseResult;
        String attachmentFileResult;
        String fieldFileResult;
        String commentResult;
        try {

            // Reads tokens until the closing brace of the top-level object. Each known attribute
            // consumes its own array; any other attribute is skipped through parser.u(), so
            // unknown keys don't break the loop.
            while (!JsonToken.END_OBJECT.equals(parser.t())) {

                switch (parser.h()) {

                    case ATTR_HUB_FORM_DELETIONS:
                        // When the value is not an array, nothing more is read for this attribute
                        // and the outer loop moves on to the next token.
                        if (!JsonToken.START_ARRAY.equals(parser.t())) {
                            break;
                        }
                        // delete each form
                        while (JsonToken.START_OBJECT.equals(parser.t())) {
                            // Shared with the results branch, so deletions and results read the
                            // same id map loaded once.
                            if (formIdMap == null) {
                                formIdMap = getHubFormIds(projectId, serverName);
                            }
                            parseResult = deleteDalroTraForm(new FormConfig(parser), formIdMap);
                            if (parseResult != null && !errors.contains(parseResult)) {
                                errors.add(parseResult);
                            }
                        }
                        break;

                    case ATTR_HUB_FORM_UPLOADED_FILES:
                        if (!JsonToken.START_ARRAY.equals(parser.t())) {
                            break;
                        }
                        // store each form file
                        while (JsonToken.START_OBJECT.equals(parser.t())) {
                            if (fileMap == null) {
                                fileMap = getFormFileIdsByKey(projectId, serverName);
                            }
                            attachmentFileResult = parseHubEFormFiles(projectId, new Attachment(parser), fileMap);
                            if (attachmentFileResult != null && !errors.contains(attachmentFileResult)) {
                                errors.add(attachmentFileResult);
                            }
                        }
                        break;

                    case ATTR_HUB_FORM_FIELD_FILES:
                        if (!JsonToken.START_ARRAY.equals(parser.t())) {
                            break;
                        }
                        // store each form field file
                        while (JsonToken.START_OBJECT.equals(parser.t())) {
                            // The field-file branch reuses the file map built by the
                            // uploaded-files branch if that one ran first.
                            if (fileMap == null) {
                                fileMap = getFormFileIdsByKey(projectId, serverName);
                            }
                            if (formFieldFileAttachmentIdMap == null) {
                                formFieldFileAttachmentIdMap = getFieldValueFormIds(projectId, serverName);
                            }
                            fieldFileResult = parseHubEFormFieldFiles(projectId, new Attachment(parser), fileMap, formFieldFileAttachmentIdMap);
                            if (fieldFileResult != null && !errors.contains(fieldFileResult)) {
                                errors.add(fieldFileResult);
                            }
                        }
                        break;

                    case ATTR_HUB_FORM_COMMENTS:
                        if (!JsonToken.START_ARRAY.equals(parser.t())) {
                            break;
                        }
                        // store each form comment
                        while (JsonToken.START_OBJECT.equals(parser.t())) {
                            if (commentMap == null) {
                                commentMap = getHubFormCommentIds(projectId, serverName);
                            }
                            commentResult = parseHubEFormComments(projectId, new Comment(parser), commentMap);
                            if (commentResult != null && !errors.contains(commentResult)) {
                                errors.add(commentResult);
                            }
                        }
                        break;

                    // parse form results
                    case ATTR_HUB_FORM_RESULTS:
                        if (!JsonToken.START_ARRAY.equals(parser.t())) {
                            break;
                        }
                        // create each form
                        while (JsonToken.START_OBJECT.equals(parser.t())) {
                            if (formIdMap == null) {
                                formIdMap = getHubFormIds(projectId, serverName);
                            }
                            if (locationIdMap == null) {
                                locationIdMap = getHubFormLocationIds(projectId);
                            }
                            if (signeeIdMap == null) {
                                signeeIdMap = getSigneeIdsByForm(projectId);
                            }
                            if (packageLocationIdMap == null) {
                                packageLocationIdMap = getPackageLocationIds(projectId);
                            }
                            if (gpsFieldIdMap == null) {
                                gpsFieldIdMap = getDalroTraFormFieldMap(projectId, EFORM_HUB_FIELD_GPS_LOCATION);
                            }
                            if (pinpointFieldIdMap == null) {
                                pinpointFieldIdMap = getDalroTraFormFieldMap(projectId, "special_pinpointEnabled");
                            }
                            if (fieldMap == null) {
                                fieldMap = loadRegistryFieldsByValueId(projectId);
                            }
                            if (fieldTypeMap == null) {
                                fieldTypeMap = getDalroTraFieldTypes();
                            }
                            if (hubFormFieldIds == null) {
                                hubFormFieldIds = getHubFormFieldIds(projectId);
                            }
                            if (uploadedFormFieldIds == null) {
                                uploadedFormFieldIds = getUploadedFieldIds(projectId);
                            }
                            if (formFieldListItemMap == null) {
                                formFieldListItemMap = loadFieldListItems(projectId);
                            }
                            if (formFieldFileAttachmentIdMap == null) {
                                formFieldFileAttachmentIdMap = getFieldValueFormIds(projectId, serverName);
                            }
                            if (syncedLocationIds == null) {
                                syncedLocationIds = getLocationSyncStates(projectId, serverName);
                            }
                            if (floorPlanMap == null) {
                                floorPlanMap = loadLocationFloorPlanMap(projectId);
                            }
                            parseResult = parseHubEForm(projectId, new Form(parser), formIdMap, locationIdMap, signeeIdMap, packageLocationIdMap,
                                    gpsFieldIdMap, pinpointFieldIdMap, hubFormFieldIds, fieldMap, fieldTypeMap, formFieldListItemMap,
                                    uploadedFormFieldIds, formFieldFileAttachmentIdMap, syncedLocationIds, floorPlanMap);
                            if (parseResult != null && !errors.contains(parseResult)) {
                                errors.add(parseResult);
                            }
                        }
                        break;

                    default:
                        parser.u();
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errors.add("Parse error: " + e.getMessage());
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        CrashReporter.logEvent("HUB-EFORMS", "completed hub eForm parsing");
        if (errors.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String e : errors) {
                builder.append(" - ").append(e).append("\n");
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    public void updateChecklistPlanPosition(long checklistId, double x, double y, String username) {
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("planX", x);
        values.put("planY", y);
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", now.getTime());
        database.update("Checklist", values, "_id = ?", new String[] {String.valueOf(checklistId)});
    }

    /**
     * Writes only when the value differs from the stored one, and returns 0 without touching the
     * database when nothing changed. A null value clears the column only when a column name is
     * given.
     */
    public long updateWelsaZaField(WelsaZaField field, Object value, String column) {
        ContentValues values = new ContentValues();
        if (value == null && column != null) {
            values.putNull(column);
        } else if (value instanceof String) {
            String localValue = field.getFieldString();
            if (localValue == null || !value.equals(localValue)) {
                values.put(column, (String) value);
            }
        } else if (value instanceof Date) {
            Date localValue = field.getFieldDate();
            // A stored date of epoch 0 counts as unset, so the new date is always written in that
            // case.
            if (new Date(0).equals(localValue) ||
                    !value.equals(localValue)) {
                values.put(column, ((Date) value).getTime());
            }
        }
        return (values.size() > 0) ? database.update("WelsaZaField", values,
                "_id = ?", new String[] {String.valueOf(field.getWelsaZaId())}) : 0;
    }

    /**
     * The comment time is stored converted to UTC, and utcDates is set to "1" so readers know
     * which convention applies. The NCR is flagged as having comments only when the insert
     * returned a row id.
     */
    public void insertNcrComment(Ncr ncr, String comment, String by) {
        ContentValues values = new ContentValues();
        values.put("by", by);
        values.put("dateCommentMade", DateUtils.toUtcTime(new Date().getTime()));
        values.put("comment", comment);
        values.put("hasBeenUploaded", false);
        values.put("utcDates", "1");
        values.put("ncrId", ncr.getNcrItemId());
        values.put("projectId", ncr.getProjectId());
        long id = database.insert("NcrComment", null, values);
        if (id > 0) {
            updateNcrItemHasComments(ncr, true);
        }
    }

    public List<Map<String, Object>> getDalroTraCounts() {
        List<Map<String,Object>> items = new ArrayList<>();
        Cursor cursor = database.rawQuery("select t0.registryConfigId, t1.title, count(t0._id) as count from " +
                        "DalroTraForm t0 join DalroTra t1 on t0.registryConfigId = t1.dalroTraId AND t0.projectId = t1.projectId " +
                        "where (t0.hasBeenUploaded = ? OR (t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)) group by t0.registryConfigId order by t1.title"
                , new String[] {"0", "1", "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long dalroTraConfigId = cursor.getLong(0);
            String registryName = cursor.getString(1);
            int count = cursor.getInt(2);
            Map<String,Object> dalroTra = new HashMap<>();
            dalroTra.put("HUB_REGISTRY_CONFIG_ID", dalroTraConfigId);
            dalroTra.put("HUB_REGISTRY_NAME", registryName);
            dalroTra.put("COUNT", count);
            items.add(dalroTra);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Merges one server form into the local rows and returns true when any local value had been
     * edited since the last sync. Each special field (location, signee, package, GPS, pinpoint) is
     * updated when a local id is mapped for the server form and inserted otherwise.
     */
    public boolean applyRegistryFieldUpdates(
            String projectId,
            Long serverF2Id,
            String eFormLocalId,
            Form jsonForm,
            Map<Long, Long> locationIdMap,
            Map<Long, Long> signeeIdMap,
            Map<Long, Long> packageIdMap,
            Map<Long, Long> gpsFieldIdMap,
            Map<Long, Long> pinpointFieldIdMap,
            Set<Long> hubFormFieldIds,
            Map<String, DalroTraFormField> fieldMap,
            Map<String, String> fieldTypeMap,
            Map<Long, List<FieldListItem>> formFieldListItemMap,
            Set<Long> uploadedFormFieldIds,
            Map<String, String> formFieldFileAttachmentIdMap,
            Map<Long, Integer> syncedLocationIds,
            Map<String, String> floorPlanMap) {

        boolean mergeConflict = false;
        Long id;
        id = locationIdMap.get(serverF2Id);
        if (id != null) {
            // location already exists, just update the fields
            if (syncedLocationIds.containsKey(id)) {
                mergeConflict = syncedLocationIds.get(id) == 1;
                updateFormLocationFields(id, jsonForm, projectId, mergeConflict, floorPlanMap);
            }
        } else {
            insertDalroTraFormLocation(jsonForm, projectId, serverF2Id, floorPlanMap);
        }
        id = signeeIdMap.get(serverF2Id);
        if (id != null) {
            DalroTraFormField field = fieldMap.get("specialSignee-" + eFormLocalId);
            if (field != null) {
                boolean fieldHasBeenEdited = field.getHasBeenEditedSinceSync();
                saveHubFormSignee(id, jsonForm, fieldHasBeenEdited);
                if (fieldHasBeenEdited) {
                    mergeConflict = true;
                }
            }
        } else {
            insertSpecialSignee(jsonForm, serverF2Id, eFormLocalId);
        }
        id = packageIdMap.get(serverF2Id);
        if (id != null) {
            DalroTraFormField field = fieldMap.get("specialPackage-" + eFormLocalId);
            if (field != null) {
                boolean fieldHasBeenEdited = field.getHasBeenEditedSinceSync();
                updateFormPackage(id, jsonForm, fieldHasBeenEdited);
                if (fieldHasBeenEdited) {
                    mergeConflict = true;
                }
            }
        } else {
            // The new package field id is added to the shared set so later lookups in this sync
            // see it.
            long fieldId = insertSpecialPackageField(jsonForm, serverF2Id, eFormLocalId);
            hubFormFieldIds.add(fieldId);
        }
        id = gpsFieldIdMap.get(serverF2Id);
        if (id != null) {
            DalroTraFormField field = fieldMap.get("specialGps-" + eFormLocalId);
            if (field != null) {
                boolean fieldHasBeenEdited = field.getHasBeenEditedSinceSync();
                updateHubFieldGps(field, jsonForm, fieldHasBeenEdited);
                if (fieldHasBeenEdited) {
                    mergeConflict = true;
                }
            }
        } else {
            insertGpsField(jsonForm, serverF2Id, eFormLocalId);
        }
        id = pinpointFieldIdMap.get(serverF2Id);
        if (id != null) {
            DalroTraFormField field = fieldMap.get("specialPinpoint-" + eFormLocalId);
            if (field != null) {
                boolean fieldHasBeenEdited = field.getHasBeenEditedSinceSync();
                updateHubFieldPinpoint(field, jsonForm, fieldHasBeenEdited);
                if (fieldHasBeenEdited) {
                    mergeConflict = true;
                }
            }
        } else {
            insertSpecialPinpointField(jsonForm, serverF2Id, eFormLocalId);
        }
        // only fields whose config field has a known type are merged
        String fieldId;
        DalroTraFormField field;
        for (FormField jsonField : jsonForm.getFieldData()) {
            // fieldTypeMap is keyed by the config field id and yields the type; fields with no
            // entry are skipped entirely.
            String configFieldId = fieldTypeMap.get(jsonField.getDefFieldConfigId());
            if (configFieldId != null) {
                fieldId = jsonField.getFieldId();
                field = fieldMap.get(fieldId);
                if (field != null) {
                    boolean fieldHasBeenEdited = field.getHasBeenEditedSinceSync();
                    updateHubFormField(jsonField, configFieldId, field, formFieldListItemMap, hubFormFieldIds, uploadedFormFieldIds, fieldHasBeenEdited);
                    if (fieldHasBeenEdited) {
                        mergeConflict = true;
                    }
                } else {
                    insertDalroTraFormField(jsonField, configFieldId, serverF2Id, fieldId, formFieldListItemMap, uploadedFormFieldIds);
                    // Newly inserted fields are recorded against the local form id so field file
                    // attachments parsed afterwards can be linked to the form.
                    formFieldFileAttachmentIdMap.put(fieldId, eFormLocalId);
                }
            }
        }
        return mergeConflict;
    }

    /**
     * Config rows are removed before the transaction. Inside it, item snag links go before their
     * checklist items and items before checklists, and only rows both uploaded and not edited
     * locally are removed, so unsynced local edits survive.
     */
    public void deleteUploadedChecklists(String projectId) {
        deleteChecklistConfigsForProject(projectId);

        database.beginTransaction();
        try {
            // delete the uploaded ChecklistField where hasBeenEdited is false
            // ChecklistField
            String sql = "DELETE FROM ChecklistField" +
                    " WHERE _id IN " +
                    "(SELECT t0._id" +
                    " FROM ChecklistField t0" +
                    " JOIN Checklist t1" +
                    " ON t0.checklistId = t1._id" +
                    " WHERE t1.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.hasBeenEdited = ?)";
            database.execSQL(sql, new String[] {projectId, "1", "0"});

            // ChecklistComment
            sql = "DELETE FROM ChecklistComment" +
                    " WHERE projectId = ?" +
                    " AND hasBeenUploaded = ?";
            database.execSQL(sql, new String[] {projectId, "1"});

            // ChecklistFile
            sql = "DELETE FROM ChecklistFile" +
                    " WHERE projectId = ?" +
                    " AND hasBeenUploaded = ?";
            database.execSQL(sql, new String[] {projectId, "1"});

            // the ChecklistItemSnag of uploaded ChecklistItems where hasBeenEdited is false

            // ChecklistItemSnag
            sql = "DELETE FROM ChecklistItemSnag" +
                    " WHERE checklistItemId IN " +
                    "(SELECT t0._id" +
                    " FROM ChecklistItem t0" +
                    " JOIN Checklist t1" +
                    " ON t0.checklistId = t1._id" +
                    " WHERE t1.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.hasBeenEdited = ?)";
            database.execSQL(sql, new String[] {projectId, "1", "0"});

            // ChecklistItem
            sql = "DELETE FROM ChecklistItem" +
                    " WHERE _id IN " +
                    "(SELECT t0._id" +
                    " FROM ChecklistItem t0" +
                    " JOIN Checklist t1" +
                    " ON t0.checklistId = t1._id" +
                    " WHERE t1.projectId = ?" +
                    " AND t0.hasBeenUploaded = ?" +
                    " AND t0.hasBeenEdited = ?)";
            database.execSQL(sql, new String[] {projectId, "1", "0"});

            // the uploaded Checklist where hasBeenEdited is false
            // Checklist
            sql = "DELETE FROM Checklist" +
                    " WHERE projectId = ?" +
                    " AND hasBeenUploaded = ?" +
                    " AND hasBeenEdited = ?";
            database.execSQL(sql, new String[] {projectId, "1", "0"});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Map<String, Long> getSnagAttachmentIds(String projectId) {
        Cursor cursor = database.rawQuery("select t1.uniqueKey, " +
                "t1._id from Snag t0 " +
                "join SnagFileAttachment t1 on t0._id" +
                " = t1.snag where t0.projectId = ?"
                ,new String[] { projectId });
        Map<String, Long> ids = new HashMap<>();
        // moveToNext on a fresh cursor moves to the first row, so every row is read and an empty
        // result gives an empty map.
        while(cursor.moveToNext()) {
            // A repeated unique key keeps the id from the last row read.
            ids.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        return ids;
    }

    public Set<Long> getRegistryPackageFieldIds(String projectId) {
        Set<Long> ids = new HashSet<>();
        Cursor cursor = database.rawQuery("select t0.welsaZaField from " +
                "WelsaZaPackage t0 join WelsaZa t1 on " +
                        "t0.welsaZa = t1._id" +
                        " where " + "t1.projectId = ? " +
                        "and t1.hasBeenUploaded = ?"
                , new String[]{ projectId, "1" });
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    public List<Map<String, Object>> getSnagCountsByChecklist(
            String projectId, WorkflowState state, String subcontractor, String tpOfficialId, String floorPlanId, Date dateFrom,
            Date dateTo, String category, boolean hasCreatorRole, boolean onlyMine, String category2, String approvedBy, boolean isSubcontractor, String byMe) {
        // brackets need to enclose the two union'd selects!
        List<Object> args = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        args.add(projectId);
        // TO_CLOSE maps to ACTIONED, TO_SIGNOFF to COMPLETE, and every other state to ISSUED.
        String snagState = (state == WorkflowState.TO_CLOSE) ? "ACTIONED" : "ISSUED";
        snagState = (state == WorkflowState.TO_SIGNOFF) ? "COMPLETE" : snagState;
        // Subcontractors also see norbenix in the "New" status; IN_PROGRESS adds ACTIONED to the
        // chosen status.
        if (isSubcontractor) {
            if (state == WorkflowState.IN_PROGRESS) {
                whereClause.append(" and (t0.").append("snagStatus").append(" = ?" +
                        " or t0.").append("snagStatus").append(" = ?" +
                        " or t0.").append("snagStatus").append(" = ?")
                        .append(")");
                args.add(snagState);
                args.add("ACTIONED");
                args.add("New");
            } else {
                whereClause.append(" and (t0.").append("snagStatus").append(" = ?" +
                        " or t0.").append("snagStatus").append(" = ?)");
                args.add(snagState);
                args.add("New");
            }
        } else {
            if (state ==  WorkflowState.IN_PROGRESS) {
                whereClause.append(" and (t0.").append("snagStatus")
                        .append(" = ? or t0.").append("snagStatus")
                        .append(" = ?)");
                args.add(snagState);
                args.add("ACTIONED");
            } else {
                whereClause.append(" and t0.").append("snagStatus").append(" = ?");
                args.add(snagState);
            }

        }

        if (onlyMine || hasCreatorRole) {
            // The role id is written into the SQL as a literal, so it adds no argument and keeps
            // the argument count in step with the placeholders.
            whereClause.append(" and t0.").append("createdRoleId").append(" = ").append(9);
        }

        if (approvedBy != null) {
            whereClause.append(" and t0.").append("signee").append(" = ?");
            args.add(approvedBy);
        }

        if (subcontractor != null) {
            whereClause.append(" and t0.").append("subcontractor").append(" = ?");
            args.add(subcontractor);
        }

        if (tpOfficialId != null) {
            whereClause.append(" and t0.").append("tpOfficialCode").append(" = ?");
            args.add(tpOfficialId);
        }

        if (floorPlanId != null) {
            whereClause.append(" and t0.").append("floorPlanId").append(" = ?");
            args.add(floorPlanId);
        } else {
            // Without a floor plan filter, only norbenix that have some floor plan are counted.
            whereClause.append(" and t0.").append("floorPlanId").append(" IS NOT NULL");
        }

        if (dateFrom != null) {
            whereClause.append(" and t0.").append("dueDate").append(" >= ?");
            // Due dates are compared as epoch milliseconds passed as strings.
            args.add(String.valueOf(dateFrom.getTime()));
        }

        if (dateTo != null) {
            whereClause.append(" and t0.").append("dueDate").append(" <= ?");
            args.add(String.valueOf(dateTo.getTime()));
        }

        if (category != null) {
            whereClause.append(" and t0.").append("category").append(" = ?");
            args.add(category);
        }

        if (category2 != null) {
            whereClause.append(" and t0.").append("category2").append(" = ?");
            args.add(category2);
        }
        if (byMe != null) {
            whereClause.append(" and t0.").append("signee").append(" = ?");
            args.add(byMe);
        }

        // The inner selects are joined by UNION inside the bracket opened in QUERY_SNAG_COUNT and
        // closed by QUERY_SNAG_COUNT_CLOSE, so the outer group by counts rows from both the
        // server-id join and the local-id join. UNION drops duplicate rows, so a snag matched by
        // both joins to the same checklist is counted once.
        String sql = QUERY_SNAG_COUNT + whereClause.toString()
                + QUERY_SNAG_LOCAL_COUNT + whereClause.toString() + QUERY_SNAG_COUNT_CLOSE;
        // The where clause appears twice in the SQL, once per side of the UNION, so its arguments
        // are appended a second time in the same order. addAll on itself doubles the list: with
        // projectId plus three filter values, four arguments become eight, matching the eight
        // placeholders.
        args.addAll(args);
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        cursor.moveToFirst();
        List<Map<String,Object>> checklistCounts = new ArrayList<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            Map<String, Object> checklistCount = new HashMap<>();
            checklistCount.put("checklistConfigId", cursor.getLong(0));
            checklistCount.put("checklist", cursor.getString(1));
            checklistCount.put("count", cursor.getInt(2));
            checklistCounts.add(checklistCount);
            cursor.moveToNext();
        }
        cursor.close();
        return checklistCounts;
    }

    public Map<String, String> getDalroTraFieldTitles(long dalroTraId) {
        Cursor cursor = database.rawQuery("select t0.hubFieldId" +
                ", t0.title from DalroTraConfigField" +
                " t0 where t0.dalroTra = ?"
                , new String[] { String.valueOf(dalroTraId) });
        Map<String, String> fieldTitleMap = new HashMap<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fieldTitleMap.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return fieldTitleMap;
    }
    public Map<String, List<Ncr>> getNcrItemsByLocation() {
        Map<String, List<Ncr>> results = new HashMap<>();
        // A distinct query, so identical rows come back once.
        Cursor cursor = database.query(true, "NcrItem", Ncr.columns,
                "uploaded = ?", new String[] {"0"}, null, null, null, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Ncr ncr = new Ncr(cursor);
            String key;
            // All four location parts must be present to build a key such as "A - B - C - D"; a
            // form with any part missing falls under "No Location".
            if (ncr.getLocationA() != null && ncr.getLocationB() != null && ncr.getLocationC() != null && ncr.getLocationD() != null) {
                key = ncr.getLocationA() + " - " + ncr.getLocationB() + " - " +  ncr.getLocationC() + " - " + ncr.getLocationD();
            } else {
                key = "No Location";
            }
            if (results.containsKey(key)) {
                results.get(key).add(ncr);
            } else {
                List<Ncr> ncrs = new ArrayList<>();
                ncrs.add(ncr);
                results.put(key, ncrs);
            }
        }
        cursor.close();
        return results;
    }

    public List<RegistryItem> searchRegistries(String projectId, String formGroup, String searchString) {
        List<RegistryItem> items = new ArrayList<>();

        // A null or empty search becomes a pattern that matches every title.
        if (searchString == null || searchString.equals("")) {
            searchString = "%%";
        } else {
            searchString = "%" + searchString + "%";
        }

        Cursor cursor;

        // first get the registries
        cursor = database.query("Registry", RegistryDefinition.PROJECTION,
                "projectId = ? and registryActive = ? and " +
                        "formGroup = ? and " +
                        "title like ?",
                new String[]{projectId, "1", formGroup, searchString}, null, null, "title asc");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            RegistryItem item = new RegistryItem();
            item.readFromLegacyCursor(cursor);
            items.add(item);
        }
        cursor.close();

        // add hub registries
        cursor = database.query("DalroTra", ProjectForm.COLUMNS,
                "projectId = ? and dalroTraActive = ? and " +
                        "formGroup = ? and " +
                        "title like ?",
                new String[]{projectId, "1", formGroup, searchString}, null, null, "title asc");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            RegistryItem item = new RegistryItem();
            item.readFromCursor(cursor);
            items.add(item);
        }
        cursor.close();

        // The two lists, each ordered by title, are merged and then re-sorted by reference
        // ignoring case, so the final order is by reference rather than by title.
        Collections.sort(items, new Comparator<RegistryItem>() {
            @Override
            public int compare(RegistryItem lhs, RegistryItem rhs) {
                return lhs.getReference().compareToIgnoreCase(rhs.getReference());
            }
        });

        return items;
    }

}
