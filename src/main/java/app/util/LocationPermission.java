/*
 * Applies the user's choice to capture location, storing the outcome in SessionPreferences and
 * explaining it in a message dialog. Switching off stores false at once. Switching on asks
 * GoogleApiAvailability whether Google Play Services is usable: success stores true, while any
 * other status never stores true and offers a Yes/No dialog whose Yes button launches the Play
 * Services resolution screen and asks the user to re-enable the option afterwards. The dialog
 * handlers write the preference again when a button is pressed.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import app.prefs.SessionPreferences;
import app.dialogs.DialogHelper;

public class LocationPermission {

    private final SessionPreferences settings;
    private final Context context;

    public LocationPermission(SessionPreferences settings, Context ctx) {
        this.settings = settings;
        this.context = ctx;
    }

    /**
     * checked is the new state of the toggle; the method returns nothing, and the stored
     * preference is its only result.
     */
    public void setLocationCapture(boolean checked) {
        if(!checked) {
            DialogHelper.showMessage(context, "Location", "Snagmaster will no longer capture your location when creating new Norbenix or Forms.  Please note that any items pending sync may already have captured your location.");
            settings.setShouldCaptureLocation(false);
        }
        else {
            // check for google play services
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // 0 is the success status from isGooglePlayServicesAvailable; any other value means
            // the device must act before location can be captured.
            if (result != 0) {

                // 3: services disabled
                if(3 == result) {

                    // The status is kept in a final local for the listener, which hands it to
                    // getErrorPendingIntent to build the screen that resolves that specific
                    // status.
                    int finalResult1 = result;
                    DialogHelper.showTwoButtonDialog(context, "Google Play Services", "To capture your location, this app requires Google Play Services to be enabled.  Do you want to enable Google Play Services now?",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            DialogHelper.showMessage(context, "Location", "Re-enable 'Capture location data' after enabling Google Play Services.");
                                            settings.setShouldCaptureLocation(false);
                                            // send() launches the resolution screen; if the
                                            // PendingIntent was cancelled the catch shows the
                                            // standard off message and keeps capture off.
                                            try {
                                                GooglePlayServicesUtil.getErrorPendingIntent(finalResult1, context, 0).send();
                                            } catch (PendingIntent.CanceledException e) {
                                                DialogHelper.showMessage(context, "Location", "Snagmaster will no longer capture your location when creating new Norbenix or Forms.  Please note that any items pending sync may already have captured your location.");
                                                settings.setShouldCaptureLocation(false);
                                            }
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            DialogHelper.showMessage(context, "Location", "Snagmaster will no longer capture your location when creating new Norbenix or Forms.  Please note that any items pending sync may already have captured your location.");
                                            settings.setShouldCaptureLocation(false);
                                            break;
                                    }
                                }
                            }, "Yes", "No");

                    // Stored false here as well as in the handlers, so the preference is off even
                    // if the dialog closes without either button.
                    settings.setShouldCaptureLocation(false);
                }
                else { // result != GooglePlayServicesUtil.SUCCESS
                    // Any other non-success status, such as services missing or needing an update,
                    // takes this path; here the preference is changed only by the button handlers.
                    int finalResult = result;
                    DialogHelper.showTwoButtonDialog(context, "Google Play Services", "To capture your location, this app requires Google Play Services to be installed.  Do you want to install Google Play Services now?",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            try {
                                                // The message and the false value come before
                                                // send(), so capture is off whether or not the
                                                // screen launches.
                                                DialogHelper.showMessage(context, "Location", "Re-enable 'Capture location data' after installing Google Play Services.");
                                                settings.setShouldCaptureLocation(false);
                                                GooglePlayServicesUtil.getErrorPendingIntent(finalResult, context, 0).send();


                                            } catch (PendingIntent.CanceledException e) {
                                                DialogHelper.showMessage(context, "Location", "Snagmaster will no longer capture your location when creating new Norbenix or Forms.  Please note that any items pending sync may already have captured your location.");
                                                settings.setShouldCaptureLocation(false);
                                            }
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            DialogHelper.showMessage(context, "Location", "Snagmaster will no longer capture your location when creating new Norbenix or Forms.  Please note that any items pending sync may already have captured your location.");
                                            settings.setShouldCaptureLocation(false);
                                            break;
                                    }
                                }
                            }, "Yes", "No");

                }

            } else {
                /** preference set */
                settings.setShouldCaptureLocation(true);
                // Only the success status reaches this line, so it is the single place that stores
                // true.
                DialogHelper.showMessage(context, "Location", "Snagmaster will capture your location when creating new Norbenix and Forms (if applicable).");
            }
        }
    }
}
