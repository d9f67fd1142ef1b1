/*
 * Loads a drawable resource and recolours it with one fixed colour per method.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Utility to get tinted drawables
 */

public class TintedDrawables {

    /**
     * SRC_ATOP paints the colour only where the drawable is drawn, so its shape and transparency
     * stay while its own colours are replaced. The filter is set on the loaded drawable itself,
     * and that drawable is returned.
     */
    public static Drawable tintRed(Context context, @DrawableRes int drawableRes) {
        int redVibrant = Color.parseColor("#AA0000");
        Drawable drawableLight = ContextCompat.getDrawable(context, drawableRes);
        drawableLight.setColorFilter(redVibrant, PorterDuff.Mode.SRC_ATOP);
        return drawableLight;
    }

    public static Drawable tintGrey(Context context, @DrawableRes int drawableRes) {
        int colorAccent = Color.parseColor("#c6c6c6");
        Drawable drawableLight = ContextCompat.getDrawable(context, drawableRes);
        drawableLight.setColorFilter(colorAccent, PorterDuff.Mode.SRC_ATOP);
        return drawableLight;
    }

    /**
     * The map marker renderer uses this for both its cluster icons and its single-item icons.
     */
    public static Drawable tintBlue(Context context, @DrawableRes int drawableRes) {
        int colorBlueAccent = Color.parseColor("#27B1E3");
        Drawable drawableLight = ContextCompat.getDrawable(context, drawableRes);
        drawableLight.setColorFilter(colorBlueAccent, PorterDuff.Mode.SRC_ATOP);
        return drawableLight;
    }
}
