package app.listeners;

/**
 * Show, hide and reset a progress indicator.
 */
public interface ProgressView {
    void showAllManagers();

    void showAllOpenNcrs();

    void showAllRecipients();
}
