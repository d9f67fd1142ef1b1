/*
 * Checked exception whose public constructor passes its message through requireMessage, which
 * returns it unchanged, before Exception stores it.
 */
package app.api.error;

import androidx.annotation.RecentlyNonNull;

@SuppressWarnings("unused")
public class DetailedException extends Exception {
    /**
     * Leaves the detail message null.
     */
    @Deprecated
    protected DetailedException() {
    }

    public DetailedException(@RecentlyNonNull String message) {
        super(requireMessage(message));
    }

    private static String requireMessage(String message) {
        com.google.android.gms.common.internal.h_2.h(message, "Detail message must not be empty");
        return message;
    }
}
