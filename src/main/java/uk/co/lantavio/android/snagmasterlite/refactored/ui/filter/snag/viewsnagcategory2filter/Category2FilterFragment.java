/*
 * Shows the category-2 values snags can be filtered by and stores the chosen one in session
 * preferences. onCreateView builds the view model from the search factory, the preferences and a
 * ListView, and loads the project named by the PROJECT_ID extra. onResume relies on those to set
 * the title and rebuild the list. The list has an "All" section with one synthetic row, then a
 * section of option maps from queryFilters. Tapping a row saves the value, or null for all, and
 * closes the host with RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory2filter;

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
import app.filter3.CategoryAdapter;
import app.filter3.FilterViewModel;
import app.filter3.FilterViewModelFactory;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.util.DateUtils;

import model2.DrawingPlan;
import model2.Project;

/** Category 2 Filter Fragment */
public class Category2FilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    private FilterViewModel filterViewModel;
    private SessionPreferences filterSettings;
    /**
     * Option maps read by key "category2"; assigned only for offline projects and indexed by
     * onItemClick at position minus 3.
     */
    private List<Map<String, Object>> filterOptions;
    /**
     * Loaded once in onCreateView; both buildCategory2List and onResume dereference it.
     */
    private Project project;
    private ListView listView;

    private void buildCategory2List() {

        DrawingPlan floorPlan = null;

        // The floor plan extra is optional; without it a null plan id is sent to the query.
        if (getActivity() != null && getActivity().getIntent().hasExtra("FLOORPLAN"))
            floorPlan = (DrawingPlan) getActivity().getIntent().getSerializableExtra("FLOORPLAN");

        // Online projects skip the query, so filterOptions stays as it was, and that value reaches
        // the options adapter.
        if (filterSettings.isProjectOffline(project.getProjectId())) {

            Date fromDate = DateUtils.parseMinDate(filterSettings.getMinDays());
            Date toDate = DateUtils.parseMaxDate(filterSettings.getMaxDays());

            // The category-1 selection is among the criteria, but the category-2 selection is not.
            filterOptions = filterViewModel.queryFilters(project.getProjectId(),
                    filterSettings.getSelectedSnagSection(),
                    filterSettings.getSelectedSubcontractor(),
                    filterSettings.getSelectedPackage(),
                    (floorPlan != null ? floorPlan.getPlanId() : null),
                    fromDate,
                    toDate,
                    filterSettings.getSelectedOriginator(),
                    filterSettings.isRoleNine(),
                    filterSettings.isClientItems(),
                    filterSettings.getSelectedCategory(),
                    project.getUserRole(),
                    filterSettings.isTablet(),
                    filterSettings.isChecklistNorbenixOnly(),
                    filterSettings.getChecklistNorbenixOnlyChecklistId());
        }

        List<Map<String, Object>> emptyFilterOptions = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();

        // Only the default "Category 2" name is pluralised; a name such as "Zone" yields "All
        // Zone".
        if (project.getNorbenixCategory2Name().equals("Category 2")) {

            // "All Categories 2"
            map.put("category2", "All " + "Categories 2");

        } else {

            // "All " followed by the project's own category 2 name
            map.put("category2", "All " + project.getNorbenixCategory2Name());
        }

        map.put("count", 0);

        emptyFilterOptions.add(map);

        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());

        CategoryAdapter sectionAllAdapter = new CategoryAdapter(getActivity(),
                emptyFilterOptions,
                filterSettings.getSelectedSnagSection(),
                filterSettings.getSelectedCategory2(),
                (String) map.get("category2"));

        // Adding "All" first puts its header at 0, its row at 1 and the second header at 2, so
        // option i lands at position i + 3.
        sectionedAdapter.addSection("All", sectionAllAdapter);

        CategoryAdapter sectionAdapter = new CategoryAdapter(getActivity(),
                filterOptions,
                filterSettings.getSelectedSnagSection(),
                filterSettings.getSelectedCategory2(),
                (String) map.get("category2"));

        sectionedAdapter.addSection("Select " + project.getNorbenixCategory2Name(), sectionAdapter);

        listView.setAdapter(sectionedAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        FilterViewModelFactory filterViewModelFactory = ViewModelFactories.createSearchViewModel(getActivity());
        filterViewModel = new ViewModelProvider(this, filterViewModelFactory).get(FilterViewModel.class);

        filterSettings = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        project = filterViewModel.getProject(projectId);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 1 is the single "All" row; storing null drops the category-2 filter.
        if (position == 1) {

            // "All Category 2"
            filterSettings.setSelectedCategory2(null);

        } else {

            // position - 3  → This skips both section headers and the "All" entry
            Map<String, Object> filterOption = (Map<String, Object>) filterOptions.get(position - 3);
            // For example, position 4 maps to option index 1 and stores its "category2" value.
            filterSettings.setSelectedCategory2((String) filterOption.get("category2"));
        }

        if (getActivity() != null) {

            // Pass to onActivityResult
            Intent intent = getActivity().getIntent();
            // The host's launch intent, extras included, becomes the result data with status true
            // added.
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
            getActivity().setTitle(project.getNorbenixCategory2Name());
        }

        // Building here rather than in onCreateView makes each return to the screen reflect the
        // current stored filters.
        buildCategory2List();
    }
}
