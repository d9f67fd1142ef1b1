/*
 * Wraps a RegistryDatabase as a process-wide instance and forwards two queries:
 * countUnuploadedWelsaZaComments for a count and getUnuploadedComments for the WelsaZaComment
 * list. Each call goes straight to the database with no caching.
 */
package app.inspection.repository;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.model.WelsaZaComment;
import app.util.CrashReporter;

public class ItemRepository {
    private static final String TAG = "a";
    private static ItemRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase repository;

    public ItemRepository(AppExecutors executor, RegistryDatabase database) {
        this.repository = database;
    }

    /**
     * Later calls reuse the first instance and ignore their arguments.
     */
    public static ItemRepository getInstance(AppExecutors executor, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new ItemRepository(executor, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * The count and the list come from separate queries, so rows changed between the two calls can
     * make them disagree.
     */
    public int getCount() {
        return this.repository.countUnuploadedWelsaZaComments();
    }

    public List<WelsaZaComment> getItems() {
        return this.repository.getUnuploadedComments();
    }
}
