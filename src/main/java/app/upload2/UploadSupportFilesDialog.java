/*
 * Collects the user's reason and starts a SupportUploadTask to upload the configuration files,
 * passing itself as the UploadListener for the result. While the task runs, the uploading flag and
 * showProgress block a second submission and block cancelling; onUploadResult clears both and
 * shows the outcome. settings.isTablet selects the behaviour: on tablets the fragment is sized as
 * a dialog and dismissed on success, and on phones it sets the activity title and pops the back
 * stack.
 */
package app.upload2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;

import app.upload.SupportUploadTask;
import app.prefs.SessionPreferences;
import app.dialogs.DialogHelper;
import uk.co.lantavio.android.snagmasterlite.R;
import androidx.appcompat.app.AppCompatActivity;

/**
 * It is a dialog which allows the user to upload the application's configuration files for support.
 */
public class UploadSupportFilesDialog extends DialogFragment implements View.OnClickListener, UploadListener {
	private Button submitButton;
	private ProgressBar progressBar;
	/**
	 * Kept from onCreateDialog so the progress methods can switch cancelling on and off; it stays
	 * null if no dialog was created.
	 */
	private Dialog dialog;
	/**
	 * True from submit until onUploadResult; it stops a second task from starting.
	 */
	private boolean uploading;
	private SessionPreferences settings;
	private TextInputEditText detailsEditText;

	/**
	 * The click listener is removed as well as the button being disabled, so no tap reaches submit
	 * during the upload. Both the fragment and its dialog become non-cancelable.
	 */
	private void showProgress() {
		submitButton.setOnClickListener(null);
		submitButton.setEnabled(false);
		setCancelable(false);

		if(dialog != null) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses showProgress. This is also the only place that attaches the submit button's click
	 * listener, which is why onCreateView calls it.
	 */
	private void hideProgress() {
		submitButton.setOnClickListener(this);
		submitButton.setEnabled(true);
		setCancelable(true);

		if(dialog != null) {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}

		progressBar.setVisibility(View.INVISIBLE);
	}

	private void adjustDialogSize() {
		if (getDialog() != null) {
			final Window window = getDialog().getWindow();
			if(window != null) {
				Point size = new Point();
				if(window.getWindowManager() != null) {
					Display display = window.getWindowManager().getDefaultDisplay();
					display.getSize(size);
					// 75% of the display in each direction, e.g. 800 x 1280 gives 600 x 960.
					int width = (int) (size.x * 0.75);
					int height = (int) (size.y * 0.75);
					window.setLayout(width, height);
					window.setGravity(Gravity.CENTER);
				}
			}
		}
	}

	private void submit() {
		// Empty or missing details show an error, and nothing is uploaded.
		if(detailsEditText.getText() == null || detailsEditText.getText().length() == 0) {
			DialogHelper.showMessage(getContext(), "Error", "Please input the details of why you are uploading your configuration files.");
		}
		else if(!uploading) {
			uploading = true;
			showProgress();
			// The task reports back through onUploadResult on this dialog.
			new SupportUploadTask(requireContext(), this,detailsEditText.getText().toString()).execute();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.upload_support_files);
		if(dialog.getWindow() != null) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		return dialog;
	}

	/**
	 * Whether an upload is in progress.
	 * @return Upload is in progress.
	 */
	public boolean isUploading() {
		return uploading;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_upload_support_files, container, false);
		settings = new SessionPreferences(getActivity() );

		// A freshly created view always starts idle.
		uploading = false;

		submitButton = v.findViewById(R.id.btnSubmit);
		progressBar = v.findViewById(R.id.upload_support_progressBar);
		detailsEditText = v.findViewById(R.id.edit_text_details);

		hideProgress();

		return v;
	}

	@Override
	public void onClick(View v) {
		submit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustDialogSize();
	}

	@Override
	public void onUploadResult(boolean successful,String message) {
		// On success, OK in the confirmation closes the dialog on tablets, or pops the back stack
		// on phones when there is an entry to pop.
		if(successful) {
			DialogHelper.showConfirm(requireContext(),
					getString(R.string.upload_complete),
					getString(R.string.upload_complete_message), (dialog, which) -> {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							if(settings.isTablet()) {
								dismiss();
							}
							else if(getParentFragmentManager().getBackStackEntryCount() > 0) {
								getParentFragmentManager().popBackStack();
							}
						}
					});
		}
		else {
			DialogHelper.showMessage(requireContext(), "Unable to upload archive to server :", message);
		}

		// The flag and controls are reset right after the message is shown, without waiting for
		// the user to answer it.
		uploading = false;
		hideProgress();
	}

	@Override
	public void onResume() {
		super.onResume();

		// On phones the dialog is shown full screen, so it sets the activity's title
		if(!settings.isTablet()) {
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			if(activity != null) {
				activity.setTitle(R.string.upload_support_files);
				activity.invalidateOptionsMenu();
				if(activity.getSupportActionBar() != null) {
					activity.getSupportActionBar().show();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only tablets are resized to the 75% dialog size.
		if(settings.isTablet()) {
			adjustDialogSize();
		}
	}
}
