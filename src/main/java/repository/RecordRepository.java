/*
 * Gives one shared entry point for reading checklist records from RegistryDatabase; each method
 * passes its arguments straight to a single store call and returns that result unchanged. Callers
 * obtain the shared object through getInstance, and the store it wraps is the one given on the
 * call that created it.
 */
package repository;

import java.util.List;

import app.checklist.model.Checklist;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

public class RecordRepository {

    private final static String TAG = "a";

    private static RecordRepository instance = null;
    private static final Object lock = new Object();

    private final RegistryDatabase store;

    public RecordRepository(final AppExecutors executors, final RegistryDatabase database) {
        this.store = database;
    }

    /**
     * Once an instance exists, later calls return it and ignore both arguments, including a
     * different database. Each call logs an event under the tag, whether or not it creates the
     * instance.
     */
    public static RecordRepository getInstance(final AppExecutors executors, final RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (lock) {
                instance = new RecordRepository(executors, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Fetches the checklist configuration items for the given master and project keys.
     *
     * @param masterKey  Master key of the configuration items.
     * @param projectKey Project key of the configuration items.
     * @return List of checklist configuration items.
     */
    public List<Checklist> findRecords(String masterKey, String projectKey) {
        return store.loadChecklistConfigs(masterKey, projectKey);
    }

    /**
     * Same kind of lookup as findRecords, with the filter passed as the third argument to
     * loadChecklistConfigsByGroup.
     */
    public List<Checklist> findRecordsFiltered(String masterKey, String projectKey, String filter) {
        return store.loadChecklistConfigsByGroup(masterKey, projectKey, filter);
    }

    /**
     * Looks up a single record by its string id together with a numeric master id.
     */
    public Checklist findRecord(String id, long masterId) {
        return store.getChecklistConfig(id, masterId);
    }

    public List<Checklist> findRecordsByKey(String projectKey, String searchKey) {
        return store.searchChecklistConfigs(projectKey, searchKey);
    }

}
