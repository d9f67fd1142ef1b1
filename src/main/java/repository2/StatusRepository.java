package repository2;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.SnagHistory;

/**
 * Thin facade over the local registry database for queued offline updates.
 */
public class StatusRepository {

    private static final String TAG = "e";

    private final RegistryDatabase dataSource;

    private static StatusRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public StatusRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static StatusRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each build
        // an instance. Later calls ignore their arguments.
        if (instance == null) {
            synchronized (lock) {
                instance = new StatusRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * This returns a count taken from the database, not from the list that getStatuses returns.
     */
    public int countStatuses() {
        return dataSource.countOfflineUpdates();
    }

    public List<SnagHistory> getStatuses() {
        return dataSource.getOfflineSnagUpdateItems();
    }

    /**
     * This returns the offline update items that have no category set.
     */
    public List<SnagHistory> getStatusHistory() {
        return dataSource.getOfflineSnagUpdateItemsWithoutCategory();
    }
}
