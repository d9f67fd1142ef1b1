/*
 * Presents a filterable list of subcontractor cost codes for one form field. Each tap adds the
 * code to, or removes it from, the selection kept by the host activity. onAttach stores the
 * activity as a CommentListener. onViewCreated reads the title and field config from the
 * arguments, prepares the RecyclerView and shows the selection count. Each applyFilter call builds
 * a new DetailItemAdapter from the search results and the current selection. A tap travels from
 * the adapter to toggleListener and on to the activity, then comes back through updateSelection
 * and the count banner, which is checked against the field's minimum and maximum.
 */
package ui.dynamiclist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.filter.FilterableListFragment;
import app.form2.FormField;
import app.form3.WelsaZaField;
import app.listeners.CommentListener;
import model2.CostCode;

/**
 * recyclerView, dataHelper and updateSelectionBanner come from FilterableListFragment.
 */
public class DetailItemFragment extends FilterableListFragment {

    /**
     * Set in onAttach, which runs before onViewCreated, so the banner and toggle code can use it.
     */
    private CommentListener actions;
    private String                             title;
    private FormField config;
    private DetailItemAdapter adapter;
    /**
     * isChecked is the box state before the tap. An unchecked row is being selected, so its label
     * is added; a checked row is being cleared, so it is removed.
     */
    private final OnDetailToggleListener toggleListener = new OnDetailToggleListener() {

        @Override
        public void onToggle(final String item, boolean isChecked, int position) {

            if (!isChecked) {
                actions.addSubcontractorCode(config, item);
            } else {
                actions.removeSubcontractorCode(config, item);
            }

            // The new key list and the count are read back from the activity instead of being
            // derived here, so the row and the banner show the stored selection.
            adapter.updateSelection(actions.getSelectedSubcontractorCodes(config), position);
            // update the banner
            updateSelectionBanner(actions.getSubcontractorCodeSelectionCount(config), config.getFieldMin(), config.getFieldMax());
        }
    };

    /**
     * The arguments go into a Bundle so they survive the fragment being recreated. This class
     * reads back only "title" and "configField".
     */
    public static DetailItemFragment newInstance(final String title, final FormField config, final WelsaZaField registryField) {
        DetailItemFragment instance = new DetailItemFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("configField", config);
        args.putSerializable("formField", registryField);
        instance.setArguments(args);
        return instance;
    }

    public DetailItemFragment() {
        super();
    }

    /** we need the fragment to be able to communicate with the active activity **/
    @Override
    public void onAttach(Context context) {
        // The cast fails for a host that is not a CommentListener, and the ClassCastException is
        // thrown again with the host's name, so such a host stops at attach time.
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
        // title is set in onViewCreated, which runs before onResume, so the pushed title is the
        // one from the arguments.
        actions.setScreenTitle(this.title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the passed arguments (if any)
        if(getArguments() != null) {
            this.title  = getArguments().getString("title");
            // config is used without a null check in the banner call below and in every toggle, so
            // the fragment must be created with arguments that carry it, as newInstance does.
            this.config = (FormField) getArguments().getSerializable("configField");
        }


        // set up the list
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a vertical divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        // Tells RecyclerView that adapter changes never resize the list view itself, so row
        // rebinds do not trigger a relayout of the container.
        recyclerView.setHasFixedSize(true);

        // update the banner
        updateSelectionBanner(actions.getSubcontractorCodeSelectionCount(config), config.getFieldMin(), config.getFieldMax());
    }

    @Override
    protected void applyFilter(final String filter) {
        // Searches trade packages matching the filter text, with "2" passed as the third argument.
        List<CostCode> list = dataHelper.searchTradePackages(actions.getDataSource(), filter, "2");
        // A new adapter replaces the old one on each filter, taking the activity's current
        // selection, so rows reflect earlier toggles without any state being carried over.
        this.adapter = new DetailItemAdapter(getActivity(), list, actions.getSelectedSubcontractorCodes(config), toggleListener);
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Implemented by toggleListener. The adapter calls it with the row label, the prior checked
     * state and the row's position.
     */
    public interface OnDetailToggleListener {
        void onToggle(String item, boolean isChecked, int position);
    }

}
