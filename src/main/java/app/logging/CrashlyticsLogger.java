/*
 * Filters Android log messages by level before writing them under one tag. Each level has a pair
 * of methods, and the one-argument form passes a null Throwable to the two-argument form.
 * shouldLog lets a level through when it is at or above minLevel, or when Log.isLoggable allows it
 * for the tag.
 */
package app.logging;

import android.util.Log;

public class CrashlyticsLogger {
    /**
     * Shared instance returned by getInstance; the public constructor still allows other instances
     * with other tags.
     */
    static final CrashlyticsLogger instance = new CrashlyticsLogger("FirebaseCrashlytics");
    private int minLevel;
    private final String tag;

    /**
     * minLevel is private and set to 4 (Log.INFO) only in the constructor, so info, warn and error
     * always pass; for example, warn checks 4 <= 5. Debug (3) and verbose (2) fail that test and
     * log only if Log.isLoggable returns true.
     */
    private boolean shouldLog(int level) {
        return this.minLevel <= level || Log.isLoggable(this.tag, level);
    }

    public static CrashlyticsLogger getInstance() {
        return instance;
    }

    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable tr) {
        if (shouldLog(3)) {
            Log.d(this.tag, msg, tr);
        }
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable tr) {
        if (shouldLog(6)) {
            Log.e(this.tag, msg, tr);
        }
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable tr) {
        if (shouldLog(4)) {
            Log.i(this.tag, msg, tr);
        }
    }

    public void verbose(String msg) {
        verbose(msg, null);
    }

    public void verbose(String msg, Throwable tr) {
        if (shouldLog(2)) {
            Log.v(this.tag, msg, tr);
        }
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable tr) {
        if (shouldLog(5)) {
            Log.w(this.tag, msg, tr);
        }
    }

    public CrashlyticsLogger(String log_tag) {
        this.tag = log_tag;
        this.minLevel = 4;
    }
}
