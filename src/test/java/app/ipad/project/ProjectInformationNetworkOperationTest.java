package app.ipad.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.prefs.AppPreferences;
import app.util.FileUtils;
import model2.DownloadedPlan;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

/** The sync's last step downloads everything of the user's projects into the device database. */
@RunWith(RobolectricTestRunner.class)
public class ProjectInformationNetworkOperationTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The seed plus a permit (project e-form 6001) another user keeps on the server.
        server = EFormTestData.startServer();
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        SnagTestData.logIn(context, server);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SyncTestData.Result download() {
        SyncTestData.Result result = new SyncTestData.Result();
        new ProjectInformationNetworkOperation(context, result).execute();
        SyncTestData.idle();
        return result;
    }

    /**
     * On an empty device: the project with its plan image, its snag, the checklist type, the
     * e-form definition and form, and the hub e-form definition; the project is marked synced.
     */
    @Test
    public void downloadsTheProjectsWithTheirItems() {
        SyncTestData.Result result = download();

        assertEquals(1, result.completions);
        assertNull(result.error);
        assertTrue(result.success);
        RegistryDatabase db = new RegistryDatabase(context);
        assertEquals("Riverside Apartments", db.getProjectByProjectId("1001").getProjectName());
        DownloadedPlan plan = db.getPlanImages().get(0);
        assertTrue(new File(FileUtils.getPlansDir(context), plan.getPlanLocalFileName()).length() > 0);
        assertEquals("Kitchen tap drips", db.findSnag("9001", "1001").getSnagNarrative());
        assertNotNull(db.getChecklistConfig("1001", 401));
        assertNotNull(db.getRegistry("1001", EFormTestData.TYPE_ID));
        assertNotNull(db.getWelsaZaById(EFormTestData.SERVER_FORM_ID));
        assertNotNull(db.getDalroTra("1001", "501"));
        assertTrue(new AppPreferences(context).getLastFullSyncedSince("1001").getTime() > 0);
    }

    /**
     * The e-form definitions answer last, after every other download of the step: the step ends
     * once, after the page and help document downloads that the definitions start.
     */
    @Test
    public void definitionsAnsweringLastEndTheStepOnceAfterTheirDownloads() {
        Deque<Runnable> tasks = new ArrayDeque<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::push);
        SyncTestData.Result result = new SyncTestData.Result();
        new ProjectInformationNetworkOperation(context, result).execute();
        while (!tasks.isEmpty()) {
            tasks.pop().run();
            SyncTestData.idle();
        }

        assertEquals(1, result.completions);
        assertTrue(result.success);
        // The form's page and its help document.
        assertEquals(2, FileUtils.getEformDocumentsDir(context).list().length);
    }

    /** A server that cannot be reached ends the step at once with the reason, and nothing is stored. */
    @Test
    public void anUnreachableServerEndsTheStepWithItsReason() {
        server.stop();

        SyncTestData.Result result = download();

        assertEquals(1, result.completions);
        assertFalse(result.success);
        assertTrue(result.error, result.error.contains("Connection refused"));
        assertNull(new RegistryDatabase(context).getProjectByProjectId("1001"));
    }
}
