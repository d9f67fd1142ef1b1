/*
 * Opens the settings page of the main screen on a synced project, picks its support files row, and
 * drives the upload screen that opens through submit, which types a note and presses the submit
 * button. Each test gets a fresh stub server and screen from setUp, and stopServer ends the server
 * after it. The checks read what the server stored: one "support" record holding the note and the
 * username, and a zip whose entry names are listed. They also read the last alert's message and
 * the screen's state after the upload.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ipad.project.SyncTestData;
import app.upload2.UploadSupportFilesDialog;
import info.SettingsFragment;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

/** From the settings page, the device's support files go to the server as one zip with the user's note. */
@RunWith(RobolectricTestRunner.class)
public class SupportUploadTaskTest {

    /**
     * Started on a free port (0) in setUp; every request the app makes during a test lands here
     * and is recorded.
     */
    private StubServer server;
    /**
     * The upload screen under test, found in the main activity's fragment container once its
     * settings row is clicked.
     */
    private UploadSupportFilesDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        SyncTestData.syncedProject(context, server);
        MainActivityRefactored main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_settings);
        SyncTestData.idle();
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("settings").getView();
        // The settings list mixes row types, so only Map rows are read, and a row is clicked when
        // its "label" equals the upload support files string; setUp relies on such a row existing.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Map && context.getString(R.string.upload_support_files).equals(((Map<?, ?>) row).get("label"))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        SyncTestData.idle();
        // The screen is looked up by container id after idling, since the click's fragment change
        // only takes effect once the main looper runs.
        dialog = (UploadSupportFilesDialog) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idling after the click lets the upload task and its final alert finish, so the caller can
     * assert right away.
     */
    private void submit(String details) {
        ((EditText) dialog.getView().findViewById(R.id.edit_text_details)).setText(details);
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        SyncTestData.idle();
    }

    /**
     * Null when no alert has been shown, so a test can tell "no message" apart from a wrong one.
     */
    private static String latestMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void uploadsTheSupportZip() throws Exception {
        // Clears the requests recorded while setting up, so the password check below sees only
        // this upload's requests.
        server.requestUrls().clear();
        submit("Sync hangs at 40%, call 0123");

        List<Map<String, Object>> sent = server.store().records("support");
        assertEquals(1, sent.size());
        assertEquals("Sync hangs at 40%, call 0123", sent.get(0).get("contactDetails"));
        assertEquals("manager", sent.get(0).get("username"));
        // The login sends the password in the form body, never in a URL.
        assertFalse(server.requestUrls().toString(), server.requestUrls().toString().contains("password="));
        List<String> names = new ArrayList<>();
        // The record's fileId is a Long key into the server's stored files, whose data holds the
        // raw zip bytes.
        byte[] zip = server.store().file((Long) sent.get(0).get("fileId")).data;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.contains("supportDocuments/deviceDetails.txt"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upload_complete_message), latestMessage());
        // Once the upload ends, the button is enabled again and the progress bar hidden, so
        // another upload can start.
        assertTrue(dialog.getView().findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(View.INVISIBLE, dialog.getView().findViewById(R.id.upload_support_progressBar).getVisibility());

        // OK on the message closes the upload screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SyncTestData.idle();
        assertFalse(dialog.isAdded());
    }

    /** Without a note on why, nothing is sent. */
    @Test
    public void asksWhyBeforeSending() {
        submit("");

        assertEquals("Please input the details of why you are uploading your configuration files.", latestMessage());
        assertEquals(0, server.store().records("support").size());
    }
}
