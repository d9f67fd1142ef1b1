package repository2;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;
import model2.Signee;

/**
 * Thin facade over the local registry database for signees.
 */
public class ChecklistRepository {

    private static final String TAG = "h";

    private final RegistryDatabase dataSource;

    private static ChecklistRepository instance = null;
    private static final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param appExecutors the app executors (not used)
     * @param localDatabase The local database
     */
    public ChecklistRepository (AppExecutors appExecutors, RegistryDatabase localDatabase) {
        this.dataSource = localDatabase;
    }

    /**
     * Get a repository instance. If one does not exist, a new one will be created.
     *
     * @param appExecutors the app executors
     * @param localDatabase the local database
     * @return the repository instance
     */
    public static ChecklistRepository getInstance(AppExecutors appExecutors, RegistryDatabase localDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The null check is not repeated inside the lock, so concurrent first calls may each build
        // an instance. Later arguments are ignored.
        if (instance == null) {
            synchronized (lock) {
                instance = new ChecklistRepository(appExecutors, localDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Both strings are forwarded in order to the lookup by name.
     */
    public Signee getChecklist(String reference, String signature) {
        return dataSource.getSigneeByName(reference, signature);
    }
}
