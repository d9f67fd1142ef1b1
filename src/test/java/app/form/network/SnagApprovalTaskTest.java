/*
 * Checks the offline path of SnagApprovalTask. The status change reports success, the snag is no
 * longer found locally, one offline update is queued, and the server keeps the old status until
 * ChangeUploadTask runs. Each test starts a stub server on a free port, builds a synced project on
 * it and opens the registry database. The second test stops the server before uploading, to show
 * that the update is kept for a later sync.
 */
package app.form.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import app.upload.ChangeUploadTask;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

/**
 * A status change (here closing out snag 9001) is queued while the project is offline, which
 * is how every project starts, and the sync's ChangeUploadTask sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SnagApprovalTaskTest {

    private StubServer server;
    private Context context;
    private RegistryDatabase db;
    /**
     * Filled by the task's callback; it stays null until the task has reported.
     */
    private Boolean updated;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SyncTestData.syncedProject(context, server);
        db = new RegistryDatabase(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void closeOut() {
        // Runs the task with COMPLETE as its argument, and the callback keeps the reported flag in
        // updated for the assertions.
        new SnagApprovalTask(success -> updated = success, false, context, SnagTestData.snag9001(context)).execute("COMPLETE");
        SyncTestData.idle();
    }

    private SyncTestData.Result uploadChanges() {
        // Result collects the completion count, the success flag and the error text that the task
        // reports.
        SyncTestData.Result result = new SyncTestData.Result();
        new ChangeUploadTask(context, result).execute();
        SyncTestData.idle();
        return result;
    }

    @Test
    public void theQueuedCloseOutReachesTheServerAtTheNextSync() {
        closeOut();
        assertTrue(updated);
        // After the close-out, the local lookup no longer returns snag 9001.
        assertNull(SnagTestData.snag9001(context));
        assertEquals(1, db.countOfflineSnagUpdates());
        assertEquals("ISSUED", server.store().records("snag").get(0).get("status"));

        SyncTestData.Result result = uploadChanges();

        assertEquals(1, result.completions);
        assertTrue(result.success);
        assertEquals("COMPLETE", server.store().records("snag").get(0).get("status"));
        assertEquals(0, db.countOfflineSnagUpdates());
    }

    /** Without the server the change stays queued for the sync after. */
    @Test
    public void aChangeTheServerDidNotGetStaysQueued() {
        closeOut();
        server.stop();

        SyncTestData.Result result = uploadChanges();

        assertFalse(result.success);
        // The error text is passed as the assertion message, so a failure shows what came back.
        assertTrue(result.error, result.error.startsWith("- Exception: "));
        assertEquals(1, db.countOfflineSnagUpdates());
    }
}
