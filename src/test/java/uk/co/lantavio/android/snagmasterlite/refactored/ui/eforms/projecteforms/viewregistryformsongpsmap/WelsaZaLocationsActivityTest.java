/*
 * Tests the GPS map screen's two ways out. setUp logs in, downloads the registry and its forms,
 * marks the registry as selected in the session, and passes the forms to the map activity. The map
 * is only created and its handlers are called directly. One test checks that a picked cluster
 * opens the registry list in GPS mode. The other checks that a single picked form opens the
 * read-only form screen with that form.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.viewregistryformsongpsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.WelsaZa;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform.ViewWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.RegistryListActivity;

@RunWith(RobolectricTestRunner.class)
public class WelsaZaLocationsActivityTest {

    private StubServer server;
    private Context context;
    /**
     * Held as a mutable ArrayList so it can go into the intent as a Serializable list and then be
     * passed back to the map's handlers.
     */
    private List<WelsaZa> forms;
    private WelsaZaLocationsActivity map;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = EFormTestData.startServer();
        SessionPreferences session = EFormTestData.logIn(context, server);
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        forms = new ArrayList<>(EFormTestData.downloadForms(context, server, registry));
        // The register picked on the plan, whose forms the map shows.
        session.setSelectedRegistryId(registry.getRegistryId());
        Intent intent = new Intent(context, WelsaZaLocationsActivity.class);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        intent.putExtra("IS_REGISTRY_FORM_LIST", true);
        // The cast picks the Serializable overload of putExtra.
        intent.putExtra("REGISTRY_FORM_FOR_GPS_MAPPING", (ArrayList<WelsaZa>) forms);
        // Only onCreate runs; the tests call the map's handlers directly, with no start or resume.
        map = Robolectric.buildActivity(WelsaZaLocationsActivity.class, intent).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J30c: the forms of a cluster picked on the GPS map open as a list of their registry. */
    @Test
    public void opensTheFormsPickedOnTheMap() {
        // The whole downloaded list stands for the forms of one picked cluster.
        map.onFormsSelected(forms);

        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(RegistryListActivity.class.getName(), intent.getComponent().getClassName());
        // Missing the flag, the default false fails this check.
        assertTrue(intent.getBooleanExtra("IS_GPS_LIST", false));
        RegistryListActivity list = Robolectric.buildActivity(RegistryListActivity.class, intent).setup().get();
        // With the GPS flag the list's title is fixed text rather than the registry name the plain
        // list shows.
        assertEquals("Gps Forms", list.getTitle().toString());
    }

    /** A single form picked on the map opens read-only, as from the list. */
    @Test
    public void opensTheFormPickedOnTheMap() {
        map.openForm(forms.get(0));

        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(ViewWelsaZaActivity.class.getName(), intent.getComponent().getClassName());
        // The form ids are compared rather than the objects, since the extra may come back as a
        // copy.
        assertEquals(forms.get(0).getFormId(), ((WelsaZa) intent.getSerializableExtra("REGISTRY_FORM")).getFormId());
        ViewWelsaZaActivity view = Robolectric.buildActivity(ViewWelsaZaActivity.class, intent).setup().get();
        // The title is the registry's name, the same as when the form is opened from the list.
        assertEquals("Permit to work", view.getTitle().toString());
    }
}
