/*
 * Wraps a RegistryDatabase for new snag file attachments: getInstance keeps a static stored
 * repository built while instance is null, getCount asks the database for the attachment count and
 * getItems fetches the attachment list, passing null as that call's argument.
 */
package app.repository5;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

import java.util.List;

public class ListRepository {
    private static final String TAG = "b";
    private static ListRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase dataAccess;
    public ListRepository(AppExecutors appExecutors,
                          RegistryDatabase annconAccess) {
        this.dataAccess = annconAccess;
    }
    public static ListRepository getInstance(AppExecutors appExecutors,
                                              RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new ListRepository(
                        appExecutors,
                        database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }
    public int getCount(){
        return dataAccess.countNewSnagFileAttachments();
    }
    /**
     * Items come back typed as plain Objects, so callers must cast them to whatever the database
     * puts in the list.
     */
    public List<Object> getItems() {
        return dataAccess.getNewSnagFileAttachmentList(null);
    }
}
