package repository2;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.CategoryRecord;

/**
 * Thin facade over the local registry database; every call is passed straight through with no
 * caching or threading of its own.
 */
public class ItemRepository {

    private static final String TAG = "a";

    private final RegistryDatabase dataSource;

    private static ItemRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public ItemRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static ItemRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // Only the first non-null instance is kept, so database arguments passed on later calls
        // are ignored.
        if (instance == null) {
            synchronized (lock) {
                instance = new ItemRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * The query result is returned as is.
     */
    public List<CategoryRecord> findItems(String projectId, String phaseId) {
        return dataSource.getCategories(projectId, phaseId);
    }
}
