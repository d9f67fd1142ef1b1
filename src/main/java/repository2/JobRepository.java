/*
 * Exposes floor-plan ("job") lookups, counts, searches and exports by forwarding each call to one
 * RegistryDatabase query and returning its result unchanged. Callers get one shared instance from
 * getInstance, which keeps the database it is first given. Every query method then reads through
 * that stored dataSource, and the class holds no other state. Arguments pass through as received,
 * except in getJobsForUser, which fixes one argument itself.
 */
package repository2;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistFilter;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.WorkflowState;

public class JobRepository  {

    /**
     * Short tag passed to CrashReporter.logEvent so the breadcrumbs from getInstance can be told
     * apart from those of the sibling repositories, which each use a different letter.
     */
    private static final String TAG = "b";

    private final RegistryDatabase dataSource;

    /**
     * Shared by every caller once set; it is assigned only inside getInstance and never cleared.
     */
    private static JobRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public JobRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static JobRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        // Logged on every call, before the null check, so a breadcrumb appears whether or not a
        // new repository is built.
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null test runs before the lock is taken; once instance is set, later calls return it
        // directly and ignore the appExecutors and localDatabase they pass, so the database from
        // the first call stays in use.
        if (instance == null) {
            synchronized (lock) {
                instance = new JobRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    // Job (FloorPlan)

    public Map<Long, DrawingPlan> getJobsByName(String projectId) {
        return dataSource.getFloorPlansByProject(projectId);
    }

    /**
     * Looks up by the numeric floor-plan key, whereas getJobByReference looks up by the plan's
     * string identifier.
     */
    public DrawingPlan getJob(long floorPlanId) {
        return dataSource.getFloorPlanById(floorPlanId);
    }

    public DrawingPlan getJobByReference(String plan) {
        return dataSource.getFloorPlanByPlanId(plan);
    }

    public List<Map<String, Object>> searchJobs(String searchText, WorkflowState state, String companyId, String plan, String projectId, Date from, Date to, String mobile, boolean byDate, boolean byLocation, String teamSort, String direction, boolean includeAll, long localListStep) {
        // Arguments are forwarded strictly by position; several neighbouring parameters share a
        // type (the two dates, the String filters), so a reordering on either side would still
        // compile but mix up filters.
        return dataSource.getSnagCountsByFloorPlan(searchText, state, companyId, plan, projectId, from, to, mobile, byDate, byLocation, teamSort, direction, includeAll, localListStep);
    }

    public Map<String, Object> getJobDetails(long floorPlanId, String projectName, ChecklistFilter snagFilter, String teamName, boolean includeAnon, String mobileNumber, long checklistItemId, String from, String to, boolean includeAll) {
        return dataSource.getFloorPlanCounts(floorPlanId, projectName, snagFilter, teamName, includeAnon, mobileNumber, checklistItemId, from, to, includeAll);
    }

    public List<DrawingPlan> getJobsForSite(String site, String floor) {
        return dataSource.searchFloorPlans(site, floor);
    }

    public Map<String, Object> getJobSummary(long floorPlanId, String site, String floor, String projectName, String company, String fromDate, String toDate, boolean includeAll) {
        return dataSource.getHubFloorPlanCounts(floorPlanId, site, floor, projectName, company, fromDate, toDate, includeAll);
    }

    public Map<String, Object> getJobStatus(long floorPlanId, String projectName, String company, String checklist, String fromDate, String toDate, boolean includeAll) {
        return dataSource.getNcrFloorPlanCounts(floorPlanId, projectName, company, checklist, fromDate, toDate, includeAll);
    }

    public Map<String, Object> getJobSettings(long floorPlanId, String projectName, String company, String checklist, String type, String fromDate, String toDate, boolean includeAll) {
        return dataSource.countByFloorPlan(floorPlanId, projectName, company, checklist, type, fromDate, toDate, includeAll);
    }

    public List<Map<String, Object>> listJobHistory(long floorPlanId, String project, String type, String category, Date fromDate, Date toDate, String companyId, boolean includeDates, boolean includeClosed, String product, boolean unsigned, String status, String checklist, String label, boolean lastDay, boolean lastWeek, long limit) {
        return dataSource.getFloorPlanSummaries(floorPlanId, project, type, category, fromDate, toDate, companyId, includeDates, includeClosed, product, unsigned, status, checklist, label, lastDay, lastWeek, limit);
    }

    public List<Map<String, Object>> exportJobs(String project, String type, WorkflowState state, String category, String report, String user, Date from, Date to, String costCode, boolean includeDefects, boolean includeDates, String trades, String status, boolean visibleOnly, long limit) {
        return dataSource.listFloorPlanSnagCounts(project, type, state, category, report, user, from, to, costCode, includeDefects, includeDates, trades, status, visibleOnly, limit);
    }

    /**
     * The second argument to loadFloorPlans is a fixed empty string rather than a caller value, so
     * only projectId and plan vary.
     */
    public List<DrawingPlan> getJobsForUser(String projectId, String plan) {
        return dataSource.loadFloorPlans(projectId, "", plan);
    }

    /**
     * Uses the same database lookup as ProjectRepository.getProject, with reference as the key
     * into findPlanImageByUrl.
     */
    public DownloadedPlan getJobAddress(String reference) {
        return dataSource.findPlanImageByUrl(reference);
    }
}
