/*
 * Builds, once when the class loads, the public API descriptor for the sign-in client and an
 * internal one, each from a name, a client builder and its own g_2 key.
 */
package app.auth.signin;

import com.google.android.gms.common.api.Scope;

import app.auth.signin.internal.SignInServiceImpl;

/**
 * Authorization interface
 */
public final class SignIn {

    private static final com.google.android.gms.common.api.a_2.g_2<SignInServiceImpl> API_CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();
    /**
     * A second key instance, so the two descriptors never share a key.
     */
    private static final com.google.android.gms.common.api.a_2.g_2<SignInServiceImpl> INTERNAL_CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();

    public static final com.google.android.gms.common.api.a_2.a_3<SignInServiceImpl, SignInOptions> CLIENT_BUILDER = new OptionsClientBuilder();
    private static final com.google.android.gms.common.api.a_2.a_3<SignInServiceImpl, DisabledSignIn> INTERNAL_CLIENT_BUILDER = new GuestClientBuilder();

    public static final com.google.android.gms.common.api.a_2<SignInOptions> API;

    static {
        // Scope values, not kept
        new Scope("profile");
        new Scope("email");
        API = new com.google.android.gms.common.api.a_2<>("SignIn.API", CLIENT_BUILDER, API_CLIENT_KEY);
        // Built but not stored, so no code outside this block holds it.
        new com.google.android.gms.common.api.a_2<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}
