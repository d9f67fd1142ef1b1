/*
 * Shared facade over RegistryDatabase for NCR comments still waiting to be uploaded, offering
 * their count and the list itself. getInstance creates one instance on first use and returns that
 * same object afterwards.
 */
package app.repository4;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.ncr2.NcrComment;
import app.util.CrashReporter;

public class ProjectRepository {

    private static ProjectRepository instance;
    private static final String TAG = "b";

    private final RegistryDatabase database;
    private static final Object lock = new Object();

    public ProjectRepository(AppExecutors executors, RegistryDatabase database) {
        this.database = database;
    }

    /**
     * Logs each call and constructs an instance only while none exists, so the first caller's
     * database is kept for everyone.
     */
    public static ProjectRepository getInstance(AppExecutors executors, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (lock) {
                instance = new ProjectRepository(executors, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    public int count() {
        return database.countPendingNcrComments();
    }

    public List<NcrComment> getAll() {
        return database.getUnuploadedNcrComments();
    }
}
