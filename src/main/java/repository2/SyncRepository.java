package repository2;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

/**
 * Thin facade over the local registry database for the sync state.
 */
public class SyncRepository {

    private static final String TAG = "j";

    private final RegistryDatabase dataSource;

    private static SyncRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public SyncRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static SyncRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each
        // create an instance. Later arguments are ignored.
        if (instance == null) {
            synchronized (lock) {
                instance = new SyncRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * This is true whenever the database reports any stored records.
     */
    public boolean isSyncPending() {
        return dataSource.hasRecords();
    }
}
