/*
 * Reports device location to subclasses through handleLocation, using the Google Play services
 * fused location API. onCreate builds the client and request only when SessionPreferences says
 * location should be captured. onStart then connects it, and onConnected checks Play services
 * before asking for updates. onStop removes the updates and disconnects. Location permission is
 * asked for with request code 1, and onRequestPermissionsResult starts the updates once it is
 * granted. Connection failures either launch Play services resolution or show its error dialog
 * inside a PlayServicesDialogFragment.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import base.HostActivity;
import androidx.core.app.ActivityCompat;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.PermissionDeniedDialog;
import compat.ColorUtils;

public abstract class LocationUpdatesActivity extends HostActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Stays null when location capture is off, which is why onStart and onStop test it before use.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private SessionPreferences gpsHelper;

    /**
     * Limits the permission-denied dialog to one showing per activity instance, however many
     * denials arrive.
     */
    private boolean permissionDialogShown = false;


    /**
     * Returns true only for ConnectionResult.SUCCESS; any other code shows the service's error
     * dialog when one exists and returns false.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            // Gives null when Play services offers no dialog for this code, and then nothing is
            // shown.
            Dialog dialog = googleApiAvailability.getErrorDialog(this, resultCode, 0);
            if (dialog != null) {
                PlayServicesDialogFragment fragment = new PlayServicesDialogFragment();
                fragment.setDialog(dialog);
                fragment.show(getSupportFragmentManager(), "Location Updates");
            }
            return false;
        }
    }

    protected void requestLocationUpdates() {

        // The request is made only when neither fine nor coarse permission is held, and it asks
        // for fine only. Request code 1 must match the case in onRequestPermissionsResult.
        if (ColorUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ColorUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // This check runs again straight after the request. Because the grant arrives later
        // through a callback, on a first run it usually fails, and the updates start from
        // onRequestPermissionsResult instead.
        if (ColorUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ColorUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Fixes come back to this activity as the LocationListener, through onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // If Play services is unavailable at connection time, an error dialog may show and no
        // updates are requested.
        if (checkPlayServices()) {
            requestLocationUpdates();
        }
    }

    /**
     * Nothing is done on suspension, so updates are not asked for again here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // With a resolution, Play services' own screen opens under request code 9000. Its result
        // reaches onActivityResult, which only passes it to the superclass.
        if (connectionResult.hasResolution() == true) {
            try {
                // Let the user try to resolve the connection problem.
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                // Failure to launch the resolution is only printed, and no dialog follows.
                e.printStackTrace();
            }
        } else {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Builds the same error dialog as checkPlayServices, but from the connection's error
            // code.
            Dialog dialog = googleApiAvailability.getErrorDialog(this, connectionResult.getErrorCode(), 0);

            if (dialog != null) {
                PlayServicesDialogFragment fragment = new PlayServicesDialogFragment();
                fragment.setDialog(dialog);
                fragment.show(getSupportFragmentManager(), "Location Updates");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        new AppPreferences(this);
        gpsHelper = new SessionPreferences(this);

        // Read once at creation. When false, locationRequest and apiClient stay null and no
        // location work happens for this instance.
        if (gpsHelper.shouldCaptureLocation()) {

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Both intervals are 1000 ms, so at high accuracy fixes can arrive about once per
            // second.
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);

            // Create an instance of GoogleAPIClient.
            if (apiClient == null) {
                // Registers this activity for both connection callbacks. A connect then ends in
                // onConnected or onConnectionFailed.
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        // Add other APIs as needed
                        .addApi(LocationServices.API)
                        .build();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Matches the request code used in requestLocationUpdates.
            case 1:

                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked, which is fine location, the one permission
                    // requested.
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

                } else {

                    // On denial the dialog shows once. Later denials in the same instance are
                    // silent.
                    if (!permissionDialogShown) {
                        PermissionDeniedDialog.newInstance(false, "Location").show(getSupportFragmentManager(), "dialog");
                        permissionDialogShown = true;
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (apiClient != null) {
            // Connecting is asynchronous; updates begin only after onConnected.
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {

        if (apiClient != null) {

            // Updates are removed only on a connected client, while disconnect runs in either
            // case.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }

            apiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * Called with each fix the fused provider delivers, at most about once a second.
     */
    public abstract void handleLocation(Location location);
}
