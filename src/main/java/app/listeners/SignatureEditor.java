package app.listeners;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Contract for editing a signature (or sketch) image: pen colour and size,
 * tool mode, clearing, and access to the edited bitmap.
 */
public interface SignatureEditor {

    void setPenColor(ColorOption color);
    ColorOption getPenColor();

    SizeOption getPenSize();
    void setBrushColor(ColorOption color);

    void clearCanvas();

    ToolMode getToolMode();

    enum ToolMode { SCROLL, DRAW, ERASE, TEXT }

    enum ColorOption { BLACK, BLUE, RED, GREEN, YELLOW, WHITE }

    enum SizeOption { SMALL, MEDIUM, LARGE }

    /**
     * The markup type decides how the bitmap is used, and the signature values differ in whether a
     * background is kept.
     */
    enum MarkupType { SKETCH, IMAGE, MARK_UP_PLAN_SECTION, MARK_UP_PLAN_FULL, SIGNATURE, SIGNATURE_NO_BACKGROUND, SIGNATURE_NO_BCKGROUND_INITIALS }

    /**
     * Offset of the drawn content, to be applied when the bitmap is placed.
     */
    Point getOffset();

    Bitmap getBitmap();

    String getFilePath();

    String getSignerName();

    boolean isDrawing();

    MarkupType getMarkupType();

    String getSignatureId();
}
