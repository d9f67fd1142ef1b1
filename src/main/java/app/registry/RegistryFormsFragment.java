/*
 * Shows a dialog listing an optional NCR entry and a project's registry forms with per-form
 * counts, and routes taps on them. onCreateDialog reads the project from the arguments, and
 * onCreateView reads the floor plan and sets up the list, search box and view model. onResume and
 * every search change call refreshItems, which first runs loadRows to group and count registry
 * items into rows, then turns those rows into the header and section items the adapter shows.
 * onClick maps the tapped position back into those items and hands the result to the host activity
 * or opens a child dialog.
 */
package app.registry;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;

import app.listeners.ContentView;
import app.snag.attachment.ChecklistAdapter;
import app.registry2.RegistryDefinition;
import app.form2.ProjectForm;
import app.prefs.SessionPreferences;
import app.injection.ViewModelFactories;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * It passes itself to the adapter as a click listener, and onClick finds the row from the clicked
 * view's position in the layout manager.
 */
public class RegistryFormsFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Intermediate rows from loadRows, each a map with REGISTRY_CONFIG (a category title String or
     * a single RegistryItem), COUNT and PROJECT_COUNT; replaced on every load.
     */
    private List<Map<String, Object>> rows;
    private DrawingPlan floorPlan;
    private Project project;
    private RecyclerView recyclerView;
    private RegistryViewModel viewModel;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private ContentView listener;
    /**
     * Display rows handed to the adapter, each with label, value and type keys; onClick indexes
     * into this list by position, so it has to stay the list the adapter is showing.
     */
    private List<Map<String, Object>> items;
    private ChecklistAdapter adapter;
    private RegistryDefinition siteRegistry;
    private ProjectForm formsSummary;
    private SearchView searchView;
    /**
     * Latest text from the search box, read in onResume and on each text change.
     */
    private String searchQuery;
    private SessionPreferences settings;

    /**
     * Adds the child dialog under a fixed tag so a second tap while one is already showing adds
     * nothing; running pending transactions first lets findFragmentByTag see an add that was
     * committed but not yet executed.
     */
    private void showChildFragment(DialogFragment childFragment) {

        // Pop the back stack first
        getChildFragmentManager().executePendingTransactions();

        // Only add the fragment if it isn't already there
        if(getChildFragmentManager().findFragmentByTag("ViewFormsGroupWithTagsListFragment")==null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(childFragment, "ViewFormsGroupWithTagsListFragment");
            transaction.commit();
        }
    }

    /**
     * Builds rows from the complete registry items, filling in counts from three count maps and
     * merging items by title when there is no filter.
     */
    private void loadRows(String filter){

        List<RegistryItem> registryConfigs;
        registryConfigs = viewModel.getRegistryConfigsByName(project.getProjectId(), filter);

        // Three count maps keyed by registry item id, each taking the status selected in session
        // preferences; the remote map is looked up with the floor plan id, the project-area map
        // with project and plan, and the last with the project alone.
        Map<Long, Integer> remoteFormsCountsMap = viewModel.getRemoteCounts(floorPlan.getPlanId(), settings.getSelectedStatus());
        Map<Long, Integer> localProjectAreaFormsCountsMap = viewModel.getLocalCountsForProject(project.getProjectId(), floorPlan.getPlanId(), settings.getSelectedStatus());
        Map<Long, Integer> localFormsCountsMap = viewModel.getLocalCounts(project.getProjectId(), settings.getSelectedStatus());

        List<Map<String, Object>> tempRows = new ArrayList<>();

        for(int count = 0; count < registryConfigs.size(); count++){

            Map<String, Object> row;
            RegistryItem formRegistryListingModel = registryConfigs.get(count);

            // Items that are not complete are dropped and never reach the list.
            if (formRegistryListingModel.isComplete()){

                int counter = 0;
                int projectCounter = 0;

                // Items not from the cache take only the remote count and keep a project count of
                // zero, while cached items take the area count and the project-wide count from the
                // two local maps; a missing or null entry leaves a count at zero.
                if (!formRegistryListingModel.isFromCache() && remoteFormsCountsMap.containsKey(formRegistryListingModel.getId())){
                    Integer temp = remoteFormsCountsMap.get(formRegistryListingModel.getId());
                    counter = temp != null ? temp : 0;
                }else if(formRegistryListingModel.isFromCache()){
                    if (localProjectAreaFormsCountsMap.containsKey(formRegistryListingModel.getId())){
                        Integer temp = localProjectAreaFormsCountsMap.get(formRegistryListingModel.getId());
                        counter = temp != null ? temp : 0;
                    }
                    if (localFormsCountsMap.containsKey(formRegistryListingModel.getId())) {
                        Integer temp = localFormsCountsMap.get(formRegistryListingModel.getId());
                        projectCounter = temp != null ? temp : 0;
                    }
                }

                // With a search filter every item gets its own row, so search results are not
                // merged by title.
                if(filter != null && filter.length() > 0){
                    row = new HashMap<>();
                    row.put("REGISTRY_CONFIG", formRegistryListingModel);
                    row.put("COUNT", counter);
                    row.put("PROJECT_COUNT", projectCounter);
                    tempRows.add(row);
                }else {
                    // Without a filter, items sharing a title collapse into one row keyed by the
                    // title string with summed counts: two items titled Safety with counts 2 and 3
                    // give one Safety row with COUNT 5. Untitled items keep their own row holding
                    // the RegistryItem.
                    if (formRegistryListingModel.getTitle() != null) {
                        String formCategory = formRegistryListingModel.getTitle();
                        if (tempRows.size() > 0) {
                            boolean match = false;
                            for (Map<String, Object> map : tempRows) {
                                // containsValue finds the existing row whose REGISTRY_CONFIG
                                // equals this title; the put on the next line writes back the same
                                // value.
                                if (map.containsValue(formCategory)) {
                                    map.put("REGISTRY_CONFIG", formCategory);
                                    Integer temp = (Integer) map.get("COUNT");
                                    map.put("COUNT", (temp != null ? temp : 0) + counter);
                                    temp = (Integer) map.get("PROJECT_COUNT");
                                    map.put("PROJECT_COUNT", (temp != null ? temp : 0) + projectCounter);
                                    match = true;
                                }
                            }

                            if (!match) {
                                row = new HashMap<>();
                                row.put("REGISTRY_CONFIG", formCategory);
                                row.put("COUNT", counter);
                                row.put("PROJECT_COUNT", projectCounter);
                                tempRows.add(row);
                            }
                        } else {
                            row = new HashMap<>();
                            row.put("REGISTRY_CONFIG", formCategory);
                            row.put("COUNT", counter);
                            row.put("PROJECT_COUNT", projectCounter);
                            tempRows.add(row);
                        }
                    } else {
                        row = new HashMap<>();
                        row.put("REGISTRY_CONFIG", formRegistryListingModel);
                        row.put("COUNT", counter);
                        row.put("PROJECT_COUNT", projectCounter);
                        tempRows.add(row);
                    }
                }
            }
        }

        // rows is replaced by a new list, so refreshItems only reads a finished load.
        rows = new ArrayList<>();
        rows.addAll(tempRows);
    }

    /**
     * Use this factory method to create a new instance of the fragment
     * using the provided parameters.
     *
     * @return A new instance of this fragment.
     */
    public static RegistryFormsFragment newInstance(DrawingPlan floorPlan, Project project) {
        RegistryFormsFragment fragment = new RegistryFormsFragment();
        // Both objects travel as Serializable arguments so they come back when the fragment is
        // recreated; onCreateDialog reads the project and onCreateView the floor plan.
        Bundle args = new Bundle();
        args.putSerializable("floorPlan", floorPlan);
        args.putSerializable("project", project);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * label is a String for headers, the NCR entry and category titles, or a RegistryItem for a
     * single form; value is -1 for headers and the area count for sections.
     */
    private HashMap<String, Object> createRow(Object text, int value, String type){

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("label", text);
        hashMap.put("value", value);
        hashMap.put("type", type);

        return hashMap;
    }

    /**
     * Sizes the dialog to three quarters of the screen and centres it.
     */
    private void updateDialogLayout() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();

            if (window != null) {
                Point size = new Point();

                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);

                    // For example, a 1080 by 1920 display gives an 810 by 1440 dialog.
                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);

                    window.setLayout(width,height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Rebuilds items from scratch on every call; users with neither full access nor role three get
     * an empty list.
     */
    private void refreshItems(String filter){

        loadRows(filter);

        items = new ArrayList<>();

        if (settings.hasFullAccess() || settings.isRoleThree()) {

            // The selected registry id takes precedence; the summary is fetched only when no
            // registry is selected.
            if (settings.getSelectedRegistryId() != null) {
                siteRegistry = viewModel.getSiteSettings(settings.getSelectedRegistryId());
            }else if(settings.getSelectedDalroTraId() != null){
                formsSummary = viewModel.getSummary(project.getProjectId(), settings.getSelectedDalroTraId());
            }

            // NCR section, if the project shows NCRs and it matches the filter
            if(project != null) {
                if (project.isNcrVisible()) {

                    // Case-insensitive containment against the literal NCR: a filter of nc or Cr
                    // shows the entry, x hides it, and a null or empty filter always shows it.
                    if (filter == null || filter.length() == 0 || "NCR".toLowerCase().contains(filter.toLowerCase())) {

                        items.add(createRow("NCR", -1, "header"));
                        items.add(createRow("NCR", 0, "registrySection"));
                    }
                }
            }

            // Add forms section
            for (int count = 0; count < rows.size(); count++) {

                // The FORMS header is added before the first row only, so it is left out when rows
                // is empty.
                if (count == 0) {
                    items.add(createRow("FORMS", -1, "header"));
                }

                // Merged rows carry a String title and the others a RegistryItem; both become
                // registrySection items whose value is the area COUNT.
                if (rows.get(count).get("REGISTRY_CONFIG") instanceof String) {

                    Integer temp = (Integer) rows.get(count).get("COUNT");
                    int counter = temp != null ? temp : 0;

                    temp = (Integer) rows.get(count).get("PROJECT_COUNT");
                    int projectCounter = temp != null ? temp : 0;

                    // Role three users see only rows with a nonzero area or project count;
                    // everyone else sees every row.
                    if(!settings.isRoleThree() || counter != 0 || projectCounter != 0) {
                        items.add(createRow(rows.get(count).get("REGISTRY_CONFIG"), counter, "registrySection"));
                    }
                } else {

                    RegistryItem formRegistryListingModel = (RegistryItem) rows.get(count).get("REGISTRY_CONFIG");

                    Integer temp = (Integer) rows.get(count).get("COUNT");
                    int counter = temp != null ? temp : 0;

                    temp = (Integer) rows.get(count).get("PROJECT_COUNT");
                    int projectCounter = temp != null ? temp : 0;

                    if(!settings.isRoleThree() || counter != 0 || projectCounter != 0) {
                        items.add(createRow(formRegistryListingModel, counter, "registrySection"));
                    }
                }
            }
        }

        // The adapter is built once, with the registry settings and summary current at that
        // moment; later calls only swap its items.
        if(adapter == null) {
            adapter = new ChecklistAdapter(getActivity(), items, siteRegistry, formsSummary, null, this);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setItems(items);
        }
    }

    /**
     * Construct a default dialog for this instance and set its title.
     *
     * @param savedInstanceState
     * @return A dialog to display.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title reads Forms only when a project was passed in and hides NCRs; with no project
        // it falls back to the NCR and Forms title.
        if(getArguments()!=null) {
            this.project = (Project) getArguments().getSerializable("project");
        }
        if(project != null && !project.isNcrVisible()) {
            dialog.setTitle("Forms");
        } else {
            dialog.setTitle("NCR's / Forms");
        }
        if(dialog.getWindow()!=null) {
            // Don't dim what is behind the dialog
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called
     * after this.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ContentView, since onClick sends NCR and single-form
        // taps to it.
        if (context instanceof ContentView) {
            this.listener = (ContentView) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement RegistryFormsPlanActions");
        }
    }

    /**
     * Inflates the layout and sets up the list, the view model and the search box.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return A view to display.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry_forms, container, false);

        // Load settings
        settings = new SessionPreferences(getActivity());

        this.recyclerView = view.findViewById(R.id.registry_forms_recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL));

        // The view model is scoped to this fragment and built by the factory with both
        // repositories; it has to exist before onResume triggers the first refresh.
        RegistryViewModelFactory factory = ViewModelFactories.createNoteViewModel(getActivity());
        this.viewModel = new ViewModelProvider(this, factory)
                .get(RegistryViewModel.class);

        // Load floor plan
        if(getArguments()!=null) {
            this.floorPlan = (DrawingPlan) getArguments().getSerializable("floorPlan");
        }

        this.searchView = view.findViewById(R.id.registry_search_view);
        // searchQuery starts from whatever the box already holds, which may be restored text.
        searchQuery = searchView.getQuery().toString();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchText) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change reloads from the view model, so every keystroke reruns all the count
                // queries.
                searchQuery = s;
                refreshItems(searchQuery);
                return true;
            }
        });
        return view;
    }

    /**
     * Tear down.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Opens the NCR list, the forms of a category or a single registry form, depending on the
     * row that was clicked.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Get the items associated with the row clicked
        Object rowObject;

        // Without a layout manager the clicked position can't be resolved, so the click is
        // ignored.
        if(recyclerView.getLayoutManager() == null){
            return;
        }
        rowObject = items.get(recyclerView.getLayoutManager().getPosition(view)).get("label");
        if (rowObject != null) {
            // A String label is either the NCR entry, matched against the ncr string resource, or
            // a category title whose forms open in a child dialog; any other label is a
            // RegistryItem passed to the host.
            if (String.class.equals(rowObject.getClass())) {
                String str = (String) rowObject;

                // Show either NCR/Forms fragment
                if (getString(R.string.ncr).equals(str)) {
                    listener.showNcrList();
                } else {
                    showChildFragment(RegistryFormsChecklistFragment.newInstance(project.getProjectId(), floorPlan, str));
                }
            } else {
                listener.openWelsaZa((RegistryItem) rowObject);
            }
        }
    }

    /**
     * Determine if and how the dialog should adapt to a view port config change.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update the dialog layout to adapt to the activity layout change
        updateDialogLayout();
    }

    /**
     * Refreshes the list with the current search query.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the box picks up restored text, so the rebuilt list matches the query shown.
        searchQuery = searchView.getQuery().toString();
        refreshItems(searchQuery);
    }

    /**
     * Resizes the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs here because the dialog window exists by onStart; onConfigurationChanged
        // repeats it after rotation or resizing.
        updateDialogLayout();
    }
}
