/*
 * Downloads the project, logs in with no current project and starts Main, which shows the project
 * chooser. Clicking the project's row makes it the current project in SessionPreferences and
 * replaces the chooser with a PlanListFragment. Each test gets its own StubServer.
 */
package app.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.planlist3.PlanListFragment;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

/** The projects the sync stored are listed; the one picked becomes the current project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectChooserFragmentTest {

    /**
     * A fresh StubServer for each test, stopped in stopServer.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void picksTheProjectToWorkOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeTestData.downloadProject(context, server);
        // No current project is set, so Main opens on the chooser.
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        // Lets the chooser fragment commit before the lookup by its tag.
        HomeTestData.settle();

        ProjectChooserFragment chooser = (ProjectChooserFragment) main.getSupportFragmentManager().findFragmentByTag("projectChooser");
        ListView projects = chooser.getView().findViewById(R.id.project_listview);
        // row 0 is the section header
        assertEquals("Riverside Apartments", ((ProjectListItem) projects.getAdapter().getItem(1)).getName());
        // Position 1 matches the item checked above, so the click picks that project.
        shadowOf(projects).performItemClick(1);
        HomeTestData.settle();

        // A new SessionPreferences reads the stored id, showing that the choice was saved and not
        // only held in memory.
        assertEquals(HomeTestData.PROJECT_ID, new SessionPreferences(context).getCurrentProjectId());
        // Picking a project moves the container on to the project's plan list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PlanListFragment);
    }
}
