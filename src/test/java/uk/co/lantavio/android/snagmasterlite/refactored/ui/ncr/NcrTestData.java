/*
 * Shared setup for the NCR tests. downloadProject starts a StubServer and points the app's
 * preferences at it. It then runs the login, project data and plan 2001 image tasks in turn,
 * waiting up to 30 seconds on each. Afterwards it stops the server and calls logIn, which clears
 * the project's NCRs and saves a manager session without the server. raiseNcr stores an NCR with a
 * fixed location, trade package, category and plan, then reads it back.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.database.RegistryDatabase;
import app.ipad.project.LoginTask;
import app.ipad.project.PlanImageDownloadTask;
import app.ipad.project.ProjectDataDownloadTask;
import app.listeners.EventView;
import app.listeners.ScaleListener;
import app.ncr2.Ncr;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import model2.DrawingPlan;
import stubserver.StubServer;

/**
 * Test data of the NCR tests: project 1001 of the stand-in server's seed (stubs/server/data/seed.json,
 * hub 1 with the NCR categories Workmanship, Materials and Safety, managers Mary Manager and Ian
 * Inspector, packages PL01/ACME and EL01/SPARK), and NCRs raised on the device.
 */
public final class NcrTestData {

    public static final String PROJECT_ID = "1001";

    /**
     * A listener for tasks that need one; it ignores every callback.
     */
    private static final ScaleListener NO_PROGRESS = new ScaleListener() {
        @Override
        public void onProgress(double progress) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onComplete(boolean success, String message) {
        }
    };

    private NcrTestData() {
    }

    /**
     * Logs the seed's manager in (role 2, full access) without the server. The NCRs of earlier
     * tests are deleted: the app keeps one database for the whole test run.
     */
    public static SessionPreferences logIn(Context context) {
        RegistryDatabase db = new RegistryDatabase(context);
        // Each NCR of the project is deleted by its row id, so NCRs raised by an earlier test are
        // gone.
        for (Ncr ncr : db.getNcrItems(PROJECT_ID).values()) {
            db.deleteNcrItem(ncr.getRowId());
        }
        SessionPreferences session = new SessionPreferences(context);
        session.saveLogin("manager", "manager1", 2, "manager@example.com", "Mary Manager");
        session.setCurrentProjectId(PROJECT_ID);
        return session;
    }

    /**
     * Stores project 1001 and the image of its plan 2001 the way the first sync does: the app's
     * login, project data and plan image tasks against the stand-in server.
     */
    public static SessionPreferences downloadProject(Context context) throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // The server URL is stored first, because the project data and plan image tasks are
            // given no URL of their own.
            new AppPreferences(context).setNorbenixServer(server.baseUrl());
            // The listener does nothing, and get() is what waits for the login to finish.
            new LoginTask(context, new EventView() {
                @Override
                public void onLoginSuccess(String user, String pwd, int roleId, String projectId, String email, String fullName) {
                }

                @Override
                public void onLoginFailure(String user, String message) {
                }
            }).execute(server.baseUrl(), "manager", "manager1").get(30, TimeUnit.SECONDS);
            // Runs only after the login's get() returns, so the download starts after login has
            // finished.
            new ProjectDataDownloadTask(context, NO_PROGRESS).execute().get(30, TimeUnit.SECONDS);
            RegistryDatabase db = new RegistryDatabase(context);
            // Plan 2001 is read from the project data just stored, giving its download URL and
            // estimated size.
            DrawingPlan plan = db.getFloorPlanByPlanId("2001");
            // The value insertPlanImage returns is passed straight to the plan image task as its
            // argument.
            new PlanImageDownloadTask(context, NO_PROGRESS).execute(
                    db.insertPlanImage("2001", plan.getPlanDownloadUrl(), plan.getEstimatedFileSize())).get(30, TimeUnit.SECONDS);
            // Idling runs anything the tasks posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The finally block stops the server even when a task fails or times out.
            server.stop();
        }
        return logIn(context);
    }

    /**
     * Raises a new NCR on the device (in the kitchen of flat 1 on plan 2001, category Workmanship,
     * raised against Plumbing PL01 / Acme ACME), as the add screen stores it, and returns it.
     */
    public static Ncr raiseNcr(RegistryDatabase db, String ncrId, String title, String manager) {
        // The signee, trade package and location are each looked up by name or code from the
        // downloaded data. The category is the first "Workmanship" entry for hub 1, and the NCR is
        // placed on plan 2001 with the current time.
        db.insertNcrItem("manager", ncrId, PROJECT_ID, title, db.getSigneeByName(PROJECT_ID, manager),
                db.findTradePackageByCodes(PROJECT_ID, "PL01", "ACME"),
                db.findLookupLocationItem(PROJECT_ID, "Block A", "Ground", "Flat 1", "Kitchen"), null,
                "Details of " + title, db.getNcrCategories(1, "Workmanship").get(0), -1, -1,
                db.getFloorPlanByPlanId("2001"), new Date());
        // Reads the NCR back by id and project, so the caller gets the form the database stored.
        return db.findNcrItem(ncrId, PROJECT_ID);
    }
}
