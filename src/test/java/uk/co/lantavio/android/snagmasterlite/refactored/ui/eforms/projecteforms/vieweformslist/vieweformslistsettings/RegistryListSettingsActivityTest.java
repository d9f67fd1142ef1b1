/*
 * Checks that picking a grouping in the registry list's settings is saved for that registry. The
 * test logs in, downloads the definition, opens the list, and follows the settings menu's
 * for-result launch into the settings screen. It finds the settings fragment by tag, clicks the
 * "Form State" row of its list, and reads both the grouping and the sorting back from the session
 * preferences, keyed by registry and project ids.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.vieweformslistsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.fakes.RoboMenuItem;

import app.form.FormColumn;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.RegistryListActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistryListSettingsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Logging in is left to the test, which keeps the SessionPreferences it returns for the
        // checks.
        server = EFormTestData.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J30c: the list's settings: grouping by form state is kept for this registry. */
    @Test
    public void groupsTheListByFormState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionPreferences session = EFormTestData.logIn(context, server);
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        Intent listIntent = new Intent(context, RegistryListActivity.class);
        listIntent.putExtra("REGISTRY", registry);
        listIntent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        RegistryListActivity list = Robolectric.buildActivity(RegistryListActivity.class, listIntent).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.settings));

        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        RegistryListSettingsActivity settings = Robolectric.buildActivity(RegistryListSettingsActivity.class, intent).setup().get();
        // Looked up by tag, so the settings screen must add the fragment under exactly this tag or
        // the cast gets null.
        RegistryListSettingsFragment fragment = (RegistryListSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("RegistryListSettingsFragment");
        // The fragment's root view is the ListView itself.
        ListView options = (ListView) fragment.getView();
        // Row 0 is the "Group by" header; "Date Created" and "Form State" follow.
        assertEquals("Form State", options.getItemAtPosition(2));
        // The click is made with no row view and with id equal to the position, 2.
        options.performItemClick(null, 2, 2);

        // The choice is stored per registry id and project id pair, and is read back through the
        // session logIn returned.
        assertEquals(FormColumn.FORM_STATE, session.getRegistryTableGroupingOption(registry.getRegistryId(), registry.getProjectId()));
        // The sorting stays by date created, so changing the grouping leaves the sort option
        // alone.
        assertEquals(FormColumn.DATE_CREATED, session.getRegistryTableSortingOption(registry.getRegistryId(), registry.getProjectId()));
    }
}
