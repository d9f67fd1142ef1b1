package app.api.result;

import com.google.android.gms.common.api.Status;

/**
 * Subclasses must implement every abstract member; the result type R is bounded by Result.
 */
@SuppressWarnings("ALL")
public abstract class PendingResult<R extends Result> {

    /**
     * Callback that receives a {@link Status}.
     */
    public interface StatusCallback {
        /**
         * Called with the status.
         *
         * @param status The status.
         */
        void onResult(Status status);
    }

    /**
     * Registers a callback that is given a Status rather than the full result.
     */
    public abstract void addStatusCallback(StatusCallback callback);

    public abstract void cancel();

    public abstract boolean isCanceled();
}
