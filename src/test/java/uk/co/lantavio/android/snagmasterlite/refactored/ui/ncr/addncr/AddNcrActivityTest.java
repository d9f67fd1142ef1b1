/*
 * Robolectric tests that drive the add/edit NCR screen through its own callbacks, then check what
 * it saved, showed or kept. Each test first loads the project's test data, then opens the screen
 * through opened(), which builds the launch intent and idles the main looper. Results are read
 * back from RegistryDatabase's pending NCRs, from the screen's getters, or from dialogs and
 * started intents. The controller returned by opened() is kept only where a test must recreate the
 * screen, as a rotation does. The tests for editing store an NCR first, then open the screen with
 * that NCR's local id.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import app.database.RegistryDatabase;
import app.ncr2.Ncr;
import model2.SnagLocation;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;

@RunWith(RobolectricTestRunner.class)
public class AddNcrActivityTest {

    /**
     * Returns just the running activity, for tests that never recreate it.
     */
    private AddNcrActivity open(Context context, String editNcrId) {
        return opened(context, editNcrId).get();
    }

    private ActivityController<AddNcrActivity> opened(Context context, String editNcrId) {
        // As the NCR list opens it.
        Intent intent = new Intent(context, AddNcrActivity.class);
        intent.putExtra("projectId", NcrTestData.PROJECT_ID);
        // With an id, the screen loads that stored NCR for editing; the tests that pass null raise
        // a new one.
        if (editNcrId != null) {
            intent.putExtra("editLocalNcrId", editNcrId);
        }
        // setup() takes the activity through create, start and resume, so its form is laid out
        // before the test touches it.
        ActivityController<AddNcrActivity> controller = Robolectric.buildActivity(AddNcrActivity.class, intent).setup();
        // Runs work posted to the main thread, such as fragment transactions, so dialogs and lists
        // exist before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A new NCR with location, title, manager, category, package, details and target date is
     * saved for upload.
     */
    @Test
    public void raisesANewNcr() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must come before opening, or the signee, trade package and location lookups below find
        // no rows.
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        AddNcrActivity activity = open(context, null);

        // The location: the NCR Location row, the plan group Block A, its plan, the kitchen.
        RecyclerView form = activity.findViewById(R.id.ncr_add_recycler_view);
        // Position 1 is the NCR Location row; the click opens the first of the location pickers.
        form.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Lets the picker dialog appear before pick() selects from it.
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestData.pick(activity, 0);
        HomeTestData.pick(activity, 0);
        HomeTestData.pick(activity, 0);
        // The name joins the last two location levels, so choosing Flat 1 and then Kitchen gives
        // "Flat 1: Kitchen".
        assertEquals("Flat 1: Kitchen", activity.getLocationName());
        // The title: the form's text dialog hands it back to the form.
        enterTitle(activity, "Leaking pipe");
        // Delivers the dialog's result to the form before the other fields are set.
        shadowOf(Looper.getMainLooper()).idle();
        // What the manager, category and package pickers and the details and date screens hand back.
        activity.onSigneeSelected(db.getSigneeByName(NcrTestData.PROJECT_ID, "Mary Manager"));
        // The first category under "Work" is saved as "Workmanship", as asserted below.
        activity.onSyveLixSelected(activity.getNcrCategories("Work").get(0));
        activity.onTradePackageSelected(db.findTradePackageByCodes(NcrTestData.PROJECT_ID, "PL01", "ACME"));
        activity.saveDescription("Water under the sink");
        activity.onDateSelected(new Date());
        // The form's menu offers Save, and its tap saves.
        RoboMenu menu = new RoboMenu(context);
        activity.onCreateOptionsMenu(menu);
        // Visibility of Save is decided here, so it has to run before the assertion.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_ncr_save).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_ncr_save));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one pending item shows that the save wrote a single NCR.
        List<Ncr> pending = db.getPendingNcrItems();
        assertEquals(1, pending.size());
        Ncr ncr = pending.get(0);
        assertEquals("Leaking pipe", ncr.getTitle());
        assertEquals("Mary Manager", ncr.getRecordedBy());
        assertEquals("Workmanship", ncr.getCategory());
        assertEquals("PL01", ncr.getTradePackageCode());
        assertEquals("ACME", ncr.getSubcontractorCode());
        assertEquals("Water under the sink", ncr.getDetails());
        // A newly raised NCR is stored with the status "Informal".
        assertEquals("Informal", ncr.getStatus());
        assertEquals("Kitchen", ncr.getLocationD());
        // "2001" is the plan id of the kitchen's plan, carried over from the chosen location.
        assertEquals("2001", ncr.getFloorPlanId());
        assertTrue(ncr.getNcrItemId().startsWith("x-local-"));
    }

    /**
     * Location services that can't connect show Play services' error dialog; turning the device
     * (the screen made again) does not crash on the dialog the new screen has not got.
     */
    @Test
    public void turningTheScreenWithThePlayServicesErrorShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        ActivityController<AddNcrActivity> controller = opened(context, null);
        // SERVICE_MISSING makes the connection fail in a way that shows Play services' error
        // dialog.
        controller.get().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        shadowOf(Looper.getMainLooper()).idle();
        // The error dialog is held by a DialogFragment tagged "Location Updates".
        assertTrue(((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Location Updates")).getDialog().isShowing());

        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The recreated screen has no such fragment, so the dialog is not brought back.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("Location Updates"));
    }

    @Test
    public void missingValuesAreListedAndNothingIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        AddNcrActivity activity = open(context, null);
        // Only the details are filled in, so every other required field should be reported.
        activity.saveDescription("Water under the sink");

        // Goes through the menu handling, just as a tap on Save would.
        shadowOf(activity).clickMenuItem(R.id.action_ncr_save);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Each missing field appears on its own line, prefixed "- ", in this order.
        assertTrue(message.contains("- Managed by\n- NCR title\n- Category\n- Raised against\n"));
        assertFalse(message.contains("- NCR details"));
        assertTrue(message.contains("- Target date"));
        assertFalse(activity.isFinishing());
        // Nothing may be stored while required values are missing.
        assertTrue(new RegistryDatabase(context).getPendingNcrItems().isEmpty());
    }

    @Test
    public void editingLoadsTheStoredNcr() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        // Stores a local NCR with this id, title and manager; the other expected values below come
        // from the same test data.
        NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-7", "Cracked tile", "Ian Inspector");

        AddNcrActivity activity = open(context, "x-local-7");

        assertTrue(activity.isEditing());
        assertEquals("Cracked tile", activity.getNcrTitle());
        assertEquals("Ian Inspector", activity.getManagedBy());
        assertEquals("Workmanship", activity.getSyveLix());
        // The raised-against text is the trade package's name with its code in brackets.
        assertEquals("Plumbing (PL01)", activity.getRaisedAgainst());
        assertEquals("Details of Cracked tile", activity.getDetails());
    }

    /** The location is optional: an NCR raised without one opens for editing, with no location. */
    @Test
    public void editsAnNcrRaisedWithoutALocation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        // The location and plan arguments are null, so the stored NCR has neither.
        db.insertNcrItem("manager", "x-local-8", NcrTestData.PROJECT_ID, "Loose handrail",
                db.getSigneeByName(NcrTestData.PROJECT_ID, "Mary Manager"),
                db.findTradePackageByCodes(NcrTestData.PROJECT_ID, "PL01", "ACME"), null, null, "Handrail moves",
                db.getNcrCategories(1, "Workmanship").get(0), -1, -1, null, new Date());

        AddNcrActivity activity = open(context, "x-local-8");

        assertTrue(activity.isEditing());
        assertEquals("Loose handrail", activity.getNcrTitle());
        // Without a stored location the screen reports no location name at all.
        assertNull(activity.getLocationName());
    }

    /** A title changed and a pinpoint set while editing survive the screen being recreated (a rotation). */
    @Test
    public void recreatingKeepsTheUsersChanges() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-7", "Cracked tile", "Ian Inspector");
        ActivityController<AddNcrActivity> controller = opened(context, "x-local-7");
        AddNcrActivity activity = controller.get();
        enterTitle(activity, "Broken tile");
        // The pinpoint: the plan opens, a tap on it, back to the form.
        activity.onPinpointClicked();
        shadowOf(Looper.getMainLooper()).idle();
        // Pinpoint (10, 10) on the plan; the third argument is left null.
        activity.onPlanPointSelected(10, 10, null);
        // Back leaves the plan and returns to the form with the pinpoint set.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() hands back a new instance, so the getters must be read from that one.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Broken tile", activity.getNcrTitle());
        assertTrue(activity.hasPinpoint());
    }

    /** With no pinpoint set, the plan still centres on the chosen location after the screen is recreated. */
    @Test
    public void recreatingWithoutAPinpointKeepsTheLocationsPoint() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        ActivityController<AddNcrActivity> controller = opened(context, null);
        AddNcrActivity activity = controller.get();
        // A location is chosen but no pinpoint is tapped.
        activity.onLocationSelected(new RegistryDatabase(context).findLookupLocationItem(NcrTestData.PROJECT_ID,
                "Block A", "Ground", "Flat 1", "Kitchen"));

        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        // (130, 150) is the kitchen's tag point on plan 2001; PointF equality compares x and y.
        assertEquals(new PointF(130, 150), activity.getPinpointLocation());
    }

    /**
     * An NCR stored with a location but no plan, and one whose stored location has since gone
     * from the project, can each be edited and given a camera photo.
     */
    @Test
    public void addsAPhotoToAnNcrWithoutAPlanOrWhoseLocationHasGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        SnagLocation kitchen = db.findLookupLocationItem(NcrTestData.PROJECT_ID, "Block A", "Ground", "Flat 1", "Kitchen");
        // Stored with the kitchen as its location but with a null plan.
        db.insertNcrItem("manager", "x-local-9", NcrTestData.PROJECT_ID, "Chipped worktop",
                db.getSigneeByName(NcrTestData.PROJECT_ID, "Mary Manager"),
                db.findTradePackageByCodes(NcrTestData.PROJECT_ID, "PL01", "ACME"), kitchen, null,
                "Worktop edge chipped", db.getNcrCategories(1, "Workmanship").get(0), -1, -1, null, new Date());
        // Renaming the location in memory makes the next NCR refer to a "Pantry" that the project
        // does not have.
        kitchen.setLocationD("Pantry");
        // Stored against plan 2001 but with the missing "Pantry" location.
        db.insertNcrItem("manager", "x-local-10", NcrTestData.PROJECT_ID, "Damp patch",
                db.getSigneeByName(NcrTestData.PROJECT_ID, "Mary Manager"),
                db.findTradePackageByCodes(NcrTestData.PROJECT_ID, "PL01", "ACME"), kitchen, null,
                "Damp on the wall", db.getNcrCategories(1, "Workmanship").get(0), -1, -1,
                db.getFloorPlanByPlanId("2001"), new Date());

        // Both NCRs must go through the same photo path to the camera.
        for (String ncrId : new String[] {"x-local-9", "x-local-10"}) {
            AddNcrActivity activity = open(context, ncrId);
            activity.onAddPhotoClicked();
            // The first choice in the photo dialog starts the camera screen.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            // Neither NCR hands the camera a current location.
            assertNull(camera.getStringExtra("CURRENT_LOCATION"));
        }
    }

    /** Types the title in the form's text dialog, which hands it back to the form. */
    private static void enterTitle(AddNcrActivity activity, String title) {
        // Opens the title dialog; the click handler is given no view.
        activity.onTitleClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The title dialog is the DialogFragment tagged "ncrTitleTextDialog".
        AlertDialog titleDialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ncrTitleTextDialog")).getDialog();
        ((EditText) titleDialog.findViewById(R.id.edit_text)).setText(title);
        // The positive button passes the typed text back to the form as the NCR title.
        titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
