/*
 * Robolectric tests for ChecklistPdfActivity's report download: showPdf confirms the report
 * options dialog, and the activity then fetches the PDF of one checklist from the StubServer. The
 * server is seeded, before each test, with a copy of its seed data plus one checklist record whose
 * id the intent asks for. The download finishes off the main thread, so both tests poll, idling
 * the main looper between tries, until a viewer is started or a toast appears.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;

@RunWith(RobolectricTestRunner.class)
public class ChecklistPdfActivityTest {

    /**
     * The same id goes into the seeded record, the intent extra and the name of the cached PDF
     * file, so all three have to agree.
     */
    private static final long CHECKLIST_DATA_ID = 10500;

    private StubServer server;

    /** The stand-in server with the seed plus one uploaded checklist of type 401. */
    @Before
    public void startServer() throws Exception {
        // The server's home folder comes from the stubserver.home system property, or
        // "stubs/server" when it is not set.
        Path home = Paths.get(System.getProperty("stubserver.home", "stubs/server"));
        String seed = new String(Files.readAllBytes(home.resolve("data/seed.json")), StandardCharsets.UTF_8);
        // Puts a "checklist" array first inside the seed's records object. This needs the exact
        // text "\"records\": {" in seed.json and at least one other entry after it, because the
        // inserted text ends with a comma.
        seed = seed.replaceFirst("\"records\": \\{", "\"records\": {\"checklist\": [{\"_project\": \"1001\", \"inspectionDataId\": "
                + CHECKLIST_DATA_ID + ", \"inspectionId\": 401, \"sequencialNumber\": \"PHI-1\", \"status\": \"open\", "
                + "\"createdUsername\": \"inspector\"}], ");
        Path seedFile = Files.createTempFile("seed", ".json");
        Files.write(seedFile, seed.getBytes(StandardCharsets.UTF_8));
        // The server is started on the temporary seed file instead of its default seed.
        server = StubServer.start(0, seedFile);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ChecklistPdfActivity showPdf(Context context) {
        // the extras AddNewChecklistActivity.previewPdf sets
        Intent intent = new Intent(context, ChecklistPdfActivity.class);
        intent.putExtra("CHECKLIST_DATA_ID", CHECKLIST_DATA_ID);
        intent.putExtra("PROJECT_ID", ChecklistTestData.PROJECT_ID);
        ChecklistPdfActivity activity = Robolectric.buildActivity(ChecklistPdfActivity.class, intent).setup().get();
        // The options dialog is shown as a DialogFragment under the tag "ChecklistPdfFragment" as
        // soon as the activity is set up.
        DialogFragment options = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChecklistPdfFragment");
        // each report option says what it adds
        for (int option : new int[]{R.id.checklist_pdf_photos_checkBox, R.id.checklist_pdf_comments_checkbox, R.id.checklist_pdf_norbenix_checkbox,
                R.id.checklist_pdf_norbenix_comments_and_photos_checkbox, R.id.checklist_pdf_layout_style_switch}) {
            assertTrue(((TextView) options.getDialog().findViewById(option)).getText().length() > 0);
        }
        ((AlertDialog) options.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    /** The chosen report options download the checklist's PDF, which is handed to a viewer. */
    @Test
    public void downloadsThePdfAndOpensIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChecklistTestData.logIn(context, server);

        ChecklistPdfActivity activity = showPdf(context);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult viewer = null;
        // Tries up to 200 times, 50 ms apart (about 10 s), idling the looper each time so the
        // result posted back from the download runs.
        for (int i = 0; i < 200 && viewer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadow.getNextStartedActivityForResult();
        }
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.intent.getAction());
        assertEquals("application/pdf", viewer.intent.getType());
        // The PDF is saved in the external cache directory as "checklist_data_10500.pdf", and the
        // viewer is opened on it.
        byte[] pdf = Files.readAllBytes(new File(activity.getExternalCacheDir(), "checklist_data_" + CHECKLIST_DATA_ID + ".pdf").toPath());
        // Only the "%PDF" header is checked, which shows the server's body was written as a PDF.
        assertTrue(new String(pdf, StandardCharsets.US_ASCII).startsWith("%PDF"));
    }

    /** A login the server refuses is reported to the user and nothing is opened. */
    @Test
    public void reportsARefusedLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saves a login with a wrong password over the one logIn stored, so the server refuses the
        // request.
        ChecklistTestData.logIn(context, server).saveLogin("inspector", "wrong", 4, "inspector@example.com", "Ian Inspector");

        ChecklistPdfActivity activity = showPdf(context);

        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast text nests the download's message, the network layer's message and the
        // server's login error, in that order.
        assertEquals("Unable to retrieve file from server: Network operation unsuccessful: "
                + "Login failed: the username or password is not correct", ShadowToast.getTextOfLatestToast());
        // After the refusal no viewer is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
