/*
 * Lists NCR recipients as a picker with three sections: an All Recipients row, the sub-contractors
 * and the trade packages found on the plan's NCRs. Each resume, populateList runs loadGroupRows
 * twice, once per group. Each pass rebuilds both row lists from the NCRs filtered by the stored
 * originator, plan and NCR status, folding in corrective-action codes and cost-code descriptions.
 * A tap stores the chosen sub-contractor or package, or clears both, in the session preferences
 * and finishes the activity with RESULT_OK. The plan is read from the intent in onCreateView and
 * is needed before the first resume.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr.viewncrrecipientsfilter;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.CostCode;
import model2.DrawingPlan;

import app.ncr2.Ncr;

import app.snag.filter.SnagFilterViewModel;
import app.snag.filter.SnagFilterViewModelFactory;
import app.snag.filter.SubcontractorFilterAdapter;
import app.snag.filter.TpFilterAdapter;

import app.adapter.ListSettingsAdapter;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;

/**
 *         A fragment listing the NCR recipients (sub-contractors and packages);
 *         the selected one is returned to the parent
 */
public class NcrRecipientFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Rows for the Sub-contractor section, one map per code with keys subcontractor,
     * subcontractorDesc, tpOfficialCode (comma-joined), tpOfficialDesc, count and tpCount. The
     * list is replaced on every loadGroupRows call.
     */
    private List<Map<String, Object>> subcontractorRows;
    /**
     * Rows for the Package section, one map per package code with count, scCount and a
     * comma-joined subcontractor value. This list is also replaced on every loadGroupRows call.
     */
    private List<Map<String, Object>> tradePackageRows;
    private SessionPreferences filterPrefs;
    private SnagFilterViewModel viewModel;
    /**
     * Plan taken from the FLOORPLAN extra; loadGroupRows reads its id without a null check.
     */
    private DrawingPlan floorplan;

    /**
     * Key for the cost-code lookup, package code first: package P1 with sub-contractor S2 gives
     * P1-S2. Filling the map and looking it up must both use this same order.
     */
    private String joinKey(String tpCode, String scCode) {
        return tpCode + "-" + scCode;
    }

    /**
     * Appends a code to a comma-joined list, so A followed by B gives A,B.
     */
    private String joinValues(String source, String newString) {
        return source + "," + newString;
    }

    /**
     * Builds both the sub-contractor and the package row lists from one pass over the NCRs.
     * selectedGroup only decides which stored filter is tested for a match and which placeholder
     * row may be added.
     */
    private void loadGroupRows(String projectId, String selectedGroup) {
        List<Ncr> norbenix;
        // Cost codes from every checklist attachment, keyed by package plus sub-contractor, used
        // only to fill descriptions for corrective-action codes. A later duplicate key replaces an
        // earlier one.
        Map<String, CostCode> costCodes = new HashMap<String, CostCode>();
        Map<String, List<CostCode>> attachedCodes = viewModel.getChecklistAttachments(projectId, null);
        for (String key : attachedCodes.keySet()) {
            List<CostCode> codes = attachedCodes.get(key);
            if (codes != null) {
                for (CostCode costCode : codes)
                    costCodes.put(joinKey(costCode.getOfficialCode(), costCode.getSubcontractorCode()),
                            costCode);
            }
        }

        // Becomes true once any NCR matches the stored selection for this group, or as soon as
        // that group has no selection at all.
        boolean selected = false;
        Map<String, Map<String, Object>> subcontractors = new HashMap<String, Map<String, Object>>();
        Map<String, Map<String, Object>> tps = new HashMap<String, Map<String, Object>>();

        // Sub-contractor and package are passed as null so every recipient on the plan is listed,
        // narrowed only by originator and NCR status.
        norbenix = viewModel.findNorbenix(projectId, filterPrefs.getSelectedOriginator(), null, null, floorplan.getPlanId(), filterPrefs.getSelectedNcrStatus());

        for (Ncr ncr : norbenix) {
            String subcontractorCode = ncr.getSubcontractorCode();
            String subcontractorDesc = ncr.getSubcontractorDesc();
            String tpCode = ncr.getTradePackageCode();
            String tpDesc = ncr.getTradePackageDesc();
            String subcontractorCode2 = ncr.getCorrectiveActionSubcontractorCode();
            String tpCode2 = ncr.getCorrectiveActionPackageCode();

            // An NCR matches when its own code or its corrective-action code equals the stored
            // selection; with nothing stored, any NCR matches.
            if (selectedGroup.equals("subcontractor")
                    && (filterPrefs.getSelectedSubcontractor() == null
                    || subcontractorCode.equals(filterPrefs.getSelectedSubcontractor())
                    || (subcontractorCode2 != null && subcontractorCode2.equals(filterPrefs.getSelectedSubcontractor())))
                    || (selectedGroup.equals("tradepackage")
                    && (filterPrefs.getSelectedPackage() == null
                    || tpCode.equals(filterPrefs.getSelectedPackage())
                    || (tpCode2 != null && tpCode2.equals(filterPrefs.getSelectedPackage()))))) {
                selected = true;
            }

            // The first time a sub-contractor is seen it gets a row with count 1. Later NCRs raise
            // count and append their package code when the joined text does not already contain
            // it, raising tpCount to match.
            Map<String, Object> sc1 = subcontractors.get(subcontractorCode);
            if (sc1 == null) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("subcontractor", subcontractorCode);
                details.put("tpOfficialCode", tpCode);
                details.put("count", 1);
                details.put("tpCount", 1);
                details.put("subcontractorDesc", subcontractorDesc);
                details.put("tpOfficialDesc", tpDesc);
                subcontractors.put(subcontractorCode, details);
            } else {
                // col 1 count
                Integer count = (Integer) sc1.get("count");
                sc1.put("count", count != null ? count + 1 : 0);
                String x = (String) sc1.get("tpOfficialCode");
                if (x != null && !x.contains(tpCode)) {
                    sc1.put("tpOfficialCode", joinValues((String) sc1.get("tpOfficialCode"), tpCode));
                    Integer tpcount = (Integer) sc1.get("tpCount");
                    sc1.put("tpCount", tpcount != null ? tpcount + 1 : 0);
                }
            }

            // Package rows mirror the sub-contractor rows with the roles swapped: a count per NCR,
            // plus a joined sub-contractor list with scCount.
            Map<String, Object> t1 = tps.get(tpCode);
            if (t1 == null) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("tpOfficialCode", tpCode);
                details.put("tpOfficialDesc", tpDesc);
                details.put("subcontractor", subcontractorCode);
                details.put("subcontractorDesc", subcontractorDesc);
                details.put("count", 1);
                details.put("scCount", 1);
                tps.put(tpCode, details);
            } else {
                // col 1 count
                Integer count = (Integer) t1.get("count");
                t1.put("count", count != null ? count + 1 : 0);

                String scx = (String) t1.get("subcontractor");
                if (scx != null && !scx.contains(subcontractorCode)) {
                    t1.put("subcontractor", joinValues((String) t1.get("subcontractor"), subcontractorCode));
                    Integer sc2count = (Integer) t1.get("scCount");
                    t1.put("scCount", sc2count != null ? sc2count + 1 : 0);
                }
            }

            // The corrective-action sub-contractor adds to a second row only when it differs from
            // the primary one, so one NCR is not counted twice on the same row. For example,
            // primary S1 with corrective S2 raises the counts on both S1 and S2.
            if (subcontractorCode2 != null && !subcontractorCode2.equals(subcontractorCode)) {
                sc1 = subcontractors.get(subcontractorCode2);

                if (sc1 == null) {

                    CostCode costCode = null;
                    if (tpCode2 != null)
                        costCode = costCodes.get(joinKey(tpCode2, subcontractorCode2));

                    Map<String, Object> details = new HashMap<String, Object>();
                    details.put("subcontractor", subcontractorCode2);
                    details.put("tpOfficialCode", tpCode2);
                    details.put("count", 1);
                    details.put("tpCount", 1);
                    // The descriptions come from the cost code matched on package plus
                    // sub-contractor; they stay empty when that pair is not in the attachments.
                    details.put("subcontractorDesc", costCode != null ? costCode.getSubcontractorDesc() : "");
                    details.put("tpOfficialDesc", costCode != null ? costCode.getOfficialDescription() : "");
                    subcontractors.put(subcontractorCode2, details);
                } else {
                    // col 1 count
                    Integer count = (Integer) sc1.get("count");
                    sc1.put("count", count != null ? count + 1 : 0);
                    String x = (String) sc1.get("tpOfficialCode");
                    if (x != null && tpCode2 != null && !x.contains(tpCode2)) {
                        sc1.put("tpOfficialCode", joinValues((String) sc1.get("tpOfficialCode"), tpCode2));
                        Integer tpcount = (Integer) sc1.get("tpCount");
                        sc1.put("tpCount", tpcount != null ? tpcount + 1 : 0);
                    }
                }
            }
            // The corrective-action package gets the same treatment, again only when it differs
            // from the primary package. Its new row may hold a null sub-contractor when no
            // corrective sub-contractor is set.
            if (tpCode2 != null && !tpCode2.equals(tpCode)) {
                t1 = tps.get(tpCode2);
                if (t1 == null) {

                    CostCode costCode = null;
                    if (subcontractorCode2 != null)
                        costCode = costCodes.get(joinKey(tpCode2, subcontractorCode2));

                    Map<String, Object> details = new HashMap<String, Object>();
                    details.put("tpOfficialCode", tpCode2);
                    details.put("tpOfficialDesc", costCode != null ? costCode.getOfficialDescription() : "");
                    details.put("subcontractor", subcontractorCode2);
                    details.put("subcontractorDesc", costCode != null ? costCode.getSubcontractorDesc() : "");
                    details.put("count", 1);
                    details.put("scCount", 1);
                    tps.put(tpCode2, details);
                } else {
                    // col 1 count
                    Integer count = (Integer) t1.get("count");
                    t1.put("count", count != null ? count + 1 : 0);

                    String scx = (String) t1.get("subcontractor");
                    if (scx != null && subcontractorCode2 != null && !scx.contains(subcontractorCode2)) {
                        t1.put("subcontractor", joinValues((String) t1.get("subcontractor"), subcontractorCode2));
                        Integer sc2count = (Integer) t1.get("scCount");
                        t1.put("scCount", sc2count != null ? sc2count + 1 : 0);
                    }
                }

            }
        }


        // When no NCR matched, the stored selection would otherwise vanish from the list. So a row
        // with count 0 is added for it, with its description looked up through the view model by
        // code.
        if (!selected)
            if (selectedGroup.equals("subcontractor") && filterPrefs.getSelectedSubcontractor() != null) {
                Map<String, Object> sc1 = new HashMap<String, Object>();
                sc1.put("subcontractor", filterPrefs.getSelectedSubcontractor());
                sc1.put("tpOfficialCode", "");
                sc1.put("count", 0);
                sc1.put("tpCount", 1);
                if (filterPrefs.getSelectedSubcontractor() != null)
                    sc1.put("subcontractorDesc", viewModel.getPreference(projectId, filterPrefs.getSelectedSubcontractor()));
                else
                    sc1.put("subcontractorDesc", "");
                sc1.put("tpOfficialDesc", "");
                subcontractors.put(filterPrefs.getSelectedSubcontractor(), sc1);
            } else if (selectedGroup.equals("tradepackage") && filterPrefs.getSelectedPackage() != null) {
                Map<String, Object> t1 = new HashMap<String, Object>();
                t1.put("tpOfficialCode", filterPrefs.getSelectedPackage());
                if (filterPrefs.getSelectedPackage() != null)
                    t1.put("tpOfficialDesc", viewModel.getSetting(projectId, filterPrefs.getSelectedPackage()));
                else
                    t1.put("tpOfficialDesc", "");
                t1.put("subcontractor", "");
                t1.put("subcontractorDesc", "");
                t1.put("count", 0);
                tps.put(filterPrefs.getSelectedPackage(), t1);
            }

        // Sub-contractor rows are ordered by description only; equal descriptions keep their
        // HashMap iteration order because the sort is stable.
        subcontractorRows = new ArrayList<Map<String, Object>>();
        subcontractorRows.addAll(subcontractors.values());
        // sort
        Collections.sort(subcontractorRows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> entry1, Map<String, Object> entry2) {
                String x1 = (String) entry1.get("subcontractorDesc");
                String x2 = (String) entry2.get("subcontractorDesc");
                int sComp = x1.compareTo(x2);
                if (sComp != 0)
                    return sComp;
                return 0;
            }
        });

        // Package rows are ordered by package code.
        tradePackageRows = new ArrayList<Map<String, Object>>();
        tradePackageRows.addAll(tps.values());
        // sort
        Collections.sort(tradePackageRows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> entry1, Map<String, Object> entry2) {
                String x1 = (String) entry1.get("tpOfficialCode");
                String x2 = (String) entry2.get("tpOfficialCode");
                int sComp = x1.compareTo(x2);
                if (sComp != 0)
                    return sComp;
                return 0;
            }
        });
    }


    /**
     * Fills the three sections in order. The sub-contractor adapter takes the list from the first
     * loadGroupRows pass and the package adapter the list from the second, while both fields end
     * up holding the second pass's rows.
     */
    private void populateList() {
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        sectionedAdapter.addSection("Recipients", new ListSettingsAdapter(
                getActivity(), new String[]{"All Recipients"}, filterPrefs.getSelectedSubcontractor(), filterPrefs.getSelectedPackage()));

        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        loadGroupRows(projectId, "subcontractor");
        sectionedAdapter.addSection("Sub-contractor", new SubcontractorFilterAdapter(getActivity(), subcontractorRows, filterPrefs.getSelectedSnagSection(), filterPrefs.getSelectedSubcontractor()));

        loadGroupRows(projectId, "tradepackage");
        sectionedAdapter.addSection("Package", new TpFilterAdapter(getActivity(), tradePackageRows, filterPrefs.getSelectedSnagSection(), filterPrefs.getSelectedPackage()));
        listView.setAdapter(sectionedAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        filterPrefs = new SessionPreferences(getActivity());
        SnagFilterViewModelFactory viewModelFactory = ViewModelFactories.createHistoryViewModel(getActivity());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(SnagFilterViewModel.class);

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        // Read once here, before onResume, because loadGroupRows needs the plan id.
        floorplan = (DrawingPlan) requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The sub-contractor index is the position less three. For example, with two
        // sub-contractor rows, position 3 gives index 0, while position 7 gives index 4, which is
        // past the list and becomes package index 4 - 1 - 2 = 1.
        int subcontractorIndex = position - 3;
        // "All Recipients" clears both the sub-contractor and the package filters.
        if (position == 1) {
            filterPrefs.setSelectedSubcontractor(null);
            filterPrefs.setSelectedPackage(null);
        } else {
            if (subcontractorIndex <= subcontractorRows.size()) {
                Map<String, Object> row = subcontractorRows.get(subcontractorIndex);
                filterPrefs.setSelectedSubcontractor((String) row.get("subcontractor"));
            } else {
                int tpIndex = (subcontractorIndex - 1) - subcontractorRows.size();
                Map<String, Object> row = tradePackageRows.get(tpIndex);
                filterPrefs.setSelectedPackage((String) row.get("tpOfficialCode"));
            }
        }
        // Only the chosen group is written: picking a package leaves any stored sub-contractor in
        // place, and the reverse.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    }

    /**
     * Rebuilding on each resume picks up filter preferences changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateList();
    }


}
