package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.model.types.AuthMethod;
import uk.co.lantavio.android.snagmasterlite.R;

/**
 * BiometricUtils
 * Utility class to handle biometric authentication methods
 * Handles detection of available biometric methods
 */
public class BiometricUtils {

    /**
     * Detects available biometric authentication method on device
     */
    private static AuthMethod detectBiometricType(Context context) {
        AuthMethod authMethod;

        // Only API levels above P are checked for face and iris features; at or below P the result
        // is FINGERPRINT even when no sensor is present.
        PackageManager packageManager = context.getPackageManager();

        //for build versions up to P (28/Android 9) we only support
        //fingerprint biometrics
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            authMethod = AuthMethod.FINGERPRINT;
        } else {

            boolean hasFingerprint = packageManager.hasSystemFeature(
                    PackageManager.FEATURE_FINGERPRINT);

            boolean hasFace = packageManager.hasSystemFeature(
                    PackageManager.FEATURE_FACE);

            boolean hasIris = packageManager.hasSystemFeature(
                    PackageManager.FEATURE_IRIS);

            // Exactly one feature gives that single method, any two or more give MULTIPLE, and
            // none at all gives UNKNOWN.
            if (hasFingerprint && !hasFace && !hasIris) {
                authMethod = AuthMethod.FINGERPRINT;
            } else if (!hasFingerprint && hasFace && !hasIris) {
                authMethod = AuthMethod.FACE;
            } else if (!hasFingerprint && !hasFace && hasIris) {
                authMethod = AuthMethod.IRIS;
            } else if ((hasFingerprint && hasFace) || (hasFingerprint && hasIris)
                    || (hasFace && hasIris)) {
                authMethod = AuthMethod.MULTIPLE;
            } else {
                authMethod = AuthMethod.UNKNOWN;
            }
        }

        return authMethod;
    }

    /**
     * The detected method is passed along, but the label is currently the same string for every
     * method.
     */
    public static String getBiometricLabel(Context context) {
        return getLabelForType(context, detectBiometricType(context));
    }

    /**
     * Returns label string for biometric type lock screen
     * TODO: for now we return a single string
     */
    private static String getLabelForType(Context context, AuthMethod authMethod) {
        //TODO - we might need extra android string(s) here - to include Face, Iris etc.
        return context.getString(R.string.biometric);
    }

}
