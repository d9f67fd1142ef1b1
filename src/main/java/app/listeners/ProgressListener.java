package app.listeners;

/**
 * Reports progress, completion and status lines for a long-running task.
 */
public interface ProgressListener {
    void setProgress(double progress);
    void onFinished(boolean b, String msg);
    /**
     * The isInfo flag separates purely informational status lines from result status lines.
     */
    void onStatus(boolean b, String msg, boolean isInfo);
}
