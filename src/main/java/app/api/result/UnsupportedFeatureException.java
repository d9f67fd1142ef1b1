/*
 * Unchecked exception that holds the missing Feature and builds its message from it on each
 * getMessage call.
 */
package app.api.result;

import androidx.annotation.RecentlyNonNull;

import app.common.Feature;

public final class UnsupportedFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public UnsupportedFeatureException(@RecentlyNonNull Feature feature) {
        this.feature = feature;
    }

    @RecentlyNonNull
    @Override
    public String getMessage() {
        // A null feature yields "Missing null", since String.valueOf returns "null" for a null
        // reference.
        String canonicalName = String.valueOf(feature);
        return canonicalName.length() != 0 ? "Missing ".concat(canonicalName) : new String("Missing ");
    }
}
