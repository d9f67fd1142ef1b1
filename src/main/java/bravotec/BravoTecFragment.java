/*
 * Builds a two-section picker of charge codes for a contra charge and reports the choice to the
 * host activity through LoginCallback. filterItems fills the list with a fixed "unknown" row, then
 * the subcontractors that snagStore finds for the host's cost code source and the current filter
 * text. onItemClick maps a tapped position back to that data, so it depends on chargeCodes holding
 * the result of the latest filterItems call.
 */
package bravotec;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.snag.attachment.SectionedAdapter;
import app.filter2.BaseSnagListFragment;
import app.listeners.LoginCallback;
import app.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import model2.CostCode;

public class BravoTecFragment extends BaseSnagListFragment {

    private List<CostCode> chargeCodes;
    private LoginCallback actions;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // The host activity must implement LoginCallback. Any other context fails here with a
            // ClassCastException that carries the context's description.
            actions = (LoginCallback) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString()
            + " must implement AddBravoTecSubCodeActions");
        }
    }

    @Override
    protected void filterItems(String filterString) {

        if(getContext() != null) {
            SectionedAdapter adapter = new SectionedAdapter(getContext());

            List<CostCode> unknown = new ArrayList<>();
            // SubcontractorAdapter draws this single null entry as the "Subcontractor Unknown"
            // row.
            unknown.add(null);
            adapter.addSection("Subcontractor unknown",
                    new SubcontractorAdapter(getContext(), unknown, actions.getSelectedCostCode()));

            chargeCodes = snagStore.findSubcontractors(actions.getCostCodeSource(),
                            filterString);
            adapter.addSection("Charge To",
                    new SubcontractorAdapter(getContext(), chargeCodes, actions.getSelectedCostCode()));

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        KeyboardUtils.hideKeyboard(requireContext(),
                filterEditText);

        // Row 1 is the "unknown" entry; charge codes follow the second section header.
        if(position == 1) {
            actions.onCostCodeSelected(null);
        } else {
            // The offset of 3 skips the two headers and the unknown row. Position 3 reads
            // chargeCodes.get(0), and position 5 reads chargeCodes.get(2).
            actions.onCostCodeSelected(chargeCodes.get(position - 3));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        actions.setScreenTitle("Contra Charge");
    }
}
