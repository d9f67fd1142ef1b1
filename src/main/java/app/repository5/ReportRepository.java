/*
 * Gathers the report and statistics queries over snags, their comments and their attachments
 * behind one object holding a RegistryDatabase. Each query method makes a single call that
 * forwards its arguments, unchanged and in their given order, to one database method and returns
 * that result; no filtering, caching or threading happens here. Every caller using getInstance
 * shares the database given when the instance was first made. Because the methods take long
 * positional filter lists, keep each list aligned with the database signature it feeds.
 */
package app.repository5;

import android.os.Bundle;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Snag;
import model2.SnagGroupBy;
import model2.WorkflowState;

public class ReportRepository {
    private static final String TAG = "c";
    /**
     * Shared by every getInstance caller; it stays null until the first call and nothing here
     * resets it.
     */
    private static ReportRepository instance;
    private static final Object LOCK = new Object();
    /**
     * The only per-instance state; it is final, and every query method reads through it.
     */
    private final RegistryDatabase dataAccess;
    public ReportRepository(AppExecutors appExecutors,
                          RegistryDatabase test) {
        this.dataAccess = test;
    }
    public static ReportRepository getInstance(AppExecutors appExecutors,
                                              RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The arguments matter only while instance is null; after that the stored repository is
        // returned and the database passed here is ignored.
        if (instance == null) {
            synchronized (LOCK) {
                instance = new ReportRepository(
                        appExecutors,
                        database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }
    /**
     * Counts norbenix not yet uploaded; getTotal below counts offline snag updates, which is a
     * separate figure.
     */
    public int getCount(){
        return dataAccess.countUnuploadedNorbenix();
    }
    public int getTotal() { return dataAccess.countOfflineSnagUpdates(); }
    
    /**
     * Counts norbenix grouped by the groupBy key, forwarded to countNorbenixByLocation. Both isClosed
     * and includeClosed are passed through, so callers must set each one.
     */
    public Map<Long, Integer> countByGroup(String projectId, String groupBy, WorkflowState workflowState, String category, 
                                           String category2, String location, String planName, boolean isClosed, 
                                           String createdBy, Date startDate, Date endDate, boolean includeNewNorbenix, 
                                           boolean includeOfflineNorbenix, String filterOption1, String filterOption2, boolean includeClosed) {
        // Argument order matches countNorbenixByLocation exactly: groupBy comes right after
        // projectId, and isClosed sits between planName and createdBy, unlike loadRecords, where
        // isClosed follows createdBy.
        return dataAccess.countNorbenixByLocation(projectId, groupBy, workflowState, category, category2, location, planName, isClosed, 
                                               createdBy, startDate, endDate, includeNewNorbenix, includeOfflineNorbenix, filterOption1, filterOption2, includeClosed);
    }
    
    /**
     * Hands the five strings to formatSnagFilterValue in the same order and returns its string
     * unchanged: compareBy1 first, then postcode, city, planName and status.
     */
    public String buildSummary(String compareBy1, String postcode, String city, String planName, String status) {
        return dataAccess.formatSnagFilterValue(compareBy1, postcode, city, planName, status);
    }
    
    /**
     * Searches the project's norbenix using the given option text.
     */
    public List<Snag> findEntries(String projectId, String option) {
        // The option text is handed over as is; any matching rules belong to searchNorbenix.
        return dataAccess.searchNorbenix(projectId, option);
    }
    
    /**
     * Forwards to countNorbenixByCategory2. It takes the same parameters, in the same order, as
     * loadRecordsPage, which calls countNorbenixByCategory instead; keep the two from being swapped.
     */
    public List<Map<String, Object>> loadRecords(String projectId, WorkflowState workflowState, String category, String category2, 
                                                 String planName, Date startDate, Date endDate, String createdBy, boolean isClosed,
                                                 boolean includeNewNorbenix, String filterOption1, String filterOption2, 
                                                 boolean includeOfflineNorbenix, boolean includeClosed, long filterSetId) {
        // Unlike countByGroup, this call carries no groupBy or location and ends with filterSetId;
        // includeOfflineNorbenix comes after the two filter options rather than next to
        // includeNewNorbenix.
        return dataAccess.countNorbenixByCategory2(projectId, workflowState, category, category2, planName, startDate, endDate, createdBy,
                                                isClosed, includeNewNorbenix, filterOption1, filterOption2, includeOfflineNorbenix, includeClosed, filterSetId);
    }
    
    /**
     * Forwards to countNorbenixByCategory with the same parameter list as loadRecords.
     */
    public List<Map<String, Object>> loadRecordsPage(String projectId, WorkflowState workflowState, String category, String category2, 
                                                 String planName, Date startDate, Date endDate, String createdBy, boolean isClosed,
                                                 boolean includeNewNorbenix, String filterOption1, String filterOption2, 
                                                 boolean includeOfflineNorbenix, boolean includeClosed, long filterSetId) {
        // Each argument sits in the same position as in loadRecords, so a change to one method's
        // list should be mirrored in the other.
        return dataAccess.countNorbenixByCategory(projectId, workflowState, category, category2, planName, startDate, endDate, createdBy,
                                               isClosed, includeNewNorbenix, filterOption1, filterOption2, includeOfflineNorbenix, includeClosed, filterSetId);
    }
    
    /**
     * Forwards to getSnagCountsByChecklist. The first thirteen arguments line up with loadRecords,
     * but this list has no includeClosed or filterSetId and takes groupBy last, so the two are not
     * interchangeable.
     */
    public List<Map<String, Object>> loadGroupedRecords(String projectId, WorkflowState workflowState, String category, String category2, 
                                                        String planName, Date startDate, Date endDate, String createdBy,
                                                        boolean isClosed, boolean includeNewNorbenix, String filterOption1, 
                                                        String filterOption2, boolean includeOfflineNorbenix, String groupBy) {
        return dataAccess.getSnagCountsByChecklist(projectId, workflowState, category, category2, planName, startDate, 
                                                   endDate, createdBy, isClosed, includeNewNorbenix, filterOption1,
                                                   filterOption2, includeOfflineNorbenix, groupBy);
    }
    
    /**
     * Forwards to querySnagSummary and returns its nested lists of Bundles as given. There is no
     * planName or includeClosed here, isClosed follows createdBy, and groupBy sits between
     * filterOption2 and includeNewNorbenix, a different spot from countByGroup.
     */
    public List<List<Bundle>> loadBundles(String projectId, WorkflowState workflowState, String category, String category2, Date startDate, 
                                          Date endDate, String createdBy, boolean isClosed, String filterOption1, String filterOption2,
                                          String groupBy, boolean includeNewNorbenix, boolean includeOfflineNorbenix, long filterSetId) {
        return dataAccess.querySnagSummary(projectId, workflowState, category, category2, startDate, endDate, 
                                           createdBy, isClosed, filterOption1, filterOption2, groupBy, 
                                           includeNewNorbenix, includeOfflineNorbenix, filterSetId);
    }
    
    /**
     * Uses the countNorbenix overload that takes filterValue between isClosed and includeNewNorbenix.
     * countRecords and countScoped call other overloads.
     */
    public int countMatches(String projectId, WorkflowState workflowState, String category, String category2,
                            String planName, Date startDate, Date endDate, String createdBy, boolean isClosed,
                            String filterValue, boolean includeNewNorbenix, String filterOption1, String filterOption2,
                            boolean includeOfflineNorbenix, boolean includeClosed, long filterSetId) {
        // filterValue alone sets this call apart from countRecords; dropping it would still
        // compile, because the remaining arguments exactly fit the overload countRecords uses.
        return dataAccess.countNorbenix(projectId, workflowState, category, category2, planName, startDate, endDate, createdBy,
                                     isClosed, filterValue, includeNewNorbenix, filterOption1, filterOption2,
                                     includeOfflineNorbenix, includeClosed, filterSetId);
    }
    
    /**
     * Same as countMatches but without a filterValue, so a different countNorbenix overload is
     * chosen.
     */
    public int countRecords(String projectId, WorkflowState workflowState, String category, String category2, String planName, 
                            Date startDate, Date endDate, String createdBy, boolean isClosed, boolean includeNewNorbenix, 
                            String filterOption1, String filterOption2, boolean includeOfflineNorbenix, boolean includeClosed,
                            long filterSetId) {
        // Overload resolution turns on the tenth argument: a boolean here, where countMatches
        // passes the String filterValue.
        return dataAccess.countNorbenix(projectId, workflowState, category, category2, planName, startDate, endDate, createdBy,
                                     isClosed, includeNewNorbenix, filterOption1, filterOption2, includeOfflineNorbenix, includeClosed, filterSetId);
    }

    /**
     * countNorbenix overload restricted to the given drawing plan, passed second.
     */
    public int countScoped(String projectId, DrawingPlan test, WorkflowState workflowState, String category, String category2, 
                           String planName, Date startDate, Date endDate, String createdBy, boolean isClosed,
                           boolean includeNewNorbenix, String filterOption1, String filterOption2, 
                           boolean includeOfflineNorbenix, boolean includeClosed, long filterSetId) {
        // The DrawingPlan in second place is what selects this overload; every other argument
        // keeps the order used by countRecords.
        return dataAccess.countNorbenix(projectId, test, workflowState, category, category2, planName, startDate, endDate, createdBy,
                                     isClosed, includeNewNorbenix, filterOption1, filterOption2, includeOfflineNorbenix, includeClosed, filterSetId);
    }
    
    /**
     * Returns new norbenix grouped into lists keyed by the string the database derives from expr.
     */
    public Map<String, List<Snag>> groupEntriesByName(String expr) {
        // The expression is passed straight through; how it becomes a grouping key is decided by
        // getNewNorbenixGroupedByCode.
        return dataAccess.getNewNorbenixGroupedByCode(expr);
    }
    
    /**
     * Forwards to countNorbenixBySignee with the same fifteen parameters, in the same order, as
     * loadRecords and loadRecordsPage; only the database method differs, so the three are easy to
     * confuse.
     */
    public List<Map<String, Object>> loadFilteredRecords(String projectId, WorkflowState workflowState, String category, String category2, String planName, Date startDate, 
                                                         Date endDate, String createdBy, boolean isClosed, boolean includeNewNorbenix, 
                                                         String filterOption1, String filterOption2, boolean includeOfflineNorbenix,
                                                         boolean includeClosed, long filterSetId) {
        return dataAccess.countNorbenixBySignee(projectId, workflowState, category, category2, planName, startDate, endDate, createdBy, isClosed, includeNewNorbenix, filterOption1, filterOption2, includeOfflineNorbenix, includeClosed, filterSetId);
    }
    
    /**
     * Forwards the full filter set to queryFilteredNorbenix. There are 26 positional arguments with
     * many adjacent strings and booleans, so a reorder would still compile but filter on the wrong
     * fields.
     */
    public List<Snag> loadDetailedRecords(String projectId, WorkflowState workflowState, String category,
                                          String category2, String planName, String planId, String planX,
                                          String planY, String longitude, String locationD, String reportName,
                                          String extraFilter, String extraValue,
                                          boolean patternAll, boolean isClosed, String createdBy, Date startDate,
                                          Date endDate, boolean includeNewNorbenix, boolean includeOfflineNorbenix,
                                          String filterOption1, String filterOption2, String options, 
                                          boolean typeTextUsed, boolean buildCommand, long filterSetId) {
        // Here isClosed comes before createdBy and the dates, the plan and location strings sit
        // between planName and reportName, and the two include flags come ahead of the filter
        // options; check any edit against queryFilteredNorbenix.
        return dataAccess.queryFilteredNorbenix(projectId, workflowState, category, category2, planName, planId, planX, planY,
                                             longitude, locationD, reportName, extraFilter, extraValue, patternAll, isClosed, createdBy,
                                             startDate, endDate, includeNewNorbenix, includeOfflineNorbenix,
                                             filterOption1, filterOption2, options, typeTextUsed, buildCommand, filterSetId);
    }

    /**
     * Forwards to getNorbenixByCategory, which takes two group-by keys and four filter options. Both
     * paraIncludeClosed and isClosed are passed through.
     */
    public List<Map<String, Object>> loadComparedRecords(String projectId, WorkflowState workflowState, String category, String category2, 
                                                         String planName, String planId, String planX, String planY, String longitude,
                                                         SnagGroupBy paraGroupBy1, SnagGroupBy paraGroupBy2, String locationD,
                                                         boolean paraIncludeClosed, boolean isClosed, Date startDate, Date endDate,
                                                         boolean baseFilterUse, boolean offlineSnagUse, String filterOption1, String filterOption2,
                                                         String filterOption3, String filterOption4,
                                                         boolean numericFilterUse, boolean numericFilterUseBounds, long filterSetId) {
        // The group-by keys are SnagGroupBy values, so swapping them with strings won't compile,
        // but the two keys, the two closed flags or the four filter options can be swapped with
        // each other silently. This list has no createdBy.
        return dataAccess.getNorbenixByCategory(projectId, workflowState, category, category2, planName, planId, planX, planY, longitude,
                                             paraGroupBy1, paraGroupBy2, locationD, paraIncludeClosed, isClosed, startDate, endDate, 
                                             baseFilterUse, offlineSnagUse, filterOption1, filterOption2, filterOption3, filterOption4,
                                             numericFilterUse, numericFilterUseBounds, filterSetId);
    }

    /**
     * Counts come from countSnagComments, and the grouping key of the returned map is set by that
     * method. Its twenty parameters match countByStatus one for one.
     */
    public Map<Long, Integer> countByPeriod(String projectId, WorkflowState workflowState, String category, String category2, 
                                            String planId, String planX, String planY, String longitude, String locationD, 
                                            String statusValue, boolean upload, boolean closed, Date startDate, Date endDate,
                                            boolean sentOnly, boolean includeClosed, String createdBy, String closedBy, 
                                            String filterOption, boolean report) {
        // Unlike the norbenix queries, this list has no planName or filterSetId and takes
        // statusValue, upload, sentOnly, closedBy and a single filterOption.
        return dataAccess.countSnagComments(projectId, workflowState, category, category2, planId, planX, planY, longitude,
                                            locationD, statusValue, upload, closed, startDate, endDate, sentOnly, 
                                            includeClosed, createdBy, closedBy, filterOption, report);
    }

    /**
     * Same argument list and order as countByPeriod; the two differ only in calling
     * countSnagAttachments instead of countSnagComments.
     */
    public Map<Long, Integer> countByStatus(String projectId, WorkflowState workflowState, String category, String category2,
                                            String planId, String planX, String planY, String longitude,
                                            String locationD, String statusValue, boolean upload, boolean closed, Date startDate, 
                                            Date endDate, boolean sentOnly, boolean includeClosed, String createdBy, 
                                            String closedBy, String filterOption, boolean report) {
        // Each argument is at the same index as in the countSnagComments call above, so an edit to
        // one list usually needs the same edit in the other.
        return dataAccess.countSnagAttachments(projectId, workflowState, category, category2, planId, planX, planY, longitude, 
                                               locationD, statusValue, upload, closed, startDate, endDate, sentOnly, 
                                               includeClosed, createdBy, closedBy, filterOption, report);
    }
}
