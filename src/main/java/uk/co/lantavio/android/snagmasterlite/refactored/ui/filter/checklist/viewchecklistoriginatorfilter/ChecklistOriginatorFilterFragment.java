/*
 * Shows a list for choosing the checklist originator (manager) filter and stores the choice in
 * session preferences. On each resume, loadFilterOptions reads the project and optional floor plan
 * from the host activity's launch intent and queries originator rows from the view model. When "my
 * items only" is set, it may first add a row for the current user. It binds an "All Managers"
 * section and, when rows exist, a "Select Manager" section. onItemClick maps the position back
 * into originatorItems, updates the originator and the my-items flag, and finishes the host with
 * RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistoriginatorfilter;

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

import app.adapter.OriginatorAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.viewmodel.QueryViewModel;
import app.viewmodel.ViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;

public class ChecklistOriginatorFilterFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreateView and used as the fragment's entire view.
     */
    private ListView listView;
    /**
     * Rows of the "Select Manager" section in display order; onItemClick indexes into it using the
     * position offset.
     */
    private List<Map<String, Object>> originatorItems;
    /**
     * Fragment-scoped view model that supplies the originator rows.
     */
    private QueryViewModel viewModel;
    /**
     * Read for the query filters and the current selection, and written on selection.
     */
    private SessionPreferences filterState;

    /**
     * Queries originator data for current project, floor plan,
     * and checklist context, and binds results to a sectioned adapter.
     */
    private void loadFilterOptions() {
        DrawingPlan floorplan = null;

        // The floor plan is optional; without the extra it stays null and the queries get a null
        // floor plan string.
        if (requireActivity().getIntent().hasExtra("FLOORPLAN")) {
            floorplan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
        }

        List<Map<String, Object>> origList = null;

        final String project = getActivity().getIntent().getStringExtra("PROJECT_ID");

        originatorItems = new ArrayList<Map<String, Object>>();

        // Load "My items only" option if necessary.
        if (filterState.getCurrentUserFullName() != null && filterState.isMyItemsOnly()) {
            // This query passes the current user's full name as its last argument, while the later
            // query passes null.
            origList = viewModel.fetchRows(project, floorplan == null ? null : String.valueOf(floorplan.getId()), String.valueOf(filterState.getSelectedChecklistConfigChecklistId()), filterState.getCurrentUserFullName());

            int count = 0;
            // The cast needs the first row's count to be an Integer. An empty result or a missing
            // count leaves count at 0.
            if (origList.size() > 0) {
                Integer c = (Integer) origList.get(0).get("count");
                if (c != null) {
                    count = c;
                }
            }
            // The current user gets an explicit row with count 0 only when the user-specific query
            // found nothing, so the user remains selectable.
            if (count == 0) {
                Map<String, Object> k2 = new HashMap<>();
                k2.put("originator", filterState.getCurrentUserFullName());
                k2.put("count", count);
                originatorItems.add(k2);
            }
        }

        // Load other originators
        origList = viewModel.fetchRows(project, floorplan == null ? null : String.valueOf(floorplan.getId()), String.valueOf(filterState.getSelectedChecklistConfigChecklistId()), null);
        // General rows follow any current-user row.
        originatorItems.addAll(origList);

        // Collate the options
        List<Map<String, Object>> srcList1 = new ArrayList<>();
        // A fixed "All Managers" row with count 0 in its own section is the option that clears the
        // filter.
        Map<String, Object> k1 = new HashMap<>();
        k1.put("originator", "All Managers");
        k1.put("count", 0);
        srcList1.add(k1);

        // The source lists are now collated, use multiple adapters for the different sections
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        // Both adapters get the selected snag section and selected originator.
        sectionedAdapter.addSection("All", new OriginatorAdapter(getActivity(), srcList1, filterState.getSelectedSnagSection(), filterState.getSelectedOriginator()));
        // With no rows, only the "All" section is shown.
        if (originatorItems.size() > 0) {
            sectionedAdapter.addSection("Select Manager", new OriginatorAdapter(getActivity(), originatorItems, filterState.getSelectedSnagSection(), filterState.getSelectedOriginator()));
        }

        listView.setAdapter(sectionedAdapter);
    }

    /**
     * Creates and binds ViewModel and preferences, initializes
     * list view, and sets click listener for originator selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater, container and saved state are not used; the view is a ListView built here.
        ViewModelFactory importViewModelFactory = ViewModelFactories.createImportViewModel(getActivity());
        viewModel = new ViewModelProvider(this, importViewModelFactory).get(QueryViewModel.class);
        filterState = new SessionPreferences(getActivity());
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        return listView;
    }

    /**
     * Persists selected originator in preferences and returns
     * resolved intent result to parent activity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 1 is the "All Managers" row and clears the originator. The stored my-items flag
        // keeps its value in this branch.
        if (position ==  1) {
            filterState.setSelectedOriginator(null);
        }
        else
        {
            // Other positions are offset by 3, so position 4 reads originatorItems index 1.
            Map<String, Object> row = originatorItems.get(position - 3);
            String selected = (String) row.get("originator");
            filterState.setSelectedOriginator(selected);
            // Picking a row whose name equals the current user's full name turns my-items-only on;
            // any other name turns it off.
            if (filterState.getCurrentUserFullName() != null && filterState.getCurrentUserFullName().equals(selected)) {
                filterState.setMyItemsOnly(true);
            } else {
                filterState.setMyItemsOnly(false);
            }
        }

        // Unlike the other filter screens, the result intent also carries a "status" extra set to
        // true.
        Intent resultIntent = requireActivity().getIntent();
        resultIntent.putExtra("status", true);
        requireActivity().setResult(Activity.RESULT_OK, resultIntent);
        requireActivity().finish();
    }

    /**
     * Triggers filter option reload to ensure
     * originator list reflects current state.
     */
    @Override
    public void onResume() {
        // Rebuilding here keeps originatorItems aligned with the rows shown after any preference
        // change.
        super.onResume();
        loadFilterOptions();
    }
}
