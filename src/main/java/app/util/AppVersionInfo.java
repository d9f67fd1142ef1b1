/*
 * Static helpers that read this app's installed version name and code from the package manager and
 * join them into display strings. If the package lookup fails, they fall back to fixed values. The
 * platform label comes from a tablet flag stored in session preferences, not from checking the
 * device.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.prefs.SessionPreferences;

public class AppVersionInfo {

    public static String getPlatform(Context context) {
        SessionPreferences preferences = new SessionPreferences(context);

        return preferences.isTablet() ? "android-tablet" : "android-phone";
    }

    /**
     * If the named package is not found, this returns 1, so the label helpers still produce a
     * string.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("uk.co.lantavio.android.snagmasterlite", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * For version name 2.3 and code 45 this gives "2.3 (45)", while getVersionDisplay gives
     * "2.3.45".
     */
    public static String getVersionLabel(Context context) {
        return getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    public static String getVersionDisplay(Context context) {
        return  getVersionName(context) + "." + getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("uk.co.lantavio.android.snagmasterlite", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }
}
