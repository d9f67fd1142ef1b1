package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import answers.AnswerSnagRecord;
import app.checklist2.Inspection;
import form3.DalroTraFormComment;
import forms.Attachment;
import app.forms.Comment;
import app.forms.FormRecord;
import app.forms.FormRef;
import app.model.FieldListItem;
import app.model.WelsaZa;
import model.WelsaZaComment;
import app.model.WelsaZaField;
import model.WelsaZaFile;
import app.model.WelsaZaSignee;
import app.model.RegistryNotification;
import model2.DownloadedPlan;
import model2.SnagComment2;
import model2.SnagLocation;
import app.prefs.AppPreferences;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// This file holds one section of the RegistryDatabase class: the SQLite inserts, updates, deletes
// and lookups for registry forms, norbenix, checklists and plans, plus the parser that loads eForm sync data.
// Members used here but declared in other sections:
//   private String saveEFormComments(String projectId, Comment comment, Map<String, Long> commentIds, Map<String, String> formTypeIds)
//   private String deleteWelsaZa(FormRef formRef, Map<String, Long> formIdsToIds)
//   private String saveEFormFileFields(String projectId, Attachment attachment, Map<String, Long> fileKeys, Map<String, String> formTypeIds, Map<String, String> uploadedFieldValues)
//   private String saveEFormFiles(String projectId, Attachment attachment, Map<String, Long> fileKeys, Map<String, String> formTypeIds)
//   private int countChecklistItemNorbenix(String projectId, String checklistId, boolean flag)
//   public Map<String, WelsaZaFile> queryWelsaZaFiles(String projectId, String registryConfigId)
//   public SnagLocation getLocationItem(long locationId)
//   public Map<Long, Long> getUploadedWelsaZaLocations(String projectId)
//   public Set<Long> getRegistryPackageFieldIds(String projectId)
//   public Map<Long, Long> loadWelsaZaPackageIds(String projectId)
//   public Map<Long, Long> getSigneeIdsByForm(String projectId)
//   public Map<String, Long> mapFormIdsToIds(String projectId, String registryConfigId)
//   public Map<String, String> mapFormIdsToTypeIds(String projectId, String registryConfigId)
//   public Signee getSigneeByName(String projectId, String signeeName)
//   public String appendQualifiers(String firstname, String lastname, String username)
//   public DownloadedPlan findPlanImageByUrl(String planDownloadUrl)
//   public Map<String, String> loadLocationFloorPlanMap(String projectId)
//   public Project getProjectByProjectId(String projectId)
//   public Map<String, String> getRegistryConfigFieldTypes()
//   public void deleteWelsaZaComments(Map<String, WelsaZaComment> comments)
//   public void deleteWelsaZaFiles2(Map<String, WelsaZaFile> files)
//   public Set<Long> getUploadedFormLocationIds(String projectId)
//   public Map<String, String> getUploadedWelsaZaFieldValues(String projectId, String registryConfigId)
//   public Map<String, WelsaZaComment> getUploadedWelsaZaComments(String projectId, String registryConfigId)
//   public Map<String, Long> getWelsaZaCommentIds(String projectId, String registryConfigId)
//   public Map<String, WelsaZaField> getEditedWelsaZaFieldsByValueId(String projectId)
//   public Map<Long, List<FieldListItem>> getRegistryFieldListItemsByProject(String projectId)
//   public Set<Long> getRegistryFieldIdsUploaded(String projectId)
//   public Map<Long, Long> getWelsaZaFieldParents(String projectId, String fieldKey)
//   saveEForm(String projectId, FormRecord formRecord, Map<String, Long> formIdsToIds, Map<Long, Long> uploadedLocations, Map<Long, Long> signeeIdsByForm, Map<Long, Long> packageIds, Map<Long, Long> gpsCaptureFlags, Map<Long, Long> pinpointFlags, Set<Long> packageFieldIds, Map<String, WelsaZaField> editedFields, Map<String, String> configFieldTypes, Map<Long, List<FieldListItem>> listItemsByField, Set<Long> uploadedFieldIds, Map<String, String> formTypeIds, Map<String, String> uploadedFieldValues, Map<Long, Integer> editedFlags, Map<String, String> floorPlanNames)
public class RegistryDatabase {

    private final SQLiteDatabase database;
    private final Context context;

    public void updateSnagStatus(final Long manualSnagId, final AnswerSnagRecord snag) {
        final ContentValues values = new ContentValues();
        values.put("snagStatus", snag.getSnagStatus());
        this.database.update("ChecklistItemSnag", values, "_id = ?", new String[]{String.valueOf(manualSnagId)});
    }

    /**
     * Saves the editable state of a form and marks it stateHasBeenEditedSinceSync, so a later sync
     * can tell it was changed locally. Returns the number of rows updated, not a row id.
     */
    public long updateWelsaZa(final WelsaZa welsaZa) {
        final ContentValues values = new ContentValues();
        values.put("currentEditorsName", welsaZa.getCurrentEditorsName());
        values.put("currentStep", welsaZa.getCurrentStep());
        values.put("hasBeenUploaded", welsaZa.isHasBeenUploaded());
        values.put("isVisibleToUser", welsaZa.isVisibleToUser());
        values.put("planX", welsaZa.getPlanX());
        values.put("planY", welsaZa.getPlanY());
        values.put("state", welsaZa.getState());
        values.put("stateHasBeenEditedSinceSync", true);
        return this.database.update("WelsaZa", values, "_id = ?", new String[]{String.valueOf(welsaZa.getRowId())});
    }

    /**
     * Adds a locally captured file to a registry form. fileType is always stored as "photo", and
     * the given file type goes to photoType instead. The file is only ready for upload when its
     * form has already been uploaded.
     */
    public void insertWelsaZaFile(final WelsaZa form, final String qrid, final String fieldId, final String fieldkey, final String createdBy, final String filename, final long filesize, final String uniqueKey, final String thumbnailUrl, final String projectId, final String fileType, final boolean isPDF) {
        final ContentValues values = new ContentValues();
        values.put("createdBy", createdBy);
        values.put("fileSize", filesize);
        values.put("createdDate", new Date().getTime());
        values.put("fileDisplayName", filename);
        values.put("thumbnailUrl", thumbnailUrl);
        values.put("projectId", projectId);
        values.put("formId", qrid);
        values.put("fileType", "photo");
        values.put("hasBeenUploaded", false);
        values.put("isReadyForUpload", true);
        // This overrides the true value put just above, so readiness depends only on whether the
        // form has been uploaded.
        if (form.isHasBeenUploaded()) {
            values.put("isReadyForUpload", true);
        }
        else {
            values.put("isReadyForUpload", false);
        }
        values.put("photoType", fileType);
        values.put("registryTypeId", fieldId);
        if (fieldkey != null) {
            values.put("fieldId", fieldkey);
        }
        // imageType is stored as the text "1" for a PDF and "0" otherwise.
        values.put("imageType", (isPDF ? "1" : "0"));
        this.database.insert("WelsaZaFile", null, values);
    }

    /**
     * Counts the DalroTraFormFile rows that are not yet uploaded. Returns 0 when the query
     * yields no row.
     */
    public int countPendingFormFiles() {
        final Cursor cursor = this.database.rawQuery("select count(_id) as count from DalroTraFormFile where hasBeenUploaded = ?", new String[] { "0" });
        cursor.moveToFirst();
        int count;
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        else {
            count = 0;
        }
        cursor.close();
        return count;
    }

    /**
     * Creates a new open inspection row and returns its row id, or -1 if the insert fails. It is
     * not yet positioned on a plan (planX/planY are -1) and has no server sequential number yet
     * ("-1").
     */
    public long insertChecklist(final long defaultChecklistid, final String projectId, final long newSequentialNbr, final String username, final long planRowId, final String originator) {
        final Date currentDate = new Date();
        final ContentValues values = new ContentValues();
        values.put("checklistConfigId", defaultChecklistid);
        values.put("checklistId", newSequentialNbr);
        values.put("planX", -1);
        values.put("planY", -1);
        values.put("Status", "open");
        // The plan row id is stored in tag. getChecklistsByLocation later passes tag to
        // getLocationItem to group inspections by location.
        values.put("tag", planRowId);
        values.put("createdUsername", username);
        values.put("dateCreatedClient", currentDate.getTime());
        values.put("sequentialNumber", "-1");
        values.put("hasBeenUploaded", false);
        values.put("projectId", projectId);
        values.put("hasOutStandingQuestions", true);
        values.put("holdPointReached", -1);
        this.getProjectByProjectId(projectId);
        // The originator is stored only when a signee with that name exists in the project. A null
        // or empty name stores nothing.
        final Signee signee = (originator != null && !originator.equals("")) ? this.getSigneeByName(projectId, originator) : null;
        if (signee != null) {
            values.put("originator", originator);
        }
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", currentDate.getTime());
        return this.database.insert("Checklist", null, values);
    }

    public void deleteReminder(final RegistryNotification reminder) {
        this.database.delete("ReminderItem", "_id = ?", new String[]{String.valueOf(reminder.getMessageRowId())});
    }

    /**
     * Maps each SnagComment uniqueKey to its row id, for all norbenix in the project. If a key occurs
     * more than once, the last row read wins.
     */
    public Map<String, Long> getSnagCommentKeys(final String projectId) {
        final Map<String, Long> existingComments = new HashMap<String, Long>();
        final Cursor cursor = this.database.rawQuery("select t1.uniqueKey, t1._id from Snag t0 join SnagComment t1 on t0._id = t1.snag where t0.projectId = ?", new String[]{ projectId });
        while (cursor.moveToNext()) {
            final String key = cursor.getString(0);
            final Long value = cursor.getLong(1);
            existingComments.put(key, value);
        }
        cursor.close();
        return existingComments;
    }

    /**
     * Maps uniqueKey to row id for files on forms that have already been uploaded. When formTypeId
     * is given, only forms of that registry type are included. When it is null, the file's own
     * projectId and hasBeenUploaded are used instead.
     */
    public Map<String, Long> getWelsaZaFileKeys(final String projectId, final String formTypeId) {
        final Map<String, Long> uniqueKeys = new HashMap<String, Long>();
        Cursor cursor;
        if (formTypeId != null) {
            cursor = this.database.rawQuery("select t0.uniqueKey, t0._id from WelsaZaFile t0 join WelsaZa t1 on t0.formId = t1.formId JOIN Registry t2 ON t1.registryConfigId = t2.registryId where t1.projectId = ? and t1.hasBeenUploaded = ? and t2.registryId = ?", new String[] { projectId, "1", formTypeId });
        }
        else {
            cursor = this.database.query("WelsaZaFile", new String[] { "uniqueKey", "_id" }, "projectId = ? and hasBeenUploaded = ?", new String[] { projectId, "1" }, null, null, null);
        }
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            uniqueKeys.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        return uniqueKeys;
    }

    /**
     * Returns the lookup locations attached to one floor plan, keyed by location id.
     */
    public Map<Long, SnagLocation> getLookupLocations(final long floorPlanRowId) {
        final Map<Long, SnagLocation> locations = (Map<Long, SnagLocation>)new HashMap();
        final Cursor cursor = this.database.query("LookupLocationItem", SnagLocation.COLUMNS, "floorplan = ?", new String[]{String.valueOf(floorPlanRowId)}, null, null, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final SnagLocation loc = new SnagLocation(cursor);
            locations.put(loc.getId(), loc);
        }
        cursor.close();
        return locations;
    }

    /**
     * Groups DalroTraFormComment rows that are ready but not yet uploaded by their hub form id,
     * keeping cursor order within each list.
     */
    public Map<String, List<DalroTraFormComment>> getPendingFormComments() {
        final Map<String, List<DalroTraFormComment>> commentsMap = new HashMap<String, List<DalroTraFormComment>>();
        DalroTraFormComment comment;
        List<DalroTraFormComment> commentList;
        final Cursor commentCursor = this.database.query("DalroTraFormComment", DalroTraFormComment.COLUMNS, "hasBeenUploaded = ? and isReadyForUpload = ?", new String[]{"0", "1"}, null, null, null);
        for (commentCursor.moveToFirst(); !commentCursor.isAfterLast(); commentCursor.moveToNext()) {
            comment = new DalroTraFormComment(commentCursor);
            if (commentsMap.containsKey(comment.getHubFormId())) {
                commentsMap.get(comment.getHubFormId()).add(comment);
            }
            else {
                commentList = new ArrayList<DalroTraFormComment>();
                commentList.add(comment);
                commentsMap.put(comment.getHubFormId(), commentList);
            }
        }
        commentCursor.close();
        return commentsMap;
    }

    /**
     * Groups matching inspections by a key built from their A–D location names, or "No Location"
     * when the tag resolves to no location. It includes inspections never uploaded, and uploaded
     * ones that were edited since.
     */
    public Map<String, List<Inspection>> getChecklistsByLocation(final String searchTerm, final long checklistId) {
        final Map<String, List<Inspection>> inspectionsByLocation = (Map<String, List<Inspection>>)new HashMap();
        String searchLike;
        if (searchTerm == null || searchTerm.equals("")) {
            // An empty or null search term becomes "%%", which matches any non-null
            // sequentialNumber or originator.
            searchLike = "%%";
        }
        else {
            searchLike = "%" + searchTerm + "%";
        }
        final Cursor inspectionCursor = this.database.query(true, "Checklist", Inspection.COLUMNS, "checklistConfigId = ? and (sequentialNumber like ? or originator like ?) AND ((hasBeenUploaded = ? ) OR (hasBeenUploaded = ? AND hasBeenEdited = ?))", new String[] { String.valueOf(checklistId), searchLike, searchLike, "0", "1", "1" }, null, null, null, null);
        inspectionCursor.moveToFirst();
        while (!inspectionCursor.isAfterLast()) {
            final Inspection inspection = new Inspection(inspectionCursor);
            final SnagLocation location = this.getLocationItem(inspection.getTag());
            // Null location parts show up as the text "null" in the key. Two locations with the
            // same four names share one group.
            final String key = (location != null) ? (location.getLocationA() + " - " + location.getLocationB() + " - " + location.getLocationC() + " - " + location.getLocationD()) : "No Location";
            if (inspectionsByLocation.containsKey(key)) {
                inspectionsByLocation.get(key).add(inspection);
            }
            else {
                final List<Inspection> inspections = new ArrayList<Inspection>();
                inspections.add(inspection);
                inspectionsByLocation.put(key, inspections);
            }
            inspectionCursor.moveToNext();
        }
        inspectionCursor.close();
        return inspectionsByLocation;
    }

    /**
     * Returns the first signee row for the form, or null when there is none.
     */
    public WelsaZaSignee getFormSignee(final long formId) {
        final Cursor cursor = this.database.query("WelsaZaSignee", WelsaZaSignee.SIGNEE_COLUMNS, "welsaZa = ?", new String[] { String.valueOf(formId) }, null, null, null);
        cursor.moveToFirst();
        WelsaZaSignee signee;
        if (!cursor.isAfterLast()) {
            signee = new WelsaZaSignee(cursor);
        }
        else {
            signee = null;
        }
        cursor.close();
        return signee;
    }

    /**
     * Loads one eForm sync response into the database inside a single transaction. The reader is
     * driven by hand: a token is pulled with t() and a field name is read with h(). Returns null
     * when every save succeeded. Otherwise it returns each distinct error message on its own line,
     * each prefixed with " - ".
     */
    public String parseEForm(final JsonParser p, final String projectId, final String formTypeId) {
        String result = null;
        CrashReporter.logEvent("EFORMS", "start eForm parsing");
        // This outer transaction stays open through all the section handlers below. It is
        // committed at the end even when parsing throws, so rows saved before the failure are
        // kept.
        this.database.beginTransaction();
        final Set<String> uniqueErrors = new HashSet<String>();
        final AppPreferences preferences = new AppPreferences(this.context);
        if (!preferences.isEformNonUniqueCommentsImagesRemoved(projectId)) {
            // This nested beginTransaction joins the outer one. Its
            // setTransactionSuccessful/endTransaction pair only closes the nesting level, so the
            // cleanup below is committed or rolled back together with the outer transaction.
            this.database.beginTransaction();
            // The flag is set before the cleanup runs, so this one-time removal of uploaded files,
            // comments and form locations happens at most once per project, even if it later
            // fails.
            preferences.setEformNonUniqueCommentsImagesRemoved(projectId);
            final Map<String, WelsaZaFile> hashFiles = this.queryWelsaZaFiles(projectId, null);
            final Map<String, WelsaZaComment> hashComments = this.getUploadedWelsaZaComments(projectId, null);
            this.deleteWelsaZaFiles2(hashFiles);
            this.deleteWelsaZaComments(hashComments);
            final Set<Long> formLocationIds = this.getUploadedFormLocationIds(projectId);
            for (final Long formLocationId : formLocationIds) {
                this.database.delete("WelsaZaLocation", "_id = ?", new String[] { String.valueOf(formLocationId) });
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
        if (!preferences.isEformFieldValueDateSet(projectId)) {
            preferences.setEformFieldValueDateSet(projectId);
        }

        Map<String, Long> formIds = null;
        Map<Long, Long> locationIds = null;
        Map<Long, Long> signeeIds = null;
        Map<Long, Long> packageIds = null;
        Map<Long, Long> gpsordered = null;
        Map<Long, Long> pinpointorder = null;
        Map<String, Long> fileIds = null;
        Map<String, Long> commentIds = null;
        Map<String, WelsaZaField> hashFormFields = null;
        Map<String, String> fieldTypes = null;
        Map<String, String> formTypeIds = null;
        Set<Long> registryPackageFieldIds = null;
        Set<Long> registryFieldIdsUploaded = null;
        Map<Long, List<FieldListItem>> registryFieldListItems = null;
        Map<String, String> hashUploadedFieldValues = null;
        Map<Long, Integer> hashLocations = null;
        Map<String, String> hashLocationFloorPlans = null;
        try {
            // Reads top-level fields until the object closes. Every case either consumes its whole
            // array or skips the value through the default branch, so the next token read is
            // always a field name or END_OBJECT.
            while (!JsonToken.END_OBJECT.equals(p.t())) {
                final String fieldName = p.h();
                switch (fieldName) {
                    // Each lookup map is built lazily, on the first form object only, and then
                    // shared by every later form. A "results" array that is empty or missing
                    // therefore never triggers these queries.
                    case "results": {
                        if (JsonToken.START_ARRAY.equals(p.t())) {
                            while (JsonToken.START_OBJECT.equals(p.t())) {
                                if (formIds == null) {
                                    formIds = this.mapFormIdsToIds(projectId, formTypeId);
                                }
                                if (locationIds == null) {
                                    locationIds = this.getUploadedWelsaZaLocations(projectId);
                                }
                                if (signeeIds == null) {
                                    signeeIds = this.getSigneeIdsByForm(projectId);
                                }
                                if (packageIds == null) {
                                    packageIds = this.loadWelsaZaPackageIds(projectId);
                                }
                                if (gpsordered == null) {
                                    gpsordered = this.getWelsaZaFieldParents(projectId, "special_gpsCaptureEnabled");
                                }
                                if (pinpointorder == null) {
                                    pinpointorder = this.getWelsaZaFieldParents(projectId, "special_pinpointEnabled");
                                }
                                if (hashFormFields == null) {
                                    hashFormFields = this.getEditedWelsaZaFieldsByValueId(projectId);
                                }
                                if (fieldTypes == null) {
                                    fieldTypes = this.getRegistryConfigFieldTypes();
                                }
                                if (formTypeIds == null) {
                                    formTypeIds = this.mapFormIdsToTypeIds(projectId, formTypeId);
                                }
                                if (registryPackageFieldIds == null) {
                                    registryPackageFieldIds = this.getRegistryPackageFieldIds(projectId);
                                }
                                if (registryFieldIdsUploaded == null) {
                                    registryFieldIdsUploaded = this.getRegistryFieldIdsUploaded(projectId);
                                }
                                if (registryFieldListItems == null) {
                                    registryFieldListItems = this.getRegistryFieldListItemsByProject(projectId);
                                }
                                if (hashUploadedFieldValues == null) {
                                    hashUploadedFieldValues = this.getUploadedWelsaZaFieldValues(projectId, formTypeId);
                                }
                                if (hashLocations == null) {
                                    hashLocations = this.getLocationEditedFlags(projectId, formTypeId);
                                }
                                if (hashLocationFloorPlans == null) {
                                    hashLocationFloorPlans = this.loadLocationFloorPlanMap(projectId);
                                }
                                final FormRecord formRecord3 = new FormRecord(p);
                                // The saveEForm calls share these maps, so the order in which
                                // sections arrive matters. A later section sees whatever the
                                // earlier ones loaded, and any entries saveEForm itself added to
                                // them.
                                result = this.saveEForm(projectId, formRecord3, formIds, locationIds, signeeIds, packageIds, gpsordered, pinpointorder, registryPackageFieldIds, hashFormFields, fieldTypes, registryFieldListItems, registryFieldIdsUploaded, formTypeIds, hashUploadedFieldValues, hashLocations, hashLocationFloorPlans);
                                // uniqueErrors is a set, so repeated identical errors are reported
                                // only once. The result returned at the end is rebuilt from this
                                // set.
                                if (result != null && !uniqueErrors.contains(result)) {
                                    uniqueErrors.add(result);
                                }
                            }
                        }
                        break;
                    }
                    // File attachments are matched to existing rows by uniqueKey through fileIds.
                    // Only uploaded forms are included, and they are filtered by form type when
                    // formTypeId is given.
                    case "fileAttachmentsAllForms": {
                        if (JsonToken.START_ARRAY.equals(p.t())) {
                            while (JsonToken.START_OBJECT.equals(p.t())) {
                                if (fileIds == null) {
                                    fileIds = this.getWelsaZaFileKeys(projectId, formTypeId);
                                }
                                if (formTypeIds == null) {
                                    formTypeIds = this.mapFormIdsToTypeIds(projectId, formTypeId);
                                }
                                final Attachment snagFile = new Attachment(p);
                                result = this.saveEFormFiles(projectId, snagFile, fileIds, formTypeIds);
                                if (result != null && !uniqueErrors.contains(result)) {
                                    uniqueErrors.add(result);
                                }
                            }
                        }
                        break;
                    }
                    case "commentsAllForms": {
                        if (JsonToken.START_ARRAY.equals(p.t())) {
                            while (JsonToken.START_OBJECT.equals(p.t())) {
                                if (commentIds == null) {
                                    commentIds = this.getWelsaZaCommentIds(projectId, formTypeId);
                                }
                                if (formTypeIds == null) {
                                    formTypeIds = this.mapFormIdsToTypeIds(projectId, formTypeId);
                                }
                                final Comment snagComment = new Comment(p);
                                result = this.saveEFormComments(projectId, snagComment, commentIds, formTypeIds);
                                if (result != null && !uniqueErrors.contains(result)) {
                                    uniqueErrors.add(result);
                                }
                            }
                        }
                        break;
                    }
                    // Shares fileIds with "fileAttachmentsAllForms". Whichever of the two sections
                    // comes first loads the map, and both look keys up in that same map.
                    case "fieldFileAttachmentsAllForms": {
                        if (JsonToken.START_ARRAY.equals(p.t())) {
                            while (JsonToken.START_OBJECT.equals(p.t())) {
                                if (fileIds == null) {
                                    fileIds = this.getWelsaZaFileKeys(projectId, formTypeId);
                                }
                                if (formTypeIds == null) {
                                    formTypeIds = this.mapFormIdsToTypeIds(projectId, formTypeId);
                                }
                                if (hashUploadedFieldValues == null) {
                                    hashUploadedFieldValues = this.getUploadedWelsaZaFieldValues(projectId, formTypeId);
                                }
                                final Attachment snagFile = new Attachment(p);
                                result = this.saveEFormFileFields(projectId, snagFile, fileIds, formTypeIds, hashUploadedFieldValues);
                                if (result != null && !uniqueErrors.contains(result)) {
                                    uniqueErrors.add(result);
                                }
                            }
                        }
                        break;
                    }
                    // Deletions resolve server form ids through formIds. That is the same map
                    // "results" may already have loaded, so forms saved earlier in this response
                    // can be deleted by later entries.
                    case "formDeletions": {
                        if (JsonToken.START_ARRAY.equals(p.t())) {
                            while (JsonToken.START_OBJECT.equals(p.t())) {
                                if (formIds == null) {
                                    formIds = this.mapFormIdsToIds(projectId, formTypeId);
                                }
                                final FormRef formRecord2 = new FormRef(p);
                                result = this.deleteWelsaZa(formRecord2, formIds);
                                if (result != null && !uniqueErrors.contains(result)) {
                                    uniqueErrors.add(result);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        // Unknown fields are skipped as a whole, together with any nested arrays
                        // or objects, so the loop stays aligned on field names.
                        p.u();
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            uniqueErrors.add("Parse error: " + e.getMessage());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        CrashReporter.logEvent("EFORMS", "completed eForm parsing");
        // When any error was collected, this list replaces the last result. If none was collected,
        // result keeps the value of the last save call.
        if (uniqueErrors.size() > 0) {
            final StringBuilder errorBldr = new StringBuilder();
            for (final String procError : uniqueErrors) {
                errorBldr.append(" - ").append(procError).append("\n");
            }
            result = errorBldr.toString();
        }
        return result;
    }

    /**
     * Updates the snag status, then marks the checklist item and the checklist as edited.
     * hasOutstandingNorbenix is recomputed after the status change, so the count already reflects
     * newStatus.
     */
    public void updateSnagAndChecklist(final String projectId, final String snagRowId, final String newStatus, final long autoChecklistId, final String editorsName, final long checklistItemRowId) {
        final ContentValues values = new ContentValues();
        values.put("snagStatus", newStatus);
        // This matches on snagId, not on _id, so every ChecklistItemSnag row with that snag id is
        // updated.
        this.database.update("ChecklistItemSnag", values, "snagId = ?", new String[]{ snagRowId });
        final ContentValues itemValues = new ContentValues();
        itemValues.put("hasBeenEdited", true);
        itemValues.put("lastEditedUsername", editorsName);
        itemValues.put("dateLastEditedClient", new Date().getTime());
        this.database.update("ChecklistItem", itemValues, "_id = ?", new String[]{ String.valueOf(checklistItemRowId) });
        final int activeNorbenix = this.countChecklistItemNorbenix(projectId, String.valueOf(autoChecklistId), true);
        final ContentValues checklistValues = new ContentValues();
        checklistValues.put("hasOutstandingNorbenix", activeNorbenix > 0);
        checklistValues.put("hasBeenEdited", true);
        checklistValues.put("lastEditedUsername", editorsName);
        checklistValues.put("dateLastEditedClient", new Date().getTime());
        this.database.update("Checklist", checklistValues, "_id = ?", new String[]{ String.valueOf(autoChecklistId) });
    }

    /**
     * Overwrites a local comment with the server's copy and marks it uploaded, so it is not sent
     * again.
     */
    public void updateWelsaZaComment(final Long rowId, final Comment newComment) {
        final ContentValues values = new ContentValues();
        values.put("comment", newComment.getCommentText());
        values.put("createdBy", this.appendQualifiers(newComment.getFirstnameCreated(), newComment.getLastnameCreated(), newComment.getUsernameCreated()));
        values.put("createdDate", newComment.getDateCreated());
        values.put("hasBeenUploaded", true);
        values.put("isReadyForUpload", true);
        this.database.update("WelsaZaComment", values, "_id = ?", new String[]{ String.valueOf(rowId) });
    }

    /**
     * Queues a new snag file attachment. dateCreated is stored converted by DateUtils.toUtcMillis,
     * and utcDates "1" marks the row as holding converted dates.
     */
    public void insertSnagFileAttachment(final String snagId, final String by, final String displayName, final long fileSize, final String imageFileName, final String imageThumbnail, final String projectId, final boolean isPDF) {
        final long currentDate = new Date().getTime();
        final ContentValues values = new ContentValues();
        values.put("by", by);
        values.put("fileSize", fileSize);
        values.put("dateCreated", DateUtils.toUtcMillis(currentDate));
        values.put("displayName", displayName);
        values.put("imageFileName", imageFileName);
        values.put("imageThumbnail", imageThumbnail);
        values.put("projectId", projectId);
        values.put("snagId", snagId);
        values.put("utcDates", "1");
        values.put("imageType", isPDF ? 1 : 0);
        this.database.insert("NewSnagFileAttachment", null, values);
    }

    /**
     * Counts forms per location on one floor plan, for an active, location-enabled registry in the
     * given state. Each filter is applied only when it is non-null. The value "Not Set" selects
     * rows where that column is NULL.
     */
    public Map<String, Integer> getLocationSnagCounts(final String floorPlanRowId, final String registryConfigId, final String state, final String signee, final String subCon, final String packageSelectedText, final String projectId) {
        final List<String> args = new ArrayList<String>();
        String sql = "select t0.fieldLocationA , t0.fieldLocationB , t0.fieldLocationC , t0.fieldLocationD, count(t1._id) as count from DalroTraForm t1 join DalroTraFormLocation t0 on t1._id = t0.dalroTraForm join DalroTra t2 on t1.registryConfigId = t2.dalroTraId AND t1.projectId = t2.projectId" + " left outer join DalroTraFormPackage t3 on t1._id = t3.dalroTraForm left outer join DalroTraFormSignee t4 on t1._id = t4.dalroTraForm" + " where t0.floorPlanId = ? and t2.dalroTraActive = ? and t2.locationEnabled = ? and t2.dalroTraId = ? and t1.state = ? and t1.projectId = ?";
        args.add(floorPlanRowId);
        args.add("1");
        args.add("1");
        args.add(registryConfigId);
        args.add(state);
        args.add(projectId);
        // Filtering on a left-joined column keeps only forms that have a matching signee or
        // package row. An IS NULL filter also keeps forms that have no such row at all.
        if(signee != null && !signee.equals("Not Set")) {
            sql += " and t4.signee = ?";
            args.add(signee);
        }
        else if(signee != null && signee.equals("Not Set")){
            sql += " and t4.signee IS NULL";
        }
        if(subCon != null && !subCon.equals("Not Set") ) {
            sql += " and t3.subcontractorCode = ?";
            args.add(subCon);
        }
        else if(subCon != null && subCon.equals("Not Set") ) {
            sql += " and t3.subcontractorCode IS NULL";
        }
        if(packageSelectedText != null && !packageSelectedText.equals("Not Set")) {
            sql += " and t3.packageCode = ?";
            args.add(packageSelectedText);
        }
        else if(packageSelectedText != null && packageSelectedText.equals("Not Set")){
            sql += " and t3.packageCode IS NULL";
        }
        sql += " group by fieldLocationA, fieldLocationB, fieldLocationC, fieldLocationD";
        final String[] argsArray = args.toArray(new String[args.size()]);
        final Map<String, Integer> results = (Map<String, Integer>)new HashMap();
        final Cursor cursor = this.database.rawQuery(sql, argsArray);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final String fieldLocationA = cursor.getString(0);
            final String fieldLocationB = cursor.getString(1);
            final String fieldLocationC = cursor.getString(2);
            final String fieldLocationD = cursor.getString(3);
            // The key joins A–D with "-"; getChecklistsByLocation uses " - " instead, so the two
            // key styles do not match each other. Null parts appear as "null".
            final String key = fieldLocationA + "-" + fieldLocationB + "-" + fieldLocationC + "-" + fieldLocationD;
            results.put(key, cursor.getInt(4));
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    /**
     * Inserts the plan record and then reads it back by URL, so the returned object reflects the
     * stored row.
     */
    public DownloadedPlan insertPlanImage(final String planId, final String planDownloadUrl, final long estimatedFileSizeFromServer) {
        final ContentValues values = new ContentValues(5);
        values.put("planDownloadUrl", planDownloadUrl);
        values.put("planId", planId);
        values.put("estimatedFileSizeFromServer", estimatedFileSizeFromServer);
        this.database.insert("PlanImages", null, values);
        return this.findPlanImageByUrl(planDownloadUrl);
    }

    public void deleteSnag(final long rowid) {
        this.database.delete("Snag", "_id = ?", new String[]{ String.valueOf(rowid) });
    }

    /**
     * Loads full SnagComment rows for the project, keyed by uniqueKey; if a key repeats, the last
     * row wins.
     */
    public Map<String, SnagComment2> getSnagComments(final String projectId) {
        final Map<String, SnagComment2> existingComments = new HashMap<String, SnagComment2>();
        final Cursor cursor = this.database.rawQuery("select t1.* from Snag t0 join SnagComment t1 on t0._id = t1.snag where t0.projectId = ?", new String[]{ projectId });
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final SnagComment2 comment = new SnagComment2(cursor);
            existingComments.put(comment.getUniqueKey(), comment);
        }
        cursor.close();
        return existingComments;
    }

    /**
     * Maps each uploaded form's location row id to that form's stateHasBeenEditedSinceSync value
     * (0 or 1). The results are narrowed to one registry type when formType is given.
     */
    public Map<Long, Integer> getLocationEditedFlags(final String projectId, final String formType) {
        Cursor cursor;
        if (formType != null) {
            cursor = this.database.rawQuery("select t0._id , t1.stateHasBeenEditedSinceSync from WelsaZaLocation t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ? and t1.registryConfigId = ?", new String[] { projectId, "1", formType });
        }
        else {
            cursor = this.database.rawQuery("select t0._id , t1.stateHasBeenEditedSinceSync from WelsaZaLocation t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?", new String[] { projectId, "1" });
        }
        final Map<Long, Integer> results = new HashMap<Long, Integer>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final long id = cursor.getLong(0);
            final int val = cursor.getInt(1);
            results.put(id, val);
        }
        cursor.close();
        return results;
    }
}
