package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import form.Form;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import model2.CostCode;
import model2.DrawingPlan;
import model2.DownloadedPlan;
import model2.OfflineSnagUpdateItem;
import model2.Project;
import model2.Signee;
import model2.Snag;
import model2.WorkflowState;

import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;

import app.model.Attachment;
import app.model.FieldListItem;
import app.model.FormEmailItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaPackage;
import app.model.types.ListColumn;
import app.form2.ProjectForm;
import app.form3.FieldLocation;
import app.ncr2.Ncr;
import app.ncr2.SyveLix;
import app.ncr2.NcrFile;
import app.ncr2.NcrFilter;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.ChecklistItemSnag;
import app.checklist2.Inspection;
import app.registry2.RegistryDefinition;
import app.registry2.RegistrySection;

public class RegistryDatabase {

    private final Context context;
    private final SQLiteDatabase database;

    /**
     * Runs the whole wipe in one transaction, so the table deletes commit together. Plan image
     * files removed from disk are not part of that transaction and stay deleted even if it never
     * commits. Config tables are cleared only when deleteFiles is true.
     */
    public void clearPlanImages(boolean deleteFiles) {
        database.beginTransaction();
        
        // Uploaded checklist, registry and hub registry data and all project data are cleared
        // before the plan images, in this order.
        deleteUploadedChecklistData();
        clearUploadedRegistryForms();
        clearUploadedDalroTraForms();
        deleteAllProjectData();

        for (DownloadedPlan downloadedPlan : getPlanImages()) {
            String downloadPlanUrl = downloadedPlan.getPlanDownloadUrl();
            String planFilename = downloadPlanUrl.substring(downloadPlanUrl.lastIndexOf("/") + 1);
            File directoryPath = FileUtils.getPlansDir(context);

            File planFile = new File(directoryPath, planFilename);
            // A plan whose file was never downloaded is skipped. Its PlanImages row is still
            // removed by the bulk delete below.
            if (planFile.exists()) {
                boolean fileDeleted = planFile.delete();
                CrashReporter.logEvent("PLANIMAGE", "Plan image file deleted successfully : " + fileDeleted);
            }
        }
        // The rows go only after the loop, because getPlanImages reads this table to find which
        // files to remove.
        database.delete("PlanImages", null, null);
        clearUnsubmittedNorbenix();
        clearUploadedNcrs();
        if (deleteFiles) {
            clearConfigTables();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns every stored project. The list is empty, never null, when the table has no rows.
     */
    public List<Project> getProjects2() {
        List<Project> projectList = new ArrayList<>();
        Cursor cursor = database.query("Project", Project.COLUMNS,
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            projectList.add(new Project(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return projectList;
    }

    // <editor-fold desc="Registry utils" defaultstate="collapsed">
    public Set<Long> getRegistryFieldIdsUploaded(String projectId) {
        // Only list items on forms already uploaded for this project are included. Booleans are
        // stored as 1/0, hence the "1" argument. A set, so a field with several list items appears
        // once.
        Set<Long> fieldIds = new HashSet<>();
        String query = "select t0.welsaZaField from WelsaZaFieldListItem t0" +
                " join WelsaZaField t1 on t0.welsaZaField = t1._id " +
                "JOIN WelsaZa t2 ON t1.welsaZa = t2._id where t2.projectId = ?" +
                " and t2.hasBeenUploaded = ?";
        String[] args = new String[]{ projectId, "1" };
        Cursor cursor = database.rawQuery(query, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fieldIds.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();

        return fieldIds;
    }

    public Map<Long, List<FieldListItem>> getRegistryFieldListItemsByProject(String projectId) {
        // Groups the uploaded forms' list items by their registry form field id. Fields with no
        // items have no key, so callers get null from get() for them, not an empty list.
        Map<Long, List<FieldListItem>> fieldListItemMap = new HashMap<>();
        String query = "select t0.* from WelsaZaFieldListItem t0" +
                " join WelsaZaField t1 on t0.welsaZaField = t1._id " +
                "JOIN WelsaZa t2 ON t1.welsaZa = t2._id where t2.projectId = ?" +
                " and t2.hasBeenUploaded = ?";
        String[] args = new String[]{ projectId, "1" };
        Cursor cursor = database.rawQuery(query, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FieldListItem fieldListItem = new FieldListItem(cursor);
            // The first item for a field creates its list, and later items append to it. Items
            // keep the cursor's row order within each list.
            if (fieldListItemMap.containsKey(fieldListItem.getWelsaZaFieldId())) {
                Objects.requireNonNull(fieldListItemMap.get(fieldListItem.getWelsaZaFieldId())).add(fieldListItem);
            } else {
                List<FieldListItem> fieldListItemList = new ArrayList<>();
                fieldListItemList.add(fieldListItem);
                fieldListItemMap.put(fieldListItem.getWelsaZaFieldId(), fieldListItemList);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return fieldListItemMap;
    }

    public void queueAutoIssueEmail(WelsaZa form, String formId) {
        // An auto-issue email is queued only for a form that was closed locally since the last
        // sync. Any other state or unedited form does nothing.
        if (form.isStateHasBeenEditedSinceSync() && form.getState().equals("closed")) {
            RegistryDefinition registry = getRegistry(form.getProjectId(), form.getRegistryTypeId());

            List<RegistrySection> emailDistributionSections = getRegistryEmailDistributions(registry.getId());
            // Without email distribution sections on the registry there is no one to send to, so
            // nothing is queued.
            if (emailDistributionSections == null || emailDistributionSections.size() <= 0) {
                return;
            }
            FormEmailItem formEmailItem = loadAutoIssueEmailItem(form);
            // An item already queued for this form stops here, so repeated saves of a closed form
            // queue one email, not several.
            if (formEmailItem != null) {
                return;
            }

            ContentValues values = new ContentValues();
            // Uploaded forms are keyed by their stored server form id. Forms not yet uploaded use
            // the caller's formId instead.
            if (form.isHasBeenUploaded()) {
                values.put("formId", form.getFormId());
            } else {
                values.put("formId", formId);
            }
            values.put("projectId", form.getProjectId());
            values.put("registryTypeId", form.getRegistryTypeId());
            values.put("visualFormId", form.getVisualId());
            values.put("visualRegistryName", registry.getTitle());
            WelsaZaPackage welsaZaPackage = getWelsaZaPackage(form.getRowId());
            // The subcontractor code is written only when the form has a package with a code.
            // Otherwise the column is left unset.
            if (welsaZaPackage != null && welsaZaPackage.getSubcontractorCode() != null) {
                values.put("issueSubcontractorCode", welsaZaPackage.getSubcontractorCode());
            }
            database.insert("WelsaZaAutoIssueEmailItem", null, values);
        }
    }

    public Map<Long, Integer> countFormFilesByForm() {
        Map<Long, Integer> countMap = new HashMap<>();
        // Keyed by WelsaZa row _id, but files join on the formId text column. Forms without
        // files get no entry, not a zero.
        String query = "select t1._id, count(t0._id) as count from WelsaZaFile t0 join WelsaZa t1 on t0.formId = t1.formId group by t1.formId";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            countMap.put(cursor.getLong(0), cursor.getInt(1));
            cursor.moveToNext();
        }
        cursor.close();

        return countMap;
    }

    public app.form3.WelsaZaField getDalroTraFormField(long hubFormId, String registryFieldId) {
        app.form3.WelsaZaField formField = null;
        String selection = "registryFieldId = ? AND dalroTraForm = ?";
        String[] args = new String[]{ registryFieldId, String.valueOf(hubFormId) };
        // Returns the first matching field for this hub form, or null when there is none.
        Cursor cursor = database.query(true, "DalroTraFormField",
                app.form3.WelsaZaField.COLUMNS, selection, args,
                null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            formField = new app.form3.WelsaZaField(cursor);
        }
        cursor.close();

        return formField;
    }

    // </editor-fold>

    // <editor-fold desc="Checklist utils" defaultstate="collapsed">
    public int countChecklistItems(String projectId, String checklistId) {
        // Counts items only if the checklist belongs to the given project. A checklist from
        // another project yields 0.
        String query = "select count(t0._id) as count from ChecklistItem t0 join Checklist t1 on t0.checklistId = t1._id where t1.projectId = ? and t0.checklistId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{ projectId, checklistId });
        cursor.moveToFirst();
        int count = 0;
        // A count query always returns one row. The check keeps 0 as the result if the cursor is
        // somehow empty.
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    public ChecklistAnswer getChecklistItem2(long checklistItemId) {
        Cursor cursor = database.query("ChecklistItem",
                ChecklistAnswer.columnNames, "_id = ?",
                new String[]{ String.valueOf(checklistItemId) }, null, null, null);
        cursor.moveToFirst();
        ChecklistAnswer checklistAnswer = null;
        if (!cursor.isAfterLast()) {
            checklistAnswer = new ChecklistAnswer(cursor);
        }
        cursor.close();
        return checklistAnswer;
    }
    
    /**
     * Besides the new subcontractor, marks the checklist as edited with the user and client time
     * in epoch milliseconds, so it is picked up as a local change.
     */
    public void updateChecklistSubcontractor2(Inspection inspection, String subcontractorCode, String username) {
        Date dt = new Date();
        ContentValues values = new ContentValues();
        values.put("subcontractorCode", subcontractorCode);
        values.put("hasBeenEdited", Boolean.TRUE);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", dt.getTime());
        database.update("Checklist", values, "_id = ?", new String[]{ String.valueOf(inspection.getRowId()) });
    }

    public void updateChecklistSignature(long inspectionTag, long sigId, String newSignatureName, String username) {
        Date dt = new Date();
        ContentValues values = new ContentValues();
        values.put("signatureName", newSignatureName);
        database.update("ChecklistFile", values, "_id = ?", new String[]{ String.valueOf(sigId) });
        values = new ContentValues();
        values.put("hasBeenEdited", Boolean.TRUE);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", dt.getTime());
        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(sigId)});
    }

    /**
     * Keyed by checklist row id. Checklists with no items are absent from the map rather than
     * mapped to 0.
     */
    public Map<Long, Integer> countChecklistItemsByChecklist2() {
        Map<Long, Integer> countMap = new HashMap<>();
        String query = "select t0.checklistId, count(t0._id) as count from ChecklistItem t0 join Checklist t1 on t0.checklistId = t1._id group by t1.checklistId";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long checklistId = cursor.getLong(0);
            int count = cursor.getInt(1);
            countMap.put(checklistId, count);
            cursor.moveToNext();
        }
        cursor.close();

        return countMap;
    }

    public Map<String, ChecklistItemSnag> getChecklistItemNorbenix(String subcontractorCode, long inspectionTag, WorkflowState workflowState) {
        List<String> argsList = new ArrayList<>();
        String query = "SELECT t0.* FROM ChecklistItemSnag t0 JOIN ChecklistItem"
                + " t1 ON t0.checklistItemId = t1._id"
                + " JOIN Checklist t2 ON t1.checklistId = t2._id"
                + " WHERE  t2.projectId = ? and t2.tag = ?";
        argsList.add(subcontractorCode);
        argsList.add(String.valueOf(inspectionTag));
        if (workflowState != null) {
            query += " and t0.snagStatus = ?";
            // A TO_CLOSE filter matches norbenix in status "ACTIONED". Any other non-null state
            // matches "ISSUED". A null state applies no status filter.
            argsList.add(workflowState == WorkflowState.TO_CLOSE ? "ACTIONED" : "ISSUED");
        }
        String[] args = argsList.toArray(new String[argsList.size() - 1]);
        Cursor cursor = database.rawQuery(query, args);
        cursor.moveToFirst();
        // Keyed by snag id, so a later row with the same snag id replaces the earlier one.
        Map<String, ChecklistItemSnag> snagMap = new HashMap<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            ChecklistItemSnag snag = new ChecklistItemSnag(cursor);
            snagMap.put(snag.getSnagId(), snag);
            cursor.moveToNext();
        }
        cursor.close();

        return snagMap;
    }

    public void deleteChecklistConfigsForProject(String projId) {
        // All deletes commit together. Any exception skips setTransactionSuccessful, and the
        // finally block then rolls everything back.
        database.beginTransaction();
        try {
            // Child config rows are found by joining through ChecklistConfig. They must go before
            // ChecklistConfig itself, or they could no longer be matched and would be left behind.
            String query = "DELETE FROM ChecklistItemConfig WHERE _id IN" +
                    " (SELECT t0._id FROM ChecklistItemConfig t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklistId = t1.checklistId WHERE t1.projectId = ?)";
            database.execSQL(query, new Object[]{ projId });

            query = "DELETE FROM ChecklistFieldConfig WHERE _id IN" +
                    " (SELECT t0._id FROM ChecklistFieldConfig t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklistId = t1.checklistId WHERE t1.projectId = ?)";
            database.execSQL(query, new Object[]{ projId });

            query = "DELETE FROM ChecklistSignatureConfig WHERE _id IN" +
                    " (SELECT t0._id FROM ChecklistSignatureConfig t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklist = t1.checklistId WHERE t1.projectId = ?)";
            database.execSQL(query, new Object[]{ projId });

            query = "DELETE FROM ChecklistHelpDocument WHERE _id IN" +
                    " (SELECT t0._id FROM ChecklistHelpDocument t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklistId = t1.checklistId WHERE t1.projectId = ?)";
            database.execSQL(query, new Object[]{ projId });

            query = "DELETE FROM ChecklistConfig WHERE projectId = ?";
            database.execSQL(query, new Object[]{ projId });

            // The second pass applies the same child-first order to configs whose projectId no
            // longer exists in Project. This removes leftovers from projects deleted without this
            // call.
            query = "DELETE FROM ChecklistItemConfig WHERE _id IN (" +
                    "SELECT t0._id FROM ChecklistItemConfig t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklistId = t1.checklistId WHERE t1.projectId IN" +
                    " (SELECT DISTINCT t0.projectId FROM ChecklistConfig t0 WHERE t0.projectId" +
                    " NOT IN (SELECT DISTINCT Project.projectId FROM project)))";
            database.execSQL(query);


            query = "DELETE FROM ChecklistFieldConfig WHERE _id IN (" +
                    "SELECT t0._id FROM ChecklistFieldConfig t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklistId = t1.checklistId WHERE t1.projectId IN" +
                    " (SELECT DISTINCT t0.projectId FROM ChecklistConfig t0 WHERE t0.projectId" +
                    " NOT IN (SELECT DISTINCT Project.projectId FROM project)))";
            database.execSQL(query);

            query = "DELETE FROM ChecklistSignatureConfig WHERE _id IN (" +
                    "SELECT t0._id FROM ChecklistSignatureConfig t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklist = t1.checklistId WHERE t1.projectId IN" +
                    " (SELECT DISTINCT t0.projectId FROM ChecklistConfig t0 WHERE t0.projectId" +
                    " NOT IN (SELECT DISTINCT Project.projectId FROM project)))";
            database.execSQL(query);

            query = "DELETE FROM ChecklistHelpDocument WHERE _id IN (" +
                    "SELECT t0._id FROM ChecklistHelpDocument t0" +
                    " JOIN ChecklistConfig t1 ON t0.checklistId = t1.checklistId WHERE t1.projectId IN" +
                    " (SELECT DISTINCT t0.projectId FROM ChecklistConfig t0 WHERE t0.projectId" +
                    " NOT IN (SELECT DISTINCT Project.projectId FROM project)))";
            database.execSQL(query);

            // The orphaned parent configs go last, for the same reason as above.
            query = "DELETE FROM ChecklistConfig WHERE projectId IN" +
                    " (SELECT DISTINCT t0.projectId FROM ChecklistConfig t0" +
                    " WHERE t0.projectId" +
                    " NOT IN (SELECT DISTINCT Project.projectId FROM project))";
            database.execSQL(query);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    // </editor-fold>

    // <editor-fold desc="NCR utils" defaultstate="collapsed">
    public void insertSnagComment(Snag snag, String comment, String userName) {
        // Times are stored in UTC, and utcDates = "1" records that, so readers know this date is
        // not local time.
        ContentValues values = new ContentValues(6);
        values.put("snagId", snag.getNorbenixSnagId());
        values.put("projectId", snag.getProjectId());
        values.put("comment", comment);
        values.put("by", userName);
        Date dt = new Date();
        values.put("dateCommentMade", DateUtils.toUtcTime(dt.getTime()));
        values.put("utcDates", "1");
        database.insert("NewSnagComment", null, values);
    }

    public void setNcrItemHasPhotos(String projectId, String ncrFormId, boolean hasPhotos) {
        ContentValues values = new ContentValues(1);
        // Stores the photo or file flag for one NCR, matched by project and NCR id together.
        values.put("hasPhotosOrFiles", hasPhotos);
        database.update("NcrItem", values, "projectId = ? and ncrItemId = ?", new String[]{ projectId, ncrFormId });
    }

    public void updateNcrItem(String ncrId, String ncrDate, Signee signee, CostCode costCode,
                              String ncrDetail, SyveLix category, double locationX,
                              double locationY, String projectId, Date targetDate) {
        // Category, cost code, signee and target date are optional. When null, their columns keep
        // their stored values instead of being cleared.
        ContentValues values = new ContentValues();
        if (category != null) {
            values.put("category", category.getCategoryName());
        }
        if (costCode != null) {
            values.put("subcontractorCode", costCode.getSubcontractorCode());
            values.put("subcontractorDesc", costCode.getSubcontractorDesc());
            values.put("tradePackageCode", costCode.getOfficialCode());
            values.put("tradePackageDesc", costCode.getOfficialDescription());
        }
        values.put("details", ncrDetail);
        values.put("title", ncrDate);
        values.put("planX", locationX);
        values.put("planY", locationY);
        // Any edit resets uploaded to false, so the NCR is sent again on the next sync.
        values.put("uploaded", Boolean.FALSE);
        if (signee != null) {
            values.put("recordedBy", signee.getSigneeName());
        }
        if (targetDate != null) {
            // The target date is stored as epoch milliseconds.
            values.put("targetDate", targetDate.getTime());
        }
        database.update("NcrItem", values, "projectId = ? and ncrItemId = ?", new String[]{ projectId, ncrId });
    }

    public List<NcrFile> getNcrFiles(String projId, String ncrId) {
        List<NcrFile> ncrFileList = new ArrayList<>();
        String whereClause = "projectId = ? and ncrId = ?";
        String[] whereArgs = new String[]{ projId, ncrId };
        Cursor cursor = null;

        // A null NCR id returns an empty list without querying. Results are newest first by
        // fileDate.
        if (ncrId != null) {
            cursor = database.query("NcrFile", NcrFile.columns,
                    whereClause, whereArgs, null, null, "fileDate desc");
        }
        if (cursor == null) {
            return ncrFileList;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NcrFile ncrFile = new NcrFile(cursor);
            ncrFileList.add(ncrFile);
            cursor.moveToNext();
        }
        cursor.close();
        return ncrFileList;
    }

    public Attachment getWelsaZaFile(long fileRowId) {
        Attachment attachment = null;
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(fileRowId) };
        // Returns null when no file row has this id.
        Cursor cursor = database.query("WelsaZaFile", Attachment.ATTACHMENT_COLUMNS,
                selection, selectionArgs, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            attachment = new Attachment(cursor);
        }
        cursor.close();
        return attachment;
    }

    public void updateChecklistFileAttachment(ChecklistAttachment attachment, long attachmentId) {
        ContentValues values = new ContentValues();
        values.put("attachmentId", attachmentId);
        values.put("hasBeenUploaded", Boolean.TRUE);
        // The unique key depends on the level. A checklist-level file with attachmentId 42 and
        // inspection data 7 gets "42-7". An item-level file with item 3 gets "42-7-3". If the
        // checklist id is positive it wins. If neither id is positive the key is left unchanged.
        if (attachment.getChecklistId() > 0) {
            values.put("uniqueKey", attachmentId + "-" + attachment.getInspectionDataId());
        } else if (attachment.getChecklistItemId() > 0) {
            values.put("uniqueKey",
                    attachmentId + "-" + attachment.getInspectionDataId() + "-" + attachment.getInspectionsItemId());
        }
        database.update("ChecklistFile", values, "_id = ?", new String[]{ String.valueOf(attachment.getId()) });
    }

    public void deleteOfflineSnagUpdate(OfflineSnagUpdateItem offlineSnagUpdateItem) {
        database.delete("OfflineSnagUpdateItem", "_id = ?", new String[]{ String.valueOf(offlineSnagUpdateItem.getId()) });
    }

    public long insertSpecialSignee2(Form item, long registryRowId, String departmentCode) {
        // Returns -1 when the form has no signee, since nothing is inserted then.
        long rowId = -1;
        if (item.getSignee() != null) {
            // One special signee field per department: the key is "specialSignee-" plus the
            // department code. For example, "QA" gives "specialSignee-QA".
            String uniqueKey = "specialSignee-" + departmentCode;
            ContentValues values = new ContentValues();
            values.put("fieldValueId", uniqueKey);
            values.put("typeOfField", "signee");
            values.put("registryFieldId", "special_signeeEnabled");
            values.put("dalroTraForm", registryRowId);
            values.put("hasBeenEditedSinceSync", Boolean.FALSE);
            // The field row is inserted first because the signee row points at its id. SQLite
            // insert returns -1 on failure, and that value is stored as the reference.
            long hubFormFieldRowId = database.insert("DalroTraFormField", null, values);

            values = new ContentValues();
            values.put("dalroTraForm", registryRowId);
            values.put("dalroTraFormField", hubFormFieldRowId);
            values.put("signee", item.getSignee());
            rowId = database.insert("DalroTraFormSignee", null, values);
        }
        return rowId;
    }
    // </editor-fold>

    // <editor-fold desc="General utils" defaultstate="collapsed">
    public String formatCellValue(app.form3.WelsaZa listItem, DrawingPlan drawingPlan,
                                  ListColumn listColumn, SimpleDateFormat dateFormat,
                                  Map<Long, app.form3.Signee> managerMap, Map<Long, CostCode> costCodePackageMap,
                                  Map<Long, FieldLocation> locationMap, String targetDateKey,
                                  Map<Long, app.form3.WelsaZaField> welsaZaFieldMap) {
        // Each fixed column falls back to a "NO ... SET" label when its value is missing or empty.
        String stringValue = null;
        if (listColumn == ListColumn.DATE_CREATED) {
            stringValue = dateFormat.format(listItem.getCreatedDate());
        } else if (listColumn == ListColumn.FORM_STATE) {
            stringValue = listItem.getState();
            if (stringValue == null || stringValue.equals("")) {
                stringValue = "NO STATE SET";
            }
        } else if (listColumn == ListColumn.MANAGER) {
            app.form3.Signee manager = managerMap.get(listItem.getId());
            if (manager != null) {
                stringValue = manager.getSignee();
            }
            if (stringValue == null || stringValue.equals("")) {
                stringValue = "NO MANAGER SET";
            }
        } else if (listColumn == ListColumn.SUBCONTRACTOR) {
            CostCode listItemCostCode = costCodePackageMap.get(listItem.getId());
            if (listItemCostCode != null) {
                stringValue = listItemCostCode.getSubcontractorDesc() + " - " + listItemCostCode.getSubcontractorCode();
            }
            if (stringValue == null || stringValue.equals("")) {
                stringValue = "NO SUBCONTRACTOR SET";
            }
        } else if (listColumn == ListColumn.PACKAGE) {
            CostCode listItemCostCode = costCodePackageMap.get(listItem.getId());
            if (listItemCostCode != null) {
                stringValue = listItemCostCode.getOfficialDescription() + " - " + listItemCostCode.getOfficialCode();
            }
            if (stringValue == null || stringValue.equals("")) {
                stringValue = "NO PACKAGE SET";
            }
        } else if (listColumn == ListColumn.LOCATION) {
            FieldLocation location = locationMap.get(listItem.getId());
            if (location != null) {
                stringValue = buildLocationDescription(drawingPlan, location);
            }
            if (stringValue == null || stringValue.equals("")) {
                stringValue = "NO LOCATION SET";
            }
        }
        
        // Columns COL0 to COL4 take the form's field value. They use it only when a target date
        // key and a non-empty field map are supplied, and otherwise show "-".
        if (listColumn == ListColumn.COL0 || listColumn == ListColumn.COL1
                || listColumn == ListColumn.COL2 || listColumn == ListColumn.COL3
                || listColumn == ListColumn.COL4) {
            if (targetDateKey != null && welsaZaFieldMap != null && welsaZaFieldMap.size() > 0) {
                app.form3.WelsaZaField dalroTraFormField = welsaZaFieldMap.get(listItem.getId());
                if (dalroTraFormField != null) {
                    stringValue = dalroTraFormField.getStringValue();
                }
            }
            if (stringValue == null || stringValue.equals("")) {
                stringValue = "-";
            }
        }

        // Columns not handled above, with no value set, show "UNKNOWN VALUE".
        return (stringValue == null) ? "UNKNOWN VALUE" : stringValue;
    }

    public String formatGroupValue(Ncr listItem, NcrFilter filterType,
                                   SimpleDateFormat dateFormat) {
        String groupValueString = null;
        if (filterType == NcrFilter.DATE_OF_OCCURRENCE) {
            groupValueString = dateFormat.format(listItem.getOccurrenceDate());
        } else if (filterType == NcrFilter.CATEGORY) {
            groupValueString = listItem.getCategory();
            if (groupValueString == null || groupValueString.equals("")) {
                groupValueString = "NO CATEGORY SET";
            }
        } else if (filterType == NcrFilter.RAISED_FOR) {
            // RAISED_FOR looks up the package by subcontractor code, and PACKAGE looks it up by
            // official code. The two labels put the code first, unlike the cell labels, which put
            // the description first.
            CostCode raisedForPackage = findTradePackageByCode(listItem.getProjectId(),
                    "subcontractorCode", listItem.getSubcontractorCode());
            if (raisedForPackage != null) {
                groupValueString = raisedForPackage.getSubcontractorCode() + " - " + raisedForPackage.getSubcontractorDesc();
            }
            if (groupValueString == null || groupValueString.equals("")) {
                groupValueString = "NO RAISED FOR SET";
            }
        } else if (filterType == NcrFilter.PACKAGE) {
            CostCode tradePackage = findTradePackageByCode(listItem.getProjectId(),
                    "officialCode", listItem.getTradePackageCode());
            if (tradePackage != null) {
                groupValueString = tradePackage.getOfficialCode() + " - " + tradePackage.getOfficialDescription();
            }
            if (groupValueString == null || groupValueString.equals("")) {
                groupValueString = "NO PACKAGE SET";
            }
        } else if (filterType == NcrFilter.MANAGER) {
            groupValueString = listItem.getRecordedBy();
            if (groupValueString == null || groupValueString.equals("")) {
                groupValueString = "NO MANAGER SET";
            }
        }

        return (groupValueString == null) ? "UNKNOWN VALUE" : groupValueString;
    }

    public String getColumnValue(ProjectForm form, ListColumn targetColumn) {
        // Maps COL0 to COL4 to the form's configured field id. Any other column gives null.
        return (targetColumn == ListColumn.COL0) ? form.getCol0FieldId() :
                targetColumn == ListColumn.COL1 ? form.getCol1FieldId() :
                        targetColumn == ListColumn.COL2 ? form.getCol2FieldId() :
                                targetColumn == ListColumn.COL3 ? form.getCol3FieldId() :
                                        targetColumn == ListColumn.COL4 ? form.getCol4FieldId() :
                                                null;
    }

    public Map<Long, WelsaZaField> getEditedWelsaZaFields() {
        Map<Long, WelsaZaField> welsaZaFieldMap = new HashMap<>();
        // Only fields edited since the last sync are returned. The map is keyed by form id, so a
        // form with several edited fields keeps only the last one read.
        String query = "select t0.* from WelsaZaField t0 join WelsaZa t1 on" +
                " t0.welsaZa = t1._id where t0.hasBeenEditedSinceSync = ?";
        Cursor cursor = database.rawQuery(query, new String[]{ "1" });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WelsaZaField welsaZaField = new WelsaZaField(cursor);
            welsaZaFieldMap.put(welsaZaField.getWelsaZaId(), welsaZaField);
            cursor.moveToNext();
        }

        cursor.close();

        return welsaZaFieldMap;
    }
    // </editor-fold>
}
