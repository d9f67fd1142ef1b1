/*
 * equal treats two nulls as equal and never calls equals on null; hash combines the values as
 * Arrays.hashCode does.
 */
package app.util;

import java.util.Arrays;

public final class Objects {

    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
