/*
 * Tests the NCR manager filter. The project is downloaded and two NCRs are raised with different
 * managers, then the filter screen is opened on plan 2001 and its "All Managers" row is tapped.
 * The manager filter activity is built from the started intent, the main looper is idled so its
 * list is ready, and a manager is picked. The test checks that the session keeps that name and the
 * screen finishes with RESULT_OK. This flow reads the start with getNextStartedActivity, not the
 * for-result variant.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr.viewncroriginatorfilter.NcrOriginatorFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;

@RunWith(RobolectricTestRunner.class)
public class NcrFilterActivityTest {

    /** The NCR filters of a plan open the manager filter, which lists the plan's managers and keeps the one chosen. */
    @Test
    public void filtersTheNcrsByManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // downloadProject ends in NcrTestData.logIn, which deletes the project's earlier NCRs, so
        // only the two NCRs raised below are listed.
        SessionPreferences session = NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        // Two NCRs with different managers give the manager list exactly two names.
        NcrTestData.raiseNcr(db, "x-local-41", "Leaking pipe", "Mary Manager");
        NcrTestData.raiseNcr(db, "x-local-42", "Cracked tile", "Ian Inspector");

        Intent intent = new Intent(context, NcrFilterActivity.class);
        intent.putExtra("PROJECT_ID", NcrTestData.PROJECT_ID);
        // Plan 2001 exists in the database only after downloadProject has stored the project data.
        intent.putExtra("FLOORPLAN", db.getFloorPlanByPlanId("2001"));
        NcrFilterActivity filters = Robolectric.buildActivity(NcrFilterActivity.class, intent).setup().get();
        ListView filterList = (ListView) filters.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // Row 0 is the "Manager" header, row 1 "All Managers".
        filterList.performItemClick(null, 1, 1);
        Intent started = shadowOf(filters).getNextStartedActivity();
        assertEquals(NcrOriginatorFilterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NcrTestData.PROJECT_ID, started.getStringExtra("PROJECT_ID"));

        NcrOriginatorFilterActivity managers = Robolectric.buildActivity(NcrOriginatorFilterActivity.class, started).setup().get();
        // Idling the main looper runs work posted during setup, so the manager list is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView managerList = (ListView) managers.getSupportFragmentManager()
                .findFragmentByTag("NcrOriginatorFilterFragment").getView();
        // "All" header, "All Managers", "Select Manager" header, then the managers by name.
        assertEquals(5, managerList.getAdapter().getCount());
        // The managers are listed by name, so the manager of the second NCR sorts first and lands
        // at position 3.
        assertEquals("Ian Inspector", ((Map<?, ?>) managerList.getAdapter().getItem(3)).get("originator"));
        managerList.performItemClick(null, 3, 3);

        // The session keeps the manager's name, which is the same value as the tapped row's
        // "originator" entry.
        assertEquals("Ian Inspector", session.getSelectedOriginator());
        assertTrue(managers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(managers).getResultCode());
    }
}
