package app.listeners;

/**
 * The camera screen's host: flash and torch modes, taking a picture, and the capture fragment's
 * pause and resume.
 */
public interface UploadCallbacks {
    boolean isFlashControlDisabled();

    void onCaptureFragmentPaused();

    void onCaptureFragmentResumed();

    void setFlashMode(String message);

    void setTorchMode(boolean isUploading);

    void takePicture();
}
