package app.auth.signin;

import android.content.Context;
import android.os.Looper;

import app.auth.signin.internal.SignInServiceImpl;

/**
 * Client builder of {@link SignIn#API}; uses {@link SignInOptions#DEFAULT} when no options are given.
 */
final class OptionsClientBuilder extends com.google.android.gms.common.api.a_2.a_3<SignInServiceImpl, SignInOptions> {
    /**
     * Builds the {@link SignInServiceImpl}
     */
    @Override
    public final SignInServiceImpl c(Context context, Looper looper, com.google.android.gms.common.internal.c_2 settings, SignInOptions options, com.google.android.gms.common.api.d_2.b_2 callbacks, com.google.android.gms.common.api.d_2.c_2 listener) {
        // A null options object is replaced by SignInOptions.DEFAULT, so the service always gets
        // non-null options.
        return new SignInServiceImpl(context, looper, true, settings, options == null ? SignInOptions.DEFAULT : options, callbacks, listener);
    }
}
