package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformrecipientsfilter;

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

import java.util.List;

import app.adapter.ListSettingsAdapter;
import app.adapter.ProblemCodeAdapter;
import app.adapter.StatusCodeAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.viewmodel2.QueryViewModel;
import app.viewmodel2.QueryViewModelFactory;
import model2.DrawingPlan;

    public class RegistryRecipientFilterFragment extends Fragment implements AdapterView.OnItemClickListener {
        private ListView mListView;

        private DrawingPlan mDrawingPlan;
        private SessionPreferences filterState;
        private QueryViewModel viewModel;
        private List<Bundle> mSubcontractors;
        private List<Bundle> mPackages;

        public RegistryRecipientFilterFragment() {
        }

        private void populateRecipientList() {
            // Builds three sections in a fixed order (one "All Recipients" row, then
            // sub-contractors, then packages). The click handler maps list positions back to these
            // rows, so any change to the section order or sizes must be matched there.
            SectionedAdapter sectionAdapter = new SectionedAdapter(getActivity());

            final String projectCode = getActivity().getIntent().getStringExtra("PROJECT_ID");
            // Index 0 holds the sub-contractors, index 1 the packages
            List<List<Bundle>> options = viewModel.fetchBundles(projectCode, mDrawingPlan == null ? null : mDrawingPlan.getPlanId(), filterState.getSelectedRegistryId(), filterState.getSelectedStatus(), filterState.getSelectedOriginator());
            // The list fields are kept because onItemClick looks up the tapped entry by index in
            // these same lists.
            mSubcontractors = options.get(0);
            mPackages = options.get(1);

            // Both the selected sub-contractor and the selected package are passed, so this row
            // can show whether a recipient filter is currently applied.
            sectionAdapter.addSection("Recipients", new ListSettingsAdapter(
                    getActivity(),
                    new String[] {
                            "All Recipients"
                    }, filterState.
                    getSelectedSubcontractor(),
                    filterState.getSelectedPackage()));

            sectionAdapter.addSection("Sub-contractor",
                    new StatusCodeAdapter(
                            getActivity(),
                            mSubcontractors,
                            filterState.getSelectedSnagSection(),
                            filterState.getSelectedSubcontractor()));
            sectionAdapter.addSection("Package",
                    new ProblemCodeAdapter(
                            getActivity(),
                            mPackages,
                            filterState.getSelectedSnagSection(),
                            filterState.getSelectedPackage()));
            mListView.setAdapter(sectionAdapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The ViewModel is scoped to this fragment, so it keeps its state across configuration
            // changes while the fragment lives.
            QueryViewModelFactory factory = ViewModelFactories.createTagViewModel(getActivity());
            viewModel = new ViewModelProvider(this, factory).get(QueryViewModel.class);

            filterState = new SessionPreferences(getActivity());
            mListView = new ListView(getActivity());
            mListView.setOnItemClickListener(this);

            // This may be null if the caller sent no floor plan. populateRecipientList handles
            // that case.
            DrawingPlan selected = (DrawingPlan)requireActivity().getIntent().getSerializableExtra("FLOORPLAN");

            mDrawingPlan = selected;

            return mListView;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            int packIdx = position - 3;
            // Position 1 is the "All Recipients" row, and tapping it clears the sub-contractor
            // and package filters.
            if (position == 1) {
                filterState.setSelectedSubcontractor(null);
                filterState.setSelectedPackage(null);
            }
            else if (packIdx <= mSubcontractors.size()) {
                int idx = packIdx;
                Bundle subCon = mSubcontractors.get(idx);
                filterState.setSelectedSubcontractor(subCon.getString("sCode"));
            }
            else {
                int idx = packIdx - 1 - mSubcontractors.size();
                Bundle pack = mPackages.get(idx);
                filterState.setSelectedPackage(pack.getString("pCode"));
            }
            // The launching intent is returned as the result, so the caller sees RESULT_OK and can
            // reload its filter summary.
            if (getActivity() != null) {
                Intent data = getActivity().getIntent();
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The list is rebuilt each time this runs, so it reflects filters changed on other
            // screens.
            populateRecipientList();
        }
    }
