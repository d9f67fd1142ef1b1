package analytics.bridge;

import android.os.Bundle;

/**
 * Logs an analytics event by name with its parameters (CrashlyticsAnalyticsLogger,
 * FallbackEventLogger).
 */
public interface AnalyticsLogger {
    void logEvent(String name, Bundle params);
}
