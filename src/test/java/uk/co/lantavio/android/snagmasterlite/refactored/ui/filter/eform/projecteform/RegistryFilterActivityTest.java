/*
 * Runs the project e-form status filter from start to finish against a StubServer started fresh
 * for each test. The test logs in, downloads definitions and forms, selects the register, and
 * opens the filter screen with the project id and floor plan. It taps the status "All" row and
 * builds the status filter activity from the intent that tap recorded. It then picks "Open" and
 * checks that the session keeps the lowercase status and the screen finishes with RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.Map;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformstatusfilter.RegistryStatusFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformstatusfilter.RegistryStatusFilterFragment;

@RunWith(RobolectricTestRunner.class)
public class RegistryFilterActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the test body, because the login and download
        // helpers are all given it.
        server = EFormTestData.startServer();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test's server lives only as long as that test.
        server.stop();
    }

    /** J30c: the e-form filters of a plan: picking "Open" keeps only the open forms. */
    @Test
    public void filtersTheFormsByStatus() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionPreferences session = EFormTestData.logIn(context, server);
        // The definitions come first because downloadForms and setSelectedRegistryId both need the
        // RegistryDefinition returned here.
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        // The single downloaded form is why the status list below offers "Open" and no "Closed".
        EFormTestData.downloadForms(context, server, registry);
        // The register picked on the plan, whose filters the plan's filter button opens.
        session.setSelectedRegistryId(registry.getRegistryId());
        Intent intent = new Intent(context, RegistryFilterActivity.class);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        // The floor plan is read from the local database after the downloads, so the extra holds
        // the stored plan.
        intent.putExtra("FLOORPLAN", new RegistryDatabase(context).getFloorPlanByPlanId(EFormTestData.PLAN_ID));
        RegistryFilterActivity filters = Robolectric.buildActivity(RegistryFilterActivity.class, intent).setup().get();
        ListView summary = (ListView) ((RegistryFilterFragment) filters.getSupportFragmentManager()
                .findFragmentById(R.id.registry_filter_fragment)).getView();
        // The manager header and row, then the status header and its "All" row.
        assertEquals("All", summary.getItemAtPosition(3).toString());
        // performItemClick on the ListView itself calls the list's item click listener with
        // position 3, the "All" row under the status header.
        summary.performItemClick(null, 3, 3);

        Intent statusIntent = shadowOf(filters).getNextStartedActivityForResult().intent;
        assertEquals(RegistryStatusFilterActivity.class.getName(), statusIntent.getComponent().getClassName());
        // Building the status screen from the recorded intent carries its extras over, just as the
        // real start would.
        RegistryStatusFilterActivity status = Robolectric.buildActivity(RegistryStatusFilterActivity.class, statusIntent).setup().get();
        ListView statuses = (ListView) ((RegistryStatusFilterFragment) status.getSupportFragmentManager()
                .findFragmentByTag("RegistryStatusFilterFragment")).getView();
        // The header, "All" and "Open": the one form is open, so there is no "Closed" row.
        assertEquals(3, statuses.getCount());
        // Rows of the status list are maps, and the "status" key holds the label shown.
        assertEquals("Open", ((Map<?, ?>) statuses.getItemAtPosition(2)).get("status"));
        statuses.performItemClick(null, 2, 2);

        // The row shows "Open" but the session stores "open", so the stored value is not the row
        // text.
        assertEquals("open", session.getSelectedStatus());
        assertTrue(status.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
    }
}
