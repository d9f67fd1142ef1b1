package app.listeners;

/**
 * Told when a toggle is switched, with its checked state.
 */
public interface ToggleListener {
    void onToggle(boolean b);
}
