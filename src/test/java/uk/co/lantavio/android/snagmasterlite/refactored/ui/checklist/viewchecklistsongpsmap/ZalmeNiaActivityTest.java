/*
 * Checks that picking a cluster of checklists on the GPS map screen starts the checklist list
 * screen for a result. The two picked checklists go in the intent's extras. The list screen built
 * from that intent then shows its pinpoint title. Each test gets a fresh StubServer from
 * startServer, and stopServer stops it again.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistsongpsmap;

import static org.junit.Assert.assertEquals;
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
import java.util.Arrays;
import java.util.List;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListActivity;

@RunWith(RobolectricTestRunner.class)
public class ZalmeNiaActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The checklists of a cluster picked on the GPS map open as a list of their checklist type. */
    @Test
    public void opensTheChecklistsPickedOnTheMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Syncs the project from the server, which gives the checklist configuration whose id both
        // inserted checklists use.
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // Two checklists of the same configuration on project "1001", numbered 1 and 2. Each
        // inserted row is read back at once through findChecklist.
        List<Inspection> picked = new ArrayList<>(Arrays.asList(
                db.findChecklist(db.insertChecklist(config.getChecklistId(), "1001", 1, "inspector", -1, "Ian Inspector")),
                db.findChecklist(db.insertChecklist(config.getChecklistId(), "1001", 2, "inspector", -1, "Ian Inspector"))));

        // the extras ChecklistListActivity's GPS map item sets; the map's cluster gives an ArrayList
        Intent intent = new Intent(context, ZalmeNiaActivity.class);
        intent.putExtra("IS_CHECKLIST_LIST", true);
        // The cast picks putExtra's Serializable overload, since ArrayList is Serializable and the
        // List interface is not.
        intent.putExtra("CHECKLIST_FOR_GPS_MAPPING", (ArrayList<Inspection>) picked);
        ZalmeNiaActivity map = Robolectric.buildActivity(ZalmeNiaActivity.class, intent).create().get();

        // Calls the map's selection callback directly, as a cluster tap would, without drawing the
        // map.
        map.onItemsSelected(picked);

        // The list has to be started for a result. Otherwise getNextStartedActivityForResult finds
        // nothing, and reading .intent fails.
        Intent list = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(ChecklistListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(config.getChecklistId(), list.getLongExtra("CHECKLIST_ID", 0));
        // 2 is the size of picked, so every picked checklist reaches the list.
        assertEquals(2, ((List<?>) list.getSerializableExtra("CHECKLIST_LIST_FROM_PINPOINT")).size());
        // setup() runs the list through create, start and resume, so its title is set before it is
        // read.
        ChecklistListActivity pinpointList = Robolectric.buildActivity(ChecklistListActivity.class, list).setup().get();
        assertEquals("Pinpoint Pre-handover inspection List", pinpointList.getTitle().toString());
    }
}
