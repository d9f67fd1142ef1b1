package repository2;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.DownloadedPlan;

/**
 * Thin facade over the local registry database for downloaded plan images.
 */
public class ProjectRepository {

    private static final String TAG = "f";

    private final RegistryDatabase dataSource;

    private static ProjectRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public ProjectRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static ProjectRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each
        // create an instance. Later arguments are ignored.
        if (instance == null) {
            synchronized (lock) {
                instance = new ProjectRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * The argument is used as the image URL key, the same lookup as JobRepository.getJobAddress.
     */
    public DownloadedPlan getProject(String address) {
        return dataSource.findPlanImageByUrl(address);
    }
}
