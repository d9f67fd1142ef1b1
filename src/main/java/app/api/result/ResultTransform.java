/*
 * Maps a Result to a PendingResult of another type; transformStatus passes the status through
 * unless overridden.
 */
package app.api.result;

import com.google.android.gms.common.api.Status;

public abstract class ResultTransform<R extends Result, S extends Result> {

    public Status transformStatus(Status status) {
        return status;
    }

    public abstract PendingResult<S> transform(R result);
}
