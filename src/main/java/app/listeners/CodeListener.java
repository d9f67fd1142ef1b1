package app.listeners;

/**
 * Gets the result text of an email task (an error message, or null on success).
 */
public interface CodeListener {
    void onResult(String error);
}
