package app.listeners;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * What SketchingView2 asks of the screen it draws for ("SketchingActions"): tool, colour and size,
 * the markup type and the images or sizes it exports to.
 */
public interface SignatureEditor {

    ToolMode getToolMode();

    ColorOption getColourOption();

    SizeOption getSizeOption();

    void setDrawColour(ColorOption colour);

    void setTextColour(ColorOption colour);

    MarkupType getMarkupType();

    boolean isReadOnly();

    /** Called when a touch starts on the drawing. */
    void beginTouch();

    Point getSignatureSize();

    String getImagePath();

    String getPlanFullPath();

    Bitmap getPlanSectionBitmap();

    String getMarkupStampText();

    enum ToolMode { SCROLL, DRAW, ERASE, TEXT }

    enum ColorOption { BLACK, BLUE, RED, GREEN, YELLOW, WHITE }

    enum SizeOption { SMALL, MEDIUM, LARGE }

    /**
     * The markup type decides how the bitmap is used, and the signature values differ in whether a
     * background is kept.
     */
    enum MarkupType { SKETCH, IMAGE, MARK_UP_PLAN_SECTION, MARK_UP_PLAN_FULL, SIGNATURE, SIGNATURE_NO_BACKGROUND, SIGNATURE_NO_BCKGROUND_INITIALS }
}
