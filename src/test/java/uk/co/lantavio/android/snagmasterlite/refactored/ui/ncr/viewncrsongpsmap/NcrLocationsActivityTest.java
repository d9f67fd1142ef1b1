/*
 * Robolectric test of the NCR GPS map screen and its hand-off to the list. The map opens with
 * IS_NCR_LIST, the serialized NCRs to plot and the project id, and hosts an NcrLocationsFragment.
 * When it is asked to show a cluster's NCRs, it starts the NCR list with them. The test then
 * builds that list from the started Intent and checks its title and rows.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrsongpsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.RegistryDatabase;
import app.locations.NcrLocationsFragment;
import app.ncr2.Ncr;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.NcrListActivity;

@RunWith(RobolectricTestRunner.class)
public class NcrLocationsActivityTest {

    /** The GPS map: the NCRs of a tapped cluster open as their own list. */
    @Test
    public void aClusterOpensItsNcrsAsAList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        Ncr ncr = NcrTestData.raiseNcr(db, "x-local-71", "Leaking pipe", "Mary Manager");
        NcrTestData.raiseNcr(db, "x-local-72", "Cracked tile", "Ian Inspector");
        // A one-NCR cluster; the second NCR raised stays out of it, so the list can show that only
        // the cluster is passed on.
        List<Ncr> cluster = new ArrayList<>(Collections.singletonList(ncr));

        // As the NCR list opens it.
        Intent intent = new Intent(context, NcrLocationsActivity.class);
        intent.putExtra("IS_NCR_LIST", true);
        // The cast selects the Serializable overload of putExtra for the list.
        intent.putExtra("NCR_ITEMS_FOR_GPS_MAPPING", (Serializable) cluster);
        intent.putExtra("PROJECT_ID", NcrTestData.PROJECT_ID);
        NcrLocationsActivity map = Robolectric.buildActivity(NcrLocationsActivity.class, intent).setup().get();
        assertTrue(map.getSupportFragmentManager().findFragmentByTag("NcrLocationsFragment") instanceof NcrLocationsFragment);
        assertEquals("Ncr Locations", map.getTitle().toString());

        // Called directly, as a tap on a cluster would; it starts the list screen.
        map.showNcrLocations(cluster);
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(NcrListActivity.class.getName(), started.getComponent().getClassName());
        // The started Intent is fed to a real list activity to check what it receives.
        NcrListActivity list = Robolectric.buildActivity(NcrListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Gps Ncr", list.getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.ncr_list_recycler_view);
        // Two items: a date header and the one NCR of the cluster, without the project's other
        // NCR.
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
