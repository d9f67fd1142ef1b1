/*
 * Builds the recipients sub-filter. One view-model query returns a subcontractor list and a
 * package list, narrowed by the project, an optional floor plan, the selected DalroTra id, status
 * and originator. The screen shows an "All Recipients" row, then a Sub-contractor section and a
 * Package section. A tap clears both selections, stores a subcontractor code, or stores a package
 * code in SessionPreferences, then sets RESULT_OK and finishes. Stored minimum and maximum day
 * bounds are pushed into DateUtils before each query.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformrecipientsfilter;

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

import app.adapter.ListSettingsAdapter;

import app.adapter.ProblemCodeAdapter;

import app.adapter.StatusCodeAdapter;

import app.injection.ViewModelFactories;

import java.util.List;

import model2.DrawingPlan;

import app.prefs.SessionPreferences;

import viewmodel.DataViewModel;

import viewmodel.DataViewModelFactory;

import app.snag.attachment.SectionedAdapter;

import app.util.DateUtils;

public class DalroTraRecipientFilterFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    private DataViewModel viewModel;
    private SessionPreferences dataSource;
    /**
     * Replaced by each query; onItemClick maps list positions into these lists, so they must be
     * the ones the current adapter shows.
     */
    private List<Bundle> subcontractors;
    /**
     * Package rows from the same query; entries carry a "pCode" value that is stored on selection.
     */
    private List<Bundle> packages;
    private ListView listView;
    /**
     * Null when the intent has no FLOORPLAN extra; it is read once, in onCreateView.
     */
    private DrawingPlan floorplan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        DataViewModelFactory defectViewModelFactory =
                ViewModelFactories.createPhotoViewModel(getActivity());
        // The view model is scoped to this fragment and built by the factory from
        // ViewModelFactories.
        viewModel = new ViewModelProvider(this, defectViewModelFactory).get(DataViewModel.class);
        //initialise session preferences object
        dataSource = new SessionPreferences(getActivity());
        //new mListView object
        listView = new ListView(getActivity());
        //set item click listener
        listView.setOnItemClickListener(this);
        //get intent
        Intent intent = requireActivity().getIntent();
        //get floorplan if one was passed in
        floorplan = (DrawingPlan) intent.getSerializableExtra("FLOORPLAN");
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns a list position into an index in the subcontractor list: position 3 gives index 0.
        int sectionItem = position - 3;
        if (position == 1) {
            // Choosing "All Recipients" clears both the subcontractor and the package.
            dataSource.setSelectedSubcontractor(null);
            dataSource.setSelectedPackage(null);
        } else if (sectionItem <= subcontractors.size()) {
            // Only the subcontractor is stored; any package selection is left as it was.
            dataSource.setSelectedSubcontractor(subcontractors.
                    get(sectionItem).getString("sCode"));
        } else {
            //skip the package section header
            sectionItem = sectionItem - 1;
            // Worked example with 2 subcontractors: position 7 gives 7 - 3 = 4, then 4 - 1 = 3,
            // then 3 - 2 = 1, so packages[1] is stored.
            sectionItem = sectionItem - subcontractors.size();
            dataSource.setSelectedPackage(packages.
                    get(sectionItem).getString("pCode"));
        }
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // RESULT_OK makes DalroTraFilterActivity refresh its list after this activity
            // finishes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs again on each resume, so the lists reflect the latest stored filters.
        populateRecipients();
    }

    public void populateRecipients() {
        //create sectioned adapter
        SectionedAdapter tabAdapter = new SectionedAdapter(getActivity());
        //apply minimum days
        DateUtils.applyMinDays(dataSource.getMinDays());
        //apply maximum days
        DateUtils.applyMaxDays(dataSource.getMaxDays());

        //get query results
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        // The result's index 0 holds subcontractor Bundles with "sCode" and index 1 holds package
        // Bundles with "pCode"; onItemClick reads those keys. Floor plan is passed as null when
        // none was given.
        List<List<Bundle>> returnVal = viewModel.query(projectId,
                floorplan == null ? null : floorplan.getPlanId(),
                dataSource.getSelectedDalroTraId(),
                dataSource.getSelectedStatus(),
                dataSource.getSelectedOriginator());
        subcontractors = returnVal.get(0);
        packages = returnVal.get(1);

        // The All row's adapter gets both current selections, since choosing it clears both.
        tabAdapter.addSection(
                "Recipients",
                new ListSettingsAdapter(
                    getActivity(),
                    new String[]{"All Recipients"},
                    dataSource.getSelectedSubcontractor(),
                    dataSource.getSelectedPackage())
        );

        //set sub-contractor section
        tabAdapter.addSection("Sub-contractor",
                new StatusCodeAdapter(getActivity(), subcontractors, dataSource.getSelectedSnagSection(),
                        dataSource.getSelectedSubcontractor()));
        //set package section
        tabAdapter.addSection("Package",
                new ProblemCodeAdapter(getActivity(), packages, dataSource.getSelectedSnagSection(),
                        dataSource.getSelectedPackage()));

        // Setting a new adapter replaces every row, including the section layout that
        // onItemClick's position arithmetic relies on.
        listView.setAdapter(tabAdapter);
    }
}
