package app.listeners;

/**
 * The stamp label for a saved file, and told when the file is saved.
 */
public interface SyncListener {
    String getStampLabel();

    void onFileSaved();
}
