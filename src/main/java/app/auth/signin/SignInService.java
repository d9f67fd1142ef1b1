/*
 * Interface for a sign-in client layered on f_2, adding calls to disconnect, request access, reset
 * sign-in and handle results.
 */
package app.auth.signin;

import com.google.android.gms.common.internal.g_2;

import app.auth.signin.internal.SignInCallbacks;

/**
 * Client interface of the sign-in API
 */
public interface SignInService extends com.google.android.gms.common.api.a_2.f_2 {
    void disconnect();

    void requestAccess(g_2 session, boolean asPlainAccount);
    void resetSignIn();

    void handleResult(SignInCallbacks result);
}
