package app.listeners;

/**
 * Show, hide and reset a progress indicator.
 */
public interface ProgressView {
    void show();
    void hide();
    void reset();
}
