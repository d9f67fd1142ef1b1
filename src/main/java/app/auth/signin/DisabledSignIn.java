package app.auth.signin;

import android.os.Bundle;

/**
 * Options of the internal sign-in API; none of its members are available.
 */
@SuppressWarnings("unused")
final public class DisabledSignIn implements com.google.android.gms.common.api.a_2.d_2 {
    /**
     * Always throws; no bundle can be made from these options.
     */
    public static Bundle createBundle() {
        throw new NoSuchMethodError();
    }

    /**
     * equals and hashCode both throw, so instances cannot be compared or used as map keys.
     */
    @Override
    public final boolean equals(Object obj) {
        throw new NoSuchMethodError();
    }

    @Override
    public final int hashCode() {
        throw new NoSuchMethodError();
    }

}
