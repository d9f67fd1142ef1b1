/*
 * Shows an AlertDialog with one text field, prefilled from the arguments, plus a live
 * remaining-characters counter and Done and Cancel buttons. onCreateDialog reads the title,
 * existing text and length limit, then sets the keyboard type and a length filter; onTextChanged
 * updates the counter while the user types. Done, from the button or the keyboard's Done action,
 * sends the text to the target fragment through onActivityResult and dismisses the dialog. Cancel
 * closes the dialog without a result.
 */
package app.textdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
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

import app.util.KeyboardUtils;
import uk.co.lantavio.android.snagmasterlite.R;

/**
 * It is a dialog with a text field that lets the user enter some information
 * e.g. a title, notes...
 */
public class EditTextDialog extends DialogFragment implements TextWatcher, TextView.OnEditorActionListener {
	/**
	 * This field is static, so it is shared by every instance and holds the limit set by the most
	 * recently created dialog; the counter reads it on each change.
	 */
	private static int maxChars;
	private TextView charsRemainingView;
	private EditText editText;

	/**
	 * A maxLength of 0 means the default limit of 500 characters.
	 */
	public static EditTextDialog newInstance(String title, String existingText, int maxLength) {
		EditTextDialog fragment = new EditTextDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("existingText", existingText);
		args.putInt("maxChars", maxLength);
		fragment.setArguments(args);
		return fragment;
	}

	private void submitText() {
		sendResult(editText.getText().toString());
		dismiss();
	}

	/**
	 * Delivers the text as the snagmaster.TEXT extra with RESULT_OK and the target's request code.
	 * With no target fragment nothing is sent, but submitText still dismisses.
	 */
	private void sendResult(String text) {
		if(getTargetFragment() == null) {
			return;   // targetFragment not set
		}

		Intent i = new Intent();
		i.putExtra("snagmaster.TEXT",text);

		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
	}


	/**
	 * Widens the window to 90% of the display width and centres it, keeping the laid-out height; a
	 * 1080-pixel display gives 972.
	 */
	private void adjustDialogSize() {
		if (getDialog() != null) {
			final Window window = getDialog().getWindow();
			if(window != null) {
				DisplayMetrics dm = new DisplayMetrics();
				if(window.getWindowManager() != null) {
					Display display = window.getWindowManager().getDefaultDisplay();
					display.getMetrics(dm);
					int width = (int) (dm.widthPixels * 0.9);
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.width = width;
					window.setGravity(Gravity.CENTER);
					window.setAttributes(lp);
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String existingText = null;
		String title = null;
		int maxLength = 0;
		if(getArguments() != null) {
			title = getArguments().getString("title");
			existingText = getArguments().getString("existingText");
			maxLength = getArguments().getInt("maxChars");
		}

			View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_text_dialog, null);
		 	editText = v.findViewById(R.id.edit_text);
			charsRemainingView = v.findViewById(R.id.chars_Remaining_text_view);
			editText.addTextChangedListener(this);
			editText.setOnEditorActionListener(this);

			// The title decides the keyboard. Exactly Title gives sentence capitalisation, and a
			// title matching the email-addresses string gives an email keyboard; both show a Done
			// key, which onEditorAction handles.
			if("Title".equals(title)) {
				editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}

			String emailString = getString(R.string.email_addresses);
			if(emailString.equals(title)) {
				editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}

			// append leaves the cursor after the existing text; when there is none, the field
			// starts empty.
			if(existingText != null) {
				editText.append(existingText);
			}
			else {
				editText.setText("");
			}

			if(maxLength != 0) {
				maxChars = maxLength;
			}
			else {
				maxChars = 500;
			}

			// The length filter blocks input beyond the limit, and the counter starts from the
			// prefilled length, e.g. a limit of 100 with 30 prefilled characters shows 70
			// remaining.
			InputFilter[] fa = new InputFilter[1];
			fa[0] = new InputFilter.LengthFilter(maxChars);
			editText.setFilters(fa);
			charsRemainingView.setText((maxChars - editText.length()) + " characters remaining (Max. " + maxChars + ")");

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(v)
				.setTitle(title)
				.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						submitText();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.create();
		if(dialog.getWindow() != null) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Resizing for the soft keyboard keeps the field and buttons visible while typing.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		adjustDialogSize();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action submits, after hiding the keyboard; other actions return false so
		// they get default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			KeyboardUtils.hideKeyboard(v.getContext(), editText);
			submitText();
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The keyboard opens as soon as the dialog starts, and the width is set here because the
		// window exists by then.
		KeyboardUtils.showKeyboard(requireContext());
		adjustDialogSize();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// The counter uses the static limit, e.g. a limit of 500 with 12 characters typed
			// shows 488 remaining.
			charsRemainingView.setText(maxChars - s.length() + " characters remaining (Max. " + maxChars + ")");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
