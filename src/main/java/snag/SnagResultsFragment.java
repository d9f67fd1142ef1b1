/*
 * Shows the view model's pending-other snag changes in a dialog fragment whose content is a plain
 * list of SnagListAdapter rows. onCreateView creates the session preferences and the view model
 * that onStart and onResume read, so those callbacks depend on it having run first. The dialog
 * window is sized to three quarters of the display in onStart on tablets and after every
 * configuration change. On phones, onResume instead sets the host activity title and shows its
 * action bar.
 */
package snag;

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

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import info.InfoViewModel;
import info.InfoViewModelFactory;

import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;

import android.widget.ListView;

import base.HostActivity;

public class SnagResultsFragment extends DialogFragment {

    private ListView listView;
    private InfoViewModel viewModel;

    private SessionPreferences updateTracker;

    /** Creates the list view of the fragment and its view model. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateTracker = new SessionPreferences(getActivity());
        InfoViewModelFactory factory = ViewModelFactories.createPresetViewModel(getActivity());
        // The view model is scoped to this fragment, so the same instance is returned for as long
        // as the fragment lives, across recreations of its view.
        viewModel = new ViewModelProvider(this, factory).get(InfoViewModel.class);
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Snag fix/closeout results");
        if(dialog.getWindow() != null) {
            // Clearing the dim flag leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeWindow();
    }

    /** Resize the dialog window based on the size of the screen. */
    private void resizeWindow() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                    // For a 1080 by 1920 display the window becomes 810 by 1440; the int cast
                    // drops any fraction.
                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /** What to do when fragment resumes. */
    @Override
    public void onResume() {
        super.onResume();

        // Set title and update the action bar on a phone device.
        if (!updateTracker.isTablet()) {
            // The cast requires the hosting activity to be a HostActivity.
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                activity.setTitle("Snag fix/closeout results");
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().show();
                }
            }
        }

        // A new adapter is set on every resume, so the list shows the view model's current pending
        // items each time the fragment returns.
        listView.setAdapter(new SnagListAdapter(getActivity(), viewModel.getPendingOther()));
    }

    /** What to do when fragment starts. */
    @Override
    public void onStart() {
        super.onStart();

        // Resize window on tablet device.
        if (updateTracker.isTablet()) {
            resizeWindow();
        }
    }
}
