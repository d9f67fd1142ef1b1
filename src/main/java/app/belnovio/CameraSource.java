/*
 * The builder writes its settings straight into the single CameraSource that build returns, and
 * start reads them only when it opens the camera, so they must be set before start. start and stop
 * are synchronized and keep the open camera in one field; release also frees the detector. Every
 * preview frame arrives as an NV21 buffer and is wrapped into a vision Frame at the chosen size.
 */
package app.belnovio;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Feeds the camera preview to a detector (the QR code scanners): the builder picks the camera,
 * preview size, frame rate and focus mode, start shows the preview on a surface and hands every
 * preview frame to the detector, zoom follows a pinch.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private final Detector<?> detector;
    /**
     * Any value other than 1 selects the back camera in openCamera.
     */
    private int facing;
    private int requestedWidth;
    private int requestedHeight;
    /**
     * Frames per second; it is compared against the camera's ranges, which are given in
     * thousandths.
     */
    private float requestedFps;
    private String focusMode;
    private Camera camera;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class CameraSourceBuilder {
        private final CameraSource cameraSource;

        /**
         * The context is not kept; only the detector is needed.
         */
        public CameraSourceBuilder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        /** 0 is the back camera, 1 the front camera. */
        public CameraSourceBuilder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    public synchronized void start(SurfaceHolder holder) throws IOException {
        // A second start while running does nothing and keeps the same camera and settings.
        if (camera != null) {
            return;
        }
        camera = openCamera();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        // NV21 is set explicitly because the frame callback below labels every buffer as NV21.
        parameters.setPreviewFormat(ImageFormat.NV21);
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        // Null only when the camera reports an empty fps range list; the camera's default then
        // stands.
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // A focus mode the device does not list is skipped rather than set, since setParameters
        // can reject unsupported values.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        camera.setParameters(parameters);

        // Copied into finals so the callback uses the size actually chosen, not the one requested.
        final int width = size.width;
        final int height = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                // Each frame is stamped with wall-clock time on arrival; the callback runs for
                // every preview frame with no throttling.
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                        .setTimestampMillis(System.currentTimeMillis())
                        .build());
            }
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no frame reaches the detector afterwards.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    /** A pinch wider than 1 zooms in one step, a narrower one zooms out one step. */
    public synchronized void zoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // Example: zoom 3 with max 10 becomes 4 for scale 1.2 and 2 for scale 0.8; the clamp keeps
        // the value within 0 and max.
        int zoom = parameters.getZoom() + (scale > 1 ? 1 : -1);
        parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
        camera.setParameters(parameters);
    }

    private Camera openCamera() throws IOException {
        int wanted = facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first camera whose facing matches; any later matches are ignored.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return Camera.open(i);
            }
        }
        throw new IOException("No camera found");
    }

    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        // Starts from the first size, so an empty list throws.
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            // The distance is the sum of the width and height differences; for a 1280x720 request,
            // 1280x960 scores 240 and 1920x1080 scores 1000, and ties keep the earlier size.
            if (Math.abs(s.width - requestedWidth) + Math.abs(s.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = s;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Example: 30 fps becomes 30000, so the range [15000, 30000] scores 15000 and [30000,
        // 30000] scores 0.
        int wanted = (int) (requestedFps * 1000);
        int[] best = null;
        for (int[] range : ranges) {
            if (best == null || Math.abs(range[0] - wanted) + Math.abs(range[1] - wanted)
                    < Math.abs(best[0] - wanted) + Math.abs(best[1] - wanted)) {
                best = range;
            }
        }
        return best;
    }
}
