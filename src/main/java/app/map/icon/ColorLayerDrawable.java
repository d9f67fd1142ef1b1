/*
 * A Drawable made of two layers from resources: the back layer is tinted with a settable colour,
 * and the front layer is drawn on top untinted. Bounds go to both layers, and padding comes from
 * the back layer only.
 */
package app.map.icon;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.viewcache.DrawableIds;

class ColorLayerDrawable extends Drawable {

  private final Drawable backDrawable;
  private final Drawable frontDrawable;
  /**
   * White until setColor is called; the new colour shows on the next draw.
   */
  private int color = Color.WHITE;

  public ColorLayerDrawable(Resources resources) {
    backDrawable = resources.getDrawable(DrawableIds.primaryDrawable);
    frontDrawable = resources.getDrawable(DrawableIds.secondaryDrawable);
  }

  public void setColor(int color) {
    this.color = color;
  }

  @Override
  public void draw(Canvas canvas) {
    backDrawable.draw(canvas);
    // SRC_IN keeps each existing pixel's alpha but replaces its colour, so everything already on
    // the canvas, including the back layer, takes the set colour. The front layer comes after so
    // it keeps its own colours.
    canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
    frontDrawable.draw(canvas);
  }

  @Override
  public boolean getPadding(Rect padding) {
    // The padding reported is the back layer's, which the icon generator copies onto its
    // container.
    return backDrawable.getPadding(padding);
  }

  @Override
  public void setAlpha(int alpha) {
    // Alpha and colour filters are not supported; callers must not invoke these.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // Both layers get identical bounds so they line up when drawn.
    backDrawable.setBounds(left, top, right, bottom);
    frontDrawable.setBounds(left, top, right, bottom);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setBounds(Rect bounds) {
    backDrawable.setBounds(bounds);
    frontDrawable.setBounds(bounds);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

}
