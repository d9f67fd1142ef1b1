package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.viewchecklistsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checklist.model.ChecklistFilter;
import app.prefs.SessionPreferences;
import uk.co.lantavio.android.snagmasterlite.R;

@RunWith(RobolectricTestRunner.class)
public class ChecklistListSettingsActivityTest {

    /** The option of the row at the position, as the list shows it. */
    private static CheckBox option(ListView list, String tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.listview_cell_settings_checkbox);
            if (box != null && tag.equals(box.getTag())) {
                return box;
            }
        }
        throw new AssertionError(tag + " not listed");
    }

    /** The list settings store the ticked grouping for the project; only the stored one shows ticked. */
    @Test
    public void storesTheChosenGrouping() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ChecklistListSettingsActivity.class);
        intent.putExtra("PROJECT_ID", "1001");
        ChecklistListSettingsActivity activity = Robolectric.buildActivity(ChecklistListSettingsActivity.class, intent)
                .setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(option(list, "groupby:CREATED_DATE").isChecked());

        option(list, "groupby:MANAGER").setChecked(true);

        SessionPreferences settings = new SessionPreferences(context);
        assertEquals(ChecklistFilter.MANAGER, settings.getChecklistTableGroupingOption("1001"));
        assertEquals(ChecklistFilter.CREATED_DATE, settings.getChecklistTableSortingOption("1001"));
        list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(option(list, "groupby:MANAGER").isChecked());
        assertFalse(option(list, "groupby:CREATED_DATE").isChecked());
    }
}
