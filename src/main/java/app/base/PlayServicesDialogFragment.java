package app.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a dialog built elsewhere; onCreateDialog returns whatever setDialog stored, null when
 * setDialog was never called.
 */
public class PlayServicesDialogFragment extends DialogFragment {

    private Dialog dialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the stored dialog, so setDialog must be called before the fragment is shown.
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
