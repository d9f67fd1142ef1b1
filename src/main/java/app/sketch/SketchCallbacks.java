/*
 * One callback with no arguments, so the host learns that a touch happened but not what it
 * changed.
 */
package app.sketch;

/**
 * Host of SketchingFragment that wants to hear when the user touches the sketch or its tools
 * (SketchingActivity2 uses it to re-arm its "press back again" warning).
 */
public interface SketchCallbacks {
    void onSketchChanged();
}
