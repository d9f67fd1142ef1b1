package app.listeners;

/**
 * Upload lifecycle callbacks; isUploadInProgress reports the current state.
 */
public interface UploadCallbacks {
    boolean isFlashControlDisabled();

    void onCaptureFragmentPaused();

    void onCaptureFragmentResumed();

    void setFlashMode(String message);

    void setTorchMode(boolean isUploading);

    void takePicture();
}
