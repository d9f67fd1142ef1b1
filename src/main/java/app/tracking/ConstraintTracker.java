package app.tracking;

import android.content.Context;

import f1.i_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A base class for trackers. Trackers can be listened to for stateful information.
 *
 * @param <T> The type of data this tracker tracks.
 */
public abstract class ConstraintTracker<T> {

    private static final String TAG = i_2.f("ConstraintTracker");

    /**
     * Used to synchronize operations on {@link #listeners} and {@link #state}.
     */
    private final Object lock = new Object();

    /**
     * A convenience reference to the application {@link Context}.
     */
    protected final Context context;

    /**
     * The executor used to notify listeners of state changes.
     */
    protected final p1.a_2 taskExecutor;

    /**
     * A set of {@link j1.a_2}s to notify.
     */
    private final Set<j1.a_2<T>> listeners = new LinkedHashSet<>();

    /**
     * Stores the current state for this {@link ConstraintTracker}
     */
    T state;

    ConstraintTracker(Context context, p1.a_2 taskExecutor) {
        // Only the application context is kept, so a tracker never holds on to a shorter-lived
        // one.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Adds a {@link j1.a_2} to the {@link ConstraintTracker}, and starts
     * tracking the state of a system.
     *
     * @param listener The {@link j1.a_2} that should be registered.
     */
    public void addListener(j1.a_2<T> listener) {
        synchronized (lock) {
            // A listener already present is ignored. The first listener reads the initial state
            // before tracking starts. Each new listener gets the current state at once, on the
            // calling thread, while the lock is held.
            if (listeners.add(listener)) {
                if (listeners.size() == 1) {
                    state = getInitialState();
                    i_2.c().a(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
                    startTracking();
                }
                listener.a(state);
            }
        }
    }

    /**
     * Removes a particular {@link j1.a_2} and stops tracking the
     * state of a system if there are no observers left.
     *
     * @param listener The {@link j1.a_2} that should be removed.
     */
    public void removeListener(j1.a_2<T> listener) {
        synchronized (lock) {
            // Tracking stops only when the last listener goes. state is kept, but it is read
            // afresh when the next first listener arrives.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    /**
     * Sets state and dispatches it to all listeners, if state differs.
     * @param newState The current state of the system.
     */
    public void setState(final T newState) {
        synchronized (lock) {
            // Handles nulls too: null to null does not notify, but null to a value or a value to
            // null does.
            if (state != newState && (state == null || !state.equals(newState))) {
                state = newState;

                // The executor iterates this copy, taken under the lock. Listeners added or
                // removed afterwards do not change this dispatch.
                final List<j1.a_2<T>> listenersCopy =
                        new ArrayList<>(listeners);

                taskExecutor.a().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (j1.a_2<T> listener : listenersCopy) {
                            listener.a(state);
                        }
                    }
                });
            }
        }
    }

    /**
     * If there are {@link j1.a_2}s subscribed to the tracker,
     * this method is invoked.  To be implemented by subclasses.
     */
    public abstract void startTracking();

    /**
     * If all the {@link j1.a_2}s unsubscribe from the tracker,
     * this method is invoked.  To be implemented by subclasses.
     */
    public abstract void stopTracking();

    /**
     * @return The state of the tracked system when tracking starts.
     */
    public abstract T getInitialState();
}
