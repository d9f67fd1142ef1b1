/*
 * Lists NCR originators as a picker. Each time the fragment resumes, it reads the plan and project
 * id from the hosting activity's intent. It then asks the view model for originators that match
 * the stored sub-contractor, package and NCR status filters, and shows them under a fixed All
 * Managers row. A tap writes the chosen originator, or null for all, into the session preferences
 * and finishes the activity with RESULT_OK and its own launching intent.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr.viewncroriginatorfilter;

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

import model2.DrawingPlan;

import app.ncr.filter.NcrOriginatorFilterViewModel;
import app.ncr.filter.NcrOriginatorFilterViewModelFactory;

import app.prefs.SessionPreferences;
import app.injection.ViewModelFactories;
import app.adapter.OriginatorAdapter;
import app.snag.attachment.SectionedAdapter;

/**
 *         A fragment listing the NCR originators; the selected one
 *         is returned to the parent
 */
public class NcrOriginatorFilterFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SessionPreferences filterPrefs;
    /**
     * Rows from the view model, each a map with an originator key. The list is rebuilt on each
     * load and indexed by onItemClick, so it must stay in step with the adapter's second section.
     */
    private List<Map<String, Object>> filterItems;
    private NcrOriginatorFilterViewModel viewModel;

    private void loadFilterItems() {
        Intent thisIntent = requireActivity().getIntent();

        // Reset before loading so rows from an earlier resume are not kept. Without a FLOORPLAN
        // extra, or with a null plan, it stays empty.
        filterItems = new ArrayList<>();
        if (thisIntent.hasExtra("FLOORPLAN")) {
            DrawingPlan floorplan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
            String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
            if (floorplan != null) {
                List<Map<String, Object>> originators =
                        viewModel.findOriginators(projectId, filterPrefs.getSelectedSubcontractor(), filterPrefs.getSelectedPackage(), floorplan.getPlanId(), filterPrefs.getSelectedNcrStatus());
                filterItems.addAll(originators);
            }
        }

        // fixed "All Managers" row
        List<Map<String, Object>> statusItems = new ArrayList<>();
        // The fixed row carries count 0 and sits in its own section, so it is shown even when no
        // originators are found.
        Map<String, Object> details = new HashMap<>();
        details.put("originator", "All Managers");
        details.put("count", 0);
        statusItems.add(details);
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        sectionedAdapter.addSection("All", new OriginatorAdapter(getActivity(), statusItems,
                filterPrefs.getSelectedSnagSection(), filterPrefs.getSelectedOriginator()));

        // The Select Manager section is added only when there is at least one originator.
        if (filterItems.size() > 0) {
            sectionedAdapter.addSection("Select Manager", new OriginatorAdapter(getActivity(),
                    filterItems, filterPrefs.getSelectedSnagSection(), filterPrefs.getSelectedOriginator()));
        }
        listView.setAdapter(sectionedAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filterPrefs = new SessionPreferences(getActivity());
        NcrOriginatorFilterViewModelFactory viewModelFactory = ViewModelFactories.createTimelineViewModel(getActivity());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(NcrOriginatorFilterViewModel.class);

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 1 is read as the All Managers row and clears the filter. Any other position is
        // shifted back by three, so position 3 maps to filterItems index 0 and position 5 to index
        // 2.
        if (position == 1) {
            filterPrefs.setSelectedOriginator(null);
        } else {
            int originatorIndex = position - 1 - 2;
            String originatorName = (String) filterItems.get(originatorIndex).get("originator");
            filterPrefs.setSelectedOriginator(originatorName);

        }
        // The parent gets back its own launching intent, so the choice travels through the session
        // preferences rather than through extras.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    }

    /**
     * Loading happens here rather than in onCreateView so the list reflects filter preferences
     * changed while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadFilterItems();
    }


}
