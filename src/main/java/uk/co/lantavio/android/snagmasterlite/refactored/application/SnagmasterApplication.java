/*
 * Sets up process-wide state when the app starts and forces a trip to the main screen after a
 * period of inactivity. onCreate installs a default cookie manager, registers for whole-process
 * start and stop events, and registers per-activity callbacks. When the process stops, the time is
 * saved. On each activity resume, that saved time is checked with DateUtils.isExpired, and if it
 * has expired the authentication-prompt flag is set. A logged-in user with the flag set is then
 * sent to MainActivityRefactored from any other screen. The currentActivity static is shared
 * across the package and is set on start and resume and cleared on pause.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.CookieHandler;
import java.net.CookieManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.util.CrashReporter;
import app.util.DateUtils;

import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

public class SnagmasterApplication extends Application implements LifecycleObserver {

    private final static String TAG = SnagmasterApplication.class.getSimpleName();

    /**
     * Package-visible and static, so other code in this package can read it. It is null between
     * one activity's pause and the next activity's start.
     */
    static Activity currentActivity;
    private AppPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be assigned before the observer is added, because onEnteredBackground writes
        // through this field.
        preferences = new AppPreferences(getApplicationContext());
        // The server keeps the login in a session cookie that every later request sends back.
        CookieHandler.setDefault(new CookieManager());
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the app as a whole, so the stop
        // timestamp marks when the last visible activity left, not each screen change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                // Each resume makes new preference objects and points the field at the latest one,
                // which onEnteredBackground then uses.
                preferences = new AppPreferences(getApplicationContext());
                SessionPreferences sessionPreferences = new SessionPreferences(getApplicationContext());
                CrashReporter.logEvent(TAG, "onActivityResumed: " + activity.getLocalClassName());
                // An expired last-active time turns the prompt on. A fresh time leaves the stored
                // flag as it is, so a prompt set earlier stays on.
                if (DateUtils.isExpired(preferences.getLastActiveTime())) {
                    CrashReporter.logEvent("SnagmasterApplication", "onActivityResumed set UserAuthPrompt = true");
                    preferences.setUserAuthenticationPrompted(true);
                }
                CrashReporter.logEvent("SnagmasterApplication", "onActivityResumed = " + preferences.isUserAuthenticationPrompted());
                // A logged-in user who has to authenticate again is sent to the main screen
                if (sessionPreferences.isLoggedIn() && preferences.isUserAuthenticationPrompted()) {
                    Log.d(TAG, "onActivityResumed: mActivity = " + currentActivity);
                    Log.d(TAG, "onActivityResumed: mActivity.getClass().equals(MainActivityRefactored.class) = " + currentActivity.getClass().equals(MainActivityRefactored.class));
                    // The main screen's own resume also runs this callback. Without this check, it
                    // would start itself again on every resume.
                    if (!currentActivity.getClass().equals(MainActivityRefactored.class)) {
                        Intent intent = new Intent(currentActivity, MainActivityRefactored.class);
                        intent.putExtra("HAS_PREVIOUS_ACTIVITY", true);
                        // NEW_TASK is needed because startActivity is called on the Application
                        // context, not on an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing the field on pause avoids keeping a reference to an activity that is
                // leaving. The next activity's start sets it again.
                currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnteredBackground() {
        // Milliseconds since the epoch, which onActivityResumed later tests for expiry.
        preferences.setLastActiveTime(System.currentTimeMillis());
        CrashReporter.logEvent(TAG, "Application did enter background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnteredForeground() {
        CrashReporter.logEvent(TAG, "Application did enter foreground");
    }

}
