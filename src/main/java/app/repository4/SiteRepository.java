/*
 * Shared facade over RegistryDatabase for NCR files not yet uploaded. It counts them, lists either
 * all of them or those of one project and NCR, and deletes one NCR's files. getInstance builds a
 * single instance on first use.
 */
package app.repository4;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.ncr2.NcrFile;
import app.util.CrashReporter;

public class SiteRepository {

    private static SiteRepository instance;
    private static final String TAG = "c";

    private final RegistryDatabase database;
    private static final Object lock = new Object();

    public SiteRepository(AppExecutors executors, RegistryDatabase database) {
        this.database = database;
    }

    /**
     * Logs every call; a new repository is made only while instance is null, and after that the
     * same object is returned whatever arguments are passed.
     */
    public static SiteRepository getInstance(AppExecutors executors, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (lock) {
                instance = new SiteRepository(executors, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    public int count() {
        return database.countNotUploadedNcrFiles();
    }

    public List<NcrFile> getAll() {
        return database.getUnuploadedNcrFiles();
    }

    public List<NcrFile> find(String projectId, String ncrId) {
        return database.getUnuploadedNcrFiles(projectId, ncrId);
    }

    /**
     * Removes the matching file rows.
     */
    public void delete(String projectId, String ncrId) {
        database.deleteNcrFiles(projectId, ncrId);
    }
}
