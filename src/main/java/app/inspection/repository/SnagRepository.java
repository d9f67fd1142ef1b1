/*
 * Wraps a RegistryDatabase as a process-wide instance with two location lookups. One returns a
 * FieldLocation by long id through findWelsaZaLocation, and the other returns a map keyed by Long
 * through mapWelsaZaLocationsByFloorPlan for a given string.
 */
package app.inspection.repository;

import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.model.FieldLocation;
import app.util.CrashReporter;

public class SnagRepository {
    private static final String TAG = "d";
    private static SnagRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase repository;

    public SnagRepository(AppExecutors executor, RegistryDatabase database) {
        this.repository = database;
    }

    /**
     * Later calls reuse the first instance and ignore the database they pass.
     */
    public static SnagRepository getInstance(AppExecutors executor, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new SnagRepository(executor, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    public FieldLocation getSnag(long j) {
        return this.repository.findWelsaZaLocation(j);
    }

    /**
     * The string goes straight to mapWelsaZaLocationsByFloorPlan, and nothing is cached, so each
     * call queries again.
     */
    public Map<Long, FieldLocation> getNorbenixByKey(String s) {
        return this.repository.mapWelsaZaLocationsByFloorPlan(s);
    }
}
