package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.checklist.model.Checklist;
import model2.CostCode;
import app.database.RegistryDatabase;
import app.listeners.RefreshView;
import app.planlist2.PlanNameAdapter;
import app.prefs.SessionPreferences;
import adapters.Section;
import app.snag.attachment.SectionedAdapter;
import app.ui.adapter.PlanListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the filter list from session preferences as a set of sections. Taps on rows and checkbox
 * changes are passed on to the host activity through RefreshView.
 */
public class ChecklistFilterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    private SessionPreferences prefs;
    private SectionedAdapter adapter;
    private ListView listView;
    private RefreshView actions;

    private HashMap<String, String> createRow(String label, String value, String type, String tag) {
        HashMap<String, String> row = new HashMap<>();
        row.put("label", label);
        row.put("value", value);
        row.put("type", type);
        row.put("tag", tag);
        return row;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement RefreshView; any other host fails here at attach
            // time.
            actions = (RefreshView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChecklistFilterActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prefs = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        return listView;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {

        // Rows are told apart by the tag set in createRow; the tag strings here must match those
        // used in populateFilters.
        if (buttonView.getTag().equals("myItemsOnly")) {
            actions.setMyItemsOnly(isChecked);
        } else if (buttonView.getTag().equals("readyToComplete")) {
            actions.setReadyToComplete(isChecked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Dispatch depends on the row's display text, so renaming the "All ..." labels in
        // populateFilters would stop these rows from opening their screens.
        String label = adapter.getItem(position).toString();

        switch (label) {
            case "All Managers":
                actions.openOriginatorFilter();
                break;
            case "All Milestones":
                actions.openMilestoneFilter();
                break;
            case "All Subcontractors":
                actions.openSubcontractorFilter();
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from preferences whenever the fragment resumes, so changes saved by
        // sub-screens show up on return.
        populateFilters();
    }

    public void populateFilters() {

        // A new adapter is built on every call, so each populate fully replaces the sections
        // shown.
        adapter = new SectionedAdapter(getActivity());

        // my items only
        List<Map<String, String>> myItemsOnly = new ArrayList<>();
        HashMap<String, String> row = createRow("My Items Only", Boolean.toString(prefs.isMyItemsOnly()), "checkbox", "myItemsOnly");
        myItemsOnly.add(row);
        Section checkboxAdapter = new Section(getActivity(), this, myItemsOnly);
        adapter.addSection("My Items Only", checkboxAdapter);

        // ready to complete
        List<Map<String, String>> readyToComplete = new ArrayList<>();
        row = createRow("Ready to Close", Boolean.toString(prefs.isReadyToComplete()), "checkbox", "readyToComplete");
        readyToComplete.add(row);
        checkboxAdapter = new Section(getActivity(), this, readyToComplete);
        adapter.addSection("Ready To Close", checkboxAdapter);

        // originator
        String selectedUser = "All Managers";

        adapter.addSection("Manager", new PlanListAdapter(getActivity(), new String[]{selectedUser}, prefs.getSelectedOriginator()));

        // subcontractor
        if (prefs.hasFullAccess() || prefs.isRoleThree()) {
            RegistryDatabase reg = new RegistryDatabase(getActivity());
            String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
            Checklist config = reg.getChecklistConfig(projectId, prefs.getSelectedChecklistConfigChecklistId());
            if (config == null || config.getPackageCode() != null) {

                String selectedPackage = null;
                if (prefs.getSelectedSubcontractor() != null) {
                    // The code is looked up by subcontractor code. A match shows its description,
                    // or "Not Set" if it has none. No match shows "Unassigned" or "Not Set". The
                    // code is always appended in brackets, e.g. "Unassigned (Unassigned)".
                    CostCode cc = reg.findTradePackageByCode(projectId, "subcontractorCode", prefs.getSelectedSubcontractor());
                    String value = "";
                    if (cc != null) {
                        if (cc.getSubcontractorDesc() != null) {
                            value = cc.getSubcontractorDesc();
                        } else {
                            value = "Not Set";
                        }
                    } else if ("Unassigned".equals(prefs.getSelectedSubcontractor())) {
                        value += "Unassigned";
                    } else {
                        value += "Not Set";
                    }
                    selectedPackage = value + " (" + prefs.getSelectedSubcontractor() + ")";
                }

                adapter.addSection("Subcontractors", new PlanNameAdapter(getActivity(), new String[]{"All Subcontractors"},
                        selectedPackage));
            }
        }

        // milestone
        adapter.addSection("Milestone", new PlanListAdapter(getActivity(), new String[]{"All Milestones"}, prefs.getSelectedChecklistHoldPoint()));

        listView.setAdapter(adapter);
    }
}
