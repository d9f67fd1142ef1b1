package app.listeners;

/**
 * Progress callback of the upload and download tasks: progress as they go, then either
 * cancellation or a final result.
 */
public interface ScaleListener {
    void onProgress(double progress);

    void onCancelled();

    /**
     * The flag reports success or failure, and msg carries the text that goes with it.
     */
    void onComplete(boolean success, String msg);
}
