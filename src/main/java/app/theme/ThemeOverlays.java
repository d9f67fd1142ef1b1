package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.view.ThemedContext;

import app.resources2.AttrIds;

public class ThemeOverlays {
    /**
     * Index 0 is android:theme and index 1 the overlay attribute; getResourceId reads by these
     * positions.
     */
    private static final int[] THEME_ATTRS = {android.R.attr.theme, AttrIds.R_attr_theme_overlay};
    private static final int[] OVERLAY_ATTRS = {AttrIds.R_attr_overlay};

    /** Returns the theme that the android:theme attribute points to, or the R.attr.themeOverlay attribute if the
     * android:theme attribute points to nothing. */
    private static int resolveThemeAttr(final Context context, final AttributeSet attrs) {
        int themeId = 0;
        int overlayId = 0;

        // The array is recycled right after reading, so no values from it can be used later.
        final TypedArray themeArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        themeId = themeArray.getResourceId(0, 0);
        overlayId = themeArray.getResourceId(1, 0);
        themeArray.recycle();

        // An explicit android:theme wins over the overlay; 0 means neither was set.
        return themeId != 0 ? themeId : overlayId;
    }

    /** Returns the theme overlay resolved from the passed-in attributes, default attribute and default style
     * resource, or 0 if there is none. */
    private static int resolveOverlayAttr(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                          final int defStyleRes) {
        final TypedArray overlayArray =
                context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        final int overlayId = overlayArray.getResourceId(0, 0);
        overlayArray.recycle();

        return overlayId;
    }

    /** Wrap the context in a themed context, if it isn't already wrapped, using the theme overlay resolved from the
     * passed-in attributes, default attribute, and default style resource. */
    public static Context wrapWithOverlay(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                          final int defStyleRes) {
        final int overlayId = resolveOverlayAttr(context, attrs, defStyleAttr, defStyleRes);
        // A context already themed with the same overlay is returned as is, so wrapping does not
        // nest repeatedly.
        final boolean willWrapContext = !(context instanceof ThemedContext
                && ((ThemedContext) context).getThemeResId() == overlayId);

        if (overlayId == 0 || !willWrapContext) {
            return context;
        }

        final Context wrappedContext = new ThemedContext(context, overlayId);

        // android:theme styles override the theme overlay, so apply it to the wrapped context
        final int themeId = resolveThemeAttr(context, attrs);
        if (themeId != 0) {
            wrappedContext.getTheme().applyStyle(themeId, true);
        }

        return wrappedContext;
    }
}
