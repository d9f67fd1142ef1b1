package ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.snag.attachment.SectionedAdapter;
import app.util.KeyboardUtils;
import app.listeners.AttachmentListener;
import app.filter2.BaseSnagListFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model2.CostCode;

public class TradePackageFragment extends BaseSnagListFragment {

    private Map<String, List<CostCode>> groupedNorbenix;

    private AttachmentListener actions;

    /**
     * Called when a fragment is first attached to its context.
     *
     * @param context the context being attached to; must implement the listener
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actions = (AttachmentListener) context;
        } catch (ClassCastException e) {
            // Attachment fails fast when the host does not implement AttachmentListener.
            throw new ClassCastException(context.toString() + " must implement TradePackageActions");
        }
    }

    @Override
    protected void filterItems(String searchText) {
        // This map is replaced on the next line, so the case-insensitive ordering never applies.
        // The iteration order comes from the returned map.
        groupedNorbenix = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        groupedNorbenix = snagStore.groupTradePackages(actions.getProjectId(), searchText);

        SectionedAdapter sections = new SectionedAdapter(getActivity());
        // Sections are added in key order. onItemClick relies on the same groupedNorbenix order to
        // map positions back to items.
        for (String group : groupedNorbenix.keySet()) {
            sections.addSection(group, new SnagFilterAdapter(getActivity(), groupedNorbenix.get(group), actions.getSelectedTradePackage()));
        }

        listView.setAdapter(sections);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Dismiss the keyboard
        KeyboardUtils.hideKeyboard((requireContext()), filterEditText);

        // Each section takes one header row followed by its items
        CostCode snag = null;
        Iterator<String> iterator = groupedNorbenix.keySet().iterator();
        while (iterator.hasNext()) {
            String group = iterator.next();
            List<CostCode> list = groupedNorbenix.get(group);
            if (list != null) {
                int size = list.size();
                // The list position counts one header row per section. For sizes 2 then 3,
                // position 4 skips 3 rows and becomes 1, giving the second section's first item.
                if (position < (size + 1)) {
                    // A position of 0 lands on a header and makes get(-1) throw.
                    snag = list.get(position - 1);
                    break;
                } else {
                    position = position - (size + 1);
                }
            }
        }

        // If the position runs past every section, snag stays null and is passed on as null.
        actions.onTradePackageSelected(snag);
    }

    @Override
    public void onResume() {
        super.onResume();
        actions.setScreenTitle("Trade Package");
    }
}
