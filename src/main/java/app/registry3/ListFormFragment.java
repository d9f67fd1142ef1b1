/*
 * Lists a project's signees and lets the user tick names, storing them through the host's
 * ItemPresenter list-selection calls. newInstance packs the arguments and onAttach takes the host
 * as callbacks. onViewCreated reads title and field config, prepares the RecyclerView and shows
 * the banner, and applyFilter loads signees and installs a new ItemAdapter. Each tap runs the
 * listener, which adds or removes the signee name, hands the fresh selection to the adapter and
 * updates the banner with the field's limits.
 */
package app.registry3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.filter.FilterableListFragment;
import app.listeners.ItemPresenter;
import app.model.WelsaZaField;
import app.registry2.ConfigField;

import model2.Signee;

/**
 * A list fragment for displaying and selecting signees.
 */
public class ListFormFragment extends FilterableListFragment {

    private static final String TAG = ListFormFragment.class.getSimpleName();
    private String title;
    /**
     * Set from the arguments in onViewCreated and passed to every selection call, so newInstance
     * must be given one.
     */
    private ConfigField formConfig;
    private ItemPresenter callbacks;
    private ItemAdapter adapter;

    /**
     * Instantiates a new list fragment.
     *
     * @param title - the modal's title
     * @param formConfig - the form field configuration
     * @param formField - the form field being processed
     * @return a new instance of this fragment
     */
    public static ListFormFragment newInstance(String title,
                                               ConfigField formConfig,
                                               WelsaZaField formField,
                                               int userId) {
        ListFormFragment fragment = new ListFormFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putSerializable("configField", formConfig);
        arguments.putSerializable("formField", formField);
        // The userId parameter is stored under the "position" key.
        arguments.putInt("position", userId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the host, so a host lacking ItemPresenter fails on
            // attach.
            callbacks = (ItemPresenter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WelsaZaDynamicListActions");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Reapplied on each resume so the title is restored when this screen returns.
        callbacks.setScreenTitle(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // formConfig must end up non-null, since the banner call below reads its minimum and
        // maximum.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            formConfig = (ConfigField)getArguments().getSerializable("configField");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        // Shows the stored count against the field's limits before any tap.
        updateSelectionBanner(
                callbacks.getListSelectedCount(formConfig),
                formConfig.getFieldMin(),
                formConfig.getFieldMax()
        );
    }

    /**
     * Anonymous listener class for when an item is checked
     */
    private final ItemCheckListener listener = new ItemCheckListener() {
        @Override
        public void onItemChecked(Signee signee, boolean isChecked, int position) {
            // isChecked is the state before the tap, so an unticked name is added and a ticked one
            // removed.
            if (!isChecked) {
                callbacks.addListSelection(formConfig, signee.getSigneeName());
            } else {
                callbacks.removeListSelection(formConfig, signee.getSigneeName());
            }
            // The selection is read back from callbacks; ItemAdapter then rebinds all rows.
            adapter.updateSelection(
                    callbacks.getListSelectedItems(formConfig),
                    position
            );
            updateSelectionBanner(
                    callbacks.getListSelectedCount(formConfig),
                    formConfig.getFieldMin(),
                    formConfig.getFieldMax()
            );
        }
    };

    @Override
    protected void applyFilter(String filter) {
        // Loads the project's signees narrowed by the filter text.
        List<Signee> items = dataHelper.getSignees(
                callbacks.getProjectId(),
                filter
        );
        // A new adapter per filter, so positions from the listener match the current list.
        adapter = new ItemAdapter(getContext(), items, callbacks.getListSelectedItems(formConfig), listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Notified when a list item is tapped.
     */
    public interface ItemCheckListener {
        void onItemChecked(Signee item, boolean isChecked, int position);
    }

}
