package app.repository;

import java.util.Map;

import model2.WorkflowState;

import app.checklist2.Snag;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.util.CrashReporter;

/**
 * Reads norbenix keyed by string, either by plan selection and grouping or by project and creation
 * stamp.
 */
public class StatsRepository {

  private static final String TAG_REPOSITORY = "c";
  private static StatsRepository instance = null;
  private static final Object lock = new Object();
  private final RegistryDatabase dataSource;

  public StatsRepository(AppExecutors executors, RegistryDatabase dataSource) {
    this.dataSource = dataSource;
  }

  public static StatsRepository getInstance(AppExecutors executors,
                                            RegistryDatabase dataSource) {
    String LOG_TAG = TAG_REPOSITORY;
    CrashReporter.logEvent(LOG_TAG, "Getting the repository");

    // The null check is outside the lock and nothing re-checks inside it, so each call that finds
    // no instance replaces the stored one.
    if (instance == null) {
      synchronized (lock) {
        instance = new StatsRepository(executors, dataSource);
        CrashReporter.logEvent(LOG_TAG, "Made new repository");
      }
    }

    return instance;
  }

  /**
   * Passes selection and grouping straight through as getNorbenixByPlan arguments, filtered to the
   * given workflow state.
   */
  public Map<String, Snag> queryByKey(String selection, String grouping, WorkflowState state) {
    return dataSource.getNorbenixByPlan(selection, grouping, state);
  }

  /**
   * The creation stamp is a long, passed unchanged with the project id to getChecklistItemNorbenix.
   */
  public Map<String, Snag> queryByTime(String projectId, long createStamp, WorkflowState state) {
    return dataSource.getChecklistItemNorbenix(projectId, createStamp, state);
  }
}
