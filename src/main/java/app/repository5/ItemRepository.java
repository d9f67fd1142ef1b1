/*
 * Gives shared access to new snag comments in a RegistryDatabase: a static getInstance keeps one
 * stored repository, and its two methods forward straight to the database to count the new snag
 * comments or fetch them as a list.
 */
package app.repository5;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

import java.util.List;

import model2.SnagComment;

public class ItemRepository {
    private static final String TAG = "a";
    private static ItemRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase dataAccess;
    public ItemRepository(AppExecutors appExecutors,
                           RegistryDatabase test) {
        this.dataAccess = test;
    }
    public static ItemRepository getInstance(AppExecutors appExecutors,
                                              RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // The arguments are used only while instance is still null; once it is set, the stored
        // repository is returned as is and a different database passed here has no effect.
        if (instance == null) {
            synchronized (LOCK) {
                instance = new ItemRepository(
                        appExecutors,
                        database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }
    public int getCount(){
        return dataAccess.countNewSnagComments();
    }
    public List<SnagComment> getItems() {
        return dataAccess.getNewSnagComments();
    }
}
