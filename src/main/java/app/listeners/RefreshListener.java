package app.listeners;

/**
 * Asks the host to save the comment.
 */
public interface RefreshListener {
    void saveComment();
}
