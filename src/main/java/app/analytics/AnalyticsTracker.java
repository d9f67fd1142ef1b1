/*
 * Thin wrapper that passes event logging, listener registration and enabling straight to the
 * analytics object given at construction, holding no other state.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.v2_2;

import app.measurement.MeasurementListener;

public class AnalyticsTracker {
    private final v2_2 analytics;

    public void logEvent(final String event, final String lang, final Bundle paramsOrNull) {
        this.analytics.v(event, lang, paramsOrNull);
    }

    public void addListener(final AnalyticsListener listener) {
        this.analytics.u(listener);
    }

    public final void setEnabled(final boolean enabled) {
        this.analytics.e(enabled);
    }

    public AnalyticsTracker(final v2_2 analytics) {
        this.analytics = analytics;
    }

    /**
     * Declares no members; it only narrows MeasurementListener to the type addListener accepts.
     */
    public interface AnalyticsListener extends MeasurementListener {

    }
}
