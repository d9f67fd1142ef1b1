package analytics.bridge;

import android.os.Bundle;

/**
 * Receives analytics events by name together with their parameters.
 */
public interface AnalyticsEventListener {
    /**
     * Handles a single analytics event.
     */
    void logEvent(String name, Bundle params);
}
