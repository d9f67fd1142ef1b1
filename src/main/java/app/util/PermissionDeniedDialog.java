/*
 * Shows an alert explaining why a permission is needed and, when asked, closes the host activity
 * with a short toast once the alert is dismissed. newInstance stores a finish flag and a
 * permission label in the fragment arguments, and onCreateDialog reads them back, swapping the
 * labels "Camera", "Location" and "Storage" for their string resources.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import uk.co.lantavio.android.snagmasterlite.R;

public class PermissionDeniedDialog extends DialogFragment {

    private boolean finishOnDismiss = false;
    private String deniedText;

    /**
     * Values travel in the arguments Bundle so they are restored if the system recreates the
     * fragment.
     */
    public static PermissionDeniedDialog newInstance(boolean finishOnDismiss, String permission){
        final Bundle bundle = new Bundle();
        bundle.putBoolean("finish", finishOnDismiss);
        bundle.putString("permissionDeniedText", permission);
        final PermissionDeniedDialog dialog = new PermissionDeniedDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String message = null;

        if(getArguments() != null){
            finishOnDismiss = getArguments().getBoolean("finish");
            message = getArguments().getString("permissionDeniedText");
            deniedText = getArguments().getString("permissionDeniedText");
        }

        // The toast text keeps the raw label, e.g. "Camera" followed by the
        // permission_required_toast string.
        deniedText += " " + getResources().getString(R.string.permission_required_toast);

        // Any other label is shown as the message unchanged.
        if ("Camera".equals(message)) {
            message = getResources().getString(R.string.permission_denied_Camera);
        } else if ("Location".equals(message)) {
            message = getResources().getString(R.string.permission_denied_GPS);
        }
        else if ("Storage".equals(message)) {
            message = getResources().getString(R.string.permission_denied_storage);
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // getActivity() is checked because the fragment may already be detached when dismissal
        // arrives.
        if (finishOnDismiss && getActivity() != null) {
            Toast.makeText(getActivity(), deniedText, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }
}
