package app.listeners;

/**
 * Progress and result of an e-form download; the three-argument onComplete also says whether
 * forms are still waiting to be uploaded.
 */
public interface ProgressListener {
    void onProgress(double progress);

    void onComplete(boolean success, String msg);

    void onComplete(boolean success, String msg, boolean pendingUpload);
}
