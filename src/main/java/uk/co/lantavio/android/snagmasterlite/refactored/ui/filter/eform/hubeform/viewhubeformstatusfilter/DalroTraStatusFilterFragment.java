/*
 * Lets the user pick a status filter (All, Open or Closed) for the current drawing plan and saves
 * the choice in SessionPreferences. Each time the fragment resumes, loadStatusFilters queries the
 * view model with the project from the PROJECT_ID extra, the plan from the FLOORPLAN extra and the
 * other saved filters, then builds at most three rows in statusRows. A click reads statusRows, so
 * it depends on the list built by the most recent resume. After saving the choice it sets
 * RESULT_OK and finishes the host activity.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformstatusfilter;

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

import app.snag.attachment.SectionedAdapter;

import app.injection.ViewModelFactories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;

import app.prefs.SessionPreferences;

import app.ui.snagfilter.FilterAdapter;
import app.ui.snagfilter.FilterViewModel;
import app.ui.snagfilter.FilterViewModelFactory;

public class DalroTraStatusFilterFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private FilterViewModel viewModel;

    private SessionPreferences filterStore;
    private ListView listView;
    private DrawingPlan floorPlan;
    /**
     * Rows shown in the list, in the order All, Open, Closed, each holding a display "status" and
     * a "count"; rebuilt on every resume.
     */
    private List<Map<String, Object>> statusRows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        FilterViewModelFactory factory = ViewModelFactories.createEventViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory)
                .get(FilterViewModel.class);

        filterStore = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        // The plan is read once per view creation, and loadStatusFilters uses its id in every
        // query.
        floorPlan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The offset of one maps the list position onto statusRows, treating position 0 as the row
        // ahead of the first status; for example, position 2 gives statusRows.get(1).
        Map<String, Object> rowMap = statusRows.get(i - 1);
        String status = (String) rowMap.get("status");
        if (status != null)
        {
            // Display labels map back to stored values: All clears the filter with null, and Open
            // and Closed are saved in the lower case form the query returns.
            switch (status)
            {
                case "All":
                    filterStore.setSelectedStatus(null);
                    break;
                case "Open":
                    filterStore.setSelectedStatus("open");
                    break;
                case "Closed":
                    filterStore.setSelectedStatus("closed");
                    break;
            }
        }

        if (getActivity() != null)
        {
            Intent intent = getActivity().getIntent();
            // RESULT_OK tells the caller to reload its filter options.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on every resume keeps the counts in step with filters changed elsewhere.
        loadStatusFilters();
    }

    private void loadStatusFilters()
    {
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");

        SectionedAdapter statusAdapter = new SectionedAdapter(getActivity());
        // The query passes the saved DalroTra id, subcontractor, package and originator filters
        // but not the status itself, so the counts reflect the other active filters.
        List<Map<String, Object>> statuses = viewModel.searchNorbenix(projectId, floorPlan.getPlanId(),
                filterStore.getSelectedDalroTraId(), filterStore.getSelectedSubcontractor(), filterStore.getSelectedPackage(), filterStore.getSelectedOriginator());

        statusRows = new ArrayList<>();

        Map<String, Object> allStatus = new HashMap<>();
        Map<String, Object> openStatus = new HashMap<>();
        Map<String, Object> closedStatus = new HashMap<>();

        // Each recognised status fills its own map; a later entry with the same status overwrites
        // the earlier one, and null or unrecognised statuses are skipped.
        for (Map<String, Object> map : statuses)
        {
            String status = (String) map.get("status");
            if (status == null)
            {
                continue;
            }
            switch (status)
            {
                // The All row takes its number from totalCount, while open and closed use count; a
                // missing or null value becomes 0.
                case "All":
                    allStatus.put("status", "All");
                    if (map.containsKey("totalCount"))
                    {
                        Integer count = (Integer) map.get("totalCount");
                        if (count == null)
                        {
                            count = 0;
                        }
                        allStatus.put("count", count);
                    }
                    else
                    {
                        allStatus.put("count", 0);
                    }
                    break;
                case "open":
                    openStatus.put("status", "Open");
                    if (map.containsKey("count"))
                    {
                        Integer count = (Integer) map.get("count");
                        if (count == null)
                        {
                            count = 0;
                        }
                        openStatus.put("count", count);
                    }
                    else
                    {
                        openStatus.put("count", 0);
                    }
                    break;
                case "closed":
                    closedStatus.put("status", "Closed");
                    if (map.containsKey("count"))
                    {
                        Integer count = (Integer) map.get("count");
                        if (count == null)
                        {
                            count = 0;
                        }
                        closedStatus.put("count", count);
                    }
                    else
                    {
                        closedStatus.put("count", 0);
                    }
                    break;
            }
        }

        // A map stays empty unless its status appeared in the results, so only statuses the query
        // returned get a row.
        if (allStatus.size() > 0)
        {
            statusRows.add(allStatus);
        }

        if (openStatus.size() > 0)
        {
            statusRows.add(openStatus);
        }

        if (closedStatus.size() > 0)
        {
            statusRows.add(closedStatus);
        }

        FilterAdapter statusAdapter1 = new FilterAdapter(getActivity(),
                statusRows,
                filterStore.getSelectedStatus());

        statusAdapter.addSection("Status", statusAdapter1);

        listView.setAdapter(statusAdapter);
    }
}
