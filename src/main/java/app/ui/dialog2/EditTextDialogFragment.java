/*
 * Shows a one-field text entry dialog set up from a serialized ConfigField, a starting value and a
 * character limit, which newInstance passes as fragment arguments. onCreateDialog reads those
 * arguments, sets the field's input type and length filter, and builds an AlertDialog. Its Done
 * button and the keyboard's Done action both send the text to the host context through
 * TextListener and then dismiss. onAttach must have stored that listener before either path runs.
 * A remaining-characters counter follows each edit, and the window is widened when started and
 * after configuration changes.
 */
package app.ui.dialog2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.listeners.TextListener;
import app.registry2.ConfigField;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class EditTextDialogFragment extends DialogFragment implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * This field is static, so every instance of the dialog shares one value; each onCreateDialog
     * overwrites it and onTextChanged reads it.
     */
    private static int maxLength;
    private ConfigField configField;
    private TextListener callbacks;
    private EditText editText;
    private TextView charsRemainingView;

    // Creates the dialog fragment with its arguments
    public static EditTextDialogFragment newInstance(ConfigField configField, String existingValue, int maxChars) {
        // The arguments go in a Bundle so they survive the fragment being recreated; these keys
        // must match the ones read in onCreateDialog.
        EditTextDialogFragment editTextDialogFragment = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("configField", configField);
        args.putString("existingText", existingValue);
        args.putInt("maxChars", maxChars);
        editTextDialogFragment.setArguments(args);
        return editTextDialogFragment;
    }

    /**
     * The Done button and the keyboard Done action both use this; the listener gets the text
     * before the dialog is dismissed.
     */
    private void submitText() {
        String text = editText.getText().toString();
        callbacks.onTextEntered(text);
        dismiss();
    }

    /**
     * Sets the window width to 90% of the display width, so a 1080 px display gives 972; the
     * height is left alone. The null checks skip the resize while the dialog or its window is
     * absent.
     */
    private void resizeDialog() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int width = (int) (metrics.widthPixels * 0.9);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = width;
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These defaults apply when no arguments were set; a maxChars of 0 then becomes 500 below.
        String dialogTitle = null;
        String existingEditTextValue = null;
        int maxChars = 0;

        if (getArguments() != null) {
            // Get the values passed in from the creating fragment
            Bundle fragmentArguments = getArguments();
            this.configField = (ConfigField) fragmentArguments.getSerializable("configField");
            dialogTitle = this.configField != null ? this.configField.getTitle(): null;
            existingEditTextValue = fragmentArguments.getString("existingText");
            maxChars = fragmentArguments.getInt("maxChars");
        }

        // Inflate the view containing the dialog layout
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.fragment_edit_text_dialog, null);

        // get the edit text field (the dialog data entry widget)
        this.editText = dialogView.findViewById(R.id.edit_text);
        this.charsRemainingView = dialogView.findViewById(R.id.chars_Remaining_text_view);
        this.charsRemainingView.setVisibility(View.GONE);

        // add listeners
        this.editText.addTextChangedListener(this);
        this.editText.setOnEditorActionListener(this);
        // configField must be present here, because its flag getters are called without a null
        // check; the four flag sets are joined with bitwise OR into one input type.
        this.editText.setInputType(this.configField.getKeyboardFlags() | this.configField.getCapitalisationFlags() |
        this.configField.getAutoCorrectFlags() | this.configField.getInputFlags());

        // if an existing value has been passed in, fill the edit text field with it
        if (existingEditTextValue != null) {
            this.editText.append(existingEditTextValue);
        } else {
            this.editText.setText("");
        }

        // set the maximum number of chars allowed
        if (maxChars != 0) {
            maxLength = maxChars;
        } else {
            maxLength = 500;
        }
        // The single LengthFilter replaces any existing filters and cuts typed or pasted input at
        // maxLength.
        InputFilter[] editted = new InputFilter[1];
        editted[0] = new InputFilter.LengthFilter(maxLength);
        this.editText.setFilters(editted);

        // set the initial value in the characters remaining view
        this.charsRemainingView.setText((maxLength - this.editText.length()) + " characters remaining (Max. " + maxLength + ")");

        // Create and return the Alert Dialog from its Builder
        Dialog d = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle(dialogTitle)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        submitText();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        // setup the dialog
        if (d.getWindow() != null) {
            d.getWindow().clearFlags(2); // clear any dimmed background
            d.setCancelable(false);
            d.setCanceledOnTouchOutside(false);
            // The window shrinks when the soft keyboard opens, so the field stays in view.
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return d;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement TextListener; if it does not, the cast fails and a
            // ClassCastException describing the context is rethrown.
            this.callbacks = (TextListener) context;
        } catch (
                ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditTextWelsaZaStringActions");
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the display width, so the 90% width is worked out again.
        resizeDialog();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled, and returning true consumes it; any other action
        // returns false so default handling goes on.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
             KeyboardUtils.hideKeyboard(requireContext(), this.editText);
            submitText();
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // s holds the whole new text, so with maxLength 100 and 30 characters this shows "70
            // characters remaining (Max. 100)".
            this.charsRemainingView.setText((maxLength - s.length()) + " characters remaining (Max. " + maxLength + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // By this point super.onStart has shown the dialog, so its window exists and can be
        // resized.
        KeyboardUtils.showKeyboard(requireContext());
        resizeDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
