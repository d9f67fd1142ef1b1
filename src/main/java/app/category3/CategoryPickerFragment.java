/*
 * Shows the current project's categories in a dialog, filtered by text, and reports the one the
 * user taps to the hosting activity. The inherited list view, filter field, store and settings
 * fields are used here. filterItems fills the list and keeps the fetched categories so a tapped
 * position can be mapped back to its category. The host, cast to FilterListener in onAttach,
 * supplies the project id and current category and receives the selection.
 */
package app.category3;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.util.List;

import app.database.RegistryDatabase;
import app.filter2.BaseSnagListFragment;
import app.list.SettingsListAdapter;
import app.listeners.FilterListener;
import app.prefs.SessionPreferences;
import app.util.KeyboardUtils;
import model2.SnagCategory;

public class CategoryPickerFragment extends BaseSnagListFragment {

    private List<SnagCategory> categories;

    private FilterListener actions;

    /**
     * The window is set to 75% of the screen in each direction and centred, so a 1080x1920 display
     * gives 810x1440. The resize is skipped when the dialog, window or window manager is missing.
     */
    private void resizeDialog() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;
                    window.setLayout((int) (width * 0.75),
                            (int) (height * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        RegistryDatabase registryDatabase = new RegistryDatabase(getActivity());
        // This assigns the inherited settings field that onStart reads to decide whether to
        // resize.
        settingsDatabase = new SessionPreferences(getActivity());
        String projectName = registryDatabase.getProjectByProjectId(actions.getProjectId()).getProjectName();
        ret.setTitle(projectName);

        if (ret.getWindow() != null) {
            ret.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return ret;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actions = (FilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SnagUpdateCategoryActions");
        }
    }

    @Override
    protected void filterItems(String filterText) {
        // categories is replaced on each call and the adapter is built from that same list, so
        // positions in onItemClick match the rows shown.
        categories = snagStore.getCategoriesByProject(actions.getProjectId(), filterText);

        SettingsListAdapter arrayAdapter = new SettingsListAdapter(getActivity(), categories, actions.getCurrentCategory());
        listView.setAdapter(arrayAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is resized on every configuration change, while onStart does so only on
        // tablets.
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        // The keyboard is hidden first, then the tapped position is mapped into the list last
        // loaded by filterItems.
        SnagCategory snagCategory = categories.get(position);
        actions.onCategorySelected(snagCategory);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (settingsDatabase.isTablet()) {
            resizeDialog();
        }
    }

}
