package app.listeners;

/**
 * Upload lifecycle callbacks; isUploadInProgress reports the current state.
 */
public interface UploadCallbacks {

    void onUploadStateChanged(boolean isUploading);

    void onUploadStarted();

    void onUploadFinished();

    void onUploadCancelled();

    boolean isUploadInProgress();

    void onUploadFailed(String message);
}
