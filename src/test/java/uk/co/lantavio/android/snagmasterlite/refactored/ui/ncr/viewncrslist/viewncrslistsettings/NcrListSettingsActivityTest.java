/*
 * Robolectric test of the NCR list settings screen and its effect on the list. The settings screen
 * writes the tapped view and grouping options straight into SessionPreferences for the project.
 * The list, paused while settings are open, rereads them when it resumes. One ActivityController
 * keeps the list alive, so the test can pause it, change a setting, resume it and inspect the
 * regrouped or filtered rows.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.viewncrslistsettings;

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

import app.database.RegistryDatabase;
import app.ncr2.NcrFilter;
import app.prefs.SessionPreferences;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.NcrListActivity;

@RunWith(RobolectricTestRunner.class)
public class NcrListSettingsActivityTest {

    /** Whether the row at the position shows its tick. */
    private static boolean ticked(ListView list, int position) {
        // getView builds a fresh row from the adapter's current state, so the box reflects the
        // stored option; a hidden box counts as unticked even if it is checked.
        CheckBox box = list.getAdapter().getView(position, null, list).findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    private static void tap(ListView list, int position) {
        // Fires the list's item click listener with a freshly built row, using the position as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The settings, opened from the list: the tapped grouping and view are stored and ticked, the
     * list regroups by category, and the Formal view hides the NCR raised here (an Informal one).
     */
    @Test
    public void theTappedGroupingAndViewShapeTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionPreferences session = NcrTestData.downloadProject(context);
        NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-51", "Leaking pipe", "Mary Manager");
        Intent listIntent = new Intent(context, NcrListActivity.class);
        listIntent.putExtra("PROJECT_ID", NcrTestData.PROJECT_ID);
        ActivityController<NcrListActivity> list = Robolectric.buildActivity(NcrListActivity.class, listIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings Intent is captured from the list's own menu tap, so the settings screen
        // gets exactly the extras the list sends.
        shadowOf(list.get()).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Pausing stands for the list going behind the settings screen; the later resume makes it
        // reload with the new options.
        list.pause();

        NcrListSettingsActivity settings = Robolectric.buildActivity(NcrListSettingsActivity.class, intent).setup().get();
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Rows: View header, All NCR's (1) ... Closed (5), Group by header, Date of Occurrence (7), Category (8).
        assertTrue(ticked(rows, 7));
        assertEquals("Category", rows.getAdapter().getItem(8));
        tap(rows, 8);
        // The tap stores the option at once, while the settings screen is still open.
        assertEquals(NcrFilter.CATEGORY, session.getNcrTableGroupingOption(NcrTestData.PROJECT_ID));
        // Grouping options are exclusive: ticking Category clears Date of Occurrence.
        assertTrue(ticked(rows, 8));
        assertFalse(ticked(rows, 7));
        // Resuming and idling reload the list with the category grouping.
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ncrs = list.get().findViewById(R.id.ncr_list_recycler_view);
        // Laid out so the view holders exist for the lookup below.
        ncrs.measure(0, 0);
        ncrs.layout(0, 0, 1000, 2000);
        TextView header = ncrs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_header_title);
        // Grouped by category, the first header is the NCR's category name.
        assertEquals("Workmanship", header.getText().toString());

        list.pause();
        // Position 2 is the Formal view, the first choice after All NCR's.
        tap(rows, 2);
        assertEquals(NcrFilter.FORMAL, session.getChecklistTableViewOption2(NcrTestData.PROJECT_ID));
        assertTrue(ticked(rows, 2));
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = list.get().findViewById(R.id.fragment_ncr_list_no_ncrs_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The only NCR is Informal, so the Formal view finds none, and the empty message names the
        // view.
        assertEquals("No Formal\nNCR's\nfound", message.getText().toString());
    }
}
