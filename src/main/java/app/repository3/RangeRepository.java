/*
 * Fetches form fields linked to a registry field, reading from the RegistryDatabase passed in.
 * getInstance returns one shared instance built on the first call and logs each request through
 * CrashReporter; later calls return it and ignore their arguments. findByRange delegates straight
 * to the database.
 */
package app.repository3;

import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form3.WelsaZaField;
import app.util.CrashReporter;

public class RangeRepository {
    private static final String TAG = RangeRepository.class.getSimpleName();
    private static final Object lock = new Object();
    private static RangeRepository instance;
    private final RegistryDatabase api;

    public RangeRepository(AppExecutors executors, RegistryDatabase api) {
        this.api = api;
    }

    public static RangeRepository getInstance(AppExecutors executors, RegistryDatabase api) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // Only a call that finds instance null builds a repository; later calls get the stored
        // one.
        if (instance == null) {
            synchronized (lock) {
                instance = new RangeRepository(executors, api);
                CrashReporter.logEvent(TAG,"Made new repository");
            }
        }
        return instance;
    }

    public Map<Long, WelsaZaField> findByRange(String name, String valueMin) {
        // Returns the database's map of fields for the name and minimum value.
        return api.getFormFieldsByRegistryField(name, valueMin);
    }
}
