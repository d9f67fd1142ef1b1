package ui.subcontractor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.injection.ViewModelFactories;
import app.listeners.AttachmentListener;
import app.util.KeyboardUtils;
import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Shows subcontractors for one package of a project, filtered by the search box; selection is
 * reported through the attached activity.
 */
public class SubcontractorFragment extends Fragment {
    // Use the viewModel for calls to the repository
    private SubcontractorViewModel viewModel;

    // Adapter for the RecyclerView
    private SubcontractorAdapter adapter;

    /**
     * This fragment uses a listener to broadcast
     * events back to the Activity it is attached to.
     */
    private AttachmentListener actions;

    // UI (views)
    private RecyclerView recyclerView;
    private SearchView searchView;

    // Input parameters
    private String projectId;
    private String packageCode;

    // Local parameters
    private String searchQuery;

    public SubcontractorFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go in a Bundle so they survive the fragment being recreated by the system.
     */
    public static SubcontractorFragment newInstance(String projectId, String packageCode) {
        SubcontractorFragment fragment = new SubcontractorFragment();

        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("packageCode", packageCode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With no package code the list is shown empty rather than querying every subcontractor.
     */
    private void showResults(String searchQuery) {
        List<CostCode> items = null;

        if (this.packageCode != null) {
            // Matches the package code against the "officialCode" column, narrowed by the search
            // term.
            items = this.viewModel.findSubcontractors(this.projectId,
                    "officialCode", this.packageCode, searchQuery);
        }

        // The adapter and layout are set up once per view; later calls only swap the list so the divider
        // decoration is not added again.
        if (this.adapter == null) {
            this.adapter = new SubcontractorAdapter(getActivity(), this.actions,
                    items);

            this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            this.recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setHasFixedSize(true);
        } else {
            this.adapter.setItems(items);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        /**
         * Check this fragment is being attached to an activity
         * that has implemented our listener interface
         */
        if (context instanceof AttachmentListener) {
            this.actions = (AttachmentListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement TradePackageActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_subcontractor,
                container, false);

        // Create the view model factory
        SubcontractorViewModelFactory viewModelFactory = ViewModelFactories
                .createStatusViewModel(getActivity());

        // Create the view model
        this.viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(SubcontractorViewModel.class);

        // Get the arguments
        if (this.getArguments() != null) {
            this.projectId = this.getArguments().getString("projectId");
            this.packageCode = this.getArguments().getString("packageCode");
        }

        // Views
        this.recyclerView = view.findViewById(
                R.id.subcontractor_list_recycler_view);

        this.searchView = view.findViewById(
                R.id.subcontractor_search_view);
        // Captures any query already in the box, such as one restored with the view.
        this.searchQuery = this.searchView.getQuery().toString();

        // Set the event handlers
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchQuery = s;
                // Every keystroke re-queries the view model, so results follow the text as it is
                // typed.
                showResults(searchQuery);

                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hide the keyboard
        KeyboardUtils.hideKeyboard(requireContext(), this.searchView);

        // A recreated view gets a new adapter and layout from showResults.
        this.adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the activity reference so the fragment does not keep it after detaching.
        this.actions = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The query is reread here so the list reflects the box's current text each time this
        // runs.
        this.searchQuery = this.searchView.getQuery().toString();
        this.showResults(this.searchQuery);
    }
}
