/*
 * Multi-select list screen for one form field. applyFilter loads the field's items from dataHelper
 * for the filter text, and the host, through CommentListener, holds the selected values. The
 * title, configField and formField arguments are read in onViewCreated. Each tap adds or removes a
 * value through the host, redraws that row from the host's updated list and refreshes the banner
 * with the selected count against the field's minimum and maximum.
 */
package app.ui.welsaza;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.filter.FilterableListFragment;
import app.form2.FormField;
import app.form2.DalroTraItem;
import app.form3.WelsaZaField;
import app.listeners.CommentListener;

public class DynamicListFragment extends FilterableListFragment {

    private String title;
    private FormField configField;
    private WelsaZaField formField;
    private CommentListener actions;
    private DynamicListAdapter adapter;

    /**
     * isSelected is the row's state before the tap, so an unticked row is added and a ticked row
     * removed. The list is then fetched again from the host so the adapter shows the stored
     * selection.
     */
    private final SelectionListener listener = new SelectionListener() {
        @Override
        public void onSelectionChanged(DalroTraItem item, boolean isSelected, int position) {

            if (!isSelected) {
                actions.addSelectedValue(configField, formField, item.getItemText());
            } else {
                actions.removeSelectedValue(configField, formField, item.getItemText());
            }

            adapter.refreshSelection(actions.getSelectedValues(configField, formField), position);

            // A null selection counts as zero.
            int selected = actions.getSelectedValues(configField, formField) == null ? 0 : actions.getSelectedValues(configField, formField).size();
            updateSelectionBanner(selected,configField.getFieldMin(), configField.getFieldMax());
        }
    };

    /**
     * Packs the arguments into a Bundle so they survive the fragment being recreated.
     */
    public static DynamicListFragment newInstance(String title, FormField configField, WelsaZaField formField, int position) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("configField", configField);
        args.putSerializable("formField", formField);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            this.actions = (CommentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement DalroTraFormDynamicListActions");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the title on every resume, so it comes back after another screen has changed it.
        this.actions.setScreenTitle(this.title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments configField stays null and the banner update below dereferences it, so
        // the fragment must be made through newInstance.
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.configField = (FormField) getArguments().getSerializable("configField");

            this.formField = (WelsaZaField) getArguments().getSerializable("formField");
        }

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setHasFixedSize(true);

        int selected = this.actions.getSelectedValues(this.configField, this.formField) == null ? 0 : this.actions.getSelectedValues(this.configField, this.formField).size();
        updateSelectionBanner(selected,this.configField.getFieldMin(), this.configField.getFieldMax());
    }

    @Override
    protected void applyFilter(@NonNull final String text) {
        // Each filter text gets a new adapter holding the current selection; the adapter field
        // used by the listener is set here.
        List<DalroTraItem> items = this.dataHelper.searchHubFieldListItems(this.configField.getRowId(), text);
        this.adapter = new DynamicListAdapter(getContext(), items, this.actions.getSelectedValues(this.configField, this.formField), listener);
        this.recyclerView.setAdapter(adapter);
    }

    public interface SelectionListener {
        void onSelectionChanged(DalroTraItem item, boolean isSelected, int position);
    }
}
