/*
 * Passes each analytics event name and Bundle unchanged to the AnalyticsConnector given at
 * construction, with the fixed origin argument "clx".
 */
package analytics.bridge;

import android.os.Bundle;

import app.analytics.connector.AnalyticsConnector;

public class CrashlyticsAnalyticsLogger implements AnalyticsEventListener {
    private final AnalyticsConnector analytics;

    public CrashlyticsAnalyticsLogger(AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(final String name, final Bundle params) {
        this.analytics.logEvent("clx", name, params);
    }
}
