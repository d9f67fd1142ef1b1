/*
 * Tests that a category chosen in the snag category filter is kept and shown back on the filter
 * list. A StubServer is started before each test and stopped after it. The test logs in, downloads
 * the project, opens the filter screen and taps the row under the "Priority" header. It builds the
 * category screen from the recorded intent, taps its first category, and hands the category
 * screen's result back to the filter screen with receiveResult. Finally it rebuilds the row's view
 * to read the text now shown.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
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

import java.util.Map;

import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory1filter.CategoryFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started before each test because SnagTestData's login and download run against it.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Scans the adapter from position 0 and returns the first position whose item equals the text.
     * For example, if "Priority" is the item at position 4, it returns 4. If nothing matches, it
     * throws AssertionError naming the text, so the test fails with a message rather than using a
     * bad index.
     */
    private static int positionOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Calling equals on the text means a null or non-String item simply does not match.
            if (text.equals(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * The category filter, opened from the filter list, keeps the category chosen, and the
     * filter list shows it.
     */
    @Test
    public void categoryChosenInItsFilterIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionPreferences session = SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);

        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        intent.putExtra("FLOORPLAN", SnagTestData.plan(context));
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        FilterFragment filterFragment = (FilterFragment) filters.getSupportFragmentManager().findFragmentById(R.id.filterFragment);
        ListView filterList = (ListView) filterFragment.getView();
        // The project names its first category "Priority"; the row under that header opens it.
        int row = positionOf(filterList, "Priority") + 1;
        filterList.performItemClick(null, row, 0);

        // The whole record is kept because its intent is handed back with the result later on.
        ShadowActivity.IntentForResult started = shadowOf(filters).getNextStartedActivityForResult();
        assertEquals(CategoryFilterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SnagTestData.PROJECT_ID, started.intent.getStringExtra("PROJECT_ID"));

        CategoryFilterActivity categories = Robolectric.buildActivity(CategoryFilterActivity.class, started.intent).setup().get();
        // The first fragment of the category screen is taken as the one holding the list.
        ListView categoryList = (ListView) categories.getSupportFragmentManager().getFragments().get(0).getView();
        // Rows: header "All", "All Priority", header "Select Priority", then the categories of the
        // project's snags in the chosen section (the seed's issued snag is "Medium").
        Map<?, ?> option = (Map<?, ?>) categoryList.getAdapter().getItem(3);
        categoryList.performItemClick(null, 3, 0);

        assertEquals("Medium", option.get("category"));
        assertEquals("Medium", session.getSelectedCategory());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());

        // receiveResult gives the filter screen the category screen's result intent as the answer
        // to the recorded request.
        shadowOf(filters).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // Asking the adapter for a fresh view of the row, with no view to reuse, shows what the
        // adapter holds after the result rather than a stale child of the list.
        TextView shown = filterList.getAdapter().getView(row, null, filterList).findViewById(R.id.list_item_plan_list_text1);
        assertEquals("Medium", shown.getText().toString());
    }
}
