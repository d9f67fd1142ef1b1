package app.listeners;

/**
 * Told when a snag update task has finished; the flag says whether the snag was updated.
 */
public interface VisibilityListener {
    void onSnagUpdated(boolean updated);
}
