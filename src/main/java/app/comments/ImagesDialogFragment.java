/*
 * Shows grouped image attachments as a ListView inside a dialog and forwards a tapped attachment
 * to the host through InfoPageActions. The view model and the session preferences are set up in
 * onCreateView. onResume rebuilds the list of title strings and attachment objects according to
 * the session's access flags. The same list feeds the adapter and is used for clicks, so positions
 * always line up. On tablets the dialog is sized in onStart; on other devices the host title and
 * action bar are set.
 */
package app.comments;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import base.HostActivity;
import app.injection.ViewModelFactories;
import app.listeners.InfoPageActions;
import app.prefs.SessionPreferences;
import app.snag.attachment.AttachmentListAdapter;
import android.widget.ListView;

public class ImagesDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach; attaching fails unless the host implements InfoPageActions.
     */
    private InfoPageActions infoPageActions;
    private ImagesViewModel imagesViewModel;
    /**
     * Rebuilt on each onResume. onItemClick indexes into it, so it must be the list the adapter
     * shows.
     */
    private List<Object> images;
    private ListView imagesView;
    private SessionPreferences permissions;

    /**
     * Skips silently when the dialog, window or window manager is missing. For example, a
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
        dialog.setTitle("New Images");
        if (dialog.getWindow() != null) {
            // Leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof InfoPageActions) {
            this.infoPageActions = (InfoPageActions) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement InfoPageActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        permissions = new SessionPreferences(getActivity());
        // A ViewModelProvider scoped to this fragment, built from the image repositories.
        ImagesViewModelFactory imageFactory = ViewModelFactories.createGraphViewModel(getActivity());
        imagesViewModel =  new ViewModelProvider(this, imageFactory).get(ImagesViewModel.class);
        imagesView = new ListView(getActivity());
        imagesView.setOnItemClickListener(this);
        return imagesView;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!images.get(position).getClass().equals(String.class)) {
            infoPageActions.onImageSelected(images.get(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!permissions.isTablet()) {
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                activity.setTitle("New Images");
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().show();
                }
            }
        }
        // Snag images are always listed. Full access or role three adds NCR and checklist images.
        // Only full access adds form images and form attachment images, placed between those two
        // groups.
        this.images = new ArrayList<>();
        images.add("Snag Images");
        images.addAll(imagesViewModel.getSnagImages());

        if (permissions.hasFullAccess() || permissions.isRoleThree()) {
            images.add("NCR Images");
            images.addAll(imagesViewModel.getNcrImages());

            if (permissions.hasFullAccess()) {
                images.add("Form Images");
                images.addAll(imagesViewModel.getFormImages());
                images.addAll(imagesViewModel.getFormAttachmentImages());
            }
            images.add("Checklist Images");
            images.addAll(imagesViewModel.getChecklistImages());
        }
        // The adapter receives the same images instance that onItemClick reads.
        imagesView.setAdapter(new AttachmentListAdapter(getActivity(), images, null, permissions.getCurrentProjectId()));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (permissions.isTablet()) {
            adjustDialogSize();
        }
    }

}
