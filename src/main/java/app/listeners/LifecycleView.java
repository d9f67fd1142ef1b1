package app.listeners;

/**
 * Lifecycle hooks called in order start, stop, destroy.
 */
public interface LifecycleView {
    void start();
    void stop();
    void destroy();
}
