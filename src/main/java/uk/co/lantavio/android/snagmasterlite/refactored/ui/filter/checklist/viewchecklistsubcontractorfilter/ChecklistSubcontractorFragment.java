/*
 * Shows a list for choosing the checklist subcontractor filter and stores the chosen code in
 * session preferences. onCreateView reads the optional floor plan once from the host's launch
 * intent. Each resume, loadFilterOptions passes it to the view model with the project and the
 * other stored filters to get subcontractor bundles, then binds a fixed "All Subcontractors"
 * section and a section of the bundles. onItemClick maps the tapped position back into
 * subcontractorItems, stores the bundle's "sCode" string, and finishes the host with RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistsubcontractorfilter;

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
import app.adapter.StatusCodeAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.registry.viewmodel.RegistryDataViewModel;
import app.registry.viewmodel.RegistryDataViewModelFactory;
import app.snag.attachment.SectionedAdapter;

import java.util.List;

import model2.DrawingPlan;

public class ChecklistSubcontractorFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Bundles from the first list returned by the view model; onItemClick reads "sCode" from them
     * by offset position.
     */
    private List<Bundle> subcontractorItems;
    private RegistryDataViewModel viewModel;
    private SessionPreferences filterState;
    /**
     * Read once in onCreateView; null when the intent has no FLOORPLAN extra.
     */
    private DrawingPlan floorplan;

    /**
     * Queries subcontractor data for current project, floor plan,
     * and checklist context, and binds results to a sectioned adapter.
     */
    private void loadFilterOptions() {
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        final String project = getActivity().getIntent().getStringExtra("PROJECT_ID");
        // A missing floor plan is sent as id -1. Only element 0 of the returned list is kept, so
        // the call must return at least one list.
        subcontractorItems = viewModel.loadBundles(project, floorplan == null ? -1L : floorplan.getId(), String.valueOf(filterState.getSelectedChecklistConfigChecklistId()), filterState.getSelectedOriginator(), filterState.isReadyToComplete(), filterState.getSelectedSubcontractor(),filterState.getSelectedChecklistHoldPoint(), filterState.getSelectedChecklistHoldPointId()).get(0);
        // The single "All Subcontractors" entry is the clear option; the adapter also gets the
        // selected subcontractor and package.
        sectionedAdapter.addSection("Subcontractors", new ListSettingsAdapter(getActivity(), new String[]{"All Subcontractors"}, filterState.getSelectedSubcontractor(), filterState.getSelectedPackage()));
        // This section is added even when the list is empty, unlike the other filter screens.
        sectionedAdapter.addSection("Sub-contractor", new StatusCodeAdapter(getActivity(), subcontractorItems , filterState.getSelectedSnagSection(), filterState.getSelectedSubcontractor()));
        listView.setAdapter(sectionedAdapter);

    }

    /**
     * Creates and binds ViewModel and preferences, initializes
     * list view, and sets click listener for subcontractor selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a ListView built directly, so the inflater and container are unused.
        RegistryDataViewModelFactory backupFactory = ViewModelFactories.createSyncStatusViewModel(getActivity());
        viewModel = new ViewModelProvider(this, backupFactory).get(RegistryDataViewModel.class);
        filterState = new SessionPreferences(getActivity());
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        // Read here rather than on every load, so a floor plan change needs a new view.
        floorplan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
        return listView;
    }

    /**
     * Persists selected subcontractor in preferences and returns
     * resolved intent result to parent activity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The offset of 3 maps position 3 to bundle index 0 and position 6 to index 3.
        int itemPosition = position - 3;
        // Position 1 is the "All Subcontractors" row and clears the stored subcontractor.
        if (position == 1) {
            filterState.setSelectedSubcontractor(null);
        } else if (itemPosition <= subcontractorItems.size()) {
            filterState.setSelectedSubcontractor(subcontractorItems.get(itemPosition).getString("sCode"));
        }

        // The launch intent goes back unchanged; the caller reads the new choice from preferences.
        Intent resultIntent = requireActivity().getIntent();
        requireActivity().setResult(Activity.RESULT_OK, resultIntent);
        requireActivity().finish();
    }

    /**
     * Triggers filter option reload to ensure
     * subcontractor list reflects current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes subcontractorItems from current preferences.
        loadFilterOptions();
    }
}
