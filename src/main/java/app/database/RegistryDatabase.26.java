package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist2.ChecklistAttachment;
import app.checklist2.InspectionFieldValue;
import checklistconfig.Checklist;
import app.form3.FieldLocation;
import hubform.HubFormFile;
import app.form3.WelsaZaField;
import app.form2.HubDocument;
import app.form2.ProjectForm;
import inspection.ChecklistComment;
import inspection.ChecklistField;
import app.registry2.RegistryDefinition;
import app.registry2.RegistrySection;
import welsaza.Attachment;
import app.registry.RegistryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import model2.DrawingPlan;
import snag.SnagComment;
import snag.Signee;
import snag.SnagCommentRecord;
import model2.WorkflowState;

import app.util.FileUtils;
import app.util.CrashReporter;

public class RegistryDatabase {

    private final Context context;
    private final SQLiteDatabase database;

    public int countNorbenix(String projectId, WorkflowState workflowState, String signee, String subcontractor,
                          String officialCode, Date dueFrom, Date dueTo, String category, boolean showRemedialWorks, boolean filterRemedialWorks, String category2, String signeeFilter, boolean includeNew, boolean filterChecklist, long checklistId){
        // Counts norbenix on the same filters as getSnagCountsByFloorPlan. The inner join to
        // FloorPlan means a snag whose floorPlanId matches no plan is never counted.
        String sql = "select count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId";
        List<String> args = new ArrayList<String>();
        if(filterChecklist){
            // A checklist item may link a snag by its server id or by its local id, so both are
            // matched. A snag linked through more than one checklist row is counted once per row.
            sql += " JOIN ChecklistItemSnag t2 on t2.snagId = t0.norbenixSnagId or t2.snagId = t0.snagLocalId" +
                    " JOIN ChecklistItem t3 on t2.checklistItemId = t3._id" +
                    " JOIN Checklist t4 on t3.checklistId = t4._id" +
                    " JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId";
            // Every later clause is appended inside this opening parenthesis. The closing one is
            // added just before the query runs.
            sql += " where (t4.projectId = ?";
        }else{
            sql += " where (t0.projectId = ?";
        }
        args.add(projectId);
        // Any workflow state other than TO_CLOSE or TO_SIGNOFF, including null, filters on ISSUED.
        String status = "ISSUED";
        if(workflowState == WorkflowState.TO_CLOSE){
            status = "ACTIONED";
        }
        if(workflowState == WorkflowState.TO_SIGNOFF){
            status = "COMPLETE";
        }
        if(includeNew){
            // IN_PROGRESS also matches ACTIONED. With includeNew it also matches "New", so the
            // list is for example ISSUED, ACTIONED, New.
            if(workflowState == WorkflowState.IN_PROGRESS){
                sql += " and( t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                args.add(status);
                args.add("ACTIONED");
                args.add("New");
            }else{
                sql += " and( t0.snagStatus = ? or t0.snagStatus = ?)";
                args.add(status);
                args.add("New");
            }
        }else{
            if(workflowState == WorkflowState.IN_PROGRESS){
                sql += " and( t0.snagStatus = ? or t0.snagStatus = ?)";
                args.add(status);
                args.add("ACTIONED");
            }else{
                sql += " and t0.snagStatus = ?";
                args.add(status);
            }
        }
        // Either flag gives the same filter. The role id is fixed in the SQL, not bound as an
        // argument.
        if(showRemedialWorks || filterRemedialWorks){
            sql += " and t0.createdRoleId = 9";
        }
        // When both signeeFilter and signee are set, both must equal t0.signee. If they differ,
        // the count is zero.
        if(signeeFilter != null){
            sql += " and t0.signee = ?";
            args.add(signeeFilter);
        }
        if(signee != null){
            sql += " and t0.signee = ?";
            args.add(signee);
        }
        if(subcontractor != null){
            sql += " and t0.subcontractor = ?";
            args.add(subcontractor);
        }
        if(officialCode != null){
            sql += " and t0.tpOfficialCode = ?";
            args.add(officialCode);
        }
        // Dates are compared as epoch milliseconds. Both bounds are inclusive.
        if(dueFrom != null){
            sql += " and t0.dueDate >= ?";
            args.add(String.valueOf(dueFrom.getTime()));
        }
        if(dueTo != null){
            sql += " and t0.dueDate <= ?";
            args.add(String.valueOf(dueTo.getTime()));
        }
        if(category != null){
            sql += " and t0.category = ?";
            args.add(category);
        }
        if(category2 != null){
            sql += " and t0.category2 = ?";
            args.add(category2);
        }
        // A checklistId of zero or less means no checklist restriction, even when filterChecklist
        // is true.
        if(filterChecklist && checklistId > 0){
            sql += " and t5.checklistId = ?";
            args.add(String.valueOf(checklistId));
        }
        sql += ")";
        String[] argsStrings = new String[args.size()];
        argsStrings = args.toArray(argsStrings);
        Cursor cursor = database.rawQuery(sql,argsStrings);
        int count = 0;
        // A count query always returns one row, so the guard only protects against an empty
        // cursor.
        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public app.form3.ItemNotification getReminderItem2(String itemId){
        // Returns the first row for the item id, or null if there is none.
        Cursor cursor = database.query("HubReminderItem",app.form3.ItemNotification.COLUMNS,"itemId = ?",new String[]{itemId},null,null,null);
        cursor.moveToFirst();
        app.form3.ItemNotification item = null;
        if(!cursor.isAfterLast()){
            item = new app.form3.ItemNotification(cursor);
        }
        cursor.close();

        return item;
    }

    public List<RegistryItem> searchRegistries(String projectId, String searchValue){
        List<RegistryItem> registries = new ArrayList<RegistryItem>();

        // An empty or null search becomes "%%", which matches every non-null title. The search
        // text goes into LIKE unescaped, so a "%" or "_" typed by the user acts as a wildcard.
        String searchValueLower = "%%";
        if(searchValue != null && !searchValue.equals("")){
            searchValueLower = "%" + searchValue + "%";
        }

        Cursor cursor = database.query("Registry", RegistryDefinition.PROJECTION,"projectId = ? and registryActive = ? and title like ?",new String[]{projectId,"1",searchValueLower},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            RegistryItem item = new RegistryItem();
            item.readFromLegacyCursor(cursor);
            registries.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        // Results from the Registry table come first, then those from DalroTra. The two tables
        // are read by different cursor readers.
        cursor = database.query("DalroTra",ProjectForm.COLUMNS,"projectId = ? and dalroTraActive = ? and title like ?",new String[]{projectId,"1",searchValueLower},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            RegistryItem item = new RegistryItem();
            item.readFromCursor(cursor);
            registries.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        return registries;
    }

    public List<Checklist> searchChecklistConfigs(String projectId, String searchValue){
        List<Checklist> checklists = new ArrayList<Checklist>();

        String searchValueLower = "%%";
        if(searchValue != null && !searchValue.equals("")){
            searchValueLower = "%" + searchValue + "%";
        }

        // Configs are ordered by group. An ungrouped config falls back to its own name as the
        // group key, so it sorts among the groups.
        Cursor cursor = database.query("ChecklistConfig", Checklist.COLUMNS,"projectId = ? and checklistName like ?",new String[]{projectId,searchValueLower},null,null,"IFNULL(checklistGroup,checklistName) asc,checklistName asc");
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Checklist checklist = new Checklist(cursor);
            checklists.add(checklist);
            cursor.moveToNext();
        }
        cursor.close();

        return checklists;
    }

    /**
     * For each attachment, both files are deleted from the upload directory and then its
     * WelsaZaFile row. The row is deleted even when a file is missing or could not be
     * deleted. A null map deletes nothing but is still logged.
     */
    public void deleteWelsaZaFiles2(Map<String,Attachment> attachments){
        CrashReporter.logEvent("EFORM","start WelsaZaFile deletion");

        File dir = FileUtils.getImageUploadDir(context);
        if (attachments != null){
            for (Attachment attachment : attachments.values()) {
                String imagePath = dir.getPath() + File.separator + attachment.getFileDisplayName();
                File fileOne = new File(imagePath);
                if (fileOne.exists()){
                    boolean imageFileDeleted = fileOne.delete();
                    CrashReporter.logEvent("EFORMS","Eform image file deleted successfully : " + imageFileDeleted);
                }

                imagePath = dir.getPath() + File.separator + attachment.getThumbnailUrl();
                fileOne = new File(imagePath);
                if (fileOne.exists()){
                    boolean imageFileDeleted = fileOne.delete();
                    CrashReporter.logEvent("EFORMS","Eform thumbnail file deleted successfully : " + imageFileDeleted);
                }

                database.delete("WelsaZaFile", "_id = ?", new String[]{String.valueOf(attachment.getAttachmentRowId())});
            }
        }

        CrashReporter.logEvent("EFORM","completed WelsaZaFile deletion");
    }

    public long updateFormLocation(FieldLocation formLocation, DrawingPlan floorPlan){
        ContentValues values = new ContentValues();
        values.put("fieldLocationA",formLocation.getLocationA());
        values.put("fieldLocationB",formLocation.getLocationB());
        values.put("fieldLocationC",formLocation.getLocationC());
        values.put("fieldLocationD",formLocation.getLocationD());
        values.put("floorPlanId",floorPlan.getPlanId());

        // Returns the number of rows updated, so 0 means no location row has that id.
        return database.update("DalroTraFormLocation", values, "_id = ?", new String[]{String.valueOf(formLocation.getRowId())});
    }

    public List<WelsaZaField> getSignatureFields(String projectId){
        List<WelsaZaField> formFields = new ArrayList<WelsaZaField>();
        List<String> args = new ArrayList<String>();
        args.add(projectId);
        args.add("1");
        args.add("signature");
        String[] argsStrings = new String[args.size()];
        argsStrings = args.toArray(argsStrings);

        // Only signature fields that already hold a value, on forms visible to the user, are
        // returned.
        Cursor cursor = database.rawQuery("select t0.* from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? and t1.isVisibleToUser = ? and t0.fieldValueId IS NOT NULL and t0.typeOfField = ?", argsStrings);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            WelsaZaField field = new WelsaZaField(cursor);
            formFields.add(field);
            cursor.moveToNext();
        }
        cursor.close();

        return formFields;
    }

    /**
     * A checklistId of -1 means "not set". When both ids are given, only checklistId is stored.
     * When both are -1, the comment is stored with neither.
     */
    public void insertChecklistComment(String projectId, ChecklistComment checklistComment, long checklistId, long checklistItemId){
        String createdBy = "";
        String createdByRole = checklistComment.getCreatedByRole();
        String createdByFirstName = checklistComment.getCreatedByFirstName();
        String createdByLastName = checklistComment.getCreatedByLastName();

        ContentValues values = new ContentValues();
        values.put("uniqueKey",checklistComment.getUniqueKey());
        values.put("commentId",checklistComment.getCommentId());
        values.put("comment",checklistComment.getComment());
        values.put("createdDate",checklistComment.getCreatedDate());
        createdBy = appendQualifiers(createdByRole, createdByFirstName, createdByLastName);
        values.put("createdBy",createdBy);
        // The comment is stored as already uploaded, so it is never queued for upload again.
        values.put("hasBeenUploaded",true);
        if(checklistId != -1){
            values.put("checklistId",checklistId);
        }else if(checklistItemId != -1){
            values.put("checklistItemId",checklistItemId);
        }
        values.put("projectId", projectId);
        values.put("inspectionDataId",checklistComment.getInspectionDataId());
        if(checklistComment.getInspectionsItemId() != null){
            values.put("inspectionsItemId",checklistComment.getInspectionsItemId());
        }
        database.insert("ChecklistComment",null,values);
    }

    public void deleteNewSnagComment(SnagComment comment){
        database.delete("NewSnagComment" , "_id = ?" , new String[] {String.valueOf(comment.getId())});

    }

    public Set<Long> getUploadedFormLocationIds(String projectId){
        Set<Long> uploadedFormFieldIds = new HashSet<Long>();
        Cursor cursor = database.rawQuery("select t0._id from WelsaZaLocation t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?",new String[]{projectId,"1"});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            uploadedFormFieldIds.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();

        return uploadedFormFieldIds;
    }

    public List<Object> getUploadableFormFiles(String projectId){
        List<Object> uploadableFormFiles = new ArrayList<Object>();
        List<String> args = new ArrayList<String>();
        args.add("1");
        args.add(projectId);
        args.add("file");
        // The placeholders bind in this order: hasBeenUploaded, then signee, then fileType. Any
        // clause added to the SQL must keep the argument list in the same order.
        String[] argsStrings = args.toArray(new String[]{});
        // The join to the signee table can return the same file once for each matching signee row.
        String sql = "SELECT t0.* FROM DalroTraFormFile t0 " +
                "join " + "DalroTraForm t1 ON t0.hubFormId = t1.hubFormId " +
                "join " + "DalroTraFormSignee t2 ON t1._id = t2.dalroTraForm " +
                "WHERE t0.hasBeenUploaded = ? AND t2.signee != ? ";
        sql += " AND t0.fileType != ?";
        Cursor cursor = database.rawQuery(sql, argsStrings);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            HubFormFile welsaZaFile = new HubFormFile(cursor);
            uploadableFormFiles.add(welsaZaFile);
            cursor.moveToNext();
        }
        cursor.close();

        return uploadableFormFiles;
    }

    public Map<Long,InspectionFieldValue> getChecklistFileMap(long checklistId){
        final List<InspectionFieldValue> fields = getChecklistFields(checklistId);
        Map<Long,InspectionFieldValue> fieldMap = new HashMap<Long,InspectionFieldValue>();
        for(InspectionFieldValue field : fields){
            // Fields are keyed by field definition id. If two fields share a definition, the later
            // one replaces the earlier.
            fieldMap.put(field.getInspectionsFieldDefId(),field);
        }
        return fieldMap;
    }

    public List<Map<String, Object>> getSnagCountsByFloorPlan(String projectId, WorkflowState workflowState, String signee, String subcontractor,
                                                              String officialCode, Date dueFront, Date dueTo, String category, boolean showRemedialWorks, boolean filterRemedialWorks, String category2, String signeeFilter, boolean filterChecklist, long checklistId){
        // Same filter as countNorbenix but grouped per plan, and with no includeNew option, so "New"
        // norbenix never count here. Each filter adds its clause and its argument together, so the
        // placeholders and the args list stay in step.
        String sql = "select t1.*, count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId";
        List<String> args = new ArrayList<String>();
        if(filterChecklist){
            sql += " JOIN ChecklistItemSnag t2 on t2.snagId = t0.norbenixSnagId or t2.snagId = t0.snagLocalId" +
                    " JOIN ChecklistItem t3 on t2.checklistItemId = t3._id" +
                    " JOIN Checklist t4 on t3.checklistId = t4._id" +
                    " JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId";
            sql += " where (t4.projectId = ?";
        }else{
            sql += " where (t0.projectId = ?";
        }
        args.add(projectId);
        String status = "ISSUED";
        if(workflowState == WorkflowState.TO_CLOSE){
            status = "ACTIONED";
        }
        if(workflowState == WorkflowState.TO_SIGNOFF){
            status = "COMPLETE";
        }
        if(workflowState == WorkflowState.IN_PROGRESS){
            sql += " and (t0.snagStatus = ? or t0.snagStatus = ?)";
            args.add(status);
            args.add("ACTIONED");
        }else{
            sql += " and t0.snagStatus = ?";
            args.add(status);
        }
        if(showRemedialWorks || filterRemedialWorks){
            sql += " and t0.createdRoleId = 9";
        }
        if(signeeFilter != null){
            sql += " and t0.signee = ?";
            args.add(signeeFilter);
        }
        if(signee != null){
            sql += " and t0.signee = ?";
            args.add(signee);
        }
        if(subcontractor != null){
            sql += " and t0.subcontractor = ?";
            args.add(subcontractor);
        }
        if(officialCode != null){
            sql += " and t0.tpOfficialCode = ?";
            args.add(officialCode);
        }
        if(dueFront != null){
            sql += " and t0.dueDate >= ?";
            args.add(String.valueOf(dueFront.getTime()));
        }
        if(dueTo != null){
            sql += " and t0.dueDate <= ?";
            args.add(String.valueOf(dueTo.getTime()));
        }
        if(category != null){
            sql += " and t0.category = ?";
            args.add(category);
        }
        if(category2 != null){
            sql += " and t0.category2 = ?";
            args.add(category2);
        }
        if(filterChecklist && checklistId > 0){
            sql += " and t5.checklistId = ?";
            args.add(String.valueOf(checklistId));
        }
        // Rows are grouped by planName, not planId. Plans that share a name merge into one row,
        // and DrawingPlan is read from whichever row SQLite picks for that group.
        sql += ") group by t1.planName order by t1.planName";

        List<Map<String, Object>> planCountList = new ArrayList<Map<String, Object>>();
        String[] argsStrings = new String[args.size()];
        argsStrings = args.toArray(argsStrings);
        Cursor cursor = database.rawQuery(sql,argsStrings);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            DrawingPlan plan = new DrawingPlan(cursor);
            // Column 9 is the "count" alias. This assumes FloorPlan has exactly nine columns ahead
            // of it in "t1.*"; any column added to FloorPlan shifts this index.
            int count = cursor.getInt(9);
            Map<String, Object> planCount = new HashMap<String, Object>();
            planCount.put("FLOORPLAN", plan);
            planCount.put("COUNT", count);
            planCountList.add(planCount);
            cursor.moveToNext();
        }
        cursor.close();

        return planCountList;
    }

    public List<app.form3.ItemNotification> getAllReminderItems(){
        List<app.form3.ItemNotification> items = new ArrayList<app.form3.ItemNotification>();

        Cursor cursor = database.query("HubReminderItem",app.form3.ItemNotification.COLUMNS,null,null,null,null,"date asc");
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            app.form3.ItemNotification item = new app.form3.ItemNotification(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        return items;
    }

    public List<RegistrySection> getRegistryEmailDistributions(long registryId){
        List<RegistrySection> emailDistributions = new ArrayList<RegistrySection>();
        Cursor cursor = database.rawQuery("select * from RegistryEmailDistribution where (registry = ?)", new String[]{String.valueOf(registryId)});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            RegistrySection emailDistribution = new RegistrySection(cursor);
            emailDistributions.add(emailDistribution);
            cursor.moveToNext();
        }
        cursor.close();

        return emailDistributions;
    }

    public List<RegistryItem> getSortedRegistries(String projectId, String searchValue){
        List<RegistryItem> registries = new ArrayList<RegistryItem>();

        String searchValueLower = "%%";
        if(searchValue != null && !searchValue.equals("")){
            searchValueLower = "%" + searchValue + "%";
        }

        Cursor cursor = database.query("Registry", RegistryDefinition.PROJECTION,"projectId = ? and registryActive = ? and title like ?",new String[]{projectId,"1",searchValueLower},null,null,"IFNULL(formGroup,title) asc,title asc");
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            RegistryItem item = new RegistryItem();
            item.readFromLegacyCursor(cursor);
            registries.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        cursor = database.query("DalroTra",ProjectForm.COLUMNS,"projectId = ? and dalroTraActive = ? and title like ?",new String[]{projectId,"1",searchValueLower},null,null,"IFNULL(formGroup,title) asc,title asc");
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            RegistryItem item = new RegistryItem();
            item.readFromCursor(cursor);
            registries.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        // The combined list is re-sorted by label, case-insensitively. This overrides the
        // per-table SQL ordering, including the grouping.
        Collections.sort(registries, new Comparator<RegistryItem>() {
            @Override
            public int compare(RegistryItem r1, RegistryItem r2) {
                // A null title falls back to the reference. If both are null, compareToIgnoreCase
                // throws.
                String r1Label = r1.getTitle() != null ? r1.getTitle() : r1.getReference();
                String r2Label = r2.getTitle() != null ? r2.getTitle() : r2.getReference();

                return r1Label.compareToIgnoreCase(r2Label);
            }
        });

        return registries;
    }

    public void deleteSnagComments(Map<String,SnagCommentRecord> snagComments) {
        CrashReporter.logEvent("NORBENIX","start snag comments deletion");

        if (snagComments != null){
            for (SnagCommentRecord comment: snagComments.values()) {
                database.delete("SnagComment" , "_id = ?" , new String[] {String.valueOf(comment.getId())});
            }
        }

        CrashReporter.logEvent("NORBENIX","completed snag comments deletion");
    }

    /**
     * Only non-null location parts are written. The floor plan is looked up only when all four
     * parts are present; the key joins the project number and the four parts with no separator.
     */
    public void updateFormLocationFields(Long registryId, form.Form f, String projectNumber, boolean isPhaseOneProject, Map<String,String> hubFormLocationFloorPlanMap){
        String locationA = null;
        String locationB = null;
        String locationC = null;
        String locationD = null;
        ContentValues values = new ContentValues();
        if(f.getLocationA() != null){
            locationA = f.getLocationA();
            values.put("fieldLocationA",f.getLocationA());
        }
        if(f.getLocationB() != null){
            locationB = f.getLocationB();
            values.put("fieldLocationB",f.getLocationB());
        }
        if(f.getLocationC() != null){
            locationC = f.getLocationC();
            values.put("fieldLocationC",f.getLocationC());
        }
        if(f.getLocationD() != null){
            locationD = f.getLocationD();
            values.put("fieldLocationD",f.getLocationD());
        }

        if(locationA != null && locationB != null && locationC != null && locationD != null){
            String key = projectNumber + locationA + locationB + locationC + locationD;
            String fId = hubFormLocationFloorPlanMap.get(key);
            if(fId != null){
                values.put("floorPlanId",fId);
            }
        }

        // Nothing is written for phase one projects, or when no value is set. The registryId is
        // used as the DalroTraFormLocation row id.
        if (!isPhaseOneProject && values.size() > 0){
            database.update("DalroTraFormLocation",values,"_id = ?",new String[]{String.valueOf(registryId)});
        }
    }

    public List<HubDocument> getHelpDocuments(){
        List<HubDocument> helpDocuments = new ArrayList<HubDocument>();
        Cursor cursor = database.query("DalroTraHelpDocument", HubDocument.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            HubDocument helpDocument = new HubDocument(cursor);
            helpDocuments.add(helpDocument);
            cursor.moveToNext();
        }
        cursor.close();
        return helpDocuments;
    }

    public long insertChecklistField(ChecklistField checklistField, long checklistId){
        ContentValues values = new ContentValues();
        values.put("uniqueKey",checklistField.getUniqueKey());
        values.put("inspectionsFieldDefId",checklistField.getInspectionsFieldDefId());
        values.put("inspectionsFieldTypeDefId",checklistField.getInspectionsFieldTypeDefId());
        values.put("fieldFormat",0);
        // The usernames are fixed placeholders, and both client dates are set to the time of
        // insertion.
        values.put("createdUsername","notused");
        values.put("dateCreatedClient",new Date().getTime());
        values.put("dateLastEditedClient",new Date().getTime());
        values.put("lastEditedUsername","notused");
        if(checklistField.getValue() != null){
            // The type id selects the value column. Each cast assumes the value's Java type
            // matches its field type, so a mismatch throws ClassCastException. Unknown type ids
            // store no value.
            int fieldTypeId = checklistField.getInspectionsFieldTypeDefId().intValue();
            if(fieldTypeId == 0x01) values.put("valueText",checklistField.getValue().toString());
            else if(fieldTypeId == 0x03) values.put("valueInteger",(Integer)checklistField.getValue());
            else if(fieldTypeId == 0x04) values.put("valueDecimal",(Double)checklistField.getValue());
            else if(fieldTypeId == 0x02) values.put("valueBoolean",(Boolean)checklistField.getValue());
            else if(fieldTypeId == 0x05) values.put("valueDate",(Long)checklistField.getValue());
        }
        values.put("hasBeenUploaded",true);
        values.put("hasBeenEdited",false);
        values.put("checklistId",checklistId);

        return database.insert("ChecklistField",null,values);
    }

    public List<Signee> getSignees(long projectId){
        List<Signee> signees = new ArrayList<Signee>();
        Cursor cursor = database.query("Signee", Signee.COLUMNS,"project = ? ",new String[]{String.valueOf(projectId)},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Signee signee = new Signee(cursor);
            signees.add(signee);
            cursor.moveToNext();
        }
        cursor.close();
        return signees;
    }

    public Map<String,Long> getFormFileIdsByKey(String projectSiteId, String dalroTraId){
        Map<String,Long> uploadedFormFileIds = new HashMap<String,Long>();
        Cursor cursor = null;
        // With a hub registry id, files are matched through their form's project and upload flag.
        // Without one, they are matched on the file's own projectId and flag. If two files share a
        // uniqueKey, the last one read wins.
        if(dalroTraId != null) {
            cursor = database.rawQuery("select t0.uniqueKey, t0._id from DalroTraFormFile t0 join DalroTraForm t1 on t0.hubFormId = t1.hubFormId JOIN DalroTra t2 ON t1.registryConfigId = t2.dalroTraId where t1.projectId = ? and t1.hasBeenUploaded = ? and t2.dalroTraId = ?", new String[]{projectSiteId, "1", dalroTraId});
        }else{
            cursor = database.query("DalroTraFormFile", new String[]{"uniqueKey","_id"},"projectId = ? and hasBeenUploaded = ?", new String[]{projectSiteId, "1"},null,null,null);
        }
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            uploadedFormFileIds.put(cursor.getString(0),cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();

        return uploadedFormFileIds;
    }

    public ChecklistAttachment getChecklistFile(long fileId){
        Cursor cursor = database.query("ChecklistFile",ChecklistAttachment.columnNames,"_id = ?",new String[]{String.valueOf(fileId)},null,null,null);
        cursor.moveToFirst();
        ChecklistAttachment file = null;
        if(!cursor.isAfterLast()){
            file = new ChecklistAttachment(cursor);
        }
        cursor.close();
        return file;
    }

}
