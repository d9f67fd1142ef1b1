/*
 * Gives access to comments waiting to be uploaded, read from the RegistryDatabase passed in.
 * getInstance returns one shared instance built on the first call and logs each request through
 * CrashReporter; later calls return that instance and ignore their arguments. getCount and
 * getItems each query the database directly.
 */
package app.repository3;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form3.WelsaZaComment;
import app.util.CrashReporter;

public class ItemRepository {
    private static final String TAG = ItemRepository.class.getSimpleName();
    private static final Object lock = new Object();
    private static ItemRepository instance;
    private final RegistryDatabase api;

    public ItemRepository(AppExecutors executors, RegistryDatabase api) {
        this.api = api;
    }

    public static ItemRepository getInstance(AppExecutors executors, RegistryDatabase api) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // Only a call that finds instance null builds a repository; every later call gets the
        // stored one.
        if (instance == null) {
            synchronized (lock) {
                instance = new ItemRepository(executors, api);
                CrashReporter.logEvent(TAG,"Made new repository");
            }
        }
        return instance;
    }

    public int getCount() {
        // Delegates to the database on each call, so the count reflects the current state.
        return api.countUnuploadedComments();
    }

    public List<WelsaZaComment> getItems() {
        return api.getPendingComments();
    }
}
