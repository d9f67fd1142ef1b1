/*
 * Discards every analytics event and only writes a debug line saying the event was skipped.
 */
package analytics.bridge;

import android.os.Bundle;

import app.logging.CrashlyticsLogger;

public class FallbackEventLogger implements AnalyticsEventListener {
    @Override
    public void logEvent(String name, Bundle params) {
        CrashlyticsLogger.getInstance().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
