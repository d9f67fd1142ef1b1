package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.checklist2.ChecklistAnswer;
import app.form3.WelsaZa;
import app.json.JsonNumber;
import app.json.JsonObject;
import app.model.Attachment;
import app.model.FieldLocation;
import app.ncr.NcrComment;
import app.ncr.NcrFile;
import app.ncr.NcrRecord;
import app.ncr2.Ncr;
import app.prefs.AppPreferences;
import app.snag.FloorPlan;
import app.snag.PlanTag;
import app.snag.Snag;
import app.util.DateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import model2.DrawingPlan;
import model2.Project;
import model2.SnagLocation;

public class RegistryDatabase {
    // Local database
    private final SQLiteDatabase db;

    private void updateLookupLocation(JsonObject jsonObject, SnagLocation location, long lookupLocationId, long floorplanId) {
        ContentValues values = new ContentValues();
        // The record is written only if at least one column differs, which avoids needless
        // updates.
        boolean hasChanged = false;

        // lookup location
        if (putLongIfChanged(values, "lookupLocation",  location.getLookupLocation(), lookupLocationId)) hasChanged = true;

        // floorplan ID
        if (putLongIfChanged(values, "floorplan", location.getFloorplan(), floorplanId)) hasChanged = true;

        // location A
        if (putIfChanged(values, "locationA", location.getLocationA(), jsonObject.get("locationA").toString())) hasChanged = true;

        // location B
        if (putIfChanged(values, "locationB", location.getLocationB(), jsonObject.get("locationB").toString())) hasChanged = true;

        // location C
        if (putIfChanged(values, "locationC", location.getLocationC(), jsonObject.get("locationC").toString())) hasChanged = true;

        // location D
        if (putIfChanged(values, "locationD", location.getLocationD(), jsonObject.get("locationD").toString())) hasChanged = true;

        // x
        if (putLongIfChanged(values, "x", location.getX(), ((JsonNumber)jsonObject.get("x")).asLong())) hasChanged = true;

        // y
        if (putLongIfChanged(values, "y", location.getY(), ((JsonNumber)jsonObject.get("y")).asLong())) hasChanged = true;

        // location status
        if (putLongIfChanged(values, "locationStatus", location.getLocationStatus(), ((JsonNumber)jsonObject.get("locationClosed")).asLong())) hasChanged = true;

        // location bim code
        if (putIfChanged(values, "bimCode", location.getBimCode(), jsonObject.get("bimCode").toString())) hasChanged = true;

        // if there was any change made, we update the record
        if (hasChanged) {
            // Rows are matched by the local _id of the location, not by any server id.
            db.update("LookupLocationItem", values, "_id = ?", new String[]{String.valueOf(location.getId())});
        }
    }

    private void insertDalroTraConfigField(
            long dalroTraId,
            String title,
            String type,
            String hubFieldId,
            int orderNum,
            int pageNumber,
            Date createDateTime)
    {
        ContentValues values = new ContentValues();
        values.put("hubFieldId", hubFieldId);
        values.put("dalroTra", dalroTraId);
        values.put("title", title);
        values.put("type", type);
        values.put("orderNum", orderNum);
        values.put("step", 1);
        values.put("pageNumber", pageNumber);
        values.put("createdDateTime", createDateTime.getTime());
        values.put("fieldStatus", 1);

        db.insert("DalroTraConfigField", null, values);
    }

    /**
     * Parses a snag comment and refreshes the local copy
     * @param planTag Snag comment
     * @param snagCommentsMap Map of the snag comments and their database records
     * @param norbenixMap Map of the norbenix and their database records
     */
    private String parseSnagComment(PlanTag planTag, Map<String, Long> snagCommentsMap, Map<String, Long> norbenixMap) {
        try {
            // An existing comment id means update in place. Otherwise the comment is inserted
            // under its snag's local id.
            Long commentId = snagCommentsMap.get(planTag.getSnagCommentId());
            if (commentId != null) {
                updateSnagComment(planTag, commentId);
            }
            else {
                // Unboxing a missing snag id throws here. The catch turns that into an error
                // message instead of inserting an orphan comment.
                long snagId = norbenixMap.get(planTag.getSnagId());
                insertSnagComment(planTag, snagId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A non-null return is the error text for the caller, and null means success.
            return "Error Parsing Snag Comments: " + e.getMessage();
        }

        return null;
    }

    private void updateNcrComment(NcrComment regComment, app.ncr2.NcrComment comment, Project project) {
        ContentValues values = new ContentValues();
        boolean hasChanged = false;

        if (putIfChanged(values, "by", comment.getAuthor(), regComment.getUsername())) hasChanged = true;
        if (putIfChanged(values, "comment", comment.getComment(), regComment.getCommentText())) hasChanged = true;
        if (putIfChanged(values, "projectId", comment.getProjectId(), project.getProjectId())) hasChanged = true;

        // UTC Dates
        String utcDates = (regComment.getUtcDates() == null || regComment.getUtcDates().equals("")) ? "0" : regComment.getUtcDates();
        if (putIfChanged(values, "utcDates", comment.getUtcDates(), utcDates)) hasChanged = true;

        // Date Created
        if (putLongIfChanged(values, "dateCommentMade", comment.getDateCommentMade().getTime(), DateUtils.adjustToTimezone(regComment.getDateCreated().longValue(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // if there was any change made, we update the record
        if (hasChanged) {
            db.update("NcrComment", values, "_id = ?", new String[]{String.valueOf(comment.getRowId())});
        }
    }

    /**
     * Deletes from the local database the norbenix not present in the main interface
     * @param snag Snag to be deleted
     * @param norbenixMap Map of the norbenix and their database records
     */
    private String deleteSnag(Snag snag, Map<String, Long> norbenixMap) {
        try {
            // remove norbenix not present in the main interface
            Long snagId = norbenixMap.get(snag.getSnagId());
            if (snagId != null) deleteSnag2(snagId);
        }
        catch (Exception e) {
            e.printStackTrace();
            return "Error Deleting Snag : " + e.getMessage();
        }

        return null;
    }

    private void updateNcrFile(NcrFile ncrFile, app.ncr2.NcrFile file, Project project) {
        // if it has been superseded, we delete
        if (ncrFile.isSuperseded()) {
            deleteNcrFile(file);
            return;
        }

        ContentValues values = new ContentValues();
        boolean hasChanged = false;

        if (putIfChanged(values, "by", file.getAuthor(), ncrFile.getUploadedBy())) hasChanged = true;
        if (putIfChanged(values, "displayFilename", file.getDisplayFilename(), ncrFile.getUserFilename())) hasChanged = true;
        if (putLongIfChanged(values, "fileSize", file.getFileSize(), ncrFile.getFileSize())) hasChanged = true;
        if (putIfChanged(values, "fileType", file.getFileType(), ncrFile.getFileType())) hasChanged = true;
        if (putIfChanged(values, "fileUrl", file.getFileUrl(), ncrFile.getUrl())) hasChanged = true;
        // The image type is compared only when the source supplies one. Otherwise the stored value
        // stays as it is.
        if (ncrFile.getImageType() != null && putLongIfChanged(values, "imageType", file.getImageType(), ncrFile.getImageType().intValue())) hasChanged = true;
        if (putIfChanged(values, "projectId", file.getProjectId(), project.getProjectId())) hasChanged = true;
        if (putIfChanged(values, "norbenixFileId", file.getNorbenixFileId(), ncrFile.getNcrFileId())) hasChanged = true;

        // UTC Dates
        String utcDates = (ncrFile.getUtcDates() == null || ncrFile.getUtcDates().equals("")) ? "0" : ncrFile.getUtcDates();
        if (putIfChanged(values, "utcDates", file.getUtcDates(), utcDates)) hasChanged = true;

        // Date File
        if (putLongIfChanged(values, "fileDate", file.getFileDate().getTime(), DateUtils.adjustToTimezone(ncrFile.getUploadedDate().longValue(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // if there was any change made, we update the record
        if (hasChanged) {
            db.update("NcrFile", values, "_id = ?", new String[]{String.valueOf(file.getRowId())});
        }

    }

    /**
     * Parses a snag file and refreshes the local copy
     * @param floorPlan Snag file
     * @param snagFilesMap Map of the snag files and their database records
     * @param norbenixMap Map of the norbenix and their database records
     */
    private String parseSnagFiles(FloorPlan floorPlan, Map<String, Long> snagFilesMap, Map<String, Long> norbenixMap) {
        try {
            Long snagFileId = snagFilesMap.get(floorPlan.getSnagFileId());
            if (snagFileId != null) {
                updateSnagFileAttachment(floorPlan, snagFileId);
            }
            else {
                // As with comments, a file whose snag is not in the map throws on unboxing and is
                // reported through the returned message.
                long snagId = norbenixMap.get(floorPlan.getSnagId());
                insertSnagFileAttachment(floorPlan, snagId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return "Error Parsing Snag Files: " + e.getMessage();
        }

        return null;
    }

    private List<Attachment> queryUnuploadedWelsaZaFiles(String formId, String registryId, String projectId) {
        List<Attachment> attachments = new ArrayList<>();
        // The hasBeenUploaded column is compared as the text "0", and only files that are not yet
        // uploaded are returned. An empty result gives an empty list.
        Cursor cursor = db.rawQuery("select * from WelsaZaFile where (hasBeenUploaded = ? AND (formId = ? AND registryTypeId = ? AND projectId = ?))", new String[]{"0", formId, registryId, projectId});
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not run.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            attachments.add(new Attachment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return attachments;
    }

    private void updateNcrItem(NcrRecord ncr, Ncr i, Project project, Map<String, String> ncrFloorPlans) {
        ContentValues values = new ContentValues();
        boolean hasChanged = false;

        // Each field goes through a change check, and only differing values are added to values.
        // That way one update, or none, is issued per record.
        if (putIfChanged(values, "projectId", i.getProjectId(), project.getProjectId())) hasChanged = true;
        if (ncr.getRecordedBy() != null && putIfChanged(values, "recordedBy", i.getRecordedBy(), ncr.getRecordedBy())) hasChanged = true;

        // UTC Dates
        String utcDates = (ncr.getUtcDates() == null || ncr.getUtcDates().equals("")) ? "0" : ncr.getUtcDates();
        if (putIfChanged(values, "utcDates", i.getUtcDates(), utcDates)) hasChanged = true;

        // NCR Number
        if (ncr.getNcrNumber() != null && putIfChanged(values, "ncrItemId", i.getNcrItemId(), ncr.getNcrNumber())) hasChanged = true;

        // Category
        if (ncr.getSyveLix() != null && putIfChanged(values, "category", i.getCategory(), ncr.getSyveLix())) hasChanged = true;

        // Location
        String locationA = ncr.getZone();
        String locationB = ncr.getFloor();
        String locationC = ncr.getFlat();
        String locationD = ncr.getRoom();
        if (putIfChanged(values, "locationA", i.getLocationA(), locationA)) hasChanged = true;
        if (putIfChanged(values, "locationB", i.getLocationB(), locationB)) hasChanged = true;
        if (putIfChanged(values, "locationC", i.getLocationC(), locationC)) hasChanged = true;
        if (putIfChanged(values, "locationD", i.getLocationD(), locationD)) hasChanged = true;

        // Floor Plan
        String key = locationA + "-" + locationB + "-" + locationC + "-" + locationD;
        // The floor plan is only set when the location key has an entry in the map. With no entry,
        // the stored floorPlanId is left untouched.
        if (ncrFloorPlans.get(key) != null && putIfChanged(values, "floorPlanId", i.getFloorPlanId(), ncrFloorPlans.get(key))) hasChanged = true;


        // Date Created
        if (ncr.getDateReceived() != null && putLongIfChanged(values, "dateCreated", i.getDateCreated().getTime(), DateUtils.adjustToTimezone(ncr.getDateReceived(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // Occurrence Date
        if (ncr.getOccurrenceDate() != null && putLongIfChanged(values, "occurrenceDate", i.getOccurrenceDate().getTime(), DateUtils.adjustToTimezone(ncr.getOccurrenceDate(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // Date Closed
        if (ncr.getDateClosed() != null && putLongIfChanged(values, "dateClosed", i.getDateClosed().getTime(), DateUtils.adjustToTimezone(ncr.getDateClosed(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // Date Formalised
        if (ncr.getNcrDate() != null && putLongIfChanged(values, "dateFormalised", i.getDateFormalised().getTime(), DateUtils.adjustToTimezone(ncr.getNcrDate(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // Status
        if (ncr.getNcrStatus() != null && putIfChanged(values, "status", i.getStatus(), ncr.getNcrStatus())) hasChanged = true;

        // Subcontractor Code
        if (ncr.getSubcontractorCode() != null && putIfChanged(values, "subcontractorCode", i.getSubcontractorCode(), ncr.getSubcontractorCode())) hasChanged = true;

        // Subcontractor Description
        if (ncr.getSubcontractorDescription() != null && putIfChanged(values, "subcontractorDesc", i.getSubcontractorDesc(), ncr.getSubcontractorDescription())) hasChanged = true;

        // Trade Package Code
        if (ncr.getPackageCode() != null && putIfChanged(values, "tradePackageCode", i.getTradePackageCode(), ncr.getPackageCode())) hasChanged = true;

        // Trade Package Description
        if (ncr.getPackageDescription() != null && putIfChanged(values, "tradePackageDesc", i.getTradePackageDesc(), ncr.getPackageDescription())) hasChanged = true;

        // Title
        if (ncr.getTitle() != null && putIfChanged(values, "title", i.getTitle(), ncr.getTitle())) hasChanged = true;

        // Has Corrective Action
        if (ncr.isHasCorrectiveAction() != null && putBooleanIfChanged(values, "hasCorrectAction", i.getHasCorrectAction(), ncr.isHasCorrectiveAction())) hasChanged = true;

        // Has Preventative Action
        if (ncr.isHasPreventAction() != null && putBooleanIfChanged(values, "hasPreventAction", i.getHasPreventAction(), ncr.isHasPreventAction())) hasChanged = true;

        // Has Details
        if (ncr.isHasDetails() != null && putBooleanIfChanged(values, "hasDetails", i.getHasDetails(), ncr.isHasDetails())) hasChanged = true;

        // Has Comments
        if (ncr.isPreventativeActionEdited() != null && putBooleanIfChanged(values, "hasComments", i.getHasComments(), ncr.isPreventativeActionEdited())) hasChanged = true;

        // Has Photos or Files
        if (ncr.isActionTakenEdited() != null && putBooleanIfChanged(values, "hasPhotosOrFiles", i.getHasPhotosOrFiles(), ncr.isActionTakenEdited())) hasChanged = true;

        // Details
        if (ncr.getNcrDetail() != null && putIfChanged(values, "details", i.getDetails(), ncr.getNcrDetail())) hasChanged = true;

        // Plan X & Y
        double planX = -1; // default, not located
        double planY = -1;
        // If X parses but Y is malformed, planX keeps its parsed value and planY stays -1. A
        // missing X or Y leaves both at -1.
        try {
            if (ncr.getPlanX() != null && ncr.getPlanY() != null) {
                planX = Double.valueOf(ncr.getPlanX());
                planY = Double.valueOf(ncr.getPlanY());
            }
        }
        catch (NumberFormatException e) {
            // a malformed coordinate keeps its default
        }
        // The coordinates are always written through the change check, so a record with no
        // coordinates is set back to -1, -1 rather than left as it was.
        if (putDoubleIfChanged(values, "planX", i.getPlanX(), planX)) hasChanged = true;
        if (putDoubleIfChanged(values, "planY", i.getPlanY(), planY)) hasChanged = true;

        // Corrective Action
        if (ncr.getCorrectiveAction() != null && putIfChanged(values, "correctiveAction", i.getCorrectiveAction(), ncr.getCorrectiveAction())) hasChanged = true;

        // Corrective Action Subcontractor Code
        if (ncr.getCorrectiveActionSubCode() != null && putIfChanged(values, "correctiveActionSubcontractorCode", i.getCorrectiveActionSubcontractorCode(), ncr.getCorrectiveActionSubCode())) hasChanged = true;

        // Corrective Action Subcontractor Name
        if (ncr.getCorrectiveActionSubDesc() != null && putIfChanged(values, "correctiveActionSubcontractorName", i.getCorrectiveActionSubcontractorName(), ncr.getCorrectiveActionSubDesc())) hasChanged = true;

        // Corrective Action Package Code
        if (ncr.getCorrectiveActionPackageCode() != null && putIfChanged(values, "correctiveActionPackageCode", i.getCorrectiveActionPackageCode(), ncr.getCorrectiveActionPackageCode())) hasChanged = true;

        // Corrective Action Person
        if (ncr.getCorrectiveActionPerson() != null && putIfChanged(values, "correctiveActionPerson", i.getCorrectiveActionPerson(), ncr.getCorrectiveActionPerson())) hasChanged = true;

        // Preventative Action
        if (ncr.getPreventativeAction() != null && putIfChanged(values, "preventativeAction", i.getPreventativeAction(), ncr.getPreventativeAction())) hasChanged = true;

        // Summary
        if (ncr.isEdited() != null && !i.getIsSummary() && putBooleanIfChanged(values, "isSummary", i.getIsSummary(), ncr.isEdited().booleanValue())) hasChanged = true;

        // GPS
        String gpsLat = ncr.getGpsLat();
        String gpsLng = ncr.getGpsLon();
        if (putIfChanged(values, "posLocLatitude", i.getPosLocLatitude(), gpsLat)) hasChanged = true;
        if (putIfChanged(values, "posLocLongitude", i.getPosLocLongitude(), gpsLng)) hasChanged = true;
        if (putIfChanged(values, "posLocLongitude", i.getPosLocAltitude(), ncr.getGpsAlt())) hasChanged = true;
        if (putIfChanged(values, "posLocVerticalAccuracy", i.getPosLocVerticalAccuracy(), ncr.getGpsVAcc())) hasChanged = true;
        if (putIfChanged(values, "posLocHorizonAccuracy", i.getPosLocHorizonAccuracy(), ncr.getGpsHAcc())) hasChanged = true;
        // Both coordinates must be non-null here. Location counts as used only when neither string
        // is exactly "0.0", so a value such as "0" or "0.00" still counts as a real position.
        boolean posLocUsed = !gpsLat.equals("0.0") && !gpsLng.equals("0.0");
        if (putBooleanIfChanged(values, "posLocUsed", i.getPosLocUsed(), posLocUsed)) hasChanged = true;

        // Target Date
        if (ncr.getTargetDate() != null && putLongIfChanged(values, "targetDate", i.getTargetDate().getTime(), DateUtils.adjustToTimezone(ncr.getTargetDate().longValue(), project.getProjectTimezone(), utcDates))) hasChanged = true;

        // if there was any change made, we update the record
        if (hasChanged) {
            db.update("NcrItem", values, "_id = ?", new String[]{String.valueOf(i.getRowId())});
        }
    }

    private List<app.form3.Attachment> queryUnuploadedHubFormFiles(String formId, String projectId) {
        List<app.form3.Attachment> attachments = new ArrayList<>();
        // Same shape as the registry variant, but keyed by hubFormId and with no registry type
        // filter.
        Cursor cursor = db.rawQuery("select * from DalroTraFormFile where (hasBeenUploaded = ? AND (hubFormId = ? AND projectId = ?))", new String[]{"0", formId, projectId});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            attachments.add(new app.form3.Attachment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return attachments;
    }

    private long insertLocation(AppPreferences pr, String projectId) {
        ContentValues values = new ContentValues(4);
        values.put("projectId", projectId);
        values.put("server", pr.getNorbenixServer());
        // The check time is the current device time in milliseconds.
        values.put("dateLastChecked", new Date().getTime());
        values.put("locationType", "lookup");
        return db.insert("Location", null, values);
    }

    private int countChecklistItemNorbenix(String projectId, String checklistId, boolean ignoreClosed) {
        List<String> vars = new ArrayList<>();
        vars.add(projectId);
        vars.add(checklistId);

        String query = "select count(t0._id) as count from ChecklistItemSnag t0 " +
                "join ChecklistItem t1 on t0.checklistItemId = t1._id " +
                "join Checklist t2 on t1.checklistId = t2._id " +
                "where t2.projectId = ? and t1.checklistId = ?";

        if (ignoreClosed) {
            // Each added condition appends its value to vars in the same order as its placeholder,
            // and the two must stay aligned.
            query += " and snagStatus != ?";
            vars.add("COMPLETE");
        }

        Cursor cursor = db.rawQuery(query, vars.toArray(new String[0]));
        cursor.moveToFirst();

        int count = 0;
        // A count query always returns one row. The guard only covers a cursor with no rows, which
        // yields 0.
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    private long insertLocationName(JsonObject locationNameJson, long project) {
        ContentValues values = new ContentValues(5);
        values.put("project", project);
        values.put("locationA", locationNameJson.get("locationALabel").toString());
        values.put("locationB", locationNameJson.get("locationBLabel").toString());
        values.put("locationC", locationNameJson.get("locationCLabel").toString());
        values.put("locationD", locationNameJson.get("locationDLabel").toString());
        return db.insert("LocationName", null, values);
    }

    private String buildLocationDescription(DrawingPlan plan, app.form3.FieldLocation location) {
        if (plan != null) {
            StringBuilder description = new StringBuilder();

            // An unknown header falls back to locationC and an unknown subtext to locationD. For
            // example, header "locationB" with subtext "locationX" gives "B-value, D-value".
            switch (plan.getLocationTagHeader()) {
                case "locationA": description.append(location.getLocationA()); break;
                case "locationB": description.append(location.getLocationB()); break;
                case "locationD": description.append(location.getLocationD()); break;
                default: description.append(location.getLocationC()); break;
            }

            description.append(", ");

            switch (plan.getLocationTagSubText()) {
                case "locationA": description.append(location.getLocationA()); break;
                case "locationB": description.append(location.getLocationB()); break;
                case "locationC": description.append(location.getLocationC()); break;
                default: description.append(location.getLocationD()); break;
            }

            return description.toString();
        }
        else {
            // Without a plan, the description is always locationC then locationD, separated by a
            // comma.
            return location.getLocationC() + ", " + location.getLocationD();
        }
    }

    public void insertDalroTraFormField(WelsaZa registry, String fieldString, String registryFieldId) {
        ContentValues values = new ContentValues();
        values.put("dalroTraForm", registry.getId());
        values.put("registryFieldId", registryFieldId);
        values.put("typeOfField", "string");
        // The field is marked as edited locally, so it is treated as needing sync.
        values.put("hasBeenEditedSinceSync", true);
        values.put("fieldString", fieldString);

        db.insert("DalroTraFormField", null, values);
    }

    public Map<Long, Integer> countNorbenixByChecklist(boolean ignoreClosed) {
        Map<Long, Integer> checklistCount = new HashMap<>();

        List<String> vars = new ArrayList<>();

        String query = "select t1.checklistId, count(t0._id) as count from ChecklistItemSnag t0"
                + " join ChecklistItem t1 on t0.checklistItemId = t1._id"
                + " join Checklist t2 on t1.checklistId = t2._id";

        if (ignoreClosed) {
            query += " where snagStatus = ?";
            vars.add("COMPLETE");
        }

        // Rows are grouped per checklist, so each checklist id appears once in the map.
        query += " group by t2._id";

        Cursor cursor = db.rawQuery(query, vars.toArray(new String[0]));
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Checklists with no norbenix have no row and are absent from the map, not mapped to 0.
            long checklistId = cursor.getLong(0);
            int count = cursor.getInt(1);
            checklistCount.put(checklistId, count);

            cursor.moveToNext();
        }

        cursor.close();

        return checklistCount;
    }

    /**
     * Deletes the comments of a form that are ready for upload but have not been uploaded
     * @param formId Form Identifier
     */
    public void deleteWelsaZaComments(String formId) {
        // Only comments flagged ready for upload and not yet uploaded are removed. Uploaded
        // comments and drafts stay.
        db.delete("WelsaZaComment", "formId = ? and hasBeenUploaded = ? and isReadyForUpload = ?", new String[]{ formId, "0", "1" });
    }

    public Map<Long, FieldLocation> queryWelsaZaLocations(String projectId) {
        Map<Long, FieldLocation> locations = new HashMap<>();

        String query = "select t0.* from WelsaZaLocation t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ?";
        Cursor cursor = db.rawQuery(query, new String[] { projectId });
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            FieldLocation location = new FieldLocation(cursor);
            // The map is keyed by registry form id. If a form has several location rows, the last
            // one read wins.
            locations.put(location.getWelsaZaId(), location);
            cursor.moveToNext();
        }

        cursor.close();

        return locations;
    }

    public Map<String, Attachment> queryWelsaZaFiles(String projectId, String registryId) {
        Map<String, Attachment> attachments = new HashMap<>();

        Cursor cursor;
        if (registryId != null) {
            // With a registry id, files are matched through their form to the registry. Without
            // one, every uploaded file of the project is returned.
            String query = "select t0.* from WelsaZaFile t0 join WelsaZa t1 on t0.formId = t1.formId JOIN Registry t2 ON t1.registryConfigId = t2.registryId where t1.projectId = ? and t1.hasBeenUploaded = ? and t2.registryId = ?";
            cursor = db.rawQuery(query, new String[] { projectId, "1", registryId });
        }
        else {
            cursor = db.query("WelsaZaFile", Attachment.ATTACHMENT_COLUMNS, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);
        }

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Attachment attachment = new Attachment(cursor);
            // Attachments are keyed by their unique key, so a duplicate key keeps only the last
            // row read.
            attachments.put(attachment.buildUniqueKey(), attachment);
            cursor.moveToNext();
        }

        cursor.close();

        return attachments;
    }

    public List<ChecklistAnswer> queryChecklistItems(long checklistId) {
        List<ChecklistAnswer> items = new ArrayList<>();

        Cursor cursor = db.query("ChecklistItem", ChecklistAnswer.columnNames, "checklistId = ?", new String[] { String.valueOf(checklistId) }, null, null, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            items.add(new ChecklistAnswer(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return items;
    }

    public WelsaZa queryDalroTraForm(String hubFormId) {
        // Only the first matching form is returned. Null means no form has this hub id.
        Cursor cursor = db.query("DalroTraForm", WelsaZa.COLUMNS, "hubFormId = ?", new String[] {String.valueOf(hubFormId)}, null, null, null);
        cursor.moveToFirst();
        WelsaZa formGroup = null;
        if (!cursor.isAfterLast()) {
            formGroup = new WelsaZa(cursor);
        }
        cursor.close();

        return formGroup;
    }

    public List<Map<String, Object>> queryOriginatorCounts(String projectId, String subcontractorCode, String tradePackageCode, String floorPlanId, String status) {
        List<String> vars = new ArrayList<>();
        vars.add(projectId);

        String query = "select t0.recordedBy, count(t0._id) as count from NcrItem t0 where t0.projectId = ?";

        // With no status given, only Formal and Informal items are counted.
        if (status != null) {
            query += " and t0.status = ?";
            vars.add(status);
        } else {
            query += " AND (t0.status = ?";
            vars.add("Formal");
            query += " OR t0.status = ?)";
            vars.add("Informal");
        }

        if (subcontractorCode != null) {
            // A code matches either the main subcontractor or the corrective action subcontractor,
            // so the same value is bound twice.
            query += " and (t0.subcontractorCode = ? OR t0.correctiveActionSubcontractorCode = ?)";
            vars.add(subcontractorCode);
            vars.add(subcontractorCode);
        }

        if (tradePackageCode != null) {
            // The trade package filter likewise matches either the main or the corrective action
            // package code.
            query += " and (t0.tradePackageCode = ? OR t0.correctiveActionPackageCode = ?)";
            vars.add(tradePackageCode);
            vars.add(tradePackageCode);
        }

        if (floorPlanId != null) {
            query += " and t0.floorPlanId = ?";
            vars.add(floorPlanId);
        }

        // Originators are ordered without regard to case, so "alice" and "Bob" sort alphabetically
        // together.
        query += " group by t0.recordedBy order by t0.recordedBy collate nocase";

        Cursor cursor = db.rawQuery(query, vars.toArray(new String[0]));
        cursor.moveToFirst();

        // The list is sized to the row count up front, since each row yields one map.
        List<Map<String, Object>> result = new ArrayList<>(cursor.getCount());

        while (!cursor.isAfterLast()) {
            Map<String, Object> record = new HashMap<>();
            record.put("originator", cursor.getString(0));
            record.put("count", cursor.getInt(1));
            result.add(record);

            cursor.moveToNext();
        }

        cursor.close();

        return result;

    }
}
