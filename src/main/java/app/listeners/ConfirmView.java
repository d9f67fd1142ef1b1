package app.listeners;

/**
 * Single confirm action.
 */
public interface ConfirmView {
    void save();
}
