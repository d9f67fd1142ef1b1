/*
 * Tests the gallery import screen under Robolectric, using a fake media store with two photos and
 * a stub server. setUp clears the database helper singleton, starts the server, and grants storage
 * read permission. It also registers the provider for the MediaStore authority and gives both
 * image URIs a 2000 by 1500 JPEG stream. Tests then log in, open the screen for snag 9001, select
 * grid rows and import. The import finishes off the main thread, so the tests poll the main looper
 * until the activity finishes, then read the saved attachments from the database.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.util.FileUtils;
import model2.SnagImage;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class AddGalleryImageActivityTest {

    private StubServer server;

    /** The device's media store (the host's): two photos, ids 1 and 2. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider ready once setupContentProvider creates it in setUp.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the query asks for, only the _ID column is served, with rows for ids 2 then
            // 1. The image bytes themselves come from the input stream suppliers registered in
            // setUp.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{2L});
            cursor.addRow(new Object[]{1L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert returns null, and delete and update report zero rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        // The server starts after the singleton reset, so the login and download of each test fill
        // the fresh database.
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // The permission is granted on the application's shadow so that a check for reading
        // external storage passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering under the real MediaStore authority makes queries on MediaStore URIs reach
        // this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MediaStoreProvider.class));
        // The source photo is a blank 2000 by 1500 bitmap compressed once to JPEG at quality 90;
        // its size is what the halving check in the import test depends on.
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Ids 1 and 2 each get a supplier that opens a new stream over the same bytes, so every
        // read starts from the beginning; a single shared stream would be spent after its first
        // read.
        for (long id = 1; id <= 2; id++) {
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    () -> new ByteArrayInputStream(jpeg.toByteArray()));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** ViewSnagActivity.openGallery */
    private AddGalleryImageActivity openGallery(Context context) {
        // Snag id 9001 given here is the id the tests later look up attachments by.
        Intent intent = new Intent(context, AddGalleryImageActivity.class);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("CURRENT_LOCATION", "Flat 1 Kitchen");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        AddGalleryImageActivity activity = Robolectric.buildActivity(AddGalleryImageActivity.class, intent).setup().get();
        // Idling runs the tasks posted while the screen starts, before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** J30h: the photos picked from the gallery are saved, at the chosen size, as the snag's images. */
    @Test
    public void importsThePickedPhotosToTheSnag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        // Login and download put the project's data into the fresh database before the screen
        // opens.
        SnagTestData.download(context, server);
        AddGalleryImageActivity activity = openGallery(context);

        RecyclerView grid = activity.findViewById(R.id.rv_add_gallery_images);
        // Two grid items match the two rows the provider returns.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Each tap selects one photo, and the chip shows the count of two.
        assertEquals("2", ((TextView) activity.findViewById(R.id.chip_selected_image_count)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_import));
        // The import runs on the app's background executor.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            // The loop waits at most 100 rounds of 50 ms, about five seconds. Each sleep gives the
            // background work time, each idle runs what it posted back to the main thread, and the
            // loop stops early once the activity is finishing.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the wait ran out, this assertion is the one that fails.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<SnagImage> images = new RegistryDatabase(context).getNewSnagFileAttachments("9001");
        assertEquals(2, images.size());
        // "Large" halves a photo over 1400 px.
        Bitmap saved = BitmapFactory.decodeFile(new File(FileUtils.getImageUploadDir(context), images.get(0).getImageFileName()).getPath());
        // Worked through: the 2000 by 1500 source is over that limit, so it is saved as 1000 by
        // 750.
        assertEquals(1000, saved.getWidth());
        assertEquals(750, saved.getHeight());
    }

    /** A picked file that is no image is skipped: the good one is saved and the screen closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void importWithAnUnreadablePhotoStillFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        // The supplier for id 2 is replaced after setUp, so that URI now yields text bytes while
        // id 1 still yields the JPEG. The test runs in native graphics mode so those bytes are
        // actually decoded and fail.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                () -> new ByteArrayInputStream("not a photo".getBytes()));
        AddGalleryImageActivity activity = openGallery(context);

        RecyclerView grid = activity.findViewById(R.id.rv_add_gallery_images);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_import));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The failed photo must not leave an operation in progress, and exactly one attachment,
        // from the readable photo, is saved.
        assertFalse(activity.isOperationInProgress());
        assertTrue(activity.isFinishing());
        assertEquals(1, new RegistryDatabase(context).getNewSnagFileAttachments("9001").size());
    }

    /** Importing with nothing picked starts nothing, and the screen can still be left. */
    @Test
    public void importWithNothingPickedLeavesTheScreenFree() {
        Context context = RuntimeEnvironment.getApplication();
        // Only a login is done here, because nothing is imported and no project data is needed.
        SnagTestData.logIn(context, server);
        AddGalleryImageActivity activity = openGallery(context);

        // With nothing selected, import starts no work, so the in-progress flag stays false, back
        // still finishes the screen, and the snag has no attachments.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_import));
        assertFalse(activity.isOperationInProgress());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, new RegistryDatabase(context).getNewSnagFileAttachments("9001").size());
    }
}
