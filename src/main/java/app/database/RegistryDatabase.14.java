package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.forms.Comment;
import app.forms.FormRecord;
import app.model.FieldLocation;
import app.model.WelsaZaPackage;
import app.registry2.RegistryDefinition;
import app.form3.Attachment;
import app.form3.WelsaZaField;
import app.checklist2.ChecklistAttachment;
import app.util.DateUtils;
import model2.CostCode;
import model2.DrawingPlan;
import model2.Snag;
import model2.SnagImage;
import model2.SnagPhoto;

// Database queries and updates for registries, checklists, norbenix and NCRs.
public class RegistryDatabase {
    private final SQLiteDatabase database;

    /**
     * Writes the key only when the value differs, and returns whether it did. The comparison is
     * exact, so 0.0 and -0.0 count as equal, and a NaN always counts as changed.
     */
    public boolean putDoubleIfChanged(ContentValues values, String key, double oldValue, double newValue) {
        if (newValue != oldValue) {
            values.put(key, newValue);
            return true;
        }
        return false;
    }

    /**
     * The location row is chosen by the location's own row id, and floorPlanId always comes from
     * the given drawing plan.
     */
    public long updateWelsaZaLocation(long welsaZaRowId, FieldLocation location, DrawingPlan drawingPlan) {
        ContentValues values = new ContentValues();
        values.put("fieldLocationA", location.getFieldLocationA());
        values.put("fieldLocationB", location.getFieldLocationB());
        values.put("fieldLocationC", location.getFieldLocationC());
        values.put("fieldLocationD", location.getFieldLocationD());
        values.put("floorPlanId", drawingPlan.getPlanId());
        return database.update("WelsaZaLocation", values, "_id = ?", new String[]{String.valueOf(location.getLocationRowId())});
    }

    /**
     * Only the package and subcontractor codes are replaced, taken from the given cost code.
     */
    public long updateWelsaZaPackage(WelsaZaPackage formPackage, CostCode costCode) {
        ContentValues values = new ContentValues();
        values.put("packageCode", costCode.getOfficialCode());
        values.put("subcontractorCode", costCode.getSubcontractorCode());
        return database.update("WelsaZaPackage", values, "_id = ?", new String[]{String.valueOf(formPackage.getPackageRowId())});
    }

    public void deleteRegistryDataForProject(String projectId) {
        // All deletes share one transaction, so a failure in any statement rolls back the whole
        // clean-up.
        database.beginTransaction();
        try {
            // Children are deleted before their parent DalroTra rows because every sub-select
            // finds them through DalroTra; deleting DalroTra first would leave these rows
            // unreachable.
            database.execSQL("DELETE FROM HubFieldListItem WHERE dalroTraField IN (SELECT _id FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId = ?))", new Object[]{projectId});
            database.execSQL("DELETE FROM HubFieldPropertyItem WHERE hubConfigField IN (SELECT _id FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId = ?))", new Object[]{projectId});
            database.execSQL("DELETE FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId = ?)", new Object[]{projectId});
            database.execSQL("DELETE FROM DalroTraHelpDocument WHERE _id IN (SELECT t0._id FROM DalroTraHelpDocument t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId = ?)", new Object[]{projectId});
            database.execSQL("DELETE FROM DalroTraPage WHERE _id IN (SELECT t0._id FROM DalroTraPage t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId = ?)", new Object[]{projectId});
            database.execSQL("DELETE FROM DalroTra WHERE projectId = ?", new Object[]{projectId});
            // The second pass removes registry data for any projectId that no longer appears in
            // the project table, so rows left by projects deleted earlier are cleared along with
            // the named project.
            database.execSQL("DELETE FROM HubFieldListItem WHERE dalroTraField IN (SELECT t0._id FROM DalroTraConfigField t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM HubFieldPropertyItem WHERE hubConfigField IN (SELECT t0._id FROM DalroTraConfigField t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTraHelpDocument WHERE _id IN (SELECT t0._id FROM DalroTraHelpDocument t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTraPage WHERE _id IN (SELECT t0._id From DalroTraPage t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            // This runs last because the statements above find the orphaned children through these
            // DalroTra rows.
            database.execSQL("DELETE FROM DalroTra WHERE projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project))");
            // Without this call, endTransaction rolls back every delete above.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void setChecklistTag(long checklistId, long tag) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(checklistId)});
    }

    /**
     * The boolean is stored by ContentValues as an integer of 1 or 0, which is what the checklist
     * filters compare against as "0".
     */
    public void setChecklistOutstandingNorbenix(Long checklistId, boolean hasOutstandingNorbenix) {
        ContentValues values = new ContentValues();
        values.put("hasOutstandingNorbenix", hasOutstandingNorbenix);
        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(checklistId)});
    }

    public void updateWelsaZaLocations(Long welsaZaId, FormRecord formRecord, String projectId, boolean persistFormRecordLocations, Map<String, String> locationKeyToFloorPlanIdLookup) {
        String fieldLocationA = null;
        String fieldLocationB = null;
        String fieldLocationC = null;
        String fieldLocationD = null;
        ContentValues values = new ContentValues();
        // Location parts that are null are left out, so the stored values are kept instead of
        // being cleared.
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
        // The floor plan is only looked up once the full location is known
        if (fieldLocationA != null
                && fieldLocationB != null
                && fieldLocationC != null
                && fieldLocationD != null) {
            // The lookup key is the projectId followed by the four location parts, with no
            // separator. For example, "P1" with "A", "B", "C" and "D" gives "P1ABCD".
            String key = projectId +
                    fieldLocationA +
                    fieldLocationB +
                    fieldLocationC +
                    fieldLocationD;
            String floorPlanId = locationKeyToFloorPlanIdLookup.get(key);
            // If there is no floor plan for the key, any stored floorPlanId is left unchanged.
            if (floorPlanId != null) {
                values.put("floorPlanId", floorPlanId);
            }
        }
        // The row is written only when persistFormRecordLocations is false and at least one
        // location part was present. The registry form id is used as the WelsaZaLocation _id.
        if (!persistFormRecordLocations && values.size() > 0) {
            database.update("WelsaZaLocation", values, "_id = ?", new String[]{String.valueOf(welsaZaId)});
        }
    }

    public void insertOfflineSnagUpdate(Snag snag, String categoryType, String newValue) {
        ContentValues values = new ContentValues(7);
        values.put("projectId", snag.getProjectId());
        values.put("snagId", snag.getNorbenixSnagId());
        values.put("categoryType", categoryType);
        // Category type "1" records the first category and "2" records the second. For any other
        // type, existingValue is not set.
        if (categoryType.equals("1")) {
            values.put("existingValue", snag.getCategory());
        } else if (categoryType.equals("2")) {
            values.put("existingValue", snag.getCategory2());
        }
        values.put("newValue", newValue);
        // Both offline update records use the same normalized current time from DateUtils.
        values.put("dateOfChange", DateUtils.normalizeTimestamp(new Date().getTime()));
        database.insert("OfflineSnagUpdateItem", null, values);
    }

    /**
     * State changes go into the same OfflineSnagUpdateItem table as category updates, but with a
     * different set of columns.
     */
    public void insertOfflineSnagStateChange(Snag snag, String snagStatus, String snagStateChangeUserName) {
        ContentValues values = new ContentValues(7);
        values.put("snagId", snag.getNorbenixSnagId());
        values.put("projectId", snag.getProjectId());
        values.put("snagNarrative", snag.getSnagNarrative());
        values.put("oldState", snag.getSnagStatus());
        values.put("updatedState", snagStatus);
        values.put("user", snagStateChangeUserName);
        values.put("date", DateUtils.normalizeTimestamp(new Date().getTime()));
        database.insert("OfflineSnagUpdateItem", null, values);
    }

    public List<Snag> searchNorbenix(String projectId, String searchText) {
        String narrativeSearchTerm;
        List<Snag> norbenix = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // An empty or null search gives "%%", which matches every snag in the project with a
        // non-null id or narrative.
        if (searchText == null || searchText.equals("")) {
            narrativeSearchTerm = "%" + "" + "%";
        } else {
            narrativeSearchTerm = "%" + searchText + "%";
        }
        args.add(projectId);
        // The term is added twice because it is matched against both norbenixSnagId and
        // snagNarrative.
        args.add(narrativeSearchTerm);
        args.add(narrativeSearchTerm);
        String query = "SELECT t0.* FROM Snag t0 WHERE t0.projectId = ? AND (t0.norbenixSnagId like ? or t0.snagNarrative like ?)";
        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            norbenix.add(new Snag(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return norbenix;
    }

    public Map<String, SnagPhoto> loadSnagFileAttachments(String projectId) {
        Map<String, SnagPhoto> snagAttachments = new HashMap<>();
        List<String> args = new ArrayList<>();
        String query = "select t1.* from Snag t0 join SnagFileAttachment t1 on t0._id = t1.snag";
        // A null projectId returns attachments for norbenix in all projects.
        if (projectId != null) {
            query = query + " where t0.projectId = ?";
            args.add(projectId);
        }
        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagPhoto attachment = new SnagPhoto(cursor);
            // Attachments are keyed by unique key, so a later row with the same key replaces an
            // earlier one.
            snagAttachments.put(attachment.getUniqueKey(), attachment);
            cursor.moveToNext();
        }
        cursor.close();
        return snagAttachments;
    }

    public List<Object> getNewSnagFileAttachmentList(String snagId) {
        List<Object> attachments = new ArrayList<>();
        // A null snagId lists new attachments for every snag. Results are newest first.
        Cursor cursor = snagId != null ? database.query("NewSnagFileAttachment", SnagImage.COLUMNS, "snagId = ?", new String[]{snagId}, null, null, "dateCreated desc") : database.query("NewSnagFileAttachment", SnagImage.COLUMNS, null, null, null, null, "dateCreated desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagImage snagImage = new SnagImage(cursor);
            attachments.add(snagImage);
            cursor.moveToNext();
        }
        cursor.close();
        return attachments;
    }

    public List<SnagImage> getNewSnagFileAttachments(String snagId) {
        List<SnagImage> attachments = new ArrayList<>();
        // Same query as getNewSnagFileAttachmentList, but the result is a typed list.
        Cursor cursor = snagId != null ? database.query("NewSnagFileAttachment", SnagImage.COLUMNS, "snagId = ?", new String[]{snagId}, null, null, "dateCreated desc") : database.query("NewSnagFileAttachment", SnagImage.COLUMNS, null, null, null, null, "dateCreated desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagImage snagImage = new SnagImage(cursor);
            attachments.add(snagImage);
            cursor.moveToNext();
        }
        cursor.close();
        return attachments;
    }

    public void insertWelsaZaComment(Comment comment, String projectId, String registryTypeId) {
        ContentValues values = new ContentValues();
        values.put("commentId", comment.getCommentId());
        values.put("formId", comment.getFormId());
        // The creator's first name, last name and username are combined into one stored value.
        values.put("createdBy", appendQualifiers(comment.getFirstnameCreated(), comment.getLastnameCreated(), comment.getUsernameCreated()));
        values.put("comment", comment.getCommentText());
        values.put("createdDate", comment.getDateCreated());
        values.put("projectId", projectId);
        // registryTypeId is only written when it is given; otherwise the column keeps its default.
        if (registryTypeId != null) {
            values.put("registryTypeId", registryTypeId);
        }
        // The comment is stored as already uploaded, so it is not queued for upload again.
        values.put("isReadyForUpload", (Boolean) true);
        values.put("hasBeenUploaded", (Boolean) true);
        values.put("uniqueKey", comment.getUniqueKey());
        database.insert("WelsaZaComment", null, values);
    }

    public Map<String, Long> mapFormIdsToIds(String projectId, String registryConfigId) {
        Cursor cursor;
        Map<String, Long> formIdToIdMap = new HashMap<>();
        // Only forms that have been uploaded are mapped. A null registryConfigId maps those forms
        // across all registries in the project.
        if (registryConfigId != null) {
            cursor = database.query("WelsaZa", new String[]{"formId", "_id"}, "projectId = ? and hasBeenUploaded = ? and registryConfigId = ?", new String[]{projectId, "1", registryConfigId}, null, null, null);
        } else {
            cursor = database.query("WelsaZa", new String[]{"formId", "_id"}, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // If a formId appears more than once, the last row read wins.
            formIdToIdMap.put(cursor.getString(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        return formIdToIdMap;
    }

    /**
     * Uses the same filters as mapFormIdsToIds but returns the registry type for each form.
     */
    public Map<String, String> mapFormIdsToTypeIds(String projectId, String registryConfigId) {
        Cursor cursor;
        Map<String, String> formIdToTypeIdMap = new HashMap<>();
        if (registryConfigId != null) {
            cursor = database.query("WelsaZa", new String[]{"formId", "registryTypeId"}, "projectId = ? and hasBeenUploaded = ? and registryConfigId = ?", new String[]{projectId, "1", registryConfigId}, null, null, null);
        } else {
            cursor = database.query("WelsaZa", new String[]{"formId", "registryTypeId"}, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            formIdToTypeIdMap.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return formIdToTypeIdMap;
    }

    public List<Map<String, Object>> countRegistryFormsByStatus(String projectId, String locationId, String registryConfigId, String subcontractorCode, String packageCode, String assignedTo) {
        List<String> args = new ArrayList<>();
        // count(DISTINCT) stops forms that have several package or signee rows from being counted
        // more than once.
        String query = "select t0.state, count(DISTINCT t0._id) as count from WelsaZa t0 join Registry t1 on t0.registryConfigId = t1.registryId join WelsaZaLocation t2 on t0._id = t2.welsaZa";
        // The left outer joins keep forms that have no package or signee, so the IS NULL filters
        // below can match them.
        String query2 = (query + " left outer join WelsaZaPackage t3 on t0._id = t3.welsaZa") + " left outer join WelsaZaSignee t4 on t0._id= t4.welsaZa";
        String query3 = query2 + " where t1.projectId = ? and t1.registryActive = ? and t1.locationEnabled = ? and t1.registryId = ? and t2.floorPlanId = ?";
        args.add(projectId);
        args.add("1");
        args.add("1");
        args.add(registryConfigId);
        args.add(locationId);
        // "Not Set" asks for forms with no value in that column. A null filter adds no condition
        // at all.
        if (assignedTo != null && !assignedTo.equals("Not Set")) {
            query3 = query3 + " and t4.signee = ?";
            args.add(assignedTo);
        } else if (assignedTo != null && assignedTo.equals("Not Set")) {
            query3 = query3 + " and t4.signee IS NULL";
        }
        if (subcontractorCode != null && !subcontractorCode.equals("Not Set")) {
            query3 = query3 + " and t3.subcontractorCode = ?";
            args.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Not Set")) {
            query3 = query3 + " and t3.subcontractorCode IS NULL";
        }
        if (packageCode != null && !packageCode.equals("Not Set")) {
            query3 = query3 + " and t3.packageCode = ?";
            args.add(packageCode);
        } else if (packageCode != null && packageCode.equals("Not Set")) {
            query3 = query3 + " and t3.packageCode IS NULL";
        }
        // Groups are listed by state in descending order.
        Cursor cursor = database.rawQuery((query3 + " group by t0.state") + " order by t0.state desc", args.toArray(new String[0]));
        cursor.moveToFirst();
        List<Map<String, Object>> result = new ArrayList<>(cursor.getCount());
        int totalFormsCount = 0;
        while (!cursor.isAfterLast()) {
            Map<String, Object> map = new HashMap<>();
            map.put("status", cursor.getString(0));
            map.put("count", cursor.getInt(1));
            totalFormsCount += cursor.getInt(1);
            result.add(map);
            cursor.moveToNext();
        }
        // A final "All" entry holds the sum of the per-state counts under the key "totalCount",
        // not "count". For example, states with 3 and 5 forms give a total of 8. It is added even
        // when no rows match, with a total of 0.
        Map<String, Object> map2 = new HashMap<>();
        map2.put("status", "All");
        map2.put("totalCount", totalFormsCount);
        result.add(map2);
        cursor.close();
        return result;
    }

    public List<List<Bundle>> getChecklistSubcontractorGroups(String projectId, long locationId, String checklistConfigId, String originator, boolean withoutOutstandingItems, String activityCode, String status, long holdPoint) {
        List<String> args = new ArrayList<>();
        String query = "select ifnull(t4.subcontractorDesc, 'Unassigned') as subcontractorDesc, ifnull(t0.subcontractorCode, 'Unassigned') as SubcontractorCode, ifnull(t4.officialDescription, 'Unassigned') as OfficialDesc, ifnull(group_concat(t4.officialCode), 'Unassigned') as GroupedOfficialCodes,  count(DISTINCT t0._id) as Count  from Checklist t0  join Project t1 on t0.projectId = t1.projectID join LookupLocationItem t2 on (t0.tag = t2._id ) left join TradePackage t4 on (t0.subcontractorCode = t4.subcontractorCode) ";
        if (status != null) {
            // Only the most recently created checklist for each tag on the floor plan
            query = query + " INNER JOIN (SELECT t3.*, MAX(dateCreatedClient) AS last_created_date FROM Checklist t3 JOIN LookupLocationItem t4 ON t3.tag = t4._id JOIN FloorPlan t5 ON t4.floorplan = t5._id WHERE t3.projectId = ? AND t3.checklistConfigId = ? AND t5._id = ? GROUP BY t3.tag) lastCreatedChecklist ON lastCreatedChecklist._id = t0._id AND lastCreatedChecklist.last_created_date = t0.dateCreatedClient";
            args.add(projectId);
            args.add(checklistConfigId);
            args.add(String.valueOf(locationId));
        }
        String query2 = query + " where t1.projectID = ? and t2.floorplan = ? and t0.checklistConfigId = ? ";
        args.add(projectId);
        args.add(String.valueOf(locationId));
        args.add(checklistConfigId);
        if (originator != null && !originator.equals("Not Set")) {
            query2 = query2 + " and (t0.originator = ?)";
            args.add(originator);
        } else if (originator != null && originator.equals("Not Set")) {
            query2 = query2 + " and (t0.originator IS NULL)";
        }
        if (withoutOutstandingItems) {
            query2 = query2 + " and t0.hasOutStandingQuestions = ? and t0.hasOutstandingNorbenix = ? ";
            args.add("0");
            args.add("0");
        }
        // "In Progress" means open with holdPointReached of -1, and "Closed" filters on status
        // only. Any other status filters on holdPoint, but only when holdPoint is above zero.
        if (status != null && status.equals("In Progress")) {
            query2 = query2 + " and t0.holdPointReached = ?";
            args.add("-1");
            query2 = query2 + " and t0.Status = ?";
            args.add("open");
        } else if (status != null && status.equals("Closed")) {
            query2 = query2 + " and t0.Status = ?";
            args.add("closed");
        } else if (holdPoint > 0L && status != null && !status.equals("Closed") && !status.equals("In Progress")) {
            query2 = query2 + " and t0.holdPointReached = ?";
            args.add(String.valueOf(holdPoint));
            query2 = query2 + " and t0.Status = ?";
            args.add("open");
        }
        // Groups rows by subcontractor and sorts them by description, ignoring case. Checklists
        // without a trade package are reported as 'Unassigned'.
        return queryCodeSummaries(query2 + " group by t0.subcontractorCode order by t4.subcontractorDesc collate nocase, t0.subcontractorCode", null, args.toArray(new String[0]));
    }

    public Map<Long, String> getChecklistFileNames(long checklistId, int fileType) {
        Map<Long, String> attachments = new HashMap<>();
        // Rows are grouped by signatureNumber, so one attachment is returned for each signature,
        // newest first.
        Cursor cursor = database.rawQuery("select *, min(attachmentId) from ChecklistFile where checklistId = ? and checklistFileType = ? group by signatureNumber order by createdDate desc", new String[]{String.valueOf(checklistId), String.valueOf(fileType)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistAttachment attachment = new ChecklistAttachment(cursor);
            // The map goes from attachment id to signature name.
            attachments.put(attachment.getId(), attachment.getSignatureName());
            cursor.moveToNext();
        }
        cursor.close();
        return attachments;
    }

    public List<WelsaZaField> getEditedDalroTraFormFields(long welsaZaId) {
        List<WelsaZaField> fields = new ArrayList<>();
        // Returns only the fields changed since the last sync, which are the ones that still need
        // uploading.
        Cursor cursor = database.rawQuery("select * from DalroTraFormField where (hasBeenEditedSinceSync = ? AND (dalroTraForm = ?))", new String[]{"1", String.valueOf(welsaZaId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fields.add(new WelsaZaField(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return fields;
    }

    /**
     * Returns null when no registry matches. If several match, the first row is used.
     */
    public RegistryDefinition getRegistryByRegistryId(String registryId) {
        RegistryDefinition registry = null;
        Cursor cursor = database.query("Registry", RegistryDefinition.PROJECTION, "registryId = ?", new String[]{registryId}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            registry = new RegistryDefinition(cursor);
        }
        cursor.close();
        return registry;
    }

    /**
     * Returns null when no file has this row id.
     */
    public Attachment getDalroTraFormFile(long id) {
        Attachment attachment = null;
        Cursor cursor = database.query("DalroTraFormFile", Attachment.COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            attachment = new Attachment(cursor);
        }
        cursor.close();
        return attachment;
    }

    public Map<Long, Integer> countNcrItemsByLocation(String projectId, String status, String recordedBy, String subcontractorCode, String packageCode, String floorPlanId) {
        List<String> list = new ArrayList<>();
        String query = new StringBuilder()
                .append("select t1._id, count(t0._id) as count from NcrItem t0 join LookupLocationItem t1")
                .append(" on t0.locationA = t1.locationA and t0.locationB = t1.locationB and t0.locationC = t1.locationC and t0.locationD = t1.locationD")
                .append(" where t0.projectId = ?")
                .toString();
        list.add(projectId);
        if (status != null) {
            query = query + " and t0.status = ?";
            list.add(status);
        }
        if (recordedBy != null) {
            query = query + " and t0.recordedBy = ?";
            list.add(recordedBy);
        }
        if (subcontractorCode != null) {
            // The subcontractor filter matches either the recorded subcontractor or the
            // corrective-action subcontractor, so the same value is bound twice.
            query = query + " and (t0.subcontractorCode = ? OR t0.correctiveActionSubcontractorCode = ?)";
            list.add(subcontractorCode);
            list.add(subcontractorCode);
        }
        if (packageCode != null) {
            // The package filter matches either the trade package or the corrective-action
            // package, so the same value is bound twice.
            query = query + " and (t0.tradePackageCode = ? OR t0.correctiveActionPackageCode = ?)";
            list.add(packageCode);
            list.add(packageCode);
        }
        if (floorPlanId != null) {
            query = query + " and t0.floorPlanId = ?";
            list.add(floorPlanId);
        }
        String query2 = query + " group by t1._id";
        String[] queryArgs = list.toArray(new String[list.size() - 1]);
        Map<Long, Integer> result = new HashMap<>();
        Cursor cursor = database.rawQuery(query2, queryArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long locationRowId = cursor.getLong(0);
            int count = cursor.getInt(1);
            result.put(locationRowId, count);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public long insertWelsaZaFieldListItem(long fieldId, String listItemText) {
        ContentValues values = new ContentValues();
        values.put("welsaZaField", fieldId);
        values.put("itemText", listItemText);
        return database.insert("WelsaZaFieldListItem", null, values);
    }

    public int countNotUploadedNcrFiles() {
        Cursor cursor = database.rawQuery("select count(_id) as count from NcrFile where hasBeenUploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        // Returns 0 if the cursor has no rows.
        int count = cursor.isAfterLast() ? 0 : cursor.getInt(0);
        cursor.close();
        return count;
    }
}
