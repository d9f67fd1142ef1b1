/*
 * Robolectric tests for the add and edit snag screen, run against a stub server that each test
 * starts and stops, with a login and project download done first so the local database has plans,
 * locations and trade packages. Each test opens the screen through open or by following the
 * started intents. It fills values by tapping positions in the list of values and in the pickers
 * that open from it. It saves through describeAndSave, which must come last because the save
 * closes the screen. It then reads the saved row back from the local database by the screen's new
 * local id.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Map;

import app.database.RegistryDatabase;
import model2.CostCode;
import model2.Snag;
import snag.list.ui.SnagListFragment;
import stubserver.StubServer;
import ui.sync.SyncProgressDialogFragment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.NorbenixListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;

@RunWith(RobolectricTestRunner.class)
public class AddNewNorbenixActivityTest {

    // Sections of the snag's values, each a header row and one value row.
    private static final int MANAGED_BY = 3;
    private static final int FIX_PERIOD = 5;
    private static final int DETAIL = 15;

    private StubServer server;
    private Context context;
    private RegistryDatabase db;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, so records sent by one test's sync never reach the next.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        // Opened after the download so lookups see the downloaded project.
        db = new RegistryDatabase(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A null id opens the screen to add a new snag; a local id opens that stored snag for editing,
     * which the edit test relies on. setup() runs the activity through create, start and resume,
     * so the value list is built when this returns.
     */
    private AddNewNorbenixActivity open(String editLocalSnagId) {
        Intent intent = new Intent(context, AddNewNorbenixActivity.class);
        intent.putExtra("CURRENT_LOCATION", SnagTestData.kitchen(context));
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        intent.putExtra("FLOORPLAN_ID", SnagTestData.PLAN_ID);
        if (editLocalSnagId != null) {
            intent.putExtra("editLocalSnagId", editLocalSnagId);
        }
        return Robolectric.buildActivity(AddNewNorbenixActivity.class, intent).setup().get();
    }

    private static Fragment shown(AddNewNorbenixActivity activity) {
        // A tap swaps fragments through a transaction and may post more work to the main looper;
        // both are flushed here so the lookup returns the fragment the last tap opened, not the
        // one before it.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicks a row by position with no row view and an id of 0, so it works for rows the ListView
     * has not laid out.
     */
    private static void tap(AddNewNorbenixActivity activity, int row) {
        // The list of values is the fragment's view; a picker's list sits in its layout.
        android.view.View view = shown(activity).getView();
        // The values fragment's view is itself the ListView; a picker fragment wraps its list, so
        // it is found by id inside the layout.
        ListView list = view instanceof ListView ? (ListView) view : (ListView) view.findViewById(R.id.add_snag_list_listview);
        list.performItemClick(null, row, 0);
    }

    /**
     * Opens the detail section, types the description and saves from the detail page's bottom
     * toolbar. It must be the last step, since a successful save finishes the activity.
     */
    private static void describeAndSave(AddNewNorbenixActivity activity, String description) {
        tap(activity, DETAIL);
        Fragment detail = shown(activity);
        ((EditText) detail.getView().findViewById(R.id.description_text)).setText(description);
        ((Toolbar) detail.getView().findViewById(R.id.toolbar_bottom_add_snag_activity)).getMenu()
                .performIdentifierAction(R.id.action_save_close, 0);
    }

    /**
     * From the home screen on a phone: the location search opens the location's To Fix list,
     * whose bottom bar offers Add snag, Sync and Home and no More. The snag added there, without a
     * pinpoint, is saved in the local Snag table, goes up with the list's Sync and comes back with
     * no pin; Done closes the sync page back to the list, and Home returns to the home screen.
     */
    @Test
    public void addedSnagWaitsForUpload() {
        // Logs in for the home screen on top of the login done in setUp.
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        main.onLocationSelected(SnagTestData.kitchen(context));
        // The location search starts the To Fix list for a result; the test builds that list
        // activity from the very intent the home screen started.
        NorbenixListActivity list = Robolectric.buildActivity(NorbenixListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu bar = ((BottomAppBar) list.findViewById(R.id.toolbar_view_snag_list_activity)).getMenu();
        assertTrue(bar.findItem(R.id.add_snag).isVisible());
        // The More submenu stays hidden, so Sync and Home must be plain visible items of the bar
        // itself, which the next two checks confirm.
        assertFalse(bar.findItem(R.id.submenu1).isVisible());
        // offered in the bar's own menu, not inside the hidden More
        assertTrue(((MenuBuilder) bar).getVisibleItems().contains(bar.findItem(R.id.quick_sync)));
        assertTrue(((MenuBuilder) bar).getVisibleItems().contains(bar.findItem(R.id.quick_home)));
        bar.performIdentifierAction(R.id.add_snag, 0);
        // Add snag is followed the same way, by building the add screen from the intent the list
        // started for a result.
        AddNewNorbenixActivity activity = Robolectric.buildActivity(AddNewNorbenixActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Read before any save, so the later lookup can find the row this screen writes.
        String localId = activity.getNewSnagId();

        tap(activity, MANAGED_BY);
        tap(activity, 1);  // the first manager
        tap(activity, FIX_PERIOD);
        // The fix period row opens an alert dialog rather than a picker fragment, so its choice,
        // position 1, is clicked on the dialog's own list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        CostCode plumbing = db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME");
        // The trade package is handed to the screen's callback directly instead of being picked
        // through the UI.
        activity.onTradePackageSelected(plumbing);
        describeAndSave(activity, "Kitchen tap loose");

        Snag snag = db.getSnagByLocalId(localId, SnagTestData.PROJECT_ID);
        assertEquals("Kitchen tap loose", snag.getSnagNarrative());
        assertEquals("New", snag.getSnagStatus());
        // Saved locally but not yet uploaded, which is why Sync below has something to send.
        assertFalse(snag.isUploaded());
        assertEquals("Kitchen", snag.getLocationD());
        assertEquals("PL01", snag.getTpOfficialCode());
        assertEquals(SnagTestData.PLAN_ID, snag.getFloorPlanId());
        assertTrue(snag.getSignee() != null);
        // A good save finishes the screen with RESULT_OK, so the list can refresh.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        bar.performIdentifierAction(R.id.quick_sync, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((SyncProgressDialogFragment) list.getSupportFragmentManager().findFragmentByTag("syncDialog")).getView()
                .findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the sync the dialog is gone and the list fragment is back in the container.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("syncDialog"));
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SnagListFragment);
        bar.performIdentifierAction(R.id.quick_home, 0);
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivityRefactored.class.getName(), home.getComponent().getClassName());
        // Home must clear the task back to the existing home screen, not stack a new one on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        String snagId = null;
        // Scans every snag record the stub server received and keeps the server id of the last one
        // with this description; a null afterwards means the snag never went up.
        for (Map<String, Object> sent : server.store().records("snag")) {
            snagId = "Kitchen tap loose".equals(sent.get("description")) ? (String) sent.get("snagid") : snagId;
        }
        assertNotNull(snagId);
        // The copy that came back from the server, found by the server's id, carries no pinpoint,
        // since none was set.
        assertFalse(db.findSnag(snagId, SnagTestData.PROJECT_ID).hasPosition());
    }

    /** Without a fix period nothing is saved and the screen stays open. */
    @Test
    public void fixPeriodIsRequired() {
        // Same steps as the full add, but with no fix period chosen.
        AddNewNorbenixActivity activity = open(null);
        String localId = activity.getNewSnagId();
        tap(activity, MANAGED_BY);
        tap(activity, 1);
        activity.onTradePackageSelected(db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME"));
        describeAndSave(activity, "Kitchen tap loose");

        // The validation stops the save before any row is written, and the screen stays open so
        // the user can fix the value.
        assertNull(db.getSnagByLocalId(localId, SnagTestData.PROJECT_ID));
        assertFalse(activity.isFinishing());
    }

    /** A snag still "New" opens with its values and saving keeps it under the same local id. */
    @Test
    public void editedNewSnagIsUpdated() {
        AddNewNorbenixActivity adding = open(null);
        String localId = adding.getNewSnagId();
        tap(adding, MANAGED_BY);
        tap(adding, 1);
        tap(adding, FIX_PERIOD);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        adding.onTradePackageSelected(db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME"));
        describeAndSave(adding, "Kitchen tap loose");

        // A second screen opened on the same local id; the snag is still "New", so it opens in
        // edit mode with the saved values.
        AddNewNorbenixActivity editing = open(localId);
        assertTrue(editing.isEditMode());
        assertEquals("Kitchen tap loose", editing.getDescription());
        describeAndSave(editing, "Kitchen tap loose and dripping");

        // Still found by the first local id, so the save updated the row instead of inserting a
        // new one.
        assertEquals("Kitchen tap loose and dripping", db.getSnagByLocalId(localId, SnagTestData.PROJECT_ID).getSnagNarrative());
    }

    /** A tap on the plan pinpoints the snag; it is saved as fractions of the plan image. */
    @Test
    public void pinpointIsSavedAsPlanFractions() {
        AddNewNorbenixActivity activity = open(null);
        String localId = activity.getNewSnagId();
        tap(activity, MANAGED_BY);
        tap(activity, 1);
        tap(activity, FIX_PERIOD);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        activity.onTradePackageSelected(db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME"));

        // Opens the plan fragment in pinpoint mode in place of the values list.
        activity.addPinpoint();
        assertTrue(shown(activity) instanceof ViewPlanFragment);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the image's size is read, so the tap can be given in the plan image's own pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(activity.getPlanImagePath(), bounds);
        // As SnagPlanView reports a tap in pinpoint mode, in plan image pixels.
        activity.onPlanPointSelected(bounds.outWidth / 2, bounds.outHeight / 4, null);
        // Back returns from the plan to the values list, so the DETAIL tap in describeAndSave hits
        // the right list.
        activity.onBackPressed();
        describeAndSave(activity, "Kitchen tap loose");

        Snag snag = db.getSnagByLocalId(localId, SnagTestData.PROJECT_ID);
        assertEquals(0.5, snag.getPlanX(), 0.01);
        assertEquals(0.25, snag.getPlanY(), 0.01);
    }

    /** A contra charged snag keeps the subcontractor it is charged to. */
    @Test
    public void contraChargeIsSavedWithItsSubcontractor() {
        AddNewNorbenixActivity activity = open(null);
        String localId = activity.getNewSnagId();
        tap(activity, MANAGED_BY);
        tap(activity, 1);
        tap(activity, FIX_PERIOD);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        activity.onTradePackageSelected(db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME"));

        // The switch of the "Contra Charge" row adds the "Charge To" row before the detail.
        ListView values = (ListView) shown(activity).getView();
        // Builds position 13 straight from the adapter, so the switch can be reached without the
        // ListView laying that row out.
        android.view.View contraRow = values.getAdapter().getView(13, null, values);
        ((android.widget.Switch) contraRow.findViewById(R.id.contra_charge_switch)).setChecked(true);
        // With the Charge To section added, its value row takes position 15 and pushes the detail
        // row to DETAIL + 2, which is 17.
        tap(activity, 15);
        // In the Charge To picker, the first subcontractor sits at position 3 of its list.
        tap(activity, 3);  // the first subcontractor under "Charge To"
        tap(activity, DETAIL + 2);
        Fragment detail = shown(activity);
        ((EditText) detail.getView().findViewById(R.id.description_text)).setText("Door frame damaged by plumber");
        ((Toolbar) detail.getView().findViewById(R.id.toolbar_bottom_add_snag_activity)).getMenu()
                .performIdentifierAction(R.id.action_save_close, 0);

        Snag snag = db.getSnagByLocalId(localId, SnagTestData.PROJECT_ID);
        assertTrue(snag.isBravoTec());
        // The charged subcontractor is the same code the trade package was looked up by.
        assertEquals("ACME", snag.getBravoTecSubCode());
    }
}
