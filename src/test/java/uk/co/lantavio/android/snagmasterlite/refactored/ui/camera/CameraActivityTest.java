/*
 * Tests the camera activity from a taken picture through the preview to what gets saved: a snag
 * photo, a checklist selfie, accept and take another, and sketching on the photo. openCamera
 * grants the camera permission, registers one camera with ShadowCamera, makes paused AsyncTasks
 * run inline, and builds the activity. Tests then pass a generated JPEG straight to onPictureTaken
 * and press preview buttons. Saved results are read back from RegistryDatabase and the image
 * upload directory. Each test gets a fresh database singleton and its own StubServer, so no test
 * depends on another.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.capture.ImageCaptureFragment;
import app.capture.ImagePreviewFragment;
import app.checklist.model.Checklist;
import app.checklist2.ChecklistAttachment;
import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.util.FileUtils;
import model2.SnagImage;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        // Port 0 picks a free port; the test data helpers read the real URL from the server.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the device's back camera hands over: a 1600x1200 JPEG taken with the sensor at 90 degrees. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Any solid colour will do; only the size matters for the scaling check. The image is
        // compressed as JPEG at quality 90.
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the screen on a device whose one camera faces the given way. */
    static CameraActivity openCamera(Intent intent, int facing) {
        // The permission is granted before the build so the activity opens the camera straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // A sensor orientation of 90 is what turns a 1600x1200 landscape picture into the portrait
        // image checked in the first test.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Running AsyncTask work through Runnable::run makes it finish on the calling thread, so
        // the save is complete when the accept click returns and the database can be read right
        // away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Runs the work the activity posted during startup before the test feeds it a picture.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** J30g: a photo taken for a snag is turned upright, stamped and saved as the snag's new image. */
    @Test
    public void savesTheTakenPhotoToTheSnag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        // The login and the download must come first so that snag 9001 and a user exist for the
        // saved image.
        SnagTestData.download(context, server);

        // ViewSnagActivity.openCamera
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("CURRENT_LOCATION", "Flat 1 Kitchen");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        CameraActivity activity = openCamera(intent, Camera.CameraInfo.CAMERA_FACING_BACK);

        // Robolectric's camera hands over no picture, so the test hands over the device's JPEG.
        activity.onPictureTaken(jpeg(1600, 1200), Camera.open(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ImagePreviewFragment);
        activity.findViewById(R.id.fragment_image_preview_accept_button).performClick();

        List<SnagImage> images = new RegistryDatabase(context).getNewSnagFileAttachments("9001");
        assertEquals(1, images.size());
        assertEquals("manager", images.get(0).getBy());
        File photo = new File(FileUtils.getImageUploadDir(context), images.get(0).getImageFileName());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // Turned to portrait and brought down to 768 wide.
        assertEquals(768, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        // A thumbnail is written to the same upload directory under its own stored name.
        assertTrue(new File(FileUtils.getImageUploadDir(context), images.get(0).getImageThumbnail()).exists());
        // A plain accept finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** A selfie for a checklist hides the flash and is saved as the checklist's "selfie" file. */
    @Test
    public void savesASelfieToTheChecklist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // insertChecklist returns the new row id, which is passed on as CHECKLIST_ID, while
        // INSPECTION_DATA_ID carries the checklist type's id.
        long checklistRowId = db.insertChecklist(config.getChecklistId(), ChecklistTestData.PROJECT_ID, 1, "inspector", -1, "Ian Inspector");
        // The flash feature is reported as present, so the hidden flash and torch buttons come
        // from the selfie front camera and not from a missing flash.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        // AddNewChecklistActivity.openCamera for the checklist's own photos
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("INSPECTION_DATA_ID", config.getChecklistId());
        intent.putExtra("CHECKLIST_ID", checklistRowId);
        intent.putExtra("PROJECT_ID", ChecklistTestData.PROJECT_ID);
        intent.putExtra("CURRENT_LOCATION", "Flat 1");
        intent.putExtra("PHOTO_SELFIE", true);
        CameraActivity activity = openCamera(intent, Camera.CameraInfo.CAMERA_FACING_FRONT);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_image_capture_flash_mode_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_image_capture_torch_mode_button).getVisibility());

        activity.onPictureTaken(jpeg(1600, 1200), Camera.open(0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fragment_image_preview_accept_button).performClick();

        List<ChecklistAttachment> files = db.getChecklistFilesByInspection(config.getChecklistId());
        assertEquals(1, files.size());
        assertEquals("selfie", files.get(0).getFileType());
        assertEquals("inspector", files.get(0).getCreatedBy());
        // Only the suffix is checked: the checklist name passed in the intent.
        assertTrue(files.get(0).getUniqueKey().endsWith("-Pre-handover inspection"));
    }

    /** "Accept and take another" saves the photo and goes back to the camera. */
    @Test
    public void acceptAndNewSavesAndReturnsToTheCamera() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        CameraActivity activity = openCamera(intent, Camera.CameraInfo.CAMERA_FACING_BACK);

        activity.onPictureTaken(jpeg(1600, 1200), Camera.open(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The accept-new button saves the photo in the same way as accept but leaves the activity
        // open.
        activity.findViewById(R.id.fragment_image_preview_accept_new_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, new RegistryDatabase(context).getNewSnagFileAttachments("9001").size());
        // The container goes back to the capture fragment, ready for the next photo.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ImageCaptureFragment);
        assertTrue(!activity.isFinishing());
    }

    /** Sketching on the photo opens the markup screen; the text it pushes goes back to the camera's caller. */
    @Test
    public void sketchOnThePhotoPassesTheSketchTextBack() {
        // Runs with no session and no download; the test checks only the intent that is started
        // and the result passed back.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("CURRENT_LOCATION", "Flat 1 Kitchen");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        CameraActivity activity = openCamera(intent, Camera.CameraInfo.CAMERA_FACING_BACK);
        activity.onPictureTaken(jpeg(1600, 1200), Camera.open(0));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.fragment_image_preview_sketch_button).performClick();
        Intent sketch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SketchingActivity2.class.getName(), sketch.getComponent().getClassName());
        assertTrue(sketch.getBooleanExtra("IMAGE", false));
        assertEquals("9001", sketch.getStringExtra("SNAG_SNAG_ID"));
        assertEquals("Flat 1 Kitchen", sketch.getStringExtra("CURRENT_LOCATION"));

        // receiveResult delivers the sketch screen's reply as if it had returned; the camera
        // copies PUSHTEXT into its own RESULT_OK result and finishes.
        shadowOf(activity).receiveResult(sketch, Activity.RESULT_OK, new Intent().putExtra("PUSHTEXT", "Cracked tile"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Cracked tile", shadowOf(activity).getResultIntent().getStringExtra("PUSHTEXT"));
    }
}
