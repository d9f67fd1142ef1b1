/*
 * Gives access to form attachments waiting to be uploaded, read from the RegistryDatabase passed
 * in. getInstance returns one shared instance built on the first call and logs each request
 * through CrashReporter; later calls return it and ignore their arguments. getCount and getRecords
 * each query the database directly.
 */
package app.repository3;

import java.util.List;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form3.Attachment;
import app.util.CrashReporter;

public class RecordRepository {
    private static final String TAG = RecordRepository.class.getSimpleName();
    private static final Object lock = new Object();
    private static RecordRepository instance;
    private final RegistryDatabase api;

    public RecordRepository(AppExecutors executors, RegistryDatabase api) {
        this.api = api;
    }

    public static RecordRepository getInstance(AppExecutors executors, RegistryDatabase api) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // Only a call that finds instance null builds a repository; later calls get the stored
        // one.
        if (instance == null) {
            synchronized (lock) {
                instance = new RecordRepository(executors, api);
                CrashReporter.logEvent(TAG,"Made new repository");
            }
        }
        return instance;
    }

    public int getCount() {
        // Counts pending files in the database on each call.
        return api.countPendingFormFiles();
    }

    public List<Attachment> getRecords() {
        // Returns the pending attachments as the database lists them.
        return api.getDalroTraFormFilesPendingUpload();
    }
}
