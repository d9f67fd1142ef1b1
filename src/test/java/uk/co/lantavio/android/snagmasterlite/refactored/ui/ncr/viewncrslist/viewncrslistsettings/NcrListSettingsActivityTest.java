package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.viewncrslistsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.RegistryDatabase;
import app.ncr2.NcrFilter;
import app.prefs.SessionPreferences;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.NcrListActivity;

@RunWith(RobolectricTestRunner.class)
public class NcrListSettingsActivityTest {

    /** J27 settings: the view chosen here narrows the project's NCR list (an NCR raised here is Informal). */
    @Test
    public void viewingFormalNcrsOnlyHidesInformalOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionPreferences session = NcrTestData.downloadProject(context);
        NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-51", "Leaking pipe", "Mary Manager");

        Intent intent = new Intent(context, NcrListSettingsActivity.class);
        intent.putExtra("PROJECT_ID", NcrTestData.PROJECT_ID);
        NcrListSettingsActivity settings = Robolectric.buildActivity(NcrListSettingsActivity.class, intent).setup().get();
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is the "View" header, then All NCR's, Formal, ...
        View formal = rows.getAdapter().getView(2, null, rows);
        ((CheckBox) formal.findViewById(R.id.listview_cell_settings_checkbox)).setChecked(true);
        assertEquals(NcrFilter.FORMAL, session.getChecklistTableViewOption2(NcrTestData.PROJECT_ID));

        Intent listIntent = new Intent(context, NcrListActivity.class);
        listIntent.putExtra("PROJECT_ID", NcrTestData.PROJECT_ID);
        NcrListActivity list = Robolectric.buildActivity(NcrListActivity.class, listIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = list.findViewById(R.id.fragment_ncr_list_no_ncrs_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No Formal\nNCR's\nfound", message.getText().toString());
    }
}
