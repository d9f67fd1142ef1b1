package app.auth.signin;

import android.content.Context;
import android.os.Looper;

import app.auth.signin.internal.SignInServiceImpl;

/**
 * Client builder of the internal sign-in API, which takes {@link DisabledSignIn} options.
 */
final class GuestClientBuilder extends com.google.android.gms.common.api.a_2.a_3<SignInServiceImpl, DisabledSignIn> {
    /**
     * Builds the {@link SignInServiceImpl}
     */
    @Override
    public final SignInServiceImpl c(Context context, Looper looper, com.google.android.gms.common.internal.c_2 settings, DisabledSignIn options, com.google.android.gms.common.api.d_2.b_2 callbacks, com.google.android.gms.common.api.d_2.c_2 listener) {
        // DisabledSignIn.createBundle always throws NoSuchMethodError, so building this client
        // fails before the service is constructed.
        return new SignInServiceImpl(context, looper, false, settings, DisabledSignIn.createBundle(), callbacks, listener);
    }
}
