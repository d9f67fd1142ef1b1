/*
 * Keeps one process-wide connector that forwards events to an AnalyticsTracker and holds at most
 * one listener wrapper per origin. getInstance builds the tracker once under the class lock. When
 * app.r() is true, it also subscribes to DataCollectionEvent so that later payloads switch the
 * shared tracker on or off. logEvent passes an event to the tracker only after three b_2 checks
 * return true. registerListener stores a d_2 or f_2 wrapper in a concurrent map keyed by origin.
 */
package app.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import app.analytics.AnalyticsTracker;
import datacollection.DataCollectionEvent;
import events.EventSubscriber;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.v2_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the unlocked first null test in getInstance sees an instance fully built inside
     * the lock, not a half-published one.
     */
    private static volatile AnalyticsConnector instance;
    final AnalyticsTracker measurement;
    /**
     * Origin to listener wrapper. A ConcurrentHashMap lets separate threads read and put without
     * an outside lock.
     */
    final Map<String, Object> listeners;

    /**
     * A null tracker is rejected here, before any field is set.
     */
    AnalyticsConnectorImpl(AnalyticsTracker measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * locked test stops two racing threads from both building one. All four null checks run on
     * every call, even when the instance already exists, so the application context must be
     * non-null every time.
     */
    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, EventSubscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // Sized for the single entry it can receive. When app.r() is false it stays
                    // empty when passed to the tracker factory.
                    Bundle bundle = new Bundle(1);
                    if (app.r()) {
                        // The handler runs on the publishing thread via Runnable::run. It takes
                        // the same class lock as creation, so it cannot overlap the creation block
                        // before toggling the tracker.
                        subscriber.subscribe(DataCollectionEvent.class, Runnable::run, event -> {
                            boolean dataCollectionEnabled =
                                     ((DataCollectionEvent) event.getPayload()).enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).measurement.setEnabled(dataCollectionEnabled);
                            }
                        });

                        bundle.putBoolean("dataCollectionDefaultEnabled", app.q());
                    }
                    // The shared field is assigned only after the tracker is built, so other
                    // threads never see an instance without a tracker.
                    instance = new AnalyticsConnectorImpl(v2_2.r(context, null, null, null, bundle).s());
                }
            }
        }
        return instance;
    }

    /**
     * An empty origin always counts as having no listener, and so does a key mapped to null.
     */
    private final boolean hasListener(String origin) {
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }

    /**
     * Returns null in three cases: b_2.a(origin) is false, origin already has a wrapper, or origin
     * is none of "fiam", "crash" and "clx". For example, a second "fiam" call returns null and
     * keeps the first wrapper. "crash" and "clx" are separate keys, so each can hold its own f_2
     * wrapper.
     */
    public Registration registerListener(String origin, EventListener listener) {
        Preconditions.checkNotNull(listener);
        if (!b_2.a(origin)) {
            return null;
        }
        if (hasListener(origin)) {
            return null;

        } else {
            Object listenerWrapper = null;
            RegistrationImpl registration = null;
            AnalyticsTracker tracker = this.measurement;
            if ("fiam".equals(origin)) {
                listenerWrapper = new d_2(tracker, listener);

            } else if ("crash".equals(origin) || "clx".equals(origin)) {
                listenerWrapper = new f_2(tracker, listener);

            }
            if (listenerWrapper != null) {
                this.listeners.put(origin, listenerWrapper);
                registration = new RegistrationImpl();
            }
            return registration;

        }
    }

    /**
     * A null params bundle becomes an empty one, so the checks and the tracker never get null. The
     * event reaches the tracker only when b_2.a, b_2.b and b_2.d all return true. b_2.f is called
     * on the same bundle just before that.
     */
    public void logEvent(String origin, String name, Bundle params) {
        Bundle bundle2 = params == null ? new Bundle() : params;

        if (b_2.a(origin)) {
            if (b_2.b(name, bundle2)) {
                if (b_2.d(origin, name, bundle2)) {
                    b_2.f(origin, name, bundle2);
                    this.measurement.logEvent(origin, name, bundle2);
                }
            }
        }
    }


    /**
     * Empty marker returned by a successful registerListener. It holds no reference to the
     * listener or its origin.
     */
    private class RegistrationImpl implements Registration {

    }
}
