/*
 * Wraps a RegistryDatabase as a process-wide instance and forwards two queries to it: a count from
 * countUnuploadedWelsaZaFiles and the list from getPendingUploadFiles. No caching or threading
 * happens here, and each call goes straight to the database.
 */
package app.inspection.repository;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.model.Attachment;
import app.util.CrashReporter;

public class AnswerRepository {
    /**
     * Short tag that labels this class's CrashReporter events.
     */
    private static final String TAG = "c";
    private static AnswerRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase repository;

    public AnswerRepository(AppExecutors executor, RegistryDatabase database) {
        this.repository = database;
    }

    /**
     * Once an instance exists, later calls return it and ignore the arguments they pass, including
     * a different database.
     */
    public static AnswerRepository getInstance(AppExecutors executor, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new AnswerRepository(executor, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    public int getCount() {
        return this.repository.countUnuploadedWelsaZaFiles();
    }

    public List<Attachment> getAnswers() {
        return this.repository.getPendingUploadFiles();
    }
}
