/*
 * Thin layer over RegistryDatabase for checklist reporting. It covers counts grouped by config or
 * location, milestone and originator counts, subcontractor groups, checklist lookups and checklist
 * insertion. Each method passes its arguments unchanged, in the same order, to one database method
 * and returns that method's result as is. No filtering, caching or threading happens here.
 * getInstance returns a shared instance built on the first call.
 */
package app.repository;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistFilter;
import app.checklist2.Inspection;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

public class ReportRepository {

  private static final String TAG_REPOSITORY = "d";
  private static ReportRepository instance = null;
  private static final Object lock = new Object();
  private final RegistryDatabase dataSource;

  public ReportRepository(AppExecutors executors, RegistryDatabase dataSource) {
    this.dataSource = dataSource;
  }

  public static ReportRepository getInstance(AppExecutors executors,
                                             RegistryDatabase dataSource) {
    String LOG_TAG = TAG_REPOSITORY;
    CrashReporter.logEvent(LOG_TAG, "Getting the repository");

    // Only the first call creates the instance. Later calls get that instance even if they pass a
    // different database.
    if (instance == null) {
      synchronized (lock) {
        instance = new ReportRepository(executors, dataSource);
        CrashReporter.logEvent(LOG_TAG, "Made new repository");
      }
    }

    return instance;
  }

  public Map<Long, Integer> getTotals(long projectId, long configId) {
    // Project id comes first, then config id. Both are long, so swapping them still compiles but
    // queries other rows.
    return dataSource.countChecklistsByConfig(projectId, configId);
  }

  public Map<Long, Integer> queryCounts(long configId, String base, String date, ChecklistFilter createFilter, ChecklistFilter completeFilter, ChecklistFilter closedFilter, String dates, boolean swap, String filterInOut, boolean usersOnly, String project_id, long checklistId, String userId) {
    // All thirteen arguments are positional, and several share a type. Their order must match
    // countChecklistsByLocation exactly.
    return dataSource.countChecklistsByLocation(configId, base, date, createFilter, completeFilter, closedFilter, dates, swap, filterInOut, usersOnly, project_id, checklistId, userId);
  }

  public List<Map<String, Object>> getAll() {
    // This calls the no-argument overload of countChecklistsByConfig, which returns rows as maps
    // rather than the id-to-count map that getTotals returns.
    return dataSource.countChecklistsByConfig();
  }

  public Long insertRecord(long configId, String base, long timestamp, String project_id, long formId, String userId) {
    // The boxed Long from insertChecklist is returned as is, without unboxing.
    return dataSource.insertChecklist(configId, base, timestamp, project_id, formId, userId);
  }

  public Inspection findById(Long aLong) {
    // The id is passed through as a boxed Long, so a null id reaches findChecklist unchanged.
    return dataSource.findChecklist(aLong);
  }

  public List<Inspection> queryRecords(String projection, String column, String tableName, String selection1, String selection2, String selection3, String selName, boolean b, long conf, String projName, boolean b1, String projection2, long aLong, String user) {
    // All fourteen arguments are positional, with several strings, booleans and longs side by
    // side. Keep the order in step with findChecklists.
    return dataSource.findChecklists(projection, column, tableName, selection1, selection2, selection3, selName, b, conf, projName, b1, projection2, aLong, user);
  }

  /**
   * Forwards to countChecklists and returns its count.
   */
  public int countRecords(String table, String column, boolean b, Long id, long status, String checklistState, String config) {
    return dataSource.countChecklists(table, column, b, id, status, checklistState, config);
  }

  public List<Map<String, Object>> queryMaps(String base, String date, String tableDate, String createDate, boolean b, String project_id) {
    return dataSource.getMilestoneCounts(base, date, tableDate, createDate, b, project_id);
  }

  public List<Map<String, Object>> queryGroups(String date, String base, String complete, String minimal) {
    return dataSource.loadOriginatorCounts(date, base, complete, minimal);
  }

  public List<List<Bundle>> queryBundles(String date, long closed, String base, String complete, boolean order, String checklistName, String project_id, long lowest) {
    // The nested lists of Bundles are returned exactly as getChecklistSubcontractorGroups builds
    // them.
    return dataSource.getChecklistSubcontractorGroups(date, closed, base, complete, order, checklistName, project_id, lowest);
  }

  public Map<Long, List<Inspection>> queryGrouped(String c, long config, String base, ChecklistFilter createFilter, ChecklistFilter completeFilter, ChecklistFilter closedFilter, String dates, String joinClause, boolean swap, String filterInOut, boolean usersOnly, String project_id, long checklistId, String userId) {
    // Unlike queryCounts, this takes a leading c and a joinClause between dates and swap, and it
    // has no date argument. Arguments copied between the two calls must be lined up by hand.
    return dataSource.getChecklistsByTag(c, config, base, createFilter, completeFilter, closedFilter, dates, joinClause, swap, filterInOut, usersOnly, project_id, checklistId, userId);
  }

  public Map<String, List<Inspection>> getGroupedByKey(String selection, long fieldId) {
    // The result is keyed by string, unlike the Long-keyed maps of the other grouped queries.
    return dataSource.getChecklistsByLocation(selection, fieldId);
  }
}
