/*
 * Builds a sectioned, filterable list of cost codes grouped under header rows and lets each tap
 * add a code to, or remove it from, a form field's selection kept by the host activity.
 * applyFilter flattens the grouped search result into header and item maps for
 * SectionedItemAdapter. A tap travels from the adapter to toggleListener and on to the activity,
 * then returns through updateSelection and the count banner. onAttach must run first so actions is
 * available, and onViewCreated must read config before the banner or any toggle uses it.
 */
package ui.dynamiclist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filter.FilterableListFragment;
import app.form2.FormField;
import app.form3.WelsaZaField;
import app.listeners.CommentListener;
import model2.CostCode;

/**
 * recyclerView, dataHelper and updateSelectionBanner come from FilterableListFragment.
 */
public class SectionedItemFragment extends FilterableListFragment {

    private CommentListener actions;
    private String                             title;
    private FormField config;
    private SectionedItemAdapter adapter;
    /**
     * isChecked is the state before the tap. Unchecked means the combined label is added to the
     * cost codes; checked means it is removed. The selection and count are then read back from the
     * activity.
     */
    private final OnSectionToggleListener toggleListener = new OnSectionToggleListener() {

        @Override
        public void onToggle(final String item, boolean isChecked, int position) {

            if (!isChecked) {
                actions.addCostCode(config, item);
            } else {
                actions.removeCostCode(config, item);
            }

            // position is the flat index, headers included, so it matches the adapter's own list.
            adapter.updateSelection(actions.getSelectedCostCodes(config), position);
            // update the banner
            updateSelectionBanner(actions.getCostCodeSelectionCount(config), config.getFieldMin(), config.getFieldMax());
        }
    };

    /**
     * The arguments go into a Bundle so they survive fragment recreation. This class reads back
     * only "title" and "configField".
     */
    public static SectionedItemFragment newInstance(final String title, final FormField config, final WelsaZaField registryField) {
        SectionedItemFragment instance = new SectionedItemFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("configField", config);
        args.putSerializable("formField", registryField);
        instance.setArguments(args);
        return instance;
    }

    public SectionedItemFragment() {
        super();
    }

    /**
     * The map keys "label" and "type" must match what SectionedItemAdapter reads. The value
     * "header" selects the header layout.
     */
    private Map<String, Object> headerItem(final String key) {
        final Map<String, Object> mapItem = new HashMap<>();

        mapItem.put("label", key);
        mapItem.put("type", "header");
        return mapItem;
    }

    /**
     * A "type" of "section" is not "header", so the adapter shows this entry as an item row with
     * the CostCode from "label". "value" holds the list passed in.
     */
    private Map<String, Object> sectionItem(final CostCode key, final List<CostCode> list) {
        final Map<String, Object> mapItem = new HashMap<>();

        mapItem.put("label", key);
        mapItem.put("value", list);
        mapItem.put("type", "section");
        return mapItem;
    }

    /** we need the context to be able to communicate with the active activity **/
    @Override
    public void onAttach(Context context) {
        // actions is set just after this call, before onViewCreated. A host that is not a
        // CommentListener makes attach fail with a ClassCastException naming the host.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host so we can send events to it
            this.actions = (CommentListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement DalroTraFormDynamicListActions");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // title comes from onViewCreated, which the lifecycle runs before onResume.
        actions.setScreenTitle(this.title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the passed arguments (if any)
        if(getArguments() != null) {
            this.title  = getArguments().getString("title");
            // config is used without a null check in the banner call and in toggles, so the
            // fragment needs arguments carrying it, as newInstance provides.
            this.config = (FormField) getArguments().getSerializable("configField");
        }

        // set up the list
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        // Adapter changes never change the list view's own size, so RecyclerView can skip resizing
        // it on each row rebind.
        recyclerView.setHasFixedSize(true);

        // update the banner
        updateSelectionBanner(actions.getCostCodeSelectionCount(config), config.getFieldMin(), config.getFieldMax());
    }

    @Override
    protected void applyFilter(String filter) {
        // Gives each group key its list of matching cost codes for the filter text.
        Map<String, List<CostCode>> hashMap = dataHelper.groupTradePackages(actions.getDataSource(), filter);

        List<Map<String, Object>> all_items = new ArrayList<>();
        // Each header is followed directly by its own codes, so a group of two fills three
        // positions. Sections follow the key order of the returned map.
        for (String key : hashMap.keySet()) {
            all_items.add(headerItem(key));

            List<CostCode> childList = hashMap.get(key);
            // A null group list still leaves its header in place, with no rows under it.
            if (childList != null) {
                for (CostCode item : childList) {
                    // Every item map gets the list from actions.getCostCodes() as its value.
                    all_items.add(sectionItem(item, actions.getCostCodes()));
                }
            }
        }


        // A new adapter is built on each filter with the current selection, so earlier toggles
        // show up through the keys, not through adapter state.
        this.adapter = new SectionedItemAdapter(getActivity(), all_items, actions.getSelectedCostCodes(config), toggleListener);
        recyclerView.setAdapter(this.adapter);

    }

    public interface OnSectionToggleListener {
        void onToggle(String item, boolean isChecked, int position);
    }

}
