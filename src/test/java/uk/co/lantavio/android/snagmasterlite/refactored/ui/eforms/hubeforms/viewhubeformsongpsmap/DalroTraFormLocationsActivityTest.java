/*
 * Tests the GPS map's hand-off to the hub list with Robolectric. While the StubServer runs, the
 * test connects, selects the hub registry in the session and downloads its form. It then calls
 * onFormLocationsLoaded directly, as if the map had loaded that form. It checks that the map
 * starts DalroTraListActivity with IS_GPS_LIST set, and then launches that same intent to check
 * the list's title and rows.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformsongpsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.form3.WelsaZa;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.DalroTraListActivity;

@RunWith(RobolectricTestRunner.class)
public class DalroTraFormLocationsActivityTest {

    /** J30f: the hub e-forms picked on the GPS map open as a list of the chosen hub registry. */
    @Test
    public void opensTheFormsPickedOnTheMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = HubFormTestData.startServer();
        List<WelsaZa> picked;
        try {
            HubFormTestData.connect(context, server);
            // The map's intent carries only the project id, so the registry is selected in the
            // session here, before the activity is created.
            new SessionPreferences(context).setSelectedDalroTraId(HubFormTestData.DEF_ID);
            // downloadForms yields one form here; it is wrapped in a list because
            // onFormLocationsLoaded takes a list.
            picked = new ArrayList<>(Collections.singletonList(HubFormTestData.downloadForms(context, server)));
        } finally {
            server.stop();
        }

        // the extras the project's GPS map item sets
        Intent intent = new Intent(context, DalroTraFormLocationsActivity.class);
        intent.putExtra("PROJECT_ID", HubFormTestData.PROJECT_ID);
        // Only create() runs, not the full setup, so the map's own lifecycle does not drive any
        // loading. The direct onFormLocationsLoaded call below supplies the forms instead.
        DalroTraFormLocationsActivity map = Robolectric.buildActivity(DalroTraFormLocationsActivity.class, intent).create().get();

        map.onFormLocationsLoaded(picked);

        // The list intent is read from the activities the map started for a result.
        Intent list = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(DalroTraListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("IS_GPS_LIST", false));
        // The captured intent is launched unchanged, so the title and rows reflect exactly what
        // the map put into it.
        DalroTraListActivity gpsList = Robolectric.buildActivity(DalroTraListActivity.class, list).setup().get();
        assertEquals("Gps Forms", gpsList.getTitle().toString());
        RecyclerView rows = gpsList.findViewById(R.id.registry_list_recycler_view);
        // Two rows are expected: a header and the one picked form, the same shape the list shows
        // after a refresh.
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
