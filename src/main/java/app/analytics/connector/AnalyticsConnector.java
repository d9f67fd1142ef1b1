/*
 * Contract for sending named analytics events with a parameter bundle, and for attaching one
 * listener to a given origin.
 */
package app.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    Registration registerListener(String str, EventListener eventListener);

    public interface EventListener {
        void onEvent(int i, Bundle bundle);
    }

    public interface Registration {
    }
}
