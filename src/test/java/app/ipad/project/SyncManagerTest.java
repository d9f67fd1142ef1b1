package app.ipad.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.model.types.TaskState;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.FileUtils;
import model2.Snag;
import stubserver.StubServer;
import ui.sync.SyncProgressDialogFragment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

/** J30: the sync from the home screen's menu uploads what was made on the device, then downloads the projects again. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private static final String PROJECT_ID = SyncTestData.PROJECT_ID;

    private StubServer server;
    private Context context;
    private RegistryDatabase db;
    private MainActivityRefactored main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SyncTestData.syncedProject(context, server);
        db = new RegistryDatabase(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Main's Sync menu: the sync dialog, not started yet. */
    private SyncProgressDialogFragment openSync() {
        main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_sync);
        SyncTestData.idle();
        return (SyncProgressDialogFragment) main.getSupportFragmentManager().findFragmentByTag("syncDialog");
    }

    /** The dialog's Sync now; returns the dialog once the sync has ended. */
    private SyncProgressDialogFragment sync(SyncProgressDialogFragment dialog) {
        dialog.getView().findViewById(R.id.fragment_sync_progress_button_sync_now).performClick();
        SyncTestData.idle();
        return dialog;
    }

    private SyncProgressDialogFragment sync() {
        return sync(openSync());
    }

    private static Map<String, Object> record(List<Map<String, Object>> records, String key, Object value) {
        for (Map<String, Object> r : records) {
            if (value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * A new snag with its photo, a comment on the issued snag, an NCR and a checklist reach the
     * server, each row ends Complete, and the download brings the new snag back under its server id.
     */
    @Test
    public void uploadsEverythingNewAndDownloadsItBack() throws Exception {
        String localId = "x-local-sync";
        db.insertSnag("manager", localId, PROJECT_ID, null, db.listSnagDurations(PROJECT_ID).get(0),
                db.findTradePackageByCodes(PROJECT_ID, "PL01", "ACME"), SnagTestData.kitchen(context), null,
                "Skirting board loose", null, -1, -1, SnagTestData.PLAN_ID, null, null, null, false, false, null);
        File photo = new File(FileUtils.getImageUploadDir(context), "skirting.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        db.insertSnagFileAttachment(localId, "manager", "New file.jpg", photo.length(), photo.getName(), photo.getName(), PROJECT_ID, false);
        db.insertSnagComment(SnagTestData.snag9001(context), "Please recheck the tap", "manager");
        NcrTestData.raiseNcr(db, "ncr-local-sync", "Cracked tile", "Mary Manager");
        // Checklist type 401 as the last sync stored it.
        try (InputStream in = new URL(server.baseUrl() + "/ipadGetInspections.do?rtnType=1&projectId=" + PROJECT_ID).openStream()) {
            db.saveChecklistConfigs((NSDictionary) PropertyListParser.parse(in), PROJECT_ID);
        }
        db.insertChecklist(401, PROJECT_ID, 1, "manager", -1, "Mary Manager");

        SyncProgressDialogFragment dialog = openSync();
        // The rows count what waits: the photo and the comment share a row, as do the NCR and the checklist.
        assertEquals("Upload new norbenix (1)", main.getUploadNewNorbenixStep().label);
        assertEquals("Upload photos and comments (2)", main.getUploadPhotosStep().label);
        assertEquals("Upload ncr, forms and checklists (2)", main.getUploadNcrStep().label);
        sync(dialog);

        assertEquals(TaskState.COMPLETE, dialog.getSyncState());
        assertEquals("Upload new norbenix", main.getUploadNewNorbenixStep().label);
        assertEquals("Complete", main.getUploadNewNorbenixStep().notes);
        assertEquals("Complete", main.getUploadSnagFixStep().notes);
        assertEquals("Complete", main.getUploadNcrStep().notes);
        assertEquals("Complete", main.getUploadPhotosStep().notes);
        assertEquals("Complete", main.getIssueFormEmailsStep().notes);
        assertEquals(main.getDownloadProjectStep().type, "Complete", main.getDownloadProjectStep().notes);
        assertNull(latestMessage());

        Map<String, Object> snag = record(server.store().records("snag"), "description", "Skirting board loose");
        assertNotNull(snag);
        String snagId = (String) snag.get("snagid");
        assertNotNull(record(server.store().records("snagFile"), "snagId", snagId));
        assertEquals("9001", record(server.store().records("snagComment"), "comment", "Please recheck the tap").get("snagId"));
        assertNotNull(record(server.store().records("ncr"), "title", "Cracked tile"));
        assertEquals(1, server.store().records("checklist").size());

        assertEquals(0, db.countUnuploadedNorbenix());
        assertEquals(0, db.getNewSnagComments().size());
        assertEquals(0, db.getNewSnagFileAttachments().size());
        assertEquals(0, db.getUnuploadedNcrItemCount());
        Snag back = db.findSnag(snagId, PROJECT_ID);
        assertEquals("Skirting board loose", back.getSnagNarrative());
    }

    /** A stored password the server refuses ends the sync at its login: nothing is sent. */
    @Test
    public void aRefusedLoginSendsNothing() throws Exception {
        db.insertSnag("manager", "x-local-refused", PROJECT_ID, null, db.listSnagDurations(PROJECT_ID).get(0),
                db.findTradePackageByCodes(PROJECT_ID, "PL01", "ACME"), SnagTestData.kitchen(context), null,
                "Door sticks", null, -1, -1, SnagTestData.PLAN_ID, null, null, null, false, false, null);
        new SessionPreferences(context).saveLogin("manager", "changed-on-the-server", 2, "manager@example.com", "Mary Manager");

        sync();

        assertEquals("Login failed: the username or password is not correct", latestMessage());
        assertNull(record(server.store().records("snag"), "description", "Door sticks"));
        assertEquals(1, db.countUnuploadedNorbenix());
        assertEquals("", main.getDownloadProjectStep().notes);
    }

    /**
     * A step that fails does not stop the next ones: a queued change the server refuses marks its
     * row Errors and stays queued, the other rows still run, and one message says so.
     */
    @Test
    public void aFailedStepLetsTheRestRun() throws Exception {
        db.insertOfflineSnagUpdate(SnagTestData.snag9001(context), "3", "Nonsense");
        db.insertSnagComment(SnagTestData.snag9001(context), "Still dripping", "manager");

        sync();

        assertEquals("Errors", main.getUploadSnagFixStep().notes);
        assertEquals("- Unknown category type 3", main.getUploadSnagFixStep().type);
        assertEquals(1, db.findOfflineSnagUpdates().size());
        assertEquals("Complete", main.getUploadPhotosStep().notes);
        assertNotNull(record(server.store().records("snagComment"), "comment", "Still dripping"));
        assertEquals("Complete", main.getDownloadProjectStep().notes);
        assertEquals("Errors/Warnings occurred during sync.  Tap on the task that has 'Errors' or 'Warnings' beside it to get more information",
                latestMessage());
    }

    /**
     * A client (role 9) has no forms row, and their new snag goes up without signee, package or
     * subcontractor, so the server keeps it as New.
     */
    @Test
    public void aClientsSyncHasNoFormsStep() throws Exception {
        new AppPreferences(context).setCurrentUser("client");
        SessionPreferences client = new SessionPreferences(context);
        client.saveLogin("client", "client1", 9, "client@example.com", "Chris Client");
        client.setLoginSyncPerformed(true);
        client.setCurrentProjectId(PROJECT_ID);
        db.insertSnag("client", "x-local-client", PROJECT_ID, null, db.listSnagDurations(PROJECT_ID).get(0),
                db.findTradePackageByCodes(PROJECT_ID, "PL01", "ACME"), SnagTestData.kitchen(context), null,
                "Scratched worktop", null, -1, -1, SnagTestData.PLAN_ID, null, null, null, false, false, null);

        SyncProgressDialogFragment dialog = sync();

        assertEquals(TaskState.COMPLETE, dialog.getSyncState());
        assertNull(main.getUploadNcrStep());
        Map<String, Object> snag = record(server.store().records("snag"), "description", "Scratched worktop");
        assertEquals("New", snag.get("status"));
        assertEquals("client", snag.get("createdUsername"));
        assertEquals("Complete", main.getDownloadProjectStep().notes);
    }
}
