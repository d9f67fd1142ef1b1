/*
 * Wraps a RegistryDatabase as a process-wide instance with one lookup, which passes its two
 * strings straight to getWelsaZaFields and returns that map of WelsaZaField keyed by Long.
 */
package app.inspection.repository;

import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.model.WelsaZaField;
import app.util.CrashReporter;

public class FieldValueRepository {
    private static final String TAG = "b";
    private static FieldValueRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase repository;

    public FieldValueRepository(AppExecutors executor, RegistryDatabase database) {
        this.repository = database;
    }

    /**
     * Later calls reuse the first instance and ignore the database they pass.
     */
    public static FieldValueRepository getInstance(AppExecutors executor, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new FieldValueRepository(executor, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Arguments go through in the same order, and nothing is cached, so each call queries again.
     */
    public Map<Long, WelsaZaField> getValuesByKey(String s, String s2) {
        return this.repository.getWelsaZaFields(s, s2);
    }
}
