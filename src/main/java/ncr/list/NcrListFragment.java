package ncr.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model2.DrawingPlan;
import model2.SnagLocation;

import app.ncr2.NcrFilter;
import app.ncr2.Ncr;

import listeners.NcrListActions;

import app.prefs.SessionPreferences;
import app.database.RegistryDatabase;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Lists the project NCRs.
 */
public class NcrListFragment extends Fragment {

    /**
     * Created in onCreateView, so reload must not run before the view exists.
     */
    private RegistryDatabase dataSource;
    private TextView noNcrsView;
    private NcrListAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private SessionPreferences settings;
    private NcrListActions actions;
    private List<Map<String, Object>> sections;
    private List<Ncr> ncrs;
    private NcrFilter statusFilter;
    private String searchText;
    private SnagLocation project;
    private String projectField1;
    private String projectField2;
    private String projectField3;
    private String projectField4;
    private String categoryName;


    // --------------------------------------------------------------------------------------------
    // Empty message
    // --------------------------------------------------------------------------------------------

    private String emptyMessage() {
        String returnString;

        // Returns one message per NcrFilter value, with a generic message for any other value.
        switch (settings.getChecklistTableViewOption2(actions.getCategoryName())) {
            case FORMAL:
                returnString = "No Formal\nNCR's\nfound";
                break;

            case INFORMAL:
                returnString = "No Informal\nNCR's\nfound";
                break;

            case NO_ACTION_REQUIRED:
                returnString = "No NCR's\nNo Action Required\nfound";
                break;

            case CLOSED:
                returnString = "No Closed\nNCR's\nfound";
                break;

            default:
                returnString = "No NCR's\nfound";
        }
        return returnString;
    }

    // --------------------------------------------------------------------------------------------
    // Set up list
    // --------------------------------------------------------------------------------------------

    private List<Map<String, Object>> buildSections() {
        List<Map<String, Object>> mainItems;

        // Four-digit year here, unlike the two-digit list rows, so date group headers read as
        // 05/03/2024.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        // Allocate the groups by header
        Map<String, Map<String, Object>> itemMap = new HashMap<>();

        // For each NCR
        String header;
        // Each NCR goes into the group keyed by its header text, so NCRs with equal headers share
        // one group whatever their order.
        for (Ncr ncr : ncrs) {
            // Get the grouping header
            header = dataSource.formatGroupValue(ncr,settings.getNcrTableGroupingOption(actions.getCategoryName()), dateFormat);

            // Get item from group names
            Map<String, Object> group = itemMap.get(header);

            // If no group entry
            if (group == null) {
                // Create a entry for this
                group = new HashMap<>();
                // Keys "Category" and "NcrItems" are what reload reads back when flattening the
                // sections.
                group.put("Category", header);
                group.put("NcrItems", new ArrayList<Ncr>());
                itemMap.put(header, group);
            }
            ((List<Ncr>) group.get("NcrItems")).add(ncr);
        }

        // Get a list of the items in the hash map just created
        ArrayList<Map<String, Object>> allItems = new ArrayList<>(itemMap.values());

        // Sort the group items
        mainItems = dataSource.sortNcrItemsByField(allItems, settings.getNcrTableGroupingOption(actions.getCategoryName()), settings.getNcrTableSortingOption(actions.getCategoryName()), dateFormat);

        return mainItems;
    }

    // --------------------------------------------------------------------------------------------
    // Get header item
    // --------------------------------------------------------------------------------------------

    private HashMap<String, Object> headerItem(String name) {
        // Header rows carry their title under "label" and "type" "header", matching what the
        // adapter checks.
        HashMap<String, Object> item = new HashMap<>();
        item.put("label", name);
        item.put("type", "header");
        return item;
    }
    // --------------------------------------------------------------------------------------------
    // Get section item
    // --------------------------------------------------------------------------------------------

    private Map<String, Object> sectionItem(Ncr ncr) {
        // Any type other than "header" is shown as an NCR row; "section" is only a marker.
        Map<String, Object> item = new HashMap<>();
        item.put("label", ncr);
        item.put("type", "section");
        return item;
    }

    // ----------------------------------------------------------------------------------------
    // Set search text
    // ----------------------------------------------------------------------------------------

    private void setSearchText(String s) {
        searchText = s;
    }

    // --------------------------------------------------------------------------------------------
    // Show or hide the empty message
    // --------------------------------------------------------------------------------------------

    private void updateEmptyState(int count) {
        if (count == 0) {
            noNcrsView.setText(emptyMessage());
            noNcrsView.setVisibility(View.VISIBLE);
        } else {
            noNcrsView.setVisibility(View.GONE);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Get search text
    // --------------------------------------------------------------------------------------------

    public String getSearchText() {
        return searchText;
    }

    // --------------------------------------------------------------------------------------------
    // Update list
    // --------------------------------------------------------------------------------------------

    public void reload(String aSearchText) {
        if (project != null) {
            projectField1 = project.getLocationA();
            projectField2 = project.getLocationB();
            projectField3 = project.getLocationC();
            projectField4 = project.getLocationD();
            DrawingPlan plan = dataSource.getFloorPlanById(project.getFloorplan());
            // categoryName keeps its previous value when the plan is not found.
            if(plan != null)
                categoryName = plan.getPlanId();
        }
        
        // Allocate the list of NCR's
        List<Map<String, Object>> listItems = new ArrayList<>();

        // Get the NCR's
        ncrs = actions.getCachedNcrs();
        // A cached list skips the database query, so the search text is not applied on this path.
        if (ncrs != null) {
            // Set the cache
            actions.setCachedNcrs(ncrs);

            // Build the sections
            sections = buildSections();
        } else {
            // Database path: the search text, status filter and session selections all narrow the
            // query.
            List<Ncr> loadedNcrs = dataSource.searchNcrItems(
                    actions.getCategoryName(),
                    aSearchText,
                    statusFilter,
                    settings.getNcrTableGroupingOption(actions.getCategoryName()),
                    settings.getNcrTableSortingOption(actions.getCategoryName()),
                    settings.getSelectedOriginator(),
                    settings.getSelectedSubcontractor(),
                    settings.getSelectedPackage(),
                    projectField1,
                    projectField2,
                    projectField3,
                    projectField4,
                    categoryName
            );

            // Set the cache
            actions.setCachedNcrs(loadedNcrs);

            // Build the sections
            sections = dataSource.groupNcrItemsByCategory(loadedNcrs, settings.getNcrTableGroupingOption(actions.getCategoryName()), settings.getNcrTableSortingOption(actions.getCategoryName()));
        }

        // Build up the list
        for (Map<String, Object> theList : sections) {
            // Add the header
            listItems.add(headerItem((String) theList.get("Category")));

            // Allocate the list of NCR's
            List<Ncr> itemsList;

            // Get the section items
            itemsList = (ArrayList<Ncr>) theList.get("NcrItems");

            // For each section item
            if (itemsList != null) {
                // Sections with a null item list still add their header, so a header with no rows
                // can appear.
                for (Ncr ncr : itemsList) {
                    // Add the section item
                    listItems.add(sectionItem(ncr));
                }
            }
        }

        // Show the empty message if no items were found
        updateEmptyState(listItems.size());

        // Create and set adapter
        if (adapter == null) {
            // The adapter is created once; later reloads replace its rows, and set the adapter on
            // a recreated view.
            adapter = new NcrListAdapter(getActivity(), actions, listItems);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(listItems);
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // On attach
    // --------------------------------------------------------------------------------------------

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement NcrListActions; any other host fails fast when attached.
        if (context instanceof NcrListActions) {
            actions = (NcrListActions) context;
        } else {
            // Context is not an instance of NcrListActions
            throw new RuntimeException(context.toString() +
                    " must implement NcrListActions");
        }
    }

    // --------------------------------------------------------------------------------------------
    // On create view
    // --------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ncr_list, container, false);

        // Get the preferences
        settings = new SessionPreferences(getActivity());

        // Create the data source object
        dataSource = new RegistryDatabase(getActivity());

        // Get the no items view
        noNcrsView = view.findViewById(R.id.fragment_ncr_list_no_ncrs_message);

        // Get the recycler View
        recyclerView = view.findViewById(R.id.ncr_list_recycler_view);

        // Set the recycler View's layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add a line separator
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // Improve performance
        recyclerView.setHasFixedSize(true);

        // Get the search view
        searchView = view.findViewById(R.id.ncr_search_view);

        // Save the search string
        setSearchText(searchView.getQuery().toString());

        // Set up the search view
        setupSearchView();

        // Set the fragments listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Save the search string
                setSearchText(s);

                // Refresh the list
                reload(getSearchText());
                // Every keystroke triggers a full reload, and returning true marks the change as
                // handled.
                return true;
            }
        });
        return view;
    }

    // --------------------------------------------------------------------------------------------
    // Release the actions listener
    // --------------------------------------------------------------------------------------------

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped when detached, so calls using actions after this point would throw.
        actions = null;
    }
    
    // --------------------------------------------------------------------------------------------
    // Reload the filter and the list
    // --------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        // Sets the project and status filter before reloading, because reload reads both.
        super.onResume();

        // Set the project
        project = actions.getSnagLocation();

        // Get the stored filter for this category
        statusFilter = settings.getChecklistTableViewOption2(actions.getCategoryName());

        // If there is a project
        if (project != null) {
            // If there is a stored status
            if (settings.getSelectedNcrStatus() != null) {
                // If the filter is formal
                if (settings.getSelectedNcrStatus().equals(getString(R.string.formal))) {
                    // Filter by formal
                    statusFilter = NcrFilter.FORMAL;
                } else if (settings.getSelectedNcrStatus().equals(getString(R.string.informal))) {
                    // Filter by informal
                    statusFilter = NcrFilter.INFORMAL;
                } else if (settings.getSelectedNcrStatus().equals(getString(R.string.no_action_required))) {
                    // Filter by no action required
                    statusFilter = NcrFilter.NO_ACTION_REQUIRED;
                } else if (settings.getSelectedNcrStatus().equals(getString(R.string.closed))) {
                    // Filter by closed
                    statusFilter = NcrFilter.CLOSED;
                }
            }
        }

        // Save the search text
        setSearchText(searchView.getQuery().toString());

        // Refresh the list
        reload(getSearchText());
    }

    // --------------------------------------------------------------------------------------------
    // Set up search view
    // --------------------------------------------------------------------------------------------

    public void setupSearchView() {
        // Tapping anywhere on the search view expands it instead of only the icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        searchView.setVisibility(View.VISIBLE);
    }
}
