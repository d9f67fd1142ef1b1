package app.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * This class handles drawing shadows.
 */
public class ShadowPainter {

    /**
     * Shared by all instances: drawArcShadow overwrites slots 1 and 2 on every call, so painters
     * must not draw from several threads at once.
     */
    private final static float[] radialStops = new float[] {0f, 0f, 0.5f, 1};
    /**
     * Refilled on every call; slot 0 is always transparent and slots 1 to 3 depend on whether a
     * sector or a hole shadow is drawn.
     */
    private final static int[] radialColors = new int[4];

    private final static float[] linearStops = new float[] {0f, 0.5f, 1f};
    /**
     * Shared by all instances and refilled on every rect shadow from light to dark.
     */
    private final static int[] linearColors = new int[3];

    private final Paint paint;
    private final Path arcPath = new Path();
    private final Paint radialPaint;
    private final Paint linearPaint;

    /**
     * Fully transparent; drawing the sector path with it paints nothing visible.
     */
    private Paint arcPaint = new Paint();

    private int darkShadow, mediumShadow, lightShadow;

    /**
     * Constructs an instance with the default (black) shadow color.
     */
    public ShadowPainter() {
        this(Color.BLACK);
    }

    /**
     * Constructs an instance.
     * @param shadowColor the color of shadows drawn by this painter
     */
    public ShadowPainter(int shadowColor) {

        paint = new Paint();

        setBaseColor(shadowColor);

        // Alpha 0, so the draw of the sector path leaves no pixels.
        arcPaint.setColor(0x00000000);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        // Copies the dither flag and fill style instead of setting them again.
        linearPaint = new Paint(radialPaint);
    }

    /**
     * Draws a pac-man sector shadow.
     * @param canvas the canvas to draw to
     * @param matrix the matrix for the canvas that defines the coordinate system that the drawing
     *               coordinates are in
     * @param arcBounds the bounds of the sector to draw a shadow for
     * @param thickness the thickness of the shadow
     * @param startAngle the start angle (0 deg. = 3 o'clock position)
     * @param sweepAngle the sweep angle (a negative sweep angle draws a hole shadow)
     */
    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF arcBounds, int thickness, float startAngle, float sweepAngle) {

        // A negative sweep selects the hole shadow; the sweep is still passed to drawArc as it is.
        final boolean holeShadow = (sweepAngle < 0);

        final Path path = arcPath;
        if (holeShadow) {
            // Hole shadow: colors reversed with respect to the sector shadow
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = lightShadow;
            radialColors[2] = mediumShadow;
            radialColors[3] = darkShadow;
        }
        else {
            path.rewind();
            path.moveTo(arcBounds.centerX(), arcBounds.centerY());
            path.arcTo(arcBounds, startAngle, sweepAngle);
            path.close();
            // Grows the bounds in place, so the caller's RectF is changed after this call.
            arcBounds.inset(-thickness, -thickness);

            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = darkShadow;
            radialColors[2] = mediumShadow;
            radialColors[3] = lightShadow;
        }

        // For hole shadows the bounds are not inset, so the gradient ends at the sector edge.
        final float radius = arcBounds.width()/2;
        // Guards the division below and the gradient radius, which must be positive.
        if (radius <= 0f) return;

        // Fraction of the radius where the shadow band begins, e.g. radius 50 and thickness 10
        // give 0.8, and the middle stop is then 0.9.
        final float s = 1f - thickness/radius;
        radialStops[1] = s;
        radialStops[2] = (1f - s)/2f + s;
        radialPaint.setShader(new RadialGradient(arcBounds.centerX(), arcBounds.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        if (!holeShadow) {
            // Exclude the sector itself so the shadow is only drawn outside of it
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, arcPaint);
        }
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    /**
     * Draws a rectangular shadow.
     * @param canvas the canvas to draw to
     * @param matrix the matrix for the canvas that defines the coordinate system that the drawing
     *               coordinates are in
     * @param bounds the bounds of the rectangle to draw a shadow for
     * @param thickness the thickness of the shadow
     */
    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF bounds, int thickness) {

        // Together with the offset this moves the top up by the thickness and leaves the bottom
        // where it was, e.g. top 100, bottom 200, thickness 10 give 90 to 200; the caller's RectF
        // is changed.
        bounds.bottom += thickness;
        bounds.offset(0, -thickness);

        linearColors[0] = lightShadow;
        linearColors[1] = mediumShadow;
        linearColors[2] = darkShadow;
        // Vertical gradient from the shifted top (light) down to the bottom (dark).
        linearPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    /**
     * Returns a paint to use for solid shadow areas. The color of the paint is the shadow color.
     * @return the paint
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Sets the color to be used for shadows.
     * @param baseColor the shadow color
     */
    public void setBaseColor(int baseColor) {
        // Alphas 68, 20 and 0 give the dark, medium and light shadow tones; the solid paint uses
        // the dark one.
        darkShadow = ColorUtils.setAlphaComponent(baseColor, 68);
        mediumShadow = ColorUtils.setAlphaComponent(baseColor, 20);
        lightShadow = ColorUtils.setAlphaComponent(baseColor, 0);

        paint.setColor(darkShadow);
    }
}
