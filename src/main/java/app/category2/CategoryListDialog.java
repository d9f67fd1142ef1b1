/*
 * Shows a searchable dialog of a project's categories and reports the one the user taps. onAttach
 * stores the host as a FilterListener, and onCreateDialog titles the window with the project name.
 * filterItems reloads categories from snagStore for the listener's project and the given query,
 * then installs a fresh ChoiceListAdapter that marks the listener's selected category. onItemClick
 * resolves a tapped row through that same categories list, so the list and the adapter must always
 * be replaced together.
 */
package app.category2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.util.List;

import model2.CategoryRecord;

import app.database.RegistryDatabase;

import app.filter2.BaseSnagListFragment;

import app.list.ChoiceListAdapter;

import app.listeners.FilterListener;

import app.prefs.SessionPreferences;

import app.util.KeyboardUtils;

public class CategoryListDialog extends BaseSnagListFragment {

    /**
     * Supplies the project id, the currently selected category, and receives the chosen record.
     */
    private FilterListener listener;
    /**
     * Replaced on every filterItems call; row positions index into this list.
     */
    private List<CategoryRecord> categories;

    // Sizes the dialog to three quarters of the screen in each direction.
    private void resizeDialog() {

        // Null guards let this run safely from onConfigurationChanged when no window exists yet.
        if (getDialog() != null) {

            final Window window = getDialog().getWindow();

            if (window != null) {

                final Point point = new Point();
                final WindowManager windowManager = window.getWindowManager();

                if (windowManager != null) {

                    windowManager.getDefaultDisplay().getSize(point);
                    // For a 1080x1920 screen the window becomes 810x1440.
                    window.setLayout(((int)(point.x * 0.75)),
                                    ((int)(point.y * 0.75)));

                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final RegistryDatabase database = new RegistryDatabase(getActivity());
        // Assigns the inherited settingsDatabase field that onStart reads, so onStart depends on
        // this running first.
        settingsDatabase = new SessionPreferences(getActivity());

        dialog.setTitle(database.getProjectByProjectId(listener.getProjectId()).getProjectName());

        if (dialog.getWindow() != null) {

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public void onAttach(final Context context) {

        super.onAttach(context);

        try {

            // A host that does not implement FilterListener fails here at attach time.
            this.listener = (FilterListener) context;
        }
        catch (final ClassCastException cce) {

            throw new ClassCastException(context.toString() + " must implement SnagUpdateCategoryActions");
        }
    }

    @Override
    protected void filterItems(final String query) {

        categories = snagStore.getCategories(listener.getProjectId(), query);

        // A new adapter on each query means no stale rows remain from the previous filter.
        final ChoiceListAdapter adapter = new ChoiceListAdapter(getActivity(),
                                                                categories,
                                                                listener.getSelectedCategory());

        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {

        super.onConfigurationChanged(configuration);

        resizeDialog();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {

        // The keyboard is hidden before the selection is reported.
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);

        listener.onCategorySelected(categories.get(position));
    }

    @Override
    public void onStart() {

        super.onStart();

        // On start, only tablets get the fixed proportions; onConfigurationChanged resizes without
        // this check.
        if (settingsDatabase.isTablet()) {

            resizeDialog();
        }
    }
}
