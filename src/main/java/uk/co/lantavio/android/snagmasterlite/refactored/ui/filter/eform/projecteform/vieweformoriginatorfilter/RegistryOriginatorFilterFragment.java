/*
 * Lets the user choose a manager (originator) filter for the registry and saves it in
 * SessionPreferences. On each resume loadOriginatorFilters queries the data view model with the
 * project, the optional plan and the other saved filters. It shows a fixed All Managers row in an
 * All section, followed by a Select Manager section when results exist. A click maps its list
 * position back to those rows, saves the choice and finishes the host with RESULT_OK so the
 * summary screen reloads.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformoriginatorfilter;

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

import app.data2.DataViewModel;
import app.data2.DataViewModelFactory;

import app.injection.ViewModelFactories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;

import app.adapter.OriginatorAdapter;

import app.prefs.SessionPreferences;

public class RegistryOriginatorFilterFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private DataViewModel viewModel;

    private SessionPreferences filterStore;
    /**
     * Query results for the Select Manager section; onItemClick indexes into it, so it must come
     * from the latest load.
     */
    private List<Map<String, Object>> originatorRows;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        DataViewModelFactory factory = ViewModelFactories.createReportViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory)
                .get(DataViewModel.class);

        filterStore = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Position 1 is the All Managers row just below the first heading and clears the filter;
        // manager rows start at position 3, after the second heading, so position 3 selects
        // originatorRows.get(0).
        if (i == 1)
        {
            filterStore.setSelectedOriginator(null);
        }
        else
        {
            Map<String, Object> rowMap = originatorRows.get(i - 3);
            String originator = (String) rowMap.get("originator");
            filterStore.setSelectedOriginator(originator);
        }

        if (getActivity() != null)
        {
            Intent intent = getActivity().getIntent();
            // RESULT_OK makes the registry filter screen reload.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadOriginatorFilters();
    }

    private void loadOriginatorFilters()
    {
        DrawingPlan floorPlan;
        // The plan extra is optional here; without it the query runs with a null plan id.
        if(requireActivity().getIntent().hasExtra("FLOORPLAN")) {
             floorPlan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
        }
        else {
            floorPlan = null;
        }

        originatorRows = new ArrayList<>();

        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        String planId = floorPlan != null ? floorPlan.getPlanId() : null;
        // Every saved filter except the originator narrows the query, so the listed managers
        // reflect the other active filters.
        List<Map<String, Object>> filteredOriginatorRows = viewModel.query(
                projectId,
                planId,
                filterStore.getSelectedRegistryId(),
                filterStore.getSelectedStatus(),
                filterStore.getSelectedSubcontractor(),
                filterStore.getSelectedPackage());

        originatorRows.addAll(filteredOriginatorRows);

        List<Map<String, Object>> allRecipientRows = new ArrayList<>();

        Map<String, Object> allRecipientsRow = new HashMap<>();
        allRecipientsRow.put("originator", "All Managers");
        // The All Managers row is built locally with a count of 0 rather than taken from the
        // query.
        allRecipientsRow.put("count", 0);

        allRecipientRows.add(allRecipientsRow);

        SectionedAdapter adapter = new SectionedAdapter(getActivity());
        OriginatorAdapter adapter1 = new OriginatorAdapter(getActivity(), allRecipientRows, filterStore.getSelectedSnagSection(), filterStore.getSelectedOriginator());

        adapter.addSection("All", adapter1);

        // With no results the Select Manager section is left out, leaving only the All row.
        if(originatorRows.size() > 0) {
            adapter1 = new OriginatorAdapter(getActivity(), originatorRows, filterStore.getSelectedSnagSection(),
                    filterStore.getSelectedOriginator());

            adapter.addSection("Select Manager", adapter1);
        }
        listView.setAdapter(adapter);
    }
}
