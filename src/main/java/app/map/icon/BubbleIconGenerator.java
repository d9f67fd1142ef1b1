/*
 * Renders an inflated bubble view into a Bitmap for use as an icon. The constructor inflates a
 * layout, takes its first child as a RotationLayout, finds the TextView inside it and applies the
 * default style. setStyle, setTextStyle and makeIcon then act on that TextView whenever one is
 * present. makeBitmap measures and lays out the detached container by hand, then draws it onto a
 * canvas turned by the orientation field, which starts at 0, so no rotation happens by default.
 */
package app.map.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.maps.android.ui.RotationLayout;

import app.viewcache.IdIds;
import app.viewcache.LayoutIds;
import app.viewcache.StringIds;

public class BubbleIconGenerator {
  private final Context context;
  /**
   * One shared instance: setBackgroundColor recolours it and installs it again as the container
   * background.
   */
  private ColorLayerDrawable backgroundDrawable;
  /**
   * Read only by makeBitmap: 1 and 3 swap the bitmap's width and height, and any value other than
   * 0, 1 or 2 takes the 270-degree branch.
   */
  private int orientation;


  private ViewGroup container;
  private RotationLayout rotationLayout;
  private TextView textView;

  public BubbleIconGenerator(Context context) {
    this.context = context;
    this.backgroundDrawable = new ColorLayerDrawable(context.getResources());
    // Inflated without a parent and never attached to a window, so makeBitmap has to measure and
    // lay it out itself before drawing.
    container = (ViewGroup) LayoutInflater.from(context).inflate(LayoutIds.primaryLayout, null);
    rotationLayout = (RotationLayout) container.getChildAt(0);
    textView = rotationLayout.findViewById(IdIds.primaryId);
    // Must run after textView is found, or the text appearance part of the style would be skipped.
    setStyle(STYLE_DEFAULT);
  }

  /**
   * Styles 3 to 7 map to messageString; STYLE_DEFAULT and any unknown value fall through to
   * titleString.
   */
  private static int textAppearanceFor(int style) {
    switch(style) {
      case STYLE_RED:
      case STYLE_BLUE:
      case STYLE_GREEN:
      case STYLE_PURPLE:
      case STYLE_ORANGE:
        return StringIds.messageString;
      default:
        return StringIds.titleString;
    }
  }

  /**
   * Opaque ARGB colours for styles 3 to 7; STYLE_DEFAULT and unknown values both fall back to
   * white.
   */
  private static int backgroundColorFor(int style) {
    switch(style) {
      case STYLE_GREEN: return 0xff669900;
      case STYLE_BLUE: return 0xff0099cc;
      case STYLE_RED: return 0xffcc0000;
      case STYLE_ORANGE: return 0xffff8800;
      case STYLE_PURPLE: return 0xff9933cc;
      default: return Color.WHITE;
    }
  }

  public Bitmap makeBitmap() {
    // An UNSPECIFIED spec places no limit on size, so the container reports its natural size for
    // the current text and padding.
    int rawWidthAndHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    container.measure(rawWidthAndHeight, rawWidthAndHeight);

    int width = container.getMeasuredWidth();
    int height = container.getMeasuredHeight();

    // Gives the container and its children their positions, which draw needs.
    container.layout(0, 0, width, height);

    int measuredWidth;
    int measuredHeight;
    // rotated by 90 or 270 degrees, so width and height are swapped.
    if (orientation == ORIENTATION_RIGHT || orientation == ORIENTATION_LEFT) {
      // Example: a container measured 40 wide by 20 high gives a bitmap 20 wide by 40 high for
      // ORIENTATION_RIGHT or ORIENTATION_LEFT.
      measuredHeight = container.getMeasuredWidth();
      measuredWidth = container.getMeasuredHeight();
    } else {
      measuredWidth = container.getMeasuredWidth();
      measuredHeight = container.getMeasuredHeight();
    }

    Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight,
        Bitmap.Config.ARGB_8888);
    // Areas outside the bubble shape stay see-through in the finished icon.
    r.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(r);

    switch (orientation) {
      case ORIENTATION_DEFAULT:
        break;
      case ORIENTATION_RIGHT:
        // Translate then rotate maps a content point (x, y) to (W - y, x). With W = 20, content
        // 40x20 lands inside 0..20 by 0..40, exactly filling the swapped bitmap.
        canvas.translate(measuredWidth, 0);
        canvas.rotate(90);
        break;
      case ORIENTATION_UPSIDE_DOWN:
        // A half turn about the centre keeps the size, so no translation is needed.
        canvas.rotate(180, measuredWidth / 2, measuredHeight / 2);
        break;
      default:
        // Handles ORIENTATION_LEFT and any unrecognised value: (x, y) maps to (y, H - x). With H =
        // 40, content 40x20 fills 0..20 by 0..40.
        canvas.translate(0, measuredHeight);
        canvas.rotate(270);
        break;
    }

    container.draw(canvas);

    return r;
  }

  /**
   * Each call builds a new bitmap from the current text, style and orientation. If no TextView is
   * present, the content is rendered unchanged.
   */
  public Bitmap makeIcon(CharSequence text) {
    if (textView != null) {
      textView.setText(text);
    }
    return makeBitmap();
  }

  /**
   * Style codes for setStyle; only these pick a coloured background and the message text
   * appearance.
   */
  private static final int STYLE_DEFAULT = 1;
  private static final int STYLE_RED = 3;
  private static final int STYLE_BLUE = 4;
  private static final int STYLE_GREEN = 5;
  private static final int STYLE_PURPLE = 6;
  private static final int STYLE_ORANGE = 7;

  /**
   * Codes for the orientation field; 1 and 3 are quarter turns, so the bitmap's sides are swapped.
   */
  private static final int ORIENTATION_DEFAULT = 0;
  private static final int ORIENTATION_RIGHT = 1;
  private static final int ORIENTATION_UPSIDE_DOWN = 2;
  private static final int ORIENTATION_LEFT = 3;

  /**
   * Copies the drawable's padding onto the container so the content sits inside the drawable's
   * padded area; passing null clears both background and padding.
   */
  public void setContentBackground(Drawable drawable) {
    container.setBackgroundDrawable(drawable);
    if (drawable != null) {
      Rect rect = new Rect();
      drawable.getPadding(rect);
      container.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    } else {
      container.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * Installing the drawable again also re-reads its padding through setContentBackground.
   */
  public void setBackgroundColor(int color) {
    backgroundDrawable.setColor(color);
    setContentBackground(backgroundDrawable);
  }

  /**
   * Sets the content of this factory to the given view.
   */
  public void setContent(View view) {
    // Drops the previous content, including the TextView found earlier.
    rotationLayout.removeAllViews();
    rotationLayout.addView(view);
    View foundView = rotationLayout.findViewById(IdIds.primaryId);
    // Becomes null when the new view has no TextView with that id; text and style calls then leave
    // the text untouched.
    textView = foundView instanceof TextView ? (TextView) foundView : null;
  }

  /**
   * Sets style to be one of predefined defaults.
   *
   * @param style to use for the bubble background and text color.
   */
  public void setStyle(int style) {
    // The background is recoloured first, then the matching text appearance is applied to the
    // current TextView, if any.
    setBackgroundColor(backgroundColorFor(style));
    applyTextAppearance(context, textAppearanceFor(style));
  }

  /**
   * Applies the given appearance resource using the context passed to the constructor.
   */
  public void setTextStyle(int textStyleField) {
    applyTextAppearance(this.context, textStyleField);
  }

  /**
   * Apply the given text appearance to the child TextView, if set.
   *
   * @param context Context used to resolve the style.
   * @param resId   Identifier of the text appearance style.
   */
  public void applyTextAppearance(Context context, int resId) {
    if (textView != null) {
      textView.setTextAppearance(context, resId);
    }
  }
}
