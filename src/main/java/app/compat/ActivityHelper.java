/*
 * Static helpers that pick an Activity call by the running API level, so callers can finish a
 * task, recreate an activity, ask for permissions or start something for a result through one
 * method on any version. A permission request first passes an optional static interceptor. It then
 * passes a check that no entry is null or empty. Finally it goes either to the platform request on
 * API 23 and up, or, below that, to a result built from PackageManager checks and delivered
 * through PermissionResultListener.
 */
package app.compat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;

import compat.ColorUtils;

public class ActivityHelper extends ColorUtils {
    /**
     * Shared by every call to requestPermissions; while it is null, no request is intercepted.
     */
    private static PermissionRequestInterceptor interceptor;

    public static void finishTask(Activity activity) {
        // On API 16 and up, finishAffinity also finishes the activities below this one in the task
        // that share its affinity; older versions can only finish this activity.
        if (Build.VERSION.SDK_INT >= 16) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }

    public static void recreateActivity(final Activity activity) {
        int sdk_int = Build.VERSION.SDK_INT;
        // There are three bands: 28 and up recreates at once, 23 and below defers to the main
        // looper, and 24 to 27 recreate at once only when ActivityStateHelper does not report the
        // state as invalid.
        if (sdk_int >= 28) {
            activity.recreate();
        } else if (sdk_int <= 23) {
            // on older versions the recreate is posted to the activity's main looper
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The checks run when the posted task runs, not when it was posted, since the
                    // activity may have begun finishing in between.
                    if (!activity.isFinishing() && !ActivityStateHelper.isStateInvalid(activity)) {
                        activity.recreate();
                    }
                }
            });
        } else if (!ActivityStateHelper.isStateInvalid(activity)) {
            activity.recreate();
        }
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        // an installed interceptor may handle the request itself
        boolean proceed = true;
        PermissionRequestInterceptor permissionRequestInterceptor = interceptor;
        if (permissionRequestInterceptor != null) {
            // A true return means the interceptor took the request, so neither the validation nor
            // any request below happens.
            proceed = !permissionRequestInterceptor.onInterceptRequest(activity, permissions, requestCode);
        }
        if (proceed) {
            int length = permissions.length;
            int index = 0;
            // Every entry must be non-empty; the first null or empty one throws, and the message
            // lists the whole array, e.g. [android.permission.CAMERA, ] fails on its second entry.
            while (index < length) {
                String permission = permissions[index];
                if (!TextUtils.isEmpty(permission)) {
                    index++;
                } else {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                // Activities that opt in receive the request code before the platform call, so
                // they can check it first.
                if (activity instanceof PermissionRequestCodeCallback) {
                    ((PermissionRequestCodeCallback) activity).validateRequestCode(requestCode);
                }
                activity.requestPermissions(permissions, requestCode);
            } else if (activity instanceof PermissionResultListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int[] grantResults = new int[permissions.length];
                        PackageManager packageManager = activity.getPackageManager();
                        String packageName = activity.getPackageName();
                        int length = permissions.length;
                        for (int i = 0; i < length; i++) {
                            // Each slot holds the PackageManager answer for the permission at the
                            // same index, so grantResults lines up with permissions.
                            grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                        }
                        ((PermissionResultListener) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                });
            }
        }
    }

    public static void startActivityForResultCompat(Activity activity, Intent intent, int requestCode, Bundle bundle) {
        // Below API 16 the options bundle is dropped, because the older overload takes none.
        if (Build.VERSION.SDK_INT >= 16) {
            activity.startActivityForResult(intent, requestCode, bundle);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startIntentSenderForResultCompat(Activity activity, IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle bundle) throws IntentSender.SendIntentException {
        // Same split as above: below API 16 the options bundle is not passed on.
        if (Build.VERSION.SDK_INT >= 16) {
            activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, bundle);
        } else {
            activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        }

    }

    public interface PermissionRequestCodeCallback {
        void validateRequestCode(int requestCode);
    }

    public interface PermissionRequestInterceptor {
        boolean onInterceptRequest(Activity activity, String[] permissions, int requestCode);
    }

    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
