/*
 * Shows a list for choosing a checklist milestone filter and stores the choice in session
 * preferences. On each resume, loadFilterOptions reads the project and optional floor plan from
 * the host activity's launch intent. It combines them with the other stored filters to query
 * counts and milestone rows from the view model, then binds an "All" section and, when there are
 * rows, a "Select Milestone" section to the list. onItemClick maps the tapped position back into
 * milestoneItems from the latest load, writes the hold point name and id, and finishes the host
 * activity with RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistmilestonefilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.milestone.MilestoneFilterAdapter;
import app.milestone.MilestoneViewModel;
import app.milestone.MilestoneViewModelFactory;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.content.ContextCompat;

public class ChecklistMilestoneFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Built in code by onCreateView with no layout inflation; it is the fragment's whole view.
     */
    private ListView listView;
    /**
     * Rows of the "Select Milestone" section, in display order; onItemClick indexes into this
     * list, so it must match what the adapter shows.
     */
    private List<Map<String, Object>> milestoneItems;
    /**
     * Scoped to this fragment through ViewModelProvider(this, ...), so it lasts across
     * configuration changes of the fragment.
     */
    private MilestoneViewModel viewModel;
    /**
     * Holds every filter choice that is read to build the queries and written when an item is
     * picked.
     */
    private SessionPreferences filterState;

    /**
     * Queries milestone data for current project, floor plan,
     * and checklist context, and binds results to a sectioned adapter.
     */
    private void loadFilterOptions() {
        // Stays null when the intent has no FLOORPLAN extra; the queries then get a null floor
        // plan id.
        DrawingPlan floorplan = null;
        if (getActivity() != null && getActivity().getIntent().hasExtra("FLOORPLAN")) {
            floorplan = (DrawingPlan) getActivity().getIntent().getSerializableExtra("FLOORPLAN");
        }

        String project = getActivity().getIntent().getStringExtra("PROJECT_ID");

        // Get the counts for each section
        int openCount = viewModel.countRecords(project, filterState.getSelectedOriginator(), filterState.isReadyToComplete(), floorplan == null ? null : floorplan.getId(), filterState.getSelectedChecklistConfigChecklistId(), "open", filterState.getSelectedSubcontractor());
        int closedCount = viewModel.countRecords(project, filterState.getSelectedOriginator(), filterState.isReadyToComplete(), floorplan == null ? null : floorplan.getId(), filterState.getSelectedChecklistConfigChecklistId(), "closed", filterState.getSelectedSubcontractor());

        // Build the options list
        milestoneItems = new ArrayList<Map<String, Object>>();

        // Load "In Progress" option & count if necessary.
        if (openCount > 0) {
            // The synthetic "In Progress" row uses milestoneId -1, so picking it stores the name
            // with an id of -1.
            Map<String, Object> row = new HashMap<>();
            row.put("milestone", "In Progress");
            row.put("milestoneId", (long) -1);
            row.put("count", openCount);
            milestoneItems.add(row);
        }

        // The floor plan and checklist ids are passed as strings here, unlike the count query,
        // which takes the floor plan id directly.
        List<Map<String, Object>> milestoneList = viewModel.loadRecords(
                project,
                floorplan != null ? String.valueOf(floorplan.getId()) : null,
                String.valueOf(filterState.getSelectedChecklistConfigChecklistId()),
                filterState.getSelectedOriginator(),
                filterState.isReadyToComplete(),
                filterState.getSelectedSubcontractor()
        );

        // Loaded milestones sit between the "In Progress" and "Closed" rows, so the final order is
        // In Progress, loaded milestones, Closed.
        milestoneItems.addAll(milestoneList);

        // Load "Closed" option & count if necessary.
        if (closedCount > 0) {
            // Unlike "In Progress", this row also carries a colour string.
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("milestone", "Closed");
            // Integer.toHexString gives the ARGB int without leading zeros. An opaque colour has
            // alpha 0xff, so the result is "#ff" followed by six RGB digits.
            row.put("colour", "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.black_tag_color)));
            row.put("milestoneId", (long) -1);
            row.put("count", closedCount);
            milestoneItems.add(row);
        }

        // Collate the options
        List<Map<String, Object>> srcList1 = new ArrayList<>();
        // A single "All Milestones" row with count 0 forms its own section, so the clear option is
        // always present even when no milestones load.
        Map<String, Object> row1 = new HashMap<>();
        row1.put("milestone", "All Milestones");
        row1.put("count", 0);
        srcList1.add(row1);

        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        sectionedAdapter.addSection("All", new MilestoneFilterAdapter(getActivity(), srcList1, filterState.getSelectedChecklistHoldPoint()));
        // When no row qualifies, only the "All" section is shown.
        if (milestoneItems.size() > 0) {
            sectionedAdapter.addSection("Select Milestone", new MilestoneFilterAdapter(getActivity(), milestoneItems, filterState.getSelectedChecklistHoldPoint()));
        }

        listView.setAdapter(sectionedAdapter);

    }

    /**
     * Creates and binds ViewModel and preferences, initializes
     * list view, and sets click listener for milestone selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater, container and saved state are unused because the list view is built
        // directly.
        MilestoneViewModelFactory backupFactory = ViewModelFactories.createBackupViewModel(getActivity());
        viewModel = new ViewModelProvider(this, backupFactory).get(MilestoneViewModel.class);
        filterState = new SessionPreferences(getActivity());
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        return listView;
    }

    /**
     * Persists selected milestone in preferences and returns
     * resolved intent result to parent activity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 1 is taken as the "All Milestones" row and clears the hold point name and sets
        // its id to -1.
        if (position == 1) {
            filterState.setSelectedChecklistHoldPoint(null);
            filterState.setSelectedChecklistHoldPointId(-1L);
        }
        else
        {
            // Other positions are offset by 3, so position 3 reads milestoneItems index 0 and
            // position 5 reads index 2.
            Map<String, Object> row = milestoneItems.get(position - 3);
            String selected = (String) row.get("milestone");
            filterState.setSelectedChecklistHoldPoint(selected);
            // The cast needs each row's milestoneId to be a Long or absent. When it is absent, the
            // previously stored id is left unchanged.
            Long holdPointId = (Long) row.get("milestoneId");
            if (holdPointId != null) {
                filterState.setSelectedChecklistHoldPointId(holdPointId);
            }
        }

        if (getActivity() != null) {
            // The host's own launch intent is returned as the result, carrying no extra milestone
            // data; the caller reads the new filter from preferences.
            Intent resultIntent = getActivity().getIntent();
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
    }

    /**
     * Triggers filter option reload to ensure
     * milestone list reflects current state.
     */
    @Override
    public void onResume() {
        // Reloading on every resume rebuilds the adapter and milestoneItems from current
        // preferences, so changes made elsewhere show up.
        super.onResume();
        loadFilterOptions();
    }
}
