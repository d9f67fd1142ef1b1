/*
 * Shows a list of category-1 values to filter snags by and stores the pick in session preferences.
 * onCreateView creates the view model, the preferences and a bare ListView, and loads the project
 * from the host intent's PROJECT_ID extra. onResume must follow it, since it sets the title and
 * rebuilds the list from those fields. The list has an "All" section with one synthetic row above
 * a section of option maps from the view model. A tap saves the category, or null for all, and
 * ends the host with RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory1filter;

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
import app.ui.filter.FilterAdapter;
import app.ui.filter.FilterViewModel;
import app.ui.filter.FilterViewModelFactory;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.util.DateUtils;

import model2.DrawingPlan;
import model2.Project;

/**
 * Category filter fragment controller
 * <p>
 * Dynamic Category list
 */

public class CategoryFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    private FilterViewModel filterViewModel;
    private SessionPreferences filterSettings;
    /**
     * Option maps read by key "category"; set only when the project is offline, and indexed by
     * onItemClick at position minus 3.
     */
    private List<Map<String, Object>> filterOptions;
    private Project project;
    private ListView listView;

    private void buildCategoryList() {

        DrawingPlan floorPlan = null;

        if (getActivity() != null && getActivity().getIntent().hasExtra("FLOORPLAN"))
            floorPlan = (DrawingPlan) getActivity().getIntent().getSerializableExtra("FLOORPLAN");

        // When the project is not offline no query runs, so filterOptions keeps whatever it held
        // before, and that is what the options adapter receives.
        if (filterSettings.isProjectOffline(project.getProjectId())) {

            Date fromDate = DateUtils.parseMinDate(filterSettings.getMinDays());
            Date toDate = DateUtils.parseMaxDate(filterSettings.getMaxDays());

            // The category-2 selection is passed in, but the category-1 selection is not.
            filterOptions = filterViewModel.filterNorbenix(project.getProjectId(),
                    filterSettings.getSelectedSnagSection(),
                    filterSettings.getSelectedSubcontractor(),
                    filterSettings.getSelectedPackage(),
                    (floorPlan != null ? floorPlan.getPlanId() : null),
                    fromDate,
                    toDate,
                    filterSettings.getSelectedOriginator(),
                    filterSettings.isRoleNine(),
                    filterSettings.isClientItems(),
                    filterSettings.getSelectedCategory2(),
                    project.getUserRole(),
                    filterSettings.isTablet(),
                    filterSettings.isChecklistNorbenixOnly(),
                    filterSettings.getChecklistNorbenixOnlyChecklistId());
        }

        List<Map<String, Object>> emptyFilterOptions = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();

        // The default name "Category" is pluralised; any other name is used unchanged, so a
        // project calling it "Trade" shows "All Trade".
        if (project.getNorbenixCategory1Name().equals("Category")) {

            // "All Categories"
            map.put("category", "All " + "Categories");

        } else {

            // "All " followed by the project's own category name
            map.put("category", "All " + project.getNorbenixCategory1Name());
        }

        map.put("count", 0);

        emptyFilterOptions.add(map);

        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());

        FilterAdapter sectionAllAdapter = new FilterAdapter(getActivity(),
                emptyFilterOptions,
                filterSettings.getSelectedSnagSection(),
                filterSettings.getSelectedCategory(),
                (String) map.get("category"));

        // Section order fixes the positions: the "All" header is at 0, its single row at 1 and the
        // second header at 2, so option index i sits at position i + 3.
        sectionedAdapter.addSection("All", sectionAllAdapter);

        FilterAdapter sectionAdapter = new FilterAdapter(getActivity(),
                filterOptions,
                filterSettings.getSelectedSnagSection(),
                filterSettings.getSelectedCategory(),
                (String) map.get("category"));

        sectionedAdapter.addSection("Select " + project.getNorbenixCategory1Name(), sectionAdapter);

        listView.setAdapter(sectionedAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        FilterViewModelFactory filterViewModelFactory = ViewModelFactories.createFilterViewModel(getActivity());
        // Scoping the provider to this fragment ties the view model's lifetime to the fragment.
        filterViewModel = new ViewModelProvider(this, filterViewModelFactory).get(FilterViewModel.class);

        filterSettings = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        project = filterViewModel.findItem(projectId);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 1 is the lone "All" row; storing null clears the category filter.
        if (position == 1) {

            // "All Category"
            filterSettings.setSelectedCategory(null);

        } else {

            // position - 3  → This skips both section headers and the "All" entry
            Map<String, Object> filterOption = (Map<String, Object>) filterOptions.get(position - 3);
            // For example, a tap at position 5 reads option index 2.
            filterSettings.setSelectedCategory((String) filterOption.get("category"));
        }

        if (getActivity() != null) {

            // Pass to onActivityResult
            Intent intent = getActivity().getIntent();
            // The host's own launch intent is returned as result data, so the caller also gets
            // back its original extras.
            intent.putExtra("status", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Set Toolbar title
        if (getActivity() != null) {
            getActivity().setTitle(project.getNorbenixCategory1Name());
        }

        // Rebuilding on each resume re-reads the stored filters and replaces the adapter.
        buildCategoryList();
    }
}
