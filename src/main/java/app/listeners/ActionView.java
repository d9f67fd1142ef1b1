package app.listeners;

/**
 * Perform or cancel a pending action.
 */
public interface ActionView {
    void perform();
    void cancel();
}
