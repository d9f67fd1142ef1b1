/*
 * Shows one registry's forms as a list of category header rows, each followed by its form rows,
 * and rebuilds the list whenever the search text changes or the fragment resumes. loadForms reads
 * the registry, project, optional snag location and any preloaded form list from the host
 * activity's intent. If forms were preloaded, buildGroupedForms groups and sorts them in memory;
 * otherwise the database searches and groups them using the stored grouping, sorting and filter
 * preferences. Each form row also gets its long title, comment and file counts, a GPS flag and a
 * reminder flag. The helpers are created in onCreate and the views in onCreateView, and both must
 * exist before loadForms runs.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.registry5.WelsaZaAdapter;
import app.database.RegistryDatabase;
import app.form.FormColumn;
import app.listeners.StatusView;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;
import app.prefs.SessionPreferences;
import model2.CostCode;
import model2.DrawingPlan;
import model2.SnagLocation;
import app.registry2.RegistryDefinition;
import app.util.AppLog;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * A fragment representing a list of Registry Forms.
 */
public class RegistryListFragment extends Fragment {

    // The fragment's RecyclerView.
    private RecyclerView recyclerView;
    /**
     * Shows the host's last-updated time; it is hidden when the host reports the epoch.
     */
    private TextView lastUpdatedText;

    private SearchView searchView;

    /**
     * Preference helper that holds the grouping and sorting options, per registry and project, and
     * the currently selected filters.
     */
    private SessionPreferences registryDataHelper;
    /**
     * Database helper behind every search, grouping, count and field lookup in this fragment.
     */
    private RegistryDatabase registryStore;

    /**
     * Last search text seen, kept in step with the search view so onResume can reload with it.
     */
    private String query;
    // working params
    private String projectId;
    /**
     * Drawing looked up from the snag location's floorplan. It is null when the intent carries no
     * LOCATION extra.
     */
    private DrawingPlan pinpointLocation;
    private RegistryDefinition registry;
    /**
     * Forms preloaded by the host activity, or null when the list must be searched from the
     * database.
     */
    private List<WelsaZa> registryForms;

    // The fragment's list adapter
    private WelsaZaAdapter listAdapter;

    // Required interface for hosting activities
    private StatusView actions;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RegistryListFragment() {
    }

    /**
     * Loads the forms, taking into consideration the user's search query, the
     * grouping and sorting options and user-selected filters, and shows them in
     * the list.
     * <p>
     * The list adapter is created on the first invocation; on subsequent
     * invocations the existing adapter receives the new entries.
     *
     * @param searchText the text to filter the forms by
     */
    public void loadForms(String searchText) {
        // Runs first and calls the host through actions, so loadForms may only be called while the
        // fragment is attached.
        updateLastUpdated();

        // **************************************************************************
        // The raw forms are
        // materials to be processed and sorted in grouped batches.
        // theForms = any preloaded forms passed in by the host activity
        // theGroupedForms = the sorted batches of forms
        List<Map<String,Object>> theGroupedForms;
        // the list entries comprise headers and forms (single-form-reference rows).
        List<Map<String,Object>> theFormEntries =  new ArrayList<>();

        // The intent extras are read again on every call, so each reload uses the host's current
        // intent.
        SnagLocation snagLocation = (SnagLocation) requireActivity().getIntent().getSerializableExtra("LOCATION"); // filter-by Pinpoint location-sensitive
        registry = (RegistryDefinition) requireActivity().getIntent().getSerializableExtra("REGISTRY"); // filter-by this registry of interest...
        projectId = requireActivity().getIntent().getStringExtra("PROJECT_ID"); // ...in this project...
        boolean excludeForms =  requireActivity().getIntent().getBooleanExtra("EXCLUDE_PINPOINT_REGISTRY", false); // ...excluding or else including Pinpoint location-specific forms?
        // Reset on every call so that a drawing from an earlier load does not carry over when
        // LOCATION is absent.
        pinpointLocation = null;
        if(null != snagLocation) pinpointLocation = registryStore.getFloorPlanById(snagLocation.getFloorplan());// ...in this drawing.

        // Unchecked cast of the serialized extra. It is null when the host passed no preloaded
        // list, and that choice picks the branch below.
        ArrayList<WelsaZa> theForms = (ArrayList<WelsaZa>) requireActivity().getIntent().getSerializableExtra("REGISTRY_FORM_LIST_FROM_PINPOINT"); // any preloaded list of RegistryForms...
        registryForms = theForms;
        // The preloaded path ignores searchText and the selected filters. It only groups and sorts
        // the forms it was given.
        if(null != registryForms){
            // pass the preloaded forms to the host activity
            actions.setRegistryForms(registryForms);
            // Grouping uses the fields set above (registry, projectId, pinpointLocation,
            // registryForms), so those assignments must come first.
            theGroupedForms = buildGroupedForms();
        }
        else{
            FormColumn groupingOption = registryDataHelper.getRegistryTableGroupingOption(registry.getRegistryId(),registry.getProjectId());
            FormColumn sortingOption = registryDataHelper.getRegistryTableSortingOption(registry.getRegistryId(), registry.getProjectId());

            // The database search combines the text query, the location, the status, originator,
            // subcontractor and package filters, and the exclude flag. The grouping and sorting
            // options are passed in as well.
            List<WelsaZa> theFormList = registryStore.searchRegistryForms(projectId, registry, pinpointLocation,
            groupingOption, sortingOption, searchText, snagLocation, registryDataHelper.getSelectedStatus(),
            registryDataHelper.getSelectedOriginator(), registryDataHelper.getSelectedSubcontractor(),registryDataHelper.getSelectedPackage(),excludeForms);
            actions.setRegistryForms(theFormList);
            // The grouping and sorting options are read from preferences again here, and they are
            // the same values as the local variables above.
            theGroupedForms = registryStore.groupRegistryFormsByCategory(theFormList, projectId, registry, pinpointLocation,
                    registryDataHelper.getRegistryTableGroupingOption(registry.getRegistryId(), registry.getProjectId()),
                    registryDataHelper.getRegistryTableSortingOption(registry.getRegistryId(), registry.getProjectId()));
        }

        // Comment and file counts are built once for all forms and keyed by row id, so each row
        // needs only a map lookup. Forms missing from a map count as 0.
        Map<Long, Integer> commentCountMap    = registryStore.countCommentsByForm();
        Map<Long, Integer> commentFileCountMap = registryStore.countFormFilesByForm();
        // The registry names which field holds the long title, and that field's value for each
        // form is loaded keyed by row id.
        String longFieldId  = registry.getLongTitleFieldId();
        Map<Long, WelsaZaField> theLongFields = registryStore.getWelsaZaFields(projectId,longFieldId);

        // GPS capture fields, keyed by form row id, decide which rows get the GPS flag.
        Map<Long, WelsaZaField> theLocationFields = registryStore.getWelsaZaFields(projectId,"special_gpsCaptureEnabled");

        //populate the list entries with data ready for display
        for (Map<String, Object> items1 : theGroupedForms) {
            // Every group adds a header entry, even when its form list is null.
            theFormEntries.add(createHeaderItem((String)items1.get("Category")));
            List<WelsaZa> theRegFormList = (ArrayList<WelsaZa>) items1.get("RegistryForms");
            if (null != theRegFormList) {
                for (WelsaZa aRegForm : theRegFormList) {
                    // A row shows "-" when the form has no long-title field or the field's string
                    // is null.
                    String longField = "-";
                    if(theLongFields.containsKey(aRegForm.getRowId())){
                        WelsaZaField titleField = theLongFields.get(aRegForm.getRowId());
                        if(titleField != null && titleField.getFieldString() != null){
                            longField = titleField.getFieldString();
                          }
                    }
                    boolean gpsItem = false; // default
                    if(theLocationFields.containsKey(aRegForm.getRowId())){
                        WelsaZaField locationField = theLocationFields.get(aRegForm.getRowId());
                        // A form counts as located only when both coordinates are non-zero. For
                        // example, latitude 51.5 with longitude 0 gives no GPS flag. Once any row
                        // has a location the host is told, and this loop never sets the flag back
                        // to false.
                        if(locationField != null && locationField.getFieldGpsLat() != 0 && locationField.getFieldGpsLon() != 0){
                            gpsItem = true;
                            actions.setPinpointLocation(true);
                        }
                    }
                    int numComments = 0; // default
                    if(commentCountMap.containsKey(aRegForm.getRowId())) {
                        Integer commentCount = commentCountMap.get(aRegForm.getRowId());
                        if (commentCount != null) {
                            numComments = commentCount;
                        }
                    }
                    int numFiles = 0; // default
                    if(commentFileCountMap.containsKey(aRegForm.getRowId())) {
                        Integer fileCount = commentFileCountMap.get(aRegForm.getRowId());
                        if (fileCount != null) {
                            numFiles = fileCount;
                        }
                    }
                    // One reminder lookup per form, keyed by form id rather than row id. A
                    // non-null result marks the row.
                    boolean reminderItem = null != registryStore.getReminderItem(aRegForm.getFormId());
                    theFormEntries.add(createFormItem(aRegForm, longField,numComments,numFiles, gpsItem, reminderItem));
                }
            }
        }

        AppLog.debug("RegistryListFragment", "about to build adapter");
        // Create the listAdapter only the first time...
        if (null == listAdapter) {
            listAdapter = new WelsaZaAdapter(getActivity(),actions,theFormEntries);
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.setItems(theFormEntries);
        }
        AppLog.debug("RegistryListFragment", "finished building adapter");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Indicates that the activity hosting this fragment must implement its callback method
        if (context instanceof StatusView) {
            actions = (StatusView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RegistryListActions");
        }
    }

    /**
     * Creates the preference and database helpers.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Created here, before onCreateView and onResume, because loadForms needs both helpers.
        registryDataHelper = new SessionPreferences(getActivity());
        registryStore = new RegistryDatabase(getActivity());
    }

    /**
     * Builds the list layout and sets up the search view.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_registry_list, container, false);


        recyclerView = v.findViewById(R.id.registry_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a vertical divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));



        lastUpdatedText = v.findViewById(R.id.registry_list_last_updated_text);

        searchView = v.findViewById(R.id.registry_search_view);
        // Takes up whatever text the search view already holds, so getQuery matches it from the
        // start.
        setQuery(searchView.getQuery().toString());

        showSearchView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView, because filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change stores the query and reloads and regroups the whole list.
                setQuery(newText);
                loadForms(newText);
                return true;
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // loadForms and updateLastUpdated go through actions, so neither may run after this.
        actions = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the list is reloaded with the current search text, so grouping and sorting
        // options stored elsewhere are picked up.
        setQuery(searchView.getQuery().toString());
        loadForms(getQuery());
    }

    public void hideSearchView(){
        // INVISIBLE hides the view but keeps its space in the layout.
        searchView.setVisibility(View.INVISIBLE);
    }

    public void showSearchView(){
        // Tapping the collapsed search view expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setVisibility(View.VISIBLE);
    }

    public String getQuery() {
        return query;
    }
    private void setQuery(String query){
        this.query = query;
    }


    private void updateLastUpdated() {
        Date lastUpdate = actions.getLastUpdated();

        // The epoch (Date(0)) means no update time. In that case the label is removed from the
        // layout instead of showing a date.
        if (!lastUpdate.equals(new Date(0))) {
            // Short date and short time in the device's default locale.
            String datetime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastUpdate);
            String lastUp = getString(R.string.last_Updated, datetime);
            lastUpdatedText.setText(lastUp);
            lastUpdatedText.setVisibility(View.VISIBLE);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
        }
    }

    /**
     * Header entry: the adapter tells the two kinds of entry apart by the "type" key, and header
     * entries carry an empty "value".
     */
    private HashMap<String, Object> createHeaderItem(String category) {
        HashMap<String, Object> listItem = new HashMap<>();
        listItem.put("label", category);
        listItem.put("value", "");
        listItem.put("type", "header");

        return listItem;
    }


    /**
     * Form entry carrying the form and its display extras under the keys the adapter reads. Its
     * type is "section".
     */
    private HashMap<String, Object> createFormItem(WelsaZa aWelsaZa, String details, int commentCount, int fileCount, boolean hasGPS, boolean hasReminder) {
        HashMap<String, Object> listItem = new HashMap<>();
        listItem.put("welsaZa", aWelsaZa);
        listItem.put("details", details);
        listItem.put("commentCount", commentCount);
        listItem.put("fileCount", fileCount);
        listItem.put("hasGpsLocation", hasGPS);
        listItem.put("hasReminder", hasReminder);
        listItem.put("type", "section");

        return listItem;
    }

    /**
     * Groups the preloaded registryForms by the display value of the grouping column, then hands
     * the groups to the database helper for sorting. Address books, locations and field values are
     * loaded once for all forms, not once per form.
     */
    private List<Map<String,Object>> buildGroupedForms() {

        FormColumn groupingOption = registryDataHelper.getRegistryTableGroupingOption(registry.getRegistryId(),registry.getProjectId());
        FormColumn sortingOption = registryDataHelper.getRegistryTableSortingOption(registry.getRegistryId(), registry.getProjectId());

        // Dates that appear in category or sort values use a day/month/year pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        Map<Long, WelsaZaSignee> theSubcontractorsAddressBook = registryStore.loadSigneesByProject(projectId);
        Map<Long, CostCode> thePackagesAddressBook = registryStore.loadPackagesByWelsaZa(projectId);
        Map<Long, FieldLocation> theFieldLocations = registryStore.queryWelsaZaLocations(projectId);

        // The column chosen for grouping decides which form field values are loaded for the
        // category text. The sort column is resolved the same way below.
        String groupField = registryStore.getColumnValue(registry, groupingOption);
        Map<Long,WelsaZaField> theGroupingFields = registryStore.getWelsaZaFields(projectId,groupField);

        String sortField = registryStore.getColumnValue(registry, sortingOption);
        Map<Long, WelsaZaField> theSortingFields = registryStore.getWelsaZaFields(projectId, sortField);

        Map<String, Map<String,Object>> registryMap = new HashMap<>();
        Map<String,Object> registryListItem;
        for (WelsaZa aRegForm : registryForms) {

            // Build grouping category string
            String category = registryStore.getDisplayValue(aRegForm, pinpointLocation, groupingOption, sdf, theSubcontractorsAddressBook,
                            thePackagesAddressBook, theFieldLocations, groupField, theGroupingFields);

            // Forms with identical category text share one bucket, and the first form creates it.
            // For example, three forms whose category is "Open" give one group of three forms.
            registryListItem = registryMap.get(category);
            if (registryListItem == null) {
                registryListItem = new HashMap<>();
                registryListItem.put("Category", category);
                registryListItem.put("RegistryForms", new ArrayList<>());
                registryMap.put(category, registryListItem);
            }

            List<WelsaZa> regFormList = (List<WelsaZa>) registryListItem.get("RegistryForms");
            if (null != regFormList) {
                regFormList.add(aRegForm);
            }
        }

        // HashMap values come out in no set order, so the group order is left to sortRegistryRows.
        List<Map<String, Object>> groupedForms = new ArrayList<>(registryMap.values());

        return registryStore.sortRegistryRows(groupedForms,pinpointLocation, groupingOption, sortingOption, sdf,
                theSubcontractorsAddressBook, thePackagesAddressBook,theFieldLocations, theSortingFields);

    }

}
