package app.api.result;

import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/**
 * Abstract {@link ResultCallback} implementation. A successful result is passed to onSuccess;
 * otherwise onFailure is called with the status and a {@link Releasable} result is released.
 *
 * @param <R> The {@link Result} handled by the {@link ResultCallback}.
 */
public abstract class ResultCallbacks<R extends Result> implements ResultCallback<R> {

    @Override
    public final void onResult(@RecentlyNonNull R result) {
        Status status = result.getStatus();
        // Only a successful status reaches onSuccess, and the result is then left unreleased for
        // the caller to own.
        if (status.C0()) {
            onSuccess(result);
            return;
        }
        // onFailure runs before the release, so it still sees an unreleased result.
        onFailure(status);
        if (result instanceof Releasable)
            try {
                ((Releasable) result).release();
            } catch (RuntimeException e) {
                // String.valueOf never yields null, so this names the result even when its
                // toString is unusual.
                String canonicalName = String.valueOf(result);
                // A failed release is logged and swallowed, so onResult never throws for it.
                Log.w("ResultCallbacks", canonicalName.length() != 0 ? "Unable to release ".concat(canonicalName) : new String("Unable to release "), e);
            }
    }

    /**
     * Called when the {@link ResultCallbacks#onResult} has a failed {@link Status},
     * i.e. when {@link Status#C0()} is false.
     *
     * @param status The failure status.
     */

    @SuppressWarnings("WeakerAccess")
    public abstract void onFailure(@RecentlyNonNull Status status);

    /**
     * Called when the {@link ResultCallbacks#onResult} has a success {@link Status}.
     *
     * @param result The response object.
     */

    @SuppressWarnings({"WeakerAccess", "unused"})
    public abstract void onSuccess(@RecentlyNonNull R result);
}
