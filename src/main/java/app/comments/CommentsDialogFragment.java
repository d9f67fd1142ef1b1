/*
 * Shows grouped comments as a plain ListView inside a dialog: title strings followed by the
 * comment objects from CommentsViewModel. The view model and the session preferences are created
 * in onCreateView, and the later lifecycle methods rely on both. The list is rebuilt on each
 * onResume, and the groups shown depend on the session's access flags. On tablets the dialog is
 * sized in onStart; on other devices the host activity's title and action bar are set instead.
 */
package app.comments;

import android.app.Dialog;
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

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import base.HostActivity;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import android.widget.ListView;

public class CommentsDialogFragment extends DialogFragment {

    private CommentsViewModel commentsViewModel;
    private ListView commentsView;
    private SessionPreferences permissions;

    /**
     * Skips silently if the dialog, its window or its window manager is missing. For example, a
     * 1080x1920 screen gives an 810x1440 dialog.
     */
    private void adjustDialogSize() {
        if (this.getDialog() != null) {
            Window window = this.getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                // Store dimensions of the screen in `size`
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    // Size the dialog to 75% of the screen width and height
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("New Comments");
        if (dialog.getWindow() != null) {
            // Leaves the content behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Created here rather than in onAttach, so onResume and onStart must follow onCreateView.
        permissions = new SessionPreferences(getActivity());
        commentsView = new ListView(getActivity());
        CommentsViewModelFactory commentsFactory = ViewModelFactories.createTaskViewModel(getActivity());
        commentsViewModel = new ViewModelProvider(this, commentsFactory).get(CommentsViewModel.class);

        return commentsView;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!permissions.isTablet()) {
            // Assumes the host is a HostActivity; any other host fails on this cast.
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                activity.setTitle("New Comments");
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().show();
                }
            }
        }
        // Snag comments are always listed. Full access or role three adds NCR and checklist
        // comments. Only full access adds form comments and form attachments, between those two
        // groups. The plain strings act as headers for CommentsListAdapter.
        List<Object> items = new ArrayList<>();

        items.add("Snag Comments");
        items.addAll(commentsViewModel.getSnagComments());

        if (permissions.hasFullAccess() || permissions.isRoleThree()) {
            items.add("NCR Comments");
            items.addAll(commentsViewModel.getNcrComments());
            if (permissions.hasFullAccess()) {
                items.add("Form Comments");
                items.addAll(commentsViewModel.getFormComments());
                items.addAll(commentsViewModel.getFormAttachments());
            }
            items.add("Checklist Comments");
            items.addAll(commentsViewModel.getChecklistComments());
        }
        commentsView.setAdapter(new CommentsListAdapter(getActivity(), items));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (permissions.isTablet()) {
            adjustDialogSize();
        }
    }

}
