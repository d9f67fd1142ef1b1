package app.listeners;

import app.ncr2.NcrComment;

/**
 * Access to the current NcrComment, and saving it.
 */
public interface ServiceCallbacks {
    NcrComment getComment();

    void saveComment();
}
