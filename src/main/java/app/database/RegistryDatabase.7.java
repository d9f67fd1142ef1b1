package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistComment;
import app.checklist2.Inspection;
import app.forms.FormRecord;
import app.json.JsonNumber;
import app.json.JsonObject;
import app.json.JsonValue;
import app.model.Attachment;
import app.model.FieldListItem;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;
import app.ncr2.Ncr;
import model2.CostCode;
import model2.DownloadedPlan;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistryDatabase {

    private final SQLiteDatabase database;

    public int countUploadPendingChecklists() {
        // A checklist counts as pending when it was never uploaded, or when it was uploaded and
        // then edited locally. The same three binds ("0", "1", "1") are used in
        // countChecklistsByConfig.
        String query = "select count(_id) as count from Checklist where (hasBeenUploaded = ? OR (hasBeenUploaded = ? AND hasBeenEdited = ?))";
        Cursor cursor = database.rawQuery(query, new String[] {"0", "1", "1"});
        int resultCount = 0;
        cursor.moveToFirst();
        // With an empty cursor the count stays 0.
        if (!cursor.isAfterLast()) {
            resultCount = cursor.getInt(0);
        }
        cursor.close();
        return resultCount;
    }

    public List<Map<String, Object>> countChecklistsByConfig() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // This groups the same pending set as countUploadPendingChecklists by config and sorts by
        // name. A config with no pending checklists gives no entry rather than a zero count.
        String query = "select t0.checklistConfigId, t1.checklistName, count(t0.checklistId) as count from Checklist t0 join ChecklistConfig t1 on t0.checklistConfigId = t1.checklistId where (t0.hasBeenUploaded = ? OR (t0.hasBeenUploaded = ? AND t0.hasBeenEdited = ?)) group by t0.checklistConfigId order by t1.checklistName";
        Cursor cursor = database.rawQuery(query, new String[] {"0", "1", "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            int count = cursor.getInt(2);
            Map<String, Object> _result = new HashMap<String, Object>();
            _result.put("CHECKLIST_CONFIG_ID", id);
            _result.put("CHECKLIST_NAME", name);
            _result.put("COUNT", count);
            result.add(_result);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public Map<Long, ChecklistAnswer> mapChecklistsById(long inspectionId) {
        List<ChecklistAnswer> checklist = queryChecklistItems(inspectionId);
        Map<Long, ChecklistAnswer> mappedChecklistsByInspecId = new HashMap<Long, ChecklistAnswer>();
        for (ChecklistAnswer entry : checklist) {
            // Keyed by the item's config id, so if two answers share a config id, the later one in
            // the query order replaces the earlier one.
            mappedChecklistsByInspecId.put(entry.getChecklistItemConfigId(), entry);
        }
        return mappedChecklistsByInspecId;
    }

    public List<Inspection> findChecklists(String projectId, String formId, String groupBy, String orderBy, String groupValue, String searchTerm, String tagId, boolean unplacedOnly, long floorPlanId, String originator, boolean toBeActioned, String status, long holdPointId, String subcontractorCode) {
        List<Inspection> results = new ArrayList<Inspection>();
        List<String> bindVars = new ArrayList<String>();
        String query = "select * from Checklist t0";
        // A floorPlanId of -1 means no floor plan filter. Any other value joins through the
        // location item to its floor plan and filters on t2._id further down.
        if (floorPlanId != -1) {
            query += " join LookupLocationItem t1 on (t0.tag = t1._id ) join FloorPlan t2 on (t1.floorplan = t2._id )";
        }
        if (status != null) {
            // Restrict to the most recently created checklist per location tag
            query += " INNER JOIN (SELECT t3.*, MAX(dateCreatedClient) AS last_created_date FROM Checklist t3 JOIN LookupLocationItem t4 ON t3.tag = t4._id JOIN FloorPlan t5 ON t4.floorplan = t5._id";
            if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
                query += " and t3.subcontractorCode = ?";
                bindVars.add(subcontractorCode);
            } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
                query += " and t3.subcontractorCode IS NULL";
            }
            // Binds in the inner join come before the outer where clause, so projectId, formId and
            // the floor plan id are added here first; moving this block would shift every later
            // placeholder.
            query += " WHERE t3.projectId = ? AND t3.checklistConfigId = ? AND t5._id = ? GROUP BY t3.tag) lastCreatedChecklist ON lastCreatedChecklist._id = t0._id AND lastCreatedChecklist.last_created_date = t0.dateCreatedClient";
            bindVars.add(projectId);
            bindVars.add(formId);
            bindVars.add(String.valueOf(floorPlanId));
        }
        query += " where t0.projectId = ? and t0.checklistConfigId = ? ";
        bindVars.add(projectId);
        bindVars.add(formId);
        if (floorPlanId != -1) {
            query += " and t2._id = ?";
            bindVars.add(String.valueOf(floorPlanId));
        }
        // A search term of "%%" would match everything and is skipped. Any other term is used as
        // given in a LIKE, so the caller supplies the wildcards.
        if (searchTerm != null && !searchTerm.equals("%%")) {
            query += " and (t0.originator like ? or t0.sequentialNumber like ?)";
            bindVars.add(searchTerm);
            bindVars.add(searchTerm);
        }
        if (tagId != null) {
            query += " and t0.tag = ?";
            bindVars.add(tagId);
        }
        // Unplaced means both plan coordinates are -1.
        if (unplacedOnly) {
            query += " and (t0.planX == -1 and t0.planY == -1)";
        }
        if (originator != null) {
            query += " and t0.originator = ?";
            bindVars.add(originator);
        }
        if (toBeActioned) {
            query += " and t0.hasOutStandingQuestions = ? and t0.hasOutstandingNorbenix = ? ";
            bindVars.add("0");
            bindVars.add("0");
        }
        // "Unassigned" is a sentinel for a null subcontractorCode, not a real code.
        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            query += " and t0.subcontractorCode = ?";
            bindVars.add(subcontractorCode);
        }  else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            query += " and t0.subcontractorCode IS NULL";
        }
        // Status picks one of three filters. "In Progress" means open with holdPointReached equal
        // to -1. "Closed" means closed. Any other non-null status needs a positive holdPointId and
        // filters open checklists at that hold point.
        if (status != null && status.equals("In Progress")) {
            query += " and t0.Status = ? ";
            bindVars.add("open");
            query += " and t0.holdPointReached = ? ";
            bindVars.add("-1");
        } else if (status != null && status.equals("Closed")) {
            query += " and t0.Status = ? ";
            bindVars.add("closed");
        } else if (holdPointId > 0 && status != null && !status.equals("Closed") && !status.equals("In Progress")) {
            query += " and t0.holdPointReached = ? ";
            bindVars.add(String.valueOf(holdPointId));
            query += " and t0.Status = ? ";
            bindVars.add("open");
        }

        // A non-null groupValue filters the groupBy column by equality. A null groupValue with a
        // groupBy set selects the rows where that column is null.
        if (groupValue != null) {
            query += " and " + groupBy + " = ?";
            bindVars.add(groupValue);
        } else if (groupBy != null) {
            query += " and " + groupBy + " IS NULL";
        }
        // "dateCreatedClientLimit" sorts newest first on t0 explicitly. An unknown orderBy value
        // leaves the results unsorted.
        if (orderBy != null) {
            switch (orderBy) {
                case "originator":
                    query += " order by " + orderBy + " asc";
                    break;
                case "dateCreatedClientLimit":
                    query += " order by t0.dateCreatedClient desc ";
                    break;
                case "dateCreatedClient":
                case "location":
                    query += " order by " + orderBy + " desc";
                    break;
                default:
                    break;
            }
        }

        // Execute the query
        Cursor cursor = database.rawQuery(query, bindVars.toArray(new String[0]));
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Inspection checklist = new Inspection(cursor);
            results.add(checklist);
            cursor.moveToNext();
        }

        cursor.close();
        return results;
    }

    /**
     * Inserts the file row, then marks the owning checklist, or the checklist item if no checklist
     * id is given, as edited so it counts as pending upload.
     */
    public void insertChecklistFile(String projectId, Long checklistId, Long checklistItemId, Long inspectionDataId, Long inspectionsItemId,
                                    String username, long fileSize, String uri, String thumbnail,
                                    String uniqueKey, long questionIndex, long attachmentId, int commentIndex, boolean isLocal, String fileType) {
        Date d = new Date();
        ContentValues values = new ContentValues();
        values.put("createdBy", username);
        values.put("fileSize", fileSize);
        values.put("createdDate", d.getTime());
        values.put("fileType", fileType);
        values.put("hasBeenUploaded", false);
        values.put("fileUrl", uri);
        values.put("thumbnailUrl", thumbnail);
        values.put("fileDisplayName", uri);
        values.put("uniqueKey", uniqueKey);
        values.put("attachmentId", attachmentId);
        // questionIndex is stored in the checklistFileType column.
        values.put("checklistFileType", questionIndex);
        // A commentIndex of -1 means no signature number, and the column is left unset.
        if (commentIndex != -1) {
            values.put("signatureNumber", commentIndex);
        }
        if (checklistId != null) {
            values.put("checklistId", checklistId);
        }
        if (checklistItemId != null) {
            values.put("checklistItemId", checklistItemId);
        }
        values.put("projectId", projectId);
        values.put("inspectionDataId", inspectionDataId);
        // imageType is 1 for a local file and 0 otherwise.
        values.put("imageType", isLocal ? 1 : 0);
        if (inspectionsItemId != null) {
            values.put("inspectionsItemId", inspectionsItemId);
        }
        database.insert("ChecklistFile", null, values);
        // The edit marker uses a fresh timestamp, taken after the insert, not the file's
        // createdDate.
        if (checklistId != null) {
            values = new ContentValues();
            values.put("hasBeenEdited", true);
            values.put("lastEditedUsername", username);
            d = new Date();
            values.put("dateLastEditedClient", d.getTime());
            database.update("Checklist", values, "_id = ?", new String[] {String.valueOf(checklistId)});
        } else if (checklistItemId != null) {
            values = new ContentValues();
            values.put("hasBeenEdited", true);
            values.put("lastEditedUsername", username);
            d = new Date();
            values.put("dateLastEditedClient", d.getTime());
            database.update("ChecklistItem", values, "_id = ?", new String[] {String.valueOf(checklistItemId)});
            database.update("Checklist", values, "_id = ?", new String[] {String.valueOf(checklistId)});
        }
    }

    /**
     * The row and the passed answer object are updated with the same Date, so they stay in step.
     * localIdToServerMap and inspection are not read here.
     */
    public ChecklistAnswer updateChecklistItemAnswer(Inspection inspection, ChecklistAnswer inspectionItem, String newAnswer, String username, Map<Long, Long> localIdToServerMap) {
        Date d = new Date();
        ContentValues values = new ContentValues();
        values.put("answer", newAnswer);
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", d.getTime());
        database.update("ChecklistItem", values, "_id = ?", new String[] {String.valueOf(inspectionItem.getId())});
        inspectionItem.setAnswer(newAnswer);
        inspectionItem.setHasBeenEdited(true);
        inspectionItem.setLastEditedUsername(username);
        inspectionItem.setDateLastEditedClient(d);
        return inspectionItem;
    }

    /**
     * Each element must be a JsonObject with numeric commentLocalId and commentServerId. Anything
     * else makes the cast fail partway through, leaving the earlier elements already updated.
     */
    public void markCommentsUploaded(JsonValue[] jsonValues, long inspectionId) {
        for (JsonValue jsval: jsonValues) {
            JsonObject x = (JsonObject) jsval;
            long localId = ((JsonNumber) x.get("commentLocalId")).longValue();
            long serverId = ((JsonNumber) x.get("commentServerId")).longValue();
            ChecklistComment inspectionComment = findChecklistComment(localId);
            ContentValues updates = new ContentValues();
            updates.put("commentId", serverId);
            updates.put("hasBeenUploaded", true);
            // The key takes the form serverId-inspectionId-itemId, for example 42-7-13 for comment
            // 42 on inspection 7, item 13.
            updates.put("uniqueKey", serverId + "-" + inspectionId + "-" + inspectionComment.getInspectionsItemId());
            updates.put("inspectionDataId", inspectionId);
            // The update matches on the row id of the comment found by its local id, so the local
            // id must exist before this call.
            database.update("ChecklistComment", updates, "_id = ?", new String[] {String.valueOf(inspectionComment.getRowId())});
        }
    }

    public void updatePlanImageFileName(DownloadedPlan plan, String fileName) {
        ContentValues updates = new ContentValues(1);
        updates.put("planLocalFileName", fileName);
        database.update("PlanImages", updates, "_id = ?", new String[] {String.valueOf(plan.getId())});
    }

    public List<Object> findSignedFiles(String subcontractorCode, boolean filterBySubcode, boolean includeClosedForms) {
        List<Object> result = new ArrayList<Object>();
        List<String> bindVars = new ArrayList<String>();
        bindVars.add("1");
        bindVars.add("file");
        // The base filter keeps rows with hasBeenUploaded = 1 whose fileType is anything but
        // "file". The two binds added above must stay first, in this order.
        String query = "SELECT t0.* FROM WelsaZaFile t0 join WelsaZa t1 ON t0.formId = t1.formId join WelsaZaSignee t2 ON t1._id = t2.welsaZa WHERE t0.hasBeenUploaded = ? AND t0.fileType != ?";
        // The signee filter applies only when filterBySubcode is true. subcontractorCode is then
        // bound even if it is null.
        if (filterBySubcode) {
            query += " AND t2.signee = ? ";
            bindVars.add(subcontractorCode);
        }
        if (includeClosedForms) {
            query += " AND t1.state == ?";
            bindVars.add("open");
        }
        Cursor cursor = database.rawQuery(query, bindVars.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Attachment attachment = new Attachment(cursor);
            result.add(attachment);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<Map<String, Object>> countNcrItemsByStatus(String projectId, String floorplanId, String originator, String subcontractorCode, String packageCode) {
        // DISTINCT _id guards the count against duplicate rows per item.
        String query = "select t0.status, count(DISTINCT t0._id) as count from NcrItem t0 where t0.projectId = ?";
        List<String> args = new ArrayList<String>();
        args.add(projectId);
        if (originator != null) {
            query += " and t0.recordedBy = ?";
            args.add(originator);
        }
        if (subcontractorCode != null) {
            // A subcontractor or package matches either the original or the corrective-action
            // assignment.
            query += " and (t0.subcontractorCode = ? OR t0.correctiveActionSubcontractorCode = ?)";
            args.add(subcontractorCode);
            args.add(subcontractorCode);
        }
        if (packageCode != null) {
            query += " and (t0.tradePackageCode = ? OR t0.correctiveActionPackageCode = ?)";
            args.add(packageCode);
            args.add(packageCode);
        }
        if (floorplanId != null) {
            query += " and t0.floorPlanId = ?";
            args.add(floorplanId);
        }
        query += " group by t0.status order by t0.status desc";
        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        // The list starts with room for one map per status row. The "All" entry is always appended
        // last.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(cursor.getCount());
        int allStatuses = 0;
        while (!cursor.isAfterLast()) {
            Map<String, Object> _result = new HashMap<String, Object>();
            _result.put("status", cursor.getString(0));
            _result.put("count", cursor.getInt(1));
            // Only "Formal" and "Informal" add to the "All" total. For example, Formal 3, Informal
            // 2 and Closed 4 give a totalCount of 5. The "All" entry uses the key "totalCount",
            // not "count". A null status would throw here.
            if (cursor.getString(0).equals("Formal") || cursor.getString(0).equals("Informal")) {
                allStatuses += cursor.getInt(1);
            }
            result.add(_result);
            cursor.moveToNext();
        }

        Map<String, Object> _result = new HashMap<String, Object>();
        _result.put("status", "All");
        _result.put("totalCount", allStatuses);
        result.add(_result);

        cursor.close();
        return result;
    }

    public Ncr findNcrItem(String itemId, String projectId) {
        // Returns the first match for the item and project, or null if there is none.
        Cursor cursor = database.query("NcrItem", Ncr.columns, "ncrItemId = ? AND projectId = ?", new String[] {itemId, projectId}, null, null, null);
        cursor.moveToFirst();
        Ncr result = null;
        if (!cursor.isAfterLast()) {
            result = new Ncr(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public app.form3.WelsaZa findDalroTraForm(long welsaZaId) {
        Cursor cursor = database.query("DalroTraForm", app.form3.WelsaZa.COLUMNS, "_id = ?", new String[] {String.valueOf(welsaZaId)}, null, null, null);
        cursor.moveToFirst();
        app.form3.WelsaZa result = null;
        if (!cursor.isAfterLast()) {
            result = new app.form3.WelsaZa(cursor);
        }
        cursor.close();
        return result;
    }

    public Map<Long, Integer> countDalroTraFormComments() {
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        // The join is on hubFormId, but the map key is the local _id of DalroTraForm. Forms
        // without comments are absent, not zero.
        String query = "select t1._id, count(t0._id) as count from DalroTraFormComment t0 join DalroTraForm t1 on t0.hubFormId = t1.hubFormId group by t1.hubFormId";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long primaryKey = cursor.getLong(0);
            int count = cursor.getInt(1);
            result.put(Long.valueOf(primaryKey), count);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public void insertHubPhotoFile(app.form3.WelsaZa form, String hubFormId, String fieldId, String username, String displayName, long fileSize, String uri, String thumbnail, String projectId, String photoType, boolean isLocal) {
        ContentValues values = new ContentValues();
        values.put("createdBy", username);
        values.put("fileSize", fileSize);
        values.put("createdDate", new Date().getTime());
        values.put("fileDisplayName", displayName);
        values.put("thumbnailUrl", thumbnail);
        values.put("projectId", projectId);
        values.put("hubFormId", hubFormId);
        values.put("fileType", "photo");
        values.put("hasBeenUploaded", false);
        // A photo is ready for upload only once its parent form has been uploaded.
        if (form.isHasBeenUploaded()) {
            values.put("isReadyForUpload", true);
        } else {
            values.put("isReadyForUpload", false);
        }
        values.put("photoType", photoType);
        if (fieldId != null) {
            values.put("fieldId", fieldId);
        }
        // imageType is stored as the text "1" or "0" here, unlike the integer used in
        // insertChecklistFile.
        values.put("imageType", isLocal ? "1" : "0");
        database.insert("DalroTraFormFile", null, values);
    }

    public FieldLocation findWelsaZaLocation(long welsaZaId) {
        Cursor cursor = database.query("WelsaZaLocation", FieldLocation.LOCATION_COLUMNS, "welsaZa = ?", new String[] {String.valueOf(welsaZaId)}, null, null, null);
        cursor.moveToFirst();
        FieldLocation result = null;
        if (!cursor.isAfterLast()) {
            result = new FieldLocation(cursor);
        }
        cursor.close();
        return result;
    }

    public Map<Long, CostCode> loadPackagesByWelsaZa(String projectId) {
        Map<Long, CostCode> result = new HashMap<Long, CostCode>();
        // The left outer join keeps forms whose package has no matching TradePackage. Those
        // columns then read as null, and getLong gives 0 for them. The column indexes below assume
        // TradePackage's column order. Each form keeps only the last package row read.
        Cursor cursor = database.rawQuery("select t0.welsaZa, t2.* from WelsaZaPackage t0 join WelsaZa t1 on t0.welsaZa = t1._id left outer join TradePackage t2 on (t0.subcontractorCode = t2.subcontractorCode and t0.packageCode = t2.officialCode) where t1.projectId = ?", new String[] {projectId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CostCode package_ = new CostCode();
            Long welsaZaId = cursor.getLong(0);
            package_.setId(cursor.getLong(1));
            package_.setProject(cursor.getLong(2));
            package_.setOfficialCode(cursor.getString(3));
            package_.setOfficialDescription(cursor.getString(4));
            package_.setSubcontractorCode(cursor.getString(5));
            package_.setSubcontractorDesc(cursor.getString(6));
            package_.setUserCode(cursor.getString(7));
            result.put(welsaZaId, package_);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<Object> findUnuploadedFiles() {
        List<Object> result = new ArrayList<Object>();
        List<String> bindVars = new ArrayList<String>();
        bindVars.add("1");
        bindVars.add("open");
        bindVars.add("file");
        // This selects rows with hasBeenUploaded = 1, on forms whose state is not "open", whose
        // fileType is not "file". The three binds match the three placeholders in order.
        String query = "SELECT t0.* FROM WelsaZaFile t0 join WelsaZa t1 ON t0.formId = t1.formId join WelsaZaSignee t2 ON t1._id = t2.welsaZa WHERE t0.hasBeenUploaded = ? AND t1.state != ?  AND t0.fileType != ?";
        Cursor cursor = database.rawQuery(query, bindVars.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Attachment entry = new Attachment(cursor);
            result.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public void updateFieldPlanPosition(WelsaZaField field, FormRecord formRecord, boolean rollingBack) {
        ContentValues values = new ContentValues();
        if (formRecord.getPlanX() != null) {
            values.put("fieldPlanX", formRecord.getPlanX());
        }
        if (formRecord.getPlanY() != null) {
            values.put("fieldPlanY", formRecord.getPlanY());
        }
        // Nothing is written while rolling back or when both coordinates are null. A null
        // coordinate leaves that column unchanged.
        if (!rollingBack && values.size() > 0) {
            database.update("WelsaZaField", values, "_id = ?", new String[] {String.valueOf(field.getWelsaZaId())});
        }
    }

    public void deleteWelsaZaField(WelsaZaField welsaZaField) {
        database.delete("WelsaZaField", "_id = ?", new String[] {String.valueOf(welsaZaField.getWelsaZaId())});
    }

    public List<WelsaZa> findRegistryForms(String projectId, String registryId, String subcontractorCode, String packageCode, String floorPlanId, String originator, String state) {
        List<WelsaZa> result = new ArrayList<WelsaZa>();
        List<String> bindVars = new ArrayList<String>();
        // The first four binds match the fixed where clause in order: project, active flag,
        // location flag, registry.
        bindVars.add(projectId);
        bindVars.add("1");
        bindVars.add("1");
        bindVars.add(registryId);
        // The inner join on WelsaZaLocation drops forms without a location row. The outer
        // joins to package and signee can repeat a form once per package or signee row.
        String query = "select t0.* from WelsaZa t0 join Registry t1 on t0.registryConfigId = t1.registryId join WelsaZaLocation t2 on t0._id = t2.welsaZa left outer join WelsaZaPackage t3 on t0._id = t3.welsaZa left outer join WelsaZaSignee t4 on t0._id = t4.welsaZa where t1.projectId = ? and t1.registryActive = ? and t1.locationEnabled = ? and t1.registryId = ?";
        // Add the state check only when a state is given
        if (state != null) {
            query += " and (t0.state = ?)";
            bindVars.add(state);
        }
        // "Not Set" is a sentinel that selects forms with no signee, package or subcontractor,
        // through the outer join's nulls.
        if (originator != null && !originator.equals("Not Set")) {
            query += " and t4.signee = ?";
            bindVars.add(originator);
        } else if (originator != null && originator.equals("Not Set")) {
            query += " and t4.signee IS NULL";
        }
        if (subcontractorCode != null && !subcontractorCode.equals("Not Set")) {
            query += " and t3.subcontractorCode = ?";
            bindVars.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Not Set")) {
            query += " and t3.subcontractorCode IS NULL";
        }
        if (packageCode != null && !packageCode.equals("Not Set")) {
            query += " and t3.packageCode = ?";
            bindVars.add(packageCode);
        } else if (packageCode != null && packageCode.equals("Not Set")) {
            query += " and t3.packageCode IS NULL";
        }
        if (floorPlanId != null) {
            query += " and t2.floorPlanId = ?";
            bindVars.add(floorPlanId);
        }
        query += " order by formId desc";
        Cursor cursor = database.rawQuery(query, bindVars.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WelsaZa entry = new WelsaZa(cursor);
            result.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public long deleteWelsaZaFieldListItem(FieldListItem field) {
        return database.delete("WelsaZaFieldListItem", "_id = ?", new String[] {String.valueOf(field.getListItemId())});
    }

    public Map<Long, FieldLocation> mapWelsaZaLocationsByFloorPlan(String floorPlanId) {
        Map<Long, FieldLocation> result = new HashMap<Long, FieldLocation>();
        Cursor cursor = database.query("WelsaZaLocation", FieldLocation.LOCATION_COLUMNS, "floorPlanId = ?", new String[] {floorPlanId}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FieldLocation _result = new FieldLocation(cursor);
            // Keyed by registry form id, so a form with several locations on the plan keeps only
            // the last one read.
            result.put(_result.getWelsaZaId(), _result);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public Map<Long, WelsaZaSignee> loadSigneesByProject(String projectId) {
        Map<Long, WelsaZaSignee> result = new HashMap<Long, WelsaZaSignee>();
        Cursor cursor = database.rawQuery("select t0.* from WelsaZaSignee t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ?", new String[] {projectId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WelsaZaSignee _result = new WelsaZaSignee(cursor);
            // Keyed by registry form id, so a form with several signees keeps only the last one
            // read.
            result.put(_result.getWelsaZaId(), _result);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
}
