/*
 * Shows a modal text-entry dialog for a form field and reports the entered text to the host
 * context, which must implement TextListener. newInstance packs the field, starting text and
 * character limit into the fragment arguments. onCreateDialog unpacks them, sets the input type
 * from the field, applies a length filter and builds an AlertDialog. Both the Done button and the
 * keyboard's done action go through saveText, which sends the text and dismisses. onTextChanged
 * keeps a remaining-characters counter current, and onStart and onConfigurationChanged size the
 * window to 90% of screen width.
 */
package app.ui.dialog;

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

import androidx.fragment.app.DialogFragment;

import app.form2.FormField;
import app.util.KeyboardUtils;

import app.listeners.TextListener;

import uk.co.lantavio.android.snagmasterlite.R;

@SuppressWarnings("ConstantConditions")
public class EditTextDialogFragment extends DialogFragment implements TextWatcher, TextView.OnEditorActionListener
{
    private TextListener callbacks;
    private FormField configField;
    private EditText editText;
    private TextView charsRemainingView;
    /**
     * Static, so it is shared by every instance; the counter uses the limit set by whichever
     * dialog was created most recently.
     */
    private static int maxChars;

    /**
     * The field is stored with putSerializable, so it must be Serializable; the arguments Bundle
     * is what the framework restores if the fragment is recreated.
     */
    public static EditTextDialogFragment newInstance(FormField configField, String existingText, int maxChars)
    {
        final EditTextDialogFragment fragment = new EditTextDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("configField", configField);
        args.putString("existingText", existingText);
        args.putInt("maxChars", maxChars);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Sends the whole current text to the host, then closes the dialog; callbacks is set in
     * onAttach, so this relies on the fragment being attached.
     */
    private void saveText()
    {
        final String storedText = editText.getText().toString();
        callbacks.onTextEntered(storedText);
        dismiss();
    }

    /**
     * Sets the window to 90% of the display width and centres it, e.g. 1080 px wide gives 972 px;
     * it does nothing while the dialog or its window is absent.
     */
    private void resizeDialog()
    {
        if (getDialog() != null)
        {
            Window window = getDialog().getWindow();
            if (window != null)
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                //noinspection ConstantConditions
                if (window.getWindowManager() != null)
                {
                    window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    final int dialogWidth = (int) (displayMetrics.widthPixels * 0.90d);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = dialogWidth;
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String title = null;
        String previous = null;
        int max = 0;
        if (getArguments() != null)
        {
            configField = (FormField) getArguments().getSerializable("configField");
            if (configField != null)
                title = configField.getTitle();
            previous = getArguments().getString("existingText");
            // getInt gives 0 when the key is absent, which selects the 500-character default
            // below.
            max = getArguments().getInt("maxChars");
        }
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_text_dialog, null);
        editText = dialogView.findViewById(R.id.edit_text);
        charsRemainingView = dialogView.findViewById(R.id.chars_Remaining_text_view);
        charsRemainingView.setVisibility(View.GONE);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // configField is dereferenced here, so the dialog needs a non-null field in its arguments;
        // the four flag sets are OR'd into one input type.
        editText.setInputType(configField.keyboardInputType() | configField.capitalisationFlags() | configField.autoCorrectFlags() | configField.multilineFlags());
        if (previous != null)
            editText.append(previous);
        else
            editText.setText("");
        // set the maximum number of characters allowed by this input field
        if (max != 0)
            maxChars = max;
        else
            maxChars = 500;
        // The filter limits later typing and pasting only; text appended above is not cut, so a
        // 600-character starting text with a 500 limit stays and the counter shows -100.
        InputFilter[] editFilters = {new InputFilter.LengthFilter(maxChars)};
        editText.setFilters(editFilters);
        // With a limit of 500 and 120 characters already present this reads "380 characters
        // remaining (Max. 500)".
        charsRemainingView.setText(maxChars - editText.length() + " characters remaining (Max. " + maxChars + ")");
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle(title)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveText();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        // The dialog does not dim what is behind it, and back or outside taps do not close it, so
        // only Done or Cancel do; ADJUST_RESIZE shrinks the window when the keyboard opens.
        if (dialog.getWindow() != null)
        {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host must implement TextListener; otherwise attaching fails at once with a
            // ClassCastException naming the context.
            callbacks = (TextListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement EditTextWelsaZaStringActions");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // this allows regular resizing the dialog between portrait and landscape
        resizeDialog();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Other editor actions return false so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // hide keyboard, pass the current text to the callback, and dismiss the dialog
            KeyboardUtils.hideKeyboard(requireContext(), editText);
            saveText();
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        try
        {
            // Recomputes the counter from the new text length on every change, even though the
            // counter view starts hidden.
            charsRemainingView.setText(maxChars - s.length() + " characters remaining (Max. " + maxChars + ")");
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, opening the keyboard and re-applying the 90% width once the dialog
        // window exists.
        KeyboardUtils.showKeyboard(requireContext());
        resizeDialog();
    }
}
