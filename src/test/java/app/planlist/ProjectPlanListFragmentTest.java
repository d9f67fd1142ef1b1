/*
 * Downloads the project, logs in with it current and starts Main, then acts as a plan group row
 * does: the group's plan list shows, its first row is laid out and clicked, and ViewPlanActivity
 * starts for a result with that plan. It also checks that the plan's badge keeps a narrow width
 * and that the plan list has left the screen, with the project chooser visible again.
 */
package app.planlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model2.DrawingPlan;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;

/** A plan group lists its plans; the plan picked opens (on phones in the plan screen). */
@RunWith(RobolectricTestRunner.class)
public class ProjectPlanListFragmentTest {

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
    public void opensAPlanOfTheGroup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The project's plans must be stored before Main starts, or the group would list nothing.
        HomeTestData.downloadProject(context, server);
        HomeTestData.logIn(context).setCurrentProjectId(HomeTestData.PROJECT_ID);
        MainActivityRefactored main = HomeTestData.startMain(context);

        // what the plan list does for a group row
        main.onPlanGroupClicked("Block A", null);
        // Lets the plan list fragment commit before the lookup by its tag.
        HomeTestData.settle();
        ProjectPlanListFragment plans = (ProjectPlanListFragment) main.getSupportFragmentManager().findFragmentByTag("projectPlanList");
        // Main keeps the clicked group's name, which the list uses to choose its plans.
        assertEquals("Block A", main.getPlanGroup());
        RecyclerView list = plans.getView().findViewById(R.id.fragment_project_plan_list_recyclerview);
        // Robolectric lays nothing out, so the list is measured at an exact 1080 by 1920 size to
        // create and size its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // At 1080 pixels wide the badge check allows under 270, a quarter of the row, so a badge
        // stretched across the row would fail.
        list.layout(0, 0, 1080, 1920);
        // the plan's count badges keep their own size beside its name
        assertTrue(list.getChildAt(0).findViewById(R.id.list_item_project_plan_list_badge1).getWidth() < 1080 / 4);
        // Row 0 is the group's first plan, which must be the current plan, HomeTestData.PLAN_ID.
        list.getChildAt(0).performClick();
        HomeTestData.settle();

        // Null if the click started nothing, and the test then fails on .intent.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ViewPlanActivity.class.getName(), opened.getComponent().getClassName());
        // The plan is passed as a serialized DrawingPlan in FLOORPLAN.
        assertEquals(HomeTestData.PLAN_ID, ((DrawingPlan) opened.getSerializableExtra("FLOORPLAN")).getPlanId());
        // The plan list closed with its back stack entry: back from the plan, the screen below it shows.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("projectChooser").isVisible());
    }
}
