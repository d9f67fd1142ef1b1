package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.ChecklistDocument;
import app.checklist2.Inspection;
import app.checklist2.InspectionDataRef;
import app.form2.HubDocument;
import app.form3.FieldListItem;
import app.form3.PackageSubcontractor;
import app.form3.WelsaZaField;
import app.form3.Signee;
import app.forms.FormRecord;
import app.registry2.DocumentFile;
import app.imagestore.SnagRecord;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FieldTypes;
import app.util.FileUtils;
import form.FormField;
import form.ListValue;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.ProjectSchedule;
import model2.SnagImage;
import model2.WorkflowState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Queries and updates on the app's local SQLite database.
 */
public class RegistryDatabase {

    private final Context context;
    private final SQLiteDatabase database;

    /**
     * Counts the norbenix of a project per category, applying the given filters.
     *
     * @return a list of maps holding "category" and "count"
     */
    public List<Map<String, Object>> countNorbenixByCategory(String projectCode, WorkflowState workflowState, String othersFilterSubcontractor, String othersFilterOfficial, String othersFilterFloorPlan, Date othersFilterDueMin, Date othersFilterDueMax, String othersFilterSigneeLabel,
                                                          boolean othersFilterByRole, boolean unassignedFilterActivated, String category2, String levelUNEO, boolean closedcheck, boolean hasFilterActivated, long checklistId) {
        List<Map<String, Object>> resultList;
        String queryStr;
        // With filters active, norbenix are reached through their checklist links and the project is
        // matched on the checklist (t3), not on the snag. The OR join matches either the synced
        // snag id or the local id. A snag linked to several checklist items is counted once per
        // link.
        if (hasFilterActivated) {
            queryStr = "select t0.category, count(t0._id) as count from Snag t0 ";
            String queryStr2 = " JOIN ChecklistItemSnag t1 on t1.snagId = t0.norbenixSnagId or t1.snagId = t0.snagLocalId";
            queryStr2 += " JOIN ChecklistItem t2 on t1.checklistItemId = t2._id";
            queryStr2 += " JOIN Checklist t3 on t2.checklistId = t3._id";
            queryStr2 += " JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId";
            queryStr += queryStr2;
            queryStr += " where t3.projectId = ?";

        } else {
            // Without filters, the project is matched on the snag row itself and no checklist
            // tables are joined.
            queryStr = "select t0.category, count(t0._id) as count from Snag t0 ";
            queryStr += " where t0.projectId = ?";
        }

        // Arguments must be added in the same order as the "?" placeholders are appended below,
        // because SQLite binds them by position.
        final List<String> args = new ArrayList<>();
        args.add(projectCode);

        // The workflow state picks the main status. TO_SIGNOFF maps to COMPLETE, TO_CLOSE to
        // ACTIONED, and every other state, including null, to ISSUED.
        String snagStatusLabel = "ISSUED";
        if (workflowState == WorkflowState.TO_SIGNOFF) {
            snagStatusLabel = "COMPLETE";
        }
        if (workflowState == WorkflowState.TO_CLOSE) {
            snagStatusLabel = "ACTIONED";
        }

        // closedcheck also lets "New" norbenix through. IN_PROGRESS always adds ACTIONED to its
        // ISSUED label, so that case can match up to three statuses.
        if (closedcheck) {
            if (workflowState == WorkflowState.IN_PROGRESS) {
                queryStr += " and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                args.add(snagStatusLabel);
                args.add("ACTIONED");
                args.add("New");
            } else {
                queryStr += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                args.add(snagStatusLabel);
                args.add("New");
            }
        } else {
            if (workflowState == WorkflowState.IN_PROGRESS) {
                queryStr += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                args.add(snagStatusLabel);
                args.add("ACTIONED");
            } else {
                queryStr += " and t0.snagStatus = ?";
                args.add(snagStatusLabel);
            }
        }

        // This condition is written into the SQL as a literal, so it adds no bind argument.
        if (othersFilterByRole || unassignedFilterActivated) {
            queryStr+= " and t0.createdRoleId = 9";
        }

        // This and the signee label filter below both restrict t0.signee. When both are set to
        // different values, nothing matches.
        if(levelUNEO != null) {
            queryStr += " and t0.signee = ?";
            args.add(levelUNEO);
        }

        if (othersFilterSubcontractor != null) {
            queryStr += " and t0.subcontractor = ?";
            args.add(othersFilterSubcontractor);
        }

        if (othersFilterOfficial != null) {
            queryStr += " and t0.tpOfficialCode = ?";
            args.add(othersFilterOfficial);
        }

        // With no floor plan filter, only norbenix placed on some floor plan are counted.
        if (othersFilterFloorPlan != null) {
            queryStr += " and t0.floorPlanId = ?";
            args.add(othersFilterFloorPlan);
        } else {
            queryStr += " and t0.floorPlanId IS NOT NULL";
        }

        // Due dates are bound as epoch milliseconds, and both bounds are inclusive.
        if (othersFilterDueMin != null) {
            queryStr += " and t0.dueDate >= ?";
            args.add(String.valueOf(othersFilterDueMin.getTime()));
        }
        if (othersFilterDueMax != null) {
            queryStr += " and t0.dueDate <= ?";
            args.add(String.valueOf(othersFilterDueMax.getTime()));
        }
        if (othersFilterSigneeLabel != null) {
            queryStr += " and t0.signee = ?";
            args.add(othersFilterSigneeLabel);
        }

        if(category2 != null) {
            queryStr += " and t0.category2 = ?";
            args.add(category2);
        }
        // exclude null and empty string
        queryStr += " and t0.category != ?";
        args.add("");
        // t4 exists only in the filtered query, so this condition must stay guarded by
        // hasFilterActivated. A checklistId of 0 or less means no checklist restriction.
        if (hasFilterActivated && checklistId > 0) {
            queryStr += " and t4.checklistId = ?";
            args.add(String.valueOf(checklistId));
        }
        // Categories are grouped as stored but sorted without regard to case.
        queryStr += " group by t0.category order by t0.category collate nocase";

        // prepare the query string
        String[] argArray = args.toArray(new String[]{});
        // query database
        Cursor cursor = database.rawQuery(queryStr, argArray);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();

        // create the result
        resultList = new ArrayList<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            Map<String, Object> item = new HashMap<>();
            item.put("category", cursor.getString(0));
            item.put("count", cursor.getInt(1));
            resultList.add(item);
            cursor.moveToNext();
        }
        // close the cursor
        cursor.close();

        return resultList;
    }


    /**
     * Use this method to load all Hub Registry Form Help Documents and to populate the hub registryHelpDocumentIdMap
     *
     * @return a map of Hub List of DalroTraDocument master data objects
     */
    public Map<String, HubDocument> loadHubHelpDocuments() {
        Map<String, HubDocument> hubHelpDocumentIdMap = new HashMap<>();
        // Documents are keyed by the last path segment of their partial URL. For example,
        // "help/docs/a.pdf" becomes "a.pdf". A URL without "/" is used whole, since lastIndexOf
        // gives -1 and the substring starts at 0. If two documents share a file name, the later
        // row replaces the earlier one.
        Cursor cursor = database.query("DalroTraHelpDocument", HubDocument.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HubDocument hubDocument = new HubDocument(cursor);
            hubHelpDocumentIdMap.put(hubDocument.getDocPartialUrl().substring(hubDocument.getDocPartialUrl().lastIndexOf("/") + 1), hubDocument);
            cursor.moveToNext();
        }
        cursor.close();
        return hubHelpDocumentIdMap;
    }

    /**
     * Finds a hub package based on the form ID
     *
     * @param formId The hub form ID
     * @return The {@link PackageSubcontractor} record if found
     */
    public PackageSubcontractor findHubFormPackage(long formId) {
        PackageSubcontractor result = null;

        // Only the first matching package is returned. If the form has none, the result is null.
        Cursor cursor = database.query("DalroTraFormPackage", PackageSubcontractor.COLUMNS,
                "dalroTraForm = ?", new String[]{String.valueOf(formId)}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = new PackageSubcontractor(cursor);
        }
        cursor.close();
        return result;
    }

    /**This method returns a list of project snag schedule(project snag durations)
     *
     * @param projectId the project id
     * @return List of <code>ProjectSchedule</code>
     */
    public List<ProjectSchedule> listSnagDurations(String projectId) {
        List<ProjectSchedule> result = new ArrayList<>();
        // Durations are looked up through the Project table by its projectID, not by row id, and
        // are returned in orderColumn order.
        String qs = "select t1.* from Project t0 join SnagDuration t1 on t0._id = t1.project where t0.projectID = ? order by t1.orderColumn";
        Cursor cursor = database.rawQuery(qs, new String[]{projectId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new ProjectSchedule(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }


    /**
     * Deletes a new snag file attachment together with its image and thumbnail files.
     *
     * @param fileAttachmentId row id of the attachment
     */
    public void deleteNewSnagFileAttachments(long fileAttachmentId) {
        
        // Files are removed before the row. If a file is missing it is skipped, and if deleting it
        // fails this is only logged. The row is deleted either way.
        File fileDir = FileUtils.getNewSnagAttachmentDir(context);
        String[] whereArgsList = new String[]{String.valueOf(fileAttachmentId)};
        String whereClause = "_id = ?";
        // The match is on _id, so at most one row is processed.
        Cursor cursor = database.query(true, "NewSnagFileAttachment",
                SnagImage.COLUMNS,
                whereClause, whereArgsList, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SnagImage snagImage = new SnagImage(cursor);
            String filePath = fileDir.getPath() + File.separator + snagImage.getImageFileName();
            File file = new File(filePath);
            if (file.exists()) {
                boolean deleted = file.delete();
                CrashReporter.log("NORBENIX", "NewSnagFileAttachment image file deleted successfully : " + deleted);
            }

            String filePath2 = fileDir.getPath() + File.separator + snagImage.getImageThumbnail();
            File file2 = new File(filePath2);
            if (file2.exists()) {
                boolean deleted2 = file2.delete();
                CrashReporter.log("NORBENIX", "NewSnagFileAttachment thumbnail file deleted successfully : " + deleted2);
            }

            database.delete("NewSnagFileAttachment", "_id = ?", new String[]{String.valueOf(snagImage.getId())});
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * @param welsaZaField object with the mapped values that tie the gps coordinates to a ui field
     * @param fieldInstance     object containing the gps coordinates
     * @param skipUpdate        a boolean value.
     */
    public void saveFieldGps(app.model.WelsaZaField welsaZaField, FormRecord fieldInstance, boolean skipUpdate) {

        ContentValues values = new ContentValues();
        // A null coordinate is treated as 0, so a record with no GPS values at all takes the
        // delete branch below.
        double gpsLon = fieldInstance.getGpsLon() == null ? 0 : fieldInstance.getGpsLon();
        double gpsLat = fieldInstance.getGpsLat() == null ? 0 : fieldInstance.getGpsLat();
        double gpsHAcc = fieldInstance.getGpsHAcc() == null ? 0 : fieldInstance.getGpsHAcc();
        double gpsVAcc = fieldInstance.getGpsVAcc() == null ? 0 : fieldInstance.getGpsVAcc();
        double gpsAlt = fieldInstance.getGpsAlt() == null ? 0 : fieldInstance.getGpsAlt();


        // When every value is zero the WelsaZaField row is deleted, and this happens even
        // when skipUpdate is true. values stays empty in that case, so the update below is
        // skipped.
        if (gpsLon == 0 && gpsLat == 0 && gpsAlt == 0 && gpsHAcc == 0 && gpsVAcc == 0) {
            //delete the field gps if all are zero
            database.delete("WelsaZaField", "_id = ?", new String[]{String.valueOf(welsaZaField.getWelsaZaId())});
        } else {
            values.put("fieldGpsLon", gpsLon);
            values.put("fieldGpsLat", gpsLat);
            values.put("fieldGpsHAcc", gpsHAcc);
            values.put("fieldGpsVAcc", gpsVAcc);
            values.put("fieldGpsAlt", gpsAlt);
        }


        // skipUpdate only suppresses the write of non-zero coordinates.
        if (!skipUpdate) {
            if (values.size() > 0) {
                database.update("WelsaZaField", values, "_id = ?", new String[]{String.valueOf(welsaZaField.getWelsaZaId())});
            }
        }
    }

    /**
     * @param othersFilterSigneeLabel        signee filter, "Not Set" matches forms without signee
     * @param othersFilterSubcontractorCode  subcontractor filter, "Not Set" matches forms without subcontractor
     * @param othersFilterPackageCode        package filter, "Not Set" matches forms without package
     * @return a map (loaded with form location code and number of forms with that location)
     */
    public Map<String, Integer> countFormLocations(
            String floorPlanRid, String registryRowId,
            String state, String othersFilterSigneeLabel, String othersFilterSubcontractorCode, String othersFilterPackageCode, String projectCode) {

        String queryStr = "";

        final List<String> args = new ArrayList<>();

        // The count is per form. Left joins keep forms that have no package or signee, and those
        // forms are what the "Not Set" filters select through IS NULL.
        queryStr = "select t0.fieldLocationA , t0.fieldLocationB , t0.fieldLocationC , t0.fieldLocationD, count(t1._id) as count";

        queryStr += " from WelsaZa t1 join WelsaZaLocation t0 on t1._id = t0.welsaZa join Registry t2 on t1.registryConfigId = t2.registryId";

        queryStr += " left outer join WelsaZaPackage t3 on t1._id = t3.welsaZa left outer join WelsaZaSignee t4 on t1._id = t4.welsaZa";

        // Only active registries with locations enabled are counted. Their flags are bound as "1".
        queryStr += " where t0.floorPlanId = ? and t2.registryActive = ? and t2.locationEnabled = ? and t2.registryId = ? and t1.state = ? and t1.projectId = ?";
        args.add(floorPlanRid);
        args.add("1");
        args.add("1");
        args.add(registryRowId);
        args.add(state);
        args.add(projectCode);


        // A null filter adds nothing. "Not Set" matches a missing signee, and any other value must
        // match exactly. The two filters below follow the same rule.
        if (othersFilterSigneeLabel != null && !othersFilterSigneeLabel.equals("Not Set")) {
            queryStr += " and t4.signee = ?";
            args.add(othersFilterSigneeLabel);
        } else if (othersFilterSigneeLabel != null && othersFilterSigneeLabel.equals("Not Set")) {
            queryStr += " and t4.signee IS NULL";
        }

        if (othersFilterSubcontractorCode != null && !othersFilterSubcontractorCode.equals("Not Set")) {
            queryStr += " and t3.subcontractorCode = ?";
            args.add(othersFilterSubcontractorCode);
        } else if (othersFilterSubcontractorCode != null && othersFilterSubcontractorCode.equals("Not Set")) {
            queryStr += " and t3.subcontractorCode IS NULL";
        }

        if (othersFilterPackageCode != null && !othersFilterPackageCode.equals("Not Set")) {
            queryStr += " and t3.packageCode = ?";
            args.add(othersFilterPackageCode);
        } else if (othersFilterPackageCode != null && othersFilterPackageCode.equals("Not Set")) {
            queryStr += " and t3.packageCode IS NULL";
        }

        // Each distinct combination of the four location parts makes one row.
        queryStr += " group by fieldLocationA, fieldLocationB, fieldLocationC, fieldLocationD";

        String[] argArray = args.toArray(new String[args.size() - 1]);
        Map<String, Integer> resultMap = new HashMap<>();
        Cursor cursor = database.rawQuery(queryStr, argArray);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The key joins the four parts with "-". A null part becomes the text "null", so parts
            // "L1", "2", null and "X" give "L1-2-null-X".
            resultMap.put(cursor.getString(0) + "-" + cursor.getString(1) + "-" + cursor.getString(2) + "-" + cursor.getString(3), cursor.getInt(4));
            cursor.moveToNext();
        }
        // close the cursor
        cursor.close();
        return resultMap;
    }


    /**
     * Use this method to pull the list of checklist closeout alerts that are stored on the offline database
     *
     * @return list of inspection data reference master data objects
     */
    public List<InspectionDataRef> loadChecklistCloseoutAlerts() {
        List<InspectionDataRef> result = new ArrayList<>();
        Cursor cursor = database.query("ChecklistCloseoutAlert", InspectionDataRef.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new InspectionDataRef(cursor));
            cursor.moveToNext();
        }
        // close the cursor
        cursor.close();
        return result;
    }



    /**
     * Use this method to find all checklist items of a project with has been uploaded flag == true and create a map with key of checklist item unique key and value of checklist item row id
     *
     * @return a map of checklist item unique key and value of checklist item row id
     */
    public Map<String, Long> loadUploadedChecklistItemIds(String projectId) {
        Map<String, Long> result = new HashMap<>();
        // The uploaded flag is bound as "1". If two items share a uniqueKey, the later row
        // replaces the earlier one.
        String queryStr = "select t0.uniqueKey, t0._id from ChecklistItem t0 join Checklist t1 on t0.checklistId = t1._id where t1.projectId = ? and t0.hasBeenUploaded = ?";
        Cursor cursor = database.rawQuery(queryStr, new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.put(cursor.getString(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        // close the cursor
        cursor.close();
        return result;
    }

    /**
     * Use this method to retrieve contents of a single checklist by row id
     *
     * @param checklistRowId checklist row id
     * @return the record for the checklist
     */
    public Inspection findChecklist(long checklistRowId) {
        Inspection result = null;
        // Returns null when no checklist has this row id.
        Cursor cursor = database.query("Checklist", Inspection.COLUMNS, "_id = ?", new String[]{String.valueOf(checklistRowId)}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = new Inspection(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Use this method to load all registry help document items and to populate the registryHelpDocumentIdMap
     *
     * @return a map of DocumentFile master data objects
     */
    public Map<String, DocumentFile> loadRegistryHelpDocuments() {
        Map<String, DocumentFile> registryHelpDocumentIdMap = new HashMap<>();
        // Keyed by file name the same way as the hub help documents. For example, "x/y/b.png"
        // becomes "b.png".
        Cursor cursor = database.query("RegistryHelpDocument", DocumentFile.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentFile welsaZaHelpDocument = new DocumentFile(cursor);
            registryHelpDocumentIdMap.put(welsaZaHelpDocument.getDocPartialUrl().substring(welsaZaHelpDocument.getDocPartialUrl().lastIndexOf("/") + 1), welsaZaHelpDocument);
            cursor.moveToNext();
        }
        cursor.close();
        return registryHelpDocumentIdMap;
    }

    /**
     * Finds a hub form signee based on the form ID
     *
     * @param formId The hub form ID
     * @return The {@link Signee} record if found
     */
    public Signee findHubFormSignee(long formId) {
        Signee result = null;

        // Only the first signee row is returned, or null if the form has none.
        Cursor cursor = database.query("DalroTraFormSignee", Signee.COLUMNS,
                "dalroTraForm = ?", new String[]{String.valueOf(formId)}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = new Signee(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Create list of each floor plan and the count of the total norbenix attached to that floor plan
     *
     * @param planGroup                      the plan group to match
     * @param category                       return results with this category only
     * @param category2                      return results with this category2 only
     * @return a list of floor plan and the total number of each
     */
    public List<Map<String, Object>> listFloorPlanSnagCounts(String planGroup, String currentProjectCode, WorkflowState workflowState,
                                                             String othersFilterSigneeLabel, String othersFilterSubcontractorCode, String othersFilterOfficialCode,
                                                             Date othersFilterDueMin, Date othersFilterDueMax, String category, boolean othersFilterByRole,
                                                             boolean unassignedFilterActivated, String category2, String levelUNEO, boolean hasFilterActivated, long checklistId) {

        String queryStr = "";
        String table = "planName";

        // As in the category count, filtering by checklist joins through the checklist tables and
        // matches the project on the checklist (t4). A snag counts once per checklist link.
        if (hasFilterActivated) {
            queryStr = "select t1.*, count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId";
            queryStr += " JOIN ChecklistItemSnag t2 on t2.snagId = t0.norbenixSnagId or t2.snagId = t0.snagLocalId";
            queryStr += " JOIN ChecklistItem t3 on t2.checklistItemId = t3._id";
            queryStr += " JOIN Checklist t4 on t3.checklistId = t4._id";
            queryStr += " JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId";
            queryStr += " where (t4.projectId = ?and t1.planGroup = ?";
        } else {
            queryStr = "select t1.*, count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId";
            queryStr += " where (t0.projectId = ?and t1.planGroup = ?";
        }

        // Bind order must follow placeholder order. Project and plan group come first because they
        // are the first placeholders.
        final List<String> args = new ArrayList<>();

        args.add(currentProjectCode);
        args.add(planGroup);

        String snagStatusLabel = "ISSUED";
        if (workflowState == WorkflowState.TO_SIGNOFF) {
            snagStatusLabel = "COMPLETE";
        }
        if (workflowState == WorkflowState.TO_CLOSE) {
            snagStatusLabel = "ACTIONED";
        }


        // Here closedcheck is not applied, so "New" norbenix are never counted.
        if (workflowState == WorkflowState.IN_PROGRESS) {
            queryStr += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
            args.add(snagStatusLabel);
            args.add("ACTIONED");
        } else {
            queryStr += " and t0.snagStatus = ?";
            args.add(snagStatusLabel);
        }

        if (othersFilterByRole || unassignedFilterActivated) {
            queryStr += " and t0.createdRoleId = 9";
        }

        if(levelUNEO != null) {
            queryStr += " and t0.signee = ?";
            args.add(levelUNEO);
        }

        if (othersFilterSigneeLabel != null) {
            queryStr += " and t0.signee = ?";
            args.add(othersFilterSigneeLabel);
        }

        if (othersFilterSubcontractorCode != null) {
            queryStr += " and t0.subcontractor = ?";
            args.add(othersFilterSubcontractorCode);
        }

        if (othersFilterOfficialCode != null) {
            queryStr += " and t0.tpOfficialCode = ?";
            args.add(othersFilterOfficialCode);
        }

        if (othersFilterDueMin != null) {
            queryStr += " and t0.dueDate >= ?";
            args.add(String.valueOf(othersFilterDueMin.getTime()));
        }
        if (othersFilterDueMax != null) {
            queryStr += " and t0.dueDate <= ?";
            args.add(String.valueOf(othersFilterDueMax.getTime()));
        }
        if (category != null) {
            queryStr += " and t0.category = ?";
            args.add(category);
        }

        if(category2 != null) {
            queryStr += " and t0.category2 = ?";
            args.add(category2);
        }

        if (hasFilterActivated && checklistId > 0) {
            queryStr += " and t5.checklistId = ?";
            args.add(String.valueOf(checklistId));
        }
        // The opening parenthesis after "where" is closed here, so every condition appended above
        // stays inside it. Results are grouped and sorted by plan name.
        queryStr += ") group by t1." + table + " order by t1." + table;

        String[] argArray = args.toArray(new String[args.size() - 1]);
        Cursor cursor = database.rawQuery(queryStr, argArray);
        cursor.moveToFirst();
        List<Map<String, Object>> result = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            DrawingPlan p = new DrawingPlan(cursor);
            // The count follows t1.*, so index 9 assumes FloorPlan has exactly nine columns.
            // Adding a column to FloorPlan shifts this index.
            int count = cursor.getInt(9);
            Map<String, Object> item = new HashMap<>();
            item.put("FLOORPLAN", p);
            item.put("COUNT", count);
            result.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    /**
     * Find snag file attachment by row id
     *
     * @param attachmentRowId the row id of the file attachment
     * @return a record for the record found or null if not found
     */
    public SnagRecord findSnagFileAttachment(long attachmentRowId) {

        SnagRecord result = null;

        List<String> arguments = new ArrayList<>();

        arguments.add(String.valueOf(attachmentRowId));
        // The inner join means an attachment whose snag row is gone returns null. The project and
        // snag ids are appended after the attachment columns.
        String query = "SELECT t0.*, t1.projectId, t1.norbenixSnagId FROM SnagFileAttachment t0 join Snag t1 ON t0.snag = t1._id WHERE t0._id = ? ";


        Cursor cursor = database.rawQuery(query, arguments.toArray(new String[]{}));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = new SnagRecord(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    /**
     * Finds a plan by the download URL
     *
     * @param url The remote URL
     * @return The record found, or null
     */
    public DownloadedPlan findPlanImageByUrl(String url) {
        // A null URL returns null without querying, since a null bind argument cannot be passed in
        // the selection arguments.
        if (url == null) {
            return null;
        }
        DownloadedPlan result = null;
        Cursor cursor = database.query("PlanImages", DownloadedPlan.COLUMNS, "planDownloadUrl = ?", new String[]{url}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = new DownloadedPlan(cursor);
        }
        cursor.close();

        return result;
    }

    /**
     * This method removes any checklist helpdocument image that is no longer needed
     */
    public void removeOldChecklistHelpDocs() {
        //remove any checklist helpdoc image that is no longer needed
        CrashReporter.log("removeOldChecklistHelpDoc", "Delete old checklist help document images");
        Map<String, ChecklistDocument> helpDocMasterDataMap = getChecklistHelpDocuments();
        File fileDir = FileUtils.getChecklistHelpDocDir(context);

        // The listed file names are compared with the help document map keys. When the map is
        // empty, nothing is deleted, so an empty master list never clears the folder.
        if (fileDir != null) {
            for (File f : fileDir.listFiles()) {
                if (helpDocMasterDataMap.size() > 0 && !helpDocMasterDataMap.containsKey(f.getName())) {
                    boolean deleted = f.delete();
                    CrashReporter.log("CHECKLIST", "Checklist helpdoc file deleted successfully : " + deleted);
                }
            }
        }
    }

    /**
     * Writes the value of a pulled hub form field into its DalroTraFormField record, depending on the field type,
     * and clears the values that do not belong to that type.
     *
     * @param formField         the pulled field holding the value
     * @param fieldType         the type of the field
     * @param welsaZaField the local hub form field record
     * @param skipUpdate        when true the record is not updated
     */
    public void updateHubFormField(FormField formField, String fieldType, WelsaZaField welsaZaField, Map<Long, List<FieldListItem>> fieldListItemMapByRegistryRow, Set<Long> unusedFieldListItemRowIds, Set<Long> registryHubPulledFormFieldReferences, boolean skipUpdate) {
        ContentValues values = new ContentValues();
        ArrayList<String> allowedValues = new ArrayList<>();
        // typeOfField is always written. If the type code has no case below, only the type is
        // stored and no stale values are cleared.
        values.put("typeOfField", fieldType);
        switch (FieldTypes.getTypeCode(fieldType)) {
            // date types
            case 1:
            case 2:
            case 3:

                // A value that does not fit the type is dropped by the empty catch blocks in this
                // switch. The column is then left as it was, but the other columns are still
                // cleared as stale.
                if (formField.getDateValue() != null) {
                    try {
                        values.put("fieldDate", formField.getDateValue());
                    } catch (Exception e) {
                    }
                }

                allowedValues.add("fieldDate");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);

                break;
            // string
            case 6:
                try {
                    values.put("fieldString", (String) formField.getValue());
                } catch (Exception e) {
                }
                allowedValues.add("fieldString");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);

                break;
            // integer
            case 7:
                try {
                    values.put("fieldInt", (Integer) formField.getValue());
                } catch (Exception e) {
                }
                allowedValues.add("fieldInt");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);
                break;
            // double
            case 8:
                try {
                    values.put("fieldDouble", (Double) formField.getValue());
                } catch (Exception e) {
                }
                allowedValues.add("fieldDouble");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);
                break;
            // boolean
            case 18:

                try {
                    values.put("fieldBool", (Boolean) formField.getValue());
                } catch (Exception e) {
                }


                allowedValues.add("fieldBool");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);
                break;

            // list
            case 15:

                String fieldListAsString = null;
                StringBuilder fieldListStringBuilder = new StringBuilder();
                // For each pulled label, an existing item with the same label is kept and removed
                // from the caller's map. A label with no match is inserted as a new item, and the
                // field is recorded in registryHubPulledFormFieldReferences. This mutates the map
                // that was passed in.
                for (ListValue listValue : formField.getListValues()) {
                    FieldListItem recordFound = null;
                    if (fieldListItemMapByRegistryRow.containsKey(welsaZaField.getRowId())) {
                        for (FieldListItem item : fieldListItemMapByRegistryRow.get(welsaZaField.getRowId())) {
                            String label = item.getLabel();
                            String value = listValue.getLabel();
                            if (label.equals(value)) {
                                recordFound = item;
                                break;
                            }
                        }

                        if (recordFound == null) {
                            //remember the field and insert the selected list item
                            registryHubPulledFormFieldReferences.add(welsaZaField.getRowId());
                            insertDalroTraFormFieldListItem(welsaZaField.getRowId(), listValue.getLabel());
                        } else {
                            //if found, remove equivalent value from this list
                            fieldListItemMapByRegistryRow.get(welsaZaField.getRowId()).remove(recordFound);
                        }

                    } else {
                        //remember the field and insert the selected list item
                        registryHubPulledFormFieldReferences.add(welsaZaField.getRowId());

                        insertDalroTraFormFieldListItem(welsaZaField.getRowId(), listValue.getLabel());

                    }
                    // Labels are joined with two spaces, including after the last one. For
                    // example, A and B give "A  B  ". With no list values the text stays null and
                    // is not written.
                    fieldListStringBuilder.append(listValue.getLabel()).append("  ");
                    fieldListAsString = fieldListStringBuilder.toString();
                }

                // delete the list items that were not matched
                if (fieldListItemMapByRegistryRow.get(welsaZaField.getRowId()) != null) {
                    if (fieldListItemMapByRegistryRow.get(welsaZaField.getRowId()).size() > 0) {
                        for (FieldListItem item : fieldListItemMapByRegistryRow.get(welsaZaField.getRowId())) {
                            database.delete("DalroTraFormFieldListItem", "_id = ?", new String[]{String.valueOf(item.getId())});
                        }
                    }

                }

                if (fieldListAsString != null)
                    values.put("fieldListAsString", fieldListAsString);

                allowedValues.add("fieldListAsString");
                allowedValues.add("formListItem");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);
                break;
            // signature
            case 14:
                // Signature fields write no value here. They only keep date, signature file and
                // string while the other values are cleared.
                allowedValues.add("fieldDate");
                allowedValues.add("signatureFile");
                allowedValues.add("fieldString");
                // clear stale field values
                clearStaleFieldValues(welsaZaField, allowedValues, unusedFieldListItemRowIds, registryHubPulledFormFieldReferences);
        }

        // skipUpdate suppresses only this write. List items are still inserted and deleted, and
        // stale values are still cleared above.
        if (!skipUpdate)
            database.update("DalroTraFormField", values, "_id = ?", new String[]{String.valueOf(welsaZaField.getRowId())});

    }

    /**
     * Inserts a new reminder item.
     */
    public void insertReminderItem(String createdByName, String createdByUsername, final Date reminderDate, String reminderItemId, String reminderItemProjectCode, String reminderItemRegistryConfigId, String reminderItemType, boolean localNotification, String reminderMessage, boolean sendEmail) {
        ContentValues values = new ContentValues();
        values.put("createdByName", createdByName);
        values.put("createdByUsername", createdByUsername);
        // reminderDate must not be null. Its time is normalised before it is stored.
        values.put("date", DateUtils.normalizeTime(reminderDate.getTime()));
        values.put("itemId", reminderItemId);
        values.put("itemProjectId", reminderItemProjectCode);
        values.put("itemRegistryTypeId", reminderItemRegistryConfigId);
        values.put("itemType", reminderItemType);
        values.put("localNotification", localNotification);
        values.put("message", reminderMessage);
        values.put("sendEmail", sendEmail);
        database.insert("ReminderItem", null, values);
    }

    /**
     * @return the number of registry forms not uploaded yet or edited since the last sync
     */
    public int countUnuploadedRegistryForms() {
        int result = 0;
        // Counts forms never uploaded, plus forms uploaded whose state was edited after the last
        // sync.
        String query = "select count(_id) as count from WelsaZa where (hasBeenUploaded = ? OR (hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?))";
        Cursor cursor = database.rawQuery(query, new String[]{"0", "1", "1"});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) result = cursor.getInt(0);
        cursor.close();
        return result;
    }


}
