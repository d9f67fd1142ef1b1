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

/**
 * Dialog that lists pending snag category updates from the view model.
 */
public class SnagCategoryUpdatesFragment extends DialogFragment {

    private ListView listView;
    private InfoViewModel viewModel;
    private SessionPreferences updateTracker;

    /** Creates the list view of the fragment and its view model. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here so that r1 and t1, which run after the view exists, can check for a tablet.
        updateTracker = new SessionPreferences(getActivity());
        InfoViewModelFactory factory = ViewModelFactories.createPresetViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory).get(InfoViewModel.class);
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Snag Category Updates");
        if(dialog.getWindow() != null) {
            // Clearing the dim flag leaves the screen behind the dialog at full brightness.
            dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size changes on rotation, so the window is sized again to keep it at three
        // quarters of the screen.
        resizeWindow();
    }

    /** Resize the dialog window based on the size of the screen. */
    private void resizeWindow() {
        // getDialog() can be null when the fragment is not shown as a dialog; the resize is then skipped.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                    // For example, a 1200 by 800 display gives a 900 by 600 window.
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
            // The cast throws if the fragment is hosted by an activity other than HostActivity.
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                activity.setTitle("Snag Category Updates");
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().show();
                }
            }
        }

        // A new adapter is built on each resume, so the list shows the view model's pending items
        // as they are at that moment.
        listView.setAdapter(new SnagFilterAdapter(getActivity(), viewModel.getPendingItems()));
    }

    /** What to do when fragment starts. */
    @Override
    public void onStart() {
        super.onStart();

        // Resize window on tablet device.
        if (updateTracker.isTablet()) {
            // Phones keep the default dialog size; only tablets get the three-quarter-screen
            // window.
            resizeWindow();
        }
    }
}
