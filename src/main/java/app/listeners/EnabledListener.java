package app.listeners;

/**
 * Contract for a control that can be enabled and that shows text and a hint.
 */
public interface EnabledListener {
    void setEnabled(boolean b);

    boolean isEnabled();

    void setText(String text);

    String getHint();
}
