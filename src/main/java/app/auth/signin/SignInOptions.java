/*
 * Immutable sign-in options: every field is final and set once by the private constructor, exposed
 * through getters, and compared and hashed field by field. The static block creates the shared
 * DEFAULT instance, the only instance the shown code makes.
 */
package app.auth.signin;

import app.util.Objects;

/**
 * Options of the sign-in API.
 */
public final class SignInOptions implements com.google.android.gms.common.api.a_2.d_2 {
    /**
     * Every flag false and every reference null; OptionsClientBuilder substitutes it when it is
     * given null options.
     */
    public static final SignInOptions DEFAULT;

    private final boolean idTokenRequested;
    private final boolean serverAuthRequested;
    private final String serverClientId;
    private final boolean forceCodeForRefreshToken;

    private final String accountName;
    private final String hostedDomain;
    private final boolean forceAccountSelection;
    
    /**
     * Boxed Long, so either may be null, as both are in DEFAULT.
     */
    private final Long startTimeMillis;
    private final Long endTimeMillis;

    static {
        // Builder has no members and this instance is discarded.
        new Builder();
        DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null);
    }

    /**
     * Private, and called in the shown code only by the static block to make DEFAULT.
     */
    private SignInOptions(boolean idTokenRequested, boolean serverAuthRequested, String serverClientId, boolean forceCodeForRefreshToken, String accountName, String hostedDomain, boolean forceAccountSelection, Long startTimeMillis, Long endTimeMillis) {
        this.idTokenRequested = idTokenRequested;
        this.serverAuthRequested = serverAuthRequested;
        this.serverClientId = null;
        
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.forceAccountSelection = forceAccountSelection;

        this.hostedDomain = hostedDomain;
        this.accountName = accountName;

        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    public final boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    public final boolean isServerAuthRequested() {
        return serverAuthRequested;
    }

    public final String getServerClientId() {
        return serverClientId;
    }

    /**
     * Compares the same nine fields that hashCode passes to Objects.hash: booleans with ==,
     * strings and Longs with Objects.equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions other = (SignInOptions) obj;
        return idTokenRequested == other.idTokenRequested
                && serverAuthRequested == other.serverAuthRequested
                && Objects.equal(serverClientId, other.serverClientId)
                && forceCodeForRefreshToken == other.forceCodeForRefreshToken
                && forceAccountSelection == other.forceAccountSelection
                && Objects.equal(hostedDomain, other.hostedDomain)
                && Objects.equal(accountName, other.accountName)
                && Objects.equal(startTimeMillis, other.startTimeMillis)
                && Objects.equal(endTimeMillis, other.endTimeMillis);
    }

    public final boolean isForceCodeForRefreshToken() {
        return forceCodeForRefreshToken;
    }

    public final String getHostedDomain() {
        return hostedDomain;
    }

    public final String getAccountName() {
        return accountName;
    }

    /**
     * Uses the same field list that equals compares, so a field added to one must be added to the
     * other.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(idTokenRequested, serverAuthRequested, serverClientId, forceCodeForRefreshToken,
                forceAccountSelection, hostedDomain, accountName, startTimeMillis, endTimeMillis);
    }

    public final boolean isForceAccountSelection() {
        return forceAccountSelection;
    }

    /**
     * Null for DEFAULT; callers must allow for a missing value.
     */
    public final Long getStartTimeMillis() {
        return startTimeMillis;
    }

    public final Long getEndTimeMillis() {
        return endTimeMillis;
    }

    /**
     * Empty; nothing shown builds options through it.
     */
    public static final class Builder {

    }
}
