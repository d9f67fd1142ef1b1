package repository2;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.project.ProjectListItem;
import app.util.CrashReporter;

/**
 * Thin facade over the local registry database for project lists.
 */
public class RegionRepository {

    private static final String TAG = "c";

    private final RegistryDatabase dataSource;

    private static RegionRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public RegionRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static RegionRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each
        // create an instance. Later calls ignore their arguments.
        if (instance == null) {
            synchronized (lock) {
                instance = new RegionRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * This returns only the projects the database reports as inactive, not every project.
     */
    public List<ProjectListItem> getRegions() {
        return dataSource.getInactiveProjects();
    }
}
