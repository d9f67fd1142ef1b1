/*
 * Builds the snag filter list as a ListView of sections. Which sections appear depends on session
 * preferences, the project fetched through NcrViewModel and the host's answers. A click is mapped
 * to a section key and then either toggles a preference in place or asks the host
 * FilterActionListener to open a sub-filter screen, and the host calls rebuildItems again when
 * that screen returns OK. rebuildItems runs on every onResume and recreates both itemKeys and the
 * adapter. It relies on filterPrefs, filterData and listView, which onCreateView sets.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import adapters.Section;

import app.ncr.lists.FilterListAdapter;
import app.ncr.lists.NcrViewModel;
import app.ncr.lists.NcrViewModelFactory;
import app.ncr.lists.PlanListAdapter;
import app.ncr.lists.SnagSettingsAdapter;
import app.ncr.lists.StatusListAdapter;

import app.injection.ViewModelFactories;

import listeners.FilterActionListener;

import app.prefs.SessionPreferences;

import app.snag.attachment.SectionedAdapter;

import model2.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import androidx.lifecycle.ViewModelProvider;

public class FilterFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener
{

    /**
     * This list is created in code in onCreateView, and every rebuildItems gives it a fresh
     * adapter.
     */
    private ListView listView;

    /**
     * Holds one key per clickable entry, in the order the sections are added. onItemClick reads it
     * at position / 2, so each add must stay in step with the rows the sections produce.
     */
    private ArrayList<String> itemKeys;

    /**
     * The project is loaded by PROJECT_ID, and rebuildItems reads its visibility flags, category
     * names and project id.
     */
    private Project filterData;

    private NcrViewModel viewModel;

    private FilterActionListener actions;

    private SectionedAdapter sectionAdapter;

    private SessionPreferences filterPrefs;

    /**
     * Builds one row map for Section with label, value, type and tag entries. For the checkbox
     * row, value holds "true" or "false" and the tag is the text that onCheckedChanged compares
     * against.
     */
    private HashMap<String, String> createItem(String label, String value,
                                               String type,
                                               String tag)
    {

        HashMap<String, String> item = new HashMap<>();
        item.put("label", label);
        item.put("value", value);
        item.put("type", type);
        item.put("tag", tag);
        return item;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails at attach time with a ClassCastException that names the context when the host does
        // not implement FilterActionListener, because every click and rebuild calls into actions.
        try {
            actions = (FilterActionListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() +
                    " must " +
                    "implement FilterActions");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState)
    {

        // Preferences and the project are loaded here, before onResume calls rebuildItems, which
        // needs both.
        filterPrefs = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        NcrViewModelFactory factory = ViewModelFactories.provideViewModelFactory(getActivity());
        // The view model is scoped to this fragment through ViewModelProvider(this).
        viewModel = (new ViewModelProvider(this, factory)).get(NcrViewModel.class);
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        filterData = viewModel.fetchNcr(projectId);
        return listView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Log.d("FilterFragment", "onCheckedChanged: " + buttonView.getTag());
        // Only the checklist checkbox is handled. When it is off, the host turns it on and
        // rebuilds. When it is on, it is turned off here and the list is rebuilt, which adds or
        // removes the selected-checklist row.
        if (buttonView.getTag().equals("Checklist Norbenix Only")) {
            if (!filterPrefs.isChecklistNorbenixOnly()) {
                actions.onChecklistNorbenixOnlyChanged();
            } else {
                filterPrefs.setChecklistNorbenixOnly(false);
                rebuildItems();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        Log.d("FilterFragment","onItemClick: itemkeys "+itemKeys);
        Log.d("FilterFragment","onItemClick: itemkeys.get(position / 2) "+
                itemKeys.get(position / 2));
        // Two list positions map to one key: for example, positions 4 and 5 both give
        // itemKeys.get(2).
        String sectionKey = itemKeys.get(position / 2);
        int i=-1;
        // Keys with no case, such as "Checklist Norbenix Only", leave i at -1 and the click does
        // nothing.
        switch (sectionKey) {
            case "Checklist Norbenix Checklist Selected":
                i=6;
                break;
            case "Client Items":
                i=4;
                break;
            case "Category":
                i=3;
                break;
            case "Category 2":
                i=1;
                break;
            case "Due Dates":
                i=2;
                break;
            case "Recipients":
                i=5;
                break;
            case "Manager":
                i=0;
                break;


        }


        switch (i) {
            case 0:
                actions.openManagerFilter();

                return;
            case 1:
                actions.openCategory2Filter();

                return;
            case 2:
                actions.openLocationsFilter();

                return;
            case 3:

                actions.openCategoryFilter();

                return;
            case 4:
                // The host turns Client Items on, while turning it off happens here, followed by a
                // rebuild so the row shows its new state.
                if (!filterPrefs.isClientItems()) {
                    actions.onClientItemsSelected();
                } else {
                    filterPrefs.setIsClientItems(false);
                    rebuildItems();
                }
                return;
            case 5:

                actions.openRecipientsFilter();

                return;
            case 6:

                // Opens the checklist picker for the row that shows only while Checklist Norbenix
                // Only is on.
                actions.openChecklistFilter();

            default:
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilding on every resume picks up preference changes made while another screen was on
        // top.
        rebuildItems();
    }

    public void rebuildItems()
    {

        // The key list and the adapter both start empty each time, so sections never pile up
        // across rebuilds.
        itemKeys = new ArrayList<>();

        sectionAdapter = new SectionedAdapter(getActivity());
        // Client Items needs three things: the host's category switch, isRoleNine being false, and
        // the sign-off setting equal to "1".
        if (actions.isCategoryFilterEnabled() &&
                !filterPrefs.isRoleNine() &&
                filterPrefs.getNorbenixClientSignoffEnabled().equals("1")) {
            itemKeys.add("Client Items");

            sectionAdapter.addSection(
                    "Client Items",
                    new SnagSettingsAdapter(
                            getActivity(), new String[]{"Client Items Only"},
                            filterPrefs.isClientItems()));
        }
        if (filterData.isInspectionsVisible()) {
            // When the selected-checklist row shows, this one section adds two keys, one for each
            // of its rows.
            itemKeys.add("Checklist Norbenix Only");
            String label = "Checklist Norbenix Only";
            List arrayList = new ArrayList();


            arrayList.add(createItem(label,
                    Boolean.toString(filterPrefs.isChecklistNorbenixOnly()),
                    "checkbox",
                    label));

            // The selected-checklist row appears only while Checklist Norbenix Only is on; without a
            // stored name it shows "All Checklists".
            if (filterPrefs.isChecklistNorbenixOnly() != false) {
                itemKeys.add("Checklist Norbenix Checklist Selected");

                String value = "All Checklists";
                if (filterPrefs.getSelectedChecklistNorbenixOnlyChecklistName() !=
                        null) {
                    value = filterPrefs.getSelectedChecklistNorbenixOnlyChecklistName();
                }
                HashMap<String, String> item = createItem(value, "",
                        "text",
                        "Checklist Norbenix Checklist Selected");
                item.put("CHECKLIST_NORBENIX_ONLY_CHECKLIST_NAME", value);

                arrayList.add(item);
            }

            Section adapter = new Section(
                    getActivity(),
                    this,
                    arrayList);
            sectionAdapter.addSection("Checklist Norbenix", adapter);
        }

        // The Manager section is always present, and its row reflects the stored originator
        // selection.
        itemKeys.add("Manager");
        sectionAdapter.addSection(
                "Manager",
                new StatusListAdapter(
                        getActivity(),
                        new String[]{"All Managers"},
                        filterPrefs.getSelectedOriginator()));


        if (actions.isCategoryFilterEnabled() &&
                filterData.getNorbenixCategory1Visible().equals("1")) {
            // The header uses the project's category name. Its all-row reads "All Categories" when
            // the name is exactly "Category", and otherwise "All " plus the name, so "Trade" gives
            // "All Trade". In both branches the key stays "Category", so click routing does not
            // depend on the displayed name.
            if (filterData.getNorbenixCategory1Name().equals(
                    "Category")) {
                itemKeys.add("Category");

                sectionAdapter.addSection(filterData.getNorbenixCategory1Name(),
                        new StatusListAdapter(
                                getActivity(),
                                new String[]{"All Categories"},
                                filterPrefs.getSelectedCategory()));
            } else {
                itemKeys.add("Category");

                String catName = filterData.getNorbenixCategory1Name();
                sectionAdapter.addSection(filterData.getNorbenixCategory1Name(),
                        new StatusListAdapter(
                                getActivity(),
                                new String[]{"All " + catName},
                                filterPrefs.getSelectedCategory()));
            }
        }
        if (actions.isCategoryFilterEnabled() &&
                filterData.getNorbenixCategory2Visible().equals("1")) {
            // Follows the same naming rule as the first category, with "All Categories 2" for the
            // default name and PlanListAdapter for the rows.
            if (filterData.getNorbenixCategory2Name().equals(
                    "Category 2")) {
                itemKeys.add("Category 2");

                sectionAdapter.addSection(filterData.getNorbenixCategory2Name(),
                        new PlanListAdapter(
                                getActivity(),
                                new String[]{"All Categories 2"},
                                filterPrefs.getSelectedCategory2()));
            } else {
                itemKeys.add("Category 2");

                String catName = filterData.getNorbenixCategory2Name();
                sectionAdapter.addSection(filterData.getNorbenixCategory2Name(),
                        new PlanListAdapter(
                                getActivity(),
                                new String[]{"All " + catName},
                                filterPrefs.getSelectedCategory2()));
            }
        }

        // Recipients always shows. Its adapter is the app.ui.adapter StatusListAdapter, built from
        // the project id instead of a stored selection.
        itemKeys.add("Recipients");

        sectionAdapter.addSection(
                "Recipients",
                new app.ui.adapter.StatusListAdapter(
                        getActivity(),
                        filterData.getProjectId(),
                        new String[]{"All Recipients"}));

        // Due dates appear only on tablets. The key is "Due Dates" while the header reads "Due
        // Date", and a click opens the date screen through openLocationsFilter.
        if (filterPrefs.isTablet()) {
            itemKeys.add("Due Dates");
            sectionAdapter.addSection("Due Date", new FilterListAdapter(getActivity(),
                    new String[]{"All Due Dates"}, filterPrefs.getMinDays(),
                    filterPrefs.getMaxDays()));
        }

        // Setting the new adapter replaces whatever rows the list showed before.
        listView.setAdapter(sectionAdapter);
    }
}
