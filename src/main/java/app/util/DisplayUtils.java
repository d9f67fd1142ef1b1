/*
 * Converts dp to whole pixels: dp times screen density, rounded, so 10 dp at density 1.5 gives 15.
 */
package app.util;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
