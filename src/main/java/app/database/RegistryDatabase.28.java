package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.AnswerRecord;
import app.checklist.model.AnswerSnagRecord;
import app.checklist.model.Checklist;
import app.checklist.model.ChecklistField;
import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAttachment;
import app.form3.FieldListItem;
import app.form3.WelsaZaRef;
import app.form3.Signee;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.DocumentFile;
import app.registry2.FileAttachment;
import form.Form;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import model2.CostCode;
import model2.CustomFieldLabels;
import model2.DrawingPlan;
import model2.SnagLocation;

public class RegistryDatabase {

    /**
     * All queries and writes in this class run against this single SQLite handle.
     */
    private final SQLiteDatabase database;

    /**
     * Returns the signature fields with a value from the visible registry forms of a project
     */
    public List<WelsaZaField> findVisibleWelsaZaFields(String registryId, String subcontractorId) {

        List<WelsaZaField> fields = new ArrayList<>();

        String query =
                "select t0.* from WelsaZaField t0 join WelsaZa t1 on t0.welsaZa = t1._id " +
                        "where t1.projectId = ? and t1.isVisibleToUser = ? and t0.fieldValueId IS NOT NULL " +
                        "and t0.typeOfField = ?";

        // Arguments must stay in the same order as the ? placeholders. The optional registryTypeId
        // value is appended last because its clause is appended last.
        List<String> args = new ArrayList<>();
        args.add(registryId);
        args.add("1");
        args.add("signature");

        if (subcontractorId != null) {
            query += "and t1.registryTypeId = ?";
            args.add(subcontractorId);
        }

        // toArray returns an array sized to the list whenever the array passed in is too short, so
        // every argument is bound.
        String[] params = args.toArray(new String[args.size() - 1]);
        Cursor cursor = database.rawQuery(query, params);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop below
        // does not run and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            fields.add(new WelsaZaField(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return fields;
    }

    /**
     * Inserts the checklist, then its fields and answers, and only then sets
     * hasOutStandingQuestions, because the answer count is known only after every answer is saved.
     * The maps passed in are filled in place: existingFields and allChecklistFields receive the
     * new row ids, and holdPoints tracks the reached hold point per checklist across calls.
     */
    public long saveChecklist(
            Checklist checklist,
            String registryId,
            Map<String, Long> tradePackages,
            long expectedQuestions,
            Map<String, Long> existingFields,
            Map<String, Long> allChecklistFields,
            Map<Long, ChecklistItem> allChecklistItems,
            Map<Long, Long> holdPoints
    ) {

        ContentValues values = new ContentValues();

        values.put("checklistId", checklist.i());
        values.put("checklistConfigId", checklist.j());
        values.put("createdUsername", checklist.c());
        values.put("dateCreatedClient", checklist.d());
        // Rows built from a checklist that came in this way are marked uploaded and unedited.
        values.put("hasBeenUploaded", true);
        values.put("hasBeenEdited", false);
        values.put("projectId", registryId);
        // -1 means no hold point has been reached yet. saveChecklistItem may raise it while the
        // answers are saved below.
        values.put("holdPointReached", -1);

        // Without a last editor or edit date, the creator and creation date are reused.
        if (checklist.k() != null) {
            values.put("lastEditedUsername", checklist.k());
        } else {
            values.put("lastEditedUsername", checklist.c());
        }

        if (checklist.e() != null) {
            values.put("dateLastEditedClient", checklist.e());
        } else {
            values.put("dateLastEditedClient", checklist.d());
        }

        if (checklist.s() != null) {
            values.put("planX", checklist.s());
        } else {
            // -1 marks a checklist that has no position on a plan.
            values.put("planX", -1);
        }

        if (checklist.t() != null) {
            values.put("planY", checklist.t());
        } else {
            values.put("planY", -1);
        }

        double longitude = checklist.m();
        double latitude = checklist.l();

        // A position of exactly 0,0 counts as no location fix, so no coordinates or accuracies are
        // stored.
        if (latitude == 0 && longitude == 0) {
            values.put("locUsed", false);
        } else {
            values.put("lng", longitude);
            values.put("lat", latitude);
            values.put("vertAcc", checklist.x());
            values.put("horAcc", checklist.f());
            values.put("alt", checklist.a());
            values.put("locUsed", true);
        }

        String packageA = checklist.n();
        String packageB = checklist.o();
        String packageC = checklist.p();
        String packageD = checklist.q();

        // The trade package is looked up only when all four codes are present. The key is the
        // registry id followed by the four codes joined with no separator, for example "R1" + "A"
        // + "B" + "C" + "D" gives "R1ABCD".
        if (packageA != null && packageB != null && packageC != null && packageD != null) {
            Long packageId = tradePackages.get(registryId + packageA + packageB + packageC + packageD);
            if (packageId != null) {
                values.put("tag", packageId);
            }
        }

        if (checklist.r() != null) {
            values.put("originator", checklist.r());
        }

        if (checklist.u() != null) {
            values.put("sequentialNumber", checklist.u());
        }

        if (checklist.v() != null) {
            values.put("Status", checklist.v());
        }

        if (checklist.b() != null) {
            values.put("closedComment", checklist.b());
        }

        if (checklist.w() != null) {
            values.put("subcontractorCode", checklist.w());
        } else {
            // The subcontractor code is written as an explicit NULL rather than being left out.
            values.putNull("subcontractorCode");
        }

        // The new row id becomes the parent id for the fields and answer items inserted below.
        long checklistId = database.insert("Checklist", null, values);

        for (ChecklistField field : checklist.h()) {

            long recordId = insertChecklistField(field, checklistId);
            // The field key maps to the id of its new record.
            existingFields.put(field.c(), recordId);
        }

        int answerCount = 0;

        for (AnswerRecord answer : checklist.g()) {

            // Saving an answer can update this checklist's holdPointReached and the holdPoints
            // map.
            long answerId = saveChecklistItem(answer, checklistId, allChecklistItems, holdPoints);

            allChecklistFields.put(answer.g(), answerId);

            answerCount++;
        }

        values = new ContentValues();
        // If fewer answers were saved than expected, questions are still outstanding. For example,
        // 8 answers against 10 expected gives true, and 10 against 10 gives false.
        values.put("hasOutStandingQuestions", answerCount < expectedQuestions);

        database.update(
                "Checklist",
                values,
                "_id = ?",
                new String[]{String.valueOf(checklistId)}
        );

        return checklistId;
    }

    public List<CostCode> getTradePackagesByProject(long projectId) {

        List<CostCode> packages = new ArrayList<>();

        Cursor cursor = database.query(
                "TradePackage",
                CostCode.COLUMNS,
                "project = ? ",
                new String[]{String.valueOf(projectId)},
                null,
                null,
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            packages.add(new CostCode(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return packages;
    }

    /**
     * Maps each uploaded hub form in the project to a location row id. If a form has several
     * location rows, the last row read overwrites the earlier ones.
     */
    public Map<Long, Long> getHubFormLocationIds(String registryId) {

        Map<Long, Long> locationMap = new HashMap<>();

        String sql =
                "select t0.dalroTraForm, t0._id from DalroTraFormLocation t0 " +
                        "join DalroTraForm t1 on t0.dalroTraForm = t1._id " +
                        "where t1.projectId = ? and t1.hasBeenUploaded = ?";

        Cursor cursor = database.rawQuery(
                sql,
                new String[]{registryId, "1"}
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            long welsaZaId = cursor.getLong(0);
            long locationId = cursor.getLong(1);

            locationMap.put(welsaZaId, locationId);

            cursor.moveToNext();
        }

        cursor.close();
        return locationMap;
    }

    public List<ChecklistAttachment> getChecklistFilesByInspection(long checklistId) {

        List<ChecklistAttachment> files = new ArrayList<>();

        Cursor cursor = database.query(
                "ChecklistFile",
                ChecklistAttachment.columnNames,
                "inspectionDataId = ?",
                new String[]{String.valueOf(checklistId)},
                null,
                null,
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            files.add(new ChecklistAttachment(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return files;
    }

    public List<DrawingPlan> searchFloorPlans(String registryId, String searchTerm) {

        List<DrawingPlan> plans = new ArrayList<>();

        String value;

        // A null or empty term becomes "%%", which matches every non-null plan name or group.
        if (searchTerm == null || searchTerm.equals("")) {
            value = "%%";
        } else {
            value = '%' + searchTerm + '%';
        }

        String query =
                "select t1._id, t1.project, t1.locationTagHeader, t1.locationTagSubText, " +
                        "t1.planId, t1.planName, t1.estimatedFileSizeFromServer, " +
                        "t1.planDownloadUrl, t1.planGroup " +
                        "from Project t0 join FloorPlan t1 on t0._id = t1.project " +
                        "where t0.projectID = ? and (t1.planName like ? or t1.planGroup like ?) " +
                        "order by t1.planName";

        Cursor cursor = database.rawQuery(
                query,
                new String[]{registryId, value, value}
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            plans.add(new DrawingPlan(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return plans;
    }

    /**
     * Returns the two location levels selected by the location's floor plan, "-" standing for an empty one
     */
    public String getLocationDescription(long locationId) {

        String result = null;

        SnagLocation location = getLocationItem(locationId);

        if (location != null) {

            DrawingPlan plan = getFloorPlanById(location.f());

            if (plan != null) {

                String resultString = "";
                String param1 = "";
                String param2 = "";

                switch (plan.n()) {

                    case "locationA":
                        param1 = location.j();
                        break;

                    case "locationB":
                        param1 = location.k();
                        break;

                    case "locationD":
                        param1 = location.m();
                        break;

                    default:
                        param1 = location.l();
                }

                switch (plan.p()) {

                    case "locationA":
                        param2 = location.j();
                        break;

                    case "locationB":
                        param2 = location.k();
                        break;

                    case "locationC":
                        param2 = location.l();
                        break;

                    default:
                        param2 = location.m();
                }

                // Empty levels are replaced with "-" so both parts always show.
                if (param1.length() == 0) {
                    param1 = "-";
                }

                if (param2.length() == 0) {
                    param2 = "-";
                }

                resultString = param1 + ", " + param2;

                result = resultString;
            }
        }

        return result;
    }

    /**
     * The column name is placed into the SQL text rather than bound, so it must be a TradePackage
     * column name. Only the code value is bound. Returns the first match, or null when there is
     * none.
     */
    public CostCode findTradePackageByCode(String registryId, String column, String code) {

        String query =
                "select t1.* from Project t0 " +
                        "join TradePackage t1 on t0._id = t1.project " +
                        "where (t0.projectID = ? and (t1." + column + " = ?))";

        Cursor cursor = database.rawQuery(
                query,
                new String[]{registryId, code}
        );

        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }

        CostCode costCode = new CostCode(cursor);

        cursor.close();

        return costCode;
    }

    /**
     * Writes registryCode as the signee of the row whose id is taken from the given signee.
     * Returns the number of rows updated.
     */
    public long updateHubFormSignee(Signee signee, String registryCode) {

        ContentValues values = new ContentValues();

        values.put("signee", registryCode);

        return database.update(
                "DalroTraFormSignee",
                values,
                "_id = ?",
                new String[]{String.valueOf(signee.b())}
        );
    }

    public long insertHubFieldListItem(long hubId, FieldListItem listItem) {

        ContentValues values = new ContentValues();

        values.put("dalroTraFormField", hubId);
        values.put("itemText", listItem.c());

        return database.insert(
                "DalroTraFormFieldListItem",
                null,
                values
        );
    }

    public List<DocumentFile> getRegistryHelpDocuments() {

        List<DocumentFile> documents = new ArrayList<>();

        Cursor cursor = database.query(
                "RegistryHelpDocument",
                DocumentFile.PROJECTION,
                null,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            documents.add(new DocumentFile(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return documents;
    }

    /**
     * Inserts one answer row and returns its id. When the answer is "1" and its item is a hold
     * point ordered after the checklist's current hold, the checklist's holdPointReached is moved
     * to that item. checklistHolds must be the same map across all answers of a checklist so the
     * comparison sees earlier answers.
     */
    public long saveChecklistItem(AnswerRecord answer, long checklistId, Map<Long, ChecklistItem> checklistItems, Map<Long, Long> checklistHolds) {

        String itemKey;
        String answerValue = null;

        itemKey = answer.g();

        ContentValues values = new ContentValues();

        values.put("uniqueKey", itemKey);

        long itemConfigId = answer.e();
        values.put("checklistItemConfigId", itemConfigId);

        if (answer.a() != null) {
            // The answer is stored as text, and only the text "1" counts toward hold points below.
            answerValue = answer.a().toString();
            values.put("answer", answerValue);
        }

        values.put("createdUsername", answer.b());
        values.put("dateCreatedClient", answer.c());
        values.put("hasBeenUploaded", true);
        values.put("hasBeenEdited", false);

        if (answer.f() != null) {
            values.put("lastEditedUsername", answer.f());
        } else {
            values.put("lastEditedUsername", answer.b());
        }

        if (answer.d() != null) {
            values.put("dateLastEditedClient", answer.d());
        } else {
            values.put("dateLastEditedClient", answer.c());
        }

        values.put("checklistId", checklistId);

        long itemId = database.insert(
                "ChecklistItem",
                null,
                values
        );

        // An answered hold point moves the checklist's reached hold point forward
        if ("1".equals(answerValue)) {

            ChecklistItem item = checklistItems.get(itemConfigId);

            if (item != null && item.m()) {

                // With no hold reached yet the current order is 0, so only an item whose g() is
                // above 0 can become the hold point.
                long currentHold = 0;

                Long holdId = checklistHolds.get(checklistId);

                if (holdId != null) {

                    ChecklistItem currentItem = checklistItems.get(holdId);

                    if (currentItem != null) {
                        currentHold = currentItem.g();
                    }
                }

                // The hold point only moves forward: an answer for an earlier or equal item leaves
                // it unchanged.
                if (item.g() > currentHold) {

                    values = new ContentValues();
                    values.put("holdPointReached", item.a());

                    // The map is updated together with the row, so later answers of this checklist
                    // compare against this item.
                    checklistHolds.put(checklistId, item.a());

                    database.update(
                            "Checklist",
                            values,
                            "_id = ?",
                            new String[]{String.valueOf(checklistId)}
                    );
                }
            }
        }

        return itemId;
    }

    public Map<Long, DrawingPlan> getFloorPlansByProject(String projectCode) {

        Map<Long, DrawingPlan> plans = new HashMap<>();

        String query =
                "SELECT t0.* FROM FloorPlan t0 " +
                        "join Project t1 ON t0.project = t1._id " +
                        "WHERE t1.projectID = ?";

        List<String> args = new ArrayList<>();
        args.add(projectCode);

        String[] params = args.toArray(new String[0]);

        Cursor cursor = database.rawQuery(query, params);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            DrawingPlan plan = new DrawingPlan(cursor);

            // Plans are keyed by k(). A later row with the same key replaces the earlier one.
            plans.put(plan.k(), plan);

            cursor.moveToNext();
        }

        cursor.close();
        return plans;
    }

    /**
     * The set holds each field id once, even when several package rows share it.
     */
    public Set<Long> getHubFormFieldIds(String registryId) {

        Set<Long> fieldIds = new HashSet<>();

        String query =
                "select t0.dalroTraFormField " +
                        "from DalroTraFormPackage t0 " +
                        "join DalroTraForm t1 on t0.dalroTraForm = t1._id " +
                        "where t1.projectId = ? and t1.hasBeenUploaded = ?";

        Cursor cursor = database.rawQuery(
                query,
                new String[]{registryId, "1"}
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            long fieldId = cursor.getLong(0);

            fieldIds.add(fieldId);

            cursor.moveToNext();
        }

        cursor.close();
        return fieldIds;
    }

    /**
     * Returns checklist files filtered by type
     */
    public List<ChecklistAttachment> getChecklistFilesByType(long checklistId, int fileType) {

        List<ChecklistAttachment> attachments = new ArrayList<>();

        String selection = "checklistId = ? and checklistFileType = ?";

        String[] selectionArgs = new String[]{
                String.valueOf(checklistId),
                String.valueOf(fileType)
        };

        Cursor cursor = database.query(
                "ChecklistFile",
                ChecklistAttachment.columnNames,
                selection,
                selectionArgs,
                null,
                null,
                "createdDate desc"
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            attachments.add(new ChecklistAttachment(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return attachments;
    }

    /**
     * Counts hub forms per floor plan, or per plan group when the results are grouped. Plans with
     * no matching forms still appear with count 0, because the filters sit in the LEFT JOIN
     * condition and count(t0._id) skips nulls. A value of "Not Set" selects rows whose column is
     * NULL, and a null value applies no filter. A non-null registryCode limits the results to that
     * plan group and counts per plan name.
     */
    public Map<String, Object> getHubFloorPlanCounts(Long projectId, String registryId, String formType, String formName, String subContractorId, String subContractorDoorCode, String registryCode, boolean ungrouped) {

        String query = "";

        List<String> args = new ArrayList<>();
        String floorplan = "";

        if (ungrouped) {
            floorplan = "select " + " t1.planName as floorplan";
        } else {

            if (registryCode == null) {
                // A plan with no group is counted under its own name.
                floorplan = "select " + " ifnull(t1.planGroup,planName) as floorplan";
            } else {
                floorplan = "select " + " t1.planName as floorplan";
            }
        }

        query += floorplan + ", count(t0._id) as count from FloorPlan t1";
        query += " LEFT JOIN DalroTraFormLocation t2 ON t1.planId= t2.floorPlanId" +
                " LEFT JOIN DalroTraFormSignee t5 ON t2.dalroTraForm= t5.dalroTraForm" +
                " LEFT JOIN DalroTraFormPackage t3 ON t2.dalroTraForm =  t3.dalroTraForm" +
                " LEFT JOIN DalroTraForm t0 ON t2.dalroTraForm = t0._id";

        // These conditions extend the ON clause of the last join rather than the WHERE clause, so
        // a plan is kept even when no form passes them.
        if (registryId != null) {
            query += " AND t0.registryConfigId = ?";
            args.add(registryId);
        }

        if (formType != null) {
            query += " AND t0.state = ?";
            args.add(formType);
        }

        if (formName != null && !formName.equals("Not Set")) {
            query += " AND t5.signee = ?";
            args.add(formName);
        } else if (formName != null && formName.equals("Not Set")) {
            query += " and t5.signee IS NULL";
        }

        if (subContractorId != null && !subContractorId.equals("Not Set")) {
            query += " AND t3.subcontractorCode = ?";
            args.add(subContractorId);
        } else if (subContractorId != null && subContractorId.equals("Not Set")) {
            query += " AND t3.subcontractorCode IS NULL";
        }

        if (subContractorDoorCode != null && !subContractorDoorCode.equals("Not Set")) {
            query += " AND t3.packageCode = ?";
            args.add(subContractorDoorCode);
        } else if (subContractorDoorCode != null && subContractorDoorCode.equals("Not Set")) {
            query += " AND t3.packageCode IS NULL";
        }

        // The project id is bound after all join arguments, because its placeholder comes after
        // them in the SQL.
        query += " where (t1.project = ?";
        args.add(String.valueOf(projectId));

        if (ungrouped) {
            query += ") group by t1.planName order by t1.planName";
        } else {
            if (registryCode == null) {
                query += ") group by ifnull(t1.planGroup , planName) order by ifnull(t1.planGroup,planName)";
            } else {
                query += " and t1.planGroup = ?";
                args.add(registryCode);
                query += ") group by t1.planName order by t1.planName";
            }
        }

        String[] whereArgs = args.toArray(new String[args.size() - 1]);

        Cursor cursor = database.rawQuery(query, whereArgs);
        cursor.moveToFirst();

        Map<String, Object> counts = new HashMap<>();

        while (!cursor.isAfterLast()) {
            String planName = cursor.getString(0);
            int count = cursor.getInt(1);
            counts.put(planName, count);
            cursor.moveToNext();
        }

        cursor.close();

        return counts;
    }

    /**
     * If several rows match the project, the last one read is returned. Returns null when there is
     * none.
     */
    public CustomFieldLabels getLocationName(long projectId) {

        Cursor cursor = database.query(
                "LocationName",
                CustomFieldLabels.COLUMNS,
                "project = ?",
                new String[]{String.valueOf(projectId)},
                null,
                null,
                null
        );

        cursor.moveToFirst();

        CustomFieldLabels labels = null;

        while (!cursor.isAfterLast()) {
            labels = new CustomFieldLabels(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return labels;
    }

    /**
     * Returns the first form with this formId, or null.
     */
    public WelsaZa getWelsaZaById(String formId) {

        WelsaZa welsaZa = null;

        Cursor cursor = database.query(
                "WelsaZa",
                WelsaZa.columnNames,
                "formId = ?",
                new String[]{String.valueOf(formId)},
                null,
                null,
                null
        );

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            welsaZa = new WelsaZa(cursor);
        }

        cursor.close();

        return welsaZa;
    }

    public CostCode findTradePackageByCodes(String registryId, String majorCode, String subCode) {

        String sql =
                "select t1.* from Project t0 " +
                        "join TradePackage t1 on t0._id = t1.project " +
                        "where t0.projectID = ? and t1.officialCode = ? and t1.subcontractorCode = ?";

        Cursor cursor = database.rawQuery(
                sql,
                new String[]{registryId, majorCode, subCode}
        );

        cursor.moveToFirst();

        CostCode result = null;

        if (!cursor.isAfterLast()) {
            result = new CostCode(cursor);
        }

        cursor.close();

        return result;
    }

    /**
     * A null signee on the form deletes the signee row. Otherwise the row is updated only for an
     * existing record, and a new record is left unchanged.
     */
    public void saveHubFormSignee(Long recordId, Form form, boolean isNew) {

        if (form.z() != null) {

            ContentValues values = new ContentValues();

            values.put("signee", form.z());

            if (!isNew && values.size() > 0) {

                database.update(
                        "DalroTraFormSignee",
                        values,
                        "_id = ?",
                        new String[]{String.valueOf(recordId)}
                );
            }

        } else {

            database.delete(
                    "DalroTraFormSignee",
                    "_id = ?",
                    new String[]{String.valueOf(recordId)}
            );
        }
    }

    public long insertHubFormLocation(long formId, SnagLocation location, DrawingPlan plan) {

        ContentValues values = new ContentValues();

        values.put("dalroTraForm", formId);
        values.put("fieldLocationA", location.j());
        values.put("fieldLocationB", location.k());
        values.put("fieldLocationC", location.l());
        values.put("fieldLocationD", location.m());
        values.put("floorPlanId", plan.v());

        return database.insert(
                "DalroTraFormLocation",
                null,
                values
        );
    }

    public List<FileAttachment> getRegistryPages() {

        List<FileAttachment> pages = new ArrayList<>();

        Cursor cursor = database.query(
                "RegistryPage",
                FileAttachment.PROJECTION,
                null,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            pages.add(new FileAttachment(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return pages;
    }

    public void saveChecklistItemSnag(AnswerSnagRecord snag, long checklistItemId) {

        ContentValues values = new ContentValues();

        values.put("uniqueKey", snag.d());
        values.put("snagId", snag.a());
        values.put("snagStatus", snag.b());
        values.put("checklistItemId", checklistItemId);

        database.insert(
                "ChecklistItemSnag",
                null,
                values
        );
    }

    public List<WelsaZaRef> getHubCloseoutAlerts() {

        List<WelsaZaRef> alerts = new ArrayList<>();

        Cursor cursor = database.query(
                "HubFormCloseoutAlert",
                WelsaZaRef.COLUMNS,
                null,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            alerts.add(new WelsaZaRef(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return alerts;
    }

    public Map<Long, Long> getPackageLocationIds(String registryId) {

        Map<Long, Long> locationMap = new HashMap<>();

        String sql =
                "select t0.dalroTraForm, t0._id from DalroTraFormPackage t0 " +
                        "join DalroTraForm t1 on t0.dalroTraForm = t1._id " +
                        "where t1.projectId = ? and t1.hasBeenUploaded = ?";

        Cursor cursor = database.rawQuery(
                sql,
                new String[]{registryId, "1"}
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            long welsaZaId = cursor.getLong(0);
            long locationId = cursor.getLong(1);

            locationMap.put(welsaZaId, locationId);

            cursor.moveToNext();
        }

        cursor.close();

        return locationMap;
    }

    public List<ChecklistAttachment> getUnuploadedChecklistFiles() {

        List<ChecklistAttachment> attachments = new ArrayList<>();

        Cursor cursor = database.query(
                "ChecklistFile",
                ChecklistAttachment.columnNames,
                "hasBeenUploaded = ?",
                new String[]{"0"},
                null,
                null,
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            attachments.add(new ChecklistAttachment(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return attachments;
    }

    /**
     * Counts NCR items per floor plan, or per plan group when the results are grouped. The filters
     * are part of the outer join condition, so plans without matches show count 0. Without
     * formalOrInformal, both "Formal" and "Informal" items are counted. A non-null status
     * restricts the results to that plan group and counts per plan name.
     */
    public Map<String, Object> getNcrFloorPlanCounts(Long projectId, String recordedBy, String subContractorId, String subContractorDoorCode, String status, String formalOrInformal, boolean ungrouped) {

        String query = "";

        List<String> args = new ArrayList<>();

        String floorplan = "";

        if (ungrouped) {
            floorplan = "select" + " t1.planName as floorplan";
        } else {

            if (status == null) {
                floorplan = "select" + " ifnull(t1.planGroup,planName) as floorplan";
            } else {
                floorplan = "select" + " t1.planName as floorplan";
            }
        }

        query += floorplan + ", count(t0._id) as count from FloorPlan t1 left outer join NcrItem t0 on t0.floorPlanId = t1.planId";

        if (formalOrInformal != null) {
            query += " and t0.status = ?";
            args.add(formalOrInformal);
        } else {
            query += " AND (t0.status = ?";
            args.add("Formal");
            query += " OR t0.status = ?)";
            args.add("Informal");
        }

        if (recordedBy != null) {
            query += " and t0.recordedBy = ?";
            args.add(recordedBy);
        }

        if (subContractorId != null) {
            // An item matches when either its own subcontractor or its corrective-action
            // subcontractor equals the id, so the same value is bound twice.
            query += " and (t0.subcontractorCode = ? OR t0.correctiveActionSubcontractorCode = ?)";
            args.add(subContractorId);
            args.add(subContractorId);
        }

        if (subContractorDoorCode != null) {

            query += " and (t0.tradePackageCode = ? OR t0.correctiveActionPackageCode = ?)";
            args.add(subContractorDoorCode);
            args.add(subContractorDoorCode);
        }

        // The project id comes after the join arguments, matching the order of the placeholders.
        query += " where (t1.project = ?";
        args.add(String.valueOf(projectId));

        if (status == null) {
            if (ungrouped) {
                query += ") group by t1.planName order by t1.planName";
            } else {
                query += ") group by ifnull(t1.planGroup , planName) order by ifnull(t1.planGroup,planName)";
            }
        } else {
            query += " and t1.planGroup = ?";
            args.add(status);
            query += ") group by t1.planName order by t1.planName";
        }

        String[] whereArgs = args.toArray(new String[args.size() - 1]);

        Cursor cursor = database.rawQuery(query, whereArgs);

        cursor.moveToFirst();

        Map<String, Object> counts = new HashMap<>();

        while (!cursor.isAfterLast()) {

            String planName = cursor.getString(0);
            int count = cursor.getInt(1);

            counts.put(planName, count);

            cursor.moveToNext();
        }

        cursor.close();

        return counts;
    }
}
