/*
 * debug passes the tag and message straight to Log.d; it sends nothing through CrashReporter.
 */
package app.util;

import android.util.Log;

/**
 * The log calls of CrashReporter under the name most callers use, plus debug.
 */
public class AppLog extends CrashReporter {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
