package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.form3.ItemNotification;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.ipad.project.PlanImageDownloadTask;
import model2.DrawingPlan;
import app.ipad.project.SyncTestData;
import app.upload.HubEFormUploadTask;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2Test;

@RunWith(RobolectricTestRunner.class)
public class EditDalroTraFormActivityTest {

    private Context context;
    private StubServer server;
    private ProjectForm diary;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HubFormTestData.startServer();
        diary = HubFormTestData.connect(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen as the list's "add" item opens it. */
    private EditDalroTraFormActivity openNewForm() {
        return newForm().get();
    }

    private ActivityController<EditDalroTraFormActivity> newForm() {
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("IS_NEWLY_CREATED_FORM", true);
        return Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup();
    }

    /** The field row with this label, as the screen shows it now. */
    private static View row(EditDalroTraFormActivity edit, String label) {
        return row(edit, view -> {
            TextView labelText = view.findViewById(R.id.form_detail_label_text);
            return labelText != null && label.contentEquals(labelText.getText());
        });
    }

    /** The view with this id in the first of the screen's rows that holds one. */
    private static View rowView(EditDalroTraFormActivity edit, int id) {
        return row(edit, view -> view.findViewById(id) != null).findViewById(id);
    }

    /** The first row, as the screen shows it now, that matches. */
    private static View row(EditDalroTraFormActivity edit, Predicate<View> match) {
        RecyclerView rows = edit.findViewById(R.id.rf_edit_info_recycler_view);
        // a screen tall enough for every row
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && match.test(row.itemView)) {
                return row.itemView;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Taps the field row with this label and returns the row. */
    private static View tap(EditDalroTraFormActivity edit, String label) {
        View row = row(edit, label);
        row.findViewById(R.id.form_info_page_section_layout).performClick();
        return row;
    }

    /** Types the text into the editor a text field's row opens. */
    private static void enter(EditDalroTraFormActivity edit, String label, String text) {
        tap(edit, label);
        edit.getSupportFragmentManager().executePendingTransactions();
        DialogFragment editor = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("EditTextWelsaZaStringDialogFragment");
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J30e: a new hub e-form keeps the values given to its fields, is saved, reopens with them, and the sync sends them. */
    @Test
    public void newFormIsSavedWithTheTypedValue() {
        EditDalroTraFormActivity edit = openNewForm();
        WelsaZa form = edit.getWelsaZa();
        assertEquals("New", edit.getTitle().toString());

        enter(edit, "Weather", "Dry and sunny");
        // The yes/no field "Toolbox talk held" is switched on with a tap.
        shadowOf((Switch) row(edit, "Toolbox talk held").findViewById(R.id.form_boolean_switch)).checkedPerformClick();
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);

        RegistryDatabase db = new RegistryDatabase(context);
        WelsaZa saved = db.findDalroTraForm(form.getId());
        assertNotNull(saved);
        assertEquals(HubFormTestData.DEF_ID, saved.getRegistryConfigId());
        assertEquals("open", saved.getState());
        Map<String, WelsaZaField> fields = db.getDalroTraFormFields(form.getId());
        assertEquals("Dry and sunny", fields.get("5011").getStringValue());
        assertTrue(fields.get("5014").getBoolValue());

        // as the list opens a saved form
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("HUB_REGISTRY_FORM", saved);
        EditDalroTraFormActivity reopened = Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
        TextView weather = tap(reopened, "Weather").findViewById(R.id.form_detail_value_text);
        assertEquals("Dry and sunny", weather.getText().toString());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new HubEFormUploadTask(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        String sent = String.valueOf(server.store().records("hubform").get(1).get("fieldData"));
        assertTrue(sent, sent.contains("defFieldConfigId=5014, value=true"));
    }

    /** The list of the definition's help documents, as the form's actions open it. */
    private static RecyclerView openHelpDocuments(EditDalroTraFormActivity edit) {
        edit.findViewById(R.id.rf_edit_action_image_button).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(R.id.menu_help_documents));
        edit.getSupportFragmentManager().executePendingTransactions();
        DialogFragment help = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("helpDocsDialog");
        RecyclerView docs = help.getView().findViewById(R.id.rf_help_doc_recycler_view);
        docs.measure(0, 0);
        docs.layout(0, 0, 1000, 1000);
        return docs;
    }

    /** J30e: the definition's help document is listed under the form's actions; a tap fetches it and opens it in a viewer. */
    @Test
    public void opensAHelpDocumentOfTheDefinition() throws Exception {
        EditDalroTraFormActivity edit = openNewForm();
        View row = openHelpDocuments(edit).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Site diary guidance.pdf", ((TextView) row.findViewById(R.id.list_item_checklist_attachment_text1)).getText().toString());

        row.performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("application/pdf", shadowOf(edit).getNextStartedActivityForResult().intent.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/site-diary-guidance.pdf")),
                Files.readAllBytes(new File(context.getExternalCacheDir(), "5091_Site diary guidance.pdf").toPath()));
    }

    /**
     * The definition's help photo is listed with its thumbnail from the server, asked for
     * under the login session, without the password in its URL.
     */
    @Test
    public void showsTheThumbnailOfAHelpPhoto() throws Exception {
        EditDalroTraFormActivity edit = openNewForm();
        server.requestUrls().clear();
        ImageView thumbnail = openHelpDocuments(edit).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item_checklist_attachment_icon);
        HubFormTestData.awaitPicture(thumbnail);

        // one request, answered under the session: no credentials in the URL and no login again
        List<String> urls = server.requestUrls();
        assertEquals(urls.toString(), 1, urls.size());
        assertTrue(urls.get(0), urls.get(0).startsWith("/ipadHubCFGetFormPhotoFileThumbnail.do?projectId=" + HubFormTestData.PROJECT_ID + "&photoFileId=5092&formId="));
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    /** A number outside the field's range stays unsaved, and the form cannot be saved with it. */
    @Test
    public void numberOutOfRangeIsRefused() {
        EditDalroTraFormActivity edit = openNewForm();
        WelsaZa form = edit.getWelsaZa();

        EditText number = tap(edit, "Operatives on site").findViewById(R.id.form_editText);
        number.setText("600");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(new RegistryDatabase(context).getDalroTraFormFields(form.getId()).containsKey("5012"));

        shadowOf(edit).clickMenuItem(R.id.menu_form_save);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Could not save because of the following errors:"));
        assertTrue(message, message.contains("Operatives on site"));
    }

    /**
     * A reminder on a new hub form, whose id is still local, sets its alarm, which follows its
     * "On device" tick; after the sync the alarm is under the server's id, an edit's upload leaves it
     * as it was, the sent form's reminder dialog shows it, and its Delete takes the alarm away.
     */
    @Test
    public void setsAReminderOnANewFormAndDeletesItAfterTheSync() throws Exception {
        EditDalroTraFormActivity edit = openNewForm();
        String formId = edit.getWelsaZa().getHubFormId();
        assertTrue(formId.startsWith("x-local-"));

        EFormTestData.setReminder(edit, "Order the skip");

        ItemNotification reminder = new RegistryDatabase(context).getReminderItem2(formId);
        assertEquals("Order the skip", reminder.getMessage());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        EFormTestData.tickOnDevice(edit, false);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        EFormTestData.tickOnDevice(edit, true);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        enter(edit, "Weather", "Light rain");
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new HubEFormUploadTask(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        List<Map<String, Object>> forms = server.store().records("hubform");
        String sentId = String.valueOf(forms.get(forms.size() - 1).get("hubFormId"));
        HubFormTestData.downloadForms(context, server);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(sentId.hashCode(), shadowOf(alarm.operation).getRequestCode());
        // as the list opens a form
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("HUB_REGISTRY_FORM", new RegistryDatabase(context).queryDalroTraForm(sentId));
        EditDalroTraFormActivity sent = Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
        enter(sent, "Weather", "Heavy rain");
        shadowOf(sent).clickMenuItem(R.id.menu_form_save);
        new HubEFormUploadTask(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        assertSame(alarm, shadowOf(alarms).peekNextScheduledAlarm());
        View dialog = EFormTestData.reminderDialog(sent);
        assertEquals("Order the skip", ((TextView) dialog.findViewById(R.id.reminder_message_edit_text)).getText().toString());

        dialog.findViewById(R.id.reminder_button).performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /**
     * J30e: tapping the signature field "Site manager" (no "background" property) opens the
     * signature pad; the signature drawn there is saved with the form.
     */
    @Test
    public void signatureIsSavedWithTheForm() {
        EditDalroTraFormActivity edit = openNewForm();
        WelsaZa form = edit.getWelsaZa();

        tap(edit, "Site manager");
        Intent pad = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SketchingActivity2.class.getName(), pad.getComponent().getClassName());
        SketchingActivity2 sketch = SketchingActivity2Test.open(pad);
        SketchingActivity2Test.draw(sketch);
        sketch.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        shadowOf(edit).receiveResult(pad, Activity.RESULT_OK, shadowOf(sketch).getResultIntent());
        assertEquals(View.VISIBLE, row(edit, "Site manager").findViewById(R.id.rf_signature_image_view).getVisibility());
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);

        WelsaZaField signature = new RegistryDatabase(context).getDalroTraFormFields(form.getId()).get("5013");
        assertEquals("signature", signature.getFieldType());
        assertTrue(signature.getSignatureFile(context, form.getProjectId(), form.getRegistryConfigId(), form.getHubFormId()).length() > 0);
    }

    /**
     * The location of a new hub e-form is chosen from a plan group's plan; with no pinpoint set,
     * the plan still centres on it after the screen is recreated.
     */
    @Test
    public void choosesTheLocationOfANewForm() {
        ActivityController<EditDalroTraFormActivity> controller = newForm();
        EditDalroTraFormActivity edit = controller.get();

        // The form's location row, the plan group Block A, its plan, the kitchen.
        tap(edit, "Form location");
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestData.pick(edit, 0);
        HomeTestData.pick(edit, 0);
        HomeTestData.pick(edit, 0);

        assertEquals("Kitchen", edit.getSelectedLocation().getLocationD());

        edit = controller.recreate().get();
        assertEquals(new PointF(130, 150), edit.getPinpointLocation());
    }

    /** A list field of definition 501 whose editor lists the project's signees (source 1), subcontractors (2), packages (3) or both (4). */
    private static String listField(String id, int order, String label, int source) {
        return "{\"fieldId\": \"" + id + "\", \"order\": " + order + ", \"pageNumber\": 1, \"xPos\": 40, \"yPos\": " + (60 * order) + ", \"type\": 6,"
                + " \"height\": 40, \"width\": 200, \"fieldHeight\": 40, \"fieldWidth\": 200, \"step\": 1, \"displayOneLine\": 1, \"dynamicListEnabled\": 2,"
                + " \"dynamicListValue\": " + source + ", \"forcePhoto\": 0, \"fieldStatus\": 1, \"label\": \"" + label + "\", \"max\": \"\", \"min\": \"\"}";
    }

    /** J30e: in each kind of list field's editor, a tapped row becomes the field's value when Done is tapped, and the form saves it. */
    @Test
    public void listFieldsKeepTheTappedRow() throws Exception {
        server.stop();
        server = HubFormTestData.startServer(listField("5015", 5, "Signed off by", 1), listField("5016", 6, "Subcontractor", 2),
                listField("5017", 7, "Package", 3), listField("5018", 8, "Subcontractor package", 4));
        diary = HubFormTestData.connect(context, server);
        EditDalroTraFormActivity edit = openNewForm();

        // each field's label and id, the row tapped (the fourth list starts with a heading) and the value it gives
        String[][] picks = {{"Signed off by", "5015", "0", "Acme Plumbing"}, {"Subcontractor", "5016", "0", "Acme Plumbing (ACME)"},
                {"Package", "5017", "0", "Electrical (EL01)"}, {"Subcontractor package", "5018", "1", "Acme Plumbing (ACME) - Plumbing (PL01)"}};
        for (String[] pick : picks) {
            tap(edit, pick[0]);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = edit.findViewById(R.id.list_filter_recyclerview);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            // the row's layout under its root takes the tap
            ((ViewGroup) list.findViewHolderForAdapterPosition(Integer.parseInt(pick[2])).itemView).getChildAt(0).performClick();
            shadowOf(edit).clickMenuItem(R.id.menu_form_done);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pick[3], ((TextView) row(edit, pick[0]).findViewById(R.id.form_detail_value_text)).getText().toString());
        }
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);

        RegistryDatabase db = new RegistryDatabase(context);
        Map<String, WelsaZaField> fields = db.getDalroTraFormFields(edit.getWelsaZa().getId());
        for (String[] pick : picks) {
            assertEquals(pick[3], db.loadHubFormFieldListItems(fields.get(pick[1]).getRowId()).get(0).getItemText());
        }
    }

    /** The stand-in server whose definition 501 captures the GPS position of a new form. */
    private static StubServer startServerCapturingGps() throws Exception {
        return HubFormTestData.startServer(seed -> seed.replace("\"formGroup\": \"Daily\", \"locationEnabled\": true, \"gpsCaptureEnabled\": false",
                "\"formGroup\": \"Daily\", \"locationEnabled\": true, \"gpsCaptureEnabled\": true"));
    }

    /** The first GPS fix of a new form keeps its horizontal and vertical accuracy and its altitude, and the sync sends them. */
    @Test
    public void gpsFixKeepsItsAccuraciesAndAltitude() throws Exception {
        server.stop();
        server = startServerCapturingGps();
        diary = HubFormTestData.connect(context, server);
        EditDalroTraFormActivity edit = openNewForm();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(5);
        fix.setVerticalAccuracyMeters(8);
        fix.setAltitude(35);
        edit.onLocationChanged(fix);
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);

        WelsaZaField gps = new RegistryDatabase(context).getDalroTraFormFields(edit.getWelsaZa().getId()).get("special_gpsCaptureEnabled");
        assertEquals(5, gps.getGpsHorizontalAccuracy(), 0);
        assertEquals(8, gps.getGpsVerticalAccuracy(), 0);
        assertEquals(35, gps.getGpsAltitude(), 0);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new HubEFormUploadTask(context, new SyncTestData.Result()).execute();
        SyncTestData.idle();
        Map<String, Object> sent = server.store().records("hubform").get(0);
        assertEquals(5.0, sent.get("gpsHAcc"));
        assertEquals(8.0, sent.get("gpsVAcc"));
        assertEquals(35.0, sent.get("gpsAlt"));
    }

    /** A saved form with a GPS fix and a plan pinpoint reopens with the fix as its map location, not the pinpoint. */
    @Test
    public void reopenedFormShowsItsGpsFixOnTheMap() throws Exception {
        server.stop();
        server = startServerCapturingGps();
        diary = HubFormTestData.connect(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        DrawingPlan plan = db.getFloorPlanByPlanId("2001");
        new PlanImageDownloadTask(context, new SyncTestData.Result()).execute(db.insertPlanImage("2001", plan.getPlanDownloadUrl(), plan.getEstimatedFileSize())).get();
        EditDalroTraFormActivity edit = openNewForm();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        edit.onLocationChanged(fix);
        // the kitchen on the plan of Block A, then a pinpoint on that plan
        tap(edit, "Form location");
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestData.pick(edit, 0);
        HomeTestData.pick(edit, 0);
        HomeTestData.pick(edit, 0);
        rowView(edit, R.id.pinpoint_section_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.onPlanPointSelected(10, 10, null);
        edit.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).clickMenuItem(R.id.menu_form_save);
        Map<String, WelsaZaField> fields = db.getDalroTraFormFields(edit.getWelsaZa().getId());
        assertTrue(fields.get("special_pinpointEnabled").getPlanX() > 0);

        // as the list opens a saved form
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("HUB_REGISTRY_FORM", db.findDalroTraForm(edit.getWelsaZa().getId()));
        EditDalroTraFormActivity reopened = Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
        rowView(reopened, R.id.gps_section_layout).performClick();
        reopened.getSupportFragmentManager().executePendingTransactions();

        Fragment map = reopened.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LatLng centre = ((GoogleMapOptions) map.requireArguments().getParcelable("options")).getCamera().target;
        assertEquals(51.5, centre.latitude, 0);
        assertEquals(-0.12, centre.longitude, 0);
    }
}
