/*
 * Lists NCR statuses with counts and saves the tapped one as the selected status in
 * SessionPreferences. On each resume, loadFilterCounts queries FilterViewModel with the project id
 * and floor plan from the activity intent, plus the saved category, subcontractor and package. It
 * turns the known statuses into rows under a "Status" section. onCreateView sets up the list,
 * preferences and plan, and onActivityCreated sets up the ViewModel; both must run before
 * onResume. A tap stores the choice and finishes the activity with RESULT_OK.
 */
package app.ncr.filter2;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.snag.attachment.SectionedAdapter;
import app.injection.ViewModelFactories;
import model2.DrawingPlan;
import app.prefs.SessionPreferences;
import uk.co.lantavio.android.snagmasterlite.R;

public class NcrFilterFragment extends Fragment implements AdapterView.OnItemClickListener {
    private FilterViewModel viewModel;

    private ListView listView;
    private DrawingPlan floorPlan;
    private SessionPreferences actions;
    private List<Map<String, Object>> filterItems;

    private void loadFilterCounts(){
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        SectionedAdapter sectionAdapter = new SectionedAdapter(getActivity());

        // The count query uses the other saved filters but not the selected status, so every
        // status row gets its own count.
        List<Map<String, Object>> items = viewModel.queryCounts(projectId, floorPlan.getPlanId(), actions.getSelectedCategory(), actions.getSelectedSubcontractor(), actions.getSelectedPackage());

        filterItems = new ArrayList<>();
        Map<String, Object> allItems = new HashMap<>();
        Map<String, Object> formalItems = new HashMap<>();
        Map<String, Object> informalItems = new HashMap<>();
        Map<String, Object> nraItems = new HashMap<>();
        Map<String, Object> closedItems = new HashMap<>();

        int count;
        // Rows with a null or unknown status are skipped, and a repeated status overwrites the
        // earlier count. For example {"status":"Formal","count":3} becomes a Formal row with count
        // 3.
        for (Map<String, Object> statusMap: items) {
            String status = (String) statusMap.get("status");
            if (status == null) continue;
            switch (status) {
                case "All":
                    // The "All" row reads "totalCount" while the others read "count"; a missing or
                    // null value gives 0. Its display label "All Open" is mapped back to a null
                    // selection in onItemClick.
                    allItems.put("status", "All Open");
                    count = statusMap.containsKey("totalCount") && statusMap.get("totalCount") != null ? (Integer) statusMap.get("totalCount") : 0;
                    allItems.put("count", count);
                    break;
                case "Formal":
                    formalItems.put("status", "Formal");
                    count = statusMap.containsKey("count") && statusMap.get("count") != null ? (Integer) statusMap.get("count") : 0;
                    formalItems.put("count", count);
                    break;
                case "Informal":
                    informalItems.put("status", "Informal");
                    count = statusMap.containsKey("count") && statusMap.get("count") != null ? (Integer) statusMap.get("count") : 0;
                    informalItems.put("count", count);
                    break;
                case "No Action Required":
                    nraItems.put("status", "No Action Required");
                    count = statusMap.containsKey("count") && statusMap.get("count") != null ? (Integer) statusMap.get("count") : 0;
                    nraItems.put("count", count);
                    break;
                case "Closed":
                    closedItems.put("status", "Closed");
                    count = statusMap.containsKey("count") && statusMap.get("count") != null ? (Integer) statusMap.get("count") : 0;
                    closedItems.put("count", count);
                    break;
            }
        }

        // Only statuses present in the result become rows, in the fixed order All, Formal,
        // Informal, No Action Required, Closed. For example, Closed then All from the repository
        // gives All Open, Closed.
        if (allItems.size() > 0) filterItems.add(allItems);
        if (formalItems.size() > 0) filterItems.add(formalItems);
        if (informalItems.size() > 0) filterItems.add(informalItems);
        if (nraItems.size() > 0) filterItems.add(nraItems);
        if (closedItems.size() > 0) filterItems.add(closedItems);

        // The saved status lets the adapter tick the matching row; null ticks All Open.
        StatusFilterAdapter adapter = new StatusFilterAdapter(getActivity(), filterItems, actions.getSelectedNcrStatus());

        // The section header row comes before these rows, which is why onItemClick subtracts one
        // from the position.
        sectionAdapter.addSection("Status", adapter);
        listView.setAdapter(sectionAdapter);
    }

    public NcrFilterFragment(){}

    public static NcrFilterFragment newInstance(){
        return new NcrFilterFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FilterViewModelFactory factory = ViewModelFactories.provideFilterViewModelFactory(getActivity());
        // Scoped to this fragment, with the factory supplying the repository.
        viewModel = new ViewModelProvider(this, factory).get(FilterViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code and used as the whole view; preferences and the floor plan
        // must be ready before loadFilterCounts runs.
        actions = new SessionPreferences(getActivity());
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        floorPlan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the section header
        Map<String, Object> statusItem = filterItems.get(position - 1);
        // filterItems is the list given to the adapter, so tapping list position 1 picks
        // filterItems[0], the first status row.
        String status = (String) statusItem.get("status");
        if (status == null) return;
        switch (status) {
            case "All Open":
                // Null clears the status filter; the other cases store the string resource value
                // rather than the display label.
                actions.setSelectedNcrStatus(null);
                break;
            case "Formal":
                actions.setSelectedNcrStatus(getString(R.string.formal));
                break;
            case "Informal":
                actions.setSelectedNcrStatus(getString(R.string.informal));
                break;
            case "No Action Required":
                actions.setSelectedNcrStatus(getString(R.string.no_action_required));
                break;
            case "Closed":
                actions.setSelectedNcrStatus(getString(R.string.closed));
                break;
            default:
                break;
        }

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // The activity's own intent is returned unchanged; the selection itself travels
            // through SessionPreferences.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are rebuilt on every resume so they follow the current saved filters.
        loadFilterCounts();
    }
}
