/*
 * Shows the top-level filter list as a single ListView with three sections: Manager, Status and
 * Recipients. Each section holds one row, and the row is built from the current selection in
 * SessionPreferences or from the project id. The host must implement LifecycleView. A tap is
 * routed by the row's text to the host method that opens the matching sub-filter. populateAdapter
 * rebuilds the whole adapter on every resume, and the host also calls it after a sub-filter
 * returns or the filters are reset.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ui.adapter.PlanListAdapter;

import app.listeners.LifecycleView;

import app.prefs.SessionPreferences;

import app.snag.attachment.SectionedAdapter;

import status.StatusListAdapter;

public class DalroTraFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreateView; populateAdapter reads it, so populateAdapter must not run before
     * the view exists.
     */
    private SessionPreferences dataSource;
    private LifecycleView filterActions;
    /**
     * Replaced on every populateAdapter call; onItemClick reads rows from the current instance.
     */
    private SectionedAdapter tabAdapter;
    private ListView listView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //Verify that the host implements callback
        try {
            // The cast runs at attach time, so a host without the callbacks fails right away
            // rather than on the first tap.
            filterActions = (LifecycleView) context;
        } catch (ClassCastException e) {
            //The activity does not implement the listener throw ClassCastException
            throw new ClassCastException(context.toString()
                    + " must implement RegistryFilterActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        //initialise data source
        dataSource = new SessionPreferences(getActivity());
        //create reference to list view
        listView = new ListView(getActivity());
        //set item click listener for list view
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Routes on the row's text, which must equal the label strings passed to the adapters in
        // populateAdapter. Any other text matches no case and the tap is ignored.
        switch (tabAdapter.getItem(position).toString()) {
            case "All Recipients":
                filterActions.openRecipientsFilter();
                break;
            case "All":
                filterActions.openStatusFilter();
                break;
            case "All Managers":
                filterActions.openOriginatorFilter();
                break;
        }
    }

    @Override
    public void onResume() {
        // Rebuilding on every resume picks up selections stored while another screen was in front.
        super.onResume();
        //populate adapter
        populateAdapter();
    }

    /**
     * A new adapter is built on each call rather than updating the old one, so all three rows
     * always reflect the current preferences.
     */
    public void populateAdapter() {
        //create sectioned adapter
        tabAdapter = new SectionedAdapter(getActivity());

        //snag manager
        tabAdapter.addSection("Manager",
                new PlanListAdapter(
                        getActivity(),
                        new String[]{"All Managers"},
                        dataSource.getSelectedOriginator()));
        //snag status
        tabAdapter.addSection("Status",
                new StatusListAdapter(
                        getActivity(),
                        new String[]{"All"},
                        dataSource.getSelectedStatus()));

        // This is null when the host's intent has no PROJECT_ID extra.
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        //recipients
        tabAdapter.addSection("Recipients",
                new app.ui.adapter.StatusListAdapter(
                        getActivity(),
                        projectId,
                        new String[]{"All Recipients"}));

        // Setting a new adapter replaces the rows at once and drops the previous adapter.
        listView.setAdapter(tabAdapter);
    }
}
