/*
 * List screen that shows a project's trade packages in named sections and reports the tapped
 * package to the host. onAttach requires the host to implement AttachmentListener. filterItems
 * asks snagStore for the packages grouped by key, wraps each group in a PackageFilterAdapter
 * inside a SectionedAdapter, and keeps the map. onItemClick later uses that map to turn a flat
 * list position back into a package.
 */
package app.ui.trade;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.snag.attachment.SectionedAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model2.CostCode;

import app.filter2.BaseSnagListFragment;
import app.listeners.AttachmentListener;
import app.util.KeyboardUtils;

public class TradePackageListFragment extends BaseSnagListFragment {

    private AttachmentListener actions;

    private Map<String, List<CostCode>> packagesByGroup;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {
            actions = (AttachmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TradePackageActions");
        }
    }

    @Override
    protected void filterItems(String constraint) {

        packagesByGroup = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // The returned map replaces the TreeMap created above. Sections are added in this map's
        // key order, and onItemClick walks the same order to decode positions.
        packagesByGroup = snagStore.groupTradePackages(actions.getProjectId(), constraint);

        SectionedAdapter adapter = new SectionedAdapter(getContext());

        // Sections
        for (String key : packagesByGroup.keySet()) {
            PackageFilterAdapter packagesAdapter =
                    new PackageFilterAdapter(getContext(), packagesByGroup.get(key), actions.getSelectedTradePackage());
            adapter.addSection(key, packagesAdapter);
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        KeyboardUtils.hide(getActivity(), filterEditText);

        CostCode item = null;
        int offset;

        // section + items
        for (String key : packagesByGroup.keySet()) {

            List<CostCode> list = packagesByGroup.get(key);
            if (null == list) {
                continue;
            }

            // packages
            offset = list.size() + 1;
            if (position < offset) {
                item = list.get(position - 1);
                break;
            } else {
                position -= offset;
            }
        }

        // If no section covers the position, item stays null and null is passed to the host.
        actions.onTradePackageSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        actions.setScreenTitle("Trade Package");
    }
}
