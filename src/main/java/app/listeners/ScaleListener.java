package app.listeners;

/**
 * Receives scale changes from a zoom gesture, a call when the gesture ends, and a final result.
 */
public interface ScaleListener {
    void onScaleChanged(double scale);

    void onScaleEnd();

    /**
     * The flag reports success or failure, and msg carries the text that goes with it.
     */
    void onResult(boolean b, String msg);
}
