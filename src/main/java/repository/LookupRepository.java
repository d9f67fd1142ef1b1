package repository;

import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistItem;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

/**
 * Thin wrapper that passes checklist item lookups straight through to the database; the executors
 * argument is accepted but not kept.
 */
public class LookupRepository {

    private final static String TAG = "b";

    private static LookupRepository instance = null;
    private static final Object lock = new Object();

    private final RegistryDatabase store;

    public LookupRepository(final AppExecutors executors, final RegistryDatabase signatureDatabase) {
        this.store = signatureDatabase;
    }

    /**
     * Only the first call's database is used; later calls return the same instance whatever
     * arguments they pass.
     */
    public static LookupRepository getInstance(final AppExecutors executors, final RegistryDatabase signatureDatabase) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            // The null check sits outside the lock and is not repeated inside it.
            synchronized (lock) {
                instance = new LookupRepository(executors, signatureDatabase);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Fetches the configuration items for the given master key.
     *
     * @param masterKey Master key of the items.
     * @return List of configuration items for the given master key.
     */
    public List<ChecklistItem> findItems(String masterKey) {
        return store.getChecklistItemConfigs(masterKey);
    }

    /**
     * Fetches the configuration items for the given id as a map.
     *
     * @param id Id to look up.
     * @return The configuration items, keyed by a numeric id.
     */
    public Map<Long, ChecklistItem> findItemsById(long id) {
        // The database lookup takes the id as text, so the long is converted with String.valueOf,
        // for example 42 becomes "42".
        return store.getChecklistItemConfigsMap(String.valueOf(id));
    }

    /**
     * Fetches the configuration item counts.
     *
     * @return The counts, keyed by a numeric id.
     */
    public Map<Long, Long> findCounts() {
        // Counts of checklist items, keyed by the numeric id of the checklist they belong to.
        return store.loadTextItemCountsByChecklist();
    }

}
