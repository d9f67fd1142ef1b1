package app.listeners;

/**
 * Lifecycle hooks called in order start, stop, destroy.
 */
public interface LifecycleView {
    void openOriginatorFilter();

    void openRecipientsFilter();

    void openStatusFilter();
}
