package app.listeners;

/**
 * Opens the originator, recipients or status filter.
 */
public interface LifecycleView {
    void openOriginatorFilter();

    void openRecipientsFilter();

    void openStatusFilter();
}
