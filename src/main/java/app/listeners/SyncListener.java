package app.listeners;

/**
 * Starts a sync and reports its status as text.
 */
public interface SyncListener {
    String getStampLabel();

    void onFileSaved();
}
