package app.listeners;

/**
 * Single save action.
 */
public interface ConfirmView {
    void save();
}
