/*
 * Checks how the snag view fetches a file the server keeps on a snag. Setup starts a server
 * holding a snag photo and syncs a project into the database. It then loads the attachment stored
 * under key "9101-9001" and opens ViewSnagActivity for snag 9001. Calling uploadImage with that
 * attachment should either save the file in the external cache and start an ACTION_VIEW intent for
 * it, or show a toast and start nothing.
 */
package app.form.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import model2.SnagPhoto;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;

/** A file the server keeps on a snag is downloaded from the snag view into the cache and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    private StubServer server;
    private Context context;
    private ViewSnagActivity activity;
    private SnagPhoto photo;

    @Before
    public void setUp() throws Exception {
        server = SyncTestData.startServerWithSnagPhoto();
        context = RuntimeEnvironment.getApplication();
        SyncTestData.syncedProject(context, server);
        photo = new RegistryDatabase(context).loadSnagFileAttachments(SnagTestData.PROJECT_ID).get("9101-9001");
        Intent intent = new Intent(context, ViewSnagActivity.class);
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        activity = Robolectric.buildActivity(ViewSnagActivity.class, intent).setup().get();
        SyncTestData.idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadsTheFileAndOpensIt() throws Exception {
        activity.uploadImage(photo);
        SyncTestData.idle();

        // The expected file name joins the snag id 9001 and the attachment's name tap.png.
        File file = new File(context.getExternalCacheDir(), "9001_tap.png");
        // The cached copy must match byte for byte the file the server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/form-page-1.png")), Files.readAllBytes(file.toPath()));
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/png", viewer.getType());
        // The viewer gets a content URI from the app's file provider under its cache path, not a
        // plain file path.
        assertEquals("content://uk.co.lantavio.android.snagmasterlite.provider/cache/9001_tap.png", viewer.getData().toString());
    }

    /** A file the server no longer has is reported, and nothing is opened. */
    @Test
    public void aMissingFileIsReported() {
        // Stopping the server before the request is made makes the download fail.
        server.stop();

        activity.uploadImage(photo);
        SyncTestData.idle();

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Unable to retrieve file from Snagmaster server: "));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A failed download leaves no partial file in the cache.
        assertTrue(!new File(context.getExternalCacheDir(), "9001_tap.png").exists());
    }
}
