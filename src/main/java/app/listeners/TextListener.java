package app.listeners;

/**
 * A simple listener interface used to deliver a text string
 * to an implementing class for further processing.
 */
public interface TextListener {
    void onTextEntered(String text);
}
