/*
 * Tests the hub registry list settings with Robolectric. The test connects to a StubServer only to
 * obtain the hub registry, and it stops the server before the settings screen opens, so nothing
 * after that point can reach the network. It taps one row in the grouping section and one in the
 * sorting section of the settings fragment's ListView. It then reads both choices back from
 * SessionPreferences, which keeps them per DalroTra id and project id.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.viewhubeformslistsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.form2.ProjectForm;
import app.model.types.ListColumn;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;

@RunWith(RobolectricTestRunner.class)
public class DalroTraListSettingsActivityTest {

    /** J30f: the list settings keep the chosen grouping and sorting for this hub registry. */
    @Test
    public void keepsTheChosenGroupingAndSorting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = HubFormTestData.startServer();
        ProjectForm diary;
        try {
            diary = HubFormTestData.connect(context, server);
        } finally {
            server.stop();
        }

        SessionPreferences session = new SessionPreferences(context);
        // the extras the list's settings item sets
        Intent intent = new Intent(context, DalroTraListSettingsActivity.class);
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        DalroTraListSettingsActivity settings = Robolectric.buildActivity(DalroTraListSettingsActivity.class, intent).setup().get();
        // The cast relies on the root view of the fragment tagged "DalroTraListSettingsFragment"
        // being the ListView itself.
        ListView options = (ListView) settings.getSupportFragmentManager().findFragmentByTag("DalroTraListSettingsFragment").getView();

        // "Group by" header, Date Created, Form State, ...
        assertEquals("Form State", options.getItemAtPosition(2));
        shadowOf(options).performItemClick(2);
        // "Form State" appears in both sections, so the search walks up from the last row to find
        // the sorting entry first. If the sorting section lacked it, the walk would stop at the
        // grouping row at position 2 and click it a second time.
        int sortFormState = options.getCount() - 1;
        while (!"Form State".equals(options.getItemAtPosition(sortFormState))) {
            sortFormState--;
        }
        shadowOf(options).performItemClick(sortFormState);

        // The same label was tapped in both sections, so both stored options must be the same
        // ListColumn constant, the second in declaration order.
        assertEquals(ListColumn.values()[1], session.getDalroTraTableGroupingOption(diary.getDalroTraId(), diary.getProjectId()));
        assertEquals(ListColumn.values()[1], session.getDalroTraTableSortingOption(diary.getDalroTraId(), diary.getProjectId()));
    }
}
