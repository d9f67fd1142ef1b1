/*
 * Shows a single-choice list for filtering snags by manager and stores the choice in session
 * preferences. On each resume, populateList reads the project and the optional floor plan from the
 * host activity's intent and loads the manager rows through the view model, passing every other
 * saved filter. It shows those rows in a sectioned list below an "All Managers" row. A tap in
 * onItemClick maps the row position back to the loaded list, saves or clears the selected manager,
 * and finishes the activity with RESULT_OK and a "status" extra.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagoriginatorfilter;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.OriginatorAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.registry.viewmodel2.WelsaZaViewModel;
import app.registry.viewmodel2.WelsaZaViewModelFactory;
import app.snag.attachment.SectionedAdapter;
import app.util.DateUtils;

import model2.DrawingPlan;
import model2.Project;

public class OriginatorFilterFragment extends Fragment
        implements AdapterView.OnItemClickListener {
    private ListView listView;

    private SessionPreferences settings;

    /**
     * Holds the rows loaded by the last populateList. onItemClick indexes into this list, so it
     * must match what the adapter currently shows.
     */
    private List<Map<String, Object>> originators;

    private WelsaZaViewModel viewModel;

    private void populateList() {
        DrawingPlan floorPlan = null;

        if (requireActivity().getIntent().hasExtra("FLOORPLAN"))
            floorPlan = (DrawingPlan) requireActivity().getIntent()
                    .getSerializableExtra("FLOORPLAN");

        // The view model resolves the project from this id, and the project's user role is passed
        // to the load below.
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");

        Project project = viewModel.getForm(projectId);

        Date fromDate = DateUtils.startOfDay(settings.getMinDays());
        Date toDate = DateUtils.endOfDay(settings.getMaxDays());

        // The plan id is null when no FLOORPLAN extra was given. All remaining arguments are saved
        // filter settings, read fresh on each call.
        originators = viewModel.loadForms(projectId, settings.getSelectedSnagSection(), settings.getSelectedSubcontractor(),
                settings.getSelectedPackage(), floorPlan == null ? null : floorPlan.getPlanId(), fromDate, toDate,
                settings.getSelectedCategory(), settings.isRoleNine(), settings.isClientItems(),
                settings.getSelectedCategory2(), project.getUserRole(), settings.isTablet(),
                settings.isChecklistNorbenixOnly(), settings.getChecklistNorbenixOnlyChecklistId());


        // The fixed "All Managers" row gets its own one-item list and adapter so that it sits in a
        // section of its own. Its count is set to 0.
        List<Map<String, Object>> allNorbenix = new ArrayList<>();
        Map<String, Object> mapAllNorbenix = new HashMap<>();
        mapAllNorbenix.put("originator", "All Managers");
        mapAllNorbenix.put("count", 0);
        allNorbenix.add(mapAllNorbenix);

        SectionedAdapter sections = new SectionedAdapter(getActivity());

        OriginatorAdapter allNorbenixAdapter = new OriginatorAdapter(getActivity(), allNorbenix, settings.getSelectedSnagSection(), settings.getSelectedOriginator());
        OriginatorAdapter originatorAdapter = new OriginatorAdapter(getActivity(), originators, settings.getSelectedSnagSection(), settings.getSelectedOriginator());

        // This gives the positions onItemClick relies on: 0 is the "All" header, 1 is "All
        // Managers", 2 is the "Select Manager" header, and 3 onward are the managers.
        sections.addSection("All", allNorbenixAdapter);
        sections.addSection("Select Manager", originatorAdapter);

        listView.setAdapter(sections);
    }

    public OriginatorFilterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        WelsaZaViewModelFactory factory = ViewModelFactories.createAboutViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory).get(WelsaZaViewModel.class);
        settings = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Position 1 is the "All Managers" row, so the manager filter is cleared. Any other row
        // maps back to the list: for example, position 4 reads originators.get(1).
        if (position == 1) {
            settings.setSelectedOriginator(null);
        } else {
            // Skip the two section headers and the "All Managers" row
            Map<String, Object> originatorMap = originators.get(position - 3);
            settings.setSelectedOriginator((String) originatorMap.get("originator"));
        }

        // The intent that started the activity is sent back as the result with status set to true.
        if(getActivity() != null){
            Intent intent = getActivity().getIntent();
            intent.putExtra("status", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    /**
     * Runs populateList on every resume, so the list and the originators field are rebuilt each
     * time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateList();
    }
}
