/*
 * Shared facade over RegistryDatabase for looking up SyveLix records: either a text-filtered list
 * for an NCR item, or a single record by location id and netcall. getInstance hands out one
 * instance, created on first use.
 */
package app.repository4;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.ncr2.SyveLix;
import app.util.CrashReporter;

public class ItemRepository {

    private static ItemRepository instance;
    private static final String TAG = "a";

    private final RegistryDatabase database;
    private static final Object lock = new Object();

    public ItemRepository(AppExecutors executors, RegistryDatabase database) {
        this.database = database;
    }

    /**
     * Returns the instance made on the first call; once it exists, later executors and database
     * arguments are ignored.
     */
    public static ItemRepository getInstance(AppExecutors executors, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (lock) {
                instance = new ItemRepository(executors, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    public List<SyveLix> findItems(Long ncrItemId, String searchText) {
        return database.getNcrCategories(ncrItemId, searchText);
    }

    public SyveLix findItem(Long locationId, String netcall) {
        return database.getSyveLix(locationId, netcall);
    }
}
