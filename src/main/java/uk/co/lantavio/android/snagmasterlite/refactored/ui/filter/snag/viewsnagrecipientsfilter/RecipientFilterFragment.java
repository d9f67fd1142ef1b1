/*
 * Shows a list for filtering snags by recipient, either a sub-contractor or a package, and saves
 * the pick in session preferences. onCreateView creates the view model and the list and reads the
 * optional floor plan. Each onResume runs populateList, which searches the project with the other
 * saved filters. The search returns two lists, sub-contractors and packages, shown under their own
 * headers below an "All Recipients" row. onItemClick turns a tapped position into an index into
 * one of those lists, updates the matching setting and finishes the activity with RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagrecipientsfilter;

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

import java.util.Date;
import java.util.List;

import app.adapter.ListSettingsAdapter;
import app.adapter.ProblemCodeAdapter;
import app.adapter.StatusCodeAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.report.ReportViewModel;
import app.report.ReportViewModelFactory;
import app.snag.attachment.SectionedAdapter;
import app.util.DateUtils;

import model2.DrawingPlan;
import model2.Project;

public class RecipientFilterFragment extends Fragment
        implements AdapterView.OnItemClickListener {
    private ListView listView;

    private SessionPreferences settings;

    /**
     * Both lists are the ones last shown by populateList, and onItemClick indexes into them by row
     * position.
     */
    private List<Bundle> subcontractors;

    private List<Bundle> packages;

    private ReportViewModel viewModel;

    /**
     * Read once in onCreateView and null when no FLOORPLAN extra was passed. In that case both the
     * plan id and the plan group are sent to the search as null.
     */
    private DrawingPlan floorPlan;

    private void populateList() {
        SectionedAdapter sections = new SectionedAdapter(getActivity());

        Date fromDate = DateUtils.startOfDay(settings.getMinDays());
        Date toDate = DateUtils.endOfDay(settings.getMaxDays());

        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        Project project = viewModel.getProject(projectId);
        // The search is given the selected originator and the other saved filters, but not the
        // current recipient choice. Index 0 of the result holds sub-contractor bundles and index 1
        // holds package bundles.
        List<List<Bundle>> norbenix = viewModel.search(projectId, settings.getSelectedSnagSection(), settings.getSelectedOriginator(),
                floorPlan == null ? null : floorPlan.getPlanId(), fromDate, toDate, settings.getSelectedCategory(),
                settings.isClientItems(), floorPlan == null ? null : floorPlan.getPlanGroup(), settings.getSelectedCategory2(), project.getUserRole(),
                settings.isTablet(), settings.isChecklistNorbenixOnly(), settings.getChecklistNorbenixOnlyChecklistId());

        subcontractors = norbenix.get(0);
        packages = norbenix.get(1);

        String[] arrayArrayAllRecipients = {
                "All Recipients"
        };

        ListSettingsAdapter allRecipients = new ListSettingsAdapter(getActivity(), arrayArrayAllRecipients, settings.getSelectedSubcontractor(), settings.getSelectedPackage());
        StatusCodeAdapter subcontratctorsAdapter = new StatusCodeAdapter(getActivity(), subcontractors, settings.getSelectedSnagSection(), settings.getSelectedSubcontractor());
        ProblemCodeAdapter packagesAdapter = new ProblemCodeAdapter(getActivity(), packages, settings.getSelectedSnagSection(), settings.getSelectedPackage());

        // This gives the positions: 0 is the "Recipients" header, 1 is "All Recipients", 2 is the
        // "Sub-contractor" header, then come the sub-contractors, then the "Package" header and
        // the packages.
        sections.addSection("Recipients", allRecipients);
        sections.addSection("Sub-contractor", subcontratctorsAdapter);
        sections.addSection("Package", packagesAdapter);

        listView.setAdapter(sections);
    }

    public RecipientFilterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ReportViewModelFactory factory = ViewModelFactories.createProjectViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory).get(ReportViewModel.class);
        settings = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        if(getActivity() != null){
            floorPlan = (DrawingPlan) getActivity().getIntent().getSerializableExtra("FLOORPLAN");
        }

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows before the subcontractor items: two section headers and the "All Recipients" row
        int beforeListSectionSize = position - 3;

        // Position 1 clears both the subcontractor and the package filters.
        if (position == 1) {
            // Clearing both settings is the only path that resets both filters. Picking a
            // sub-contractor leaves the saved package unchanged, and picking a package leaves the
            // saved sub-contractor unchanged.
            settings.setSelectedSubcontractor(null);
            settings.setSelectedPackage(null);
        } else if(beforeListSectionSize <= subcontractors.size()) {
            // Example with three sub-contractors: position 5 gives 2, which is not above 3, so
            // subcontractors.get(2) is selected.
            Bundle bundleSubcontractor = subcontractors.get(beforeListSectionSize);
            settings.setSelectedSubcontractor(bundleSubcontractor.getString("sCode"));
        } else {
            // Subtracting one more skips the "Package" header row. With three sub-contractors,
            // position 7 gives 4, and 4 - 1 - 3 = 0 selects the first package.
            int index = beforeListSectionSize - 1 - subcontractors.size();
            Bundle bundlePackages = packages.get(index);
            settings.setSelectedPackage(bundlePackages.getString("pCode"));
        }

        if(getActivity() != null) {
            // The starting intent is returned unchanged as the result.
            Intent intent = getActivity().getIntent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    /**
     * Runs populateList on every resume, so both recipient lists are rebuilt whenever the screen
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateList();
    }
}
