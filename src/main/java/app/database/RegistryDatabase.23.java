package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import model2.Project;
import model2.RecentNarrative;
import model2.Snag;
import model2.SnagGroupBy;
import model2.WorkflowState;

import app.util.DateUtils;
import app.model.WelsaZa;
import app.registry2.RegistryDefinition;
import app.checklist2.InspectionComment;
import app.ncr2.NcrComment;
import app.form3.WelsaZaField;

public class RegistryDatabase {
    private final SQLiteDatabase database;
    private final Context context;

    /**
     * Runs two grouped summaries over the same filtered registry forms: one keyed by subcontractor
     * description, one by official package code. Missing packages or signees show as 'Not Set'
     * through ifnull.
     */
    public List<List<Bundle>> getTradePackageGroups(String projectId, String floorPlanId, String registryConfigId, String statusFilter, String signeeFilter) {
        Project project = getProjectByProjectId(projectId);
        List<String> queryArgs = new ArrayList<>();
        // The project is matched on its local row id, which is resolved from projectId first.
        queryArgs.add(String.valueOf(project.getId()));
        queryArgs.add(floorPlanId);
        queryArgs.add(registryConfigId);
        String tpDescSql = "select ifnull(t4.subcontractorDesc, 'Not Set') as subcontractorDesc, ifnull(t3.subcontractorCode, 'Not Set') as SubcontractorCode, ifnull(t4.officialDescription, 'Not Set') as OfficialDesc, ifnull(group_concat(t4.officialCode), 'Not Set') as GroupedOfficialCodes,  count(DISTINCT t0._id) as Count  from DalroTraForm t0  join Project t1 on t0.projectId = t1.projectID join DalroTraFormLocation t2 on t0._id= t2.dalroTraForm left outer join DalroTraFormPackage t3 on t0._id =  t3.dalroTraForm left outer join TradePackage t4 on (t3.subcontractorCode = t4.subcontractorCode and t3.packageCode = t4.officialCode) left outer join DalroTraFormSignee t5 on t0._id= t5.dalroTraForm where t1._id = ? and t2.floorPlanId = ? and t0.registryConfigId = ?";
        String tpCodeSql = "select ifnull(t4.officialCode, 'Not Set') as OfficialCode, ifnull(t4.officialDescription, 'Not Set') as OfficialDesc, ifnull(t4.subcontractorDesc, 'Not Set') as SubcontractorDesc, ifnull(group_concat(t4.officialCode), 'Not Set') as GroupedOfficialCodes,  count(DISTINCT t0._id) as Count  from DalroTraForm t0  join Project t1 on t0.projectId = t1.projectID join DalroTraFormLocation t2 on t0._id= t2.dalroTraForm left outer join DalroTraFormPackage t3 on t0._id =  t3.dalroTraForm left outer join TradePackage t4 on (t3.subcontractorCode = t4.subcontractorCode and t3.packageCode = t4.officialCode) left outer join DalroTraFormSignee t5 on t0._id= t5.dalroTraForm where t1._id = ? and t2.floorPlanId = ? and t0.registryConfigId = ?";
        // The literal "Not Set" selects forms with no signee, and a null filter applies no signee
        // condition. The signee argument is added before the status argument, matching the order
        // of the "?" placeholders.
        if (signeeFilter != null && !signeeFilter.equals("Not Set")) {
            tpDescSql = tpDescSql + " and (t5.signee = ?)";
            tpCodeSql = tpCodeSql + "  and (t5.signee = ?)";
            queryArgs.add(signeeFilter);
        } else if (signeeFilter != null && signeeFilter.equals("Not Set")) {
            tpDescSql = tpDescSql + " and (t5.signee IS NULL)";
            tpCodeSql = tpCodeSql + "  and (t5.signee IS NULL)";
        }
        if (statusFilter != null) {
            tpDescSql = tpDescSql + " and (t0.state = ?)";
            tpCodeSql = tpCodeSql + "  and (t0.state = ?)";
            queryArgs.add(statusFilter);
        }
        String tpCodeSql2 = tpCodeSql;
        String tpDescSql2 = tpDescSql + " group by t4.subcontractorDesc order by subcontractorDesc collate nocase";
        String tpCodeSql3 = tpCodeSql2 + " group by t4.officialCode order by officialCode collate nocase";
        return queryCodeSummaries(tpDescSql2, tpCodeSql3, queryArgs.toArray(new String[0]));
    }

    /**
     * Returns one map per signee, holding the signee under the key "originator" along with the
     * number of distinct forms. Forms without a signee are grouped under 'Not Set'.
     */
    public List<Map<String, Object>> getSigneeCounts(String projectId, String floorPlanId, String registryConfigId, String statusFilter, String tpDescriptionFilter, String tpCodeFilter) {
        List<String> queryArgs = new ArrayList<>();
        // Bind order follows the where clause: floor plan, project, then registry config.
        queryArgs.add(floorPlanId);
        queryArgs.add(projectId);
        queryArgs.add(registryConfigId);
        String selectQuery = "select ifnull(t2.signee, 'Not Set') as signee, count(DISTINCT t0._id) as count from WelsaZa t0 join WelsaZaLocation t1 on t0._id = t1.welsaZa left outer join WelsaZaSignee t2 on t0._id = t2.welsaZa left outer join WelsaZaPackage t3 on t0._id= t3.welsaZa where (t1.floorPlanId = ? and t0.projectId = ?  and t0.registryConfigId = ?)";
        if (statusFilter != null) {
            selectQuery = selectQuery + " and (t0.state = ?)";
            queryArgs.add(statusFilter);
        }
        // "Not Set" selects forms with no package row or no subcontractor code, and null leaves
        // the column unfiltered. The same rule applies to tpCodeFilter.
        if (tpDescriptionFilter != null && !tpDescriptionFilter.equals("Not Set")) {
            selectQuery = selectQuery + " and t3.subcontractorCode = ?";
            queryArgs.add(tpDescriptionFilter);
        } else if (tpDescriptionFilter != null && tpDescriptionFilter.equals("Not Set")) {
            selectQuery = selectQuery + " and t3.subcontractorCode IS NULL";
        }
        if (tpCodeFilter != null && !tpCodeFilter.equals("Not Set")) {
            selectQuery = selectQuery + " and t3.packageCode = ?";
            queryArgs.add(tpCodeFilter);
        } else if (tpCodeFilter != null && tpCodeFilter.equals("Not Set")) {
            selectQuery = selectQuery + " and t3.packageCode IS NULL";
        }
        String selectQuery2 = selectQuery + " group by t2.signee order by t2.signee collate nocase";
        Cursor cursor = this.database.rawQuery(selectQuery2, queryArgs.toArray(new String[0]));
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        List<Map<String, Object>> result = new ArrayList<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            Map<String, Object> map = new HashMap<>();
            map.put("originator", cursor.getString(0));
            map.put("count", Integer.valueOf(cursor.getInt(1)));
            result.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Builds a list of groups, each a map with "Category" (display label) and "Norbenix" (the norbenix
     * in that group). When no grouping column applies or the grouping query yields no rows, the
     * result is a single group with an empty label holding all matching norbenix.
     */
    public List<Map<String, Object>> getNorbenixByCategory(String projectId, WorkflowState snagState, String locationA, String locationB, String locationC, String locationD, String signee, String subcontractor, String tpOfficialCode, SnagGroupBy groupBy, SnagGroupBy groupBy2, String itemCode, boolean includePreviousResults, boolean includeUnassigned, Date dateFrom, Date dateTo, boolean filterByOriginator, boolean filterByRespondant, String originator, String category, String category2, String signee2, boolean includeNotSubmitted, boolean filterByChecklistItems, long checklistId) {
        // Snag column for each SnagGroupBy ordinal
        String[] snagCategoryTypes = {"norbenixSnagId", "subcontractor", "tpOfficialDescription", "dueDate", "signee", "category", "category2"};
        // groupBy.ordinal() indexes snagCategoryTypes directly, so the array order must match the
        // SnagGroupBy declaration order. NONE is excluded here because it has no column.
        String snagCategoryColumn = groupBy != SnagGroupBy.NONE ? snagCategoryTypes[groupBy.ordinal()] : null;
        String secondaryCategory = groupBy2 != SnagGroupBy.NONE ? snagCategoryTypes[groupBy2.ordinal()] : null;
        final List<String> categoryValues = new ArrayList<>();
        List<Map<String, Object>> results = new ArrayList<>();
        if (snagCategoryColumn != null) {
            List<String> queryValues = new ArrayList<>();
            String noneString = null;
            if (snagCategoryColumn.equals("category")) {
                // The label for an empty category is compared later against each returned row.
                // Rows carrying it are turned back into "" so the per-group snag query can match
                // empty values.
                noneString = "No " + category + " set";
            } else if (snagCategoryColumn.equals("category2")) {
                noneString = "No " + category2 + " set";
            }
            // This label is spliced into the SQL as a literal rather than bound, so single quotes
            // are doubled. For example, a category named O'Neil becomes 'No O''Neil set'. When the
            // column is not a category, the literal becomes the text 'null'.
            String escapedNoneString = noneString != null ? noneString.replace("'", "''") : null;
            // The column name is concatenated, not bound. It only ever comes from
            // snagCategoryTypes, so it stays a fixed identifier.
            String categoryQueryString = "SELECT (CASE WHEN " + snagCategoryColumn + " IS NULL OR " + snagCategoryColumn + " = '' THEN '" + escapedNoneString + "' ELSE " + snagCategoryColumn + " END) AS 'groupByCat' from Snag t0";
            if (filterByChecklistItems) {
                // A snag links to a checklist item through either its server id or its local id,
                // so norbenix that have not been synced yet still match.
                categoryQueryString = categoryQueryString + " JOIN ChecklistItemSnag t1 on t1.snagId = t0.norbenixSnagId or t1.snagId = t0.snagLocalId JOIN ChecklistItem t2 on t1.checklistItemId = t2._id JOIN Checklist t3 on t2.checklistId = t3._id JOIN ChecklistConfig t4 on t3.checklistConfigId = t4.checklistId";
            }
            // Placeholders are appended in the same order as queryValues. Each later condition
            // must add its argument at the same point it adds its "?".
            String categoryQueryString2 = categoryQueryString + " where t0.projectId = ? and t0.locationA = ? and t0.locationB = ? and t0.locationC = ? and t0.locationD = ?";
            queryValues.add(projectId);
            queryValues.add(locationA);
            queryValues.add(locationB);
            queryValues.add(locationC);
            queryValues.add(locationD);
            // The default is ISSUED. TO_CLOSE maps to ACTIONED and TO_SIGNOFF to COMPLETE.
            // IN_PROGRESS keeps ISSUED but also admits ACTIONED below.
            String snagStatusOfIssue = "ISSUED";
            if (snagState == WorkflowState.TO_CLOSE) {
                snagStatusOfIssue = "ACTIONED";
            }
            if (snagState == WorkflowState.TO_SIGNOFF) {
                snagStatusOfIssue = "COMPLETE";
            }
            // "New" covers norbenix that have not been submitted yet. It is only admitted when the
            // caller asks for them.
            if (includeNotSubmitted) {
                if (snagState == WorkflowState.IN_PROGRESS) {
                    categoryQueryString2 = categoryQueryString2 + " and (t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
                    queryValues.add(snagStatusOfIssue);
                    queryValues.add("ACTIONED");
                    queryValues.add("New");
                } else {
                    categoryQueryString2 = categoryQueryString2 + " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                    queryValues.add(snagStatusOfIssue);
                    queryValues.add("New");
                }
            } else if (snagState == WorkflowState.IN_PROGRESS) {
                categoryQueryString2 = categoryQueryString2 + " and (t0.snagStatus = ? or t0.snagStatus = ?)";
                queryValues.add(snagStatusOfIssue);
                queryValues.add("ACTIONED");
            } else {
                categoryQueryString2 = categoryQueryString2 + " and t0.snagStatus = ?";
                queryValues.add(snagStatusOfIssue);
            }
            if (filterByOriginator || filterByRespondant) {
                categoryQueryString2 = categoryQueryString2 + " and t0.createdRoleId = 9";
            }
            if (signee != null) {
                categoryQueryString2 = categoryQueryString2 + " and t0.signee = ?";
                queryValues.add(signee);
            }
            if (signee2 != null) {
                categoryQueryString2 = categoryQueryString2 + " and t0.signee = ?";
                queryValues.add(signee2);
            }
            if (subcontractor != null) {
                categoryQueryString2 = categoryQueryString2 + " and t0.subcontractor = ?";
                queryValues.add(subcontractor);
            }
            if (tpOfficialCode != null) {
                categoryQueryString2 = categoryQueryString2 + " and t0.tpOfficialCode = ?";
                queryValues.add(tpOfficialCode);
            }
            // The item code, originator and date bounds apply only when includePreviousResults is
            // set. Otherwise they are ignored, even if non-null.
            if (itemCode != null && includePreviousResults) {
                categoryQueryString2 = categoryQueryString2 + " and t0.category = ?";
                queryValues.add(itemCode);
            }
            if (originator != null && includePreviousResults) {
                categoryQueryString2 = categoryQueryString2 + " and t0.category2 = ?";
                queryValues.add(originator);
            }
            if (dateFrom != null && includePreviousResults) {
                categoryQueryString2 = categoryQueryString2 + " and t0.dueDate >= ?";
                // Due dates are compared as epoch milliseconds, so the bounds are bound as their
                // getTime() text.
                queryValues.add(String.valueOf(dateFrom.getTime()));
            }
            if (dateTo != null && includePreviousResults) {
                categoryQueryString2 = categoryQueryString2 + " and t0.dueDate <= ?";
                queryValues.add(String.valueOf(dateTo.getTime()));
            }
            if (includeUnassigned) {
                // A position of -1,-1 marks a snag not placed on a plan.
                categoryQueryString2 = categoryQueryString2 + " and t0.planX == -1 and t0.planY == -1";
            }
            // t4 only exists when the checklist joins were added, so this filter also requires
            // filterByChecklistItems. A checklistId of 0 or less means no checklist restriction.
            if (filterByChecklistItems && checklistId > 0) {
                categoryQueryString2 = categoryQueryString2 + " and t4.checklistId = ?";
                queryValues.add(String.valueOf(checklistId));
            }
            String categoryQueryString3 = categoryQueryString2 + " group by t0." + snagCategoryColumn;
            if (secondaryCategory != null) {
                categoryQueryString = categoryQueryString3 + " order by groupByCat collate nocase asc, t0." + secondaryCategory + " collate nocase asc";
            } else {
                // Without a secondary column, ties are broken newest first. The server id is cast
                // to a number, and creationDate is used when there is no server id.
                categoryQueryString = categoryQueryString3 + " order by groupByCat collate nocase asc, CASE WHEN norbenixSnagId IS NOT NULL THEN CAST(norbenixSnagId AS INTEGER) ELSE creationDate END desc";
            }
            Cursor cursor = this.database.rawQuery(categoryQueryString, queryValues.toArray(new String[0]));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (snagCategoryColumn.equals("dueDate")) {
                    // Due dates are normalised through DateUtils.toDate. Several raw timestamps
                    // can then collapse to one value, so duplicates are skipped here. The other
                    // columns are already distinct because of the group by.
                    String smallDate = String.valueOf(DateUtils.toDate(Long.valueOf(cursor.getString(0)).longValue()).getTime());
                    if (!categoryValues.contains(smallDate)) {
                        categoryValues.add(smallDate);
                    }
                } else if (noneString == null || !noneString.equals(cursor.getString(0))) {
                    categoryValues.add(cursor.getString(0));
                } else {
                    categoryValues.add("");
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (categoryValues.size() == 0) {
            // A null grouping value means no category filter, so every snag matching the other
            // filters lands in one group.
            List<Snag> norbenix = queryFilteredNorbenix(projectId, snagState, locationA, locationB, locationC, locationD, signee, subcontractor, tpOfficialCode, snagCategoryColumn, secondaryCategory, null, itemCode, includePreviousResults, includeUnassigned, null, dateFrom, dateTo, filterByOriginator, filterByRespondant, null, originator, signee2, includeNotSubmitted, filterByChecklistItems, checklistId);
            Map<String, Object> m = new HashMap<>();
            m.put("Category", "");
            m.put("Norbenix", norbenix);
            results.add(m);
        } else {
            for (String groupedBy : categoryValues) {
                List<Snag> norbenix2 = queryFilteredNorbenix(projectId, snagState, locationA, locationB, locationC, locationD, signee, subcontractor, tpOfficialCode, snagCategoryColumn, secondaryCategory, groupedBy, itemCode, includePreviousResults, includeUnassigned, null, dateFrom, dateTo, filterByOriginator, filterByRespondant, groupedBy, originator, signee2, includeNotSubmitted, filterByChecklistItems, checklistId);
                Map<String, Object> m2 = new HashMap<>();
                m2.put("Category", formatSnagFilterValue(snagCategoryColumn, groupedBy, projectId, category, category2));
                m2.put("Norbenix", norbenix2);
                results.add(m2);
            }
        }
        return results;
    }

    /**
     * Removes all registry configuration for the project, then sweeps registries whose project no
     * longer exists in the Project table. Everything runs in one transaction, so a failure leaves
     * nothing deleted.
     */
    public void deleteRegistryByProject(String projectId) {
        this.database.beginTransaction();
        try {
            Object[] bindArgs = {projectId};
            // Child rows are deleted before RegistryConfigField and Registry, because their
            // subqueries find them through those parent rows. Deleting a parent first would leave
            // the children unreachable.
            this.database.execSQL("DELETE FROM FieldListItem WHERE registryField IN (SELECT _id FROM RegistryConfigField WHERE registry IN (SELECT _id FROM Registry WHERE projectId = ?))", bindArgs);
            this.database.execSQL("DELETE FROM FieldPropertyItem WHERE configField IN (SELECT _id FROM RegistryConfigField WHERE registry IN (SELECT _id FROM Registry WHERE projectId = ?))", bindArgs);
            this.database.execSQL("DELETE FROM RegistryConfigField WHERE registry IN (SELECT _id FROM Registry WHERE projectId = ?)", bindArgs);
            this.database.execSQL("DELETE FROM RegistryHelpDocument WHERE _id IN (SELECT t0._id FROM RegistryHelpDocument t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId = ?)", bindArgs);
            this.database.execSQL("DELETE FROM RegistryEmailDistribution WHERE _id IN (SELECT t0._id FROM RegistryEmailDistribution t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId = ?)", bindArgs);
            this.database.execSQL("DELETE FROM RegistryPage WHERE _id IN (SELECT t0._id FROM RegistryPage t0 JOIN registry t1 ON t0.registry = t1._id WHERE t1.projectId = ?)", bindArgs);
            this.database.execSQL("DELETE FROM Registry WHERE projectId = ?", bindArgs);
            // Also remove registry data of projects that no longer exist
            this.database.execSQL("DELETE FROM FieldListItem WHERE registryField IN (SELECT t0._id FROM RegistryConfigField t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            this.database.execSQL("DELETE FROM FieldPropertyItem WHERE configField IN (SELECT t0._id FROM RegistryConfigField t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            this.database.execSQL("DELETE FROM RegistryConfigField WHERE registry IN (SELECT _id FROM Registry WHERE projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            this.database.execSQL("DELETE FROM RegistryHelpDocument WHERE _id IN (SELECT t0._id FROM RegistryHelpDocument t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            this.database.execSQL("DELETE FROM RegistryEmailDistribution WHERE _id IN (SELECT t0._id FROM RegistryEmailDistribution t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            this.database.execSQL("DELETE FROM RegistryPage WHERE _id IN (SELECT t0._id From RegistryPage t0 JOIN Registry t1 ON t0.registry = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            this.database.execSQL("DELETE FROM Registry WHERE projectId IN (SELECT DISTINCT t0.projectId FROM Registry t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project))");
            // Only reached if every statement succeeds. Otherwise endTransaction rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes one column of a form field row and returns the number of rows updated. It returns 0
     * when the value is unchanged or of an unhandled type. A null value clears the column.
     */
    public long updateFieldValue(WelsaZaField field, Object value, String forColumn) {
        ContentValues cv = new ContentValues();
        long count = 0;
        if (value == null && forColumn != null) {
            cv.putNull(forColumn);
        } else if (value instanceof String) {
            String currentValue = field.getStringValue();
            if (currentValue == null || !value.equals(currentValue)) {
                cv.put(forColumn, (String) value);
            }
        } else if (value instanceof Date) {
            Date currentValue2 = field.getDate();
            // An epoch-zero current date is treated as unset, so the new date is always written in
            // that case.
            if (new Date(0L).equals(currentValue2) || !value.equals(currentValue2)) {
                cv.put(forColumn, Long.valueOf(((Date) value).getTime()));
            }
        }
        if (cv.size() > 0) {
            String where = "_id = ?";
            count = this.database.update("DalroTraFormField", cv, where, new String[]{String.valueOf(field.getRowId())});
        }
        return count;
    }

    public void insertAutoIssueEmailItem(WelsaZa form, RegistryDefinition reg, String requiredDate) {
        ContentValues cv = new ContentValues();
        cv.put("formId", form.getFormId());
        if (requiredDate != null) {
            cv.put("issueSubcontractorCode", requiredDate);
        }
        cv.put("projectId", form.getProjectId());
        cv.put("registryTypeId", form.getRegistryTypeId());
        cv.put("visualFormId", form.getVisualId());
        cv.put("visualRegistryName", reg.getTitle());
        this.database.insert("WelsaZaAutoIssueEmailItem", null, cv);
    }

    /**
     * Records a snag description the user typed. If an entry with the same text already exists for
     * this project, package and user, touchSnagDescriptionWithPackage handles it and nothing is
     * inserted.
     */
    public void saveUserSnagDescription(String str, String projectId, String tradePackageId, String username) {
        String trimmed = str.trim();
        if (!touchSnagDescriptionWithPackage(trimmed, projectId, tradePackageId, username)) {
            ContentValues values = new ContentValues();
            values.put("dateLastUsed", Long.valueOf(new Date().getTime()));
            values.put("narrative", trimmed);
            values.put("projectId", projectId);
            values.put("tradePackageId", tradePackageId);
            values.put("username", username);
            this.database.insert("UserSnagDescription", null, values);
            // Keeps at most 20 recent descriptions per project, package and user. After an insert
            // pushes the count to 21, the single oldest entry by dateLastUsed is removed. The
            // query returns _id as its first column.
            Cursor cursor = this.database.query(true, "UserSnagDescription", RecentNarrative.COLUMNS, "projectId = ? AND tradePackageId = ? AND username = ?", new String[]{projectId, tradePackageId, username}, null, null, "dateLastUsed desc", null);
            if (cursor.getCount() > 20) {
                cursor.moveToLast();
                this.database.delete("UserSnagDescription", "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
            }
            cursor.close();
        }
    }

    public int countOfflineSnagUpdates() {
        // Only updates with no categoryType are counted.
        Cursor cursor = this.database.rawQuery("select count(_id) as count from OfflineSnagUpdateItem where categoryType IS NULL ", null);
        cursor.moveToFirst();
        int count = 0;
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public long deleteChecklistComment(InspectionComment comment) {
        String where = "_id = ?";
        return this.database.delete("ChecklistComment", where, new String[]{String.valueOf(comment.getRowId())});
    }

    /**
     * Groups a project's NCR comments by NCR id, in the order the cursor returns them. A project
     * with no comments gives an empty map.
     */
    public Map<String, List<NcrComment>> getNcrCommentsByProject(String projectId) {
        Map<String, List<NcrComment>> ncrComments = new HashMap<>();
        Cursor cursor = this.database.query("NcrComment", NcrComment.columns, "projectId = ?", new String[]{projectId}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NcrComment ncrComment = new NcrComment(cursor);
            List<NcrComment> comments = ncrComments.containsKey(ncrComment.getNcrId()) ? ncrComments.get(ncrComment.getNcrId()) : new ArrayList<>();
            comments.add(ncrComment);
            ncrComments.put(ncrComment.getNcrId(), comments);
            cursor.moveToNext();
        }
        cursor.close();
        return ncrComments;
    }
}
