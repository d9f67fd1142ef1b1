package app.listeners;

/**
 * Pushes a checked state to a toggle control.
 */
public interface ToggleListener {
    void onToggle(boolean b);
}
