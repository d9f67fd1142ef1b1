package repository2;

import java.util.List;
import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.SnagLocation;

/**
 * Thin facade over the local registry database for location lookups; every method forwards its
 * arguments unchanged.
 */
public class ReportRepository  {

    private static final String TAG = "d";

    private final RegistryDatabase dataSource;

    private static ReportRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public ReportRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static ReportRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each
        // construct an instance. Later arguments are ignored.
        if (instance == null) {
            synchronized (lock) {
                instance = new ReportRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * The map keys are longs supplied by the database layer.
     */
    public Map<Long, SnagLocation> getReportsById(long id) {
        return dataSource.getLookupLocations(id);
    }

    /**
     * All five identifiers are strings passed in the same order, so swapping two of them still
     * compiles but queries the wrong fields.
     */
    public SnagLocation getReport(String name, String value, String projectId, String floorPlanId, String categoryId) {
        return dataSource.findLookupLocationItem(name, value, projectId, floorPlanId, categoryId);
    }

    public List<SnagLocation> listReports(String searchText, String projectId) {
        return dataSource.searchLocations(searchText, projectId);
    }

    /**
     * Unlike getReportsById, this map is keyed by strings.
     */
    public Map<String, SnagLocation> getReportsByKey(long locationId) {
        return dataSource.getLookupLocationItems2(locationId);
    }
}
