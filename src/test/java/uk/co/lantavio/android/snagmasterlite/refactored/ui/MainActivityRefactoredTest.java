package uk.co.lantavio.android.snagmasterlite.refactored.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.types.TaskState;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.project.ProjectChooserFragment;
import stubserver.StubServer;
import ui.sync.SyncProgressDialogFragment;
import uk.co.lantavio.android.snagmasterlite.R;

/** The home screen's session jobs: log in with the first sync (J2), ask again after inactivity (J3), log out (J4). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRefactoredTest {

    private StubServer server;
    private Context context;
    private AppPreferences settings;

    @Before
    public void startServer() throws Exception {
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
        main.findViewById(R.id.login_button).performClick();
    }

    private String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** J2: the login is stored for the user, the first sync fills the projects, the chooser lists them. */
    @Test
    public void logsInSyncsAndListsTheProjects() throws Exception {
        MainActivityRefactored main = HomeTestData.startMain(context);
        logIn(main, "manager", "manager1");

        SyncProgressDialogFragment sync = null;
        for (int i = 0; i < 600 && (sync == null || sync.getSyncState() != TaskState.COMPLETE); i++) {
            HomeTestData.settle();
            sync = (SyncProgressDialogFragment) main.getSupportFragmentManager().findFragmentByTag("syncDialog");
        }
        assertEquals("manager", settings.getCurrentUser());
        SessionPreferences session = new SessionPreferences(context);
        assertTrue(session.isLoggedIn());
        assertEquals(2, session.getRole());
        assertNotNull(sync);
        assertEquals(TaskState.COMPLETE, sync.getSyncState());

        // Done
        sync.getView().findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        assertTrue(session.isLoginSyncPerformed());
        ListView projects = null;
        for (int i = 0; i < 100 && (projects == null || projects.getAdapter() == null); i++) {
            HomeTestData.settle();
            ProjectChooserFragment chooser = (ProjectChooserFragment) main.getSupportFragmentManager().findFragmentByTag("projectChooser");
            projects = chooser.getView().findViewById(R.id.project_listview);
        }
        assertEquals("Riverside Apartments", projects.getAdapter().getItem(1) == null ? null
                : ((app.project.ProjectListItem) projects.getAdapter().getItem(1)).getName());
    }

    /** Roles other than 2, 3, 4 and 9 are refused, and nothing is stored. */
    @Test
    public void refusesARoleThatMayNotUseTheApp() throws Exception {
        MainActivityRefactored main = HomeTestData.startMain(context);
        logIn(main, "viewer", "viewer1");
        for (int i = 0; i < 100 && latestMessage() == null; i++) {
            HomeTestData.settle();
        }
        assertEquals("This user is not authorised to use this application. Please contact your project administrator", latestMessage());
        assertFalse(new SessionPreferences(context).isLoggedIn());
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
        assertEquals("", settings.getCurrentUser());
    }

    /** J3: after inactivity the app sends the user here; the right password goes back to the screen left. */
    @Test
    public void asksForThePasswordAgainThenGoesBack() {
        HomeTestData.logIn(context);
        settings.setUserAuthenticationPrompted(true);
        Intent intent = new Intent(context, MainActivityRefactored.class);
        intent.putExtra("HAS_PREVIOUS_ACTIVITY", true);
        MainActivityRefactored main = Robolectric.buildActivity(MainActivityRefactored.class, intent).setup().get();

        EditText username = main.findViewById(R.id.login_username);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        assertEquals("manager", username.getText().toString());
        assertFalse(username.isEnabled());

        logIn(main, "manager", "wrong");
        assertFalse(main.isFinishing());
        assertTrue(settings.isUserAuthenticationPrompted());

        logIn(main, "manager", "manager1");
        assertTrue(main.isFinishing());
        assertFalse(settings.isUserAuthenticationPrompted());
    }

    /** J4: log out clears the session and shows the login form again. */
    @Test
    public void logsOut() {
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());

        shadowOf(main).clickMenuItem(R.id.main_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new SessionPreferences(context).isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
    }
}
