package app.listeners;

/**
 * A labelled switch whose checked state can be read and set.
 */
public interface SwitchView {
    boolean isZoomHintShown();

    void onCodeScanned(String label);

    void setZoomHintShown(boolean checked);
}
