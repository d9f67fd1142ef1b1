/*
 * Lists the forms that SnagViewModel.getForms returns for the registry config id given at
 * creation, grouped into sections, with the filter box hidden. newInstance stores the registry
 * name and config id as arguments, and onCreate reads them back. onCreateDialog, filterItems,
 * onItemClick and onResume all use those values. onCreateView builds the session preferences and
 * view model that the later callbacks read. filterItems replaces groupedItems, and onItemClick
 * walks that map to turn a row position into a form. On tablets the list is a centred dialog sized
 * to 75% of the screen; on phones it is a page titled in onResume.
 */
package app.listing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Map;

import base.HostActivity;
import app.filter2.BaseSnagListFragment;
import app.injection.ViewModelFactories;
import app.listeners.InfoPageActions;
import app.model.WelsaZa;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.util.KeyboardUtils;
import model2.Project;

public class PendingUploadFragment extends BaseSnagListFragment {

    /**
     * Shown in titles and passed to each row adapter and to openForm. A missing argument leaves it
     * null, and string concatenation then produces the title "null Pending Upload".
     */
    private String registryName;
    private InfoPageActions actions;
    /**
     * The key for the forms query in filterItems.
     */
    private String configId;
    /**
     * Section title to forms, replaced on each filterItems call and read by onItemClick.
     */
    private Map<String, List<WelsaZa>> groupedItems;
    private SessionPreferences userSession;
    private SnagViewModel viewModel;

    /**
     * Sizes the dialog window to 75% of the display width and height and centres it; for example,
     * 1200 x 1920 gives 900 x 1440. With no dialog, window or window manager it leaves everything
     * as it is.
     */
    private void resizeDialog() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point window_size = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(window_size);
                    window.setLayout((int) (window_size.x * 0.75), (int) (window_size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * The values go into the fragment's arguments bundle, which Android keeps when it re-creates
     * the fragment; build the fragment with this method rather than the bare constructor.
     */
    @NonNull
    public static PendingUploadFragment newInstance(String snagName, String configId) {
        Bundle args = new Bundle();
        args.putString("argRegistryName", snagName);
        args.putString("argRegistryConfigId", configId);
        PendingUploadFragment fragment = new PendingUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Read here, before the dialog (tablets) or the page (phones) is built. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            registryName = getArguments().getString("argRegistryName");
            configId = getArguments().getString("argRegistryConfigId");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // This is the same title as the phone page sets in onResume.
        String title = registryName + " Pending Upload";
        dialog.setTitle(title);
        if (dialog.getWindow() != null) {
            // Leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement InfoPageActions, because item clicks open forms through it. Any other
        // host fails at attach time.
        if (context instanceof InfoPageActions) {
            actions = (InfoPageActions) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement InfoPageActions");
        }
    }

    @Override
    protected void filterItems(String filter) {
        // The filter text is not used: rows always come from configId, and onCreateView hides the
        // filter box.
        groupedItems = viewModel.getForms(configId);
        SectionedAdapter adapter = new SectionedAdapter(getActivity());
        for (String key : groupedItems.keySet()) {
            // Each section gets its own adapter bound to the registry name. Section order follows
            // the map's key order, which onItemClick relies on.
            adapter.addSection(key, new SimpleFormAdapter(getActivity(), groupedItems.get(key), registryName));
        }
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userSession = new SessionPreferences(getActivity());
        SnagViewModelFactory factory = ViewModelFactories.createStatsViewModel(requireContext());
        viewModel = new ViewModelProvider(this, factory).get(SnagViewModel.class);
        setHasOptionsMenu(true);
        View contentView =  super.onCreateView(inflater, container, savedInstanceState);
        // The box is hidden only after the superclass has built the view that holds it.
        filterEditText.setVisibility(View.GONE);
        return contentView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Recomputes the 75% dialog size when the display size changes, for example on rotation.
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        WelsaZa snag = null;
        // Each section occupies its items plus one header row. With sections of 2 and 4 forms,
        // position 4 passes the first block of 3 rows, which leaves 1; that selects index 0 of the
        // second section.
        for (String key : groupedItems.keySet()) {
            List<WelsaZa> list = groupedItems.get(key);
            if (list == null) continue;
            int groupsize = list.size()+1; // add one for the header;
            if (position < groupsize) {
                snag = list.get(position-1);
                break;
            } else {
                position -= groupsize;
            }
        }
        if (snag != null) {
                // Forms from another project are not opened. The toast names that project when it
                // can be found and otherwise gives a generic message.
                if (!snag.getProjectId().equals(userSession.getCurrentProjectId())) {
                    Project project = snagStore.getProjectByProjectId(snag.getProjectId());
                    if (project != null) {
                        Toast toast = Toast.makeText(getActivity(), "To edit this form please go to project - " + project.getProjectName(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 500);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "To edit this form please go to the project that created it", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 500);
                        toast.show();
                    }
                } else {
                    // The last openForm argument is true only for a form that has not yet been
                    // uploaded.
                    if (!snag.isHasBeenUploaded()) {
                        actions.openForm(snag, registryName, true);
                    } else {
                        actions.openForm(snag, registryName, false);
                    }
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Phones only. Here super.onResume runs first, and the menu is invalidated so the action
        // bar rebuilds it.
        if (!userSession.isTablet()) {
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                String title = registryName + " Pending Upload";
                activity.setTitle(title);
                if (activity.getSupportActionBar() != null)
                    activity.getSupportActionBar().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only tablets show the list as a dialog that needs the 75% size.
        if (userSession.isTablet()) {
            resizeDialog();
        }
    }
}
