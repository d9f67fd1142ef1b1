package uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles the get/push dialog for a new text. Only the negative and neutral buttons act; every
 * other button does nothing.
 */
class DescriptionDialogListener implements DialogInterface.OnClickListener {
    final DescriptionButtonListener buttonListener;

    DescriptionDialogListener(DescriptionButtonListener dialog) {
        buttonListener = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get fills the box with the last pushed description, or otherwise the intent's
        // DESCRIPTION extra. If both are empty, the box is left unchanged.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Get default (saved) description
            Intent intent = ((Activity)buttonListener.sketchingView.getContext()).getIntent();
            String snagDescription = intent.getStringExtra("DESCRIPTION");

            /* Default to previous typed description if it exists */
            if(buttonListener.sketchingView.description != null && !buttonListener.sketchingView.description.equals("")) {
                buttonListener.editText.setText(buttonListener.sketchingView.description);
            }
            /* (Check snag description) If there is a saved description text, put it in the edit text */
            else if(snagDescription != null && !snagDescription.equals("")) {
                buttonListener.editText.setText(intent.getStringExtra("DESCRIPTION"));
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {

            // Push sends the saved snag description with the box text appended after a space, or
            // the box text alone. Nothing is sent if both are empty, and the result is kept for a
            // later Get.
            String snagDescription = ((Activity)buttonListener.sketchingView.getContext()).getIntent().getStringExtra("DESCRIPTION");

            /* There is a description for snag */
            if (snagDescription != null && !snagDescription.equals("")) {

                // initialise with snag desc then overwrite with new text if the box contains text
                buttonListener.sketchingView.description = snagDescription;
                if (!buttonListener.editText.getText().toString().equals("") && buttonListener.editText.getText().toString().length() > 0) {
                    buttonListener.sketchingView.description += " " + buttonListener.editText.getText().toString();
                }
                buttonListener.sketchingView.descriptionHost.pushDescription(buttonListener.sketchingView.description);
            }
            /*There is NO saved description text for snag, and the edit dialog has new text*/
            else if (!buttonListener.editText.getText().toString().equals("") && buttonListener.editText.getText().toString().length() > 0) {
                buttonListener.sketchingView.description = buttonListener.editText.getText().toString();
                buttonListener.sketchingView.descriptionHost.pushDescription(buttonListener.sketchingView.description);
            }

        }
    }

}
