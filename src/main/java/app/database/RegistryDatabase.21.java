package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.CostCode;
import model2.SnagCategory;
import model2.DrawingPlan;
import model.Project;
import model.Snag;
import model2.SnagImage;
import model2.LookupName;
import model2.WorkflowState;

import app.registry2.RegistryFieldItem;
import app.registry2.ConfigEntry;
import app.registry2.DocumentFile;
import app.registry2.FileAttachment;
import app.form2.HubDocument;
import app.form3.WelsaZa;
import app.checklist2.InspectionComment;
import app.ncr2.Ncr;
import app.ncr2.NcrFile;
import app.model.types.ImageStoreType;
import sync.SnagData;

import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;

public class RegistryDatabase {

    private final Context context;
    private final NorbenixDatabaseHelper helper;
    private final SQLiteDatabase database;

    public List<Snag> queryFilteredNorbenix(String projectId, WorkflowState workflowState, String locationA,
                                         String locationB, String locationC, String locationD, String signee,
                                         String subcontractor, String tpOfficialCode, String filterColumn,
                                         String sortBy, String filterValue, String category, boolean filtersEnabled, boolean filterByPosition, String floorPlanId,
                                         Date dueDateFilterStart, Date dueDateFilterEnd, boolean createdByRoleFilter,
                                         boolean createdByRoleFilter2, String secondaryFilter, String category2, String currentUserSignee,
                                         boolean openClosedNorbenix, boolean orderByMyFiltered, long checklistId) {

        ArrayList<Snag> filtered = new ArrayList<>();
        List<String> selectionArgs= new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        String status;
        // In the checklist query the project is matched on the checklist (t3), not on the snag
        // row, so a snag is listed under the project of the checklist that links it.
        if(orderByMyFiltered) {
            selection.append(" where t3.projectId = ?");
            selectionArgs.add(projectId);
        } else {
            selection.append(" where t0.projectId = ?");
            selectionArgs.add(projectId);
        }

        // TO_CLOSE lists ACTIONED norbenix, TO_SIGNOFF lists COMPLETE ones, and every other state,
        // IN_PROGRESS included, starts from ISSUED.
        status = workflowState == WorkflowState.TO_CLOSE ? "ACTIONED" : "ISSUED" ;
        status = workflowState == WorkflowState.TO_SIGNOFF ? "COMPLETE" : status ;

        // When open and closed norbenix are wanted, norbenix still in the "New" status are added to
        // whatever the workflow state selects.
        if(openClosedNorbenix) {

            // IN_PROGRESS takes both ISSUED and ACTIONED, so with "New" this branch binds three
            // arguments instead of two.
            if (workflowState == WorkflowState.IN_PROGRESS) {

                selection.append(" and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)");
                selectionArgs.add(status);
                selectionArgs.add("ACTIONED");
                selectionArgs.add("New");

            } else {

                selection.append(" and (t0.snagStatus = ? or t0.snagStatus = ?)");
                selectionArgs.add(status);
                selectionArgs.add("New");

            }
        } else {

            if (workflowState == WorkflowState.IN_PROGRESS) {

                selection.append(" and (t0.snagStatus = ? or t0.snagStatus = ?)");
                selectionArgs.add(status);
                selectionArgs.add("ACTIONED");

            } else {

                selection.append(" and t0.snagStatus = ?");
                selectionArgs.add(status);

            }
        }

        // Either flag gives the same condition, and the role value is part of the SQL text, so no
        // argument is bound for it.
        if(createdByRoleFilter || createdByRoleFilter2) {
            selection.append(" and t0.createdRoleId = 9");
        }

        // This and the signee filter below are separate; when both are given, both must hold, so
        // differing values return nothing.
        if (currentUserSignee != null) {
            selection.append(" and t0.signee = ?");
            selectionArgs.add(currentUserSignee);

        }

        // Location, signee, subcontractor and official code filters apply whenever they are
        // non-null, even when filtersEnabled is false; only category and due date range filters
        // depend on that switch.
        if (locationA != null) {

            selection.append(" and t0.locationA = ?");
            selectionArgs.add(locationA);

        }
        if (locationB != null) {

            selection.append(" and t0.locationB = ?");
            selectionArgs.add(locationB);

        }
        if (locationC != null) {

            selection.append(" and t0.locationC = ?");
            selectionArgs.add(locationC);

        }
        if (locationD != null) {

            selection.append(" and t0.locationD = ?");
            selectionArgs.add(locationD);

        }
        if (signee != null) {

            selection.append(" and t0.signee = ?");
            selectionArgs.add(signee);

        }
        if (subcontractor != null) {

            selection.append(" and t0.subcontractor = ?");
            selectionArgs.add(subcontractor);

        }
        if (tpOfficialCode != null) {

            selection.append(" and t0.tpOfficialCode = ?");
            selectionArgs.add(tpOfficialCode);

        }
        if(category != null && filtersEnabled) {
            selection.append(" and t0.category = ?");
            selectionArgs.add(category);

        }
        if(category2 != null && filtersEnabled) {
            selection.append(" and t0.category2 = ?");
            selectionArgs.add(category2);

        }
        // Due dates are compared as epoch milliseconds, so both range ends are inclusive at the
        // millisecond of the given Date.
        if(dueDateFilterStart != null && filtersEnabled) {
            selection.append(" and t0.dueDate >= ?");
            selectionArgs.add(String.valueOf(dueDateFilterStart.getTime()));

        }
        if(dueDateFilterEnd != null && filtersEnabled) {
            selection.append(" and t0.dueDate <= ?");
            selectionArgs.add(String.valueOf(dueDateFilterEnd.getTime()));

        }
        // This keeps only norbenix with no plan position, where both planX and planY are -1, not
        // norbenix that have one.
        if(filterByPosition) {

            selection.append(" and (t0.planX == -1 and t0.planY == -1)");

        }
        if(floorPlanId != null) {
            selection.append(" and t0.floorPlanId = ?");
            selectionArgs.add(floorPlanId);
        }
        // For the dueDate column filterValue is epoch milliseconds and becomes a one-day window
        // from that day's start up to, but not including, the next day's start.
        if ("dueDate".equals(filterColumn) && filterValue != null) {

            try {

                Date filterDate = new Date(Long.valueOf(filterValue));
                selection.append(" and t0.dueDate >= ?");
                selectionArgs.add(DateUtils.dayStart(filterDate));
                selection.append(" and t0.dueDate < ?");
                selectionArgs.add(DateUtils.nextDayStart(filterDate));

            } catch (NumberFormatException e) {

                // A filterValue that is not a number adds no due date condition, and the query
                // runs without it.
                e.printStackTrace();

            }

        } else if (filterColumn != null && filterValue != null) {

            // The column name is put into the SQL text as a quoted identifier, because identifiers
            // cannot be bound as arguments; the value is still bound.
            selection.append(" and t0." + quoteIdentifier(filterColumn) + " = ?");
            selectionArgs.add(filterValue);

        }
        String query;

        if (orderByMyFiltered) {

            // This argument is added before the list is doubled below, so the checklist filter
            // applies to both halves of the union and its value appears twice in order.
            if(checklistId > 0) {

                selection.append(" and t4.checklistId = ?");
                selectionArgs.add(String.valueOf(checklistId));

            }
            query = "select * from ";
            // The first half links norbenix by their server id (norbenixSnagId), the second by their
            // local id (snagLocalId), so a snag is found whether or not it has been uploaded.
            // UNION also drops rows that match through both ids.
            query += " (select t0.* from Snag t0 JOIN ChecklistItemSnag t1 on t1.snagId = t0.norbenixSnagId JOIN ChecklistItem t2 on t1.checklistItemId = t2._id JOIN Checklist t3 on t2.checklistId = t3._id JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId";
            query += selection.toString();
            query += " UNION select t0.* from Snag t0 JOIN ChecklistItemSnag t1 on t1.snagId = t0.snagLocalId JOIN ChecklistItem t2 on t1.checklistItemId = t2._id JOIN Checklist t3 on t2.checklistId = t3._id JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId";
            query += selection.toString();
            query += " )";
            // the selection appears twice in the union, so its arguments are needed twice
            selectionArgs.addAll(selectionArgs);

        } else {

            query = "select * from ";
            query += "Snag t0";
            query += selection.toString();

        }

        // norbenix with a server id sort by that id, the others by creation date
        if (sortBy != null) {

            // The sort column is quoted the same way and compared without case; ties fall back to
            // the server id or creation date, newest first.
            query += " order by " + quoteIdentifier(sortBy) + " collate nocase asc, CASE WHEN norbenixSnagId IS NOT NULL THEN CAST(norbenixSnagId AS INTEGER) ELSE creationDate END desc";

        } else {

            query += " ORDER BY CASE WHEN norbenixSnagId IS NOT NULL THEN CAST(norbenixSnagId AS INTEGER) ELSE creationDate END DESC";

        }

        Cursor c = database.rawQuery(query, selectionArgs.toArray(new String[0]));

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            filtered.add(new Snag(c));
            c.moveToNext();

        }

        c.close();
        return filtered;

    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b" and
     * stays one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Deletes any files in the eform documents folder
     * which are no longer referenced by a registry help document or page.
     */
    public void deleteUnusedEformFiles() {

        CrashReporter.logEvent("removeOldRegistryImages", "Delete old eform backgrounds / help document images");

        // Both maps are keyed by file name; the lookup below compares those keys with names in the
        // documents folder.
        Map<String, DocumentFile> allHelpDocuments = loadRegistryHelpDocuments();
        Map<String, FileAttachment> allPages = loadRegistryPages();

        Map<String, Object> allItems = new HashMap<>();
        allItems.putAll(allHelpDocuments);
        allItems.putAll(allPages);

        File documentDirectory = FileUtils.getEformDocumentsDir(context);

        if (documentDirectory != null) {

            for (File f : documentDirectory.listFiles()) {

                // While no help documents or pages are known at all, nothing is deleted, so an
                // empty or not yet loaded configuration cannot empty the folder.
                if (allItems.size() > 0 && !allItems.containsKey(f.getName())) {

                    boolean deleted = f.delete();
                    // A failed delete is only logged, and the file is tried again on the next run.
                    CrashReporter.logEvent("EFORMS", "Eform config file deleted successfully : " + deleted);

                }
            }
        }
    }

    // closes the form and flags its state as edited since the last sync
    public long markWelsaZaClosed(long id) {

        ContentValues values = new ContentValues();
        values.put("state", "closed");
        values.put("stateHasBeenEditedSinceSync", true);

        // Returns the number of rows changed, 0 when no form has this id.
        return database.update("DalroTraForm", values, "_id = ?", new String[]{String.valueOf(id)});

    }

    public void updateSnagFromServer(Long id, SnagData remote, String projectId, Map<String, String> serverToLocalFloorPlanIds, boolean isDirectUser) {

        ContentValues values = new ContentValues();
        values.put("norbenixSnagId", remote.getNorbenixSnagId());
        values.put("projectId", projectId);
        values.put("snagStatus", remote.getSnagStatus());
        values.put("locationA", remote.getLocationA());
        values.put("locationB", remote.getLocationB());
        values.put("locationC", remote.getLocationC());
        values.put("locationD", remote.getLocationD());
        // A server plan id with no local mapping stores null, so the snag is left without a floor
        // plan.
        values.put("floorPlanId", serverToLocalFloorPlanIds.get(remote.getFloorPlanId()));
        values.put("tpUserCode", remote.getTpUserCode());
        values.put("tpOfficialCode", remote.getTpOfficialCode());
        values.put("tpOfficialDescription", remote.getTpOfficialDescription());
        values.put("subcontractor", remote.getSubcontractor());
        values.put("issuedTo", remote.getIssuedTo());
        values.put("utcDates", remote.getUtcDates());
        values.put("creationDate", remote.getCreationDate());
        values.put("dueDate", remote.getDueDate());
        values.put("snagNarrative", remote.getSnagNarrative());
        values.put("signee", remote.getSignee());
        values.put("category", remote.getCategory());
        values.put("category2", remote.getCategory2());
        // The row is marked uploaded and online-created because its contents now come from the
        // server.
        values.put("uploaded", true);
        values.put("createdRoleId", remote.getCreatedRoleId());
        values.put("createdUsername", remote.getCreatedUsername());
        values.put("posLocLatitude", remote.getPosLocLatitude());
        values.put("posLocLongitude", remote.getPosLocLongitude());
        values.put("posLocAltitude", remote.getPosLocAltitude());
        values.put("posLocVerticalAccuracy", remote.getPosLocVerticalAccuracy());
        values.put("posLocHorizonAccuracy", remote.getPosLocHorizonAccuracy());
        values.put("dateClosed", remote.getDateClosed());

        if (isDirectUser) {

            // For direct users the contra charge must be an integer string; 1 marks a contra
            // charge.
            String contra = remote.getBravoTec();
            boolean isContra = Integer.valueOf(contra) == 1;
            values.put("bravoTec", Integer.valueOf(contra));

            if(isContra) {

                // A contra charge with no sub code from the server keeps the stored sub code,
                // while a non-contra snag always has it cleared.
                if(remote.getBravoTecSubCode() != null) {

                    values.put("bravoTecSubCode", remote.getBravoTecSubCode());

                }

            } else {

                values.put("bravoTecSubCode", (String) null);

            }

        }

        values.put("planX", remote.getPlanX());
        values.put("planY", remote.getPlanY());
        values.put("createdBy", "online");

        database.update("Snag", values, "_id = ?", new String[]{String.valueOf(id)});

    }

    public void insertStoredImage(String projectId, String currentKey, ImageStoreType type, int fileSize, String fileName, String serverHost) {

        ContentValues values = new ContentValues();
        // The enum ordinal is stored, so reordering ImageStoreType changes the meaning of rows
        // already saved.
        values.put("imageType", type.ordinal());
        values.put("fileSize", fileSize);
        values.put("fileName", fileName);
        values.put("projectId", projectId);
        values.put("server", serverHost);
        values.put("uniqueKey", currentKey);

        database.insert("StoredImage", null, values);

    }

    public Map<Long, Integer> countRegistryLocations(String floorPlanId, String state) {

        Map<Long, Integer> counts = new HashMap<>();

        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(floorPlanId);
        // The two "1" arguments limit the count to active registries with locations enabled.
        selectionArgs.add("1");
        selectionArgs.add("1");
        String query = "select t0._id, count(t0._id) as count from Registry t0 join WelsaZa t1 on t0.registryId = t1.registryConfigId join WelsaZaLocation t2 on t1._id = t2.welsaZa where t2.floorPlanId = ? and t0.registryActive = ? and t0.locationEnabled = ?";

        if (state != null) {

            query += " and t1.state = ?";
            selectionArgs.add(state);

        }

        // Results are grouped by registryId but keyed by t0._id, so each registry gives one entry
        // counting its forms located on this plan.
        query += " group by t0.registryId";

        Cursor c = database.rawQuery(query, selectionArgs.toArray(new String[0]));

        c.moveToFirst();

        while (!c.isAfterLast()) {

            long id = c.getLong(0);
            int count = c.getInt(1);

            counts.put(id, count);

            c.moveToNext();

        }

        c.close();

        return counts;

    }

    public List<SnagCategory> getCategory2List(long projectId) {

        List<SnagCategory> categories = new ArrayList<>();
        Cursor cursor = database.query("Category2", SnagCategory.COLUMNS, "project = ? ", new String[]{String.valueOf(projectId)}, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            categories.add(new SnagCategory(cursor));
            cursor.moveToNext();

        }

        cursor.close();

        return categories;

    }

    public Map<String, String> getFieldValueFormIds(String projectId, String formId) {

        Map<String, String> fieldValueIds = new HashMap<>();
        Cursor cursor;
        if(formId != null) {

            // Only uploaded forms are read; if a field value id occurs twice, the last row read
            // wins.
            cursor = database.rawQuery("select t0.fieldValueId , t1.hubFormId from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ? and t1.registryConfigId = ?", new String[]{projectId, "1", formId});

        } else {

            cursor = database.rawQuery("select t0.fieldValueId , t1.hubFormId from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?", new String[]{projectId, "1"});

        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            fieldValueIds.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();

        }

        cursor.close();

        return fieldValueIds;

    }

    public List<InspectionComment> getChecklistComments(long checklistId) {

        List<InspectionComment> comments = new ArrayList<>();
        Cursor cursor = database.query("ChecklistComment", InspectionComment.COLUMNS, "checklistId = ?", new String[]{String.valueOf(checklistId)}, null, null, "createdDate desc");
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {

            comments.add(new InspectionComment(cursor));
            cursor.moveToNext();

        }

        cursor.close();
        return comments;

    }

    public List<RegistryFieldItem> getFieldListItems(long registryFieldId) {

        List<RegistryFieldItem> items = new ArrayList<>();
        Cursor cursor = database.query("FieldListItem", RegistryFieldItem.PROJECTION, "registryField = ?", new String[]{String.valueOf(registryFieldId)}, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            items.add(new RegistryFieldItem(cursor));
            cursor.moveToNext();

        }

        cursor.close();
        return items;

    }

    public List<HubDocument> getHelpDocuments(long dalroTraId) {

        ArrayList<HubDocument> docs = new ArrayList<>();
        Cursor cursor = database.query("DalroTraHelpDocument", HubDocument.COLUMNS, "dalroTra = ? and superseded = ?", new String[]{String.valueOf(dalroTraId), "0"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            docs.add(new HubDocument(cursor));
            cursor.moveToNext();

        }

        cursor.close();

        return docs;

    }

    public Project getProjectByProjectId(String id) {

        Cursor cursor = database.query("Project", Project.COLUMNS, "projectID = ?", new String[]{id}, null, null, null);

        cursor.moveToFirst();
        Project project = cursor.isAfterLast() ? null : new Project(cursor);

        cursor.close();

        return project;
    }

    public List<LookupName> getSnagNarratives(CostCode costCode, String query) {

        List<LookupName> narratives = new ArrayList<>();

        String paddedQuery;

        // An empty or null query becomes "%%", which matches every narrative that is not null.
        if (query == null || query.equals("")) {
            paddedQuery = "%%";
        } else {
            paddedQuery = "%" + query + "%";
        }

        Cursor cursor = database.rawQuery("select t1.* from TradePackage t0 join SnagNarrative t1 on t0._id = t1.tradePackage where t0._id = ? and t1.narrative like ? order by t1.narrative", new String[]{String.valueOf(costCode.getId()), paddedQuery});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            narratives.add(new LookupName(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return narratives;

    }

    public void deleteOrphanedNcrFiles() {

        try {
            File imageUploadDir = FileUtils.getImageUploadDir(context);
            // Only files of NCRs with a local id ("x-local-" prefix) are checked, so files of
            // uploaded NCRs are never removed here.
            Cursor ncrFilesCursor = database.query(true, "NcrFile",
                    NcrFile.columns,
                    "ncrId LIKE ?",
                    new String[]{"x-local-%"},
                    null,
                    null, null, null);
            ncrFilesCursor.moveToFirst();

            while (!ncrFilesCursor.isAfterLast()) {
                NcrFile ncrFile = new NcrFile(ncrFilesCursor);
                Ncr parent = findNcrItem(ncrFile.getNcrId(), ncrFile.getProjectId());

                // The file and thumbnail are deleted before the row, so a failed file delete still
                // removes the reference and leaves the file untracked.
                if (parent == null) {
                    // delete file and reference
                    String path = imageUploadDir.getPath() + File.separator + ncrFile.getFileName();
                    boolean deleted = new File(path).delete();
                    CrashReporter.logEvent("NCR", "Ncr image file deleted successfully : " + deleted);

                    String thumbPath = imageUploadDir.getPath() + File.separator + ncrFile.getThumbnailFileName();
                    boolean deletedThumb = new File(thumbPath).delete();
                    CrashReporter.logEvent("NCR", "Ncr thumbnail file deleted successfully : " + deletedThumb);

                    database.delete("NcrFile", "_id = ?", new String[]{String.valueOf(ncrFile.getId())});

                }

                ncrFilesCursor.moveToNext();
            }

            ncrFilesCursor.close();
        } catch (Exception e) {
            // ignore ...
        }

    }

    public long updateDalroTraForm(WelsaZa result, boolean resetSyncFlag) {

        ContentValues values = new ContentValues();

        values.put("currentEditorsName", result.getCurrentEditorsName());
        values.put("currentStep", result.getCurrentStep());
        values.put("hasBeenUploaded", result.hasBeenUploaded());
        values.put("isVisibleToUser", result.isVisibleToUser());
        values.put("planX", result.getPlanX());
        values.put("planY", result.getPlanY());
        // The state is written only when resetSyncFlag is set, but the edited-since-sync flag is
        // set on every call.
        if(resetSyncFlag) {
            values.put("state", result.getState());
        }
        values.put("stateHasBeenEditedSinceSync", true);
        values.put("isBravoTec", result.isBravoTec());
        values.put("contraSubcontractorCode", result.getContraSubcontractorCode());

        return database.update("DalroTraForm", values, "_id = ?", new String[]{String.valueOf(result.getId())});

    }

    public void updateChecklistItemSnag(String uniqueKey, String oldSnagId, String newSnagId) {

        ContentValues values = new ContentValues(2);
        values.put("snagId", newSnagId);
        values.put("uniqueKey", uniqueKey);

        // Every checklist link to the old snag id is moved to the new id, and all of them get this
        // unique key.
        database.update("ChecklistItemSnag", values, "snagId = ?", new String[]{oldSnagId});


    }

    public void insertStoredImageForProject(String projectId, ImageStoreType type, int fileSize, String currentKey, String fileName, String uploadMethod) {

        ContentValues values = new ContentValues();
        values.put("projectId", projectId);
        values.put("imageType", type.ordinal());
        values.put("fileSize", fileSize);
        values.put("fileName", fileName);
        values.put("server", uploadMethod);
        values.put("uniqueKey", currentKey);

        database.insert("StoredImage", null, values);

    }

    public int countOfflineUpdates() {
        // Only offline updates of category types 1 and 2 are counted.
        Cursor cursor = database.rawQuery("select count(_id) as count from OfflineSnagUpdateItem where categoryType = ? or categoryType = ?", new String[]{"1", "2"});
        cursor.moveToFirst();
        int count = 0;
        if (!cursor.isAfterLast()) {

            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public Map<String, DrawingPlan> getFloorPlansByProject(long projectId) {

        Map<String, DrawingPlan> map = new HashMap<>();
        // Keyed by plan id, so two plans with the same id leave only the last one read.
        Cursor cursor = database.query("FloorPlan", DrawingPlan.COLUMNS, "project = ? ", new String[]{String.valueOf(projectId)}, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            DrawingPlan floorPlan = new DrawingPlan(cursor);
            map.put(floorPlan.getPlanId(), floorPlan);
            cursor.moveToNext();

        }

        cursor.close();

        return map;

    }

    public Map<String, Long> getHubFormCommentIds(String projectId, String registryId) {

        Map<String, Long> ids = new HashMap<>();
        Cursor cursor;

        if(registryId != null) {

            // With a registry id the comments are found through the form and registry; without one
            // the comment's own project and upload flag are used.
            cursor = database.rawQuery("select t0.uniqueKey, t0._id from DalroTraFormComment t0 join DalroTraForm t1 on t0.hubFormId = t1.hubFormId JOIN DalroTra t2 ON t1.registryConfigId = t2.dalroTraId where t1.projectId = ? and t1.hasBeenUploaded = ? and t2.dalroTraId = ?",
                    new String[]{projectId, "1", registryId});

        } else {

            cursor = database.query("DalroTraFormComment", new String[]{"uniqueKey", "_id"}, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);

        }

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            ids.put(cursor.getString(0), cursor.getLong(1));
            cursor.moveToNext();

        }

        cursor.close();

        return ids;

    }

    public List<InspectionComment> getUnuploadedChecklistComments() {

        List<InspectionComment> comments = new ArrayList<>();
        Cursor cursor = database.query("ChecklistComment", InspectionComment.COLUMNS, "hasBeenUploaded = ?", new String[]{"0"}, null, null, "createdDate desc");
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {

            comments.add(new InspectionComment(cursor));
            cursor.moveToNext();

        }

        cursor.close();
        return comments;

    }

    public ConfigEntry getFieldProperty(long registryFieldId, String key) {

        Cursor cursor = database.query(
                "FieldPropertyItem",
                ConfigEntry.PROJECTION,
                "configField = ? AND key = ?",
                new String[] { String.valueOf(registryFieldId), key },
                null, null, null
        );

        // A matching row is expected; with several, the first one read is used.
        cursor.moveToFirst();
        ConfigEntry e = new ConfigEntry(cursor);
        cursor.close();

        return e;
    }

    public Map<String, List<HubDocument>> getHelpDocumentsByRegistry(String projectId) {

        Map<String, List<HubDocument>> docs = new HashMap<>();

        // t0.* comes first, so indices 0 to 11 follow the DalroTraHelpDocument column order and
        // index 12 is the joined dalroTraId; changing that table's columns shifts these reads.
        Cursor cursor = database.rawQuery("select t0.*, t1.dalroTraId from DalroTraHelpDocument t0 join DalroTra t1 on t0.dalroTra = t1._id where t1.projectId = ?", new String[]{projectId});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            HubDocument document = new HubDocument();

            document.setRowId(cursor.getLong(0));
            document.setDalroTra(cursor.getLong(1));
            document.setDisplayFilename(cursor.getString(2));
            document.setDocFileType(cursor.getString(3));
            document.setDocId(cursor.getString(4));
            document.setDocPartialUrl(cursor.getString(5));
            document.setDocUploadedBy(cursor.getString(6));
            document.setDocUploadedDate(new Date(cursor.getLong(7)));
            document.setEstimatedDocumentSizeBytes(cursor.getInt(8));
            document.setUniqueKey(cursor.getString(9));
            document.setSuperseded(cursor.getInt(10) == 1);

            document.setDalroTraId(cursor.getString(11));

            String registryId = document.getDalroTraId();

            // A document without its own registry id is filed under the id of the registry it
            // joins to.
            if (registryId == null) {

                registryId = cursor.getString(12);

            }

            if (docs.containsKey(registryId)) {

                List<HubDocument> documents = docs.get(registryId);
                documents.add(document);

            } else {

                List<HubDocument> documents = new ArrayList<>();
                documents.add(document);
                docs.put(registryId, documents);

            }

            cursor.moveToNext();

        }

        cursor.close();

        return docs;

    }

    public Project getProjectById(Long id) {

        Cursor cursor = database.query("Project", Project.COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        Project project = cursor.isAfterLast() ? null : new Project(cursor);
        cursor.close();
        return project;
    }

    public Snag getSnagByLocalId(String snagLocalId, String projectId) {

        Cursor cursor = database.query("Snag",
                Snag.COLUMNS,
                "snagLocalId = ? AND projectId = ?",
                new String[]{snagLocalId, projectId},
                null,
                null,
                null);

        cursor.moveToFirst();
        Snag snag = null;

        // With several rows for the same local id and project, the last one read is returned; null
        // when none match.
        while (!cursor.isAfterLast()) {

            snag = new Snag(cursor);
            cursor.moveToNext();

        }

        cursor.close();

        return snag;
    }

    public void deleteOrphanedSnagAttachments() {

        try {
            File imageUploadDir = FileUtils.getImageUploadDir(context);
            // As with NCR files, only attachments of norbenix with local ids are checked, and an
            // attachment is removed only when no snag with that local id exists in its project.
            Cursor attachmentsCursor = database.query(true, "NewSnagFileAttachment",
                    SnagImage.COLUMNS,
                    "snagId LIKE ?",
                    new String[]{"x-local-%"},
                    null,
                    null, null, null);
            attachmentsCursor.moveToFirst();

            while (!attachmentsCursor.isAfterLast()) {
                SnagImage snagImage = new SnagImage(attachmentsCursor);
                Snag parent = getSnagByLocalId(snagImage.getSnagId(), snagImage.getProjectId());

                if (parent == null) {
                    // delete file and reference
                    String path = imageUploadDir.getPath() + File.separator + snagImage.getFileName();
                    boolean deleted = new File(path).delete();
                    CrashReporter.logEvent("NORBENIX", "Snag image file deleted successfully : " + deleted);

                    String thumbPath = imageUploadDir.getPath() + File.separator + snagImage.getThumbnailFileName();
                    boolean deletedThumb = new File(thumbPath).delete();
                    CrashReporter.logEvent("NORBENIX", "Snag thumbnail file deleted successfully : " + deletedThumb);

                    database.delete("NewSnagFileAttachment", "_id = ?", new String[]{String.valueOf(snagImage.getId())});

                }

                attachmentsCursor.moveToNext();
            }

            attachmentsCursor.close();
        } catch (Exception ignored) {}
    }
}
