package app.listeners;

/**
 * Whether the zoom hint was shown (read and set), and a scanned code.
 */
public interface SwitchView {
    boolean isZoomHintShown();

    void onCodeScanned(String label);

    void setZoomHintShown(boolean checked);
}
