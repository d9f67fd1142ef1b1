package app.listeners;

/**
 * Interface definition for a callback to be invoked when a new text string
 * is ready to be shown on a label.
 */
public interface LabelListener {
    void pushDescription(String text);
}
