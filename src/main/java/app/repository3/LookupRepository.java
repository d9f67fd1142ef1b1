/*
 * Looks up form locations in the RegistryDatabase passed in, either one by id or a map for a name.
 * getInstance returns one shared instance built on the first call, logging each request through
 * CrashReporter; later calls ignore their arguments. Both lookups delegate directly to the
 * database.
 */
package app.repository3;

import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form3.FieldLocation;
import app.util.CrashReporter;

public class LookupRepository {
    private static final String TAG = LookupRepository.class.getSimpleName();
    private static final Object lock = new Object();
    private static LookupRepository instance;
    private final RegistryDatabase api;

    public LookupRepository(AppExecutors executors, RegistryDatabase api) {
        this.api = api;
    }

    public static LookupRepository getInstance(AppExecutors executors, RegistryDatabase api) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // Only a call that finds instance null builds a repository; later calls get the stored
        // one.
        if (instance == null) {
            synchronized (lock) {
                instance = new LookupRepository(executors, api);
                CrashReporter.logEvent(TAG,"Made new repository");
            }
        }
        return instance;
    }

    public FieldLocation findById(long locationId) {
        // Returns whatever the database gives for the id.
        return api.findFormLocation(locationId);
    }

    public Map<Long, FieldLocation> findByName(String name) {
        // Returns the database's map of locations for the name.
        return api.getHubLocations(name);
    }
}
