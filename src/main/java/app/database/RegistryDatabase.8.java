package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.sync.AnswerRecord;
import app.checklist.sync.AnswerSnagRecord;
import app.checklist.sync.Checklist;
import app.checklist.sync.ChecklistComment;
import app.checklist.sync.ChecklistDeletion;
import app.checklist.sync.ChecklistFile;
import app.checklist.model.ChecklistItem;
import app.json.model.JsonArray;
import app.json.model.JsonDateNode;
import app.json.model.JsonNumber;
import app.json.model.JsonObject;
import app.json.model.JsonValue;
import app.json.parser.JsonParser;
import app.json.parser.JsonToken;
import app.model.Attachment;
import app.model.WelsaZaPackage;
import app.form3.WelsaZaComment;
import app.ncr2.Ncr;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import model2.ImageType;
import model2.Project;
import model2.SnagLocation;

/**
 * Reads and writes go through the SQLiteDatabase held here. File paths are built from the Context,
 * via FileUtils.getImageUploadDir.
 */
public class RegistryDatabase {
    private final Context context;
    private final SQLiteDatabase database;

    /* parses the checklist sync response, returns the collected errors or null when there are none */
    public String parseChecklists(JsonParser parser, String projectId) {
        // The whole sync response is applied in one transaction. A failure partway through is
        // caught below, and the transaction is still marked successful, so rows saved before the
        // failure are committed.
        database.beginTransaction();

        // A set, so the same message from many records is reported once. The order of messages in
        // the returned text follows the set's iteration order, not the order the records arrived
        // in.
        Set<String> errors = new HashSet<>();

        // These two lookups are declared outside the try because several sections share them. Each
        // is built lazily the first time a section needs it, and then reused by later sections.
        Map<Long, Long> checklistIds = null;
        Map<String, Long> checklistItemIds = null;

        try {
            // Each lookup map stays null until the first record of a section that needs it. A
            // response with empty arrays therefore never queries the tables these maps come from.
            Map<String, Long> checklistKeys = null;
            Map<Long, ChecklistItem> itemConfigs = null;
            Map<String, Long> fieldMap = null;
            Map<Long, Long> holdPoints = null;
            Map<Long, Long> projectChecklists = null;
            Map<String, Long> snagIds = null;
            Map<String, Long> commentIds = null;
            Map<String, Long> fileIds = null;

            // Walks the top-level fields of the response object in whatever order the server sends
            // them. A section that needs a lookup builds it on first use, so no section depends on
            // running after another.
            while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
                switch (parser.getCurrentName()) {
                    case "results":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                // The maps are filled once per call and passed to the save
                                // methods. Inserts made by saveChecklist are only visible to later
                                // records if the save method adds them to these maps.
                                if (checklistIds == null) {
                                    checklistIds = getChecklistIdMap(projectId);
                                }

                                if (checklistKeys == null) {
                                    checklistKeys = getFentaRexMap(projectId);
                                }

                                if (checklistItemIds == null) {
                                    checklistItemIds = getChecklistItemIdMap(projectId);
                                }

                                if (holdPoints == null) {
                                    holdPoints = getChecklistHoldPoints();
                                }

                                if (projectChecklists == null) {
                                    projectChecklists = getProjectChecklistMap(projectId);
                                }

                                if (itemConfigs == null) {
                                    itemConfigs = getChecklistItemConfigs();
                                }

                                if (fieldMap == null) {
                                    fieldMap = getChecklistFieldMap(projectId);
                                }

                                // Checklist reads its own object from the parser. The parser must
                                // end on that object's END_OBJECT, or the loop condition will
                                // misread the next token.
                                String error = saveChecklist(new Checklist(parser), checklistIds, checklistKeys, checklistItemIds, holdPoints, fieldMap, itemConfigs, projectId, projectChecklists);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    case "answerNorbenixAllForms": {
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistItemIds == null) {
                                    checklistItemIds = getChecklistItemIdMap(projectId);
                                }

                                if (snagIds == null) {
                                    snagIds = getAnswerSnagIdMap(projectId);
                                }

                                String error = saveAnswerSnag(new AnswerSnagRecord(parser), snagIds, checklistItemIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }

                        // Completeness is recomputed for every known checklist after all answer
                        // norbenix are saved. It runs even when the array is missing or empty.
                        Map<Long, Integer> trueCounts = getChecklistItemCounts(true);
                        Map<Long, Integer> falseCounts = getChecklistItemCounts(false);

                        // checklistIds may still be null if "results" came after this section or
                        // was absent, so it is loaded here before the loop.
                        if (checklistIds == null) {
                            checklistIds = getChecklistIdMap(projectId);
                        }

                        /* compare both item counts for every checklist */
                        for (Long checklistId : checklistIds.values()) {
                            // A checklist with no rows in one of the counts is treated as 0. For
                            // example, true 3 against false absent gives 3 != 0, so the checklist
                            // is marked incomplete.
                            long trueCount = trueCounts.containsKey(checklistId) ? trueCounts.get(checklistId) : 0L;
                            long falseCount = falseCounts.containsKey(checklistId) ? falseCounts.get(checklistId) : 0L;

                            // Called for every checklist, so a checklist whose two counts now
                            // match is set back to complete.
                            setChecklistIncomplete(checklistId, trueCount != falseCount);
                        }
                        break;
                    }
                    case "commentsAllForms":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistIds == null) {
                                    checklistIds = getChecklistIdMap(projectId);
                                }

                                if (commentIds == null) {
                                    commentIds = getCommentIdMap(projectId);
                                }

                                // Form-level comments resolve against checklistIds. Answer
                                // comments below use checklistItemIds, but both sections share the
                                // same commentIds map.
                                String error = saveChecklistComment(projectId, new ChecklistComment(parser), commentIds, checklistIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    case "answerCommentsAllForms":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistItemIds == null) {
                                    checklistItemIds = getChecklistItemIdMap(projectId);
                                }

                                if (commentIds == null) {
                                    commentIds = getCommentIdMap(projectId);
                                }

                                String error = saveAnswerComment(projectId, new ChecklistComment(parser), commentIds, checklistItemIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    case "fileAttachmentsAllForms":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistIds == null) {
                                    checklistIds = getChecklistIdMap(projectId);
                                }

                                // fileIds is shared by file, answer-file and signature
                                // attachments. An id saved in one section is visible to the others
                                // only through this single map.
                                if (fileIds == null) {
                                    fileIds = getFileIdMap(projectId);
                                }

                                String error = saveChecklistFile(projectId, new ChecklistFile(parser), fileIds, checklistIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    case "answerFileAttachmentsAllForms":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistItemIds == null) {
                                    checklistItemIds = getChecklistItemIdMap(projectId);
                                }

                                if (fileIds == null) {
                                    fileIds = getFileIdMap(projectId);
                                }

                                String error = saveAnswerFile(projectId, new ChecklistFile(parser), fileIds, checklistItemIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    case "signatureAttachmentsAllForms":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistIds == null) {
                                    checklistIds = getChecklistIdMap(projectId);
                                }

                                if (fileIds == null) {
                                    fileIds = getFileIdMap(projectId);
                                }

                                String error = saveChecklistSignature(projectId, new ChecklistFile(parser), fileIds, checklistIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    case "formDeletions":
                        if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                            while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                                if (checklistIds == null) {
                                    checklistIds = getChecklistIdMap(projectId);
                                }

                                String error = applyChecklistDeletion(new ChecklistDeletion(parser), checklistIds);

                                if (error != null && !errors.contains(error)) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    default:
                        // Unknown fields, including nested objects and arrays, are skipped whole,
                        // so the next nextToken lands on the following top-level field.
                        parser.skipChildren();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Parsing stops at the first exception. Its message is returned together with the
            // per-record errors already collected.
            errors.add("Parse error: " + e.getMessage());
        }

        // Reached on both success and a caught failure, so everything written before the exception
        // is kept.
        database.setTransactionSuccessful();

        database.endTransaction();

        CrashReporter.logEvent("CHECKLISTS", "completed checklist parsing");

        // Each error becomes one " - message" line. The method returns null only when nothing was
        // collected.
        if (errors.size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (String error : errors) {
                builder.append(" - ");
                builder.append(error);
                builder.append("\n");
            }

            return builder.toString();
        }

        return null;
    }

    /**
     * Updates an existing ChecklistItem row by savedItemId. It may also move the parent
     * checklist's hold point forward, and it updates checklistHolds in place so later items in the
     * same batch compare against the new hold.
     */
    public void updateChecklistItem(Long savedItemId, Long checklistId, AnswerRecord item, Map<Long, ChecklistItem> checklistItemConfigs, Map<Long, Long> checklistHolds) {
        ContentValues values = new ContentValues();
        long itemId = item.getItemId();
        values.put("createdUsername", item.getCreatedUsername());
        values.put("dateCreatedClient", item.getDateCreatedClient());

        // When no edit has been recorded, the last-edited user and date fall back to the creation
        // values, so these columns are never written as null from here.
        if (item.getLastEditedUsername() != null) {
            values.put("lastEditedUsername", item.getLastEditedUsername());
        } else {
            values.put("lastEditedUsername", item.getCreatedUsername());
        }

        if (item.getDateLastEditedClient() != null) {
            values.put("dateLastEditedClient", item.getDateLastEditedClient());
        } else {
            values.put("dateLastEditedClient", item.getDateCreatedClient());
        }

        if (item.getAnswer() != null) {
            values.put("answer", item.getAnswer().toString());

            // Only an answer of 1 on a hold-enabled item can move the hold point.
            if (item.getAnswer() == 1) {
                ChecklistItem itemConfig = checklistItemConfigs.get(itemId);

                if (itemConfig != null) {
                    if (itemConfig.isHoldEnabled()) {
                        // With no current hold, or a hold item missing from the configs, the
                        // previous order is 0. Any item with a sort order above 0 then becomes the
                        // hold.
                        long previousHoldPointOrder = 0;

                        Long currentHoldPointItemId = checklistHolds.get(checklistId);

                        if (currentHoldPointItemId != null) {
                            ChecklistItem checklistItemHold = checklistItemConfigs.get(currentHoldPointItemId);

                            if (checklistItemHold != null) {
                                previousHoldPointOrder = checklistItemHold.getSortOrder();
                            }
                        }

                        long currentChecklistItemSortOrder = itemConfig.getSortOrder();

                        // The hold only moves forward. With the current hold at sort order 5, an
                        // answer at order 7 moves it, while answers at order 5 or 3 leave it
                        // unchanged.
                        if (currentChecklistItemSortOrder > previousHoldPointOrder) {
                            ContentValues parentValues = new ContentValues();
                            parentValues.put("holdPointReached", itemConfig.getItemId());

                            // The cached map is updated before the row write, so following calls
                            // within the same sync see the new hold.
                            checklistHolds.put(checklistId, itemConfig.getItemId());

                            database.update("Checklist", parentValues, "_id = ?", new String[]{String.valueOf(checklistId)});
                        }
                    }
                }
            }
        }

        database.update("ChecklistItem", values, "_id = ?", new String[]{String.valueOf(savedItemId)});
    }

    public void insertNcrFile(String parentId, String userName, String filename, long length, String path, String thumbnail, String projectId, boolean isIssued) {
        ContentValues values = new ContentValues();

        values.put("by", userName);
        values.put("fileSize", length);
        values.put("fileDate", DateUtils.toUtc(new Date().getTime()));
        values.put("displayFilename", filename);
        values.put("hasBeenUploaded", false);
        values.put("fileUrl", path);
        values.put("thumbnailUrl", thumbnail);
        // imageType is overwritten a few lines down by the isIssued flag, so the stored value is 1
        // or 0.
        values.put("imageType", ImageType.IMAGE_TYPE_NORMAL.ordinal());
        values.put("projectId", projectId);
        values.put("ncrId", parentId);
        values.put("utcDates", "1");
        values.put("fileType", "image");
        values.put("imageType", isIssued ? 1 : 0);

        long id = database.insert("NcrFile", null, values);

        // insert returns -1 on failure. The photo flag on the parent is set only when a row was
        // actually written.
        if (id > 0) {
            setNcrItemHasPhotos(projectId, parentId, true);
        }
    }

    public int countUnuploadedComments() {
        int count = 0;

        // Counts comments still waiting to be uploaded. The query always returns one row, which is
        // 0 when there are none.
        Cursor cursor = database.rawQuery("select count(_id) as count from DalroTraFormComment where hasBeenUploaded = ?", new String[]{"0"});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            break;
        }

        cursor.close();

        return count;
    }

    public void deleteWelsaZaFile(Attachment imageFile) {
        if (imageFile != null) {
            File imageUploadDir = FileUtils.getImageUploadDir(context);

            // Files are located in the upload directory by display name and by thumbnail URL. The
            // row is deleted whether or not either file existed or was deleted.
            String imagePath = imageUploadDir.getPath() + File.separator + imageFile.getFileDisplayName();

            File image = new File(imagePath);

            if(image.exists()){
                boolean deleteSuccess = image.delete();

                CrashReporter.logEvent("EFORMS", "WelsaZaFile image file deleted successfully : " + deleteSuccess);
            }

            String thumbnailPath = imageUploadDir.getPath() + File.separator + imageFile.getThumbnailUrl();

            File thumbnail = new File(thumbnailPath);

            if(thumbnail.exists()){
                boolean deleteSuccess = thumbnail.delete();

                CrashReporter.logEvent("EFORMS", "WelsaZaFile thumbnail file deleted successfully : " + deleteSuccess);
            }

            database.delete("WelsaZaFile", "_id = ?", new String[]{String.valueOf(imageFile.getAttachmentRowId())});
        }
    }

    public List<Project> getSignoffProjects() {
        List<Project> projects = new ArrayList<>();

        Cursor cursor = database.query("Project", Project.COLUMNS, "norbenixClientSignoffEnabled = 1", null, null, null, null, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            projects.add(new Project(cursor));
        }

        cursor.close();

        return projects;
    }

    public List<Object> getPendingRegistryFiles(String userName) {
        List<Object> forms = new ArrayList<>();

        List<String> args = new ArrayList<>();
        args.add("1");
        args.add(userName);
        args.add("file");

        // Pending non-"file" attachments of forms that have a signee other than userName. A form
        // with several such signees yields the same attachment once per signee row.
        Cursor cursor = database.rawQuery("SELECT t0.* FROM WelsaZaFile t0 join WelsaZa t1 ON t0.formId = t1.formId " +
                "join WelsaZaSignee t2 ON t1._id = t2.welsaZa WHERE t0.hasBeenUploaded = ? AND t2.signee != ? AND t0.fileType != ?", args.toArray(new String[0]));

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            forms.add(new Attachment(cursor));
        }

        cursor.close();

        return forms;
    }

    public SnagLocation getLocationItem(long locationItemId) {
        // Returns null when no location has this id.
        Cursor cursor = database.query("LookupLocationItem", SnagLocation.COLUMNS, "_id = ?", new String[]{String.valueOf(locationItemId)}, null, null, null);

        cursor.moveToFirst();

        SnagLocation location = null;

        while (!cursor.isAfterLast()) {
            location = new SnagLocation(cursor);
            break;
        }

        cursor.close();

        return location;
    }

    public List<WelsaZaComment> getHubComments(String projectId, String formId) {
        List<WelsaZaComment> comments = new ArrayList<>();

        Cursor cursor = database.query("DalroTraFormComment", WelsaZaComment.COLUMNS, "projectId = ? AND hubFormId = ?", new String[]{projectId, formId}, null, null, "createdDate DESC");

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            comments.add(new WelsaZaComment(cursor));
        }

        cursor.close();

        return comments;
    }

    public List<Ncr> getPendingNcrItems() {
        List<Ncr> items = new ArrayList<>();

        Cursor cursor = database.query("NcrItem", Ncr.columns, "uploaded = ?", new String[]{"0"}, null, null, "dateCreated");

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            items.add(new Ncr(cursor));
        }

        cursor.close();

        return items;
    }

    public WelsaZaPackage getWelsaZaPackage(long formId) {
        // Only the first package row for the form is returned, or null when there is none.
        Cursor cursor = database.query("WelsaZaPackage", WelsaZaPackage.PACKAGE_COLUMNS, "welsaZa = ?", new String[]{String.valueOf(formId)}, null, null, null);

        cursor.moveToFirst();

        WelsaZaPackage packages = null;

        while (!cursor.isAfterLast()) {
            packages = new WelsaZaPackage(cursor);
            break;
        }

        cursor.close();

        return packages;
    }

    public void saveChecklistConfigs(JsonObject parser, String projectId) {
        // Replaces all config for the project in one transaction. Deleting first means a missing
        // checklist or item in the response removes it locally.
        database.beginTransaction();

        /* clear list first */
        deleteChecklistConfigsForProject(projectId);

        JsonValue dataValues[] = null;

        // A response without "inspections" still clears the project's config. Note that "id",
        // "active" and the other numeric flags are cast without null checks, so a missing one
        // throws.
        if (parser.get("inspections") != null) {
            dataValues = ((JsonArray) parser.get("inspections")).toArray();
        }

        if (dataValues != null) {
            for (JsonValue dataValue : dataValues) {

                if (dataValue.getClass().equals(JsonObject.class)) {

                    JsonObject objectCheckLists = (JsonObject) dataValue;

                    ContentValues values = new ContentValues();

                    long checklistId = ((JsonNumber) objectCheckLists.get("id")).longValue();
                    values.put("checklistId", checklistId);
                    values.put("projectId", projectId);

                    if (objectCheckLists.get("name") != null) {
                        values.put("checklistName", objectCheckLists.get("name").toString());
                    }

                    if (objectCheckLists.get("group") != null) {
                        values.put("checklistGroup", objectCheckLists.get("group").toString());
                    }

                    if (objectCheckLists.get("shortname") != null) {
                        values.put("shortName", objectCheckLists.get("shortname").toString());
                    }

                    values.put("ACTIVE", ((JsonNumber) objectCheckLists.get("active")).intValue());
                    values.put("locationEnabled", ((JsonNumber) objectCheckLists.get("locationEnabled")).intValue());
                    values.put("gpsCaptureEnabled", ((JsonNumber) objectCheckLists.get("gpsCaptureEnabled")).intValue());
                    // The column name "mangerEnabled" is spelled as the table defines it. Only the
                    // JSON key is "managerEnabled".
                    values.put("mangerEnabled", ((JsonNumber) objectCheckLists.get("managerEnabled")).intValue());

                    JsonValue pCode = objectCheckLists.get("packageCode");

                    if(pCode != null)  {
                        values.put("packageCode", pCode.toString());
                    }

                    JsonValue sCode = objectCheckLists.get("subcontractorCode");

                    if(sCode != null)  {
                        values.put("subcontractorCode", sCode.toString());
                    }

                    values.put("mandatoryPinpoint", ((JsonNumber) objectCheckLists.get("mandatoryPinpoint")).intValue());
                    values.put("closeoutAlertEnabled", ((JsonNumber) objectCheckLists.get("closeoutAlertEnabled")).intValue());

                    database.insert("ChecklistConfig", null, values);

                    if (objectCheckLists.get("inspectionItems") != null) {
                        JsonValue inspectionItems[] = ((JsonArray) objectCheckLists.get("inspectionItems")).toArray();

                        for (JsonValue value : inspectionItems) {

                            if (value.getClass().equals(JsonObject.class)) {

                                JsonObject objectInspectionItem = (JsonObject) value;

                                ContentValues itemValues = new ContentValues();

                                long itemId = ((JsonNumber) objectInspectionItem.get("itemId")).longValue();

                                itemValues.put("itemId", itemId);

                                if (objectInspectionItem.get("itemText") != null) {
                                    itemValues.put("itemText", objectInspectionItem.get("itemText").toString());
                                }

                                if (objectInspectionItem.get("itemInfo") != null) {
                                    itemValues.put("itemInfo", objectInspectionItem.get("itemInfo").toString());
                                }

                                itemValues.put("sortOrder", ((JsonNumber) objectInspectionItem.get("itemSortOrder")).intValue());

                                long type = ((JsonNumber) objectInspectionItem.get("itemTextType")).longValue();

                                itemValues.put("itemTextType", type);
                                itemValues.put("checklistId", checklistId);

                                // holdDesc and holdColour are read only when holdEnabled is
                                // present, and are then required. Without holdEnabled the hold is
                                // stored as false.
                                if (objectInspectionItem.get("holdEnabled") != null) {
                                    itemValues.put("holdEnabled", ((JsonNumber) objectInspectionItem.get("holdEnabled")).intValue());
                                    itemValues.put("holdDesc", objectInspectionItem.get("holdDesc").toString());
                                    itemValues.put("holdColour", objectInspectionItem.get("holdColour").toString());
                                } else {
                                    itemValues.put("holdEnabled", false);
                                }

                                if(objectInspectionItem.get("forcePhoto") != null){
                                    // forcePhoto uses 1 for off and 2 for on. With 1, or when the
                                    // key is absent, every photo flag is stored false. Any other
                                    // value writes none of them, leaving the column defaults.
                                    int forcePhoto = ((JsonNumber) objectInspectionItem.get("forcePhoto")).intValue();

                                    if (forcePhoto == 1) {
                                        itemValues.put("forcePhoto", false);
                                        itemValues.put("photoSelfie", false);
                                        itemValues.put("forcePhotoOnYes", false);
                                        itemValues.put("forcePhotoOnNo", false);
                                        itemValues.put("forcePhotoOnNi", false);
                                        itemValues.put("forcePhotoOnNa", false);
                                    } else if (forcePhoto == 2) {
                                        itemValues.put("forcePhoto", true);

                                        if(objectInspectionItem.get("photoSelfie") != null) {
                                            // photoSelfie uses the same scheme, 1 for false and 2
                                            // for true. Another value leaves the column unset.
                                            int photoSelfie = ((JsonNumber) objectInspectionItem.get("photoSelfie")).intValue();

                                            if (photoSelfie == 1) {
                                                itemValues.put("photoSelfie", false);
                                            } else if (photoSelfie == 2) {
                                                itemValues.put("photoSelfie", true);
                                            }
                                        } else {
                                            itemValues.put("photoSelfie", false);
                                        }

                                        // The per-answer photo flags are copied only when
                                        // forcePhoto is 2. Absent keys fall to the column
                                        // defaults.
                                        if(objectInspectionItem.get("forcePhotoOnYes") != null) {
                                            itemValues.put("forcePhotoOnYes", ((JsonNumber) objectInspectionItem.get("forcePhotoOnYes")).intValue());
                                        }

                                        if(objectInspectionItem.get("forcePhotoOnNo") != null){
                                            itemValues.put("forcePhotoOnNo", ((JsonNumber) objectInspectionItem.get("forcePhotoOnNo")).intValue());
                                        }

                                        if(objectInspectionItem.get("forcePhotoOnNi") != null){
                                            itemValues.put("forcePhotoOnNi", ((JsonNumber) objectInspectionItem.get("forcePhotoOnNi")).intValue());
                                        }

                                        if(objectInspectionItem.get("forcePhotoOnNa") != null){
                                            itemValues.put("forcePhotoOnNa", ((JsonNumber) objectInspectionItem.get("forcePhotoOnNa")).intValue());
                                        }

                                    }
                                } else {
                                    itemValues.put("forcePhoto", false);
                                    itemValues.put("photoSelfie", false);
                                    itemValues.put("forcePhotoOnYes", false);
                                    itemValues.put("forcePhotoOnNo", false);
                                    itemValues.put("forcePhotoOnNi", false);
                                    itemValues.put("forcePhotoOnNa", false);
                                }

                                database.insert("ChecklistItemConfig", null, itemValues);
                            }
                        }
                    }

                    if (objectCheckLists.get("inspectionFields") != null) {
                        JsonValue inspectionFieldCol[] = ((JsonArray) objectCheckLists.get("inspectionFields")).toArray();

                        for (JsonValue value : inspectionFieldCol) {

                            if (value.getClass().equals(JsonObject.class)) {
                                JsonObject inspectionField = (JsonObject) value;
                                long type = ((JsonNumber) inspectionField.get("inspectionsFieldTypeDefId")).longValue();

                                ContentValues fieldValues = new ContentValues();

                                fieldValues.put("inspectionsFieldDefId", ((JsonNumber) inspectionField.get("inspectionsFieldDefId")).longValue());
                                fieldValues.put("inspectionsFieldTypeDefId", ((JsonNumber) inspectionField.get("inspectionsFieldTypeDefId")).longValue());
                                fieldValues.put("sortNumber", ((JsonNumber) inspectionField.get("sortNumber")).longValue());
                                fieldValues.put("name", inspectionField.get("name").toString());

                                if (inspectionField.get("placeholder") != null) {
                                    fieldValues.put("placeHolder", inspectionField.get("placeholder").toString());
                                }

                                if (inspectionField.get("label") != null) {
                                    fieldValues.put("label", inspectionField.get("label").toString());
                                }

                                fieldValues.put("fieldFormat", ((JsonNumber) inspectionField.get("fieldFormat")).longValue());
                                fieldValues.put("enabled", ((JsonNumber) inspectionField.get("enabled")).longValue());

                                // For field type 8, infoText replaces any label set above and is
                                // required in that case.
                                if (type == 8) {
                                    fieldValues.put("label", inspectionField.get("infoText").toString());
                                }

                                fieldValues.put("checklistId", checklistId);

                                database.insert("ChecklistFieldConfig", null, fieldValues);
                            }
                        }
                    }

                    if (objectCheckLists.get("inspectionSignatures") != null) {
                        JsonValue signatures[] = ((JsonArray) objectCheckLists.get("inspectionSignatures")).toArray();

                        for (JsonValue signature : signatures) {
                            // Unlike items and fields, signatures and attachments are cast to
                            // JsonObject without a type check.
                            JsonObject inspectionSignature = (JsonObject) signature;
                            ContentValues signatureValues = new ContentValues();

                            int number = ((JsonNumber) inspectionSignature.get("signatureNumber")).intValue();

                            signatureValues.put("signatureNumber", number);
                            signatureValues.put("enabled", ((JsonNumber) inspectionSignature.get("enabled")).longValue());
                            signatureValues.put("mandatory", ((JsonNumber) inspectionSignature.get("mandatory")).longValue());

                            if(inspectionSignature.get("declaration") != null) {
                                signatureValues.put("declaration", inspectionSignature.get("declaration").toString());
                            }

                            if(inspectionSignature.get("alias") != null) {
                                signatureValues.put("alias", inspectionSignature.get("alias").toString());
                            }

                            signatureValues.put("checklist", checklistId);

                            database.insert("ChecklistSignatureConfig", null, signatureValues);
                        }
                    }

                    if (objectCheckLists.get("fileAttachments") != null) {
                        JsonValue fileAttachments[] = ((JsonArray) objectCheckLists.get("fileAttachments")).toArray();

                        for (JsonValue e : fileAttachments) {
                            JsonObject fileAttachment = (JsonObject) e;
                            ContentValues fileAttachmentsValues = new ContentValues();

                            int superseded = 0;

                            if(fileAttachment.get("superseded") != null) {
                                superseded = ((JsonNumber) fileAttachment.get("superseded")).intValue();
                            }

                            // Superseded attachments are skipped. A missing "superseded" counts as
                            // current.
                            if(superseded == 0) {
                                fileAttachmentsValues.put("checklistId", checklistId);
                                fileAttachmentsValues.put("docPartialUrl", fileAttachment.get("url").toString());
                                fileAttachmentsValues.put("docId", fileAttachment.get("attachmentId").toString());
                                fileAttachmentsValues.put("displayFilename", fileAttachment.get("userFilename").toString());
                                fileAttachmentsValues.put("docUploadedBy", fileAttachment.get("uploadedBy").toString());
                                // uploadedDate must already have been parsed as a date node. It is
                                // stored as epoch milliseconds.
                                fileAttachmentsValues.put("docUploadedDate", ((JsonDateNode) fileAttachment.get("uploadedDate")).getDate().getTime());
                                fileAttachmentsValues.put("docFileType", fileAttachment.get("fileType").toString());
                                fileAttachmentsValues.put("estimatedDocumentSizeBytes", ((JsonNumber) fileAttachment.get("fileSize")).intValue());

                                database.insert("ChecklistHelpDocument", null, fileAttachmentsValues);
                            }
                        }
                    }
                }
            }
        }

        // There is no try here, so an exception such as a missing required key leaves the
        // transaction unmarked. endTransaction is then never reached, and the delete above is not
        // committed.
        database.setTransactionSuccessful();

        database.endTransaction();
    }

}
