package app.ipad.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dd.plist.PropertyListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.belnovio.PhotoSaver;
import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist3.ChecklistDetailFragment;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import app.listeners.SyncListener;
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
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist.AddNewChecklistActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncr.ViewNcrActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;

/** The sync from the home screen's menu uploads what was made on the device, then downloads the projects again. */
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

    /** A new checklist of type 401, stored as the last sync stored the type. */
    private Inspection newChecklist() throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/ipadGetInspections.do?rtnType=1&projectId=" + PROJECT_ID).openStream()) {
            db.saveChecklistConfigs((NSDictionary) PropertyListParser.parse(in), PROJECT_ID);
        }
        return db.findChecklist(db.insertChecklist(401, PROJECT_ID, 1, "manager", -1, "Mary Manager"));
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
        newChecklist();

        SyncProgressDialogFragment dialog = openSync();
        // The rows count what waits: the photo and the comment share a row, as do the NCR and the checklist.
        assertEquals("Upload new norbenix (1)", main.getUploadNewNorbenixStep().label);
        assertEquals("Upload photos and comments (2)", main.getUploadPhotosStep().label);
        assertEquals("Upload ncr, forms and checklists (2)", main.getUploadNcrStep().label);
        server.requestUrls().clear();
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
        // The logins send the password in the form body, never in a URL.
        assertFalse(server.requestUrls().toString(), server.requestUrls().toString().contains("password="));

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

    /**
     * A photo taken on the issued snag goes up, comes back with the sync, and shows as
     * the snag's picture in place of the placeholder.
     */
    @Test
    public void aSentSnagPhotoShowsAsAPicture() throws Exception {
        File photo = new File(FileUtils.getImageUploadDir(context), "tap.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        db.insertSnagFileAttachment("9001", "manager", "New file.jpg", photo.length(), photo.getName(), photo.getName(), PROJECT_ID, false);
        sync();

        Intent intent = new Intent(context, ViewSnagActivity.class).putExtra("SNAG", SnagTestData.snag9001(context));
        ListView rows = Robolectric.buildActivity(ViewSnagActivity.class, intent).setup().get().findViewById(R.id.viewSnagFragment);
        View photoRow = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        ImageView picture = photoRow.findViewById(R.id.list_item_snag_attachment_icon);
        Drawable placeholder = picture.getDrawable();
        // Picasso hands its results over in batches, after 200 ms of the (paused) clock.
        for (int i = 0; i < 100 && picture.getDrawable() == placeholder; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotSame(placeholder, picture.getDrawable());
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    /** A photo on a new NCR goes up after it and comes back as the NCR's picture, not as a file. */
    @Test
    public void aSentNcrPhotoComesBackAsAPicture() throws Exception {
        NcrTestData.raiseNcr(db, "ncr-local-photo", "Cracked tile", "Mary Manager");
        File photo = new File(FileUtils.getImageUploadDir(context), "tile.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        db.insertNcrFile("ncr-local-photo", "manager", photo.getName(), photo.length(), photo.getName(), photo.getName(), PROJECT_ID, false);
        sync();

        String number = (String) record(server.store().records("ncr"), "title", "Cracked tile").get("ncrNumber");
        server.requestUrls().clear();
        Intent intent = new Intent(context, ViewNcrActivity.class).putExtra("NCR_ITEM", db.findNcrItem(number, PROJECT_ID));
        RecyclerView sections = Robolectric.buildActivity(ViewNcrActivity.class, intent).setup().get().findViewById(R.id.ncr_add_recycler_view);
        sections.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        sections.layout(0, 0, 1000, 5000);
        RecyclerView files = sections.findViewById(R.id.photo_recycler_view);
        assertEquals(1, files.getChildCount());
        // The thumbnail comes from the server under the session of the sync's login, with no password in its URL.
        assertServersThumbnail(files.getChildAt(0), "/ipadGetNcrPhotoFileThumbnail.do?projectId=" + PROJECT_ID + "&ncrPhotoFileId=");
    }

    /** The row's picture once Picasso has delivered it, asked from the server under the session alone. */
    private void assertServersThumbnail(View row, String url) throws InterruptedException {
        ImageView picture = row.findViewById(R.id.list_item_checklist_attachment_icon);
        Drawable placeholder = picture.getDrawable();
        HubFormTestData.awaitPicture(picture);
        assertNotSame(placeholder, picture.getDrawable());
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        String urls = server.requestUrls().toString();
        assertTrue(urls, urls.contains(url));
        assertFalse(urls, urls.contains("password="));
    }

    /**
     * A photo of a checklist and one of its question go up with the sync; the checklist screen
     * shows both as the server's thumbnails.
     */
    @Test
    public void sentChecklistPhotosShowAsPictures() throws Exception {
        Inspection checklist = newChecklist();
        ChecklistTestData.answer(context, checklist, 4011, R.id.checklist_yes_button);
        ChecklistAnswer answer = db.mapChecklistsById(checklist.getRowId()).get(4011L);
        // as the gallery saves a picture for the checklist, then one for the question
        savePhoto(new PhotoSaver(context, checklist.getRowId(), checklist.getChecklistId(), null, null, PROJECT_ID, "photo"));
        Thread.sleep(5);
        savePhoto(new PhotoSaver(context, checklist.getRowId(), checklist.getChecklistId(), answer.getChecklistItemConfigId(), answer.getId(), PROJECT_ID, "photo"));
        sync();
        server.requestUrls().clear();

        Intent intent = new Intent(context, AddNewChecklistActivity.class).putExtra("CHECKLIST", db.findChecklist(checklist.getRowId()))
                .putExtra("CHECKLIST_NAME", "Pre-handover inspection");
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, intent).setup().get();
        ChecklistDetailFragment questions = (ChecklistDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        int position = 0;
        while (!(questions.getItems().get(position).get("object") instanceof ChecklistItem
                && ((ChecklistItem) questions.getItems().get(position).get("object")).getItemId() == 4011)) {
            position++;
        }
        RecyclerView rows = questions.getView().findViewById(R.id.checklist_recycler_view);
        rows.scrollToPosition(position);
        SyncTestData.idle();
        // The question's files icon turns its card to the files side.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checklist_files_image).performClick();
        SyncTestData.idle();
        RecyclerView itemPhotos = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo_recycler_view);
        assertServersThumbnail(itemPhotos.getChildAt(0), "/ipadInspectionDataPhotoFileThumbnail.do?projectId=" + PROJECT_ID + "&photoFileId=");

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(R.id.menu_checklist_photos);
        SyncTestData.idle();
        RecyclerView photos = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.photo_recycler_view);
        assertServersThumbnail(photos.getChildAt(0), "&photoFileUploadType=1&");
    }

    private void savePhoto(PhotoSaver saver) {
        saver.setCallback(new SyncListener() {
            @Override
            public String getStampLabel() {
                return "Pre-handover inspection";
            }

            @Override
            public void onFileSaved() {
            }
        });
        saver.saveImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), false, "Large");
    }

    /** The two photos of a checklist's question go up with it, and the sync leaves the question two. */
    @Test
    public void checklistItemPhotosStayOneEachAfterTheSync() throws Exception {
        Inspection checklist = newChecklist();
        ChecklistTestData.answer(context, checklist, 4011, R.id.checklist_yes_button);
        ChecklistAnswer answer = db.mapChecklistsById(checklist.getRowId()).get(4011L);
        for (int i = 0; i < 2; i++) {
            // as the gallery saves a picture for the question (its extras from the checklist screen)
            savePhoto(new PhotoSaver(context, checklist.getRowId(), checklist.getChecklistId(), answer.getChecklistItemConfigId(), answer.getId(), PROJECT_ID, "photo"));
            // the saver names its files by the millisecond
            Thread.sleep(5);
        }

        sync();

        assertEquals(2, server.store().records("checklistAnswerFile").size());
        assertEquals(2, db.getChecklistFilesByChecklist(PROJECT_ID, checklist.getRowId()).get(4011L).size());
    }

    /** A checklist answered up to its hold point (item 4012) still stands there after the sync. */
    @Test
    public void aChecklistKeepsItsHoldPointThroughTheSync() throws Exception {
        Inspection checklist = newChecklist();
        ChecklistTestData.answer(context, checklist, 4012, R.id.checklist_yes_button);
        assertEquals(4012, db.findChecklist(checklist.getRowId()).getHoldPointReached());

        sync();

        assertEquals(4012, db.findChecklist(checklist.getRowId()).getHoldPointReached());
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

    /** Cancel confirmed while the login is still under way: the login's success sends nothing. */
    @Test
    public void aSyncCancelledDuringItsLoginSendsNothing() throws Exception {
        db.insertSnag("manager", "x-local-cancelled", PROJECT_ID, null, db.listSnagDurations(PROJECT_ID).get(0),
                db.findTradePackageByCodes(PROJECT_ID, "PL01", "ACME"), SnagTestData.kitchen(context), null,
                "Tap drips", null, -1, -1, SnagTestData.PLAN_ID, null, null, null, false, false, null);
        View button = openSync().getView().findViewById(R.id.fragment_sync_progress_button_sync_now);

        // Sync now, then Cancel and Yes while the login is still under way.
        List<Runnable> login = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(login::add);
        button.performClick();
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SyncTestData.idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        login.forEach(Runnable::run);
        SyncTestData.idle();

        assertNull(record(server.store().records("snag"), "description", "Tap drips"));
        assertEquals(1, db.countUnuploadedNorbenix());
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
