/*
 * A TextView that reports a square size equal to its larger side and, when drawing, shifts its
 * content by half the added space so it sits centred in that square.
 */
package app.map.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class CenteredTextView extends TextView {
  private int offsetY = 0;
  private int offsetX = 0;

  public CenteredTextView(Context context) {
    super(context);
  }

  @Override
  public void draw(Canvas canvas) {
    // Integer division: an odd surplus such as 41 gives a shift of 20.
    canvas.translate(offsetX / 2, offsetY / 2);
    super.draw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();

    // Example: a measured size of 60x20 becomes 60x60, with offsetY = 40 and offsetX = 0, so draw
    // shifts the content down by 20.
    int dimensionSize = Math.max(measuredWidth, measuredHeight);
    if (measuredWidth > measuredHeight) {
      offsetY = measuredWidth - measuredHeight;
      offsetX = 0;
    } else {
      offsetY = 0;
      offsetX = measuredHeight - measuredWidth;
    }

    setMeasuredDimension(dimensionSize, dimensionSize);
  }
}
