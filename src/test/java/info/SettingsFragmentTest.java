/*
 * Tests the settings list of a logged-in user, reached from the main activity's settings menu
 * item. openSettings starts the main activity, opens the fragment tagged settings and lays its
 * ListView out at 1080×4000, so that row views exist. position finds a row by the "label" key of
 * its Map item. Each pending-list test first puts one waiting item in the local database through a
 * short-lived stub server, then reopens settings with the login sync marked done and clicks that
 * item's row. Other tests check the user rows, the location and view-mode checkboxes, and the
 * new-norbenix screen.
 */
package info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.checklist.model.Checklist;
import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.listing.NewNorbenixFragment;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;

/** The info and settings page of a logged-in user, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Context context;
    private MainActivityRefactored main;
    /**
     * Replaced on every openSettings call, so it always belongs to the current main activity.
     */
    private ListView rows;

    /**
     * Scans the items in order and returns the first Map whose label matches; throwing
     * AssertionError makes a missing row fail the test with its label.
     */
    private int position(String label) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Map && label.equals(((Map<?, ?>) row).get("label"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Before
    public void logIn() {
        context = RuntimeEnvironment.getApplication();
        HomeTestData.logIn(context);
        // Runs before every test, so each test starts with the settings page already open.
        openSettings();
    }

    private void openSettings() {
        // A new activity on each call, so reopening settings also replaces main and rows.
        main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_settings);
        // Idling the main looper commits the fragment transaction before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        rows = (ListView) ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings")).getView();
        // ListView only creates its child views after measure and layout, and findViewWithTag
        // needs those views.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
    }

    @Test
    public void showsTheUserAndSetsLocationCapture() {
        assertEquals("manager", ((Map<?, ?>) rows.getAdapter().getItem(position("Username"))).get("value"));
        // Row values are strings, so the counter reads "0" while nothing is pending.
        assertEquals("0", ((Map<?, ?>) rows.getAdapter().getItem(position("New norbenix"))).get("value"));

        CheckBox capture = rows.findViewWithTag("location");
        capture.performClick();
        // Clicking the checkbox saves the choice, which a fresh SessionPreferences then reads
        // back.
        assertTrue(new SessionPreferences(context).shouldCaptureLocation());
    }

    @Test
    public void opensThePendingNewNorbenix() {
        shadowOf(rows).performItemClick(position("New norbenix"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row opens NewNorbenixFragment in the main container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewNorbenixFragment);
        // the QR camera and its overlay wait for the scan button
        assertEquals(View.GONE, main.findViewById(R.id.camera_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.qr_Code_Scanner_Overlay).getVisibility());
    }

    /**
     * On a phone a pending counter opens, in place of the page, the items waiting for the sync:
     * the page is titled after the row and lists its one item under a section header.
     */
    private void opensItsPendingList(String label) {
        // The flag is set before the page is rebuilt, so the reopened page is built with the login
        // sync marked as done.
        new SessionPreferences(context).setLoginSyncPerformed(true);
        // The page opened in setUp was built before the flag, so it is opened again.
        openSettings();
        shadowOf(rows).performItemClick(position(label));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment pending = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The title is the row label plus " Pending Upload"; for a registry titled "Permits" it
        // would read "Permits Pending Upload".
        assertEquals(label + " Pending Upload", main.getTitle().toString());
        ListView items = pending.getView().findViewById(R.id.add_snag_list_listview);
        // Two adapter entries: the section header and the single waiting item.
        assertEquals(2, items.getAdapter().getCount());
    }

    @Test
    public void listsThePendingChecklists() throws Exception {
        StubServer server = StubServer.start(0);
        Checklist config;
        try {
            // The server is needed only for this sync; finally stops it even if the sync throws,
            // and the data stays in the local database.
            config = ChecklistTestData.syncProject(context, server);
        } finally {
            server.stop();
        }
        // Adds one checklist for the synced config, which becomes the single item on its pending
        // list.
        new RegistryDatabase(context).insertChecklist(config.getChecklistId(), ChecklistTestData.PROJECT_ID, 1, "inspector", -1, "Ian Inspector");
        opensItsPendingList(config.getChecklistName());
    }

    /** A project e-form closed on the device waits for the sync. */
    @Test
    public void listsThePendingEForms() throws Exception {
        StubServer server = EFormTestData.startServer();
        RegistryDefinition registry;
        try {
            EFormTestData.logIn(context, server);
            registry = EFormTestData.downloadDefinitions(context, server);
            // Closing the first downloaded form on the device leaves it as the one pending item
            // for this registry.
            new RegistryDatabase(context).closeWelsaZa(EFormTestData.downloadForms(context, server, registry).get(0).getRowId());
        } finally {
            server.stop();
        }
        opensItsPendingList(registry.getTitle());
    }

    /** A hub e-form edited on the device waits for the sync. */
    @Test
    public void listsThePendingHubForms() throws Exception {
        StubServer server = HubFormTestData.startServer();
        ProjectForm diary;
        try {
            diary = HubFormTestData.connect(context, server);
            // Writes the downloaded hub forms back as a local edit, which leaves one item pending
            // under the diary's row.
            new RegistryDatabase(context).updateDalroTraForm(HubFormTestData.downloadForms(context, server), false);
        } finally {
            server.stop();
        }
        // The diary's title is the label of its counter row.
        opensItsPendingList(diary.getTitle());
    }

    /** Plan mode is the tablet layout: switching it on shows the plan screen's placeholder. */
    @Test
    public void switchesToPlanMode() {
        CheckBox planMode = rows.findViewWithTag("viewMode");
        // Ticking the view-mode box switches the app to tablet layout.
        planMode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference records tablet mode.
        assertTrue(new SessionPreferences(context).isTablet());
        // The login layout is hidden once plan mode is on.
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
        // The plan screen's placeholder now fills the main container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof app.plan.PlanFilterFragment);
        // nothing is being copied
        assertEquals(View.GONE, main.findViewById(R.id.cancel_copying_button).getVisibility());
        // The plan-selection button stays hidden with no copy under way.
        assertEquals(View.GONE, main.findViewById(R.id.select_plan_button).getVisibility());
    }
}
