/*
 * Holds one inspection (checklist) row read from a database cursor, and builds from it both an
 * upload payload and a set of close-validation messages. The cursor constructor fills the fields
 * by column position. convertToJson turns the row, plus its comments, field values, answers,
 * answer comments and linked norbenix, into a nested plist dictionary.
 * validateChecklistAndPerformCloseValidation checks the pinpoint, photo, completion and signature
 * rules. Both methods reach related rows through RegistryDatabase using this row's rowId, so rowId
 * must be set before either is called, and the hasBeenUploaded flag switches the payload between
 * add and edit mode.
 */
package app.checklist2;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist.model.ChecklistSignature;
import app.database.RegistryDatabase;
import model2.SnagLocation;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

/**
 * Encapsulates an inspection row.
 */
public class Inspection implements Serializable {
    /**
     * Column names in the order the cursor constructor reads them. Any query feeding that
     * constructor must project these 35 names in exactly this order, because each value is taken
     * by index, not by name.
     */
    public static final String[] COLUMNS = new String[]{"_id",
            "alt",
            "checklistConfigId",
            "checklistId",
            "closedComment",
            "createdUsername",
            "dateCreatedClient",
            "dateLastEditedClient",
            "deleteAfterSync",
            "hasBeenEdited",
            "hasBeenUploaded",
            "hasOutStandingQuestions",
            "hasOutstandingNorbenix",
            "horAcc",
            "lastEditedUsername",
            "lat",
            "lng",
            "locUsed",
            "originator",
            "planX",
            "planY",
            "projectId",
            "sequentialNumber",
            "signature1Name",
            "signature2Name",
            "sortOrder",
            "Status",
            "vertAcc",
            "tag",
            "signature3Name",
            "signature4Name",
            "signature5Name",
            "signature6Name",
            "holdPointReached",
            "subcontractorCode"
    };

    /**
     * Local key used to look up this inspection's files, comments, field values, answers and
     * attachments.
     */
    private long rowId;
    private double alt;
    private long checklistId;
    /**
     * Sent as inspectionDataId only in edit mode, that is, once hasBeenUploaded is true.
     */
    private long checklistDataId;
    private String closedComment;
    private String createdUsername;
    private Date dateCreatedClient;
    private Date dateLastEditedClient;
    private boolean hasBeenEdited;
    private boolean hasBeenUploaded;
    private boolean hasOutstandingNorbenix;
    private double horAcc;
    private String lastEditedUsername;
    private double lat;
    private double lng;
    private boolean locUsed;
    private String originator;
    /**
     * A value of -1 marks an unset plan coordinate; hasPinpoint and the validator both test
     * against it.
     */
    private double planX;
    private double planY;
    private String projectId;
    private String sequentialNumber;
    private String signature1Name;
    private String signature2Name;
    /**
     * Must be non-null when convertToJson runs, because it is compared directly with
     * equals("closed").
     */
    private String status;
    private double vertAcc;
    /**
     * Passed to getLocationItem to find the location chosen for this inspection.
     */
    private long tag;
    private String subcontractorCode;
    private long holdPointReached;

    public String getClosedComment() {
        return closedComment;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getOriginator() {
        return originator;
    }

    public double getPlanX() {
        return planX;
    }

    public double getPlanY() {
        return planY;
    }

    public String getSequentialNumber() {
        return sequentialNumber;
    }

    /**
     * Opens a new RegistryDatabase on every call and reports whether at least one checklist file
     * row is stored for this rowId.
     */
    public boolean hasChecklistFiles(Context context) {
        RegistryDatabase db = new RegistryDatabase(context);
        int checklistFilesCount = db.countChecklistFiles(rowId);
        return (checklistFilesCount > 0);
    }

    public boolean hasLocUsed() {
        return locUsed;
    }

    public boolean hasOutstandingNorbenix() {
        return hasOutstandingNorbenix;
    }

    /**
     * True only when both plan coordinates differ from -1; for example, planX 120.5 with planY -1
     * gives false. An instance from the no-arg constructor has 0 and 0, so it counts as
     * pinpointed.
     */
    public boolean hasPinpoint() {
        if (planX != -1 && planY != -1)
            return true;
        return false;
    }

    public String getStatus() {
        return status;
    }

    public long getTag() {
        return tag;
    }

    public long getRowId() {
        return rowId;
    }

    public Date getDateCreatedClient() {
        return dateCreatedClient;
    }

    public String getCreatedUsername() {
        return createdUsername;
    }

    public long getChecklistId() {
        return checklistId;
    }

    public String getProjectId() {
        return projectId;
    }

    public long getChecklistDataId() {
        return checklistDataId;
    }

    public String getSignature1Name() {
        return signature1Name;
    }

    public String getSignature2Name() {
        return signature2Name;
    }

    public String getSignature3Name() {
        return signature3Name;
    }

    public String getSignature4Name() {
        return signature4Name;
    }

    public String getSignature5Name() {
        return signature5Name;
    }

    public String getSignature6Name() {
        return signature6Name;
    }

    public String getSubcontractorCode() {
        return subcontractorCode;
    }

    public void setChecklistDataId(long checklistDataId) {
        this.checklistDataId = checklistDataId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setSubcontractorCode(String subcontractorCode) {
        this.subcontractorCode = subcontractorCode;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public boolean isHasBeenEdited() {
        return hasBeenEdited;
    }

    private String signature3Name;

    private String signature4Name;

    private String signature5Name;

    private String signature6Name;

    /**
     * Reads every value by position and advances i once per column. Reads whose result is
     * discarded still advance i, which keeps the later indexes aligned; removing one would shift
     * every following field by one. The cursor must already be positioned on a row.
     */
    public Inspection(Cursor cursor) {
        int i = 0;
        this.rowId = cursor.getLong(i++);
        this.alt = cursor.getDouble(i++);
        this.checklistId = cursor.getLong(i++);
        this.checklistDataId = cursor.getLong(i++);
        this.closedComment = cursor.getString(i++);
        this.createdUsername = cursor.getString(i++);
        // Both date columns hold epoch milliseconds.
        this.dateCreatedClient = new Date(cursor.getLong(i++));
        this.dateLastEditedClient = new Date(cursor.getLong(i++));
        cursor.getInt(i++); // deleteAfterSync
        // Flags are stored as integers and count as true only when exactly 1, so a stored 2 reads
        // as false.
        this.hasBeenEdited = cursor.getInt(i++) == 1;
        this.hasBeenUploaded = cursor.getInt(i++) == 1;
        cursor.getInt(i++); // hasOutStandingQuestions
        this.hasOutstandingNorbenix = cursor.getInt(i++) == 1;
        this.horAcc = cursor.getDouble(i++);
        this.lastEditedUsername = cursor.getString(i++);
        this.lat = cursor.getDouble(i++);
        this.lng = cursor.getDouble(i++);
        this.locUsed = cursor.getInt(i++) == 1;
        this.originator = cursor.getString(i++);
        this.planX = cursor.getDouble(i++);
        this.planY = cursor.getDouble(i++);
        this.projectId = cursor.getString(i++);
        this.sequentialNumber = cursor.getString(i++);
        this.signature1Name = cursor.getString(i++);
        this.signature2Name = cursor.getString(i++);
        cursor.getInt(i++); // sortOrder
        this.status = cursor.getString(i++);
        this.vertAcc = cursor.getDouble(i++);
        this.tag = cursor.getLong(i++);
        this.signature3Name = cursor.getString(i++);
        this.signature4Name = cursor.getString(i++);
        this.signature5Name = cursor.getString(i++);
        this.signature6Name = cursor.getString(i++);
        this.holdPointReached = cursor.getLong(i++);
        this.subcontractorCode = cursor.getString(i++);
    }

    public long getHoldPointReached() {
        return holdPointReached;
    }

    /**
     * Leaves every field at its Java default: strings and status null, numbers 0, flags false.
     */
    public Inspection() {

    }

    /**
     * Builds the upload dictionary for this inspection. Header keys come first, then the comments,
     * inspectionDataFields and inspectionDataAnswers arrays, each added only when non-empty. Child
     * rows are fetched from the given database, and only those still pending upload are included.
     */
    public NSDictionary convertToJson(RegistryDatabase database) {
        NSDictionary json = new NSDictionary();

        // An already uploaded row is sent as an edit, identified by checklistDataId and carrying
        // last-edit details. Otherwise it is sent as an add with creation details and no server
        // id.
        if (hasBeenUploaded) {
            json.put("inspectionDataId", checklistDataId);
            json.put("sequencialNumber", sequentialNumber);
            json.put("mode", "edit");
            json.put("dateLastEditedClient", new NSDate(dateLastEditedClient));
            json.put("lastEditedUsername", lastEditedUsername);
        } else {
            json.put("dateCreatedClient", new NSDate(dateCreatedClient));
            json.put("createdUsername", createdUsername);
            json.put("mode", "add");
        }

        json.put("inspectionId", checklistId);
        json.put("projectId", projectId);
        json.put("status", status);
        json.put("closedComment", closedComment);
        // When no subcontractor code is set, the key is left out entirely rather than sent as
        // null.
        if (subcontractorCode != null) {
            json.put("subcontractorCode", subcontractorCode);
        }

        // A closed inspection also carries a statusUpdate key alongside its status.
        if (status.equals("closed")) {
            json.put("statusUpdate", "closed");
        }

        // Location and GPS data are sent only while the row has not been uploaded; edit payloads
        // never include them.
        if (!hasBeenUploaded) {
            // planX and planY are sent only together with a chosen location. If tag finds no
            // location, neither the loc keys nor the plan keys are written, even when a pinpoint
            // was set.
            SnagLocation location = database.getLocationItem(tag);
            if (location != null) {
                json.put("loc1", location.getLocationA());
                json.put("loc2", location.getLocationB());
                json.put("loc3", location.getLocationC());
                json.put("loc4", location.getLocationD());
                json.put("planX", planX);
                json.put("planY", planY);
            }

            // GPS readings are included only when locUsed was set on the row.
            if (locUsed) {
                json.put("lat", lat);
                json.put("lng", lng);
                json.put("alt", alt);
                json.put("vertAcc", vertAcc);
                json.put("horAcc", horAcc);
            }
        }

        json.put("originator", originator);

        // Each not-yet-uploaded inspection comment is sent as an add, with its commentId under
        // commentLocalId. Comments that were already uploaded are skipped, so this payload never
        // edits a comment.
        List<NSObject> commentsJsonList = new ArrayList<>();
        List<InspectionComment> comments = database.getChecklistComments(getRowId());
        for (InspectionComment i : comments) {
            if (!i.hasBeenUploaded()) {
                NSDictionary c = new NSDictionary();
                c.put("mode", "add");
                c.put("commentDateTime", new NSDate(i.getCreatedDate()));
                c.put("commentBy", i.getCreatedBy());
                c.put("commentText", i.getComment());
                c.put("commentLocalId", i.getCommentId());
                commentsJsonList.add(c);
            }
        }
        if (commentsJsonList.size() > 0) {
            json.put("comments", NSObject.fromJavaObject(commentsJsonList.toArray()));
        }

        // Field values pass the same pending-upload filter; each value's own hasBeenUploaded flag
        // chooses edit or add.
        List<NSObject> fieldsJsonList = new ArrayList<>();
        List<InspectionFieldValue> fieldValues = database.getChecklistFields(getRowId());
        for (InspectionFieldValue v : fieldValues) {
            if (v.needsUpload()) {
                NSDictionary f = new NSDictionary();

                if (v.isHasBeenUploaded()) {
                    f.put("mode", "edit");
                } else {
                    f.put("mode", "add");
                }
                f.put("inspectionsFieldDefId", v.getInspectionsFieldDefId());
                f.put("inspectionsFieldTypeDefId", v.getInspectionsFieldTypeDefId());
                // The field type id picks which typed value is sent: 1 text, 2 boolean, 3 integer,
                // 4 decimal, 5 date. Any other id produces an entry with no value key.
                if (v.getInspectionsFieldTypeDefId() == 1) {
                    f.put("value", v.getValueText());
                } else if (v.getInspectionsFieldTypeDefId() == 3) {
                    f.put("value", v.getValueInteger());
                } else if (v.getInspectionsFieldTypeDefId() == 4) {
                    f.put("value", v.getValueDecimal());
                } else if (v.getInspectionsFieldTypeDefId() == 2) {
                    f.put("value", v.isValueBoolean());
                } else if (v.getInspectionsFieldTypeDefId() == 5) {
                    f.put("value", new NSDate(v.getValueDate()));
                }
                fieldsJsonList.add(f);
            }
        }
        if (fieldsJsonList.size() > 0) {
            json.put("inspectionDataFields", NSObject.fromJavaObject(fieldsJsonList.toArray()));
        }

        // Answers are filtered and moded like field values, and each answer also nests its own
        // pending comments and linked norbenix.
        List<NSObject> checklistAnswerJsonList = new ArrayList<>();
        List<ChecklistAnswer> checklistAnswers = database.queryChecklistItems(getRowId());

        for (ChecklistAnswer a : checklistAnswers) {
            if (a.needsUpload()) {
                NSDictionary answerJson = new NSDictionary();

                if (a.isHasBeenUploaded()) {
                    answerJson.put("mode", "edit");
                    answerJson.put("dateLastEditedClient", new NSDate(a.getDateLastEditedClient()));
                    answerJson.put("lastEditedUsername", a.getLastEditedUsername());
                } else {
                    answerJson.put("mode", "add");
                    answerJson.put("dateCreatedClient", new NSDate(a.getDateCreatedClient()));
                    answerJson.put("createdUsername", a.getCreatedUsername());
                }

                answerJson.put("inspectionsItemId", a.getChecklistItemConfigId());
                // The stored answer is a string and must parse as an int; otherwise a
                // NumberFormatException aborts the whole build.
                answerJson.put("answer", Integer.parseInt(a.getAnswer()));

                List<NSObject> commentAnswerJsonList = new ArrayList<>();
                // Answer comments are looked up by the answer's own id, not by rowId, and follow
                // the same add-only rule as inspection comments.
                List<InspectionComment> c = database.getChecklistComments2(a.getId());

                for (InspectionComment ac : c) {
                    if (!ac.hasBeenUploaded()) {
                        NSDictionary cj = new NSDictionary();
                        cj.put("mode", "add");
                        cj.put("commentDateTime", new NSDate(ac.getCreatedDate()));
                        cj.put("commentBy", ac.getCreatedBy());
                        cj.put("commentText", ac.getComment());
                        cj.put("commentLocalId", ac.getCommentId());
                        commentAnswerJsonList.add(cj);
                    }
                }
                if (commentAnswerJsonList.size() > 0) {
                    answerJson.put("answerComments", NSObject.fromJavaObject(commentAnswerJsonList.toArray()));
                }

                List<NSObject> snagAnswerJsonList = new ArrayList<>();
                List<Snag> s = database.getChecklistItemNorbenix(a.getId());
                for (Snag n : s) {
                    // Only norbenix whose status is exactly "New" are linked. Their ids must parse as
                    // integers.
                    if (n.getSnagStatus().equals("New")) {
                        NSDictionary sj = new NSDictionary();
                        sj.put("snagId", Integer.parseInt(n.getSnagId()));
                        snagAnswerJsonList.add(sj);
                    }
                }
                if (snagAnswerJsonList.size() > 0) {
                    answerJson.put("answerNorbenix", snagAnswerJsonList);
                }

                checklistAnswerJsonList.add(answerJson);
            }
        }

        if (checklistAnswerJsonList.size() > 0) {
            json.put("inspectionDataAnswers", checklistAnswerJsonList);
        }

        return json;
    }

    public boolean hasBeenUploaded(){
        return hasBeenUploaded;
    }

    /**
     * Returns null when no checklist configuration exists for projectId and checklistId, or when
     * every check passes. Otherwise it returns all problems as one string, one message per line.
     * The pinpoint and photo checks always run; the question-count and signature checks run only
     * when completionCheck is true.
     */
    public String validateChecklistAndPerformCloseValidation(Context context, boolean completionCheck) {
        StringBuilder sb = new StringBuilder();

        RegistryDatabase db = new RegistryDatabase(context);

        // check that we have a matching checklist
        Checklist checklistConfig = db.getChecklistConfig(getProjectId(), checklistId);
        Log.d("TAG", "validateChecklistAndPerformCloseValidation: checklistConfig = " + checklistConfig);

        if (checklistConfig != null) {
            // Item configurations are fetched using checklistId converted to a string.
            Map<?, ChecklistItem> items = db.getChecklistItemConfigsMap(String.valueOf(checklistId));

            // number the question items (type 1) in order
            Map<Long, Integer> targetChecklistQuestionNumber = new HashMap<>();
            // The counter follows the map's iteration order. For example, items of type 1, 2 and 1
            // give question numbers 1 and 2 to the first and third items, and targetQuestionCount
            // ends at 2.
            int targetQuestionCount = 0;
            for (ChecklistItem item : items.values()) {
                if (item.getItemTextType() == 1L) {
                    targetQuestionCount = targetQuestionCount + 1;
                    targetChecklistQuestionNumber.put(item.getItemId(), targetQuestionCount);
                }
            }

            // Every stored answer counts toward actualQuestionCount, whatever the type of its
            // item.
            Map<Long, ChecklistAnswer> actuals = db.mapChecklistsById(getRowId());
            int actualQuestionCount = actuals.size();

            // The pinpoint rule applies only before the first upload, and only when the
            // configuration demands a pinpoint.
            if ((!hasBeenUploaded) && checklistConfig.isMandatoryPinpoint()) {
                // Flagged only when both coordinates are -1. If no location is chosen for tag, a
                // second line asks for a location first.
                if ((planX == -1) && (planY == -1)) {
                    sb.append("You are required to set a Pinpoint Location for this Checklist.");
                    sb.append("\n");

                    SnagLocation snagLocation = db.getLocationItem(getTag());
                    if (snagLocation == null) {
                        sb.append("Please select a Checklist Location and then set a Pinpoint Location.");
                        sb.append("\n");
                    }
                }
            }

            // Attachments are grouped by item config id and loaded once here, rather than once per
            // answer.
            Map<Long, List<ChecklistAttachment>> ifaMap = db.getChecklistFilesByChecklist(getProjectId(), getRowId());

            for (ChecklistAnswer checklistAnswer : actuals.values()) {
                ChecklistItem i = db.getChecklistItemConfig(checklistAnswer.getChecklistItemConfigId());
                Log.d("TAG", "validateChecklistAndPerformCloseValidation: checklistItemConfig = " + i);

                if (i != null) {

                    List<ChecklistAttachment> attachments = new ArrayList<>();
                    // Falls back to an empty list when the map has no entry for this item.
                    if (ifaMap.containsKey(checklistAnswer.getChecklistItemConfigId())) {
                        attachments = ifaMap.get(checklistAnswer.getChecklistItemConfigId());
                    }

                    // Only answers still pending upload are checked for photos.
                    if (checklistAnswer.needsUpload()) {

                        if (i.isForcePhoto()) {
                            // check if we have an attachment
                            if (!checklistAnswer.hasPhotoOrSelfie(i, attachments)) {

                                // Each force-photo flag pairs with one answer code: Yes with "1",
                                // No with "2", Ni with "3", Na with "4". For example, answer "2"
                                // on the second question, with isForcePhotoOnNo set and no photo,
                                // adds "A photo is required for question 2".
                                if ((i.isForcePhotoOnYes() && "1".equals(checklistAnswer.getAnswer()))
                                        || (i.isForcePhotoOnNo() && "2".equals(checklistAnswer.getAnswer()))
                                        || (i.isForcePhotoOnNi() && "3".equals(checklistAnswer.getAnswer()))
                                        || (i.isForcePhotoOnNa() && "4".equals(checklistAnswer.getAnswer()))) {

                                    // Stays 0 when the item is not a type-1 question, so the
                                    // message then cites question 0.
                                    int qNum = 0;

                                    if (targetChecklistQuestionNumber.get(i.getItemId()) != null) {
                                        qNum = targetChecklistQuestionNumber.get(i.getItemId());
                                    }

                                    sb.append("A photo is required for question ");
                                    sb.append(qNum);
                                    sb.append("\n");
                                }
                            }
                        }
                    }

                }

            }

            if (completionCheck) {

                // Compares raw counts only; for example, 10 questions with 8 stored answers adds
                // the completion message.
                if (actualQuestionCount < targetQuestionCount) {
                    sb.append("You must complete all questions before you can close this checklist.");
                    sb.append("\n");
                }

                List<ChecklistSignature> sigReqs = db.getChecklistSignatureConfigs(getChecklistId());

                String sigText = "";

                // Signature attachments for this row, keyed by signature number, which each
                // requirement looks up below.
                Map<Integer, ChecklistAttachment> signatureMap = db.getChecklistFilesBySignature(getRowId(), 2);
                for (ChecklistSignature sigReq : sigReqs) {
                    // Disabled requirements are ignored entirely.
                    if (sigReq.isEnabled()) {

                        ChecklistAttachment ca = signatureMap.get(sigReq.getSignatureNumber());

                        // A missing mandatory signature adds a line ending with the requirement's
                        // display name in brackets. A missing optional signature adds nothing.
                        if (sigReq.isMandatory() && ca == null) {
                            sb.append("You must provide all required signatures before you can close this checklist.");
                            sigText = " (" + sigReq.getDisplayName() + ")";
                            sb.append(sigText);
                            sb.append("\n");
                        }

                        if (ca != null) {

                            // Every provided signature, mandatory or not, needs a name; a
                            // whitespace-only name counts as blank.
                            if ((ca.getSignatureName() == null) || (ca.getSignatureName().trim().equals(""))) {
                                sb.append("You must enter a name for all signatures before you can close this checklist.");
                                sigText = " (" + sigReq.getDisplayName() + ")";
                                sb.append(sigText);
                                sb.append("\n");
                            }

                        }

                    }
                }

            }

            // An empty builder falls through to null, which is the success result.
            if (sb.length() > 0) {
                return sb.toString();
            }
        }

        return null;
    }
}
