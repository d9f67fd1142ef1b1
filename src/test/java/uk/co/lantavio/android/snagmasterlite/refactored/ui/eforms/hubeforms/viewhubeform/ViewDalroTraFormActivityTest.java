/*
 * Robolectric tests for the hub e-form viewer, each run against its own stub server started in
 * setUp and stopped in tearDown. setUp connects to the server, downloads its forms and opens the
 * viewer on the downloaded form. The tests drive the screen through its menu, the form actions
 * dialog and the bottom navigation tabs. They then check the intent it started, the records the
 * stub server stored or the request URLs it logged. waitWhileBusy lets background network work
 * finish between steps, and editAndFindDelete builds an editor from the viewer's own Edit Form
 * intent and keeps it in the shared field edit.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.form3.WelsaZa;
import app.welsaza.EmailReportFragment;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewDalroTraFormActivityTest {

    /**
     * Replaced with a new instance for every test, so records and logged URLs never carry over
     * between tests.
     */
    private StubServer server;
    /**
     * Reassigned by anUnsentFormCanBeDeletedFromItsEditor, so the helpers that run afterwards act
     * on the newer screen.
     */
    private ViewDalroTraFormActivity view;
    /**
     * Null until editAndFindDelete runs; it then holds the editor so a test can call its option
     * handlers directly.
     */
    private EditDalroTraFormActivity edit;

    /** Opens the server's diary form as the list does. */
    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = HubFormTestData.startServer();
        ProjectForm diary = HubFormTestData.connect(context, server);
        // The form returned here is the one the viewer opens, so its title and rows come from the
        // server's data.
        WelsaZa form = HubFormTestData.downloadForms(context, server);
        Intent intent = new Intent(context, ViewDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", HubFormTestData.PROJECT_ID);
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("HUB_REGISTRY_FORM", form);
        intent.putExtra("LONG_TITLE", "Dry and sunny");
        view = Robolectric.buildActivity(ViewDalroTraFormActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper while a network task of the screen is busy. */
    private void waitWhileBusy() throws InterruptedException {
        // Runs at most 400 rounds of 50 ms, about 20 seconds, and stops early once the screen is
        // idle. If it is still busy after that, the method returns without error and the caller's
        // assertions fail instead.
        for (int i = 0; i < 400 && view.isBusy(); i++) {
            // The sleep lets the worker thread make progress; idle then runs whatever it posted
            // back to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picks a form action from the dialog of the "Form actions" item. */
    private void chooseAction(String action) {
        shadowOf(view).clickMenuItem(R.id.menu_form_actions);
        // Commits the dialog fragment's transaction now, so findFragmentByTag finds it straight
        // away.
        view.getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = view.getSupportFragmentManager().findFragmentByTag("formActionsDialog");
        RecyclerView actions = dialog.getView().findViewById(R.id.rf_form_actions_recycler_view);
        // measure(0, 0) passes unspecified specs; the layout call that follows binds view holders,
        // without which findViewHolderForAdapterPosition returns null.
        actions.measure(0, 0);
        actions.layout(0, 0, 1000, 2000);
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++) {
            TextView option = actions.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rf_form_action_option_text_view);
            // An exact, case-sensitive text match; the first matching row is clicked.
            if (action.contentEquals(option.getText())) {
                option.performClick();
                return;
            }
        }
        // Reached only when no listed action has exactly this text.
        throw new AssertionError("no action " + action);
    }

    private EmailReportFragment openEmailTab() {
        ((BottomNavigationView) view.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_form_email);
        // Commits the tab switch, so the container holds the email fragment rather than the
        // previous tab's.
        view.getSupportFragmentManager().executePendingTransactions();
        // The cast throws if the container holds any other fragment.
        return (EmailReportFragment) view.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** View a hub e-form and get its PDF from the server. */
    @Test
    public void showsTheFormAndOpensItsPdf() throws Exception {
        assertEquals("Site diary SD1", view.getTitle().toString());
        RecyclerView rows = view.findViewById(R.id.form_info_recycler_view);
        // general details with the plan pinpoint, then page 1 with the diary's four fields
        assertEquals(7, rows.getAdapter().getItemCount());
        // every tab shows its word, not only the chosen one
        ArrayList<View> labels = new ArrayList<>();
        view.findViewById(R.id.navigation).findViewsWithText(labels, "Details", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(labels.isEmpty());

        chooseAction("Show PDF");
        // The PDF is fetched by a network task, so the started activity only exists once the task
        // ends.
        waitWhileBusy();

        // Returns null if nothing was started, and the next line would then throw.
        Intent pdf = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The file name is built from the server's form id, which shows the file belongs to this
        // form.
        assertTrue(pdf.getData().toString().endsWith("form_data_" + HubFormTestData.SERVER_FORM_ID + ".pdf"));
    }

    /** Email the form: the server is asked to send its PDF to the address typed in. */
    @Test
    public void emailsTheFormToTheAddressTypedIn() throws Exception {
        EmailReportFragment email = openEmailTab();
        // what the address dialog hands back
        email.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("snagmaster.TEXT", "site@example.com"));
        email.getView().findViewById(R.id.rf_send_email_button).performClick();
        waitWhileBusy();

        // The stub server keeps each email request as a record under the name "email".
        List<Map<String, Object>> emails = server.store().records("email");
        assertEquals(1, emails.size());
        assertEquals("site@example.com", emails.get(0).get("emailToAddress"));
        // The subject matches the title the viewer shows.
        assertEquals("Site diary SD1", emails.get(0).get("emailSubject"));
    }

    /** An email with no address (and nobody else to send it to) is not sent. */
    @Test
    public void emailWithoutAnAddressIsNotSent() throws Exception {
        EmailReportFragment email = openEmailTab();
        // No address has been handed in, unlike the previous test.
        email.getView().findViewById(R.id.rf_send_email_button).performClick();
        waitWhileBusy();

        // Zero records proves no request reached the server, not merely that it failed.
        assertEquals(0, server.store().records("email").size());
    }

    /**
     * A photo another device added to the form is listed under "Comments & files" with its
     * thumbnail from the server, asked for under the login session, without the password in its URL.
     */
    @Test
    public void showsTheThumbnailOfAnUploadedPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Builds a blank 400x300 JPEG in memory to serve as the photo bytes.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String boundary = "photo-boundary";
        // Posts straight to the stub server, bypassing the app, to stand for an upload from
        // another device.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/ipadHubCFFormDataAddFile.do?projectId="
                + HubFormTestData.PROJECT_ID + "&formId=" + HubFormTestData.SERVER_FORM_ID).openConnection();
        post.setDoOutput(true);
        // The boundary string must match the one used in the body below.
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = post.getOutputStream()) {
            // The part header gives the field name uploadFile and the file name, then a blank line
            // before the bytes. ISO-8859-1 writes each character as one byte.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"gate.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(jpeg.toByteArray());
            // The closing boundary ends with "--"; closing the stream finishes the body before the
            // response code is read.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals(200, post.getResponseCode());
        // The download is needed so the local data knows about the new photo before the tab opens.
        HubFormTestData.downloadForms(context, server);
        // Clears the log so that only requests made by opening the tab are counted.
        server.requestUrls().clear();

        ((BottomNavigationView) view.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_form_comments_files);
        view.getSupportFragmentManager().executePendingTransactions();
        RecyclerView photos = view.findViewById(R.id.photo_recycler_view);
        // Exact specs give the list a fixed 1000x1000 area, enough for the first row to be laid
        // out and bound.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1000, 1000);
        ImageView thumbnail = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_checklist_attachment_icon);
        HubFormTestData.awaitPicture(thumbnail);

        // one request, answered under the session: no credentials in the URL and no login again
        List<String> urls = server.requestUrls();
        assertEquals(urls.toString(), 1, urls.size());
        assertTrue(urls.get(0), urls.get(0).startsWith("/ipadHubCFGetFormPhotoFileThumbnail.do?projectId=" + HubFormTestData.PROJECT_ID + "&photoFileId="));
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    /** Actions > Edit Form, and the editor it opens; returns its visible "Delete" item or null. */
    private MenuItem editAndFindDelete() {
        chooseAction("Edit Form");
        // The editor is built from the intent the viewer itself started, so it gets the same
        // extras the viewer passed.
        Intent intent = shadowOf(view).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
        RoboMenu menu = new RoboMenu(edit);
        // Creating the menu adds its items, and preparing it afterwards sets their visibility,
        // which the check below reads.
        edit.onCreateOptionsMenu(menu);
        edit.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped; the first visible item titled exactly "Delete" is
            // returned.
            if (menu.getItem(i).isVisible() && "Delete".contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Null means the editor offers no delete for this form.
        return null;
    }

    /** J30e, J30f: a diary form not yet sent can be deleted from its editor; No keeps it, Yes removes it. */
    @Test
    public void anUnsentFormCanBeDeletedFromItsEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProjectForm diary = (ProjectForm) view.getIntent().getSerializableExtra("HUB_REGISTRY");
        Intent add = new Intent(context, EditDalroTraFormActivity.class);
        add.putExtra("PROJECT_ID", HubFormTestData.PROJECT_ID);
        add.putExtra("HUB_REGISTRY", diary);
        add.putExtra("IS_NEWLY_CREATED_FORM", true);
        EditDalroTraFormActivity created = Robolectric.buildActivity(EditDalroTraFormActivity.class, add).setup().get();
        // Saved locally with no sync, so this form has never been sent to the server.
        shadowOf(created).clickMenuItem(R.id.menu_form_save);
        RegistryDatabase db = new RegistryDatabase(context);
        // Read back from the database, so the viewer gets the stored record.
        WelsaZa unsent = db.findDalroTraForm(created.getWelsaZa().getId());
        // Copies setUp's intent to keep its project and registry extras, and replaces only the
        // form.
        Intent intent = new Intent(view.getIntent()).putExtra("HUB_REGISTRY_FORM", unsent);
        view = Robolectric.buildActivity(ViewDalroTraFormActivity.class, intent).setup().get();

        MenuItem delete = editAndFindDelete();
        // The same MenuItem is used twice; each call shows a fresh confirmation, and
        // getLatestAlertDialog picks the newest one.
        edit.onOptionsItemSelected(delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted by the button before the database is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(db.findDalroTraForm(unsent.getId()));
        edit.onOptionsItemSelected(delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.findDalroTraForm(unsent.getId()));
        // After a confirmed delete the editor also closes itself.
        assertTrue(edit.isFinishing());
    }

    /** A form the server has already got is not offered for deletion. */
    @Test
    public void aSentFormOffersNoDelete() {
        // setUp's form came from the server download, so it counts as sent.
        assertNull(editAndFindDelete());
    }
}
