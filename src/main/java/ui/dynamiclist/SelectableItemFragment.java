/*
 * Hosts a filterable list of signees for one form field, where each tap adds the signee's name to,
 * or removes it from, the selection kept by the host activity. onAttach stores the activity as a
 * CommentListener. onViewCreated reads the title and config and sets up the list and the count
 * banner. Each applyFilter call builds a new SelectableItemAdapter from the matching signees and
 * the current selection. After each toggle, the adapter row and the banner are refreshed from
 * values read back from the activity.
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
import model2.Signee;

/**
 * recyclerView, dataHelper and updateSelectionBanner come from FilterableListFragment.
 */
public class SelectableItemFragment extends FilterableListFragment {

    private CommentListener                     actions;
    private String                             title;
    private FormField                          config;
    private SelectableItemAdapter              adapter;
    /**
     * isChecked is the row state before the tap. Unchecked adds the signee's name and checked
     * removes it, and then the new selection and count are read back from the activity.
     */
    private final OnItemToggleListener toggleListener = new OnItemToggleListener() {
        @Override
        public void onToggle(Signee item, boolean isChecked, int position) {
            if (!isChecked) {
                actions.addSignee(config, item.getSigneeName());
            } else {
                actions.removeSignee(config, item.getSigneeName());
            }
            adapter.updateSelection(actions.getSelectedSignees(config), position);
            // update the banner
            updateSelectionBanner(actions.getSigneeSelectionCount(config), config.getFieldMin(), config.getFieldMax());
        }
    };

    /**
     * Unlike the other list fragments, this one also stores an int under "position". Only "title"
     * and "configField" are read back here.
     */
    public static SelectableItemFragment newInstance(final String title, final FormField config, final WelsaZaField registryField, final int position) {
        SelectableItemFragment instance = new SelectableItemFragment();
        Bundle                 args     = new Bundle();
        args.putString("title", title);
        args.putSerializable("configField", config);
        args.putSerializable("formField", registryField);
        args.putInt("position", position);
        instance.setArguments(args);
        return instance;
    }

    public SelectableItemFragment() {
        super();
    }

    /** we need the fragment to be able to communicate with the active activity **/
    @Override
    public void onAttach(Context context) {
        // actions is assigned just after this call, so it is ready before onViewCreated. A host
        // that is not a CommentListener fails here with a ClassCastException.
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
        // title is set in onViewCreated, which always runs before onResume.
        actions.setScreenTitle(this.title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the passed arguments (if any)
        if(getArguments() != null) {
            this.title  = getArguments().getString("title");
            // config is used without a null check for the banner and in every toggle, so the
            // arguments from newInstance are required.
            this.config = (FormField) getArguments().getSerializable("configField");
        }

        // set up the list
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        // Adapter updates never resize the list view itself, so no container relayout is needed on
        // each rebind.
        recyclerView.setHasFixedSize(true);

        // update the banner
        updateSelectionBanner(actions.getSigneeSelectionCount(config), config.getFieldMin(), config.getFieldMax());
    }

    @Override
    protected void applyFilter(final String filter) {
        // Fetches signees matching the filter text from the activity's data source.
        List<Signee> list = dataHelper.getSignees(actions.getDataSource(), filter);
        // A new adapter is built with the current selected names, so rows reflect earlier toggles
        // after each filter.
        this.adapter = new SelectableItemAdapter(getActivity(), list, actions.getSelectedSignees(config), toggleListener);
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * The item parameter is a Signee, not a label string as in the cost code lists.
     */
    public interface OnItemToggleListener {
        void onToggle(Signee item, boolean isChecked, int position);
    }
}
