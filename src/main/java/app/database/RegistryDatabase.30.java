package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist2.ChecklistAnswer;
import app.checklist2.InspectionComment;
import formdata.FormRecord;
import form2.FieldColumn;
import hubconfig.Form;
import form2.FormField;
import form2.PageInfo;
import app.form3.FieldLocation;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model2.CostCode;
import model2.DrawingPlan;
import model.Project;
import model2.SnagLocation;
import app.model.WelsaZaComment;
import app.model.types.GroupBy;

public class RegistryDatabase {

    private final Context context;
    private final SQLiteDatabase database;

    public Map<String, WelsaZaField> getDalroTraFormFieldMap(String projectId, String registryConfigId) {
        Map<String, WelsaZaField> map = new HashMap();

        // The key column joins the form row id and the field id with a dash, so form 12 and field
        // "f7" give "12-f7"; if two rows share a key, the later row replaces the earlier one in
        // the map.
        Cursor c = this.database.rawQuery("select t0.*, t0.dalroTraForm || \"-\" || t0.registryFieldId, t0.fieldString from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? AND t1.registryConfigId = ?", new String[]{projectId, registryConfigId});
        c.moveToFirst();
        while(!c.isAfterLast()) {
            WelsaZaField dalroTraFormField = new WelsaZaField(c);
            // the first column after the field's own columns holds the "form-field" key
            String varKey = c.getString(WelsaZaField.COLUMNS.length);
            map.put(varKey, dalroTraFormField);
            c.moveToNext();
        }
        c.close();

        return map;
    }

    public Map<Long, WelsaZa> getUploadedForms(String projectId) {
        Map<Long, WelsaZa> forms = new HashMap();
        Cursor c = this.database.query("DalroTraForm", WelsaZa.COLUMNS, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            WelsaZa form = new WelsaZa(c);
            forms.put(form.getId(), form);
            c.moveToNext();
        }
        c.close();
        return forms;
    }

    public ChecklistAnswer getChecklistItem(long id) {
        Cursor c = this.database.query("ChecklistItem", ChecklistAnswer.columnNames, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        ChecklistAnswer item = null;
        if (!c.isAfterLast()) {
            item = new ChecklistAnswer(c);
        }
        c.close();
        return item;
    }

    /**
     * Builds one summary row per floor plan, or per plan group, with status counts in TAB1 and
     * TAB2. Bind values must follow the order of the "?" marks in the SQL text: first the
     * select-list statuses, then the filter values, then the project id, then the search pattern,
     * then the parent group.
     */
    public List<Map<String, Object>> getFloorPlanSummaries(Long projectId, String filterSignee,
                                                           String filterSubcontractor, String filterTradePackage,
                                                           Date filterDueFrom, Date filterDueTo,String filterCategory,
                                                           boolean showAll,boolean filterRole,String filterCategory2,
                                                           boolean useIssuedCount,String filterParentGroup,String filterSigneeOwner,
                                                           String searchQuery,boolean ignoreGrouping,boolean isOrderedForChecklists,long checklistId) {

        String tab2;
        List<Object> queryData = new ArrayList();
        StringBuilder filterClause = new StringBuilder();
        List<String> filterVals = new ArrayList();
        List<Map<String, Object>> summaryList = new ArrayList();
        String searchFilter;
        if (searchQuery != null && !searchQuery.equals("")) {
            searchFilter = "%" + searchQuery + "%";
        } else {
            searchFilter = "%%";
        }

        String query = "select t1.*,";
        // Rows are merged by planGroup only when there is no search text, grouping is not ignored
        // and no parent group is given. This must match the group by chosen further down, or the
        // label will not fit the rows being counted.
        if (!(!searchFilter.equals("%%") || ignoreGrouping)) {
            if (filterParentGroup == null) {
                query = query + " ifnull(t1.planGroup,planName) as floorplan";
            } else {
                query = query + " t1.planName as floorplan";
            }
        } else {
            query = query + " t1.planName as floorplan";
        }

        // Each branch adds its status values to queryData right away, because these placeholders
        // come before every filter placeholder in the SQL.
        if (useIssuedCount) {
            query = query + ", sum(case when t0.snagStatus = ? Then 1 else 0 end) as tab1";
            queryData.add("ISSUED");
        } else if (showAll) {
            query = query + ", sum(case when t0.snagStatus = ? OR t0.snagStatus = ? Then 1 else 0 end) as tab1";
            queryData.add("ACTIONED");
            queryData.add("ISSUED");
            tab2 = "COMPLETE";
            query = query + ", sum(case when t0.snagStatus = ? Then 1 else 0 end) as tab2";
            queryData.add(tab2);
        } else {
            query = query + ", sum(case when t0.snagStatus = ? Then 1 else 0 end) as tab1";
            queryData.add("ISSUED");
            tab2 = "ACTIONED";
            query = query + ", sum(case when t0.snagStatus = ? Then 1 else 0 end) as tab2";
            queryData.add(tab2);
        }

        // This condition uses a literal role id rather than a bound value, so it adds nothing to
        // filterVals.
        if (showAll || filterRole) {
            filterClause.append(" and t0.createdRoleId = 9");
        }
        if (filterSigneeOwner != null) {
            filterClause.append(" and t0.signee = ?");
            filterVals.add(filterSigneeOwner);
        }
        if (filterSignee != null) {
            filterClause.append(" and t0.signee = ?");
            filterVals.add(filterSignee);
        }
        if (filterSubcontractor != null) {
            filterClause.append(" and t0.subcontractor = ?");
            filterVals.add(filterSubcontractor);
        }
        if (filterTradePackage != null) {
            filterClause.append(" and t0.tpOfficialCode = ?");
            filterVals.add(filterTradePackage);
        }
        if (filterDueFrom != null) {
            filterClause.append(" and t0.dueDate >= ?");
            filterVals.add(String.valueOf(filterDueFrom.getTime()));
        }
        if (filterDueTo != null) {
            filterClause.append(" and t0.dueDate <= ?");
            filterVals.add(String.valueOf(filterDueTo.getTime()));
        }
        if (filterCategory != null) {
            filterClause.append(" and t0.category = ?");
            filterVals.add(filterCategory);
        }
        if (filterCategory2 != null) {
            filterClause.append(" and t0.category2 = ?");
            filterVals.add(filterCategory2);
        }

        // In this branch the filter clause goes inside each half of the union subquery, not after
        // the outer join. Floor plans with no matching norbenix are still listed, with zero counts.
        if (isOrderedForChecklists) {
            if (checklistId > 0) {
                filterClause.append(" and t5.checklistId = ?");
                filterVals.add(String.valueOf(checklistId));
            }

            query = query + " from FloorPlan t1 left outer join ";
            query = query + "(select t0.* from Snag t0 JOIN FloorPlan t1 on t1.planId = t0.floorPlanId JOIN ChecklistItemSnag t2 on t2.snagId = t0.norbenixSnagId JOIN ChecklistItem t3 on t2.checklistItemId = t3._id JOIN Checklist t4 on t3.checklistId = t4._id JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId" + filterClause.toString();
            query = query + " where (t1.project = ?)";
            // The project id is added to filterVals here so that the copy below repeats it for the
            // second half. With one signee filter the list becomes [signee, pid, signee, pid], and
            // the outer project id is added after that.
            filterVals.add(String.valueOf(projectId));

            query = query + " UNION select t0.* from Snag t0 JOIN FloorPlan t1 on t1.planId = t0.floorPlanId JOIN ChecklistItemSnag t2 on t2.snagId = t0.snagLocalId JOIN ChecklistItem t3 on t2.checklistItemId = t3._id JOIN Checklist t4 on t3.checklistId = t4._id JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId" + filterClause.toString();
            query = query + " where (t1.project = ?)";
            query = query + ") AS t0 on t0.floorPlanId = t1.planId";
            query = query + " where (t1.project = ?)";
            // both halves of the union take the same filter values and project id
            filterVals.addAll(filterVals);
        } else {
            query = query + " from FloorPlan t1 left outer join Snag t0 on t0.floorPlanId = t1.planId" + filterClause.toString();
            query = query + " where (t1.project = ?)";
        }

        // Filter values follow the status values, and the final project id follows both. This
        // matches the order of the placeholders in the SQL text.
        queryData.addAll(filterVals);
        queryData.add(String.valueOf(projectId));

        if (!searchFilter.equals("%%")) {
            query = query + " and t1.planName like ?";
            queryData.add(searchFilter);
        }
        if (filterParentGroup == null) {
            if (ignoreGrouping || !searchFilter.equals("%%")) {
                query = query + " group by t1.planName order by t1.planName";
            } else {
                query = query + " group by ifnull(t1.planGroup , planName) order by ifnull(t1.planGroup,planName)";
            }
        } else {
            query = query + " and t1.planGroup = ?";
            queryData.add(filterParentGroup);
            query = query + " group by t1.planName order by t1.planName";
        }

        // If the array passed in is too small, toArray allocates a new one, so every bind value is
        // still passed.
        String[] filterValsArray = queryData.toArray(new String[queryData.size() - 1]);
        Cursor c = this.database.rawQuery(query, filterValsArray);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Map<String, Object> object = new HashMap();
            // The cursor columns are t1.* followed by floorplan, tab1 and optional tab2. The fixed
            // indices 9, 10 and 11 assume that t1.* yields nine columns.
            object.put("FLOORPLAN", new DrawingPlan(c));
            object.put("LIST_NAME", c.getString(9));
            object.put("TAB1", c.getInt(10));
            // With useIssuedCount only tab1 is selected, so column 11 does not exist and TAB2 is
            // set to 0.
            if (useIssuedCount) {
                object.put("TAB2", 0);
            } else {
                object.put("TAB2", c.getInt(11));
            }

            summaryList.add(object);
            c.moveToNext();
        }
        c.close();
        return summaryList;
    }

    public List<SnagLocation> getLookupLocationItems(long floorPlanId) {
        List<SnagLocation> list = new ArrayList();
        Cursor c = this.database.query("LookupLocationItem", SnagLocation.COLUMNS, "floorplan = ?", new String[]{String.valueOf(floorPlanId)}, null, null, null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            list.add(new SnagLocation(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public List<WelsaZaComment> getRegistryComments(String projectId, String formId, String dalroTraId) {
        List<WelsaZaComment> list = new ArrayList();
        String query = "projectId = ? AND formId = ? AND registryTypeId = ?";
        Cursor c = this.database.query("WelsaZaComment", WelsaZaComment.columnNames, query, new String[]{projectId, formId, dalroTraId}, null, null, "createdDate DESC");
        c.moveToFirst();
        while(!c.isAfterLast()) {
            list.add(new WelsaZaComment(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * The TreeMap compares keys case-insensitively. Groups whose keys differ only in letter case
     * are merged, and keys come back in that order. Inside each list, rows keep the SQL sort
     * order.
     */
    public Map<String, List<CostCode>> getTradePackagesGrouped(String projectId, String searchQuery, GroupBy groupBy) {
        Map<String, List<CostCode>> map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        String searchFilter;
        if (searchQuery != null && !searchQuery.equals("")) {
            searchFilter = "%" + searchQuery + "%";
        } else {
            searchFilter = "%%";
        }
        String selectQuery;
        if (groupBy == GroupBy.GROUP_BY_TRADE_PACKAGE) {
            selectQuery = "select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ? and (t1.officialCode like ? or t1.officialDescription like ? or t1.subcontractorCode like ? or t1.subcontractorDesc like ?)) order by t1." + "officialCode , t1.subcontractorDesc collate nocase";
        } else {
            selectQuery = "select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ? and (t1.officialCode like ? or t1.officialDescription like ? or t1.subcontractorCode like ? or t1.subcontractorDesc like ?)) order by t1." + "subcontractorDesc collate nocase, t1.officialCode";
        }

        Cursor c = this.database.rawQuery(selectQuery, new String[]{projectId, searchFilter, searchFilter, searchFilter, searchFilter});
        c.moveToFirst();

        while(true) {
            while(!c.isAfterLast()) {
                CostCode value = new CostCode(c);
                List list;
                String key;
                if (groupBy == GroupBy.GROUP_BY_TRADE_PACKAGE) {
                    // For example, code "A1" and description "Doors" give the key "A1 - Doors".
                    key = value.getOfficialCode() + " - " + value.getOfficialDescription();

                    if (map.containsKey(key)) {
                        list = (List)map.get(key);
                    } else {
                        list = new ArrayList();
                    }

                    list.add(value);
                    map.put(key, list);
                } else {
                    // The key ends with a space after the closing parenthesis, for example "Acme
                    // (S1) ". Any lookup by key must include that space.
                    key = value.getSubcontractorDesc() + " (" + value.getSubcontractorCode() + ") ";
                    if (map.containsKey(key)) {
                        list = (List)map.get(key);
                    } else {
                        list = new ArrayList();
                    }

                    list.add(value);
                    map.put(key, list);
                }

                c.moveToNext();
            }

            c.close();
            return map;
        }
    }

    /**
     * Returns null on success or when ob is null. Returns an error message if any exception is
     * thrown.
     */
    public String saveHubConfig(Form ob,Map<String, Long> dalroTraMap) {
        String error_msg = null;
        try {
            if (ob == null) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("projectId", ob.getProjectId());
            values.put("dalroTraId", ob.getHubFormId());
            // When the value is absent it defaults to 1.
            values.put("supportsAttachments", Integer.valueOf(ob.getExplictDisableAddImages() != null ? ob.getExplictDisableAddImages().intValue() : 1));
            boolean allowsSubcontractorToCreateNew = false;
            values.put("allowsSubcontractorToCreateNew", Boolean.valueOf(allowsSubcontractorToCreateNew));
            values.put("dalroTraActive", ob.getFormActive());
            values.put("forceCompletionOrder", ob.getForceCompletionOrder());
            values.put("title", ob.getTitle());
            values.put("titleShort", ob.getTitleShort());
            if (ob.getFormGroup() != null) {
                values.put("formGroup", ob.getFormGroup());
            }
            values.put("mandatoryPinpoint", ob.getMandatoryPinpoint());
            Date date = new Date(ob.getHubConfigDateTimeJavaTime());
            values.put("hubConfigDateTime", ob.getHubConfigDateTimeJavaTime());
            values.put("closeoutAlertEnabled", ob.getCloseoutAlertEnabled());
            values.put("contraEnabled", ob.getContraEnabled());
            values.put("copyDataFormEnabled", ob.getCopyDataFormEnabled());
            // Column numbers outside 1..5, and columns without a field id, are skipped.
            for (FieldColumn fieldColumn : ob.getColumns()) {
                int columnNumber = fieldColumn.getColumnNumber();
                // columns 1..5 are stored as col0FieldId..col4FieldId
                if (columnNumber >= 1 && columnNumber <= 5) {
                    String fieldId = fieldColumn.getFieldId();
                    if (fieldId != null) {
                        values.put(String.format("col%dFieldId", new Object[]{Integer.valueOf(columnNumber - 1)}), fieldId);
                    }
                }
            }
            boolean locationEnabled = ob.getLocationEnabled();
            values.put("locationEnabled", Boolean.valueOf(locationEnabled));
            // The DalroTra row must be inserted first, because its new row id links the special
            // fields, config fields and pages that follow.
            long new_id = database.insert("DalroTra", null, values);
            // The map gets the new row id under the hub form id. If insert fails, that id is -1.
            dalroTraMap.put(ob.getHubFormId(), new_id);
            if (locationEnabled) {
                insertSpecialDalroTraField(new_id, "Plan Pinpoint", "pinpoint", "special_pinpointEnabled", -1, 0, date);
            }
            if (ob.getGpsCaptureEnabled()) {
                insertSpecialDalroTraField(new_id, "GPS location", "gps", "special_gpsCaptureEnabled", 9999, 9999, date);
            }
            if (ob.getPackageEnabled()) {
                insertSpecialDalroTraField(new_id, "Package", "package", "special_packageEnabled", -2, 0, date);
            }
            if (ob.getSigneeEnabled()) {
                insertSpecialDalroTraField(new_id, "Recorded By", "signee", "special_signeeEnabled", -3, 0, date);
            }

            // One map is shared across all fields of this form, so every
            // insertDalroTraConfigField call sees the entries made by the calls before it.
            Map<String, Integer> formTypeMap = new HashMap();

            for (FormField field : ob.getFields()) {
                insertDalroTraConfigField(field, new_id, formTypeMap);
            }
            for (PageInfo page : ob.getPages()) {
                insertDalroTraPage(page, new_id);
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            error_msg = "Error Parsing HubConfig Data: " + ex.getMessage();
            return error_msg;
        }
    }

    /**
     * Missing GPS values count as 0.0. If any of the five values is exactly 0.0, no row is written
     * and -1 is returned.
     */
    public long insertGpsField(FormRecord ob, long dalroTra_id, String filter_valueId) {
        long dalroTraGpsField_id = -1;
        double lon = ob.getGpsLon() == null ? 0.0 : ob.getGpsLon();
        double lat = ob.getGpsLat() == null ? 0.0 : ob.getGpsLat();
        double hAcc = ob.getGpsHAcc() == null ? 0.0 : ob.getGpsHAcc();
        double vAcc = ob.getGpsVAcc() == null ? 0.0 : ob.getGpsVAcc();
        double alt = ob.getGpsAlt() == null ? 0.0 : ob.getGpsAlt();
        if (!(lon == 0.0 || lat == 0.0 || alt == 0.0 || hAcc == 0.0 || vAcc == 0.0)) {
            // The field value id is derived from the caller's id with a "specialGps-" prefix, so
            // the value "42" gives "specialGps-42".
            String fieldValueId = "specialGps-" + filter_valueId;
            ContentValues values = new ContentValues();
            values.put("fieldValueId", fieldValueId);
            values.put("typeOfField", "gps");
            values.put("registryFieldId", "special_gpsCaptureEnabled");
            values.put("dalroTraForm", dalroTra_id);
            values.put("fieldGpsLon", lon);
            values.put("fieldGpsLat", lat);
            values.put("fieldGpsHAcc", hAcc);
            values.put("fieldGpsVAcc", vAcc);
            values.put("fieldGpsAlt", alt);
            values.put("hasBeenEditedSinceSync", Boolean.valueOf(false));
            dalroTraGpsField_id = database.insert("DalroTraFormField", null, values);
        }
        return dalroTraGpsField_id;
    }

    /**
     * Deletes only comments that are ready for upload and have not yet been uploaded. Uploaded
     * comments and drafts are kept.
     */
    public void deleteUnuploadedComments(String hubFormId) {
        this.database.delete("DalroTraFormComment", "hubFormId = ? and hasBeenUploaded = ? and isReadyForUpload = ?", new String[]{hubFormId, "0", "1"});
    }

    public Map<Long, FieldLocation> getFormLocations(String hubProjectId) {
        Map<Long, FieldLocation> map = new HashMap();
        Cursor c = this.database.rawQuery("select t0.* from DalroTraFormLocation t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ?", new String[]{hubProjectId});
        c.moveToFirst();

        while(!c.isAfterLast()) {
            FieldLocation object = new FieldLocation(c);
            // Keyed by form id, so a later location for the same form replaces the earlier one.
            map.put(object.getFormId(), object);
            c.moveToNext();
        }

        c.close();
        return map;
    }

    public Map<String, Long> getHubFormIds(String hubProjectId, String dalroTraFormId) {
        Map<String, Long> ids = new HashMap();
        Cursor c;
        // A null form id removes the registryConfigId condition, and every uploaded form of the
        // project is returned.
        if (dalroTraFormId != null) {
            c = this.database.query("DalroTraForm", new String[]{"hubFormId", "_id"}, "projectId = ? and hasBeenUploaded = ? and registryConfigId = ?", new String[]{hubProjectId, "1", dalroTraFormId}, null, null, null);
        } else {
            c = this.database.query("DalroTraForm", new String[]{"hubFormId", "_id"}, "projectId = ? and hasBeenUploaded = ?", new String[]{hubProjectId, "1"}, null, null, null);
        }

        c.moveToFirst();
        while(!c.isAfterLast()) {
            ids.put(c.getString(0), c.getLong(1));
            c.moveToNext();
        }
        c.close();
        return ids;
    }

    public List<InspectionComment> getChecklistComments2(long checklistItemId) {
        List<InspectionComment> list = new ArrayList();
        Cursor c = this.database.query("ChecklistComment", InspectionComment.COLUMNS, "checklistItemId = ?", new String[]{String.valueOf(checklistItemId)}, null, null, "createdDate desc");
        c.moveToFirst();
        while(!c.isAfterLast()) {
            list.add(new InspectionComment(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Keys take the form "projectId-A-B-C-D" from the four location parts, and values are plan
     * ids. When a location appears on several plans, the plan read last wins.
     */
    public Map<String, String> buildLocationValueMap(Project project) {
        Map<String, String> map = new HashMap(100);
        Iterator planIterator = project.loadInspections(this.context).iterator();
        while(planIterator.hasNext()) {
            DrawingPlan floorPlan = (DrawingPlan)planIterator.next();
            Iterator iterator = floorPlan.getLocations(this.context).iterator();
            while(iterator.hasNext()) {
                SnagLocation item = (SnagLocation)iterator.next();
                map.put(project.getProjectId() + "-" + item.getLocationA() + "-" + item.getLocationB() + "-" + item.getLocationC() + "-" + item.getLocationD(), floorPlan.getPlanId());
            }
        }
        return map;
    }

    public List<SnagLocation> searchLookupLocations(long floorPlanId, String searchQuery, String rowField, String columnField) {
        List<SnagLocation> list = new ArrayList<>();
        List<String> queryVals = new ArrayList<>();
        String searchFilter;
        if (searchQuery != null && !searchQuery.equals("")) {
            searchFilter = "%" + searchQuery + "%";
        } else {
            searchFilter = "%%";
        }

        queryVals.add(String.valueOf(floorPlanId));
        if (rowField.equals("locationA")) {
            rowField = "locationA";
        }
        if (rowField.equals("locationB")) {
            rowField = "locationB";
        }
        if (rowField.equals("locationC")) {
            rowField = "locationC";
        }
        if (rowField.equals("locationD")) {
            rowField = "locationD";
        }

        if (columnField.equals("locationA")) {
            columnField = "locationA";
        }
        if (columnField.equals("locationB")) {
            columnField = "locationB";
        }
        if (columnField.equals("locationC")) {
            columnField = "locationC";
        }
        if (columnField.equals("locationD")) {
            columnField = "locationD";
        }

        // Column names cannot be bound as parameters, so they are quoted instead. Embedded double
        // quotes are doubled, so a"b becomes "a""b".
        String rowColumn = quoteIdentifier(rowField);
        String columnColumn = quoteIdentifier(columnField);
        String query = "select * from LookupLocationItem where floorplan = ? and (" + rowColumn + " like ? or " + columnColumn + " like ?)";
        // Order of bind values: floor plan id, then the same pattern for the row column and for
        // the column column.
        queryVals.add(searchFilter);
        queryVals.add(searchFilter);
        query = query + " order by " + rowColumn + " , " + columnColumn;

        String[] filterValsArray = queryVals.toArray(new String[queryVals.size() - 1]);
        Cursor c = this.database.rawQuery(query, filterValsArray);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new SnagLocation(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Groups comments that are ready but not yet uploaded by their form id. Within each list, rows
     * stay in cursor order.
     */
    public Map<String, List<WelsaZaComment>> getPendingCommentsByKey() {
        Map<String, List<WelsaZaComment>> map = new HashMap();
        Cursor c = this.database.query("WelsaZaComment", WelsaZaComment.columnNames, "hasBeenUploaded = ? and isReadyForUpload = ?", new String[]{"0", "1"}, null, null, null);
        c.moveToFirst();
        List<WelsaZaComment> items;
        while(!c.isAfterLast()) {
            WelsaZaComment ob = new WelsaZaComment(c);
            if (map.containsKey(ob.getFormId())) {
                items = (List)map.get(ob.getFormId());
            } else {
                items = new ArrayList();
            }
            items.add(ob);
            map.put(ob.getFormId(), items);
            c.moveToNext();
        }
        c.close();
        return map;
    }

    public List<CostCode> searchTradePackages(String projectId, String groupBy, String key, String searchQuery) {
        String searchFilter;
        List<CostCode> list = new ArrayList();
        if (searchQuery != null && !searchQuery.equals("")) {
            searchFilter = "%" + searchQuery + "%";
        } else {
            searchFilter = "%%";
        }

        // The groupBy value names a TradePackage column and is quoted as an identifier. The key is
        // bound as the value that column must equal.
        Cursor c = this.database.rawQuery("select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ? and (t1." + quoteIdentifier(groupBy) + " = ?) and (t1.subcontractorCode like ? OR t1.subcontractorDesc like ?))", new String[]{projectId, key, searchFilter, searchFilter});
        c.moveToFirst();
        while(!c.isAfterLast()) {
            list.add(new CostCode(c));
            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * Puts the new value only when it differs from the old one, and reports whether it changed.
     * This lets callers skip writes that would change nothing.
     */
    public boolean putBooleanIfChanged(ContentValues values, String fieldName, boolean oldValue, boolean newValue) {
        if (newValue != oldValue) {
            values.put(fieldName, newValue);
            return true;
        } else {
            return false;
        }
    }

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

}
