/*
 * Draws a scanning frame: a status label centred near the top and two bracket shapes, one up each
 * side, all in a colour callers can change. The label reads Processing when the colour is exactly
 * 0xFF00FF00 and Scanning otherwise, so setting that colour also switches the text.
 * getQRScanningText measures the label into textBounds and textHalfWidth, which onDraw then uses
 * to centre it and to level the brackets' top arms with the text's middle.
 */
package uk.co.lantavio.android.snagmasterlite.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import uk.co.lantavio.android.snagmasterlite.R;

public class QrCodeScannerOverlay extends View {
    private Paint paint;
    private TextPaint textPaint;
    private int overlayColor;
    private Rect textBounds;
    private int textHalfWidth;

    public QrCodeScannerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        overlayColor = 0xFFFF0000;
        textBounds = new Rect();

        this.paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(overlayColor);
        paint.setStrokeWidth(5.0f);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(overlayColor);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_tagheader));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    private String getQRScanningText() {
        // Ellipsizing to the view's width ends an over-long label with an ellipsis instead of
        // letting it run off the sides.
        CharSequence scanningText = TextUtils.ellipsize(overlayColor == 0xFF00FF00 ? "Processing" : "Scanning",
                this.textPaint, getWidth(), TextUtils.TruncateAt.END);
        String scanningStr = scanningText.toString();
        textBounds.setEmpty();
        textPaint.getTextBounds(scanningStr, 0, scanningStr.length(), textBounds);
        textHalfWidth = textBounds.width() / 2;

        return scanningStr;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        // The frame spans a third of the height above and below centre; a height of 900 gives a
        // centre of 450 and a frame from 150 to 750.
        int borderHeight = height / 3;

        String scanningTextStr = getQRScanningText();
        canvas.drawText(scanningTextStr, centerX - textHalfWidth, centerY - borderHeight + textBounds.height(), textPaint);

        //Draw border lines
        canvas.drawLine(canvas.getWidth() / 4.0f,
                centerY - borderHeight + (textBounds.height() / 2.0f),
                4 * 12,
                centerY - borderHeight + textBounds.height() / 2.0f,
                paint);

        // Bracket arms are inset 4 * 12 = 48 pixels from each side and reach a quarter of the
        // width inward, with the uprights about 2 pixels further in; at a width of 1080 the left
        // arms span 48 to 270 and the right 810 to 1032.
        canvas.drawLine(4 * 12 + 2,
                centerY - borderHeight + (textBounds.height() / 2.0f),
                4 * 12 + 2,
                centerY + borderHeight,
                paint);

        canvas.drawLine(4 * 12,
                centerY + borderHeight,
                canvas.getWidth() / 4.0f,
                centerY + borderHeight,
                paint);

        canvas.drawLine(centerX + canvas.getWidth() / 4.0f,
                centerY - borderHeight + (textBounds.height() / 2.0f),
                canvas.getWidth() - 4 * 12,
                centerY - borderHeight + textBounds.height() / 2.0f,
                paint);

        canvas.drawLine(canvas.getWidth() - (4 * 12 + 2),
                centerY - borderHeight + (textBounds.height() / 2.0f),
                canvas.getWidth() - (4 * 12 + 2),
                centerY + borderHeight,
                paint);

        canvas.drawLine(canvas.getWidth() - (4 * 12 - 1),
                centerY + borderHeight,
                centerX + canvas.getWidth() / 4.0f,
                centerY + borderHeight,
                paint);
    }

    /**
     * No invalidate is made here, so the new colour and label show at the next redraw.
     */
    public void setQrOverlayPaintColor(int colorCode) {
        this.overlayColor = colorCode;
        paint.setColor(colorCode);
        textPaint.setColor(colorCode);
    }
}
