/*
 * Shows a filterable, multi-select list of a registry field's items and keeps the selection in the
 * host activity. The base FilterableListFragment supplies the recycler view, the data helper and
 * the selection banner. applyFilter rebuilds the adapter from a search each time the filter is
 * applied. Taps come back through itemCheckedListener, which adds or removes the item text in the
 * host, then refreshes the adapter row and the banner. The host is captured in onAttach as an
 * ItemPresenter.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.filter.FilterableListFragment;
import app.listeners.ItemPresenter;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import app.registry2.RegistryFieldItem;

import java.util.List;

public class WelsaZaDynamicListFragment extends FilterableListFragment {

    private String title;
    private ConfigField configField;
    private WelsaZaField formField;
    private ItemPresenter callbacks;
    private SelectableListAdapter adapter;

    public static WelsaZaDynamicListFragment newInstance(String title, ConfigField configField, WelsaZaField formField, int position) {
        WelsaZaDynamicListFragment fragment = new WelsaZaDynamicListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("configField", configField);
        args.putSerializable("formField", formField);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (ItemPresenter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WelsaZaDynamicListActions");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // title is read from the arguments in onViewCreated, which runs before onResume, so the
        // host receives the stored title.
        callbacks.setScreenTitle(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            configField = (ConfigField) getArguments().getSerializable("configField");
            formField = (WelsaZaField) getArguments().getSerializable("formField");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        // The banner compares the count with the field's minimum and maximum; a null selection
        // from the host counts as zero.
        updateSelectionBanner(
                callbacks.getSelectedItems(configField, formField) == null ? 0 : callbacks.getSelectedItems(configField, formField).size(),
                configField.getFieldMin(),
                configField.getFieldMax());
    }

    @Override
    protected void applyFilter(String option) {
        // A new adapter is built on every filter, so its selection is read from the host at that
        // moment rather than carried over from the previous adapter.
        List<RegistryFieldItem> items = dataHelper.searchFieldListItems(configField.getId(), option);
        adapter = new SelectableListAdapter(getContext(),items, callbacks.getSelectedItems(configField, formField), itemCheckedListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The flag is the state before the tap. If it was unchecked the item is added, otherwise
     * removed. The adapter and banner are then refreshed from the host's stored selection.
     */
    private final OnItemCheckedListener itemCheckedListener = new OnItemCheckedListener() {
        @Override
        public void onItemChecked(RegistryFieldItem item, boolean isChecked, int position) {
            if (!isChecked) {
                callbacks.addSelectedItem(configField, formField, item.getItemText());
            } else {
                callbacks.removeSelectedItem(configField, formField, item.getItemText());
            }
            // Passing the tapped row's position rebinds only that row. Example: with A selected,
            // tapping unchecked B adds it, the host returns A and B, and the banner count becomes
            // 2.
            adapter.updateSelection(callbacks.getSelectedItems(configField, formField), position);
            int selected = callbacks.getSelectedItems(configField, formField) == null ? 0 : callbacks.getSelectedItems(configField, formField).size();
            updateSelectionBanner(selected, configField.getFieldMin(), configField.getFieldMax());
        }
    };

    /**
     * Implemented by itemCheckedListener and called from SelectableListAdapter rows with the item,
     * its checked state from before the tap and the row position.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(RegistryFieldItem fieldListItem, boolean checked, int position);
    }

}
