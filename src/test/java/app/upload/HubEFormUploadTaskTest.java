/*
 * Robolectric tests that drive the hub e-form upload step and the form e-mail step against a stub
 * server. setUp clears the database helper singleton, starts the server, connects a project form
 * used as the hub registry, and makes paused AsyncTasks run their work inline, so each execute()
 * followed by SyncTestData.idle() has finished before the asserts. The first test saves a closed
 * form through the edit screen, uploads it, checks the posted field data and the close-out alert
 * it queues, and then sends that alert by e-mail. The second queues an issue e-mail for a form the
 * server lacks and checks that the failure is reported exactly once.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.ipad.project.SyncTestData;
import app.model.WelsaZa;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;

/**
 * A closed hub e-form saved on the device is sent by the
 * sync's hub e-form upload, and its close-out alert by the form e-mail step.
 */
@RunWith(RobolectricTestRunner.class)
public class HubEFormUploadTaskTest {

    /**
     * Started fresh for each test and stopped after it; its store() holds the records the tasks
     * post, by record type.
     */
    private StubServer server;
    private Context context;
    /**
     * The registry returned by connecting to the server; its project id and the registry itself go
     * into the edit screen's intent.
     */
    private ProjectForm diary;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The database helper is a process-wide singleton: each test starts with a new one.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        server = HubFormTestData.startServer();
        diary = HubFormTestData.connect(context, server);
        // With Runnable::run as the executor, each AsyncTask's background work runs on the thread
        // that calls execute(), not on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the text into the editor the field row with this label opens. */
    private static void enter(EditDalroTraFormActivity edit, String label, String text) {
        // A RecyclerView only creates view holders once it is measured and laid out, so a fixed
        // 1000 by 5000 pixel frame is forced; rows past that height get no holder and are skipped.
        RecyclerView rows = edit.findViewById(R.id.rf_edit_info_recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        // Every row whose label matches is clicked; a row without a holder, or without a label
        // view, is passed over.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            TextView labelText = row == null ? null : row.itemView.findViewById(R.id.form_detail_label_text);
            if (labelText != null && label.contentEquals(labelText.getText())) {
                row.itemView.findViewById(R.id.form_info_page_section_layout).performClick();
            }
        }
        // The click commits the editor dialog fragment asynchronously; running pending
        // transactions makes it findable by its tag.
        edit.getSupportFragmentManager().executePendingTransactions();
        // If no row matched, no fragment has this tag and the next line fails with a null pointer.
        DialogFragment editor = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("EditTextWelsaZaStringDialogFragment");
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the positive button finish before the caller goes on.
        SyncTestData.idle();
    }

    @Test
    public void sendsTheClosedFormAndItsCloseoutAlert() {
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("IS_NEWLY_CREATED_FORM", true);
        EditDalroTraFormActivity edit = Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
        enter(edit, "Weather", "Light rain");
        // The state is set on the model directly, not through the screen, so the save stores a
        // closed form.
        edit.getWelsaZa().setState("closed");
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);
        RegistryDatabase db = new RegistryDatabase(context);
        // One pending hub form shows the save queued it for upload.
        assertEquals(1, db.countPendingHubForms());

        SyncTestData.Result upload = new SyncTestData.Result();
        new HubEFormUploadTask(context, upload).execute();
        SyncTestData.idle();

        // The task's error text is the assertion message, so a failed upload reports its cause.
        assertTrue(upload.error, upload.success);
        assertEquals(0, db.countPendingHubForms());
        List<Map<String, Object>> forms = server.store().records("hubform");
        // The last stored hubform record is taken as the one this upload posted.
        Map<String, Object> sent = forms.get(forms.size() - 1);
        assertTrue(String.valueOf(sent.get("fieldData")), String.valueOf(sent.get("fieldData")).contains("value=Light rain"));
        // Uploading the closed form also queues one close-out alert, which the e-mail step below
        // consumes.
        assertEquals(1, db.getHubCloseoutAlerts().size());

        SyncTestData.Result emails = new SyncTestData.Result();
        new UploadFormEmailTask(context, emails).execute();
        SyncTestData.idle();

        assertTrue(emails.error, emails.success);
        assertEquals(0, db.getHubCloseoutAlerts().size());
        Map<String, Object> alert = server.store().records("email").get(0);
        assertEquals("hubForm-closeoutAlert", alert.get("type"));
        // The alert points at the uploaded form through the server's hub form id.
        assertEquals(sent.get("hubFormId"), alert.get("formId"));
    }

    /**
     * A permit's issue e-mail that the server refuses (it has no form 6999) is sent after the
     * e-mail step has counted it: the step still reports completion once, with the failure.
     */
    @Test
    public void reportsCompletionOnceWhenAnIssueEmailFails() throws Exception {
        EFormTestData.downloadDefinitions(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        RegistryDefinition permits = db.getRegistry(EFormTestData.PROJECT_ID, EFormTestData.TYPE_ID);
        // Gives the permit registry an e-mail distribution list, written straight into its table.
        ContentValues distribution = new ContentValues();
        distribution.put("registry", permits.getId());
        distribution.put("distributionEmailList", "site@example.com");
        NorbenixDatabaseHelper.getInstance(context).getWritableDatabase().insert("RegistryEmailDistribution", null, distribution);
        WelsaZa permit = new WelsaZa();
        permit.setFormId("6999");
        permit.setProjectId(EFormTestData.PROJECT_ID);
        permit.setRegistryTypeId(EFormTestData.TYPE_ID);
        // Queues the issue e-mail item that the e-mail step will try to send.
        db.insertAutoIssueEmailItem(permit, permits, null);

        SyncTestData.Result emails = new SyncTestData.Result();
        new UploadFormEmailTask(context, emails).execute();
        SyncTestData.idle();

        // Exactly one completion: the failing send must not report completion a second time.
        assertEquals(1, emails.completions);
        assertFalse(emails.success);
        assertTrue(emails.error, emails.error.contains("6999 not found"));
    }
}
