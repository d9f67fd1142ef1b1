/*
 * Helpers that store seed project 1001 and its checklist type 401 in the app's database the way a
 * sync would, and open a checklist to press an answer. logIn resets the database singleton and
 * writes an inspector session for the given server. syncProject calls logIn, then requests
 * authentication, project data and the project's inspections over HTTP in that order, parsing each
 * property list reply into RegistryDatabase. answer opens AddNewChecklistActivity for a checklist
 * and clicks a button on one question's row.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist2.Inspection;
import app.checklist3.ChecklistDetailFragment;
import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist.AddNewChecklistActivity;

/**
 * Test data of the checklist tests: project 1001 and its checklist type 401 of the stand-in
 * server's seed (stubs/server/data/seed.json), stored the way a sync stores them.
 */
public final class ChecklistTestData {

    /**
     * Ids of the seed project and checklist type; CHECKLIST_ID is a long, which is what
     * getChecklistConfig takes.
     */
    public static final String PROJECT_ID = "1001";
    public static final long CHECKLIST_ID = 401;

    private ChecklistTestData() {
    }

    /**
     * Logs the seed's inspector (role 4, full access) in to the stand-in server as Main does: the
     * session preferences are kept per user and server.
     */
    public static SessionPreferences logIn(Context context, StubServer server) {
        // The database helper is a process-wide singleton: each test starts with a new one.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        AppPreferences settings = new AppPreferences(context);
        // The server and the current user are set before saveLogin, so the session is stored under
        // the same user and server the app reads later.
        settings.setNorbenixServer(server.baseUrl());
        settings.setCurrentUser("inspector");
        SessionPreferences session = new SessionPreferences(context);
        session.saveLogin("inspector", "inspector1", 4, "inspector@example.com", "Ian Inspector");
        session.setCurrentProjectId(PROJECT_ID);
        // Clears the re-authentication flag and stamps the last active time as now, which is the
        // state right after a correct password is entered.
        settings.setUserAuthenticationPrompted(false);
        settings.setLastActiveTime(System.currentTimeMillis());
        return session;
    }

    /**
     * Logs in to the stand-in server and stores project 1001 (plans, locations, trade packages) and
     * its checklist types as the downloads of a sync do; returns checklist type 401. The app's
     * cookie handler keeps the session.
     */
    public static Checklist syncProject(Context context, StubServer server) throws Exception {
        logIn(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // Authenticates first and reads a single byte so the request completes before the data
        // requests that depend on the login.
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=inspector&password=inspector1").openStream()) {
            in.read();
        }
        // Projects are stored before the project's checklist types, the same order a sync uses.
        try (InputStream in = new URL(server.baseUrl() + "/ipadProjectData.do?rtnType=1").openStream()) {
            db.parseProjects((NSDictionary) PropertyListParser.parse(in), new AppPreferences(context));
        }
        try (InputStream in = new URL(server.baseUrl() + "/ipadGetInspections.do?rtnType=1&projectId=" + PROJECT_ID).openStream()) {
            db.saveChecklistConfigs((NSDictionary) PropertyListParser.parse(in), PROJECT_ID);
        }
        // Reads type 401 back from the configs just saved.
        return db.getChecklistConfig(PROJECT_ID, CHECKLIST_ID);
    }

    /**
     * Opens the checklist as its list does and presses an answer button on the question of this
     * item (4012 is type 401's hold point).
     */
    public static void answer(Context context, Inspection checklist, long itemId, int button) {
        Intent intent = new Intent(context, AddNewChecklistActivity.class);
        intent.putExtra("CHECKLIST", checklist);
        intent.putExtra("CHECKLIST_NAME", "Pre-handover inspection");
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, intent).setup().get();
        ChecklistDetailFragment questions = (ChecklistDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Each row is a map whose "object" entry holds that row's model; rows of other kinds hold
        // something else, so the scan checks the type before comparing ids.
        List<Map<String, Object>> rows = questions.getItems();
        int position = 0;
        // This is a linear search; if no row has the item id, position runs past the end and get
        // throws IndexOutOfBoundsException.
        while (!(rows.get(position).get("object") instanceof ChecklistItem
                && ((ChecklistItem) rows.get(position).get("object")).getItemId() == itemId)) {
            position++;
        }
        RecyclerView recycler = questions.getView().findViewById(R.id.checklist_recycler_view);
        // Scrolls and then idles so the row's view holder is bound;
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // button is a view id inside the question's row, such as one of its answer buttons.
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }
}
