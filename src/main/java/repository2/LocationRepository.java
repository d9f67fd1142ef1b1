package repository2;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.Project;

/**
 * Thin facade over the local registry database that returns model2 Project records.
 */
public class LocationRepository {

    private static final String TAG = "g";

    private final RegistryDatabase dataSource;

    private static LocationRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public LocationRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static LocationRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each
        // create an instance. Later calls ignore their arguments.
        if (instance == null) {
            synchronized (lock) {
                instance = new LocationRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    public List<Project> getLocations() {
        return dataSource.getProjects2();
    }

    /**
     * This returns the sign-off projects, despite the method name.
     */
    public List<Project> getAllLocations() {
        return dataSource.getSignoffProjects();
    }

    /**
     * This looks up the project by its string project id, while getLocationById uses the numeric
     * row id.
     */
    public Project getLocation(String projectId) {
        return dataSource.getProjectByProjectId(projectId);
    }

    public Project getLocationById(Long id) {
        return dataSource.getProjectById(id);
    }
}
