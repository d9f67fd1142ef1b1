/*
 * Test fixtures for the snag screens. logIn stores the server address and a user session; download
 * then authenticates with that session's username and password and stores the project, its plan
 * image and its snags in the local RegistryDatabase. logIn must therefore run before download.
 * download fails with an AssertionError when either background task reports an error or never
 * completes. The lookup helpers each open a new RegistryDatabase and read back rows that download
 * stored.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.net.URL;

import app.database.RegistryDatabase;
import app.ipad.project.NorbenixDownloadTask;
import app.ipad.project.PlanImageDownloadTask;
import app.ipad.project.ResponseFormat;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import model2.DrawingPlan;
import model2.Snag;
import model2.SnagLocation;
import stubserver.StubServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test data of the snag tests: project 1001 of the stand-in server's seed (stubs/server/data/
 * seed.json: plan 2001 "Ground floor", location Block A / Ground / Flat 1 / Kitchen, ISSUED snag
 * 9001), stored the way a sync stores it.
 */
public final class SnagTestData {

    public static final String PROJECT_ID = "1001";
    public static final String PLAN_ID = "2001";

    private SnagTestData() {
    }

    /** Logs the seed's manager in (role 2, full access) on the stand-in server. */
    public static SessionPreferences logIn(Context context, StubServer server) {
        return logIn(context, server, "manager", "manager1", 2, "Mary Manager");
    }

    /** Logs one of the seed's users in on the stand-in server, as Main stores a login. */
    public static SessionPreferences logIn(Context context, StubServer server, String username, String password, int role, String name) {
        // The server's base URL is stored first, so the app's network code addresses the test
        // server.
        new AppPreferences(context).setNorbenixServer(server.baseUrl());
        new AppPreferences(context).setCurrentUser(username);
        SessionPreferences session = new SessionPreferences(context);
        // The e-mail address is built from the username.
        session.saveLogin(username, password, role, username + "@example.com", name);
        // The current project and plan are set to the same constants the lookup helpers use.
        session.setCurrentProjectId(PROJECT_ID);
        session.setCurrentPlanId(PLAN_ID);
        session.setShouldCaptureLocation(false);
        return session;
    }

    /** A ScaleListener that keeps the error of a failed task. */
    private static final class Result implements ScaleListener {
        /**
         * Starts as "not run", so a task that never reports completion still fails the check in
         * download.
         */
        String error = "not run";

        @Override
        public void onProgress(double progress) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onComplete(boolean success, String msg) {
            // Success clears the error; failure stores the task's message.
            error = success ? null : msg;
        }
    }

    /**
     * The project download of a sync as ProjectInformationNetworkOperation runs it for project
     * 1001 for the logged-in user: the project (plans, locations, packages, the user's role...), its
     * plan image and its snags. AsyncTasks run on the test thread from here on, the screens' own too.
     * The application's cookie handler keeps the server session.
     */
    public static void download(Context context, StubServer server) throws Exception {
        AppPreferences settings = new AppPreferences(context);
        SessionPreferences session = new SessionPreferences(context);
        // With Runnable::run as the executor, each execute() runs its task on the calling thread
        // before returning.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Authenticating first opens the server session that the later requests reuse.
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=" + session.getUsername()
                + "&password=" + session.getPassword()).openStream()) {
            // One byte is read only to make the request go through; the body is ignored.
            in.read();
        }
        RegistryDatabase db = new RegistryDatabase(context);
        try (InputStream in = new URL(server.baseUrl() + "/ipadProjectData.do?rtnType=1").openStream()) {
            // Parses the property-list response into the project tables, with the app settings
            // passed along to the parse.
            db.parseProjects((NSDictionary) PropertyListParser.parse(in), settings);
        }
        DrawingPlan plan = db.getFloorPlanByPlanId(PLAN_ID);
        Result image = new Result();
        // insertPlanImage records the plan's image from its download URL and estimated size, and
        // its return value is what the task is given to fetch.
        new PlanImageDownloadTask(context, image).execute(db.insertPlanImage(PLAN_ID, plan.getPlanDownloadUrl(), plan.getEstimatedFileSize()));
        Result snags = new Result();
        // Fetches the project's snags, asking for the JSON response format.
        new NorbenixDownloadTask(context, snags, ResponseFormat.OPERATION_FORMAT_JSON).execute(server.baseUrl(), PROJECT_ID);
        // Idling delivers completion callbacks posted to the main looper, so both Results are
        // filled in before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Either error being non-null fails the whole download, with both messages in the error
        // text.
        if (image.error != null || snags.error != null) {
            throw new AssertionError("download: " + image.error + " / " + snags.error);
        }
    }

    public static DrawingPlan plan(Context context) {
        return new RegistryDatabase(context).getFloorPlanByPlanId(PLAN_ID);
    }

    public static SnagLocation kitchen(Context context) {
        // Finds the location by its four level names, from building down to room.
        return new RegistryDatabase(context).findLookupLocationItem(PROJECT_ID, "Block A", "Ground", "Flat 1", "Kitchen");
    }

    public static Snag snag9001(Context context) {
        return new RegistryDatabase(context).findSnag("9001", PROJECT_ID);
    }
}
