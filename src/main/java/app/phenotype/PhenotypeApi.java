package app.phenotype;

import android.net.Uri;

import app.phenotype.client.PhenotypeApiImpl;
import app.phenotype.client.PhenotypeClientImpl;

import com.google.android.gms.common.api.Api;

/**
 * Builds content URIs under the phenotype authority and, once when the class loads, creates the
 * Api descriptor from a client key and PhenotypeClientBuilder.
 */
public final class PhenotypeApi {
    private static final Api.ClientKey<PhenotypeClientImpl> clientKey = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<PhenotypeClientImpl, Api.ApiOptions.NoOptions> clientBuilder = new PhenotypeClientBuilder();

    /**
     * The package name is URI-encoded and appended after the slash; an empty name gives the bare
     * authority URI ending in "/".
     */
    public static Uri contentUri(String configPackage) {
        String encodedPackage = String.valueOf(Uri.encode(configPackage));
        return Uri.parse(encodedPackage.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(encodedPackage) : new String("content://com.google.android.gms.phenotype/"));
    }

    static {
        // Runs once, when the class is first loaded.
        new Api<>("Phenotype.API", clientBuilder, clientKey);
        new PhenotypeApiImpl();
    }
}
