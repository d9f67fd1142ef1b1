/*
 * Checks SessionPreferences against the current user and server set in AppPreferences. The roles
 * map to full access, role three or role nine, and logout clears them. Sessions are kept per user
 * and per server, and the NCR list and checklist list keep separate view choices.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checklist.model.ChecklistFilter;
import app.ncr2.NcrFilter;

@RunWith(RobolectricTestRunner.class)
public class SessionPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Writes the current user and the server, which decide whose session a new SessionPreferences
     * reads.
     */
    private final AppPreferences settings = new AppPreferences(context);

    /** A login as the app stores it: the current user first, then that user's session. */
    private SessionPreferences logIn(String username, int role) {
        settings.setCurrentUser(username);
        SessionPreferences session = new SessionPreferences(context);
        // The password is the username plus "1" and the email is built from the username, so
        // "user2" logs in with "user21".
        session.saveLogin(username, username + "1", role, username + "@example.com", username);
        return session;
    }

    /** Roles 2 and 4 have full access, 3 is the subcontractor, 9 the client; logging out ends each. */
    @Test
    public void eachRoleHasItsAccessUntilLogout() {
        // Each role logs in as a user of its own, "user2" to "user9", so no login reuses the
        // previous user's session.
        for (int role : new int[]{2, 3, 4, 9}) {
            SessionPreferences session = logIn("user" + role, role);
            // Full access is true for roles 2 and 4 only; role 3 gets false here but true just
            // below.
            assertEquals(role == 2 || role == 4, session.hasFullAccess());
            assertEquals(role == 3, session.isRoleThree());
            assertEquals(role == 9, session.isRoleNine());

            session.logout();
            // After logout no role check holds, whatever the role was.
            assertFalse(session.hasFullAccess() || session.isRoleThree() || session.isRoleNine());
            assertEquals("", session.getPassword());
            // Logout also clears the current user in AppPreferences, not just the session's
            // password.
            assertEquals("", settings.getCurrentUser());
        }
    }

    /** Each user has a session of their own on each server. */
    @Test
    public void theSessionIsKeptPerUserAndServer() {
        // The server is set before the login, so the manager's project is kept under this server.
        settings.setNorbenixServer("https://localhost:8443");
        logIn("manager", 2).setCurrentProjectId("1001");
        logIn("inspector", 4);
        // The inspector's own session has no project, even though the manager's has one.
        assertNull(new SessionPreferences(context).getCurrentProjectId());

        settings.setCurrentUser("manager");
        settings.setNorbenixServer("https://localhost:9443");
        // The same user on another server has an empty session of its own.
        assertNull(new SessionPreferences(context).getCurrentProjectId());
        settings.setNorbenixServer("https://localhost:8443");
        // Going back to the first server brings back the manager's project, so switching did not
        // clear it.
        assertEquals("1001", new SessionPreferences(context).getCurrentProjectId());
    }

    /** The NCR list and the checklist list each keep the view chosen in their settings screen. */
    @Test
    public void theNcrAndChecklistListsKeepTheirOwnView() {
        SessionPreferences session = logIn("manager", 2);
        session.setNcrChecklistTableViewOption(NcrFilter.CLOSED, "1001");
        // Setting the NCR view leaves the checklist view at its default, All.
        assertEquals(ChecklistFilter.All, session.getChecklistTableViewOption("1001"));

        session.setChecklistTableViewOption(ChecklistFilter.OPEN, "1001");
        // Setting the checklist view does not overwrite the NCR choice made before it.
        assertEquals(NcrFilter.CLOSED, session.getChecklistTableViewOption2("1001"));
    }
}
