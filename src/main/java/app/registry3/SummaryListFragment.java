/*
 * Lists a project's cost codes by subcontractor and lets the user tick them, storing the keys
 * through the host's ItemPresenter summary-selection calls. onViewCreated reads the arguments from
 * newInstance, sets up the RecyclerView and shows the banner. applyFilter searches trade packages
 * and installs a new SummaryAdapter. Each tap runs the listener, which adds or removes the key,
 * gives the adapter the refreshed selection and updates the banner against the field's minimum and
 * maximum.
 */
package app.registry3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.filter.FilterableListFragment;
import app.listeners.ItemPresenter;
import app.model.WelsaZaField;
import app.registry2.ConfigField;

import model2.CostCode;

/**
 * A list fragment for displaying and selecting cost codes by subcontractor.
 */
public class SummaryListFragment extends FilterableListFragment {

    private String title;
    /**
     * Read from the arguments in onViewCreated and passed to every selection call.
     */
    private ConfigField formConfig;
    private ItemPresenter callbacks;
    private SummaryAdapter adapter;

    /**
     * Instantiates a new list fragment.
     *
     * @param title - the modal's titles
     * @param formConfig - the form field configuration
     * @param formField - the form field being processed
     * @return a new instance of this fragment
     */
    public static SummaryListFragment newInstance(String title,
                                                  ConfigField formConfig,
                                                  WelsaZaField formField) {
        SummaryListFragment fragment = new SummaryListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putSerializable("configField", formConfig);
        arguments.putSerializable("formField", formField);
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
        super.onResume();
        // Reapplied on each resume so the title returns with this screen.
        callbacks.setScreenTitle(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // formConfig must end up non-null, since the banner call below reads its limits.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            formConfig = (ConfigField)getArguments().getSerializable("configField");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        // Shows the stored count against the field's limits before any tap.
        updateSelectionBanner(
                callbacks.getSummarySelectedCount(formConfig),
                formConfig.getFieldMin(),
                formConfig.getFieldMax()
        );
    }

    /**
     * Anonymous listener class for when an item is checked
     */
    private final SummaryCheckListener listener = new SummaryCheckListener() {
        @Override
        public void onItemChecked(String key, boolean isChecked, int position) {
            // isChecked is the state before the tap, so an unticked key is added and a ticked one
            // removed.
            if (!isChecked) {
                callbacks.addSummarySelection(formConfig, key);
            } else {
                callbacks.removeSummarySelection(formConfig, key);
            }
            // The selection is read back from callbacks so the adapter mirrors what the host
            // stored.
            adapter.updateSelection(
                    callbacks.getSummarySelectedItems(formConfig),
                    position
            );
            updateSelectionBanner(
                    callbacks.getSummarySelectedCount(formConfig),
                    formConfig.getFieldMin(),
                    formConfig.getFieldMax()
            );
        }
    };

    @Override
    protected void applyFilter(String filter) {
        // Searches the project's trade packages with the filter text and the literal "2" as the
        // third argument.
        List<CostCode> items = dataHelper.searchTradePackages(
                callbacks.getProjectId(),
                filter,
                "2"
        );
        // A new adapter per filter, so listener positions refer to this list.
        adapter = new SummaryAdapter(
                getContext(),
                items,
                callbacks.getSummarySelectedItems(formConfig),
                listener
        );
        recyclerView.setAdapter(adapter);
    }

    /**
     * Notified when a list item is tapped.
     */
    public interface SummaryCheckListener {
        void onItemChecked(String item, boolean isChecked, int position);
    }

}
