/*
 * Builds the snag list screen's adapter from norbenix that either arrive in the launching intent
 * under "NORBENIX_LIST_FROM_PINPOINT" or are queried through SnagListViewModel for the location in
 * the "LOCATION" extra. onAttach must run first to obtain the SelectionListener, because
 * onCreateView reads the project from it and createAdapter reports results to it. createAdapter
 * turns the data into a list of group maps, each with a "Category" title and a "Norbenix" list,
 * and keeps it in the inherited items field. removeSnag and onItemClick walk that same structure,
 * so its shape and order must match the adapter's rows. Tab changes store the chosen WorkflowState
 * in SessionPreferences and copy it into planMode, and onResume reads it back to pick the matching
 * tab.
 */
package snag.list.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.lifecycle.ViewModelProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.checklist2.Snag;
import app.filter2.FilteringListFragment;
import app.injection.ViewModelFactories;
import app.list.SnagListAdapter;
import app.listeners.SelectionListener;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.util.DateUtils;

import model2.Project;
import model2.SnagGroupBy;
import model2.SnagLocation;
import model2.WorkflowState;

/**
 * Shows norbenix for one location or the current plan, either as a flat list or in sections, under
 * workflow-state tabs.
 */
public class SnagListFragment extends FilteringListFragment {

    /**
     * Location passed in the "LOCATION" intent extra, or null when none was passed, in which case
     * createAdapter loads plan-wide summaries instead of per-location ones.
     */
    private SnagLocation location;

    /**
     * These four hold the location's A to D parts, copied in onCreateView; they stay null without
     * a location and are passed as they are to the lookups and counts.
     */
    private String locationName;
    private String locationFloor;
    private String locationBlock;
    private String locationZone;
    /**
     * Group list last handled by createAdapter; in the sectioned case it ends as the last group
     * whose list is non-null.
     */
    private List<model2.Snag> currentNorbenix;
    /**
     * List taken from the intent extra; when present, buildGroupedNorbenix sorts it in place and
     * groups it.
     */
    private List<model2.Snag> allNorbenix;
    /**
     * Per-snag summaries keyed by string, reloaded only on tablets with full access; otherwise it
     * keeps whatever it last held, which is null at first.
     */
    private Map<String, Snag> snagCounts;
    private SnagListViewModel viewModel;
    private SelectionListener listener;
    private Project userConfig;
    private SessionPreferences filter;
    /**
     * False until the first createAdapter run finishes; reset in onCreateView so the first build
     * for a new view collects loadedNorbenix.
     */
    private boolean listLoaded;
    /**
     * Every snag seen on the first build, in group order; it is handed to the listener by
     * showNorbenix and, on tablets, by notifyLoaded.
     */
    private List<model2.Snag> loadedNorbenix = new ArrayList<>();

    /**
     * On tablets only: pushes norbenix gathered during the first load to the listener when the tag is
     * "loadListData", then always ends the loading state.
     */
    private void notifyLoaded(String text) {
        if(filter.isTablet()) {
            if((text != null) && (!text.equals(""))) {
                if(text.equals("loadListData")) {
                    if((loadedNorbenix != null) && (loadedNorbenix.size() > 0)) {
                        listener.addNorbenix(loadedNorbenix);
                    }
                }
            }

            listener.finishLoading();
        }
    }

    /**
     * Groups the intent-supplied norbenix locally into the same map shape queryGroupedNorbenix
     * returns. The sort and group options index EmptyVal by enum ordinal, so the array order must
     * follow the SnagGroupBy constant order. For example, a grouping constant with ordinal 1 gives
     * groupName "subcontractor", and each snag's subcontractor, turned into a key by
     * buildCategoryKey, names its group.
     */
    private List<Map<String, Object>> buildGroupedNorbenix() {
        List<Map<String, Object>> gsnags = new ArrayList<>();

        final String[] EmptyVal = new String[] { "None", "subcontractor","tpOfficialDescription","dueDate","signee","category", "category2" };
        Map<String, List<model2.Snag>> groups = new HashMap<>();
        final List<String> titles = new ArrayList<>();
        final String sortName = (filter.getTableSortingOption(userConfig.getProjectId()) != SnagGroupBy.NONE)
                ? EmptyVal[filter.getTableSortingOption(userConfig.getProjectId()).ordinal()] : null;

        // With no sort option, norbenix are ordered by descending snag id.
        Collections.sort(allNorbenix, new Comparator<model2.Snag>() {
            @Override
            public int compare(model2.Snag snag1, model2.Snag snag2) {
                if("subcontractor".equals(sortName)) {
                    return  snag1.getSubcontractor().compareToIgnoreCase(snag2.getSubcontractor());
                }
                else if("tpOfficialDescription".equals(sortName)) {
                    return  snag1.getTpOfficialDescription().compareToIgnoreCase(snag2.getTpOfficialDescription());
                }
                else if("dueDate".equals(sortName)) {
                    return  snag1.getDueDate().compareTo(snag2.getDueDate());
                }
                else if("signee".equals(sortName)) {
                    return  snag1.getSignee().compareTo(snag2.getSignee());
                }
                else if("category".equals(sortName)) {
                    return  snag1.getCategory().compareToIgnoreCase(snag2.getCategory());
                }
                else if("category2".equals(sortName)) {
                    return  snag1.getCategory2().compareToIgnoreCase(snag2.getCategory2());
                }
                else {
                    return  snag2.getNorbenixSnagId().compareTo(snag1.getNorbenixSnagId());
                }
            }
        });

        // groupName is looked up even when grouping is NONE; the check below then skips the loop
        // and leaves titles empty.
        String groupName = EmptyVal[filter.getTableGroupingOption(userConfig.getProjectId()).ordinal()];

        if(filter.getTableGroupingOption(userConfig.getProjectId()) != SnagGroupBy.NONE) {
            for (model2.Snag snag : allNorbenix) {
                String tempCat = "";

                switch (groupName) {
                    case "subcontractor":
                        tempCat = snag.getSubcontractor();
                        break;
                    case "tpOfficialDescription":
                        tempCat = snag.getTpOfficialDescription();
                        break;
                    case "dueDate":
                        // Due dates are grouped by epoch milliseconds, so only norbenix with the
                        // exact same timestamp share a group.
                        tempCat = String.valueOf(snag.getDueDate().getTime());
                        break;
                    case "signee":
                        tempCat = snag.getSignee();
                        break;
                    case "category":
                        tempCat = snag.getCategory();
                        break;
                    case "category2":
                        tempCat = snag.getCategory2();
                        break;
                }

                // The raw field value is replaced by the view model's key, and that key, not the
                // raw value, decides group membership and the section title.
                tempCat = viewModel.buildCategoryKey(groupName,tempCat,userConfig.getProjectId(), userConfig.getNorbenixCategory1Name(), userConfig.getNorbenixCategory2Name());

                // The first snag with a key creates its list and later ones append to it, so each
                // group keeps the order of the sort above.
                if(groups.containsKey(tempCat)) {
                    List<model2.Snag> tempList = groups.get(tempCat);

                    if(tempList != null)
                        tempList.add(snag);
                }
                else {
                    List<model2.Snag> tempList = new ArrayList<>();
                    tempList.add(snag);
                    groups.put(tempCat, tempList);
                }

                // Norbenix with an empty key are still stored in groups but give no title; if every
                // key is empty, the whole list falls back to one untitled group.
                if(!tempCat.equals(""))
                    if(!titles.contains(tempCat))
                        titles.add(tempCat);
            }
        }

        if(titles.size() == 0) {
            Map<String, Object> temp = new HashMap<>();
            temp.put("Category", "");
            temp.put("Norbenix", allNorbenix);
            gsnags.add(temp);
        }
        else {
            // When titles exist, every key in groups becomes a section, including an empty-key
            // group with a blank title; HashMap iteration order is arbitrary, so sortGroups orders
            // the sections afterwards.
            for (Map.Entry<String, List<model2.Snag>> group : groups.entrySet()) {
                Map<String, Object> temp = new HashMap<>();
                temp.put("Category", group.getKey());
                temp.put("Norbenix", group.getValue());
                gsnags.add(temp);
            }
        }

        return gsnags;
    }

    /**
     * Orders the group maps in items by title, case-insensitively, and is only called for the
     * sectioned case. For DUE_DATE grouping it first tries to read both titles as day/month/year
     * dates, so parsed titles sort by calendar date rather than by their leading day digits. If
     * either title fails to parse, the stack trace is printed and the text comparison is used
     * instead.
     */
    private void sortGroups() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        Collections.sort(items, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> ab1, Map<String, Object> ab2) {
                String val1 = (String)ab1.get("Category");
                String val2 = (String)ab2.get("Category");

                if(filter.getTableGroupingOption(userConfig.getProjectId()) == SnagGroupBy.DUE_DATE) {
                    try {
                        Date date1 = sdf.parse(val1);
                        Date date2 = sdf.parse(val2);
                        return date1.compareTo(date2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                return val1.compareToIgnoreCase(val2);
            }
        });
    }

    /**
     * Throws a ClassCastException naming the context if the host activity does not implement
     * SelectionListener, because every later step relies on listener being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (SelectionListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+  " must implement NorbenixListActionListener");
        }
    }

    /**
     * Rebuilds items and returns the adapter for the active tab. Every SnagListAdapter gets three
     * lookups: snagCounts, plus the jobStats and snagStats maps from countByPeriod and
     * countByStatus, which are limited to the same filters and date window. The result is one
     * SnagListAdapter when items holds a single untitled group, and otherwise a SectionedAdapter
     * with a section for each group whose list is non-null; it stays null if no group has a list.
     */
    @Override
    public ListAdapter createAdapter() {
        Map<Long, Integer> jobStats;
        Map<Long, Integer> snagStats;

        // On phones, or without full access, snagCounts is not reloaded here.
        if((filter.isTablet()) && filter.hasFullAccess()) {
            if(location != null) {
                // Resolves the stored location from its four parts; if no match is found,
                // snagCounts is left unchanged.
                SnagLocation loc = viewModel.findLocation(userConfig.getProjectId(), locationName, locationFloor, locationBlock, locationZone);

                if (loc != null) {
                    long locationId = loc.getId();
                    snagCounts = viewModel.loadSnagSummariesForLocation(userConfig.getProjectId(), locationId, planMode);
                }
            }
            else {
                filter.getCurrentPlanId();
                snagCounts = viewModel.loadSnagSummaries(userConfig.getProjectId(),filter.getCurrentPlanId(), planMode);
            }
        }

        // The counts and the grouped query share this window, so the counts and the listed rows
        // cover the same date range.
        Date startDate = DateUtils.toStartDate(filter.getMinDays());
        Date endDate = DateUtils.toEndDate(filter.getMaxDays());

        // The selected originator fills the searchString slot of the count methods.
        jobStats = viewModel.countNorbenixPrimary(userConfig.getProjectId(), planMode, locationName, locationFloor, locationBlock, locationZone,
                filter.getSelectedOriginator(), filter.getSelectedSubcontractor(), filter.getSelectedPackage(),
                filter.getSelectedCategory(), true, listener.isSingleColumn(),
                startDate, endDate, filter.isRoleNine(), filter.isClientItems(), filter.getSelectedCategory2(), null,
                userConfig.getUserRole(), true);

        snagStats = viewModel.countNorbenixSecondary(userConfig.getProjectId(), planMode, locationName, locationFloor, locationBlock, locationZone,
                filter.getSelectedOriginator(), filter.getSelectedSubcontractor(), filter.getSelectedPackage(),
                filter.getSelectedCategory(), true, listener.isSingleColumn(),
                startDate, endDate, filter.isRoleNine(), filter.isClientItems(), filter.getSelectedCategory2(), null,
                userConfig.getUserRole(), true);

        BaseAdapter adapter = null;

        // itemCount is rebuilt from zero as the sum of the sizes of all listed groups.
        itemCount = 0;
        // An intent list takes priority; the view-model query runs only when the extra is absent,
        // and that path reads the location's parts directly, so it needs a location.
        allNorbenix = (ArrayList<model2.Snag>) getActivity().getIntent().getSerializableExtra("NORBENIX_LIST_FROM_PINPOINT");

        if (allNorbenix != null) {
            items = buildGroupedNorbenix();
        }
        else {
            items = viewModel.queryGroupedNorbenix(userConfig.getProjectId(), planMode,
                    location.getLocationA(), location.getLocationB(), location.getLocationC(), location.getLocationD(),
                    filter.getSelectedOriginator(),
                    filter.getSelectedSubcontractor(), filter.getSelectedPackage(),
                    filter.getTableGroupingOption(userConfig.getProjectId()),
                    filter.getTableSortingOption(userConfig.getProjectId()),
                    filter.getSelectedCategory(), true, listener.isSingleColumn(), startDate, endDate, filter.isRoleNine(), filter.isClientItems(), filter.getSelectedCategory2(),
                    userConfig.getNorbenixCategory1Name(), userConfig.getNorbenixCategory2Name(), userConfig.getUserRole(), true, filter.isChecklistNorbenixOnly(), filter.getChecklistNorbenixOnlyChecklistId());
        }

        // A single group with an empty title means the data is ungrouped, so it is shown as a flat
        // list without headers; onItemClick applies the same test to map positions.
        if(items.size() == 1 && items.get(0).get("Category").equals(""))
        {
            currentNorbenix = (ArrayList<model2.Snag>) items.get(0).get("Norbenix");

            // loadedNorbenix is filled only on the first build, so later refreshes don't add
            // duplicates.
            if(!listLoaded)
                loadedNorbenix.addAll(currentNorbenix);
            listLoaded = true;

            if(currentNorbenix != null) {
                // Here the listener receives the current list on every build, while the sectioned
                // branch below hands over loadedNorbenix.
                listener.showNorbenix(currentNorbenix);
                itemCount += currentNorbenix.size();
                adapter = new SnagListAdapter(this.getContext(), currentNorbenix, snagCounts, jobStats, snagStats);
            }
        }
        else {
            // Sorting before the sections are added keeps section order, onItemClick's position
            // walk and removeSnag's search all in the same order.
            sortGroups();
            SectionedAdapter sectionedAdapter = new SectionedAdapter(this.getContext());

            for(Map<String, Object> group : items) {
                currentNorbenix = (ArrayList<model2.Snag>) group.get("Norbenix");

                if(currentNorbenix != null) {
                    if(!listLoaded)
                        loadedNorbenix.addAll(currentNorbenix);

                    itemCount += currentNorbenix.size();

                    // Each section is titled by the group's Category string and gets its own
                    // SnagListAdapter, which shares the same count maps.
                    sectionedAdapter.addSection((String) group.get("Category"),
                            new SnagListAdapter(getContext(), currentNorbenix, snagCounts, jobStats, snagStats));
                    adapter = sectionedAdapter;
                }
            }

            // Marks the first build done, so later refreshes don't add to loadedNorbenix again.
            listLoaded = true;
            // Because loadedNorbenix keeps only the first build's content, later refreshes still
            // hand the listener the first build's norbenix.
            listener.showNorbenix(loadedNorbenix);
        }

        return(adapter);
    }

    /**
     * Reads the launch extras and sets up preferences and the view model after the inherited view
     * is built. listLoaded is reset here so the first createAdapter for this view fills
     * loadedNorbenix. userConfig comes from the listener, which onAttach has already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        location = (SnagLocation) getActivity().getIntent().getSerializableExtra("LOCATION");

        if(location != null) {
            locationName = location.getLocationA();
            locationFloor = location.getLocationB();
            locationBlock = location.getLocationC();
            locationZone = location.getLocationD();
        }

        filter = new SessionPreferences(getContext());

        // ViewModelProvider is scoped to this fragment, so a later request with the same owner
        // returns the existing SnagListViewModel instead of calling the factory again.
        SnagListViewModelFactory factory = ViewModelFactories.createUnitViewModel(getContext());

        viewModel = new ViewModelProvider(this, factory).get(SnagListViewModel.class);

        listLoaded = false;
        planMode = filter.getSelectedSnagSection();
        userConfig = listener.getProject();

        return view;
    }

    /**
     * Returns the field itself rather than a copy, so callers share the list that createAdapter
     * fills.
     */
    public List<model2.Snag> getLoadedNorbenix() {
        return(loadedNorbenix);
    }

    /**
     * Removes the snag from the first group list that contains it, matching it through contains
     * and remove, and then calls the inherited refresh. The group entry stays in items even if its
     * list becomes empty, and loadedNorbenix is not touched.
     */
    public void removeSnag(model2.Snag snag) {
        List<model2.Snag> list;

        for (Map<String, Object> group : items)
        {
            list = (ArrayList<model2.Snag>) group.get("Norbenix");

            if(list != null) {
                if(list.contains(snag)) {
                    list.remove(snag);
                    break;
                }
            }
        }

        refreshListAndEmptyMessage();
    }

    /**
     * Maps a list position back to a snag and always reports it to the listener, passing null when
     * no list covers the position. In the flat case the position indexes the single list directly.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        model2.Snag snag = null;
        List<model2.Snag> list;

        if(items.size() == 1 && items.get(0).get("Category").equals("")) {
            list = ((ArrayList<model2.Snag>) items.get(0).get("Norbenix"));

            if (list != null)
                snag = list.get(position);

            listener.onSnagSelected(snag);

            return;
        }

        // Each section occupies one header row followed by its norbenix
        for (Map<String, Object> group : items)
        {
            list = (ArrayList<model2.Snag>) group.get("Norbenix");

            if (list != null) {
                // Position 0 of each section is its header, so a header tap gives index -1. For
                // example, with sections of 2 and 3 norbenix, position 4 skips 3 rows and selects
                // index 0 of the second section.
                if (position < (list.size() + 1)) {
                    snag = (list.get(position - 1));
                    break;
                }

                position = position - (list.size() + 1);
            }
        }

        listener.onSnagSelected(snag);
    }

    /**
     * Stores the tab's workflow state and refreshes with it. The case labels match the tab tags
     * used in onResume, and an unknown name leaves the stored state unchanged. Each case clears
     * the adapter of a list named for another tab before switching.
     */
    @Override
    public void onTabChanged(String tabName) {
        switch(tabName) {
            case "In Progress":
                toCloseList.setAdapter(null);
                filter.setSelectedSnagSection(WorkflowState.IN_PROGRESS);
                break;

            case "Awaiting Fix":
                toCloseList.setAdapter(null);
                filter.setSelectedSnagSection(WorkflowState.AWAITING_FIX);
                break;

            case "To Close":
                awaitingFixList.setAdapter(null);
                filter.setSelectedSnagSection(WorkflowState.TO_CLOSE);
                break;

            case "To Sign Off":
                inProgressList.setAdapter(null);
                filter.setSelectedSnagSection(WorkflowState.TO_SIGNOFF);
                break;
        }

        planMode = filter.getSelectedSnagSection();

        noNorbenixMessage.setVisibility(View.GONE);

        refreshListAndEmptyMessage();
    }

    /**
     * Calls resumeSuper in place of super.onResume, which the lint suppression allows. It
     * refreshes the list, then on tablets calls notifyLoaded with "loadListData" so the norbenix
     * collected on the first build reach the listener. It then reselects the tab that matches the
     * stored workflow state; any other state leaves the tab as it is.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onResume() {
        resumeSuper();

        refreshListAndEmptyMessage();

        if(filter.isTablet())
            notifyLoaded("loadListData");

        planMode = filter.getSelectedSnagSection();

        if(planMode == WorkflowState.AWAITING_FIX)
            tabHost.setCurrentTabByTag("Awaiting Fix");
        else if(planMode == WorkflowState.TO_CLOSE)
            tabHost.setCurrentTabByTag("To Close");
        else if(planMode == WorkflowState.IN_PROGRESS)
            tabHost.setCurrentTabByTag("In Progress");
        else if(planMode == WorkflowState.TO_SIGNOFF)
            tabHost.setCurrentTabByTag("To Sign Off");
    }
}
