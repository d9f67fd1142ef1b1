/*
 * A Robolectric test of ChecklistListSettingsActivity, opened from the checklist list's settings
 * menu item. It keeps the list's ActivityController so that it can pause the list while the
 * settings are in front and resume it afterwards, as happens when a user goes back. The test
 * checks three things in turn: the tick state of the settings rows, the grouping saved in
 * SessionPreferences for the project, and the header that the resumed list draws.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.viewchecklistsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistFilter;
import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListActivity;

@RunWith(RobolectricTestRunner.class)
public class ChecklistListSettingsActivityTest {

    /** Whether the row at the position shows its tick. */
    private static boolean ticked(ListView list, int position) {
        // Builds a new row view from the adapter instead of reading an on-screen child, so the
        // result reflects the adapter's current state, even after a click.
        CheckBox box = list.getAdapter().getView(position, null, list).findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
        // A hidden checkbox counts as unticked, whatever its checked state.
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    /**
     * The settings, opened from the list: the tapped grouping is stored for the project, only its
     * row is ticked, and the list back in front is grouped by it.
     */
    @Test
    public void groupsTheListByTheTappedOption() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server is needed only for the sync, so it is stopped in finally straight after, even
        // if the sync fails.
        StubServer server = StubServer.start(0);
        Checklist config;
        try {
            config = ChecklistTestData.syncProject(context, server);
        } finally {
            server.stop();
        }
        new RegistryDatabase(context).insertChecklist(config.getChecklistId(), config.getProjectId(), 1, "inspector", -1, "Ian Inspector");
        Intent intent = new Intent(context, ChecklistListActivity.class);
        intent.putExtra("CHECKLIST_CONFIG", config);
        intent.putExtra("CHECKLIST_ID", config.getChecklistId());
        intent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        // The controller is kept, rather than only the activity, so the test can pause and resume
        // the list.
        ActivityController<ChecklistListActivity> list = Robolectric.buildActivity(ChecklistListActivity.class, intent).setup();
        shadowOf(list.get()).clickMenuItem(R.id.settings);
        // The settings menu item starts the settings screen, and its intent is reused to build
        // that screen with the list's own extras.
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        // Pausing the list here means that the resume below runs its onResume, which is when it
        // picks up the new grouping.
        list.pause();

        ChecklistListSettingsActivity activity = Robolectric.buildActivity(ChecklistListSettingsActivity.class, started)
                .setup().get();
        // The ListView is the first child of the content frame.
        ListView rows = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Rows: View header, 3 views, Group by header (4), Date Created (5) ... Subcontractor (14).
        assertTrue(ticked(rows, 5));
        assertEquals("Subcontractor", rows.getAdapter().getItem(14));
        // The tap passes 14 as both the position and the id, as the adapter reports a plain click
        // would.
        rows.performItemClick(rows.getAdapter().getView(14, null, rows), 14, 14);

        // The grouping is stored per project, here under "1001".
        assertEquals(ChecklistFilter.SUBCONTRACTOR, new SessionPreferences(context).getChecklistTableGroupingOption("1001"));
        assertTrue(ticked(rows, 14));
        assertFalse(ticked(rows, 5));
        // Idling after the resume lets the list rebind with the stored grouping before its rows
        // are laid out.
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView checklists = list.get().findViewById(R.id.checklist_list_recycler_view);
        checklists.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        checklists.layout(0, 0, 1000, 2000);
        TextView header = checklists.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_header_title);
        // Grouped by subcontractor, the first row is a header, and the single checklist falls
        // under "UNASSIGNED".
        assertEquals("UNASSIGNED", header.getText().toString());
    }
}
