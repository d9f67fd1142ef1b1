/*
 * Shows a dialog where the user edits a server address and a connection timeout, and hands both to
 * the host through InfoPageActions when Save is pressed. onCreateView loads the stored address and
 * timeout from AppPreferences, and onProgressChanged keeps timeoutSeconds and its label in step
 * with the seek bar, which is offset by 20 seconds. onClick checks the address and passes it with
 * timeoutSeconds to the listener captured in onAttach; this class writes no preferences itself. On
 * tablets, as reported by SessionPreferences, the window is sized to three quarters of the screen
 * in onStart and after configuration changes. Otherwise onResume retitles the host activity and
 * hides its action bar.
 */
package app.ui.serversetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.dialogs.DialogHelper;
import app.listeners.InfoPageActions;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.KeyboardUtils;

import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

public class ServerSettingFragment extends DialogFragment implements
        OnSeekBarChangeListener,
        OnClickListener {

    private EditText serverField;
    private TextView timeoutLabel;
    private SeekBar seekBar;
    private Button saveButton;
    private ProgressBar progressBar;
    /**
     * Seconds sent on Save; always the seek bar's progress plus 20 once the bar has moved,
     * otherwise the stored value.
     */
    private int timeoutSeconds;
    private SessionPreferences deviceHelper;
    private InfoPageActions listener;

    /**
     * Sizes the window to 75% of the display in each direction, centred; a 1200x800 display gives
     * 900x600. It does nothing if the dialog, its window or the window manager is not there yet.
     */
    private void applyDialogSize() {
        if (this.getDialog() == null) {
            return;
        }

        Window window = this.getDialog().getWindow();
        if (window == null) {
            return;
        }

        Point aSize = new Point();
        if (window.getWindowManager() != null) {
            window.getWindowManager().getDefaultDisplay().getSize(aSize);

            // The int cast truncates, so a width of 1081 gives 810.75, which becomes 810.
            int width = (int) (aSize.x * 0.75);
            int height = (int) (aSize.y * 0.75);

            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Snagmaster Server");
        if (dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement InfoPageActions to receive saved settings.
        if (!(context instanceof InfoPageActions)) {
            throw new ClassCastException(context + " must implement InfoPageActions");
        }

        this.listener = (InfoPageActions) context;
    }

    /**
     * Uses views set in onCreateView, so it must not be called before the view exists.
     * bringToFront draws the bar above its sibling views.
     */
    public void showPreparingState() {
        this.saveButton.setText(R.string.preparing_database_server_message);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.bringToFront();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // deviceHelper is created here and read in onStart and onResume, which run after
        // onCreateView.
        this.deviceHelper = new SessionPreferences(getContext());
        AppPreferences appHelper = new AppPreferences(requireContext());

        this.timeoutSeconds = appHelper.getConnectionTimeout();

        View v = inflater.inflate(R.layout.fragment_server_setting, container, false);
        this.serverField = v.findViewById(R.id.serverSettingText);
        this.timeoutLabel = v.findViewById(R.id.connectionTimeoutText);
        this.seekBar = v.findViewById(R.id.seekBar1);
        this.saveButton = v.findViewById(R.id.serverSettingSaveButton);
        this.progressBar = v.findViewById(R.id.progressBar1);

        this.serverField.setText(appHelper.getNorbenixServer());
        this.timeoutLabel.setText(getString(R.string.connection_timeout, this.timeoutSeconds));
        // the seek bar starts at zero for a timeout of 20
        this.seekBar.setProgress(this.timeoutSeconds - 20);
        // The listener is attached after setProgress, so setting the initial value fires no
        // callback and does not change timeoutSeconds.
        this.seekBar.setOnSeekBarChangeListener(this);

        this.saveButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.serverSettingSaveButton) {
            KeyboardUtils.hideKeyboard(requireContext(), this.serverField);
            String serverAddress = this.serverField.getText().toString();
            if (serverAddress.equals("")) {
                DialogHelper.showMessage(getContext(), "Warning", "You cannot enter a blank server address.");
                return;
            }

            if (!serverAddress.startsWith("https://")) {
                DialogHelper.showMessage(getContext(), "Warning", "The server URL must begin with https://");
                return;
            }

            if (serverAddress.endsWith("/")) {
                DialogHelper.showMessage(getContext(), "Warning", "The server URL must not end with '/'");
                return;
            }

            // Only the listener acts on the values; this fragment neither stores nor closes
            // anything here.
            this.listener.saveServerSettings(serverAddress, this.timeoutSeconds);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display size changes on rotation, so the 75% size is worked out again.
        applyDialogSize();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 10 gives 30 seconds, and the label shows the same number.
        timeoutSeconds = this.seekBar.getProgress() + 20;
        timeoutLabel.setText(getString(R.string.connection_timeout, timeoutSeconds));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onResume() {

        // On phones the host activity takes the title, its options menu is rebuilt and its action
        // bar is hidden. The cast throws ClassCastException if the context is not a HostActivity.
        if (!this.deviceHelper.isTablet()) {
            Activity a = (HostActivity) getContext();
            if (a != null) {
                a.setTitle("Snagmaster Server");
                a.invalidateOptionsMenu();

                if (((HostActivity) a).getSupportActionBar() != null) {
                    ((HostActivity) a).getSupportActionBar().hide();
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists by onStart, so the tablet size can be applied here.
        if (this.deviceHelper.isTablet()) {
            applyDialogSize();
        }
    }
}
