/*
 * Shows the norbenix that match the typed filter text as a sectioned list, with one section per
 * map key returned by SnagViewModel.getNorbenix. onCreateView builds the session preferences and
 * view model that filterItems, the menu and the lifecycle callbacks all read, so it must run
 * before them. filterItems replaces groupedNorbenix and rebuilds the adapter from it, and
 * onItemClick maps a row position back into that same map, so the two must stay in step. On
 * tablets the list is a centred dialog sized to three quarters of the screen. On phones it is a
 * page whose title and map menu item are set in onResume and onCreateOptionsMenu, and chosen rows
 * reach the host through InfoPageActions.
 */
package app.listing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.util.KeyboardUtils;
import model2.Project;
import model2.Snag;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Sectioned list of new norbenix filtered by the text entered. It shows as a centred dialog on
 * tablets and as a page with a map menu on phones.
 */
public class NewNorbenixFragment extends BaseSnagListFragment {

    /**
     * Host callbacks, set in onAttach and used to open a snag or the map.
     */
    private InfoPageActions actions;
    private SessionPreferences userSession;
    private SnagViewModel viewModel;
    /**
     * Section title to norbenix, as last loaded by filterItems, which is the only place that
     * assigns it; onItemClick and the map action read it, and it is null until a filter has run.
     */
    private Map<String, List<Snag>> groupedNorbenix;

    /**
     * Sizes the dialog window to 75% of the display in each direction and centres it; for example,
     * a 1080 x 1920 display gives 810 x 1440, with the int cast dropping any fraction. With no
     * dialog, window or window manager it does nothing.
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("New Norbenix");
        if (dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement InfoPageActions fails here, at attach time, rather than
        // later on a click.
        if (context instanceof InfoPageActions) {
            actions = (InfoPageActions) context;
        }  else {
            throw new ClassCastException(context.toString() + " must implement InfoPageActions");
        }
    }

    @Override
    protected void filterItems(String filter) {
        // Each call reloads the groups and builds a new adapter. The map's key order sets the
        // section order, and onItemClick walks the same map in the same order.
        groupedNorbenix = viewModel.getNorbenix(filter);
        SectionedAdapter adapter = new SectionedAdapter(getActivity());
        for (String key : groupedNorbenix.keySet()) {
            adapter.addSection(key, new SnagListAdapter(getActivity(), groupedNorbenix.get(key)));
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On tablets nothing is added, not even the superclass items, so the map item exists only
        // on phones.
        if (!userSession.isTablet()) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_info_new_norbenix, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These must be ready before filterItems and the later lifecycle callbacks read them;
        // setHasOptionsMenu makes the fragment receive onCreateOptionsMenu.
        userSession = new SessionPreferences(getActivity());
        SnagViewModelFactory factory = ViewModelFactories.createStatsViewModel(requireContext());
        viewModel = new ViewModelProvider(this, factory).get(SnagViewModel.class);
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false, so other handlers can take them.
        if (item.getItemId() == R.id.map) {
            KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
            // Passes the current filter together with the grouped norbenix already on screen.
            actions.showMap(getFilterText(), groupedNorbenix);
                return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The display size changes on rotation, so the 75% dialog size is recomputed.
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        Snag snag = null;
        // Positions count one header row before each section's items. With sections of 3 and 2
        // items, position 5 passes the first block of 4 rows, which leaves 1; that falls in the
        // second block and picks its item at index 0.
        for (String key : groupedNorbenix.keySet()) {
            List<Snag> list = groupedNorbenix.get(key);
            // A null list is skipped, and no rows are counted for it.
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
                // Only norbenix from the current project can be opened; others show a toast pointing
                // to their project.
                if (!snag.getProjectId().equals(userSession.getCurrentProjectId())) {
                    // The project lookup decides the toast text, and a missing project gives the
                    // generic message. The toasts appear near the top, 500 px down.
                    Project project = snagStore.getProjectByProjectId(snag.getProjectId());
                    if (project != null) {
                        Toast toast = Toast.makeText(getActivity(), "To edit this snag please go to project - " + project.getProjectName(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 500);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "To edit this snag please go to the project that created it", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 500);
                        toast.show();
                    }
                } else {
                    actions.openSnag(snag);
                }
        }
    }

    @Override
    public void onResume() {
        // Phones only: this sets the page title and invalidates the action bar menu so it is
        // rebuilt with the map item. Tablets get their title in onCreateDialog.
        if (!userSession.isTablet()) {
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                String title = "New Norbenix";
                activity.setTitle(title);
                if (activity.getSupportActionBar() != null)
                    activity.getSupportActionBar().invalidateOptionsMenu();
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizing happens only on tablets, where the list is a dialog; it runs again on
        // configuration changes.
        if (userSession.isTablet()) {
            resizeDialog();
        }
    }
}
