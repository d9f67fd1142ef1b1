package app.phenotype;

import android.content.Context;
import android.os.Looper;

import app.phenotype.client.PhenotypeClientImpl;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Factory the Api framework calls to create the connection client; it passes the context, looper,
 * settings and both callbacks to PhenotypeClientImpl.
 */
final class PhenotypeClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listeners) {
        // The options argument is not passed on, which fits the NoOptions type PhenotypeApi
        // declares.
        return new PhenotypeClientImpl(context, looper, settings, callbacks, listeners);
    }
}
