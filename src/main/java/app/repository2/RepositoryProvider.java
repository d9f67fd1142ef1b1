/*
 * Shared access point that passes project and form queries straight to one RegistryDatabase.
 * getInstance logs each call through CrashReporter and builds the instance only on first use.
 * Later calls return that instance and ignore their arguments, so every query goes to the database
 * passed first. The query methods add nothing beyond a null check on the form key.
 */
package app.repository2;

import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.util.CrashReporter;

/**
 * This is an implementation of the repository pattern.
 * It is used to get data from the database and interact with it.
 */
public class RepositoryProvider {
    private static final String TAG = "a";

    private static RepositoryProvider instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase repository;

    /**
     * Constructor.
     *
     * @param appExecutors Not used.
     * @param repository The database.
     */
    public RepositoryProvider(AppExecutors appExecutors, RegistryDatabase repository ) {
        this.repository = repository;
    }

    public static RepositoryProvider getInstance(AppExecutors appExecutors, RegistryDatabase repository){

        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new RepositoryProvider(appExecutors,repository);
                CrashReporter.logEvent(TAG,"Made new repository");
            }
        }
        return instance;
    }

    /**
     * Passes the three ids through unchanged; the map's keys and counts come from the database
     * query.
     */
    public Map<Long, Integer> getItemCounts(String projectId, String registryKey, String formKey){
        return repository.countDalroTraItems(projectId, registryKey, formKey);

    }

    public Map<Long, Integer> getItemCountsByKey(String projectId, String registryKey){
        return repository.countDalroTraForms(projectId, registryKey);
    }

    /**
     * A null formKey returns null without touching the database.
     */
    public ProjectForm getEntry(String projectId, String formKey){
        if (formKey != null) {
            return repository.getDalroTra(projectId, formKey);
        }
        return null;
    }
}
