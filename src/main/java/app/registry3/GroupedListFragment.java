/*
 * Lists a project's cost codes grouped by trade package and lets the user tick entries, storing
 * the keys through the hosting activity's ItemPresenter. onViewCreated reads the arguments set by
 * newInstance, sets up the RecyclerView and shows the selection banner. applyFilter rebuilds the
 * flattened header-and-cell list and a new GroupedAdapter each time it runs. Taps reach the
 * listener field, which adds or removes the key through callbacks, then pushes the fresh selection
 * to the adapter and refreshes the banner against the field's minimum and maximum.
 */
package app.registry3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filter.FilterableListFragment;
import app.listeners.ItemPresenter;
import app.model.WelsaZaField;
import app.registry2.ConfigField;

import model2.CostCode;

/**
 * A list fragment for displaying and selecting cost codes grouped under headers.
 */
public class GroupedListFragment extends FilterableListFragment {

    private String title;
    /**
     * Read from the arguments in onViewCreated; the banner and every selection call pass it, so
     * newInstance must be given one.
     */
    private ConfigField formConfig;
    /**
     * The host activity, set in onAttach; onAttach throws if the host is not an ItemPresenter.
     */
    private ItemPresenter callbacks;
    /**
     * Replaced on every applyFilter call, so the listener always updates the adapter currently
     * shown.
     */
    private GroupedAdapter adapter;

    /**
     * Instantiates a new list fragment.
     *
     * @param title - the modal's titles
     * @param formConfig - the form field configuration
     * @param formField - the form field being processed
     * @return a new instance of this fragment
     */
    public static GroupedListFragment newInstance(String title,
                                                  ConfigField formConfig,
                                                  WelsaZaField formField) {
        GroupedListFragment fragment = new GroupedListFragment();
        // Values go into the arguments Bundle rather than fields, so the system can recreate the
        // fragment with them.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putSerializable("configField", formConfig);
        arguments.putSerializable("formField", formField);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The group name goes under "label" and "header" under "type", which GroupedAdapter maps to
     * view type 1.
     */
    private Map<String, Object> createHeaderItem(String group) {
        Map<String, Object> header = new HashMap<>();
        header.put("label", group);
        header.put("type", "header");
        return header;
    }

    /**
     * The CostCode goes under "label" and "section" under "type"; GroupedAdapter treats any type
     * other than "header" as a cell.
     */
    private Map<String, Object> createSectionItem(CostCode section, List<CostCode> values) {
        Map<String, Object> sectionItem = new HashMap<>();
        sectionItem.put("label", section);
        sectionItem.put("value", values);
        sectionItem.put("type", "section");
        return sectionItem;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the host, so a host that lacks the interface fails on
            // attach rather than on first use.
            callbacks = (ItemPresenter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WelsaZaDynamicListActions");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after another screen has changed it.
        callbacks.setScreenTitle(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // formConfig must end up non-null, because the banner call below calls its getFieldMin and
        // getFieldMax.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            formConfig = (ConfigField)getArguments().getSerializable("configField");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        // Shows the stored count against the field's limits before any tap.
        updateSelectionBanner(
                callbacks.getGroupSelectedCount(formConfig),
                formConfig.getFieldMin(),
                formConfig.getFieldMax()
        );
    }

    /**
     * Anonymous listener class for when an item is checked
     */
    private final GroupCheckListener listener = new GroupCheckListener() {
        @Override
        public void onItemChecked(String key, boolean isChecked, int position) {
            // isChecked is the state before the tap: an unticked row is added and a ticked one
            // removed. For example, tapping an unticked row calls addGroupSelection, and the
            // reloaded list then shows it ticked.
            if (!isChecked) {
                callbacks.addGroupSelection(formConfig, key);
            } else {
                callbacks.removeGroupSelection(formConfig, key);
            }
            // The selection is read back from callbacks rather than edited locally, so the adapter
            // mirrors whatever the host stored.
            adapter.updateSelection(
                    callbacks.getGroupSelectedItems(formConfig),
                    position
            );
            updateSelectionBanner(
                    callbacks.getGroupSelectedCount(formConfig),
                    formConfig.getFieldMin(),
                    formConfig.getFieldMax()
            );
        }
    };

    @Override
    protected void applyFilter(String filter) {
        // Groups the project's trade packages by name, narrowed by filter; the map's key order
        // sets the header order.
        Map<String, List<CostCode>> items = dataHelper.groupTradePackages(
                callbacks.getProjectId(),
                filter
        );
        List<Map<String, Object>> adapterData = new ArrayList<>();
        // Each group gives one header followed by one cell per cost code; groups A with two codes
        // and B with one give five rows: A, a1, a2, B, b1.
        for (String k : items.keySet()) {
            adapterData.add(createHeaderItem(k));
            List<CostCode> values = items.get(k);
            // A group with a null list still gets its header, with no cells under it.
            if(values != null) {
                for (CostCode v : values) {
                    adapterData.add(createSectionItem(v, callbacks.getCostCodes()));
                }
            }
        }
        // Built fresh for each filter, so positions reported by the listener refer to this latest
        // list.
        adapter = new GroupedAdapter(
                getContext(),
                adapterData,
                callbacks.getGroupSelectedItems(formConfig),
                listener
        );
        recyclerView.setAdapter(adapter);
    }

    /**
     * Notified when a list item is tapped.
     */
    public interface GroupCheckListener {
        void onItemChecked(String item, boolean isChecked, int position);
    }

}
