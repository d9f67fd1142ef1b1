package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.imagestore.SnagRecord;
import app.checklist.model.ChecklistItem;
import app.model.types.ListColumn;
import app.form3.Attachment;
import app.form3.ItemNotification;
import app.form3.WelsaZa;
import app.form3.WelsaZaComment;
import app.form2.HubDocument;
import app.form2.ProjectForm;
import app.checklist2.InspectionComment;
import app.registry2.FileAttachment;
import app.registry2.RegistryFieldItem;
import app.util.CrashReporter;
import app.util.FileUtils;

import snag.SnagData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import model2.CategoryRecord;
import model.FloorPlan;
import model2.SnagLocation;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class RegistryDatabase
{
    //region Members

    private final Context context;
    private final SQLiteDatabase database;

    //endregion

    //region Essential Methods
    /** insert a snag, returns the row id, or -1 on failure*/
    public long insertSnag(SnagData snag, String projectID, Map<String, String> locationIDs, boolean norbenixHaveBravotecCodes)
    {
        ContentValues values = new ContentValues();
        values.put("norbenixSnagId", snag.x());
        values.put("projectId", projectID);
        values.put("snagStatus", snag.y());
        values.put("locationA", snag.p());
        values.put("locationB", snag.q());
        values.put("locationC", snag.r());
        values.put("locationD", snag.s());
        // The key passed to the map comes from t(). When no entry matches, floorPlanId is stored
        // as null rather than failing the insert.
        values.put("floorPlanId", locationIDs.get(snag.t()));

        values.put("tpUserCode", snag.C());

        values.put("tpOfficialCode", snag.A());
        values.put("tpOfficialDescription", snag.B());

        values.put("subcontractor", snag.z());
        values.put("issuedTo", snag.m());
        values.put("utcDates", snag.D());
        values.put("creationDate", snag.h());
        values.put("dueDate", snag.k());
        values.put("snagNarrative", snag.j());
        values.put("signee", snag.w());
        values.put("category", snag.b());
        values.put("category2", snag.c());
        // Rows inserted here always count as uploaded and carry createdBy "online".
        values.put("uploaded", true);

        values.put("createdRoleId", snag.f());
        values.put("createdUsername", snag.g());
        values.put("posLocLatitude", snag.n());
        values.put("posLocLongitude", snag.o());
        values.put("posLocAltitude", snag.a());
        values.put("posLocVerticalAccuracy", snag.E());
        values.put("posLocHorizonAccuracy", snag.l());

        values.put("dateClosed", snag.i());
        if (norbenixHaveBravotecCodes)
        {
            String bravoTecType = snag.d();
            // Integer.valueOf throws NumberFormatException when d() is null or not a plain
            // integer, so with bravotec codes on, a snag with a missing or malformed type
            // makes the whole insert throw instead of returning -1.
            boolean isBravotec = Integer.valueOf(bravoTecType).intValue() == 1;

            values.put("bravoTec", Integer.valueOf(bravoTecType));

            if (isBravotec)
            {
                if (snag.e() != null) values.put("bravoTecSubCode", snag.e());
            }
            else
            {
                // A non-bravotec snag always stores a null sub code. A bravotec snag with
                // a null e() leaves the column out of the insert, so it gets the column default.
                values.putNull("bravoTecSubCode");
            }
        }

        values.put("planX", snag.u());
        values.put("planY", snag.v());
        values.put("createdBy", "online");

        return database.insert("Snag", null, values);
    }

    /** Load all checklist item configs in a map*/
    public Map<Long, ChecklistItem> loadChecklistItemConfigs()
    {
        Map<Long, ChecklistItem> itemConfigs = new HashMap<Long, ChecklistItem>();
        Cursor cursor = database.query(
            "ChecklistItemConfig",
            new String[]
            {
                "itemId",
                "sortOrder",
                "holdEnabled"
            },
            null,
            null,
            null,
            null,
            null);

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not run
        // and an empty map is returned. A repeated itemId keeps the last row read.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            ChecklistItem config = new ChecklistItem(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2));
            itemConfigs.put(config.getItemId(), config);
            cursor.moveToNext();
        }
        cursor.close();
        return itemConfigs;
    }

    /** get all uploaded checklists in the project
     * @Return a map of [Key= checklistId, Value = row _id]*/
    public Map<Long, Long> loadChecklistIdMap(String projectID)
    {
        Map<Long, Long> result = new HashMap<Long, Long>();
        Cursor cursor = database.query(
            "Checklist",
            new String[]
            {
                "checklistId",
                "_id"
            },
            "projectId = ? and hasBeenUploaded = ?",
            new String[] {projectID, "1"},
            null,
            null,
            null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.put(cursor.getLong(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** get checklist comment by sv id
     * @Return ChecklistComment object*/
    public InspectionComment findChecklistComment(long serverId)
    {
        Cursor cursor = database.query(
            "ChecklistComment",
            InspectionComment.COLUMNS,
            "commentId = ?",
            new String[]
            {
                String.valueOf(serverId)
            },
            null,
            null,
            null);
        // commentId is the server id. When more than one row matches, only the first is used, and
        // null is returned when none does.
        cursor.moveToFirst();
        InspectionComment retVal = null;
        if ( !cursor.isAfterLast() )
        {
            retVal = new InspectionComment(cursor);
        }
        cursor.close();
        return retVal;
    }

    /** load registry pages. Result is a map in the form of
     * [key: fileNameOnly value: FileAttachment object]*/
    public Map<String, FileAttachment> loadRegistryPages()
    {
        Map<String, FileAttachment> result = new HashMap<String, FileAttachment>();
        Cursor cursor = database.query(
            "RegistryPage",
            FileAttachment.COLUMNS,
            null,
            null,
            null,
            null,
            null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            FileAttachment attach = new FileAttachment(cursor);
            // The key is the text after the last "/" of the URL, so ".../plans/a.pdf" becomes
            // "a.pdf". Two pages whose URLs end in the same file name share a key, and the one
            // read later replaces the earlier.
            result.put(attach.getUrl().substring(attach.getUrl().lastIndexOf("/") + 1), attach);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** used to search the hub forms*/
    public List<WelsaZa> searchDalroTraForms(String projectId, ProjectForm dalroTra, FloorPlan dalroTraFloorPlan, ListColumn dalroTraLocationColumn,
                                                     ListColumn orderByColumn, String searchText, SnagLocation searchTextBoxLocation, String searchTextBoxState,
                                                     String searchTextBoxSignee, String searchTextBoxSubcontractor, String searchTextBoxTradePackage, boolean showUnplaced)
    {
        String searchString = "%%";
        if (searchText != null && !searchText.equals(""))
        {
            searchString = "%" + searchText + "%";
        }
        List<String> criteria = new ArrayList();
        // The LEFT OUTER JOINs to locations, packages, signees and fields can yield several rows
        // for one form. The GROUP BY added at the end collapses them back to one row per form.
        String query = "SELECT t0.* FROM DalroTraForm t0 LEFT OUTER JOIN DalroTraFormLocation t2 ON t0._id = t2.dalroTraForm LEFT OUTER JOIN DalroTraFormPackage t3 ON t0._id =  t3.dalroTraForm LEFT OUTER JOIN TradePackage t4 ON (t3.subcontractorCode = t4.subcontractorCode AND t3.packageCode = t4.officialCode) LEFT OUTER JOIN DalroTraFormSignee t5 ON t0._id = t5.dalroTraForm LEFT OUTER JOIN DalroTraFormField t6 ON t0._id = t6.dalroTraForm JOIN DalroTra t7 ON t0.registryConfigId = t7.dalroTraId" + " WHERE";

        query += " t0.projectId = ?";
        criteria.add(projectId);

        query += " AND t0.registryConfigId = ?";
        criteria.add(dalroTra.getRegistryId());

        if (dalroTra.getLongTitleFieldId() != null)
        {
            // A registry row with no long title field still matches, so forms are not dropped just
            // because that column is null.
            query += " AND (t7.longTitleFieldId = ? or t7.longTitleFieldId IS NULL)";
            criteria.add(dalroTra.getLongTitleFieldId());
        }

        // A null or empty searchText leaves the pattern at "%%", which adds no text clause.
        // Otherwise the text is matched as a substring, and any % or _ it contains acts as a LIKE
        // wildcard.
        if (!searchString.equals("%%"))
        {
            query += " AND (t0.prefix LIKE ?";
            criteria.add(searchString);

            query += " OR t0.number LIKE ?";
            criteria.add(searchString);

            query += " OR t6.fieldString LIKE ?";
            criteria.add(searchString);

            query += " OR t0._id IN (SELECT dalroTraForm FROM DalroTraFormPackage WHERE packageCode LIKE ?)";
            criteria.add(searchString);

            query += " OR t0._id IN (SELECT dalroTraForm FROM DalroTraFormPackage WHERE subcontractorCode LIKE ?)";
            criteria.add(searchString);

            query += " OR t0._id IN (SELECT dalroTraForm FROM DalroTraFormSignee WHERE signee LIKE ?)";
            criteria.add(searchString);

            // This closing parenthesis ends the OR group opened at "t0.prefix LIKE". The number of
            // ? markers must stay equal to the eight entries added to criteria, in the same order.
            query += " OR t0._id IN (SELECT dalroTraForm FROM DalroTraFormField WHERE fieldString LIKE ? OR fieldListAsString LIKE ?))";
            criteria.add(searchString);
            criteria.add(searchString);
        }
        if (dalroTraFloorPlan != null)
        {
            query += " AND t2.floorPlanId = ?";
            criteria.add(dalroTraFloorPlan.getPlanId());
        }
        // The state, signee, subcontractor and trade package filters apply only when a location is
        // given. Without a location they are ignored.
        if (searchTextBoxLocation != null)
        {
            query += " AND t2.fieldLocationA = ?";
            // A null part of the location is bound as null, and "= null" matches no row in SQL, so
            // every part A to D must be set for any form to match.
            criteria.add(searchTextBoxLocation.getLocationA());

            query += " AND t2.fieldLocationB = ?";
            criteria.add(searchTextBoxLocation.getLocationB());

            query += " AND t2.fieldLocationC = ?";
            criteria.add(searchTextBoxLocation.getLocationC());

            query += " AND t2.fieldLocationD = ?";
            criteria.add(searchTextBoxLocation.getLocationD());

            if (searchTextBoxState != null)
            {
                query += " AND t0.state = ?";
                criteria.add(searchTextBoxState);
            }
            if ((searchTextBoxSignee != null) && (!searchTextBoxSignee.equals("Not Set")))
            {
                query += " AND t5.signee = ?";
                criteria.add(searchTextBoxSignee);
            }
            else if ((searchTextBoxSignee != null) && (searchTextBoxSignee.equals("Not Set")))
            {
                query += " AND t5.signee IS NULL";
            }
            if ((searchTextBoxSubcontractor != null) && (!searchTextBoxSubcontractor.equals("Not Set")))
            {
                query += " AND t3.subcontractorCode = ?";
                criteria.add(searchTextBoxSubcontractor);
            }
            else if ((searchTextBoxSubcontractor != null) && (searchTextBoxSubcontractor.equals("Not Set")))
            {
                query += " AND t3.subcontractorCode IS NULL";
            }
            if ((searchTextBoxTradePackage != null) && (!searchTextBoxTradePackage.equals("Not Set")))
            {
                query += " AND t3.packageCode = ?";
                criteria.add(searchTextBoxTradePackage);
            }
            else if ((searchTextBoxTradePackage != null) && (searchTextBoxTradePackage.equals("Not Set")))
            {
                query += " AND t3.packageCode IS NULL";
            }
        }
        if (showUnplaced)
        {
            // Both plan coordinates equal to -1 mark a form that has not been placed on a plan.
            query += " AND t0.planX == -1";
            query += " AND t0.planY == -1";
        }
        query += " GROUP BY t0._id ORDER BY t0.number COLLATE NOCASE";

        List<WelsaZa> result = new ArrayList<WelsaZa>();
        Cursor cursor = this.database.rawQuery(query, (String[])criteria.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.add(new WelsaZa(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** Return a list of floor plans and object comprising of the floor plan information.*/
    public List<FloorPlan> loadFloorPlans(String projectCode, String filter, String planGroup)
    {
        List<FloorPlan> result = new ArrayList<FloorPlan>();
        String searchString = "%%";
        if (filter != null && !filter.equals(""))
        {
            searchString = "%" + filter + "%";
        }
        // The project is matched by its projectID text, while the join uses the numeric _id. The
        // plan group must match exactly before the filter is applied to name or group.
        Cursor cursor = database.rawQuery(
            "select t1._id, t1.project, t1.locationTagHeader, t1.locationTagSubText, t1.planId, t1.planName, t1.estimatedFileSizeFromServer, t1.planDownloadUrl, t1.planGroup from Project t0 join FloorPlan t1 on t0._id = t1.project where t0.projectID = ? and t1.planGroup = ? and (t1.planName like ? or t1.planGroup like ?) order by t1.planName",
                new String[]
                {
                    projectCode,
                    planGroup,
                    searchString,
                    searchString
                });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.add(new FloorPlan(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** load the attachments for the snagList Activity*/
    public List<Object> loadSnagAttachments(String projectID, String sigNeeToInclude, boolean limitBySignee, boolean otherFilterOn,
        boolean includeComplete)
    {
        List<Object> result = new ArrayList<Object>();
        List<String> criteria = new ArrayList<String>();
        // Each optional clause starts with WHERE if nothing came before it, otherwise with AND.
        // prevSelectionMade keeps the generated SQL valid.
        String base = "SELECT t0.*, t1.projectId, t1.norbenixSnagId FROM SnagFileAttachment t0 join Snag t1 ON t0.snag = t1._id";

        boolean prevSelectionMade = false;
        if (projectID != null)
        {
            base += " WHERE t1.projectId = ? ";
            criteria.add(projectID);
            prevSelectionMade = true;
        }
        if (limitBySignee)
        {
            if (!prevSelectionMade)
            {
                base += " WHERE t1.signee = ? ";
            }
            else
            {
                base += " AND t1.signee = ? ";
            }
            criteria.add(sigNeeToInclude);
            prevSelectionMade = true;
        }
        if (otherFilterOn)
        {
            if (!prevSelectionMade)
            {
                base += " WHERE" + " (";
            }
            else
            {
                base += " AND" + " (";
            }
            // The status values are bound as parameters. COMPLETE joins the open-status group only
            // when includeComplete is set, and the group closes with ")" in both branches.
            base += "t1.snagStatus == ?";
            criteria.add("ISSUED");

            base += " OR t1.snagStatus == ?";
            criteria.add("ACTIONED");

            if (includeComplete)
            {
                base += " OR t1.snagStatus == ?)";
                criteria.add("COMPLETE");
            }
            else
            {
                base += ")";
            }
        }
        Cursor cursor = database.rawQuery(base, criteria.toArray(new String[0]));

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.add(new SnagRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** Delete hub help and hub forms floor plan that are no longer in the system*/
    public void deleteOrphanHelpImages()
    {
        CrashReporter.logEvent("removeOldDalroTraImages", "Delete old hub eform backgrounds / help document images");

        // get a mapping of all hub help docs in the system
        Map<String, HubDocument> hubDocs = loadHubHelpDocuments();

        // get all help doc images from the internal directory
        File directory = FileUtils.getHubEformDocumentsDir(context);

        // iterate though all the files from the internal directory and delete them if they don't exist in the system
        if (directory != null) for (File file : directory.listFiles()) if (hubDocs.size() > 0 && !hubDocs.containsKey(file.getName()))
        {
            // The logged text includes the boolean returned by delete(), so a failed delete is
            // still logged, as "false".
            CrashReporter.logEvent("HUB-EFORM", "HubEform helpdoc file deleted successfully : " +
                file.delete());
        }
    }

    /** Mark the comments, files and reminder of a registry form as ready to upload*/
    public void markFormsReadyForUpload(WelsaZa item, String formID, NSDictionary photoIDLocalToServerIDMap, String tabSetId)
    {
        // Comments, files and the reminder are keyed by the local hub form id and project. Each
        // row is then rewritten to carry the server formID.
        List<WelsaZaComment> comments = loadDalroTraFormComments(item.getHubFormId(), item.getProjectId());
        for (WelsaZaComment comment : comments)
        {
            ContentValues values = new ContentValues();
            values.put("hubFormId", formID);
            values.put("isReadyForUpload", true);
            database.update(
                    "DalroTraFormComment",
                    values,
                    "_id = ?",
                    new String[] {String.valueOf(comment.getId())});
        }
        for (Attachment fileAtach : queryUnuploadedHubFormFiles(item.getHubFormId(), item.getProjectId()))
        {
            ContentValues values = new ContentValues();

            values.put("hubFormId", formID);
            // A file tied to a field is marked ready only once its field id maps to a server id,
            // and its fieldId is replaced with that id. Unmapped files get only the new hubFormId,
            // so they stay not ready.
            if (fileAtach.getFieldId() != null)
            {
                NSObject serverId = photoIDLocalToServerIDMap.T(fileAtach.getFieldId());
                String oldKey = serverId != null ? serverId.toString() : null;
                if (oldKey != null)
                {
                    values.put("fieldId", oldKey);
                    values.put("isReadyForUpload", true);
                }
            }
            else
            {
                values.put("isReadyForUpload", true);
            }
            database.update(
                    "DalroTraFormFile",
                    values,
                    "_id = ?",
                    new String[] { String.valueOf(fileAtach.getRowId()) });
        }
        ItemNotification tabReminder = findHubReminderItem(item.getHubFormId(), item.getProjectId(), "registry",
            tabSetId);
        if (tabReminder != null)
        {
            ContentValues values = new ContentValues();
            values.put("itemId", formID);
            database.update(
                    "HubReminderItem",
                    values,
                    "_id = ?",
                    new String[] {String.valueOf(tabReminder.getRowId())});
        }
    }

    /** Method to retrieve a list of pending uploads from the registry form
     * @Param NONE
     * @Return List<Map<String, Object>>*/
    public List<Map<String, Object>> getRegistryUploadCounts()
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // A form is pending if it was never uploaded, or if it was uploaded and its state was
        // edited after the last sync. The counts are grouped per registry and ordered by title.
        Cursor cursor = database.rawQuery(
            "select t0.registryConfigId, t1.title, count(t0._id) as count from WelsaZa t0 join Registry t1 on t0.registryConfigId = t1.registryId where (t0.hasBeenUploaded = ? OR (t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)) group by t0.registryConfigId order by t1.title",
                new String[] {"0", "1", "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            long registryId = cursor.getLong(0);
            String registryTitle = cursor.getString(1);
            int registryPendingUploadCount = cursor.getInt(2);

            Map<String, Object> registryPendingUploadDetails = new HashMap<String, Object>();
            registryPendingUploadDetails.put("REGISTRY_CONFIG_ID", registryId);
            registryPendingUploadDetails.put("REGISTRY_NAME", registryTitle);
            registryPendingUploadDetails.put("COUNT", registryPendingUploadCount);

            result.add(registryPendingUploadDetails);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** Load categories by project */
    public List<CategoryRecord> loadCategories(long projectID)
    {
        List<CategoryRecord> result = new ArrayList<CategoryRecord>();
        Cursor cursor =
            database.query(
                "Category",
                CategoryRecord.COLUMNS,
                "project = ? ",
                new String[] {String.valueOf(projectID)},
                null,
                null,
                null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.add(new CategoryRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** load location - floor plan map for this project
     * @Param String projectID
     * @Return a Map of [Key = projectID + locations A to D, value = planID]*/
    public Map<String, String> loadLocationFloorPlanMap(String projectID)
    {
        Map<String, String> result = new HashMap<String, String>();
        Cursor cursor =
            database.rawQuery(
                "select t0.locationA, t0.locationB, t0.locationC, t0.locationD, t2.planId from LookupLocationItem t0 join Location t1 on t0.lookupLocation = t1._id join FloorPlan t2 on t0.floorplan = t2._id where t1.projectId = ?",
                new String[] {projectID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            // The key is the plain concatenation projectID + A + B + C + D with no separator, so
            // "P1","ab","c" and "P1","a","bc" give the same key. A null part appears as "null".
            result.put(projectID + cursor.getString(0) + cursor.getString(1) + cursor.getString(2)
                + cursor.getString(3), cursor.getString(4));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /** get comment counts per checklist id
     * @Param NONE
     * @Return a Map of [key = checklistId value = commentCount]*/
    public Map<Long, Integer> countCommentsByChecklist()
    {
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        // Comments can hang directly off a checklist or off one of its items. The first query
        // counts direct comments per checklist.
        Cursor cursor = database.rawQuery(
            "select t1._id, count(t0._id) as count from ChecklistComment t0 join Checklist t1 on " +
            "t0.checklistId = t1._id group by t1._id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.put(cursor.getLong(0), cursor.getInt(1));
            cursor.moveToNext();
        }
        cursor.close();
        cursor =
                database
                        .rawQuery(
                                "select t2._id, count(t0._id) as count from ChecklistComment t0 join" +
                                " ChecklistItem t1 on t0.checklistItemId = t1._id join Checklist " +
                                "t2 on t1.checklistId = t2._id group by t2._id",
                                null);
        // The second query counts item-level comments per checklist and adds them to the direct
        // counts. For example, 2 direct and 3 on items give 5. Checklists with no comments are
        // absent from the map.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            long id = cursor.getLong(0);
            if (result.containsKey(id))
            {
                Integer previousCount = result.get(id);
                int baseCount = previousCount != null ? previousCount : 0;

                result.put(id, baseCount + cursor.getInt(1));
            }
            else
            {
                result.put(id, cursor.getInt(1));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Finds list items of one field whose text contains searchValue, in insertion order. A null or
     * empty value matches every item of the field.
     */
    public List<RegistryFieldItem> searchFieldListItems(long fieldID, String searchValue)
    {
        List<RegistryFieldItem> result = new ArrayList<RegistryFieldItem>();
        String searchText = "%%";
        if (searchValue != null && !searchValue.equals(""))
        {
            searchText = "%" + searchValue + "%";
        }
        Cursor cursor = database.rawQuery(
                "select t0.* from FieldListItem t0 where t0.registryField = ? and t0.itemText like ?"
                        + " order by t0._id", new String[] { String.valueOf
                        (fieldID), searchText });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.add(new RegistryFieldItem(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Uses the same pending rule as the upload counts: never uploaded, or uploaded and edited
     * since sync.
     */
    public List<WelsaZa> loadPendingDalroTraForms()
    {
        List<WelsaZa> result = new ArrayList<WelsaZa>();
        Cursor cursor =
            database.rawQuery(
                "select * from DalroTraForm where (hasBeenUploaded = ? OR (hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?))",
                    new String[] {"0", "1", "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            result.add(new WelsaZa(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the closest earlier hold-enabled item config in the checklist whose item answer is
     * "1", meaning the highest sortOrder below itemSortOrder, or null if there is none.
     */
    public ChecklistItem findPreviousChecklistItemConfig(long lTLid, int itemSortOrder)
    {
        ChecklistItem result = null;

        Cursor cursor =
            database.rawQuery(
                "Select t0.*"
                    + "From ChecklistItemConfig t0 "
                    + "join ChecklistItem t1 on t0.itemId = t1.checklistItemConfigId "
                    + "where t1.answer = ? and t0.holdEnabled = ? and t1.checklistId = ? and t0.sortOrder < ? order by t0.sortOrder DESC LIMIT ?",
                new String[] {"1", "1", String.valueOf(lTLid), String.valueOf(itemSortOrder),
                    "1"});

        cursor.moveToFirst();
        if ( !cursor.isAfterLast() )
        {
            result = new ChecklistItem(cursor);
        }

        cursor.close();

        return result;
    }
    //endregion

}
