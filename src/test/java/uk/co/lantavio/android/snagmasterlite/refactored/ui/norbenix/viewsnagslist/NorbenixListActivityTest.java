/*
 * Robolectric tests of NorbenixListActivity, the snag list for one plan location. Each test runs
 * against a fresh StubServer. It logs in and downloads through SnagTestData, then opens the
 * activity with a floor plan and location intent. It keeps the SnagListFragment it finds in
 * fragment_container. Assertions read rows back from the fragment's section list views and check
 * the intents the activity starts for results. Together the tests cover opening a snag, the plan
 * view, an offline close-out that removes a snag, and quick sync on phone and tablet layouts.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.model.types.TaskState;
import model2.Snag;
import snag.list.ui.SnagListFragment;
import stubserver.StubServer;
import ui.sync.SyncProgressDialogFragment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;

@RunWith(RobolectricTestRunner.class)
public class NorbenixListActivityTest {

    /**
     * Set up again before every test by startServer and stopped by stopServer, so no server state
     * carries from one test to the next.
     */
    private StubServer server;
    private Context context;
    /**
     * Set only by open(String, String). Every test must call one of the open overloads before it
     * reads activity or list.
     */
    private NorbenixListActivity activity;
    /**
     * The fragment held in R.id.fragment_container right after the activity opens. The tablet
     * quick-sync test checks that this same instance is back once the sync dialog closes.
     */
    private SnagListFragment list;

    @Before
    public void startServer() throws Exception {
        // Started before any login or download, because SnagTestData.logIn and download both take
        // this server.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Logs in as the default user and sets the tablet flag before downloading and opening, so the
     * activity reads the layout choice when it is created. It always opens Flat 1 : Kitchen.
     */
    private void open(boolean tablet) throws Exception {
        SnagTestData.logIn(context, server).setIsTablet(tablet);
        SnagTestData.download(context, server);
        open("Flat 1", "Kitchen");
    }

    /** The list of a location of plan 2001, as Main opens it for a snag tag on the plan. */
    private void open(String flat, String room) {
        // The intent carries the plan as FLOORPLAN and the looked-up location row as LOCATION.
        // Block A, Ground is fixed, so only the flat and room vary between callers.
        Intent intent = new Intent(context, NorbenixListActivity.class);
        intent.putExtra("FLOORPLAN", SnagTestData.plan(context));
        intent.putExtra("LOCATION", new RegistryDatabase(context).findLookupLocationItem(SnagTestData.PROJECT_ID, "Block A", "Ground", flat, room));
        // Robolectric's setup() drives the activity through create, start and resume. get()
        // returns the resumed instance.
        activity = Robolectric.buildActivity(NorbenixListActivity.class, intent).setup().get();
        // Runs the work queued on the paused main looper, such as fragment transactions, so the
        // list fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (SnagListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The snag ids the list shows in its first section, by row (null for other rows). */
    private List<String> shownSnagIds() {
        return shownSnagIds(R.id.fragment_filtering_list_awaiting_fix_list);
    }

    /**
     * Walks the adapter of the given section's ListView by position. Index i in the returned list
     * matches adapter position i, which is why callers can pass indexOf(...) straight to
     * onItemClick.
     */
    private List<String> shownSnagIds(int sectionList) {
        ListView section = list.getView().findViewById(sectionList);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < section.getAdapter().getCount(); i++) {
            Object row = section.getAdapter().getItem(i);
            // Rows that are not Snag instances, such as group headers, add null. The subcontractor
            // test's expected [null, "9002"] is one header followed by one snag.
            ids.add(row instanceof Snag ? ((Snag) row).getNorbenixSnagId() : null);
        }
        return ids;
    }

    /** The list of a location shows its issued snag, and a tap opens it. */
    @Test
    public void listsTheLocationsSnagsAndOpensOne() throws Exception {
        open(false);
        // Grouped by subcontractor by default: the group's header, then its snags.
        assertTrue(shownSnagIds().contains("9001"));
        assertEquals("Flat 1 : Kitchen", activity.getTitle().toString());
        // the row's status marker keeps its own size
        ListView section = list.getView().findViewById(R.id.fragment_filtering_list_awaiting_fix_list);
        // Builds the row view for 9001's adapter position with no recycled view, so it is inflated
        // fresh for measuring.
        View row = section.getAdapter().getView(shownSnagIds().indexOf("9001"), null, section);
        // Measures at an exact width of 1080 with unlimited height, which imitates a full-width
        // phone row.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 1080 / 4 is 270, so the doughnut must stay under a quarter of the row width rather than
        // stretching across it.
        assertTrue(row.findViewById(R.id.list_item_norbenix_list_doughnut).getMeasuredWidth() < 1080 / 4);
        // and the snag's plan position shows as its crosshair
        assertTrue(row.findViewById(R.id.list_item_norbenix_list_crosshair).getMeasuredWidth() > 0);

        // Parent and view are passed as null and the id as 0. The position is what selects the
        // snag.
        list.onItemClick(null, null, shownSnagIds().indexOf("9001"), 0);
        // Reads the next activity the list started for a result. It is null if nothing was
        // started, and then the following line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewSnagActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("9001", ((Snag) started.intent.getSerializableExtra("SNAG")).getNorbenixSnagId());
    }

    /** For a subcontractor: their project role ("Acme Plumbing") signs the snags they fix, here the bathroom's. */
    @Test
    public void aSubcontractorSeesTheSnagsOfTheirRole() throws Exception {
        // Logs in as the subcontractor user, whose name, password, number and display name come
        // straight from the arguments. The tests in this class differ only in these values and the
        // room they open.
        SnagTestData.logIn(context, server, "subbie", "subbie1", 3, "Sam Subcontractor");
        SnagTestData.download(context, server);
        open("Flat 2", "Bathroom");

        assertEquals(Arrays.asList(null, "9002"), shownSnagIds());
    }

    /** For the client (project role "Client"): the lounge's snag, which a client raised, waits for their sign-off. */
    @Test
    public void theClientSeesTheSnagsOfTheirRole() throws Exception {
        SnagTestData.logIn(context, server, "client", "client1", 9, "Chris Client");
        SnagTestData.download(context, server);
        open("Flat 3", "Lounge");
        // Switches the fragment to its To Sign Off tab. The assertion then reads the to-close
        // section list, not the default awaiting-fix section.
        list.onTabChanged("To Sign Off");

        assertEquals(Arrays.asList(null, "9003"), shownSnagIds(R.id.fragment_filtering_list_to_close_list));
    }

    /** The list's snags go to the plan view of its floor plan. */
    @Test
    public void showsTheListOnItsPlan() throws Exception {
        open(false);
        // The pinpoint menu item, given as a RoboMenuItem with no real menu behind it, starts
        // ViewPlanActivity for a result.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.pinpoint));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewPlanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The plan view receives the listed snags as one serializable list under
        // SNAG_ITEMS_FROM_LIST. Only 9001 is expected first.
        List<?> snags = (List<?>) started.intent.getSerializableExtra("SNAG_ITEMS_FROM_LIST");
        assertEquals("9001", ((Snag) snags.get(0)).getNorbenixSnagId());
        assertEquals(SnagTestData.PLAN_ID, ((model2.DrawingPlan) started.intent.getSerializableExtra("FLOORPLAN")).getPlanId());
    }

    /**
     * An action chosen in the snag view (here closing out, offline) is recorded for the next sync
     * and the snag leaves the list. (Tablet layout: Robolectric's TabHost draws no tab views for
     * the phone layout's tinting.)
     */
    @Test
    public void approvedSnagLeavesTheList() throws Exception {
        // Opens in tablet layout, for the reason given in the test's own comment.
        open(true);
        RegistryDatabase db = new RegistryDatabase(context);
        // The offline update count is taken before the action, so the check below needs exactly
        // one new row, whatever the download stored.
        int offlineUpdates = db.countOfflineSnagUpdates();
        list.onItemClick(null, null, shownSnagIds().indexOf("9001"), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // The result is copied from the started intent, so it keeps the SNAG extra the list sent.
        // Only ACTION and NEWCOMMENT are added.
        Intent result = new Intent(started.intent);
        result.putExtra("ACTION", "COMPLETE");
        result.putExtra("NEWCOMMENT", false);
        // AsyncTasks now run inline on the calling thread, so the save triggered by receiveResult
        // has finished before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Delivers RESULT_OK to the activity as if ViewSnagActivity had returned it. This reaches
        // the activity's result handling without running the snag screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(offlineUpdates + 1, db.countOfflineSnagUpdates());
        // After the COMPLETE action, 9001 is gone from the local database as well as from the
        // shown list.
        assertNull(SnagTestData.snag9001(context));
        assertFalse(shownSnagIds().contains("9001"));
    }

    /** A snag added on the device, in the list's Kitchen. */
    private void addCupboardSnag() {
        RegistryDatabase db = new RegistryDatabase(context);
        // The id "x-local-" plus the current time in milliseconds gives a distinct local id per
        // call. The snag uses the project's first listed duration, the PL01/ACME trade package,
        // the kitchen and plan 2001's id, with -1, -1 as its plan coordinates.
        db.insertSnag("manager", "x-local-" + System.currentTimeMillis(), SnagTestData.PROJECT_ID, null, db.listSnagDurations(SnagTestData.PROJECT_ID).get(0),
                db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME"), SnagTestData.kitchen(context), null,
                "Cupboard door missing", null, -1, -1, SnagTestData.PLAN_ID, null, null, null, false, false, null);
    }

    /** The id the server gave the uploaded cupboard snag, or null while it isn't there. */
    private String uploadedSnagId() {
        // Scans every "snag" record the stub server has stored for the cupboard description. The
        // first match's snagid is returned as text through String.valueOf.
        for (Map<String, Object> snag : server.store().records("snag")) {
            if ("Cupboard door missing".equals(snag.get("description"))) {
                return String.valueOf(snag.get("snagid"));
            }
        }
        return null;
    }

    /**
     * Quick sync from the list (a phone's menu): a snag added on the device reaches the server,
     * the sync screen ends complete, and Done returns to the list.
     */
    @Test
    public void quickSyncUploadsNewSnags() throws Exception {
        open(false);
        addCupboardSnag();

        // The quick sync menu item on a phone, with open(false) selecting the phone layout.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.quick_sync));
        shadowOf(Looper.getMainLooper()).idle();

        // On a phone the sync progress fragment replaces the list in fragment_container, instead
        // of showing as a dialog.
        SyncProgressDialogFragment dialog = (SyncProgressDialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A COMPLETE state together with a server record for the description shows that the whole
        // upload ran while the looper idled.
        assertEquals(TaskState.COMPLETE, dialog.getSyncState());
        assertNotNull(uploadedSnagId());

        // The same sync_now button serves as Done once the sync is complete. Clicking it puts the
        // list back in fragment_container.
        dialog.getView().findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SnagListFragment);
    }

    /**
     * Quick sync on a tablet's menu: its progress shows in a dialog over the list, and Done closes
     * it; the list then shows the uploaded snag under its server id, and a tap opens it.
     */
    @Test
    public void quickSyncOnATabletShowsItsProgressOverTheList() throws Exception {
        SnagTestData.logIn(context, server).setIsTablet(true);
        SnagTestData.download(context, server);
        // The local snag is added before the list opens, so it is in the list from the start and
        // is uploaded by the sync.
        addCupboardSnag();
        open("Flat 1", "Kitchen");
        // A real MenuBuilder is inflated and prepared here, unlike the RoboMenuItem in the phone
        // test, so the test can check that quick sync is visible on a tablet.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.getVisibleItems().contains(menu.findItem(R.id.quick_sync)));
        activity.onOptionsItemSelected(menu.findItem(R.id.quick_sync));
        shadowOf(Looper.getMainLooper()).idle();

        // On a tablet the progress fragment is found by the tag syncDialog, not in
        // fragment_container, which still holds the list.
        SyncProgressDialogFragment dialog = (SyncProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("syncDialog");
        assertTrue(dialog.getDialog().isShowing());
        Button done = dialog.getView().findViewById(R.id.fragment_sync_progress_button_sync_now);
        assertEquals(context.getString(R.string.done), done.getText().toString());

        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("syncDialog"));
        // assertSame requires the original list fragment instance, so closing the dialog must not
        // recreate the list.
        assertSame(list, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // The list must now show the snag under the id the server assigned, not its x-local id.
        // This proves the rows were reloaded after the sync.
        assertTrue(shownSnagIds().contains(uploadedSnagId()));
        list.onItemClick(null, null, shownSnagIds().indexOf(uploadedSnagId()), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewSnagActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Cupboard door missing", ((Snag) started.intent.getSerializableExtra("SNAG")).getSnagNarrative());
    }
}
