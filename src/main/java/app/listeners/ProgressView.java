package app.listeners;

/**
 * Shows all managers, all open NCRs or all recipients.
 */
public interface ProgressView {
    void showAllManagers();

    void showAllOpenNcrs();

    void showAllRecipients();
}
