/*
 * Shows the current project's checklists as a searchable, grouped list in a RecyclerView. The host
 * activity must implement TaskModel, and supplies the session, the selected checklist id, the
 * current location, any preloaded checklists and the question counts; it also receives the search
 * text. On every resume and every change of the search text, refreshItems loads or takes the
 * checklists and narrows them with filterChecklists when the text is not empty. The database then
 * groups them, and each group becomes a header row followed by one row per checklist with its
 * counts. Name caches and the last filtered list are kept in fields, so filtering and grouping
 * share lookups and getChecklists can expose the result.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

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

import adapter.ChecklistAdapter;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistFilter;
import app.checklist.model.ChecklistItem;

import app.checklist2.Inspection;

import app.database.RegistryDatabase;

import app.listeners.TaskModel;

import app.prefs.SessionPreferences;

import app.util.AppLog;

import model2.CostCode;
import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Fragment whose host must implement TaskModel; onAttach enforces this before onCreateView reads
 * the session from it.
 */
public class ChecklistListFragment extends Fragment {

    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Current search text. filterChecklists reads this field rather than a parameter, so it must
     * be updated before refreshItems runs, as onQueryTextChange and onResume both do.
     */
    private String searchQuery;
    /**
     * Built on the first refresh and reused afterwards; see the end of refreshItems.
     */
    private ChecklistAdapter adapter;

    /**
     * Rows handed to the adapter. Each is a map whose "type" entry is "header" or "section", built
     * by createHeaderItem and createSectionItem. A new list replaces it on each refresh that has a
     * non-zero checklist id.
     */
    private List<Map<String, Object>> items;

    /**
     * Checklists left after the search filter on the last refresh, before grouping; returned by
     * getChecklists.
     */
    private List<Inspection> filteredChecklists;

    private SessionPreferences prefs;
    private RegistryDatabase database;

    /**
     * Host activity cast in onAttach. It supplies the session, filters and counts, and it receives
     * the search text and the location-used flag.
     */
    private TaskModel actions;
    private Checklist session;

    /**
     * Checklist item configs for the selected checklist, keyed by hold point. They are reloaded on
     * every refresh and looked up by each inspection's hold point reached, both for the row's
     * progress record and for milestone names.
     */
    private Map<Long, ChecklistItem> progressByChecklistId;
    /**
     * Lazy caches of display names, keyed by an inspection's tag (the milestone cache by hold
     * point). filterChecklists fills them on demand and they are also passed to groupChecklists;
     * they last as long as the view, because onCreateView recreates them.
     */
    private Map<Long, String> locationNames;
    private Map<Long, String> locationANames;
    private Map<Long, String> locationBNames;
    private Map<Long, String> locationCNames;
    private Map<Long, String> locationDNames;
    private Map<Long, String> floorplanNames;
    private Map<Long, String> milestoneNames;
    /**
     * Cache of subcontractor records keyed by subcontractor code, filled on demand while
     * filtering.
     */
    private Map<String, CostCode> subcontractorsByCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TaskModel) {
            actions = (TaskModel) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement ChecklistListActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching; the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_checklist_list, container, false);

        // The helpers are created per view and the session is read from the host here, so onAttach
        // must already have run.
        prefs = new SessionPreferences(this.getActivity());
        database = new RegistryDatabase(this.getActivity());
        session = actions.getSession();

        // Name caches start empty for each new view, so names cached for an earlier view are
        // dropped.
        locationNames = new HashMap<>();
        locationANames = new HashMap<>();
        locationBNames = new HashMap<>();
        locationCNames = new HashMap<>();
        locationDNames = new HashMap<>();
        floorplanNames = new HashMap<>();
        milestoneNames = new HashMap<>();
        subcontractorsByCode = new HashMap<>();

        recyclerView = view.findViewById(R.id.checklist_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Draws a divider between the rows of the vertical list.
        recyclerView.addItemDecoration(new DividerItemDecoration(this.requireContext(), LinearLayoutManager.VERTICAL));

        searchView = view.findViewById(R.id.checklist_search_view);
        // Pushes the initial query text to the host so the host and the list agree before the
        // first refresh.
        searchQuery = searchView.getQuery().toString();
        actions.setSearchQuery(searchQuery);

        // Tapping anywhere on the collapsed search view expands it for typing, not only tapping
        // its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting needs no extra work because the list already refreshes on every
                // keystroke; returning true marks the event handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The field is set first because filterChecklists reads searchQuery, not the
                // argument passed to refreshItems.
                searchQuery = newText;
                actions.setSearchQuery(newText);
                refreshItems(newText);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume from the text currently in the search view, so
        // returning to the fragment reloads the data with the same filter.
        searchQuery = searchView.getQuery().toString();
        actions.setSearchQuery(searchQuery);
        refreshItems(searchQuery);
    }

    /**
     * Formats a count over a total: 2 and 10 give "2 / 10". Used for a checklist's item count
     * against the question count of the selected checklist.
     */
    private String formatCountAndId(int a, long b) {
        return a + " / " + b;
    }

    /**
     * Same format for two ints: 3 and 1 give "3 / 1". Used for the two counts returned by
     * countNorbenixByChecklist with true and with false.
     */
    private String formatCountRatio(int a, int b) {
        return a + " / " + b;
    }

    // Header row for a group
    private HashMap<String, Object> createHeaderItem(String value) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("label", value);
        // The adapter tells rows apart by the "type" entry; header rows carry only a label.
        props.put("type", "header");
        return props;
    }

    // Row for a single checklist
    private HashMap<String, Object> createSectionItem(
            Object checklist, String text, String value, int itemsNum, int filesNum, String category, Object checklistItem) {
        // Packs one checklist row. text is the item/question ratio, value is the ratio from
        // formatCountRatio, category is the secondary sort value, and checklistItem is the
        // progress record, which may be null.
        HashMap<String, Object> props = new HashMap<>();
        props.put("checklist", checklist);
        props.put("questionText", text);
        props.put("norbenixText", value);
        props.put("type", "section");
        props.put("commentCount", itemsNum);
        props.put("fileCount", filesNum);
        props.put("category", category);
        props.put("checklistItemConfig", checklistItem);
        return props;
    }

    /**
     * Rebuilds items for the checklist id the host currently holds and pushes them to the adapter.
     * When that id is 0 the loading block is skipped and the adapter receives the previous items
     * unchanged. Otherwise the checklists come from the host if it has loaded any, or else from a
     * database query built from the stored view, sort, grouping and filter preferences.
     */
    private void refreshItems(String query) {
        AppLog.logEvent("ChecklistListFragment", "updateUI");
        long objectId = actions.getChecklistId();
        SnagLocation currentLocation = actions.getCurrentLocation();
        // Values used when there is no current location: floorplan -1 and a null location id are
        // passed to the database query.
        long floorplanId = -1;
        String locId = null;
        if (currentLocation != null) {
            locId = String.valueOf(currentLocation.getId());
            floorplanId = currentLocation.getFloorplan();
        }
        String objectIdTxt = String.valueOf(objectId);
        // An id of 0 means no checklist is selected, so nothing is loaded.
        if (!objectIdTxt.equals("0")) {
            AppLog.logEvent("ChecklistFrag", "checklistId = " + objectIdTxt);

            progressByChecklistId = database.getChecklistItemConfigsMap(objectIdTxt);
            AppLog.logEvent("ChecklistListFragment", "about to fetch question counts");
            // Question count for the selected checklist, or 0 when the host has no entry for it.
            // It is shown beside each row's item count.
            Map<Long, Long> itemCounts = actions.getQuestionCounts();
            long qsCount = 0;
            if (itemCounts.get(Long.valueOf(objectIdTxt)) != null) {
                qsCount = itemCounts.get(Long.valueOf(objectIdTxt));
            }
            AppLog.logEvent("ChecklistListFragment", "finished fetching question counts");

            AppLog.logEvent("ChecklistListFragment", "about to fetch checklist data");

            items = new ArrayList<>();

            requireActivity().getIntent();
            // Checklists already supplied by the host, if any
            List<Inspection> inspections = actions.getLoadedChecklists();
            // filterVal is only ever compared against "%%". A null or empty query leaves it "%%"
            // and skips the in-memory filter, while "ab" gives "%ab%" and triggers it. The raw
            // query is what goes to getFilteredChecklists.
            String filterVal = "%%";
            if (query != null && !query.equals("")) {
                filterVal = "%" + query + "%";
            }

            List<Map<String, Object>> grouped;
            // Host-supplied checklists take priority over the database query. Both paths filter,
            // record filteredChecklists and group in the same way.
            if (inspections != null) {

                if (!filterVal.equals("%%")) {
                    inspections = filterChecklists(inspections);
                }

                // Recorded before grouping, so getChecklists returns the flat filtered list.
                filteredChecklists = inspections;

                // Grouping receives the same name caches that filterChecklists fills.
                grouped = database.groupChecklists(
                        inspections, objectIdTxt, prefs.getChecklistTableGroupingOption(session.getProjectId()),
                        prefs.getChecklistTableSortingOption(session.getProjectId()), locationNames,
                        locationANames, locationBNames, locationCNames, locationDNames,
                        floorplanNames, milestoneNames, subcontractorsByCode);

            } else {
                // The query narrows by project, floorplan, location, checklist id, stored view
                // option, sort, grouping and the host's list filter, plus the stored originator,
                // ready-to-complete, hold point and subcontractor selections. It also receives the
                // raw query.
                List<Inspection> checklists = database.getFilteredChecklists(
                        session.getProjectId(), floorplanId, objectIdTxt,
                        prefs.getChecklistTableViewOption(session.getProjectId()),
                        prefs.getChecklistTableSortingOption(session.getProjectId()),
                        prefs.getChecklistTableGroupingOption(session.getProjectId()), query, locId,
                        actions.getListFilter(), prefs.getSelectedOriginator(), prefs.isReadyToComplete(), prefs.getSelectedChecklistHoldPoint(),
                        prefs.getSelectedChecklistHoldPointId(), prefs.getSelectedSubcontractor());

                if (!filterVal.equals("%%")) {
                    checklists = filterChecklists(checklists);
                }

                filteredChecklists = checklists;

                grouped = database.groupChecklists(checklists, objectIdTxt,
                        prefs.getChecklistTableGroupingOption(session.getProjectId()),
                        prefs.getChecklistTableSortingOption(session.getProjectId()), locationNames,
                        locationANames, locationBNames,
                        locationCNames, locationDNames, floorplanNames,
                        milestoneNames, subcontractorsByCode);

            }

            AppLog.logEvent("ChecklistListFragment", "finished fetching checklist data");

            // Per-checklist counts
            Map<Long, Integer> transactionCounts = database.countChecklistItemsByChecklist2();
            // Each count map is keyed by inspection row id and fetched once per refresh rather
            // than once per row.
            Map<Long, Integer> snagCounts = database.countNorbenixByChecklist(true);
            Map<Long, Integer> unsolvedCounts = database.countNorbenixByChecklist(false);
            Map<Long, Integer> commentCounts = database.countCommentsByChecklist();
            Map<Long, Integer> fileCounts = database.getChecklistFileCounts();

            // Each group map holds "Category" for the header label, "Checklists" for its
            // inspections and, optionally, "CategorySortValue", a map from row id to that row's
            // secondary label. Each group yields one header row followed by one section row per
            // inspection, in list order.
            for (Map<String, Object> section : grouped) {
                String primarySortValue = (String) section.get("Category");
                items.add(createHeaderItem(primarySortValue));

                List<Inspection> checklists = (ArrayList<Inspection>) section.get("Checklists");
                Map<Long, String> data = (Map<Long, String>) section.get("CategorySortValue");
                if (checklists != null) {
                    for (Inspection inspection : checklists) {
                        // Falls back to the header label only when the group has no
                        // CategorySortValue map. If the map exists but lacks this row id, the
                        // value becomes null.
                        String secondarySortValue = primarySortValue;
                        if (data != null) {
                            secondarySortValue = data.get(inspection.getRowId());
                        }
                        // Each count defaults to 0 when its map has no key for this row or maps it
                        // to null.
                        int transactionCount = 0;
                        if (transactionCounts.containsKey(inspection.getRowId())) {
                            Integer value = transactionCounts.get(inspection.getRowId());
                            if (value != null)
                                transactionCount = value;
                        }
                        int snagCount = 0;
                        if (snagCounts.containsKey(inspection.getRowId())) {
                            Integer value = snagCounts.get(inspection.getRowId());
                            if (value != null)
                                snagCount = value;
                        }
                        int unsolvedCount = 0;
                        if (unsolvedCounts.containsKey(inspection.getRowId())) {
                            Integer value = unsolvedCounts.get(inspection.getRowId());
                            if (value != null)
                                unsolvedCount = value;
                        }
                        // For example, counts of 3 and 1 give "3 / 1", and 2 items against a
                        // question count of 10 give "2 / 10".
                        String norbenixText = formatCountRatio(snagCount, unsolvedCount);
                        String qsText = formatCountAndId(transactionCount, qsCount);
                        int commentCount = 0;
                        if (commentCounts.containsKey(inspection.getRowId())) {
                            Integer value = commentCounts.get(inspection.getRowId());
                            if (value != null)
                                commentCount = value;
                        }
                        int fileCount = 0;
                        if (fileCounts.containsKey(inspection.getRowId())) {
                            Integer value = fileCounts.get(inspection.getRowId());
                            if (value != null)
                                fileCount = value;
                        }
                        // The progress record is looked up by the hold point the inspection has
                        // reached and stays null when nothing matches.
                        ChecklistItem progressRecord = null;
                        if (progressByChecklistId.containsKey(inspection.getHoldPointReached())) {
                            progressRecord = progressByChecklistId.get(inspection.getHoldPointReached());
                        }
                        // Only ever sets the host's location-used flag to true; this loop never
                        // clears it.
                        if (inspection.hasLocUsed()) {
                            actions.setLocationUsed(true);
                        }
                        items.add(createSectionItem(inspection, qsText, norbenixText, commentCount, fileCount, secondarySortValue, progressRecord));
                    }
                }
            }
            AppLog.logEvent("ChecklistListFragment", "finished looping through checklist data");
        }

        AppLog.logEvent("ChecklistListFragment", "about to build adapter");

        // The adapter is created once and then reused. Later refreshes replace its items and
        // attach it again when the view has been rebuilt.
        if (adapter == null) {
            adapter = new ChecklistAdapter(this.getActivity(), actions, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            // After the view is rebuilt, the new RecyclerView has no adapter, so the kept adapter
            // is attached again. The check avoids resetting an adapter that is already attached.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }

        AppLog.logEvent("ChecklistListFragment", "finished building adapter");
    }

    /**
     * Keeps the inspections whose text contains searchQuery, ignoring case, in their original
     * order. An inspection is kept if its originator or sequential number matches. Otherwise the
     * test depends on the grouping preference and uses the date, location, floor plan, location A
     * to D, milestone or subcontractor name. Grouping options with no branch here match only on
     * originator and sequential number, and each inspection is added at most once.
     */
    private List<Inspection> filterChecklists(List<Inspection> checklists) {
        ChecklistFilter groupBy = prefs.getChecklistTableGroupingOption(session.getProjectId());

        List<Inspection> filteredResults = new ArrayList<>();
        for (Inspection inspection : checklists) {
            // searchTxt stays null, which skips this test, unless grouping is MANAGER or the
            // originator is set. A set originator takes precedence over the placeholder.
            String searchTxt = null;

            if (groupBy == ChecklistFilter.MANAGER) {
                searchTxt = "No Manager Set";
            }

            if (inspection.getOriginator() != null) {
                searchTxt = inspection.getOriginator();
            }

            if (searchTxt != null) {
                if (searchTxt.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                    // continue stops the later checks from adding the same inspection a second
                    // time.
                    continue;
                }
            }

            if (inspection.getSequentialNumber() != null) {
                if (inspection.getSequentialNumber().toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                    continue;
                }
            }

            if (groupBy == ChecklistFilter.CREATED_DATE) {
                // Dates are matched in dd/MM/yyyy form, so a query spanning day, month and year
                // must use slashes in that order.
                SimpleDateFormat fileDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                if (inspection.getDateCreatedClient() != null) {
                    String date = fileDate.format(inspection.getDateCreatedClient());
                    if (date != null) {
                        if (date.toLowerCase().contains(searchQuery.toLowerCase())) {
                            filteredResults.add(inspection);
                        }
                    }
                }
            } else if (groupBy == ChecklistFilter.LOCATION) {
                // Checks the cache first, then the database. Only a non-null name is cached, so a
                // tag with no name is queried again for each inspection that has it and is then
                // matched against the label "NOT AT A LOCATION".
                String name = locationNames.get(inspection.getTag());
                if (name == null) {
                    name = database.getLocationDescription(inspection.getTag());
                    if (name != null) {
                        locationNames.put(inspection.getTag(), name);
                    }
                }
                if (name == null)
                    name = "NOT AT A LOCATION";
                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.FLOORPLAN) {
                // Resolves the tag to a location, then that location's floorplan to a plan name.
                // If any step finds nothing, the label "NOT ON A FLOOR PLAN" is matched instead.
                String name = floorplanNames.get(inspection.getTag());
                if (name == null) {
                    SnagLocation location = database.getLocationItem(inspection.getTag());
                    if (location != null) {
                        DrawingPlan plan = database.getFloorPlanById(location.getFloorplan());
                        if (plan != null) {
                            name = plan.getPlanName();
                            if (plan.getPlanName() != null) {
                                floorplanNames.put(inspection.getTag(), name);
                            }
                        }
                    }
                }
                if (name == null) {
                    name = "NOT ON A FLOOR PLAN";
                }
                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.LOCATION_A) {
                // The location A to D branches repeat this pattern, each using its own field of
                // the tag's location and its own cache.
                String name = locationANames.get(inspection.getTag());
                if (name == null) {
                    SnagLocation location = database.getLocationItem(inspection.getTag());
                    if (location != null) {
                        name = location.getLocationA();
                        if (name != null) {
                            locationANames.put(inspection.getTag(), name);
                        }
                    }
                }
                if (name == null)
                    name = "NOT AT A LOCATION";
                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.LOCATION_B) {
                String name = locationBNames.get(inspection.getTag());
                if (name == null) {
                    SnagLocation location = database.getLocationItem(inspection.getTag());
                    if (location != null) {
                        name = location.getLocationB();
                        if (name != null) {
                            locationBNames.put(inspection.getTag(), name);
                        }
                    }
                }
                if (name == null)
                    name = "NOT AT A LOCATION";
                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.LOCATION_C) {
                String name = locationCNames.get(inspection.getTag());
                if (name == null) {
                    SnagLocation location = database.getLocationItem(inspection.getTag());
                    if (location != null) {
                        name = location.getLocationC();
                        if (name != null) {
                            locationCNames.put(inspection.getTag(), name);
                        }
                    }
                }
                if (name == null)
                    name = "NOT AT A LOCATION";
                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.LOCATION_D) {
                String name = locationDNames.get(inspection.getTag());
                if (name == null) {
                    SnagLocation location = database.getLocationItem(inspection.getTag());
                    if (location != null) {
                        name = location.getLocationD();
                        if (name != null) {
                            locationDNames.put(inspection.getTag(), name);
                        }
                    }
                }
                if (name == null)
                    name = "NOT AT A LOCATION";
                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.MILESTONE) {
                String name = null;

                // Closed checklists are matched against a fixed label
                if (inspection.getStatus().equals("closed")) {
                    name = "Checklist Closed";
                } else {
                    name = milestoneNames.get(inspection.getHoldPointReached());
                    // A hold description is used only when the hold point's config has holds
                    // enabled. Otherwise, or when nothing is found, the label "STARTED / IN
                    // PROGRESS" is matched.
                    ChecklistItem store = progressByChecklistId.get(inspection.getHoldPointReached());
                    if (store != null && name == null && store.isHoldEnabled()) {
                        name = store.getHoldDesc();
                        if (store.getHoldDesc() != null) {
                            milestoneNames.put(inspection.getHoldPointReached(), name);
                        }
                    }

                    if (name == null) {
                        name = "STARTED / IN PROGRESS";
                    }
                }

                if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredResults.add(inspection);
                }
            } else if (groupBy == ChecklistFilter.SUBCONTRACTOR) {
                // The subcontractor is looked up by code and cached per code. No code or no match
                // gives "UNASSIGNED", and a match without a description gives an empty name, which
                // a non-empty query never matches.
                String code = inspection.getSubcontractorCode();

                CostCode subcontractor = null;
                if (code != null) {
                    subcontractor = subcontractorsByCode.get(code);
                    if (subcontractor == null) {
                        subcontractor = database.findTradePackageByCode(inspection.getProjectId(), "subcontractorCode", code);
                        if (subcontractor != null) {
                            subcontractorsByCode.put(code, subcontractor);
                        }
                    }
                }

                String name = "UNASSIGNED";
                if (subcontractor != null) {
                    if (subcontractor.getSubcontractorDesc() != null) {
                        name = subcontractor.getSubcontractorDesc();
                    } else {
                        name = "";
                    }
                }
                if (name != null) {
                    if (name.toLowerCase().contains(searchQuery.toLowerCase())) {
                        filteredResults.add(inspection);
                    }
                }
            }
        }
        return filteredResults;
    }

    /**
     * Returns the checklists left after the search filter on the last refresh with a non-zero
     * checklist id, or null before any such refresh.
     */
    public List<Inspection> getChecklists() {
        return filteredChecklists;
    }

}
