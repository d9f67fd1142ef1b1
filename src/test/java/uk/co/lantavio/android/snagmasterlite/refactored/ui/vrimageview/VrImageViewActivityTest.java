/*
 * Checks under Robolectric that VrImageViewActivity fetches a 360-degree photo from a local
 * StubServer, writes it to the FileCache and hides its progress bar. Before each test, the
 * database helper singleton is reset and a new server is started; the server is stopped after. The
 * test logs in, posts a generated JPEG to the same multipart endpoint a sync uses, and downloads
 * the project so the snag and its photo record exist locally. It then launches the activity with
 * that photo record as an extra, with async tasks run inline so the fetch finishes before the
 * assertions.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.util.FileCache;
import model2.Snag;
import model2.SnagPhoto;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class VrImageViewActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        // JUnit runs @After methods even when the test fails, so the server is stopped either way.
        server.stop();
    }

    /** A 2:1 panorama as a 360-degree camera writes it. */
    private static byte[] panorama() {
        // 1024 by 512 gives the 2:1 shape; the pixels themselves don't matter, only that the bytes
        // form a valid JPEG.
        Bitmap bitmap = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A photo another device already uploaded for snag 9001 (the snag photo upload of a sync). */
    private void uploadPhoto(byte[] jpeg) throws Exception {
        // The login request runs before the upload; the one-byte read touches the response before
        // the stream closes.
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=manager&password=manager1").openStream()) {
            in.read();
        }
        String boundary = "photo-boundary";
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl()
                + "/ipadAddSnagFile.do?snagid=9001&projectid=1001&photoDateTime=2024.01.02.10.00.00").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = post.getOutputStream()) {
            // The boundary in each delimiter must match the one in the Content-Type header, and
            // ISO-8859-1 writes the header text one byte per character.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photoFile\"; filename=\"theta.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(jpeg);
            // The closing delimiter has two dashes after the boundary, which marks the end of the
            // multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        // getResponseCode sends the request and waits for the answer, so a failed upload stops the
        // test before any download.
        assertEquals(200, post.getResponseCode());
    }

    /** J30k: an uploaded 360-degree photo is fetched from the server, kept in the file cache and shown. */
    @Test
    public void showsAnUploadedPanoramaFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The order matters: log in, upload, then download, so the downloaded project already
        // holds the photo.
        SnagTestData.logIn(context, server);
        uploadPhoto(panorama());
        SnagTestData.download(context, server);
        Snag snag = SnagTestData.snag9001(context);
        // get(0) takes the first attachment of snag 9001, found by local id, project id and server
        // snag id; here that is the uploaded photo.
        SnagPhoto photo = (SnagPhoto) new RegistryDatabase(context)
                .findSnagAttachments(snag.getId(), snag.getProjectId(), snag.getNorbenixSnagId()).get(0);

        // ViewSnagActivity: a tap on a 360-degree photo
        Intent intent = new Intent(context, VrImageViewActivity.class);
        intent.putExtra("IMAGE", photo);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        // AsyncTask work runs on the calling thread, so the fetch completes during setup instead
        // of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VrImageViewActivity activity = Robolectric.buildActivity(VrImageViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The cache key is the server photo id, an underscore and the display name; for example,
        // id 5 and name x.jpg give 5_x.jpg.
        assertTrue(new FileCache(context).hasFile(photo.getNorbenixPhotoId() + "_" + photo.getDisplayFileName()));
        // GONE shows that loading reached its end, not just that it started.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_photo_progress_bar).getVisibility());
    }
}
