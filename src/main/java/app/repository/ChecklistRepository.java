/*
 * Gives the count and the list of checklist attachments not yet uploaded, passing each call
 * straight to RegistryDatabase. getInstance returns one shared instance and logs each request
 * through CrashReporter.
 */
package app.repository;

import java.util.List;

import app.checklist2.ChecklistAttachment;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

public class ChecklistRepository {

  private static final String TAG_REPOSITORY = "b";
  private final RegistryDatabase dataSource;
  private static ChecklistRepository instance = null;
  private static final Object lock = new Object();

  public ChecklistRepository(AppExecutors executors, RegistryDatabase dataSource) {
    this.dataSource = dataSource;
  }

  public static ChecklistRepository getInstance(AppExecutors executors,
                                                RegistryDatabase dataSource) {
    String LOG_TAG = TAG_REPOSITORY;
    CrashReporter.logEvent(LOG_TAG, "Getting the repository");

    // Only the first call creates the instance. Later calls get that instance even if they pass a
    // different database.
    if (instance == null) {
      synchronized (lock) {
        instance = new ChecklistRepository(executors, dataSource);
        CrashReporter.logEvent(LOG_TAG, "Made new repository");
      }
    }

    return instance;
  }

  public int getCount() {
    return dataSource.countUnuploadedChecklistFiles();
  }

  public List<ChecklistAttachment> getItems() {
    return dataSource.getUnuploadedChecklistFiles();
  }
}
