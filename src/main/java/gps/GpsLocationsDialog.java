/*
 * Shows a dialog for GPS locations with a map image, a checkbox and a confirm button, over a
 * screen that is not dimmed. onCreateDialog sets the title and turns off back-press and
 * outside-touch cancelling. onCreateView inflates the layout, creates the SessionPreferences and
 * makes this fragment the listener for both the checkbox and the button. Ticking the checkbox
 * records in the preferences that GPS locations should be displayed, and the confirm button
 * dismisses the dialog. The window is resized to a fraction of the display that depends on
 * orientation, on start for tablets and on every configuration change.
 */
package gps;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.prefs.SessionPreferences;

import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class GpsLocationsDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreateView and read in onStart, which works because the fragment lifecycle runs
     * onCreateView before onStart.
     */
    private SessionPreferences prefs;

    public GpsLocationsDialog() {
    }

    /**
     * Sizes the window against the full display size. Portrait (orientation value 1,
     * Configuration.ORIENTATION_PORTRAIT) takes 75% of the width and 50% of the height, for
     * example 1080x1920 gives 810x960. Any other orientation takes 50% of the width and 85% of the
     * height. Nothing happens while there is no dialog or window yet.
     */
    private void setDialogSize() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                window.getWindowManager()
                        .getDefaultDisplay()
                        .getSize(size);

                int width = size.x;
                int height = size.y;

                if (getResources().getConfiguration().orientation == 1) {
                    window.setLayout((int) (width * 0.75),
                            (int) (height * 0.5));
                } else {
                    window.setLayout((int) (width * 0.5),
                            (int) (height * 0.85));
                }
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("GPS Locations");
        // Together with setCanceledOnTouchOutside(false), back presses and outside taps cannot
        // close the dialog, so onClick on the confirm button is what dismisses it here.
        setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_gps_locations, container, false);

        prefs = new SessionPreferences(getActivity());

        //set up buttons and populate components
        Button confirmButton = inflatedView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        CheckBox gpsCheckBox = inflatedView.findViewById(R.id.gps_checkBox);
        gpsCheckBox.setOnCheckedChangeListener(this);
        ImageView googleMap = inflatedView.findViewById(R.id.mapImage);
        googleMap.setImageDrawable(ColorUtils.getDrawable(requireContext(), R.drawable.gps_map_image));

        return inflatedView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check is written, so unchecking leaves the stored preference as it was.
        if (isChecked) {
            prefs.setShouldDisplayGpsLocations(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmButton) {
            this.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs for tablets and phones alike, so a rotation picks the other size ratio.
        setDialogSize();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (prefs.isTablet()) {
            setDialogSize();
        }
    }
}
