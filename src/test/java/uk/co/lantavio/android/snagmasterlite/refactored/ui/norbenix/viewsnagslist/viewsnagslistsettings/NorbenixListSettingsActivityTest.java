/*
 * Robolectric test of NorbenixListSettingsActivity. It opens the activity for the test project
 * after a login and download against a fresh StubServer. Two row taps in the settings fragment's
 * ListView must store the matching group-by and sort-by options in SessionPreferences for that
 * project.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.viewsnagslistsettings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.SessionPreferences;
import model2.SnagGroupBy;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class NorbenixListSettingsActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list settings store the chosen group by and sort by for the project. */
    @Test
    public void storesGroupingAndSorting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The SessionPreferences returned by logIn is the object the settings are read back from
        // below.
        SessionPreferences session = SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);

        Intent intent = new Intent(context, NorbenixListSettingsActivity.class);
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        NorbenixListSettingsActivity activity = Robolectric.buildActivity(NorbenixListSettingsActivity.class, intent).setup().get();
        // The settings fragment is taken as the first fragment the activity's manager holds, and
        // its root view is the ListView itself.
        NorbenixListSettingsFragment fragment = (NorbenixListSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) fragment.getView();

        // Rows: header "Group by", None, Sub-contractor, Package, Due date, Manager, Priority,
        // Cause, then header "Sort by" and the same options (both categories are shown).
        list.performItemClick(null, 4, 0);
        // Counting from the header at position 0: None is 1 and Due date is 4, which gives
        // DUE_DATE. The Sort by header is at 8 and its None at 9, so 9 + 6 lands on Cause at 15,
        // which gives CATEGORY2.
        list.performItemClick(null, 9 + 6, 0);

        assertEquals(SnagGroupBy.DUE_DATE, session.getTableGroupingOption(SnagTestData.PROJECT_ID));
        assertEquals(SnagGroupBy.CATEGORY2, session.getTableSortingOption(SnagTestData.PROJECT_ID));
    }
}
