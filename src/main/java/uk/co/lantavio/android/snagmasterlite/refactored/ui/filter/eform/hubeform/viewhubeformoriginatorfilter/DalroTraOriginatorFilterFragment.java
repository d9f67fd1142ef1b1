/*
 * Lists managers (originators) returned by a view-model query. The query is narrowed by the
 * project, an optional floor plan and the other stored filters. An "All Managers" row always comes
 * first. A "Select Manager" section follows only when the query returns rows. A tap stores the
 * chosen originator, or null for all, in SessionPreferences, then sets RESULT_OK and finishes, and
 * the parent filter screen refreshes on that result. The list is queried again on every resume.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformoriginatorfilter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;

import app.data.DataViewModel;

import app.data.DataViewModelFactory;

import app.prefs.SessionPreferences;

import app.snag.attachment.SectionedAdapter;

public class DalroTraOriginatorFilterFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    /**
     * Holds the rows from the latest query, each with an "originator" key; onItemClick indexes
     * into this same list, so it must match what is on screen.
     */
    private List<Map<String, Object>> originators;
    private DataViewModel viewModel;
    private SessionPreferences dataSource;
    private ListView listView;

    private void populateOriginators() {
        Intent intent = requireActivity().getIntent();
        DrawingPlan mDrawingPlan = null;
        // The floor plan is optional; without it, null is passed as the plan id.
        if (intent.hasExtra("FLOORPLAN")) {
            mDrawingPlan = (DrawingPlan) intent.getSerializableExtra("FLOORPLAN");
        }
        originators = new ArrayList<>();
        //get query results
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        // The query takes the other stored filters (DalroTra id, status, subcontractor and
        // package) but not the originator filter itself, so every manager matching those filters
        // is offered.
        List<Map<String, Object>> records = viewModel.query(projectId,
                        mDrawingPlan == null ? null : mDrawingPlan.getPlanId(),
                        dataSource.getSelectedDalroTraId(),
                        dataSource.getSelectedStatus(),
                        dataSource.getSelectedSubcontractor(),
                        dataSource.getSelectedPackage());
        originators.addAll(records);
        List<Map<String, Object>> totals = new ArrayList<>();
        // A synthetic row that uses the same "originator" and "count" keys as the query rows, so
        // OriginatorAdapter can draw the All row the same way.
        Map<String, Object> totalsMap = new HashMap<>();
        totalsMap.put("originator", "All Managers");
        totalsMap.put("count", 0);
        totals.add(totalsMap);
        //create sectioned adapter
        SectionedAdapter tabAdapter = new SectionedAdapter(getActivity());
        tabAdapter.addSection("All", new OriginatorAdapter(getActivity(),
                totals,
                dataSource.getSelectedSnagSection(),
                dataSource.getSelectedOriginator()));
        // With no results the section is left out, and the list shows only the All row.
        if (originators.size() > 0) {
            tabAdapter.addSection("Select Manager",
                    new OriginatorAdapter(getActivity(),
                            originators,
                            dataSource.getSelectedSnagSection(),
                            dataSource.getSelectedOriginator()));
        }
        listView.setAdapter(tabAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        DataViewModelFactory signatureViewModelFactory =
                ViewModelFactories.createSignatureViewModel(getActivity());
        // The view model is scoped to this fragment and built by the factory from
        // ViewModelFactories.
        viewModel = new ViewModelProvider(this,
                signatureViewModelFactory).get(DataViewModel.class);
        //initialise session preferences object
        dataSource = new SessionPreferences(getActivity());
        //new mListView object
        listView = new ListView(getActivity());
        //set item click listener
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 is treated as the "All Managers" row; storing null clears the manager filter.
        if (position == 1) {
            dataSource.setSelectedOriginator(null);
        } else {
            // Positions from 3 up map in order onto originators: position 3 gives originators[0]
            // and position 5 gives originators[2].
            String originator = (String) originators.get(position - 3).get("originator");
            dataSource.setSelectedOriginator(originator);
        }
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // Returns the activity's own intent with RESULT_OK, which is the result code
            // DalroTraFilterActivity refreshes on.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying again on each resume keeps the list in step with filters changed elsewhere.
        populateOriginators();
    }
}
