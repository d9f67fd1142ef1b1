package app.api.result;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/**
 * Every result carries a Status, and callers may rely on it being non-null.
 */
@SuppressWarnings("unused")
public interface Result {
    /**
     * Returns the status for the operation.
     */
    @RecentlyNonNull
    Status getStatus();
}
