/*
 * Helpers shared by the home screen tests. They put the app's preferences and database into the
 * state that a manager's login and first sync leave, start the main activity, and drive the main
 * looper. downloadProject must run before logIn, and both must run before startMain, so the stored
 * state is in place when the activity is created. settle and pick then pump the main looper so
 * that posted work and clicks reach the screen.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;

import app.database.RegistryDatabase;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Test data of the home screen tests: the stand-in server's seed (stubs/server/data/seed.json):
 * users manager/manager1 (role 2) and viewer/viewer1 (role 5), project 1001 with plan 2001
 * "Ground floor" in group "Block A".
 */
public final class HomeTestData {

    /**
     * Ids of the seed project and its plan, kept as strings because the tests pass ids that way.
     */
    public static final String PROJECT_ID = "1001";
    public static final String PLAN_ID = "2001";

    private HomeTestData() {
    }

    /** The state a login and its first sync leave: the manager logged in on this device. */
    public static SessionPreferences logIn(Context context) {
        AppPreferences settings = new AppPreferences(context);
        settings.setAboutPrompted(true);
        // The current user set here must match the username given to saveLogin below, because the
        // session preferences are looked up by that user.
        settings.setCurrentUser("manager");
        settings.setLastActiveTime(System.currentTimeMillis());
        SessionPreferences session = new SessionPreferences(context);
        // Role 2 is the role of the seed's manager account, the same value the login test expects
        // to find stored.
        session.saveLogin("manager", "manager1", 2, "manager@example.com", "Mary Manager");
        session.setLoginSyncPerformed(true);
        return session;
    }

    /**
     * Stores project 1001 as the project download of a sync does. The session preferences are kept
     * per user and server, so this runs before {@link #logIn}.
     */
    public static void downloadProject(Context context, StubServer server) throws Exception {
        AppPreferences settings = new AppPreferences(context);
        // Saves the server URL before anything is downloaded, so preferences keyed by server match
        // the ones the app reads later.
        settings.setNorbenixServer(server.baseUrl());
        // Authenticates first and reads a single byte only so the request completes; the project
        // data request that follows relies on that login.
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=manager&password=manager1").openStream()) {
            in.read();
        }
        try (InputStream in = new URL(server.baseUrl() + "/ipadProjectData.do?rtnType=1").openStream()) {
            // The reply is parsed as a property list; the cast throws ClassCastException if its
            // root is not a dictionary.
            new RegistryDatabase(context).parseProjects((NSDictionary) PropertyListParser.parse(in), settings);
        }
    }

    /**
     * Uses an explicit intent with no extras, so the activity starts as a fresh launch and not as
     * the re-login screen that the HAS_PREVIOUS_ACTIVITY extra selects.
     */
    public static MainActivityRefactored startMain(Context context) {
        return Robolectric.buildActivity(MainActivityRefactored.class, new Intent(context, MainActivityRefactored.class))
                .setup().get();
    }

    /** Lets background tasks (project list, login, sync) finish and their results reach the screen. */
    public static void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep followed by a looper idle give background threads about 200
        // ms to post their results, and each idle runs what was posted; callers call settle in a
        // loop when the work takes longer.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a row of the plan or location picker that an editor shows. */
    public static void pick(FragmentActivity activity, int row) {
        // Expects the picker to be the fragment in fragment_container; if there is no fragment or
        // no view there, this throws NullPointerException.
        ListView rows = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.add_snag_list_listview);
        // Fails with a readable message rather than an index error when the row is past the end of
        // the list.
        assertTrue("the picker lists no row " + row, row < rows.getCount());
        // The click goes through the list's item click listener, and the idle that follows runs
        // whatever the listener posted.
        shadowOf(rows).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
