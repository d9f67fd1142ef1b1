package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.ChecklistDocument;
import app.form.FormColumn;
import form3.DalroTraFormField;
import app.form3.ItemNotification;
import app.form3.WelsaZaComment;
import app.form3.WelsaZaRef;
import app.forms.FormField;
import app.forms.ValueItem;
import app.model.FieldListItem;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaSummary;
import model2.Signee;
import model2.CostCode;
import model2.DrawingPlan;
import model2.SnagLocation;
import model2.WorkflowState;
import app.ncr2.NcrFilter;
import app.util.DateUtils;
import app.util.FieldTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RegistryDatabase  {

    private final SQLiteDatabase database;

    /**
     * Returns one map per lookup location that has matching norbenix on the given plan. "LOCATION"
     * holds a SnagLocation and "COUNT" holds the number of distinct norbenix. Each condition appends
     * its placeholder and its argument in the same order, so they stay aligned.
     */
    public List<Map<String, Object>> querySnagLocations(String projectId, DrawingPlan drawingPlan, WorkflowState tabState, String in, String out, String page, Date createdAfter, Date createdBefore, String createdBy, boolean filterHidden, boolean minimalFilter, String statusFilter, String snagFilter, boolean excludeSystemNorbenix, long rigNumberHint) {
        List<Map<String, Object>> result = new ArrayList<>();
        String baseQuery;
        List selArgs = new ArrayList();
        // The checklist joins are needed only when the t6.checklistId filter may apply. In this
        // branch the project is taken from the checklist (t5) rather than from the snag.
        if (excludeSystemNorbenix) {
            baseQuery = "select t2._id as lliPK, t1._id as fpPK, t2.lookupLocation as llPK, t0.locationA, t0.locationB, t0.locationC, t0.locationD, t2.x, t2.y, count(DISTINCT t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId join LookupLocationItem t2 on (t0.locationA = t2.locationA and t0.locationB= t2.locationB and  t0.locationC = t2.locationC and t0.locationD = t2.locationD)" + " JOIN ChecklistItemSnag t3 on t3.snagId = t0.norbenixSnagId or t3.snagId = t0.snagLocalId JOIN ChecklistItem t4 on t3.checklistItemId = t4._id JOIN Checklist t5 on t4.checklistId = t5._id JOIN ChecklistConfig t6 on t5.checklistConfigId = t6.checklistId" + " where (t5.projectId = ?";
        } else {
            baseQuery = "select t2._id as lliPK, t1._id as fpPK, t2.lookupLocation as llPK, t0.locationA, t0.locationB, t0.locationC, t0.locationD, t2.x, t2.y, count(DISTINCT t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId join LookupLocationItem t2 on (t0.locationA = t2.locationA and t0.locationB= t2.locationB and  t0.locationC = t2.locationC and t0.locationD = t2.locationD)" + " where (t0.projectId = ?";
        }
        selArgs.add(projectId);
        baseQuery = baseQuery + " and t1.planId = ?";
        selArgs.add(drawingPlan.getPlanId());
        String enumString = "ISSUED";
        // TO_CLOSE maps to ACTIONED, TO_SIGNOFF maps to COMPLETE, and every other state maps to
        // ISSUED.
        if (tabState == WorkflowState.TO_CLOSE) {
            enumString = "ACTIONED";
        }
        if (tabState == WorkflowState.TO_SIGNOFF) {
            enumString = "COMPLETE";
        }

        // IN_PROGRESS matches both ISSUED and ACTIONED. ADD applies no status filter, and every
        // other state matches its single status.
        if (tabState == WorkflowState.IN_PROGRESS) {
            baseQuery = baseQuery + " and (t0.snagStatus = ? or t0.snagStatus = ?)";
            selArgs.add(enumString);
            selArgs.add("ACTIONED");
        } else if (tabState != WorkflowState.ADD) {
            baseQuery = baseQuery + " and t0.snagStatus = ?";
            selArgs.add(enumString);
        }

        if (filterHidden || minimalFilter) {
            baseQuery = baseQuery + " and t0.createdRoleId = 9";
        }
        // Both snagFilter and in compare against t0.signee. When both are set, a row matches only
        // if they are equal.
        if (snagFilter != null) {
            baseQuery = baseQuery + " and t0.signee = ?";
            selArgs.add(snagFilter);
        }
        if (in != null) {
            baseQuery = baseQuery + " and t0.signee = ?";
            selArgs.add(in);
        }
        if (out != null) {
            baseQuery = baseQuery + " and t0.subcontractor = ?";
            selArgs.add(out);
        }
        if (page != null) {
            baseQuery = baseQuery + " and t0.tpOfficialCode = ?";
            selArgs.add(page);
        }
        if (createdAfter != null) {
            baseQuery = baseQuery + " and t0.dueDate >= ?";
            selArgs.add(String.valueOf(createdAfter.getTime()));
        }
        if (createdBefore != null) {
            baseQuery = baseQuery + " and t0.dueDate <= ?";
            selArgs.add(String.valueOf(createdBefore.getTime()));
        }

        if (createdBy != null) {
            baseQuery = baseQuery + " and t0.category = ?";
            selArgs.add(createdBy);
        }
        if (statusFilter != null) {
            baseQuery = baseQuery + " and t0.category2 = ?";
            selArgs.add(statusFilter);
        }
        // The checklist filter is used only with the joined query, because t6 does not exist
        // otherwise. A hint of 0 or less means no filter.
        if (excludeSystemNorbenix && rigNumberHint > 0) {
            baseQuery = baseQuery + " and t6.checklistId = ?";
            selArgs.add(String.valueOf(rigNumberHint));
        }

        // This closes the parenthesis opened by the project condition in baseQuery.
        baseQuery = baseQuery + ")";
        String orderString;
        baseQuery = baseQuery + " group by t2.locationA, t2.locationB, t2.locationC, t2.locationD";
        orderString = "locationC";
        // An empty location tag header falls back to locationC, and an empty sub text falls back
        // to locationD. Both are used as column names on t2.
        if (drawingPlan.getLocationTagHeader().length() > 0) {
            orderString = drawingPlan.getLocationTagHeader();
        }
        baseQuery = baseQuery + " order by t2." + orderString + " asc, ";
        orderString = "locationD";
        if (drawingPlan.getLocationTagSubText().length() > 0) {
            orderString = drawingPlan.getLocationTagSubText();
        }
        baseQuery = baseQuery + "t2." + orderString + " asc";

        Cursor queryCursor = this.database.rawQuery(baseQuery, (String[]) selArgs.toArray(new String[0]));
        // An empty result leaves the cursor after the last row, so the list comes back empty.
        queryCursor.moveToFirst();
        while (!queryCursor.isAfterLast()) {
            SnagLocation sl = new SnagLocation();
            sl.setId(queryCursor.getLong(0));
            sl.setFloorplan(queryCursor.getLong(1));
            sl.setLookupLocation(queryCursor.getLong(2));
            sl.setLocationA(queryCursor.getString(3));
            sl.setLocationB(queryCursor.getString(4));
            sl.setLocationC(queryCursor.getString(5));
            sl.setLocationD(queryCursor.getString(6));
            sl.setX(queryCursor.getInt(7));
            sl.setY(queryCursor.getInt(8));
            Map<String, Object> m = new HashMap<>();
            m.put("LOCATION", sl);
            m.put("COUNT", queryCursor.getInt(9));
            result.add(m);
            queryCursor.moveToNext();
        }
        queryCursor.close();
        return result;
    }

    /**
     * Returns null when no row has this id.
     */
    public WelsaZa getWelsaZa(long id) {
        Cursor queryCursor = this.database.query("WelsaZa", WelsaZa.columnNames, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        queryCursor.moveToFirst();
        WelsaZa welsaZa = !queryCursor.isAfterLast() ? new WelsaZa(queryCursor) : null;
        queryCursor.close();
        return welsaZa;
    }

    /**
     * Returns null when the project has no package with this code. Otherwise it returns the stored
     * official code.
     */
    public String findPackageName(String projectId, String packageCode) {
        Cursor queryCursor = this.database.query("TradePackage", CostCode.COLUMNS, "project = ? AND officialCode = ?", new String[]{projectId, packageCode}, null, null, null);
        queryCursor.moveToFirst();
        CostCode tradePackage = !queryCursor.isAfterLast() ? new CostCode(queryCursor) : null;
        queryCursor.close();
        return tradePackage != null ? tradePackage.getOfficialCode() : null;
    }

    /**
     * Sorts in place on the "Category" value, then hands the list to sortNcrItems with the second
     * filter. Dates sort newest first, the four text filters sort ascending, and other filters
     * keep their order.
     */
    public List<Map<String, Object>> sortNcrItemsByField(List<Map<String, Object>> items, final NcrFilter ncrFilter, final NcrFilter filter, final SimpleDateFormat simpleDateFormat) {

        Collections.sort(items, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> object1, Map<String, Object> object2) {
                try {
                    NcrFilter ncrFilter2 = ncrFilter;

                    if (ncrFilter2 == NcrFilter.DATE_OF_OCCURRENCE) {
                        Date d1 = simpleDateFormat.parse((String) object1.get("Category"));
                        Date d2 = simpleDateFormat.parse((String) object2.get("Category"));
                        return d2.compareTo(d1);
                    }

                    if (ncrFilter2 != NcrFilter.CATEGORY && ncrFilter2 != NcrFilter.RAISED_FOR && ncrFilter2 != NcrFilter.PACKAGE && ncrFilter2 != NcrFilter.MANAGER) {
                        return 0;
                    }
                    return ((String) object1.get("Category")).compareTo((String) object2.get("Category"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        return this.sortNcrItems(items, filter);
    }

    public void setDocumentSize(long documentId, long size) {
        ContentValues values = new ContentValues();
        values.put("estimatedDocumentSizeBytes", Long.valueOf(size));
        database.update("DalroTraHelpDocument", values, "_id = ?", new String[]{String.valueOf(documentId)});
    }

    public long insertFormPackage2(long formId, long fieldId, CostCode costCode) {
        ContentValues values = new ContentValues();
        values.put("dalroTraForm", formId);
        values.put("dalroTraFormField", fieldId);
        values.put("packageCode", costCode.getId());
        values.put("subcontractorCode", costCode.getSubcontractorCode());
        return database.insert("DalroTraFormPackage", null, values);
    }

    /**
     * Inserts the field row first so that its id can key the list items. The typed value is then
     * written with an update on that same row.
     */
    public long insertFormField(FormField fieldConfig, String value, long registryId, String typeName, Map<Long, List<FieldListItem>> existingFields, Set<Long> newFields) {
        long fieldId;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put("fieldValueId", typeName);
        fieldValues.put("welsaZa", registryId);
        fieldId = database.insert("WelsaZaField", null, fieldValues);

        ContentValues fieldConfigValues = new ContentValues();
        fieldConfigValues.put("typeOfField", value);
        fieldConfigValues.put("registryFieldId", fieldConfig.getDefFieldConfigId());
        fieldConfigValues.put("hasBeenEditedSinceSync", false);
        // Type ids 1 to 3 store a date, 6 a string, 7 an int, 8 a double, 15 a list and 18 a
        // boolean. Any other id stores only the common columns.
        switch (FieldTypes.typeIdFromName(value)) {
            case 1:
            case 2:
            case 3:
                // A failed read or cast leaves that column unset, while the type and config
                // columns are still written.
                try {
                    fieldConfigValues.put("fieldDate", fieldConfig.getValueDate());
                } catch (Exception e) {
                    // the value is left unset
                }
                break;
            case 6:

                try {
                    fieldConfigValues.put("fieldString", (String)fieldConfig.getValue());
                } catch (Exception e) {
                    // the value is left unset
                }
                break;
            case 7:

                try {
                    fieldConfigValues.put("fieldInt", (Integer)fieldConfig.getValue());
                } catch (Exception e) {
                    // the value is left unset
                }
                break;
            case 8:

                try {
                    fieldConfigValues.put("fieldDouble", (Double)fieldConfig.getValue());
                } catch (Exception e) {
                    // the value is left unset
                }
                break;
            case 15:
                StringBuilder fieldListAsString = new StringBuilder();
                String listValue = null;
                for (ValueItem valueItem : fieldConfig.getValueList()) {
                    // fieldId was just inserted, so this check depends on the caller's map. List
                    // items are written only for ids not already present, and each such id is
                    // recorded in newFields.
                    if(!existingFields.containsKey(fieldId)) {
                        newFields.add(fieldId);
                        insertWelsaZaFieldListItem(fieldId, valueItem.getValue());
                    }
                    // Items are joined with two spaces, leaving a trailing separator. For example,
                    // "A" and "B" become "A  B  ". An empty list leaves the column unset.
                    fieldListAsString.append(valueItem.getValue()).append("  ");
                    listValue = fieldListAsString.toString();
                }

                if (listValue != null) {
                    fieldConfigValues.put("fieldListAsString", listValue);
                }
                break;
            case 18:
                try {
                    fieldConfigValues.put("fieldBool", (Boolean) fieldConfig.getValue());
                } catch (Exception ex) {
                    // the value is left unset
                }
                break;
        }

        database.update("WelsaZaField", fieldConfigValues, "_id = ?", new String[]{String.valueOf(fieldId)});

        return fieldId;
    }

    public void deleteCloseoutAlert(WelsaZaRef ref) {
        database.delete("HubFormCloseoutAlert", "_id = ?", new String[]{String.valueOf(ref.getId())});
    }

    public Map<Long, DalroTraFormField> getFormFieldsByRegistryField(String projectId, String registryFieldId) {
        Map<Long, DalroTraFormField> fields = new HashMap<>();
        // A null registry field id returns an empty map without querying. Fields are keyed by form
        // id, so a later field for the same form replaces an earlier one.
        if (registryFieldId != null) {
            String queryString = "select t0.* from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? and t0.registryFieldId = ?";
            Cursor cursor = database.rawQuery(queryString, new String[]{projectId, registryFieldId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DalroTraFormField field = new DalroTraFormField(cursor);
                fields.put(field.getDalroTraFormId(), field);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fields;
    }

    public Map<Long, Long> getSigneeIdsByForm2(String projectId) {
        Map<Long, Long> signeeMap = new HashMap<>();
        // Only uploaded forms are included. A form with several signees keeps the id of the last
        // one read.
        String queryString = "select t0.dalroTraForm, t0._id from DalroTraFormSignee t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?";
        Cursor cursor = this.database.rawQuery(queryString, new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            signeeMap.put(Long.valueOf(cursor.getLong(0)), Long.valueOf(cursor.getLong(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return signeeMap;
    }

    public List<ChecklistDocument> getChecklistHelpDocuments(long checklistId) {
        List<ChecklistDocument> documents = new ArrayList<>();
        Cursor cursor = database.query("ChecklistHelpDocument", ChecklistDocument.COLUMNS, "checklistId = ?", new String[]{String.valueOf(checklistId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            documents.add(new ChecklistDocument(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return documents;
    }

    /**
     * Every filter from registryConfigId through packageCode is appended before the WHERE, so it
     * becomes part of the last LEFT JOIN's ON condition and does not filter rows. Plans with no
     * matching form still come back, with a count of 0, because count(t0._id) ignores the NULL t0
     * rows.
     */
    public Map<String, Object> countByFloorPlan(Long projectId, String registryConfigId, String state, String signee, String subcontractorCode, String packageCode, String baseScreen, boolean groupBySecondaryPlan) {
        String queryString;
        List selectionArgs = new ArrayList();
        // The label column must match the group by chosen at the end. Plan groups are collapsed
        // with ifnull(planGroup, planName) only when neither a secondary grouping nor a baseScreen
        // is given.
        String projectionList = groupBySecondaryPlan ? "select " + " t1.planName as floorplan" : baseScreen == null ? "select " + " ifnull(t1.planGroup,planName) as floorplan" : "select " + " t1.planName as floorplan";
        queryString = ((( projectionList + ", count(t0._id) as count from FloorPlan t1" )
                + " LEFT JOIN WelsaZaLocation t2 ON t1.planId= t2.floorPlanId LEFT JOIN WelsaZaSignee t5 ON t2.welsaZa= t5.welsaZa LEFT JOIN WelsaZaPackage t3 ON t2.welsaZa =  t3.welsaZa LEFT JOIN WelsaZa t0 ON t2.welsaZa = t0._id"));
        if (registryConfigId != null) {
            queryString = queryString + " AND t0.registryConfigId = ?";
            selectionArgs.add(registryConfigId);
        }
        if (state != null) {
            queryString = queryString + " AND t0.state = ?";
            selectionArgs.add(state);
        }
        // Passing "Not Set" asks for rows with no signee (IS NULL) and binds no argument. Null
        // applies no signee filter at all. The same rule holds for subcontractorCode and
        // packageCode below.
        if (signee == null || signee.equals("Not Set")) {
            if (signee != null && signee.equals("Not Set")) {
                queryString = queryString + " and t5.signee IS NULL";
            }

        } else {
            queryString = queryString + " AND t5.signee = ?";
            selectionArgs.add(signee);
        }
        if (subcontractorCode == null || subcontractorCode.equals("Not Set")) {
            if (subcontractorCode != null && subcontractorCode.equals("Not Set")) {
                queryString = queryString + " AND t3.subcontractorCode IS NULL";
            }
        }else {
            queryString = queryString + " AND t3.subcontractorCode = ?";
            selectionArgs.add(subcontractorCode);
        }
        if (packageCode == null || packageCode.equals("Not Set")) {
            if (packageCode != null && packageCode.equals("Not Set")) {
                queryString = queryString + " AND t3.packageCode IS NULL";
            }
        } else {
            queryString = queryString + " AND t3.packageCode = ?";
            selectionArgs.add(packageCode);
        }
        // The project condition opens a parenthesis that each of the three branches below closes
        // before the group by. The project argument is bound after the join filters because its
        // placeholder comes after them in the text.
        queryString = queryString + " where (t1.project = ?";
        selectionArgs.add(String.valueOf(projectId));
        if (groupBySecondaryPlan) {
            queryString = queryString + ") group by t1.planName order by t1.planName";
        } else if (baseScreen == null) {
            queryString = queryString + ") group by ifnull(t1.planGroup , planName) order by ifnull(t1.planGroup,planName)";
        } else {
            // A baseScreen restricts the result to the plans of that one group, listed by plan
            // name.
            queryString = queryString + " and t1.planGroup = ?";
            selectionArgs.add(baseScreen);
            queryString = queryString + ") group by t1.planName order by t1.planName";
        }
        String[] strArr = (String[]) selectionArgs.toArray(new String[selectionArgs.size() - 1]);
        Map<String, Object> planCounts = new HashMap<>();
        Cursor cursor = this.database.rawQuery(queryString, strArr);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Keys are the projected floorplan label and values are Integer counts. Duplicate
            // labels cannot occur because the query groups by the same expression.
            planCounts.put(cursor.getString(0), Integer.valueOf(cursor.getInt(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return planCounts;
    }

    /**
     * Returns the number of norbenix on the plan, using the same status mapping as
     * querySnagLocations. Note that this method matches the plan by t1._id, not by planId.
     */
    public int countNorbenix(String projectId, DrawingPlan drawingPlan, WorkflowState filter, String assigneeFilter, String packageCode, String costCodeFilter, Date dueFrom, Date dueTo, String location, boolean includeUnassigned, boolean includeAnyCreator, String snagStatus, String floorPlanId, boolean excludeNew, boolean useInClause, long rigNumber) {
        List selectionArgs = new ArrayList();
        String queryString = ((useInClause ? new StringBuilder().append("select count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId").append(" JOIN ChecklistItemSnag t2 on t2.snagId = t0.norbenixSnagId or t2.snagId = t0.snagLocalId JOIN ChecklistItem t3 on t2.checklistItemId = t3._id JOIN Checklist t4 on t3.checklistId = t4._id JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId").toString() + " where t4.projectId = ?" : new StringBuilder().append("select count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId").append(" where t0.projectId = ?").toString()))
                + " and t1._id = ?";
        selectionArgs.add(projectId);
        selectionArgs.add(String.valueOf(drawingPlan.getId()));
        String status = "ISSUED";
        if (filter == WorkflowState.TO_CLOSE) {
            status = "ACTIONED";
        }
        if (filter == WorkflowState.TO_SIGNOFF) {
            status = "COMPLETE";
        }
        // With excludeNew, rows with status "New" are included in addition to the mapped status.
        // ADD is not special here, so it matches ISSUED.
        if (excludeNew) {
            if (filter == WorkflowState.IN_PROGRESS) {
                queryString = queryString + " and( t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                selectionArgs.add(status);
                selectionArgs.add("ACTIONED");
                selectionArgs.add("New");
            } else {
                queryString = queryString + " and( t0.snagStatus = ? or t0.snagStatus = ?)";
                selectionArgs.add(status);
                selectionArgs.add("New");
            }
        } else if (filter == WorkflowState.IN_PROGRESS) {
            queryString = queryString + " and( t0.snagStatus = ? or t0.snagStatus = ?)";
            selectionArgs.add(status);
            selectionArgs.add("ACTIONED");
        } else {
            queryString = queryString + " and t0.snagStatus = ?";
            selectionArgs.add(status);
        }
        if (includeUnassigned || includeAnyCreator) {
            queryString = queryString + " and t0.createdRoleId = 9";
        }
        // Despite its name, floorPlanId filters on t0.signee, just like assigneeFilter.
        if (floorPlanId != null) {
            queryString = queryString + " and t0.signee = ?";
            selectionArgs.add(floorPlanId);
        }
        if (assigneeFilter != null) {
            queryString = queryString + " and t0.signee = ?";
            selectionArgs.add(assigneeFilter);
        }
        if (packageCode != null) {
            queryString = queryString + " and t0.subcontractor = ?";
            selectionArgs.add(packageCode);
        }
        if (costCodeFilter != null) {
            queryString = queryString + " and t0.tpOfficialCode = ?";
            selectionArgs.add(costCodeFilter);
        }
        if (dueFrom != null) {
            queryString = queryString + " and t0.dueDate >= ?";
            selectionArgs.add(String.valueOf(dueFrom.getTime()));
        }
        if (dueTo != null) {
            queryString = queryString + " and t0.dueDate <= ?";
            selectionArgs.add(String.valueOf(dueTo.getTime()));
        }
        if (location != null) {
            queryString = queryString + " and t0.category = ?";
            selectionArgs.add(location);
        }
        if (snagStatus != null) {
            queryString = queryString + " and t0.category2 = ?";
            selectionArgs.add(snagStatus);
        }
        // t5 exists only when useInClause is true, so both conditions are required.
        if (useInClause && rigNumber > 0) {
            queryString = queryString + " and t5.checklistId = ?";
            selectionArgs.add(String.valueOf(rigNumber));
        }

        Cursor queryCursor = this.database.rawQuery(queryString, (String[]) selectionArgs.toArray(new String[0]));
        queryCursor.moveToFirst();
        int snagCount = 0;
        // A count query always yields one row. The guard keeps 0 for a cursor with no rows.
        if (!queryCursor.isAfterLast()) {
            snagCount = queryCursor.getInt(0);
        }
        queryCursor.close();
        return snagCount;
    }

    public Map<Long, Integer> countCommentsByForm() {
        Map<Long, Integer> result = new HashMap<>();
        // Counts are keyed by the row _id of the form sharing formId. If several forms share a
        // formId, only one _id appears.
        Cursor cursor = this.database.rawQuery("select t1._id, count(t0._id) as count from WelsaZaComment t0 join WelsaZa t1 on t0.formId = t1.formId group by t1.formId", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.put(Long.valueOf(cursor.getLong(0)), Integer.valueOf(cursor.getInt(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public Map<String, List<CostCode>> groupTradePackages(String projectId, String searchString) {
        // Groups are keyed by project ignoring case, so keys differing only in case share one
        // list. Within each list, rows keep the query order: subcontractor description without
        // case, then code.
        Map<String, List<CostCode>> packageGroups = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        // An empty or null search becomes "%%", which matches every non-null value in the searched
        // columns.
        if (searchString != null && !searchString.equals("")) {
            searchString = "%" + searchString + "%";
        } else {
            searchString = "%%";
        }

        Cursor tradePackages = this.database.rawQuery("select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ? and (t1.officialCode like ? or t1.officialDescription like ? or t1.subcontractorCode like ? or t1.subcontractorDesc like ?)) order by t1.subcontractorDesc collate nocase, t1.officialCode", new String[]{projectId, searchString, searchString, searchString, searchString});
        tradePackages.moveToFirst();
        while (!tradePackages.isAfterLast()) {
            CostCode c = new CostCode(tradePackages);
            List<CostCode> packageList;
            if (packageGroups.containsKey(c.getProject())) {
                packageList = packageGroups.get(c.getProject());
            } else {
                packageList = new ArrayList<>();
            }
            packageList.add(c);
            packageGroups.put(c.getProject(), packageList);
            tradePackages.moveToNext();
        }
        tradePackages.close();
        return packageGroups;
    }

    /**
     * Same scheme as sortNcrItemsByField. DATE_CREATED sorts newest first, the listed columns
     * compare "Category" text, and the secondary sort is then done by sortRegistryForms.
     */
    public List<Map<String, Object>> sortRegistryRows(List<Map<String, Object>> data, DrawingPlan drawingPlan, final FormColumn sortField, final FormColumn secondarySortField, final SimpleDateFormat dateFormat, Map<Long, Signee> signeesById, Map<Long, CostCode> costCodesById, Map<Long, FieldLocation> locationsById, Map<Long, model.WelsaZaField> fieldsById) {
        Collections.sort(data, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> firstItem, Map<String, Object> lastItem) {
                try {
                    FormColumn column = sortField;
                    if (column == FormColumn.DATE_CREATED) {
                        Date firstDate = dateFormat.parse((String) firstItem.get("Category"));
                        Date lastDate = dateFormat.parse((String) lastItem.get("Category"));
                        return lastDate.compareTo(firstDate);
                    } else if (column != FormColumn.FORM_STATE && column != FormColumn.MANAGER && column != FormColumn.SUBCONTRACTOR && column != FormColumn.PACKAGE && column != FormColumn.LOCATION && column != FormColumn.COL0 && column != FormColumn.COL1 && column != FormColumn.COL2 && column != FormColumn.COL3 && column != FormColumn.COL4) {
                        return 0;
                    } else {
                        return ((String) firstItem.get("Category")).compareTo((String) lastItem.get("Category"));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return 0;
                }
            }
        });

        return sortRegistryForms(data, drawingPlan, secondarySortField, signeesById, costCodesById, locationsById, fieldsById);
    }

    public void updateReminderItem(ItemNotification reminder, Date newDate, boolean isLocalNotification, String message, boolean useEmail) {
        ContentValues itemValues = new ContentValues();
        // The date is stored normalized rather than as the raw time.
        itemValues.put("date", DateUtils.normalizeTime(newDate.getTime()));
        itemValues.put("localNotification", isLocalNotification);
        itemValues.put("message", message);
        itemValues.put("sendEmail", useEmail);
        database.update("HubReminderItem", itemValues, "_id = ?", new String[]{String.valueOf(reminder.getRowId())});
    }

    public void insertFormSignee(long formId, long signeeId, String signeeName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dalroTraForm", formId);
        contentValues.put("dalroTraFormField", signeeId);
        contentValues.put("signee", signeeName);
        database.insert("DalroTraFormSignee", null, contentValues);
    }

    public List<WelsaZaSummary> getAutoIssueEmailItems() {
        List<WelsaZaSummary> items = new ArrayList<>();

        Cursor cursor = database.query("WelsaZaAutoIssueEmailItem", WelsaZaSummary.columnNames, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(new WelsaZaSummary(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return items;
    }

    public void deleteFormComment(WelsaZaComment comment) {
        database.delete("DalroTraFormComment", "_id = ?", new String[]{String.valueOf(comment.getId())});
    }
}
