/*
 * Opens a three-button dialog when tapped and passes the user's choice to a
 * DescriptionDialogListener, which moves text between the sketch view's description, the snag
 * description in the launching intent, and the given text field.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch;

import android.view.View;
import android.widget.EditText;

import app.dialogs.DialogHelper;

class DescriptionButtonListener implements View.OnClickListener {
    final SketchingView2 sketchingView;
    final EditText editText;

    DescriptionButtonListener(SketchingView2 sketchingView, EditText editText) {
        this.sketchingView = sketchingView;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showThreeButtonDialog(sketchingView.getContext(),"Get / Push Text","GET text from Snag description or PUSH this text to the Snag description",
                new DescriptionDialogListener(this),"Cancel","Get text","Push text");
    }
}
