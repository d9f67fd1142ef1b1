/*
 * Tests the form list of one registry. setUp logs in to a fresh stub server and downloads the
 * registry definition, and openList builds the list screen from it with the project id. The list
 * starts empty and fills only when the refresh menu item is handled and the background work has
 * settled. One test checks a good refresh. The other stops the server first and checks that the
 * list, the stored sync time and the search view stay as they were.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.prefs.SessionPreferences;

import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;

@RunWith(RobolectricTestRunner.class)
public class RegistryListActivityTest {

    private StubServer server;
    private Context context;
    /**
     * Downloaded again in every setUp, after logIn, so each test uses the definition the current
     * server serves.
     */
    private RegistryDefinition registry;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
        registry = EFormTestData.downloadDefinitions(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RegistryListActivity openList() {
        Intent intent = new Intent(context, RegistryListActivity.class);
        intent.putExtra("REGISTRY", registry);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        return Robolectric.buildActivity(RegistryListActivity.class, intent).setup().get();
    }

    /** The row the list shows at a position, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** J30a: the list of a registry, refreshed from the server, shows the server's form. */
    @Test
    public void refreshShowsTheFormsOnTheServer() throws Exception {
        RegistryListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.registry_list_recycler_view);
        assertEquals("Permit to work registry", activity.getTitle().toString());
        // Opening the list alone fetches nothing; the empty adapter shows that rows come only from
        // a refresh.
        assertEquals(0, list.getAdapter().getItemCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        EFormTestData.settle();

        // One group header and the form's row.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("PTW-1", ((TextView) row(list, 1).findViewById(R.id.registry_form_title_text_view)).getText().toString());
    }

    /** A refresh that cannot reach the server says why, keeps the list and records no sync time. */
    @Test
    public void failedRefreshKeepsTheListAndItsDate() throws Exception {
        RegistryListActivity activity = openList();
        // The server is stopped after the list has opened, so only the refresh fails.
        server.stop();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        EFormTestData.settle();

        // Only the presence of a toast is checked, not its wording.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.registry_list_recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        // The epoch date is what the session returns for this definition when no sync time has
        // been stored.
        assertEquals(new Date(0), new SessionPreferences(context).getLastFormSyncedSince(EFormTestData.DEF_ID));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registry_search_view).getVisibility());
    }
}
