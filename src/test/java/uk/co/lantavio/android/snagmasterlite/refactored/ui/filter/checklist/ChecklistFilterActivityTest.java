/*
 * Tests that choosing a subcontractor in the checklist filters narrows the checklist list. The
 * test syncs a project from the stub server, selects the synced checklist config in the session,
 * and inserts two checklists at one location with different subcontractor codes. It opens the
 * filter screen, follows its for-result launch into the subcontractor picker, picks the first
 * subcontractor, and hands the picker's result back. It then opens the checklist list with no
 * filter extras. The selection reaches the list only through the shared session preferences, so
 * the list shows the one matching checklist.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.checklist.model.Checklist;
import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import model2.DrawingPlan;
import model2.SnagLocation;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistsubcontractorfilter.ChecklistSubcontractorFilterActivity;

@RunWith(RobolectricTestRunner.class)
public class ChecklistFilterActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Finds a row by comparing each adapter item's string form with the label. An unlisted label
     * throws an AssertionError naming it, so the test fails instead of clicking a wrong row.
     */
    private static int positionOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    /** Choosing a subcontractor in the checklist filters narrows the checklist list to it. */
    @Test
    public void filtersTheChecklistsBySubcontractor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        SessionPreferences session = new SessionPreferences(context);
        RegistryDatabase db = new RegistryDatabase(context);
        // The filter screens and the checklist list read the selected config from the session, so
        // it is set before any screen is built.
        session.setSelectedChecklistConfigChecklistId(config.getChecklistId());
        // The plan and location ids are those of the synced project data.
        DrawingPlan plan = db.getFloorPlanByPlanId("2001");
        SnagLocation kitchen = db.findLookupLocationItem("1001", "Block A", "Ground", "Flat 1", "Kitchen");
        // insertChecklist's return value is passed to findChecklist to get the stored row, which
        // then gets its subcontractor code. The two inserts differ only in number and code.
        db.updateChecklistSubcontractor2(db.findChecklist(db.insertChecklist(config.getChecklistId(), "1001", 1, "inspector",
                kitchen.getId(), "Ian Inspector")), "ACME", "inspector");
        db.updateChecklistSubcontractor2(db.findChecklist(db.insertChecklist(config.getChecklistId(), "1001", 2, "inspector",
                kitchen.getId(), "Ian Inspector")), "SPARK", "inspector");

        // the filters of the plan screen
        Intent intent = new Intent(context, ChecklistFilterActivity.class);
        intent.putExtra("PROJECT_ID", "1001");
        intent.putExtra("FLOORPLAN", plan);
        ChecklistFilterActivity filters = Robolectric.buildActivity(ChecklistFilterActivity.class, intent).setup().get();
        ListView filterList = (ListView) filters.getSupportFragmentManager().findFragmentById(R.id.checklist_filter_fragment).getView();
        // The picker is opened by clicking the subcontractor row, which is still found by its "All
        // Subcontractors" item label.
        filterList.performItemClick(null, positionOf(filterList, "All Subcontractors"), 0);
        ShadowActivity.IntentForResult opened = shadowOf(filters).getNextStartedActivityForResult();
        assertEquals(ChecklistSubcontractorFilterActivity.class.getName(), opened.intent.getComponent().getClassName());

        ChecklistSubcontractorFilterActivity subcontractors = Robolectric
                .buildActivity(ChecklistSubcontractorFilterActivity.class, opened.intent).setup().get();
        ListView subcontractorList = (ListView) subcontractors.getSupportFragmentManager().getFragments().get(0).getView();
        // rows: header, All Subcontractors, header, then one row per subcontractor (ACME before SPARK)
        subcontractorList.performItemClick(null, 3, 0);
        // The pick is saved to the session at once, before any result goes back to the filter
        // screen.
        assertEquals("ACME", session.getSelectedSubcontractor());
        // Delivers the picker's result to the filter screen as if the picker had finished, matched
        // to the intent that started it.
        shadowOf(filters).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(subcontractors).getResultIntent());
        // The adapter item keeps its label while the row's text changes, so the row is found by
        // label and its text is read from a newly built view.
        int subcontractorRow = positionOf(filterList, "All Subcontractors");
        TextView shownSubcontractor = filterList.getAdapter().getView(subcontractorRow, null, filterList)
                .findViewById(R.id.list_item_plan_list_text1);
        // The row now shows the subcontractor's name with its code in brackets.
        assertEquals("Acme Plumbing (ACME)", shownSubcontractor.getText().toString());

        Intent listIntent = new Intent(context, ChecklistListActivity.class);
        listIntent.putExtra("CHECKLIST_CONFIG", config);
        listIntent.putExtra("CHECKLIST_ID", config.getChecklistId());
        listIntent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        // No filter extras are passed; only the session's selected subcontractor narrows this
        // list.
        ChecklistListActivity checklists = Robolectric.buildActivity(ChecklistListActivity.class, listIntent).setup().get();
        ChecklistListFragment shown = (ChecklistListFragment) checklists.getSupportFragmentManager()
                .findFragmentById(R.id.checklistListFragment);
        // Only one of the two inserted checklists is left, the one with the picked code.
        assertEquals(1, shown.getChecklists().size());
        assertEquals("ACME", shown.getChecklists().get(0).getSubcontractorCode());
    }
}
