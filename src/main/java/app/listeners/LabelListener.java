package app.listeners;

/**
 * Interface definition for a callback to be invoked when a new text string
 * is ready to be shown on a label.
 */
public interface LabelListener {
    /**
     * Called when the new text is available.
     * @param text the text to be displayed on the label.
     */
    void setLabelText(String text);
}
