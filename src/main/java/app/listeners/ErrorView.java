package app.listeners;

/**
 * Full error display or a code-only variant; retry repeats the failed action.
 */
public interface ErrorView {
    void showError(String title, String message, int code, String tag, String detail);
    void showErrorCode(String message, int code);
    void hideError();
    void retry();
}
