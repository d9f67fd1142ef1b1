/*
 * Robolectric tests that drive the project e-form editor against a stub server and then check what
 * reached the database, the alarm manager and the server. Before each test, setUp starts the
 * server, logs in and downloads the definitions into the shared registry field, and tearDown stops
 * the server afterwards. A test opens the editor with an intent or an EFormTestData helper, then
 * fills fields through the row and dialog helpers here or by calling the activity's callbacks
 * directly. Saving goes through onOptionsItemSelected, and where a confirmation follows,
 * clickPositive must run before the stored rows are read. Sync steps run an upload task, and
 * sometimes the project download, inline before the resulting records and ids are inspected.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.Switch;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.ipad.project.ProjectInformationNetworkOperation;
import app.ipad.project.SyncTestData;
import app.model.RegistryNotification;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import app.upload.UploadEFormTask;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform.ViewWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2Test;

/**
 * Clicks post work to the main looper, so the helpers and tests idle it, or call settle, before
 * asserting on what that work changes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditWelsaZaActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no records or request state carry over
     * between tests.
     */
    private StubServer server;
    private Context context;
    /**
     * Comes from the definition download in setUp and is passed in the editor intents;
     * refusesAFormWithoutItsMandatoryPinpoint changes it, which lasts only for that test because
     * setUp downloads it again.
     */
    private RegistryDefinition registry;

    /**
     * The steps run in this order: start the server, log in against it, then download the
     * definitions, whose result becomes the registry.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
        registry = EFormTestData.downloadDefinitions(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The form list's "add" (RegistryListActivity without a location) opens a new form. */
    private EditWelsaZaActivity openNewForm() {
        // With no form extra, only the project id and the definition, the screen starts a new
        // form; setup() takes the activity through create, start and resume.
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", registry.getProjectId());
        intent.putExtra("REGISTRY", registry);
        return Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get();
    }

    /**
     * Scans the screen's config fields in order and returns the first whose title matches exactly;
     * an unknown title fails the test with that title in the message.
     */
    private static ConfigField field(EditWelsaZaActivity activity, String title) {
        for (ConfigField field : activity.getConfigFields()) {
            if (title.equals(field.getTitle())) {
                return field;
            }
        }
        throw new AssertionError("no field " + title);
    }

    /** The field row with this title, as the screen shows it now. */
    private static View row(EditWelsaZaActivity activity, String title) {
        return row((RecyclerView) activity.findViewById(R.id.rf_edit_info_recycler_view), title);
    }

    /**
     * Walks adapter positions in order and returns the first row whose label text matches; rows
     * with no label view, such as section headers, are skipped.
     */
    private static View row(RecyclerView rows, String title) {
        // a screen tall enough for every row
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // Without an exact layout this tall, rows beyond the visible area would have no view
        // holder, and itemView below would throw a NullPointerException instead of a clear
        // failure.
        rows.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            TextView label = row.findViewById(R.id.form_detail_label_text);
            // contentEquals compares the characters of any CharSequence, so a styled label still
            // matches where equals against a String could fail.
            if (label != null && title.contentEquals(label.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Types a text value into a field as its row and the text dialog do. */
    private static void typeText(EditWelsaZaActivity activity, String title, String text) {
        // Calls the editor the way a tap on an empty row does, with no stored value and empty
        // current text; onTextEntered then stands for the dialog's OK.
        activity.editTextField(field(activity, title), null, "", 1);
        activity.onTextEntered(text);
    }

    /**
     * Assumes the latest dialog is an AlertDialog with a positive button; idling afterwards lets
     * the click's posted work, such as saving and finishing, run.
     */
    private static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J30b: a new form is filled in and saved; it waits in the database for the next upload, which sends its values. */
    @Test
    public void savesANewFormWithItsValues() {
        EditWelsaZaActivity activity = openNewForm();
        // The section header "General Details" can be read on its band.
        TextView header = row(activity, "Work description").getRootView().findViewById(R.id.checklist_label_text);
        // The band is the header's parent, and its background must be a plain ColorDrawable or
        // this cast fails.
        int band = ((ColorDrawable) ((View) header.getParent()).getBackground()).getColor();
        // 4.5 to 1 is the WCAG AA minimum contrast ratio for normal-size text.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(header.getCurrentTextColor(), band) >= 4.5);
        typeText(activity, "Work description", "Replace the boiler flue");
        // The yes/no field "Isolation in place" is switched on with a tap.
        shadowOf((Switch) row(activity, "Isolation in place").findViewById(R.id.form_boolean_switch)).checkedPerformClick();

        // The save menu item is delivered straight to the handler, with no menu inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        // Saved without a location: the user confirms and the screen closes.
        clickPositive();
        assertTrue(activity.isFinishing());

        RegistryDatabase db = new RegistryDatabase(context);
        // The new form is stored but not uploaded yet, so it is the only one pending.
        List<WelsaZa> forms = db.getUnuploadedRegistryForms();
        assertEquals(1, forms.size());
        assertFalse(forms.get(0).isHasBeenUploaded());
        Map<String, WelsaZaField> values = db.getWelsaZaFields(forms.get(0).getRowId());
        assertEquals("Replace the boiler flue", values.get(field(activity, "Work description").getFieldId()).getFieldString());
        assertTrue(values.get(field(activity, "Isolation in place").getFieldId()).isFieldBool());

        // Running AsyncTask work on the calling thread makes the upload finish before
        // SyncTestData.idle drains whatever it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new UploadEFormTask(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        String sent = String.valueOf(server.store().records("eform").get(1).get("fieldData"));
        assertTrue(sent, sent.contains("defFieldConfigId=3013, value=true"));
    }

    /** J30b: the definition's help document is listed under the form's actions; a tap fetches it and opens it in a viewer. */
    @Test
    public void opensAHelpDocumentOfTheDefinition() throws Exception {
        EditWelsaZaActivity activity = openNewForm();
        // The action button opens a popup menu; its click listener is then called directly with
        // the help documents item.
        activity.findViewById(R.id.rf_edit_action_image_button).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(R.id.menu_help_documents));
        // The dialog fragment is only added once pending transactions run, so findFragmentByTag
        // would return null without this.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("helpDocsDialog");
        RecyclerView docs = help.getView().findViewById(R.id.rf_help_doc_recycler_view);
        // Both measure specs of 0 are UNSPECIFIED, letting the list size itself before layout
        // creates its view holders.
        docs.measure(0, 0);
        docs.layout(0, 0, 1000, 1000);
        View row = docs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Permit guidance.pdf", ((TextView) row.findViewById(R.id.list_item_checklist_attachment_text1)).getText().toString());

        row.performClick();
        // Gives the document fetch time to finish and post its result before the viewer intent is
        // checked.
        EFormTestData.settle();

        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", viewer.getType());
        // The download is kept in the external cache under a name made of the document id, an
        // underscore and its title, and must match the server's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/permit-guidance.pdf")),
                Files.readAllBytes(new File(context.getExternalCacheDir(), "3091_Permit guidance.pdf").toPath()));
    }

    /** A downloaded form is edited: the new value is stored and marked for the next upload. */
    @Test
    public void savesAnEditOfAServerForm() throws Exception {
        WelsaZa form = EFormTestData.downloadForms(context, server, registry).get(0);
        EditWelsaZaActivity activity = EFormTestData.openEditor(context, registry, form);
        ConfigField description = field(activity, "Work description");
        WelsaZaField value = activity.getFieldValues().get(description.getFieldId());
        assertEquals("Hot works in plant room", value.getFieldString());

        // Passing the stored value and its current text mirrors a tap on a field that already
        // holds a value.
        activity.editTextField(description, value, value.getFieldString(), 1);
        activity.onTextEntered("Hot works in boiler room");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        clickPositive();

        WelsaZaField stored = new RegistryDatabase(context).getWelsaZaFields(form.getRowId()).get(description.getFieldId());
        assertEquals("Hot works in boiler room", stored.getFieldString());
        // This flag marks the changed value so the next upload sends it.
        assertTrue(stored.isEditedSinceSync());
    }

    /** The first GPS fix on a new form is saved with its horizontal and vertical accuracy and its altitude. */
    @Test
    public void savesTheFirstGpsFixWithTheForm() {
        EditWelsaZaActivity activity = openNewForm();
        // The provider name does not affect the check; only the coordinates, accuracies and
        // altitude are read back.
        Location fix = new Location("fused");
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(5);
        fix.setVerticalAccuracyMeters(3);
        fix.setAltitude(120);
        // Called directly as the location callback, so no location provider is needed.
        activity.onLocationChanged(fix);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        clickPositive();

        WelsaZa saved = new RegistryDatabase(context).getUnuploadedRegistryForms().get(0);
        WelsaZaField gps = new RegistryDatabase(context).getWelsaZaFields(saved.getRowId()).get("special_gpsCaptureEnabled");
        // A delta of 0 requires exact equality, which works because the values are stored as
        // given.
        assertEquals(51.5, gps.getFieldGpsLat(), 0);
        assertEquals(5, gps.getFieldGpsHAcc(), 0);
        assertEquals(3, gps.getFieldGpsVAcc(), 0);
        assertEquals(120, gps.getFieldGpsAlt(), 0);
    }

    /** A registry that asks for a pinpoint refuses to save a form without one. */
    @Test
    public void refusesAFormWithoutItsMandatoryPinpoint() {
        // Set before the screen opens, so the intent carries the definition with the pinpoint
        // required.
        registry.setMandatoryPinpoint(true);
        EditWelsaZaActivity activity = openNewForm();
        typeText(activity, "Work description", "Replace the boiler flue");

        // No clickPositive here: the dialog that opens is the refusal listing the error, not the
        // confirmation.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));

        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains("You are required to set a Pinpoint Location for this EForm."));
        assertFalse(activity.isFinishing());
        // Nothing is stored while the form is still open after the refusal.
        assertTrue(new RegistryDatabase(context).getUnuploadedRegistryForms().isEmpty());
    }

    /** A reminder set on a form is kept, its alarm is set and the server is asked to e-mail it. */
    @Test
    public void setsAReminderOnTheDeviceAndByEmail() throws Exception {
        WelsaZa form = EFormTestData.downloadForms(context, server, registry).get(0);
        EditWelsaZaActivity activity = EFormTestData.openEditor(context, registry, form);
        // Due one day from now: 24 × 3600 × 1000 = 86,400,000 ms, and the L suffix keeps the sum
        // in long.
        Date due = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);

        // The form's actions open the reminder dialog, which names where the reminder goes.
        activity.findViewById(R.id.rf_edit_action_image_button).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(R.id.menu_set_reminder));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("On device", ((CheckBox) reminder.findViewById(R.id.reminder_on_device_checkbox)).getText().toString());
        assertEquals("Via email", ((CheckBox) reminder.findViewById(R.id.reminder_via_email_checkbox)).getText().toString());
        // What the reminder dialog hands over when its button is pressed.
        activity.addReminder("Renew the permit", due, true, true);
        // Waits for the e-mail request to reach the stub server before its records are read.
        EFormTestData.settle();

        assertEquals("Renew the permit", new RegistryDatabase(context).getReminderItem(form.getFormId()).getMessage());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        List<Map<String, Object>> sent = server.store().records("reminder");
        assertEquals(1, sent.size());
        assertEquals(form.getFormId(), sent.get(0).get("formId"));
    }

    /**
     * A reminder on a new form, whose id is still local, sets its alarm, which follows its "On
     * device" tick; after the sync the alarm is under the server's id, an edit's upload leaves it as
     * it was, the sent form's reminder dialog shows it, and its Delete takes the alarm away.
     */
    @Test
    public void setsAReminderOnANewFormAndDeletesItAfterTheSync() {
        EditWelsaZaActivity activity = openNewForm();
        // Until the sync the form carries a locally made id, which the server later replaces.
        assertTrue(activity.getWelsaZa().getFormId().startsWith("x-local-"));

        EFormTestData.setReminder(activity, "Renew the permit");

        RegistryNotification reminder = new RegistryDatabase(context).getReminderItem(activity.getWelsaZa().getFormId());
        assertEquals("Renew the permit", reminder.getMessage());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Clearing the tick cancels the alarm, and ticking it again schedules it anew.
        EFormTestData.tickOnDevice(activity, false);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        EFormTestData.tickOnDevice(activity, true);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        clickPositive();
        WelsaZa saved = new RegistryDatabase(context).getUnuploadedRegistryForms().get(0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new UploadEFormTask(context, new SyncTestData.Result()).execute();
        // The project download runs after the upload so the stored form picks up the id the server
        // gave it.
        new ProjectInformationNetworkOperation(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        // Reloaded by row id, because the row id stays the same while the form id changes with the
        // sync.
        WelsaZa sent = new RegistryDatabase(context).getWelsaZa(saved.getRowId());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm's PendingIntent request code is the hash of the server's form id, which shows
        // the alarm was moved off the local id.
        assertEquals(sent.getFormId().hashCode(), shadowOf(alarm.operation).getRequestCode());
        // as the form list, opened from the project options after the sync, opens it
        RegistryDefinition synced = new RegistryDatabase(context).searchRegistries(EFormTestData.PROJECT_ID, "Safety", "").get(0).toConfigModel();
        EditWelsaZaActivity edit = EFormTestData.openEditor(context, synced, sent);
        typeText(edit, "Work description", "Hot works in boiler room");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        clickPositive();
        new UploadEFormTask(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        // assertSame proves the edit's upload kept the same scheduled alarm object rather than
        // scheduling a new one.
        assertSame(alarm, shadowOf(alarms).peekNextScheduledAlarm());
        View dialog = EFormTestData.reminderDialog(EFormTestData.openEditor(context, registry, sent));
        assertEquals("Renew the permit", ((TextView) dialog.findViewById(R.id.reminder_message_edit_text)).getText().toString());

        // Pressing this button removes the reminder, and with it every scheduled alarm here.
        dialog.findViewById(R.id.reminder_button).performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /**
     * J30b: tapping the signature field "Authorised by" (no "background" property) opens the
     * signature pad; the signature drawn there is saved with the form, and after the sync (upload,
     * then the project download) the sent form's view shows it under the server's form id.
     */
    @Test
    public void signsASignatureFieldAndSavesItWithTheForm() {
        EditWelsaZaActivity activity = openNewForm();
        // The tap goes to the row's section layout, which is the view that opens the signature
        // pad.
        row(activity, "Authorised by").findViewById(R.id.form_info_page_section_layout).performClick();
        Intent pad = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SketchingActivity2.class.getName(), pad.getComponent().getClassName());
        SketchingActivity2 sketch = SketchingActivity2Test.open(pad);
        SketchingActivity2Test.draw(sketch);
        sketch.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The pad's result intent is handed back as if the pad had returned, and the row then
        // shows the signature image.
        shadowOf(activity).receiveResult(pad, Activity.RESULT_OK, shadowOf(sketch).getResultIntent());
        assertEquals(View.VISIBLE, row(activity, "Authorised by").findViewById(R.id.rf_signature_image_view).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_form_save));
        clickPositive();

        WelsaZa saved = new RegistryDatabase(context).getUnuploadedRegistryForms().get(0);
        WelsaZaField signature = new RegistryDatabase(context).getWelsaZaFields(saved.getRowId()).get(field(activity, "Authorised by").getFieldId());
        assertEquals("signature", signature.getTypeOfField());
        // The signature file is looked up under the form's local id here and under the server's id
        // after the sync below.
        assertTrue(signature.getSignatureFile(context, saved.getProjectId(), saved.getRegistryTypeId(), saved.getFormId()).length() > 0);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new UploadEFormTask(context, new SyncTestData.Result()).execute();
        new ProjectInformationNetworkOperation(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        WelsaZa sent = new RegistryDatabase(context).getWelsaZa(saved.getRowId());
        signature = new RegistryDatabase(context).getWelsaZaFields(sent.getRowId()).get(field(activity, "Authorised by").getFieldId());
        assertTrue(signature.getSignatureFile(context, sent.getProjectId(), sent.getRegistryTypeId(), sent.getFormId()).length() > 0);
        // as the form list, opened from the project options after the sync, opens it
        RegistryDefinition synced = new RegistryDatabase(context).searchRegistries(EFormTestData.PROJECT_ID, "Safety", "").get(0).toConfigModel();
        // The view screen takes the synced definition, the sent form and its visual id as the long
        // title.
        Intent intent = new Intent(context, ViewWelsaZaActivity.class).putExtra("PROJECT_ID", registry.getProjectId())
                .putExtra("REGISTRY", synced).putExtra("REGISTRY_FORM", sent).putExtra("LONG_TITLE", sent.getVisualId());
        ViewWelsaZaActivity view = Robolectric.buildActivity(ViewWelsaZaActivity.class, intent).setup().get();
        // The view screen loads its content after setup, so the looper is drained before its rows
        // are read.
        SyncTestData.idle();
        // The view screen uses its own list id, so the RecyclerView overload of row is used.
        View signed = row((RecyclerView) view.findViewById(R.id.form_info_recycler_view), "Authorised by");
        assertEquals(View.VISIBLE, signed.findViewById(R.id.rf_signature_image_view).getVisibility());
    }
}
