/*
 * Gives the count and the list of checklist comments not yet uploaded, passing each call straight
 * to RegistryDatabase. getInstance returns one shared instance and logs each request through
 * CrashReporter.
 */
package app.repository;

import java.util.List;

import app.checklist2.InspectionComment;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

public class ItemRepository {

  private static final String TAG_REPOSITORY = "a";
  private final RegistryDatabase dataSource;
  private static ItemRepository instance = null;
  private static final Object lock = new Object();

  public ItemRepository(AppExecutors executors, RegistryDatabase dataSource) {
    this.dataSource = dataSource;
  }

  public static ItemRepository getInstance(AppExecutors executors,
                                           RegistryDatabase dataSource) {
    String LOG_TAG = TAG_REPOSITORY;
    CrashReporter.logEvent(LOG_TAG, "Getting the repository");

    // Only the first call creates the instance. Later calls get that instance even if they pass a
    // different database.
    if (instance == null) {
      synchronized (lock) {
        instance = new ItemRepository(executors, dataSource);
        CrashReporter.logEvent(LOG_TAG, "Made new repository");
      }
    }

    return instance;
  }

  public int getCount() {
    return dataSource.countUnuploadedChecklistComments();
  }

  public List<InspectionComment> getItems() {
    return dataSource.getUnuploadedChecklistComments();
  }
}
