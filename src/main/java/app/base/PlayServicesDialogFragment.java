package app.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a dialog built elsewhere; onCreateDialog returns whatever setDialog stored. A fragment the
 * system makes again (the screen turned or restored) has none, and dismisses itself.
 */
public class PlayServicesDialogFragment extends DialogFragment {

    private Dialog dialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the stored dialog, so setDialog must be called before the fragment is shown.
        if (dialog == null) {
            setShowsDialog(false);
            dismiss();
        }
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
