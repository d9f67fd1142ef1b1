package app.listeners;

/**
 * Shows or hides the target view.
 */
public interface VisibilityListener {
    void setVisible(boolean b);
}
