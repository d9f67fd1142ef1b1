/*
 * Sets up a logged-in tablet session with the downloaded project and its plan current, so Main
 * shows a PlanFragment in its container. pressFilter starts Main and taps the plan's filter
 * button; the snag section chosen beforehand decides whether FilterActivity or NcrFilterActivity
 * opens. The tag test adds snags and an answered checklist, then redraws the plan view through
 * draw in the snag, checklist and NCR modes, checking the tag count, tap handling, tag colour and
 * the Key dialog.
 */
package app.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import app.database.RegistryDatabase;

import app.prefs.SessionPreferences;
import model2.DrawingPlan;
import model2.SnagLocation;
import model2.WorkflowState;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr.NcrFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.FilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/** In plan mode the current plan shows on the home screen; its filter button opens the section's filters. */
@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {

    /**
     * A fresh StubServer for each test, stopped in stopServer.
     */
    private StubServer server;
    private Context context;
    /**
     * Kept so the tests can choose the snag section and checklist type before Main starts or
     * before the plan is redrawn.
     */
    private SessionPreferences session;

    @Before
    public void showPlanMode() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        HomeTestData.downloadProject(context, server);
        session = HomeTestData.logIn(context);
        // The tests cast the container's fragment to PlanFragment, which rests on this tablet flag
        // with a current project and plan.
        session.setIsTablet(true);
        session.setCurrentProjectId(HomeTestData.PROJECT_ID);
        session.setCurrentPlanId(HomeTestData.PLAN_ID);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Callers pick the snag section first; the filter button reads it to decide which filter
     * screen to start.
     */
    private Intent pressFilter() throws InterruptedException {
        MainActivityRefactored main = HomeTestData.startMain(context);
        // Settles before the lookup so the PlanFragment is attached and has a view.
        HomeTestData.settle();
        PlanFragment plan = (PlanFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        plan.getView().findViewById(R.id.filter_tab_button).performClick();
        // Null if the button started nothing, so the test fails on .intent.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void showsThePlanAndOpensItsFilters() throws Exception {
        // The To Fix section leads to the snag FilterActivity.
        session.setSelectedSnagSection(WorkflowState.AWAITING_FIX);
        Intent filters = pressFilter();
        assertEquals(FilterActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals(HomeTestData.PROJECT_ID, filters.getStringExtra("PROJECT_ID"));
        // The plan travels as a serialized DrawingPlan in FLOORPLAN, and its id must be the
        // current plan's.
        assertEquals(HomeTestData.PLAN_ID, ((DrawingPlan) filters.getSerializableExtra("FLOORPLAN")).getPlanId());
    }

    /** The plan's image loads and its location tags are drawn in the To Fix, Checklist and NCR tabs. */
    @Test
    public void drawsTheLocationTagsInEveryTab() throws Exception {
        // Stores the project's snags and locations, the Kitchen included, which the tags and
        // checklist below need.
        SnagTestData.download(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // Fetches the checklist configurations from the server as a property list; the try block
        // closes the stream.
        try (InputStream in = new URL(server.baseUrl() + "/ipadGetInspections.do?rtnType=1&projectId=" + HomeTestData.PROJECT_ID).openStream()) {
            // The response's root must be a dictionary, or the cast fails.
            db.saveChecklistConfigs((NSDictionary) PropertyListParser.parse(in), HomeTestData.PROJECT_ID);
        }
        // A checklist in the kitchen answered up to its hold point (item 4012, red).
        ChecklistTestData.answer(context, db.findChecklist(db.insertChecklist(401, HomeTestData.PROJECT_ID, 1, "manager",
                SnagTestData.kitchen(context).getId(), "Mary Manager")), 4012, R.id.checklist_yes_button);
        // The section is set before Main starts, so the plan opens in the To Fix tab.
        session.setSelectedSnagSection(WorkflowState.AWAITING_FIX);
        MainActivityRefactored main = HomeTestData.startMain(context);
        PlanFragment plan = (PlanFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SnagPlanView planView = plan.getView().findViewById(R.id.planImageView);
        draw(planView);
        // One tag for each location with something on this plan; the count stays at 3 in each mode
        // below.
        assertEquals(3, planView.getTags().size());
        // Tapped, the Kitchen tag opens its location's snags, not a pin's (here empty) items.
        for (PlanTagView tag : planView.getTags()) {
            // Tags are matched by their location's fourth-level name, as the QR codes and lists
            // do.
            if ("Kitchen".equals(tag.getSelectedLocation().getLocationD())) {
                // The tap is an ACTION_UP at the centre of the tag's rect, passed straight to
                // onSingleTapUp with no gesture detection in between.
                planView.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tag.getRect().exactCenterX(), tag.getRect().exactCenterY(), 0));
            }
        }
        // The started intent opens the tapped location's list.
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Kitchen", ((SnagLocation) list.getSerializableExtra("LOCATION")).getLocationD());
        // A location tap carries no pinpoint list, and EXCLUDE_PINPOINT_NORBENIX is false; the
        // default of true makes a missing extra fail.
        assertNull(list.getSerializableExtra("NORBENIX_LIST_FROM_PINPOINT"));
        assertFalse(list.getBooleanExtra("EXCLUDE_PINPOINT_NORBENIX", true));

        // as picking checklist type 401 on the plan does
        session.setSelectedChecklistConfigChecklistId(401);
        // Switches the plan to checklist type 401; the preference is set first, as the plan's
        // picker does.
        plan.openChecklistForItem(db.getChecklistConfig(HomeTestData.PROJECT_ID, 401));
        // Redrawn so the tags take the checklist's colours.
        draw(planView);
        assertEquals(3, planView.getTags().size());
        // the kitchen's tag is drawn in the hold point's colour
        for (PlanTagView tag : planView.getTags()) {
            if ("Kitchen".equals(tag.getSelectedLocation().getLocationD())) {
                // tagColour is private, so it is read by reflection; the hold point's red is
                // stored as "hex_FF0000".
                assertEquals("hex_FF0000", ReflectionHelpers.getField(tag, "tagColour"));
            }
        }

        // Switches the home screen to the NCR list; the same plan view is redrawn in that mode.
        main.showNcrList();
        draw(planView);
        assertEquals(3, planView.getTags().size());

        // the Key lists each colour with its swatch
        main.findViewById(R.id.key_button).performClick();
        // Lets the Key dialog commit before it is looked up by its tag.
        HomeTestData.settle();
        DialogFragment key = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("keyFragment");
        // The Key's rows live in the dialog's window, so they are found through getDialog and not
        // through getView.
        RecyclerView keyRows = key.getDialog().findViewById(R.id.checklist_milestone_key_rv);
        // Any child shows that the Key's adapter produced rows once the dialog was shown.
        assertTrue(keyRows.getChildCount() > 0);
    }

    /** The screen's frames (Robolectric draws none): the plan loads, then its tags are laid out and shown. */
    private static void draw(SnagPlanView planView) throws InterruptedException {
        // A fixed 12 rounds: each draws onto a bare Canvas and then settles, so work that a draw
        // posts runs before the next draw.
        for (int i = 0; i < 12; i++) {
            planView.draw(new Canvas());
            HomeTestData.settle();
        }
    }

    @Test
    public void theNcrSectionHasItsOwnFilters() throws Exception {
        // The NCR section has its own filter screen, which also gets the plan.
        session.setSelectedSnagSection(WorkflowState.NCR);
        Intent filters = pressFilter();
        assertEquals(NcrFilterActivity.class.getName(), filters.getComponent().getClassName());
        assertTrue(filters.hasExtra("FLOORPLAN"));
    }
}
