/*
 * Records a caught exception with Firebase Crashlytics, calling FirebaseApp.initializeApp with the
 * given context on every report before the Crashlytics instance is fetched.
 */
package app.util;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {

    public static void logEvent(String field, String key) {
    }

    public static void logDetail(String field, String value) {
    }

    public static void reportException(Context ctx, Exception e) {

        FirebaseApp.initializeApp(ctx);
        FirebaseCrashlytics.getInstance().recordException(e);

    }

}
