/*
 * Checks that UploadEFormTask sends project e-forms saved on the device to a local stub server.
 * setUp logs in, downloads the registry definitions kept in registry, and runs AsyncTasks inline.
 * The first test fills the "Work description" of a new form through EditWelsaZaActivity, saves and
 * confirms it, and expects one unuploaded form. The upload then turns that form into a second
 * server record. The second test closes a downloaded server form with its state switch and expects
 * the single existing record to change status rather than gain a sibling.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import app.model.WelsaZa;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;

/** A project e-form saved on the device is sent by the sync's e-form upload and takes the server's id. */
@RunWith(RobolectricTestRunner.class)
public class UploadEFormTaskTest {

    private StubServer server;
    private Context context;
    /**
     * Definitions downloaded in setUp; the editor gets them through the REGISTRY extra, and
     * downloadForms uses them to fetch existing forms.
     */
    private RegistryDefinition registry;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
        // Logging in comes first because downloading the definitions goes through the logged-in
        // session.
        registry = EFormTestData.downloadDefinitions(context, server);
        // Makes execute() run synchronously on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsTheSavedFormWithItsValue() {
        // A new permit filled in and saved from the registry's list.
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", registry.getProjectId());
        intent.putExtra("REGISTRY", registry);
        EditWelsaZaActivity activity = Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get();
        // Only the field titled Work description gets text; the editor is driven through its
        // methods, editTextField and then onTextEntered, rather than through its views.
        for (ConfigField field : activity.getConfigFields()) {
            if ("Work description".equals(field.getTitle())) {
                activity.editTextField(field, null, "", 1);
                activity.onTextEntered("Replace the boiler flue");
            }
        }
        // Save brings up a confirmation dialog, and its positive button is what completes the
        // save.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SyncTestData.idle();
        RegistryDatabase db = new RegistryDatabase(context);
        // One unuploaded form shows the save stored the form locally without sending it.
        assertEquals(1, db.getUnuploadedRegistryForms().size());

        SyncTestData.Result result = new SyncTestData.Result();
        new UploadEFormTask(context, result).execute();
        SyncTestData.idle();

        assertTrue(result.error, result.success);
        // After a successful upload, nothing is left waiting.
        assertTrue(db.getUnuploadedRegistryForms().isEmpty());
        List<Map<String, Object>> forms = server.store().records("eform");
        // There are two records because the server already held one form, so the new one is at
        // index 1.
        assertEquals(2, forms.size());
        Map<String, Object> sent = forms.get(1);
        assertEquals("manager", sent.get("createdBy"));
        assertTrue(String.valueOf(sent.get("fieldData")), String.valueOf(sent.get("fieldData")).contains("value=Replace the boiler flue"));
        // The new form is numbered PTW-2, one past the server's existing PTW-1.
        assertEquals("PTW-2", sent.get("sequentialNumber"));
        // The server's formId must now be stored locally: a lookup by it finds a form in the
        // registry's project.
        assertEquals(registry.getProjectId(), db.getWelsaZaById((String) sent.get("formId")).getProjectId());
    }

    /** J30b: the server's permit 6001 (PTW-1) closed on the device is updated in place by the upload, not sent as a new form. */
    @Test
    public void sendsAnEditedServerFormAsAnEdit() throws Exception {
        // The first downloaded form is the server's own form, which is edited here.
        WelsaZa form = EFormTestData.downloadForms(context, server, registry).get(0);
        EditWelsaZaActivity activity = EFormTestData.openEditor(context, registry, form);
        RecyclerView rows = activity.findViewById(R.id.rf_edit_info_recycler_view);
        // Measuring and laying out the list creates its row views, so findViewById can reach the
        // state switch.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        ((Switch) rows.findViewById(R.id.listview_cell_rf_form_state_switch)).setChecked(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SyncTestData.idle();

        SyncTestData.Result result = new SyncTestData.Result();
        new UploadEFormTask(context, result).execute();
        SyncTestData.idle();

        assertTrue(result.error, result.success);
        List<Map<String, Object>> forms = server.store().records("eform");
        // Still one record, so the edit did not create a new server form.
        assertEquals(1, forms.size());
        // The record keeps the server's form id, so the upload updated it in place.
        assertEquals(EFormTestData.SERVER_FORM_ID, forms.get(0).get("formId"));
        assertEquals("closed", forms.get(0).get("status"));
    }
}
