/*
 * Downloads the project, logs in with it current, and opens the project options from Main's menu,
 * then checks that row 3 of the options list is the NCR register and that clicking it starts
 * NcrListActivity for a result with the project's id. Each test gets its own StubServer, stopped
 * after it.
 */
package app.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.NcrListActivity;

/** The project options list the project's registers; the NCR register opens the NCR list. */
@RunWith(RobolectricTestRunner.class)
public class ProjectOptionsFragmentTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so nothing one test changes on the server reaches the next.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensTheNcrRegister() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The project is stored before Main starts, so the options screen has plans and registers
        // to list.
        HomeTestData.downloadProject(context, server);
        // The options screen works on the current project, so its id must be set before Main opens
        // it.
        HomeTestData.logIn(context).setCurrentProjectId(HomeTestData.PROJECT_ID);
        MainActivityRefactored main = HomeTestData.startMain(context);

        // The shadow calls Main's menu handler as a tap on the item would.
        shadowOf(main).clickMenuItem(R.id.main_project_options);
        // Lets the fragment transaction commit, since findFragmentByTag would return null before
        // it does.
        HomeTestData.settle();
        ProjectOptionsFragment options = (ProjectOptionsFragment) main.getSupportFragmentManager().findFragmentByTag("projectOptions");
        ListView rows = options.getView().findViewById(R.id.project_options_plans_listview);
        // plans header, plans, registers header, the NCR register
        assertEquals("NCR Register", ((java.util.Map<?, ?>) rows.getAdapter().getItem(3)).get("REGISTRY_CONFIG"));
        // Position 3 is the row whose map the assert above read, so the click is on the NCR
        // register.
        shadowOf(rows).performItemClick(3);

        // Returns null if nothing was started for a result, and the test then fails on .intent.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NcrListActivity.class.getName(), opened.getComponent().getClassName());
        // The NCR list is told the project through the PROJECT_ID extra.
        assertEquals(HomeTestData.PROJECT_ID, opened.getStringExtra("PROJECT_ID"));
    }
}
