package app.listeners;

/**
 * Called when the view should reload its data.
 */
public interface RefreshListener {
    void saveComment();
}
