/*
 * Extending ContextCompat makes its static lookups callable through this class. resolveColor
 * simply returns ContextCompat.getColor for the given resource id.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * The resource lookups of ContextCompat (getColor, getDrawable, checkSelfPermission) under the
 * name the callers use.
 */
public class ColorUtils extends ContextCompat {

    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }
}
