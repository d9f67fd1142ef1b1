/*
 * Drives the checklist editor activity under Robolectric, against a local stub server that is
 * started before each test and stopped after it. Most tests sync a checklist configuration into
 * the app's databases. They then open the editor, either through the checklist list's add menu or
 * with an intent built on an inspection inserted directly. They tap rows of the questions
 * fragment's recycler and idle the main looper so that clicks, dialogs and fragment changes settle
 * before anything is asserted. Results are checked on screen, in the intents the editor starts,
 * and in the registry database or the raw SQLite tables. The row helpers scan the fragment's item
 * maps for a row by its "type" or "object" entry, then fetch that position's view holder.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import app.checklist3.ChecklistDetailFragment;
import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import app.upload.InspectionUploadTask;
import model2.SnagLocation;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistpdf.ChecklistPdfActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag.AddNewNorbenixActivity;

/**
 * The tests idle the main looper explicitly after each interaction, because work posted to it runs
 * only then.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewChecklistActivityTest {

    /**
     * A fresh server for each test, so every sync in a test starts from the server's seed data and
     * not from what an earlier test stored.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, so parallel or repeated runs do not collide.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        // Stopping after every test releases the port, even when the test failed.
        server.stop();
    }

    /** Presses an answer button on the first question of the questions tab; returns its item. */
    private static ChecklistItem answerFirstQuestion(AddNewChecklistActivity activity, int button) {
        // The container holds whichever bottom tab is shown, so this cast holds only while the
        // questions tab is current, as it is right after setup.
        ChecklistDetailFragment questions = (ChecklistDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        List<Map<String, Object>> rows = questions.getItems();
        int position = 0;
        // Skips section and field rows to reach the first row backed by a ChecklistItem; if there
        // is none, get throws an IndexOutOfBoundsException instead of looping forever.
        while (!(rows.get(position).get("object") instanceof ChecklistItem)) {
            position++;
        }
        RecyclerView recycler = questions.getView().findViewById(R.id.checklist_recycler_view);
        // A view holder exists only for laid-out positions, so the row is scrolled into view and
        // the looper idled for layout before it is fetched.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        // The item is read from the data list rather than from the view, so callers can match it
        // against stored answers by item id.
        return (ChecklistItem) rows.get(position).get("object");
    }

    /** The colour a view is drawn on: its own background, else the nearest one behind it. */
    private static int groundOf(View view) {
        // Climbs the parents until one has a background; this assumes that background is a
        // ColorDrawable, otherwise the cast below throws.
        while (view.getBackground() == null) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The checklist list's "add": the editor's intent, as the list starts it. */
    private Intent addFromTheList(Context context) throws Exception {
        // Syncs the project and its checklist configuration from the server into the app, giving
        // the extras the list expects.
        Checklist config = ChecklistTestData.syncProject(context, server);
        Intent listIntent = new Intent(context, ChecklistListActivity.class);
        listIntent.putExtra("CHECKLIST_CONFIG", config);
        listIntent.putExtra("CHECKLIST_ID", config.getChecklistId());
        listIntent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        // setup() runs the list through create, start and resume, so its menu exists before the
        // click.
        ChecklistListActivity list = Robolectric.buildActivity(ChecklistListActivity.class, listIntent).setup().get();
        shadowOf(list).clickMenuItem(R.id.add_checklist_item);
        // The started intent is captured rather than launched, so the test builds the editor
        // itself from exactly what the list would send.
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    /** A checklist added from the list is filled in: a "Yes" on a question is stored. */
    @Test
    public void answersAQuestionOfANewChecklist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent addIntent = addFromTheList(context);
        RegistryDatabase db = new RegistryDatabase(context);
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, addIntent).setup().get();
        // Answers the first question with Yes, then checks both the screen and the stored row.
        ChecklistItem item = answerFirstQuestion(activity, R.id.checklist_yes_button);
        // The answers not chosen don't sit on the colour the chosen one is given.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(context.getColor(R.color.action_bar_background), groundOf(activity.findViewById(R.id.checklist_no_button)));

        // The inspection comes from the list's intent, so the database checks below read the same
        // row the editor wrote to.
        Inspection checklist = (Inspection) addIntent.getSerializableExtra("CHECKLIST");
        // A Yes is stored as "1" under the question's item id; the No test below expects "2".
        assertEquals("1", db.mapChecklistsById(checklist.getRowId()).get(item.getItemId()).getAnswer());
        // Answering also marks the inspection as edited.
        assertTrue(db.findChecklist(checklist.getRowId()).isHasBeenEdited());

        // The photos tab offers to add a comment and a photo.
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(R.id.menu_checklist_photos);
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of each layout is the label text; the comparison uses the string
        // resources, so it holds in any locale.
        assertEquals(context.getString(R.string.add_comment), ((TextView) ((ViewGroup) activity.findViewById(R.id.add_comment_layout)).getChildAt(0)).getText().toString());
        assertEquals(context.getString(R.string.add_photo), ((TextView) ((ViewGroup) activity.findViewById(R.id.add_photo_layout)).getChildAt(0)).getText().toString());
    }

    /** The location of a new checklist is chosen from a plan group's plan and stored with it. */
    @Test
    public void choosesTheLocationOfANewChecklist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent addIntent = addFromTheList(context);
        RegistryDatabase db = new RegistryDatabase(context);
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, addIntent).setup().get();

        // The Checklist Location row, the plan group Block A, its plan, the kitchen.
        ChecklistDetailFragment questions = (ChecklistDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        int position = 0;
        // Finds the location row by its section type; unlike the helpers, it does not scroll, so
        // it relies on that row being laid out at first.
        while (!"checklistLocationSection".equals(questions.getItems().get(position).get("type"))) {
            position++;
        }
        RecyclerView recycler = questions.getView().findViewById(R.id.checklist_recycler_view);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestData.pick(activity, 0);
        HomeTestData.pick(activity, 0);
        HomeTestData.pick(activity, 0);
        // The row's label and the location chosen can be read on what they are drawn on.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again from the activity rather than reused, because choosing the location
        // changes what the screen shows.
        recycler = activity.findViewById(R.id.checklist_recycler_view);
        // The row just above the location row carries the section label.
        TextView label = recycler.findViewHolderForAdapterPosition(position - 1).itemView.findViewById(R.id.checklist_label_text);
        TextView place = recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.labelText);
        // Both texts must reach a contrast ratio of at least 4.5 against the colour behind them.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(label.getCurrentTextColor(), groundOf(label)) >= 4.5);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(place.getCurrentTextColor(), groundOf(place)) >= 4.5);

        // Read back from the database, because the copy in the intent predates the location being
        // chosen.
        Inspection checklist = db.findChecklist(((Inspection) addIntent.getSerializableExtra("CHECKLIST")).getRowId());
        SnagLocation location = db.getLocationItem(checklist.getTag());
        assertEquals("Kitchen", location.getLocationD());
        // The location keeps a reference to the floor plan it was picked on, and that plan's id is
        // checked too.
        assertEquals("2001", db.getFloorPlanById(location.getFloorplan()).getPlanId());
        // The title is rebuilt from the chosen location and the checklist's name.
        assertEquals("Flat 1 : Kitchen : New Pre-handover inspection", activity.getTitle().toString());
    }

    /** The Subcontractor row of the questions tab. */
    private static View subcontractorRow(AddNewChecklistActivity activity) {
        ChecklistDetailFragment questions = (ChecklistDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        int position = 0;
        while (!"checklistSubcontractorSection".equals(questions.getItems().get(position).get("type"))) {
            position++;
        }
        RecyclerView recycler = questions.getView().findViewById(R.id.checklist_recycler_view);
        // Scrolls before fetching, since the subcontractor row may lie below the first screenful.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The subcontractor chosen for a new checklist is still shown, ticked and stored after the screen is recreated (rotation). */
    @Test
    public void keepsTheSubcontractorWhenRecreated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent addIntent = addFromTheList(context);
        RegistryDatabase db = new RegistryDatabase(context);
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<AddNewChecklistActivity> controller = Robolectric.buildActivity(AddNewChecklistActivity.class, addIntent).setup();
        subcontractorRow(controller.get()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView subcontractors = controller.get().findViewById(R.id.subcontractor_list_recycler_view);
        // Chooses the first subcontractor in the picker.
        subcontractors.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found again because the views from before the recreation are gone.
        View row = subcontractorRow(controller.get());
        assertEquals("Acme Plumbing (ACME)", ((TextView) row.findViewById(R.id.labelText)).getText().toString());
        // The picker opened again ticks the subcontractor chosen.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        subcontractors = controller.get().findViewById(R.id.subcontractor_list_recycler_view);
        // A visible checkbox is how the picker marks the chosen entry.
        assertEquals(View.VISIBLE, subcontractors.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.listview_cell_dynamic_list_item_checkbox).getVisibility());
        Inspection checklist = (Inspection) addIntent.getSerializableExtra("CHECKLIST");
        // The subcontractor is stored by its code, not by its display name.
        assertEquals("ACME", db.findChecklist(checklist.getRowId()).getSubcontractorCode());
    }

    /** The PDF of an uploaded checklist is asked for under the id the server gave it. */
    @Test
    public void previewsThePdfOfAnUploadedChecklist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        SnagLocation kitchen = db.findLookupLocationItem("1001", "Block A", "Ground", "Flat 1", "Kitchen");
        // The checklist is inserted directly at the kitchen rather than through the list.
        long rowId = db.insertChecklist(config.getChecklistId(), "1001", 1, "inspector", kitchen.getId(), "Ian Inspector");
        // The sync's checklist upload.
        new InspectionUploadTask(context, new SyncTestData.Result()).execute().get(30, TimeUnit.SECONDS);
        // Lets any work the upload posted to the main thread run before the checklist is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        // As the checklist list opens it.
        Intent intent = new Intent(context, AddNewChecklistActivity.class);
        intent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        // Read from the database only after the upload, so the editor receives the inspection as
        // the upload left it.
        intent.putExtra("CHECKLIST", db.findChecklist(rowId));
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, intent).setup().get();

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(R.id.menu_checklist_signoff);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.preview_pdf_button).performClick();

        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChecklistPdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The server's first stored checklist record; its JSON number is read through Number,
        // since it may come back as an Integer or a Long.
        long serverId = ((Number) server.store().records("checklist").get(0).get("inspectionDataId")).longValue();
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(serverId, pdf.getLongExtra("CHECKLIST_DATA_ID", -1));
    }

    /** A "No" on a checklist at a location offers a snag, raised in the snag screen for that answer. */
    @Test
    public void raisesASnagFromANoAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        SnagLocation kitchen = db.findLookupLocationItem("1001", "Block A", "Ground", "Flat 1", "Kitchen");
        // The checklist is created with a location, which the snag offer needs.
        Inspection checklist = db.findChecklist(db.insertChecklist(config.getChecklistId(), "1001", 1, "inspector",
                kitchen.getId(), "Ian Inspector"));
        Intent intent = new Intent(context, AddNewChecklistActivity.class);
        intent.putExtra("CHECKLIST", checklist);
        intent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, intent).setup().get();

        ChecklistItem item = answerFirstQuestion(activity, R.id.checklist_no_button);
        // Accepts the dialog offered after the No answer, which should start the snag screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Started for a result, so the editor can receive the raised snag back.
        Intent snag = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddNewNorbenixActivity.class.getName(), snag.getComponent().getClassName());
        assertEquals("1001", snag.getStringExtra("PROJECT_ID"));
        assertEquals(item.getItemId(), ((ChecklistAnswer) snag.getSerializableExtra("CHECKLIST_ITEM")).getChecklistItemConfigId());
        // The answer passed to the snag screen carries the No as "2".
        assertEquals("2", ((ChecklistAnswer) snag.getSerializableExtra("CHECKLIST_ITEM")).getAnswer());
    }

    /** Opens a new checklist whose "Inspector" field is of the given type and taps the field; returns its edit box. */
    private EditText openFirstField(Context context, int fieldType) throws Exception {
        Intent addIntent = addFromTheList(context);
        // The field's type is changed in the database before the activity opens, so the editor
        // builds the field with the new type.
        NorbenixDatabaseHelper.getInstance(context).getWritableDatabase()
                .execSQL("update ChecklistFieldConfig set inspectionsFieldTypeDefId = " + fieldType + " where inspectionsFieldDefId = 4021");
        AddNewChecklistActivity activity = Robolectric.buildActivity(AddNewChecklistActivity.class, addIntent).setup().get();
        ChecklistDetailFragment questions = (ChecklistDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        int position = 0;
        // Assumes the first field row is field 4021, the one whose type was just changed.
        while (!"checklistFieldSection".equals(questions.getItems().get(position).get("type"))) {
            position++;
        }
        RecyclerView recycler = questions.getView().findViewById(R.id.checklist_recycler_view);
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        // Tapping the label layout opens the field for editing and exposes its edit box.
        row.findViewById(R.id.checklist_label_layout).performClick();
        return row.findViewById(R.id.checklist_field_edit_text);
    }

    /** A lone minus typed in a whole-number field of a new checklist is refused with the range. */
    @Test
    public void refusesALoneMinusInAWholeNumberField() throws Exception {
        EditText number = openFirstField(RuntimeEnvironment.getApplication(), 3);
        number.setText("-");
        // The Done action is what triggers validation and saving of the typed value.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(number.getError());
    }

    /** On a device whose decimal separator is a comma, a decimal typed in a checklist field is stored. */
    @Test
    public void storesADecimalFieldOnACommaLocale() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditText number = openFirstField(context, 4);
        Locale before = Locale.getDefault();
        // The locale is changed only after the activity has opened and is restored in the finally
        // block, so later tests run in the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Typed with a dot even though the locale's separator is a comma.
            number.setText("12.5");
            number.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertNull(number.getError());
            // The stored value is read as text straight from the table and must keep the dot.
            assertEquals("12.5", DatabaseUtils.stringForQuery(NorbenixDatabaseHelper.getInstance(context).getReadableDatabase(),
                    "select valueDecimal from ChecklistField where inspectionsFieldDefId = 4021", null));
        } finally {
            Locale.setDefault(before);
        }
    }
}
