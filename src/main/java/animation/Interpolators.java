/*
 * Holds shared TimeInterpolator instances for animations, plus linear interpolation helpers that
 * return a at t = 0 and b at t = 1.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import r0.a_2;
import r0.b_2;
import r0.c_2;

public class Interpolators {

    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    public static final TimeInterpolator slowInInterpolator = new b_2();

    public static final TimeInterpolator slowOutInterpolator = new a_2();

    public static final TimeInterpolator fastOutInterpolator = new c_2();

    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    public static int lerpInt(int a, int b, float t) {
        // Only the offset is rounded, so lerpInt(0, 10, 0.25f) gives 0 + round(2.5) = 3. A t
        // outside 0..1 extrapolates past a or b.
        return a + Math.round(t * (b - a));
    }

    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
