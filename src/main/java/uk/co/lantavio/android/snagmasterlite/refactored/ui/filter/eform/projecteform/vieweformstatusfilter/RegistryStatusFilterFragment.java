package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformstatusfilter;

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

import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.welsaza.viewmodel.RegistryFilterAdapter;
import app.welsaza.viewmodel.WelsaZaViewModel;
import app.welsaza.viewmodel.WelsaZaViewModelFactory;
import model2.DrawingPlan;

    public class RegistryStatusFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

        private ListView mListView;

        private SessionPreferences filterState;

        private DrawingPlan mDrawingPlan;
        private WelsaZaViewModel viewModel;
        private List<Map<String, Object>> statusMap;

        public RegistryStatusFilterFragment() {
        }

        /**
         * Condenses the loaded items into at most three rows, always ordered All, Open, Closed,
         * whatever order the items arrive in.
         */
        private void populateStatusList() {

            if (mDrawingPlan == null) {
                return;
            }
            final String projectCode = getActivity().getIntent().getStringExtra("PROJECT_ID");

            SectionedAdapter sectionAdapter = new SectionedAdapter(getActivity());

            // The current status is not passed to the query, so the counts reflect every status
            // under the other active filters.
            List<Map<String, Object>> workItems = viewModel.loadFormItems(projectCode, mDrawingPlan.getPlanId(), filterState.getSelectedRegistryId(), filterState.getSelectedSubcontractor(),
                    filterState.getSelectedPackage(), filterState.getSelectedOriginator());

            statusMap = new ArrayList<>();
            // There is one map per row. A row is shown only if a matching item set it, and a later
            // item with the same status overwrites the earlier count.
            Map<String, Object> itemMap = new HashMap<>();
            Map<String, Object> itemMap2 = new HashMap<>();
            Map<String, Object> itemMap3 = new HashMap<>();

            for (Map<String, Object> item : workItems) {

                String status = (String) item.get("status");
                // Items without a status are skipped. Statuses other than "open", "closed" and
                // "All" are ignored.
                if (status == null) {
                    continue;
                }

                switch (status) {

                    case "open":
                        itemMap2.put("status", "Open");
                        // A count that is missing or null shows as 0 rather than leaving the row
                        // without a count.
                        Integer v1 = 0;
                        if (item.containsKey("count")) {
                            Integer b = (Integer)item.get("count");
                            if (b != null)
                                v1 = b;
                        }
                        itemMap2.put("count", v1);
                        break;

                    case "closed":
                        itemMap3.put("status", "Closed");
                        Integer v3 = 0;
                        if (item.containsKey("count")) {
                            Integer b = (Integer)item.get("count");
                            if (b != null)
                                v3 = b;
                        }
                        itemMap3.put("count", v3);
                        break;

                    case "All":
                        itemMap.put("status", "All");
                        Integer v2 = 0;
                        // The "All" row reads "totalCount", not "count". For example, an item
                        // {status: "All", totalCount: 12} gives the row All / 12.
                        if (item.containsKey("totalCount")) {
                            Integer b = (Integer)item.get("totalCount");
                            if (b != null)
                                v2 = b;;
                        }
                        itemMap.put("count", v2);
                        break;
                }
            }

            // Empty maps are left out, so a status with no matching item gets no row. For example,
            // with no "closed" item the list is just All and Open.
            if (itemMap.size() > 0) {
                statusMap.add(itemMap);
            }
            if (itemMap2.size() > 0) {
                statusMap.add(itemMap2);
            }
            if (itemMap3.size() > 0) {
                statusMap.add(itemMap3);
            }

            // The selected status is passed so the adapter can mark the active row.
            sectionAdapter.addSection(
                    "Status",
                    new RegistryFilterAdapter(
                            getActivity(),
                            statusMap,
                            filterState.getSelectedStatus()));
            mListView.setAdapter(sectionAdapter);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            WelsaZaViewModelFactory factory =
                    ViewModelFactories.createChecklistViewModel(getActivity());
            viewModel = new ViewModelProvider(this, factory).get(WelsaZaViewModel.class);

            filterState = new SessionPreferences(getActivity());
            mListView = new ListView(getActivity());
            mListView.setOnItemClickListener(this);

            // This may be null if the caller sent no floor plan.
            DrawingPlan selected = (DrawingPlan)requireActivity().getIntent().getSerializableExtra("FLOORPLAN");

            mDrawingPlan = selected;

            return mListView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is the section header
            Map<String, Object> selectedStatus = statusMap.get(position-1);
            // The display label is mapped back to the lowercase value stored in the filter. "All"
            // clears the status filter by storing null.
            String status = (String)selectedStatus.get("status");

            if (status != null) {
                switch (status) {
                    case "Open":
                        filterState.setSelectedStatus("open");
                        break;
                    case "Closed":
                        filterState.setSelectedStatus("closed");
                        break;
                    case "All":
                        filterState.setSelectedStatus(null);
                        break;
                }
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
            populateStatusList();
        }
    }
