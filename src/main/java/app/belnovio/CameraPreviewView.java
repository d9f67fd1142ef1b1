/*
 * Works out the preview rotation once, in the constructor, from the display rotation and the
 * camera's mounted orientation. It then starts or stops the preview as the surface is created or
 * destroyed. The camera is opened and released elsewhere; this view only draws on it.
 */
package app.belnovio;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.util.CrashReporter;

/**
 * The live preview of the camera that CameraActivity opened, turned to the screen's orientation;
 * CameraActivity turns the taken picture by the same angle.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreviewView.class.getSimpleName();

    private final Camera camera;
    private final int displayOrientation;

    public CameraPreviewView(Context context, Camera camera, int cameraId) {
        super(context);
        this.camera = camera;

        // Display rotation in degrees; ROTATION_0 keeps the initial 0.
        int degrees = 0;
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A front camera's preview is mirrored, so its angle is counted the other way round.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor 270 and display 90 give (270+90)%360 = 0, then (360-0)%360 =
            // 0.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back example: sensor 90 and display 90 give (90-90+360)%360 = 0; with display 0 the
            // result is 90.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        // The preview starts only once the surface exists, in surfaceCreated.
        getHolder().addCallback(this);
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation);
            camera.startPreview();
        } catch (Exception e) {
            CrashReporter.logDetail(TAG, "Error starting camera preview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // The activity may already have released the camera.
        }
    }
}
