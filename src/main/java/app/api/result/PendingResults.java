/*
 * Static factory: immediate passes the status to h_2.l, wraps api in a new p_2 held as a
 * BasePendingResult, calls its a method with the status, then returns that object.
 */
package app.api.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.p_2;

/** Factory for {@link PendingResult} instances. */
@SuppressWarnings({"unused", "MissingJavadoc", "ConstantConditions", "deprecation"})
public final class PendingResults {
    public static PendingResult<Status> immediate(Status status, com.google.android.gms.common.api.d_2 api) {
        com.google.android.gms.common.internal.h_2.l(status, "Result must not be null");
        BasePendingResult<Status> pendingResult = new p_2(api);
        pendingResult.a(status);
        return pendingResult;
    }
}
