/*
 * Gives callers trade-package (CostCode) lookups, names, searches and groupings by forwarding each
 * call to one RegistryDatabase method and returning the result unchanged. getInstance builds one
 * shared instance around the first database it receives, and later calls reuse it and ignore their
 * arguments.
 */
package repository2;

import java.util.List;
import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.model.types.GroupBy;
import app.util.CrashReporter;
import model2.CostCode;

public class SnagRepository  {

    private static final String TAG = "i";

    private final RegistryDatabase dataSource;

    private static SnagRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public SnagRepository(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static SnagRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        // Logged on every call, tagged "i" so these entries can be told apart from the other
        // repositories' breadcrumbs.
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (lock) {
                instance = new SnagRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Returns only a name string looked up from both codes, whereas getSnag returns the whole
     * CostCode found by project and two codes.
     */
    public String getSnagText(String officialCode, String customCode) {
        return dataSource.getPackageName(officialCode, customCode);
    }

    public CostCode getSnag(String projectId, String userCode, String categoryCode) {
        return dataSource.findTradePackageByCodes(projectId, userCode, categoryCode);
    }

    public String getSnagDescription(String projectCode, String userDescription) {
        return dataSource.findPackageName(projectCode, userDescription);
    }

    public Map<String, List<CostCode>> getNorbenixByGroup(String projectId, String projectCode) {
        return dataSource.groupTradePackages(projectId, projectCode);
    }

    /**
     * Unlike getNorbenixByGroup, the grouping here takes an explicit GroupBy and a daywork value,
     * both passed straight through to getTradePackagesGrouped.
     */
    public Map<String, List<CostCode>> getFilteredNorbenixByGroup(String daywork, String projectId, GroupBy groupByRowField) {
        return dataSource.getTradePackagesGrouped(daywork, projectId, groupByRowField);
    }

    /**
     * All four filters are passed by position to searchTradePackages, so the project, code and
     * description values must stay in this order.
     */
    public List<CostCode> listNorbenix(String projectId, String projectCode, String userCode, String userDescription) {
        return dataSource.searchTradePackages(projectId, projectCode, userCode, userDescription);
    }
}
