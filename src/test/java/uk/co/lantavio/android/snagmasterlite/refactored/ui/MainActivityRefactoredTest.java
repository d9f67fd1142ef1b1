/*
 * Robolectric tests of MainActivityRefactored's session handling against a stub server. Each test
 * points the app's server setting at that server before starting the activity. Some tests log in
 * through the form and then poll HomeTestData.settle() until the fragment tagged "syncDialog"
 * reports COMPLETE. Others start already logged in through HomeTestData.logIn and drive the
 * options menu. The re-authentication tests set the user-authentication-prompted flag, then check
 * the locked username, the finish after the right password, and the action bar's state.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.types.TaskState;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.project.ProjectChooserFragment;
import stubserver.StubServer;
import ui.sync.SyncProgressDialogFragment;
import uk.co.lantavio.android.snagmasterlite.R;

/** The home screen's session jobs: log in with the first sync, ask again after inactivity, log out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRefactoredTest {

    private StubServer server;
    private Context context;
    private AppPreferences settings;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() then gives the address the app must
        // use.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        settings = new AppPreferences(context);
        settings.setAboutPrompted(true);
        settings.setNorbenixServer(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void logIn(MainActivityRefactored main, String username, String password) {
        ((EditText) main.findViewById(R.id.login_username)).setText(username);
        ((EditText) main.findViewById(R.id.login_password)).setText(password);
        // The login's outcome can arrive later, so callers poll or idle before checking it.
        main.findViewById(R.id.login_button).performClick();
    }

    private String latestMessage() {
        // Returns null while no alert has been shown, which the polling loops below treat as still
        // waiting.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The login is stored for the user, the first sync fills the projects, the chooser lists them. */
    @Test
    public void logsInSyncsAndListsTheProjects() throws Exception {
        MainActivityRefactored main = HomeTestData.startMain(context);
        logIn(main, "manager", "manager1");

        SyncProgressDialogFragment sync = null;
        // Up to 600 settle rounds, ending once the sync fragment exists and is COMPLETE; if it
        // never completes, the asserts below fail instead of hanging.
        for (int i = 0; i < 600 && (sync == null || sync.getSyncState() != TaskState.COMPLETE); i++) {
            HomeTestData.settle();
            sync = (SyncProgressDialogFragment) main.getSupportFragmentManager().findFragmentByTag("syncDialog");
        }
        assertEquals("manager", settings.getCurrentUser());
        SessionPreferences session = new SessionPreferences(context);
        assertTrue(session.isLoggedIn());
        // The stub server's manager comes back with role 2, one of the roles the app accepts.
        assertEquals(2, session.getRole());
        assertNotNull(sync);
        assertEquals(TaskState.COMPLETE, sync.getSyncState());

        // Done
        sync.getView().findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        // Pressing Done is what records that the login sync was performed.
        assertTrue(session.isLoginSyncPerformed());
        ListView projects = null;
        // Waits up to 100 rounds for the chooser's list to get an adapter.
        for (int i = 0; i < 100 && (projects == null || projects.getAdapter() == null); i++) {
            HomeTestData.settle();
            ProjectChooserFragment chooser = (ProjectChooserFragment) main.getSupportFragmentManager().findFragmentByTag("projectChooser");
            projects = chooser.getView().findViewById(R.id.project_listview);
        }
        // Item 1 is checked, not item 0; a null item yields null, which fails the comparison
        // without a cast error.
        assertEquals("Riverside Apartments", projects.getAdapter().getItem(1) == null ? null
                : ((app.project.ProjectListItem) projects.getAdapter().getItem(1)).getName());
        // The sync page hid the action bar and titled it; the home screen's menu and title are there again.
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("Snagmaster Lite", main.getTitle().toString());
    }

    /**
     * Same polling as above; returns whatever fragment it last found, possibly null or unfinished,
     * and leaves the check to the caller.
     */
    private SyncProgressDialogFragment awaitSync(MainActivityRefactored main) throws InterruptedException {
        SyncProgressDialogFragment sync = null;
        for (int i = 0; i < 600 && (sync == null || sync.getSyncState() != TaskState.COMPLETE); i++) {
            HomeTestData.settle();
            sync = (SyncProgressDialogFragment) main.getSupportFragmentManager().findFragmentByTag("syncDialog");
        }
        return sync;
    }

    /** On a tablet: the first sync shows as a dialog over the home screen, which Done closes. */
    @Test
    @Config(qualifiers = "sw800dp-land")
    public void logsInAndSyncsOnATablet() throws Exception {
        MainActivityRefactored main = HomeTestData.startMain(context);
        logIn(main, "manager", "manager1");

        SyncProgressDialogFragment sync = awaitSync(main);
        assertEquals(TaskState.COMPLETE, sync.getSyncState());
        // On a tablet the sync fragment is shown as a dialog rather than as a page.
        assertTrue(sync.getShowsDialog());
        sync.getView().findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Done and an idle, the dialog has been removed from the fragment manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("syncDialog"));
        ProjectChooserFragment chooser = (ProjectChooserFragment) main.getSupportFragmentManager().findFragmentByTag("projectChooser");
        // A tablet's project rows show their chevron, and no tick box that the code never sets.
        ListView projects = null;
        // Waits until at least two rows exist as child views, since row 1 is inspected below.
        for (int i = 0; i < 100 && (projects == null || projects.getChildCount() < 2); i++) {
            HomeTestData.settle();
            projects = chooser.getView().findViewById(R.id.project_listview);
        }
        assertEquals(View.GONE, projects.getChildAt(1).findViewById(R.id.listview_cell_project_chooser_checkbox).getVisibility());
    }

    /** Sync again while the finished sync still shows is refused; its Done button ends it. */
    @Test
    public void refusesASecondSyncWhileOneShows() throws Exception {
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_sync);
        shadowOf(Looper.getMainLooper()).idle();
        SyncProgressDialogFragment sync = (SyncProgressDialogFragment) main.getSupportFragmentManager().findFragmentByTag("syncDialog");
        // Here the button starts the sync; awaitSync then waits for it to finish.
        sync.getView().findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        assertEquals(TaskState.COMPLETE, awaitSync(main).getSyncState());

        // The second sync request comes while the finished sync is still showing.
        shadowOf(main).clickMenuItem(R.id.main_sync);
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment instance is still under the tag, so no second sync was started.
        assertSame(sync, main.getSupportFragmentManager().findFragmentByTag("syncDialog"));
        assertEquals(TaskState.COMPLETE, sync.getSyncState());
    }

    /** Back from a sync page, which hides the action bar on a phone, brings the home screen's menu back. */
    @Test
    public void backFromTheSyncPageShowsTheMenu() {
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_sync);
        shadowOf(Looper.getMainLooper()).idle();
        // On a phone the sync page hides the action bar.
        assertFalse(main.getSupportActionBar().isShowing());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportActionBar().isShowing());
    }

    /** Roles other than 2, 3, 4 and 9 are refused, and nothing is stored. */
    @Test
    public void refusesARoleThatMayNotUseTheApp() throws Exception {
        MainActivityRefactored main = HomeTestData.startMain(context);
        logIn(main, "viewer", "viewer1");
        // Polls until any alert has been shown, up to 100 rounds.
        for (int i = 0; i < 100 && latestMessage() == null; i++) {
            HomeTestData.settle();
        }
        assertEquals("This user is not authorised to use this application. Please contact your project administrator", latestMessage());
        assertFalse(new SessionPreferences(context).isLoggedIn());
        // The refused login leaves the login form showing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void aWrongPasswordLogsNobodyIn() throws Exception {
        MainActivityRefactored main = HomeTestData.startMain(context);
        logIn(main, "manager", "nope");
        for (int i = 0; i < 100 && latestMessage() == null; i++) {
            HomeTestData.settle();
        }
        assertNotNull(latestMessage());
        assertFalse(new SessionPreferences(context).isLoggedIn());
        // A failed login stores an empty current user, not the typed name.
        assertEquals("", settings.getCurrentUser());
    }

    /** After inactivity the app sends the user here; the right password goes back to the screen left. */
    @Test
    public void asksForThePasswordAgainThenGoesBack() {
        HomeTestData.logIn(context);
        settings.setUserAuthenticationPrompted(true);
        Intent intent = new Intent(context, MainActivityRefactored.class);
        // Marks the activity as opened over another screen, so a right password finishes it and
        // returns there.
        intent.putExtra("HAS_PREVIOUS_ACTIVITY", true);
        MainActivityRefactored main = Robolectric.buildActivity(MainActivityRefactored.class, intent).setup().get();

        EditText username = main.findViewById(R.id.login_username);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        assertEquals("manager", username.getText().toString());
        // The username is filled in and locked, so only the user already logged in can unlock.
        assertFalse(username.isEnabled());

        logIn(main, "manager", "wrong");
        // No settle or idle follows these clicks, so the re-entered password is judged within the
        // click itself.
        assertFalse(main.isFinishing());
        assertTrue(settings.isUserAuthenticationPrompted());

        logIn(main, "manager", "manager1");
        assertTrue(main.isFinishing());
        assertFalse(settings.isUserAuthenticationPrompted());
    }

    /** From a sync page: the password is asked again on the login form, with its action bar. */
    @Test
    public void asksForThePasswordWithTheMenuBar() {
        HomeTestData.logIn(context);
        ActivityController<MainActivityRefactored> controller = Robolectric.buildActivity(MainActivityRefactored.class,
                new Intent(context, MainActivityRefactored.class)).setup();
        MainActivityRefactored main = controller.get();
        shadowOf(main).clickMenuItem(R.id.main_sync);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportActionBar().isShowing());

        settings.setUserAuthenticationPrompted(true);
        // Pausing and resuming lets the activity act on the flag that was set after it started.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        assertTrue(main.getSupportActionBar().isShowing());
    }

    /** Log out after the password was asked again leaves a login form that takes any username. */
    @Test
    public void logsOutAfterThePasswordWasAskedAgain() {
        HomeTestData.logIn(context);
        ActivityController<MainActivityRefactored> controller = Robolectric.buildActivity(MainActivityRefactored.class,
                new Intent(context, MainActivityRefactored.class)).setup();
        MainActivityRefactored main = controller.get();
        settings.setUserAuthenticationPrompted(true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        logIn(main, "manager", "manager1");
        shadowOf(Looper.getMainLooper()).idle();
        // The right password hides the login form.
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());

        shadowOf(main).clickMenuItem(R.id.main_logout);
        // Log out asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        // After log out the username field is no longer locked to the previous user.
        assertTrue(main.findViewById(R.id.login_username).isEnabled());
    }

    /** Log out clears the session and shows the login form again. */
    @Test
    public void logsOut() {
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
        // Opening Settings first leaves a page title, Up arrow and fragment that log out must
        // clear.
        shadowOf(main).clickMenuItem(R.id.main_settings);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(main).clickMenuItem(R.id.main_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new SessionPreferences(context).isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        // The login form keeps no title or Up arrow of the page left.
        assertEquals("Snagmaster Lite", main.getTitle().toString());
        // Masks the display options, so only the Up flag is tested.
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The Settings page left behind is no back stack entry that Back would return to.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
