package app.norbenix.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.filter2.BaseSnagListFragment;
import app.listeners.MainView;
import app.snag.attachment.SectionedAdapter;
import model2.LookupName;
import model2.RecentNarrative;

/**
 * Lists the user's recent norbenix, and presets of the current package when there is one, and hands
 * the chosen text to the host activity.
 */
public class PlanListFragment extends BaseSnagListFragment {
    private MainView actions;
    private List<LookupName> presets;
    private List<RecentNarrative> norbenix;





    @Override
    public void onAttach(Context context) {
        // The host must implement MainView; any other host fails here with a ClassCastException
        // rather than later on first use.
        super.onAttach(context);

        try {
            actions = (MainView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddNewNorbenixActions");
        }
    }

    /**
     * Shows the recent norbenix and package presets that match the filter text.
     *
     * @param query The filter text
     */
    @Override
    protected void filterItems(String query) {
        SectionedAdapter sectionAdapter;

        // With no package only the snag section is built, so presets keeps whatever value it last
        // had.
        if (userSession.hasNoPackage()) {
            norbenix = snagDatabase.getRecentNorbenix(actions.getProject(),
                    userSession.getUserId(), query);

            sectionAdapter = new SectionedAdapter(getActivity());
            sectionAdapter.addSection("My last 20 norbenix", new SnagListAdapter(
                    getActivity(), norbenix));

            listView.setAdapter(sectionAdapter);

        } else {
            presets = snagDatabase.getPackagePresets(
                    actions.getCurrentPackage(), query);

            norbenix = snagDatabase.getRecentPackageNorbenix(
                    actions.getProject(), actions.getCurrentPackage().getCode(),
                    userSession.getUserId(), query);

            sectionAdapter = new SectionedAdapter(getActivity());
            sectionAdapter.addSection("My last 20 norbenix",
                    new SnagListAdapter(getActivity(), norbenix));
            // Section order matters: onItemClick assumes norbenix come first and presets second, each
            // behind one header row.
            sectionAdapter.addSection("Package presets", new PlanListAdapter(
                    getActivity(), presets));

            listView.setAdapter(sectionAdapter);
        }
    }

    /**
     * Passes the text of the chosen snag or preset to the host activity.
     *
     * @param l
     *            The list view that was clicked.
     * @param v
     *            The View selected.
     * @param position
     *            The position in the list view of the selected item.
     * @param id
     *            The row id of the selected item.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Skip the header of the first section
        position -= 1;

        // After removing the first header, positions 0 to norbenix.size() minus 1 are norbenix. Example:
        // with 3 norbenix, clicked position 2 becomes 1 and picks the second snag.
        if (position < norbenix.size()) {
            actions.selectText(norbenix.get(position).getNarrative());

        } else {
            // Skip the first section and the header of the second
            position -= norbenix.size() + 1;

            // Example: with 3 norbenix, clicked position 5 becomes 4, then 4 minus 4 is 0, the first
            // preset. A click on the second header gives minus 1 and selects nothing.
            if (position < presets.size()) {
                actions.selectText(presets.get(position).getName());
            }
        }
    }

    /**
     * Set the activity title to something suitable.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (userSession.hasNoPackage()) {
            // With no package the title keeps the same "Lists for ... / ..." frame with empty code
            // and name.
            actions.showTitle("Lists for  / ");

        } else {
            actions.showTitle("Lists for " + actions.getCurrentPackage().getCode()
                    + " / " + actions.getCurrentPackage().getName());
        }

    }
}
