/*
 * Checked exception built from a Status; messageOf turns the status into the message before the
 * superclass constructor runs, since the super call must come first.
 */
package app.api.result;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    public ApiException(@RecentlyNonNull Status status) {
        super(messageOf(status));
    }

    // Formats the message as "<status code>: <status message>".
    private static String messageOf(Status status) {
        int i = status.A0();
        // A null B0() becomes an empty string, so the message then ends in ": ".
        String message = status.B0() != null ? status.B0() : "";
        StringBuilder sb = new StringBuilder(message.length() + 13);
        sb.append(i);
        sb.append(": ");
        sb.append(message);
        return sb.toString();
    }
}
