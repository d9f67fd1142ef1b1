/*
 * Lists checklists that snags can be filtered by and saves the chosen checklist id and name to
 * session preferences. onCreateView sets up the view model from the site factory, the preferences,
 * a ListView and the project from the PROJECT_ID extra. onResume then rebuilds the list each time
 * the screen returns. The options query runs on every rebuild with no offline check, and no title
 * is set here. A tap stores the selection, marks status true on the host intent, returns RESULT_OK
 * and finishes.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagchecklistfilter;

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

import app.snag.attachment.SectionedAdapter;
import app.filter4.FilterViewModel;
import app.filter4.FilterViewModelFactory;
import app.filter4.SnagFilterAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.util.DateUtils;

import model2.DrawingPlan;
import model2.Project;

/** Snag filter by checklist
 *
 * Shows a list title, an "All" option and a section with the checklist names
 * matching the other active snag filters.
 */

public class SnagChecklistFilterFragment extends Fragment implements AdapterView.OnItemClickListener{

   private FilterViewModel filterViewModel;
   private SessionPreferences filterSettings;
   /**
    * Option maps carrying "checklist" names and Long "checklistConfigId" values, indexed by
    * onItemClick at position minus 3.
    */
   private List<Map<String, Object>> filterOptions;
   private ListView listView;
   /**
    * Set in onCreateView and read by buildChecklistList, so onResume depends on onCreateView
    * having run.
    */
   private Project project;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FilterViewModelFactory filterViewModelFactory = ViewModelFactories.createSiteViewModel(getActivity());
        filterViewModel = new ViewModelProvider(this, filterViewModelFactory).get(FilterViewModel.class);

        filterSettings = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());

        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        project = filterViewModel.findProject(projectId);

        listView.setOnItemClickListener(this);

        return listView;
    }

    private void buildChecklistList() {

        DrawingPlan floorPlan = null;

        // requireActivity throws IllegalStateException if the fragment is not attached, rather
        // than skipping the floor plan.
        if (requireActivity().getIntent().hasExtra("FLOORPLAN"))
            floorPlan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");

        Date fromDate = DateUtils.parseMinDate(filterSettings.getMinDays());
        Date toDate = DateUtils.parseMaxDate(filterSettings.getMaxDays());

        // The criteria include both category selections and the originator but not the
        // checklist-only settings, so the current checklist pick is not passed in.
        filterOptions = filterViewModel.queryItems(project.getProjectId(),
                filterSettings.getSelectedSnagSection(),
                filterSettings.getSelectedSubcontractor(),
                filterSettings.getSelectedPackage(),
                (floorPlan != null ? floorPlan.getPlanId() : null),
                fromDate, toDate,
                filterSettings.getSelectedCategory(),
                filterSettings.isRoleNine(),
                filterSettings.isClientItems(),
                filterSettings.getSelectedCategory2(),
                project.getUserRole(),
                filterSettings.isTablet(),
                filterSettings.getSelectedOriginator());

        List<Map<String, Object>> emptyFilterOptions = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();

        // "All Checklists"
        map.put("checklist", "All Checklists");
        map.put("count", 0);

        emptyFilterOptions.add(map);

        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());

        // Add a constant checklist to the top of the list. "All Checklists"
        SnagFilterAdapter sectionAllAdapter = new SnagFilterAdapter(getActivity(),
                emptyFilterOptions,
                filterSettings.getSelectedSnagSection(),
                filterSettings.getChecklistNorbenixOnlyChecklistId());

        // All checklists
        sectionedAdapter.addSection("All", sectionAllAdapter);

        // These rows come from the query rather than the synthetic map; both adapters get the
        // stored section and the stored checklist id.
        SnagFilterAdapter sectionAdapter = new SnagFilterAdapter(getActivity(),
                filterOptions,
                filterSettings.getSelectedSnagSection(),
                filterSettings.getChecklistNorbenixOnlyChecklistId());

        // This second header sits at position 2, behind the "All" header at 0 and its row at 1,
        // which is why onItemClick subtracts 3.
        sectionedAdapter.addSection("Select Checklist", sectionAdapter);
        listView.setAdapter(sectionedAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Choosing "All" stores id -1 with a null name, the pair this screen uses for no checklist
        // filter.
        if (position == 1) {

            // "All Checklists"
            filterSettings.setChecklistNorbenixOnlyChecklistId(-1L);
            filterSettings.setSelectedChecklistNorbenixOnlyChecklistName(null);

        } else {

            // position - 3  → This skips both section headers and the "All Checklists" entry
            Map<String, Object> filterOption = filterOptions.get(position - 3);

            // The map's checklistConfigId is cast to Long; for example, a tap at position 3 takes
            // option index 0.
            filterSettings.setChecklistNorbenixOnlyChecklistId((Long) filterOption.get("checklistConfigId"));
            filterSettings.setSelectedChecklistNorbenixOnlyChecklistName((String) filterOption.get("checklist"));
        }

        if (getActivity() != null) {

            // Pass to onActivityResult
            Intent intent = getActivity().getIntent();
            // The host's launch intent, with its extras, is sent back as the result with status
            // true.
            intent.putExtra("status", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Rebuilding on every resume picks up filters changed while the screen was away.
        buildChecklistList();
    }
}
