package app.listeners;

import app.ncr2.NcrComment;

/**
 * Service start notification plus access to the current NcrComment.
 */
public interface ServiceCallbacks {
    NcrComment getComment();

    void saveComment();
}
