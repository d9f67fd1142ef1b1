package app.database;

import androidx.core.content.FileProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Test support: each test gets a new application and data folder, but the app keeps its database
 * helper and its repositories in static fields; this drops them before every test, so that no test
 * sees another's rows and every repository reads the new test's database.
 */
public class FreshDatabasePlugin implements TestEnvironmentLifecyclePlugin {

    /** The app's repository and image store singletons (each in a static field "instance"). */
    private static final String[] REPOSITORIES = {
            "app.imagestore.ImageStoreManager",
            "app.checklist.repository.ChecklistRepository",
            "app.inspection.repository.AnswerRepository",
            "app.inspection.repository.AttachmentRepository",
            "app.inspection.repository.FieldValueRepository",
            "app.inspection.repository.ItemRepository",
            "app.inspection.repository.SnagRepository",
            "app.repository.ChecklistRepository",
            "app.repository.ItemRepository",
            "app.repository.ReportRepository",
            "app.repository.StatsRepository",
            "app.repository2.RepositoryProvider",
            "app.repository3.ItemRepository",
            "app.repository3.LookupRepository",
            "app.repository3.RangeRepository",
            "app.repository3.RecordRepository",
            "app.repository3.ReportRepository",
            "app.repository4.InspectionRepository",
            "app.repository4.ItemRepository",
            "app.repository4.ProjectRepository",
            "app.repository4.SiteRepository",
            "app.repository5.ItemRepository",
            "app.repository5.ListRepository",
            "app.repository5.ReportRepository",
            "repository.LookupRepository",
            "repository.RecordRepository",
            "repository2.ChecklistRepository",
            "repository2.ItemRepository",
            "repository2.JobRepository",
            "repository2.LocationRepository",
            "repository2.ProjectRepository",
            "repository2.RegionRepository",
            "repository2.ReportRepository",
            "repository2.SnagRepository",
            "repository2.StatusRepository",
            "repository2.SyncRepository"
    };

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        // FileProvider keeps the folders it resolved, and each test has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        for (String name : REPOSITORIES) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
