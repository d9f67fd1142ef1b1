/*
 * Runs a full-screen photo capture flow. A background task opens a front or back camera and
 * attaches its preview to a capture fragment. On shutter the activity focuses with retries, then
 * decodes, rotates, mirrors selfies and downscales the JPEG into one fixed preview file. A review
 * fragment then offers retake, accept, accept-and-next or sketch, and accepting stamps that file
 * through a PhotoSaver chosen from whichever id arrived in the intent. The camera field is shared
 * by the async tasks and callbacks and is released whenever the capture fragment pauses or resumes
 * or review begins, while flash state is mirrored into SessionPreferences.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.belnovio.CameraPreviewView;
import app.belnovio.PhotoSaver;
import app.capture.ImageCaptureFragment;
import app.capture.ImagePreviewFragment;
import app.listeners.PhotoView;
import app.listeners.SyncListener;
import app.listeners.UploadCallbacks;
import app.model.WelsaZa;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.FileUtils;
import app.util.PermissionDeniedDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;

public class CameraActivity extends AppCompatActivity implements UploadCallbacks, PhotoView, Camera.AutoFocusCallback, Camera.PictureCallback, SyncListener
{
    /**
     * Tag passed to CrashReporter for this activity's events.
     */
    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Set when the camera permission request comes back refused; onResume shows the denial dialog
     * once and then clears it.
     */
    private boolean permissionDenied;
    /**
     * Set when the torch is switched off from torch mode; CaptureTask and setTorchMode use it to
     * decide whether the selected flash mode must be reapplied.
     */
    private boolean torchOn;
    /**
     * Open camera, or null when none is held; written by OpenCameraTask on a background thread and
     * nulled by releaseCamera, so every use checks it first.
     */
    private Camera camera;
    /**
     * Built in OpenCameraTask.onPostExecute; onPictureTaken reads its display orientation to
     * rotate the captured image.
     */
    private CameraPreviewView previewView;

    private String projectId;
    /**
     * The long ids use -1 to mean absent, and the String ids below use null; acceptPhoto relies on
     * these markers to choose the save target.
     */
    private long checklistId;
    private long checklistItemId;
    private long checklistItemConfigId;
    private long inspectionDataId;
    private String formId;
    private String hubFormId;
    private String registryTypeId;
    private String snagId;
    private String ncrId;
    private String fieldId;
    private WelsaZa welsaZa;
    private app.form3.WelsaZa dalroTraForm;

    private boolean selfie;
    private String photoType;
    /**
     * Index of the opened camera, handed to CameraPreviewView along with the camera.
     */
    private int cameraId;
    /**
     * Count of consecutive failed autofocus callbacks; reset to 0 whenever a picture is taken.
     */
    private int focusAttempts;
    private String flashMode;

    private SessionPreferences sessionPreferences;

    private String description;
    private String currentLocation;

    /**
     * Picks a power-of-two decode divisor from the bounds-only decode. It compares half of each
     * side against the requested size and keeps doubling while both halves still exceed it.
     * Example: a 4000x3000 image with 1024x768 requested gives halves 2000 and 1500; at 1 both
     * exceed, so the divisor becomes 2, then 1500/2 = 750 is not above 768 and the loop stops,
     * returning 2 for a 2000x1500 decode.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int heightRatio = 0;
        int widthRatio = 0;

        // Images already within the requested size on both sides keep a divisor of 1.
        if (height > reqHeight || width > reqWidth)
        {
            heightRatio = height / 2;
            widthRatio = width / 2;
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The request is asynchronous, so onCreate carries on; request code 1 is matched in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions
            (
                this,
                new String[] { Manifest.permission.CAMERA },
                1
            );
        }

        sessionPreferences = new SessionPreferences(this);
        torchOn = false;
        permissionDenied = false;
        focusAttempts = 0;

        // The title feature must be requested before setContentView, otherwise the framework
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera);

        // A restored state takes priority over the launching intent; both use the same keys, which
        // must stay in step with onSaveInstanceState.
        if (savedInstanceState != null)
        {
            snagId = savedInstanceState.getString("SNAG_SNAG_ID");
            ncrId = savedInstanceState.getString("NCR_ID");
            checklistId = savedInstanceState.getLong("CHECKLIST_ID", -1);
            checklistItemId = savedInstanceState.getLong("CHECKLIST_ITEM_ID", -1);
            checklistItemConfigId = savedInstanceState.getLong("CHECKLIST_ITEM_CONFIG_ID", -1);
            projectId = savedInstanceState.getString("PROJECT_ID");
            welsaZa = (WelsaZa) savedInstanceState.getSerializable("REGISTRY_FORM");
            formId = savedInstanceState.getString("FORM_ID");
            registryTypeId = savedInstanceState.getString("REGISTRY_TYPE_ID");
            fieldId = savedInstanceState.getString("FIELD_ID");
            selfie = savedInstanceState.getBoolean("PHOTO_SELFIE", false);
            dalroTraForm = (app.form3.WelsaZa) savedInstanceState.getSerializable("HUB_REGISTRY_FORM");
            hubFormId = savedInstanceState.getString("HUB_FORM_ID");
            inspectionDataId = savedInstanceState.getLong("INSPECTION_DATA_ID", -1);
            currentLocation = savedInstanceState.getString("CURRENT_LOCATION");
            description = savedInstanceState.getString("DESCRIPTION");
        }
        else
        {
            Intent intent = getIntent();
            snagId = intent.getStringExtra("SNAG_SNAG_ID");
            ncrId = intent.getStringExtra("NCR_ID");
            checklistId = intent.getLongExtra("CHECKLIST_ID", -1);
            checklistItemId = intent.getLongExtra("CHECKLIST_ITEM_ID", -1);
            checklistItemConfigId = intent.getLongExtra("CHECKLIST_ITEM_CONFIG_ID", -1);
            projectId = intent.getStringExtra("PROJECT_ID");
            welsaZa = (WelsaZa) intent.getSerializableExtra("REGISTRY_FORM");
            formId = intent.getStringExtra("FORM_ID");
            registryTypeId = intent.getStringExtra("REGISTRY_TYPE_ID");
            fieldId = intent.getStringExtra("FIELD_ID");
            selfie = intent.getBooleanExtra("PHOTO_SELFIE", false);
            dalroTraForm = (app.form3.WelsaZa) intent.getSerializableExtra("HUB_REGISTRY_FORM");
            hubFormId = intent.getStringExtra("HUB_FORM_ID");
            inspectionDataId = intent.getLongExtra("INSPECTION_DATA_ID", -1);
            currentLocation = intent.getStringExtra("CURRENT_LOCATION");
            description = intent.getStringExtra("DESCRIPTION");
        }

        // photoType is not saved in the instance state and is rebuilt here from selfie on every
        // creation.
        photoType = "photo";
        if (selfie)
        {
            photoType = "selfie";
        }

        // After a restore the fragment manager has already recreated the fragment, so adding
        // another would stack a second one in the container.
        if (findViewById(R.id.fragment_container) != null)
        {
            if (savedInstanceState != null)
            {
                return;
            }

            ImageCaptureFragment fragment = new ImageCaptureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Saves the current preview file and swaps a fresh capture fragment in, so the user can take
     * another photo without leaving. When no target id is present, nothing is saved and the review
     * screen stays.
     */
    @Override
    public void acceptPhotoAndTakeNew()
    {
        PhotoSaver photoSaver = null;

        // Target precedence is snag, then NCR, then checklist without item, then checklist item,
        // then registry form, then hub form; the first id that is present wins.
        if (snagId != null)
        {
            photoSaver = new PhotoSaver(this, snagId, projectId);
        }
        else if (ncrId != null)
        {
            photoSaver = new PhotoSaver(this, ncrId, projectId, "TYPE_NCR");
        }
        else if (checklistId != -1 && checklistItemId == -1)
        {
            photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, null, null, projectId, photoType);
        }
        else if (checklistId != -1 && checklistItemId != -1)
        {
            photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, checklistItemConfigId, checklistItemId, projectId, photoType);
        }
        else if (formId != null)
        {
            photoSaver = new PhotoSaver(this, welsaZa, formId, registryTypeId, fieldId, projectId, photoType);
        }
        else if (hubFormId != null)
        {
            photoSaver = new PhotoSaver(this, dalroTraForm, hubFormId, fieldId, projectId, photoType);
        }

        if (photoSaver != null)
        {
            photoSaver.setCallback(this);

            // Reads back the camerapreview.jpg written by onPictureTaken, so the stamped save
            // reflects the last capture.
            Bitmap bitmap = loadSketchPreview();
            photoSaver.saveStamped(bitmap);

            ImageCaptureFragment fragment = new ImageCaptureFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Same target selection as acceptPhotoAndTakeNew, but the activity finishes after starting the
     * stamped save.
     */
    @Override
    public void acceptPhoto()
    {
        PhotoSaver photoSaver = null;

        if (snagId != null)
        {
            photoSaver = new PhotoSaver(this, snagId, projectId);
        }
        else if (ncrId != null)
        {
            photoSaver = new PhotoSaver(this, ncrId, projectId, "TYPE_NCR");
        }
        else if (checklistId != -1 && checklistItemId == -1)
        {
            photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, null, null, projectId, photoType);
        }
        else if (checklistId != -1 && checklistItemId != -1)
        {
            photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, checklistItemConfigId, checklistItemId, projectId, photoType);
        }
        else if (formId != null)
        {
            photoSaver = new PhotoSaver(this, welsaZa, formId, registryTypeId, fieldId, projectId, photoType);
        }
        else if (hubFormId != null)
        {
            photoSaver = new PhotoSaver(this, dalroTraForm, hubFormId, fieldId, projectId, photoType);
        }

        photoSaver.setCallback(this);

        Bitmap bitmap = loadSketchPreview();
        photoSaver.saveStamped(bitmap);

        finish();
    }

    /**
     * The camera is released before review because the preview file, not the live camera, is shown
     * from here on.
     */
    public void showReviewFragment()
    {
        releaseCamera();

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Going back to a capture fragment leads to onCaptureFragmentResumed, which reopens the
     * camera.
     */
    @Override
    public void retakePhoto()
    {
        ImageCaptureFragment fragment = new ImageCaptureFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Forwards every context id to the sketch screen under the same keys this activity reads, so
     * that screen can save to the same target; request code 2 is handled in onActivityResult.
     */
    @Override
    public void sketchOnPhoto()
    {
        String description = this.description != null ? this.description : "";

        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("IMAGE", true);
        intent.putExtra("SNAG_SNAG_ID", snagId);
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("DESCRIPTION", description);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("CHECKLIST_ID", checklistId);
        intent.putExtra("INSPECTION_DATA_ID", inspectionDataId);

        // Item ids are sent only when a checklist item is set, leaving the extras absent
        // otherwise.
        if (checklistItemId != -1)
        {
            intent.putExtra("CHECKLIST_ITEM_ID", checklistItemId);
            intent.putExtra("CHECKLIST_ITEM_CONFIG_ID", checklistItemConfigId);
        }

        intent.putExtra("REGISTRY_FORM", welsaZa);
        intent.putExtra("FORM_ID", formId);
        intent.putExtra("REGISTRY_TYPE_ID", registryTypeId);
        intent.putExtra("FIELD_ID", fieldId);
        intent.putExtra("PHOTO_TYPE", photoType);
        intent.putExtra("NCR_ID", ncrId);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        intent.putExtra("HUB_FORM_ID", hubFormId);

        startActivityForResult(intent, 2); // SketchingActivity2
    }

    /**
     * Called each time the capture fragment resumes; any camera still held is released before a
     * new OpenCameraTask opens one, so the device is never opened twice.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCaptureFragmentResumed()
    {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        releaseCamera();

        new OpenCameraTask().execute();
    }

    @Override
    public void takePicture()
    {
        new CaptureTask().execute();
    }

    /**
     * Turning on sets torch as the current camera mode but leaves the selected flash mode in
     * preferences untouched. Turning off reverts to that selected mode through restoreFlashMode.
     */
    @Override
    public void setTorchMode(boolean on)
    {
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();

            if (params != null)
            {
                if (on)
                {
                    torchOn = false;
                    flashMode = "torch";
                    sessionPreferences.setCameraFlashMode("torch");
                    params.setFlashMode("torch");
                    camera.setParameters(params);
                }
                else
                {
                    // Only a camera actually in torch mode is switched off and marked for
                    // restoring.
                    if ("torch".equals(params.getFlashMode()))
                    {
                        torchOn = true;
                        sessionPreferences.setCameraFlashMode("off");
                        params.setFlashMode("off");
                        camera.setParameters(params);
                    }

                    try
                    {
                        // Blocks the calling thread for 100 ms between switching the flash off and
                        // applying the next mode.
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if (torchOn && sessionPreferences.getCameraFlashMode().equals("off"))
                    {
                        restoreFlashMode();
                    }
                }
            }
        }
    }

    /**
     * A user-chosen flash mode becomes both the selected and the current camera mode. A null mode
     * only switches an active torch off.
     */
    @Override
    public void setFlashMode(String mode)
    {
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();

            if (params != null)
            {
                // Any active torch is turned off first, with the same 100 ms pause as
                // setTorchMode, before the new mode is applied.
                if ("torch".equals(params.getFlashMode()))
                {
                    params.setFlashMode("off");
                    camera.setParameters(params);
                }

                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if (mode != null)
                {
                    torchOn = false;
                    flashMode = mode;
                    sessionPreferences.setSelectedFlashMode(mode);
                    sessionPreferences.setCameraFlashMode(mode);
                    params.setFlashMode(mode);
                    camera.setParameters(params);
                }
            }
        }
    }

    /**
     * Flash controls are disabled only for selfies.
     */
    @Override
    public boolean isFlashControlDisabled()
    {
        return selfie;
    }

    /**
     * The stamp label is the location string received from the intent or saved state.
     */
    @Override
    public String getStampLabel()
    {
        return currentLocation;
    }

    public String getCurrentLocation()
    {
        return currentLocation;
    }

    @Override
    public void onFileSaved()
    {
    }

    /**
     * On failure it cancels and retries focus until three failures in a row, then shoots anyway.
     * The field is checked so a released camera is never used, while the callback's own camera
     * argument takes the picture.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        if (success)
        {
            if (this.camera != null)
            {
                camera.takePicture(null, null, this);
                focusAttempts = 0;
            }
        }
        else
        {
            focusAttempts++;

            if (this.camera != null)
            {
                if (focusAttempts < 3)
                {
                    camera.cancelAutoFocus();
                    camera.autoFocus(this);
                }
                else
                {
                    camera.takePicture(null, null, this);
                    focusAttempts = 0;
                }
            }
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds so calculateInSampleSize can pick a
     * divisor, and the second decodes the reduced bitmap. The result is rotated, mirrored for
     * selfies, capped to 1024 on the long side and written as the fixed preview file.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int reqWidth = 1024;
        int reqHeight = 768;

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Bitmap rotatedBitmap = null;

        // Falls back to 90 degrees when no capture fragment or preview view is available to report
        // the orientation.
        float rotation = 90;

        ImageCaptureFragment fragment = (ImageCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment != null && previewView != null)
        {
            rotation = previewView.getDisplayOrientation();
        }

        if (rotation != 0 || selfie)
        {
            Matrix matrix = new Matrix();

            matrix.postRotate(rotation);

            // preScale applies before the rotation, so a selfie is mirrored horizontally in its
            // sensor frame and then rotated.
            if (selfie)
            {
                matrix.preScale(-1, 1);
            }

            rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            original.recycle();
        }
        else
        {
            rotatedBitmap = original;
        }

        double width = rotatedBitmap.getWidth();
        double height = rotatedBitmap.getHeight();
        double transformNumber = 1.0;

        // Landscape is capped at 1024 wide and portrait at 768 wide. Example: a 1500x2000 portrait
        // gives 1500/768 = 1.953125, so it is scaled to 768x1024. Square images match neither
        // branch and keep their size.
        if (width > 1024 && width > height)
        {
            transformNumber = width / 1024;
        }
        else if (width > 768 && height > width)
        {
            transformNumber = width / 768;
        }

        if (transformNumber != 1.0)
        {
            rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (int) (width / transformNumber), (int) (height / transformNumber), true);
        }

        try
        {
            File file = FileUtils.getCameraPreviewDir(this);

            // Without a preview directory the method returns here, so review is not shown and the
            // camera stays open.
            if (file == null)
            {
                Toast.makeText(this, "Unable to store camera preview file", Toast.LENGTH_LONG).show();
                return;
            }

            // The same file name is overwritten on every capture and read back by
            // loadSketchPreview.
            file = new File(file.getPath() + File.separator + "camerapreview.jpg");

            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
            rotatedBitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Unable to store camera preview file: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // releaseCamera after showReviewFragment finds the field already null, so the second call
        // does nothing.
        showReviewFragment();
        releaseCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the sketch screen. A non-empty PUSHTEXT is copied onto the launching intent
        // and returned as OK. The activity finishes whatever the result code is.
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                String pushText = data.getStringExtra("PUSHTEXT");

                if (pushText != null && !pushText.equals(""))
                {
                    Intent intent = getIntent();
                    intent.putExtra("PUSHTEXT", pushText);
                    setResult(RESULT_OK, intent);
                }
            }

            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches the camera request made in onCreate.
        if (requestCode == 1)
        {
            // If request is cancelled, the result arrays are empty
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                permissionDenied = true;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The dialog is deferred to onResume so it is shown on a resumed activity with a usable
        // fragment manager.
        if (permissionDenied)
        {
            PermissionDeniedDialog.newInstance(true, "Camera").show(getSupportFragmentManager(), "dialog");
            permissionDenied = false;
        }
    }

    /**
     * Writes the keys onCreate reads back. photoType is omitted because it is derived from selfie.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        CrashReporter.logEvent (TAG, "onSaveInstanceState: ");

        savedInstanceState.putString("SNAG_SNAG_ID", snagId);
        savedInstanceState.putString("NCR_ID", ncrId);
        savedInstanceState.putLong("CHECKLIST_ID", checklistId);
        savedInstanceState.putLong("CHECKLIST_ITEM_ID", checklistItemId);
        savedInstanceState.putLong("CHECKLIST_ITEM_CONFIG_ID", checklistItemConfigId);
        savedInstanceState.putString("PROJECT_ID", projectId);
        savedInstanceState.putSerializable("REGISTRY_FORM", welsaZa);
        savedInstanceState.putString("FORM_ID", formId);
        savedInstanceState.putString("REGISTRY_TYPE_ID", registryTypeId);
        savedInstanceState.putString("FIELD_ID", fieldId);
        savedInstanceState.putBoolean("PHOTO_SELFIE", selfie);
        savedInstanceState.putSerializable("HUB_REGISTRY_FORM", dalroTraForm);
        savedInstanceState.putString("HUB_FORM_ID", hubFormId);
        savedInstanceState.putLong("INSPECTION_DATA_ID", inspectionDataId);
        savedInstanceState.putString("CURRENT_LOCATION", currentLocation);
        savedInstanceState.putString("DESCRIPTION", description);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCaptureFragmentPaused()
    {
        releaseCamera();
    }

    /**
     * Nulls the field after release so later callers see no camera, and a second call does
     * nothing.
     */
    public void releaseCamera()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
    }

    /**
     * Reapplies the user's selected flash mode, records it as the current camera mode and clears
     * torchOn.
     */
    public void restoreFlashMode()
    {
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();

            if (params != null)
            {
                flashMode = sessionPreferences.getSelectedFlashMode();
                sessionPreferences.setCameraFlashMode(flashMode);
                params.setFlashMode(flashMode);
                camera.setParameters(params);
                torchOn = false;
            }
        }
    }

    @Override
    public Bitmap getPreviewBitmap()
    {
        return loadSketchPreview();
    }

    /**
     * Decodes the fixed preview file written by onPictureTaken. requireNonNull throws if the
     * preview directory is unavailable, and decodeFile yields null when the file cannot be
     * decoded.
     */
    public Bitmap loadSketchPreview()
    {
        File file = FileUtils.getCameraPreviewDir(this);

        Objects.requireNonNull(file);

        String path = file.getPath() + File.separator + "camerapreview.jpg";
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Runs the shutter sequence off the main thread. A pending torch restore is applied first.
     * Continuous-picture focus mode goes through autoFocus, so onAutoFocus takes the picture,
     * while other modes shoot directly.
     */
    private class CaptureTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            if (camera != null)
            {
                Camera.Parameters cameraParams = camera.getParameters();

                if (cameraParams != null)
                {
                    if (torchOn)
                    {
                        restoreFlashMode();
                    }

                    if (cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    {
                        camera.autoFocus(CameraActivity.this);
                    }
                    else
                    {
                        camera.takePicture(null, null, CameraActivity.this);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Opens the first front-facing camera for selfies or the first back-facing one otherwise, on a
     * background thread. Any exception is logged and leaves camera null.
     */
    private class OpenCameraTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            camera = null;

            try
            {
                if (selfie)
                {
                    int numCameras = Camera.getNumberOfCameras();
                    Camera.CameraInfo info = new Camera.CameraInfo();

                    for (int i=0;i<numCameras;i++)
                    {
                        Camera.getCameraInfo(i, info);

                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        {
                            camera = Camera.open(i);
                            cameraId = i;
                            break;
                        }
                    }
                }
                else
                {
                    if (camera == null || !selfie)
                    {
                        int numCameras = Camera.getNumberOfCameras();
                        Camera.CameraInfo info = new Camera.CameraInfo();

                        for (int i = 0; i < numCameras; i++)
                        {
                            Camera.getCameraInfo(i, info);

                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                            {
                                camera = Camera.open(i);
                                cameraId = i;
                                break;
                            }
                        }

                        // When no back camera was found, photoType is set to photo; this value is
                        // not written to the saved state.
                        if (camera == null)
                        {
                            photoType = "photo";
                        }
                    }
                }
            }
            catch (Exception e)
            {
                CrashReporter.logDetail (TAG, "Error opening camera on background thread: " + e);
            }

            return null;
        }

        /**
         * Runs on the main thread, where the preview view can be created and added to the capture
         * fragment. With no camera opened, no preview is attached.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            if (camera != null)
            {
                previewView = new CameraPreviewView(CameraActivity.this, camera, cameraId);
                ImageCaptureFragment fragment = (ImageCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                if (fragment != null)
                {
                    fragment.addPreview(previewView);
                }
            }
        }
    }
}
