/*
 * Checks that picking a category in ViewSnagActivity updates the stored snag at once and queues
 * one offline update per pick. The server keeps its old value until ChangeUploadTask sends the
 * queue. Two picks are made, Low then High, so the test also shows that both queued updates go up
 * and that the server ends with the last pick.
 */
package app.form.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import app.upload.ChangeUploadTask;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;

/**
 * A category picked in the snag view is stored at once and queued (the project is offline),
 * and the sync's ChangeUploadTask sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SnagCategoryUploadTaskTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SyncTestData.syncedProject(context, server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePickedCategoryIsKeptAndSentAtTheNextSync() {
        Intent intent = new Intent(context, ViewSnagActivity.class);
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        // The snag is read from the database that syncedProject filled, so the activity shows the
        // downloaded values.
        ViewSnagActivity activity = Robolectric.buildActivity(ViewSnagActivity.class, intent).setup().get();
        SyncTestData.idle();
        RegistryDatabase db = new RegistryDatabase(context);

        // The category list dialog's choices: a first pick, then the one kept.
        activity.onCategorySelected(db.findCategory(SnagTestData.PROJECT_ID, "Low"));
        // Each pick is drained before the next one, so the two updates are queued in order.
        SyncTestData.idle();
        activity.onCategorySelected(db.findCategory(SnagTestData.PROJECT_ID, "High"));
        SyncTestData.idle();

        assertEquals("High", SnagTestData.snag9001(context).getCategory());
        assertEquals(2, db.findOfflineSnagUpdates().size());
        // The server still holds the seed value, because nothing has been uploaded yet.
        assertEquals("Medium", server.store().records("snag").get(0).get("category"));

        SyncTestData.Result result = new SyncTestData.Result();
        // Replays the queued updates in order: with Low then High, the server ends on High and the
        // queue is emptied.
        new ChangeUploadTask(context, result).execute();
        SyncTestData.idle();

        assertTrue(result.success);
        // The run reports its end to the sync once.
        assertEquals(1, result.completions);
        assertEquals("High", server.store().records("snag").get(0).get("category"));
        assertEquals(0, db.findOfflineSnagUpdates().size());
    }
}
