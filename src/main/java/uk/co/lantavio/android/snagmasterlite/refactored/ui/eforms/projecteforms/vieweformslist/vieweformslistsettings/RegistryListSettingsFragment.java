/*
 * Builds a two-section list, "Group by" and "Sort by", of column labels for one registry. A tapped
 * label is stored as that registry and project's grouping or sorting option in session
 * preferences. The labels are three fixed ones, then Subcontractor and Package only when the
 * package config field exists, then Location, then up to five custom columns named from the
 * registry's config fields. onItemClick maps the label text to a FormColumn by ordinal, so the
 * label order and the FormColumn order must agree. After each change the adapter is rebuilt and
 * the scroll position restored.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.vieweformslistsettings;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;

import app.database.RegistryDatabase;
import app.form.FormColumn;
import app.prefs.SessionPreferences;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import app.settings2.ListSettingsAdapter;
import app.snag.attachment.SectionedAdapter;

/**
 * A fragment displaying a menu of options to configure and apply.
 */
public class RegistryListSettingsFragment extends Fragment implements AdapterView.OnItemClickListener {


    // The fragment's ListView
    private ListView listView;

    /**
     * Display names of the custom columns, which onItemClick compares against. They are static, so
     * all instances share them, and they keep the last names set until overwritten. The
     * placeholders stay only for columns the registry never defined.
     */
    private static String customColumn0 = "Col0";
    private static String customColumn1 = "Col1";
    private static String customColumn2 = "Col2";
    private static String customColumn3 = "Col3";
    private static String customColumn4 = "Col4";

    private SessionPreferences settingsPreferences;
    /**
     * Option numbers that run parallel to the labels and match FormColumn ordinals. Both sections
     * receive this same list, and sortByLabels is built in the same order as groupByLabels, so the
     * two line up.
     */
    private ArrayList<Integer> optionIds;
    private ArrayList<String> groupByLabels;
    private ArrayList<String> sortByLabels;
    private RegistryDefinition registry;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RegistryListSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {


        // Database helper used only while the labels are built.
        RegistryDatabase temp = new RegistryDatabase(getActivity());
        settingsPreferences = new SessionPreferences(getActivity());

        // The list view is created in code and returned as the whole fragment view.
        listView = new ListView(getActivity());

        listView.setOnItemClickListener(this);

        // The REGISTRY extra is required, because its id is used straight away.
        registry = (RegistryDefinition) requireActivity().getIntent().getSerializableExtra("REGISTRY"); // any incoming RegistryDefinition

        // Maps config field ids to label text, which is where the custom column names come from.
        Map<String, String> configFields = temp.getRegistryConfigFields2(registry.getId());
        ConfigField packageConfig =temp.getRegistryConfigField(registry.getId(),"special_packageEnabled");

        String column0FieldId = registry.getCol0FieldId();
        String column1FieldId = registry.getCol1FieldId();
        String column2FieldId = registry.getCol2FieldId();
        String column3FieldId = registry.getCol3FieldId();
        String column4FieldId = registry.getCol4FieldId();
        optionIds = new ArrayList<>();
        groupByLabels = new ArrayList<>();
        groupByLabels.add("Date Created");
        optionIds.add(0);
        groupByLabels.add("Form State");
        optionIds.add(1);
        groupByLabels.add("Manager");
        optionIds.add(2);

        // A non-null package config adds the Subcontractor and Package labels. Without it, ids 3
        // and 4 are skipped.
        if(packageConfig != null){
            groupByLabels.add("Subcontractor");
            optionIds.add(3);
            groupByLabels.add("Package");
            optionIds.add(4);
        }

        groupByLabels.add("Location");
        optionIds.add(5);

        sortByLabels = new ArrayList<>();
        sortByLabels.add("Date Created");
        sortByLabels.add("Form State");
        sortByLabels.add("Manager");
        if(packageConfig != null){
            sortByLabels.add("Subcontractor");
            sortByLabels.add("Package");
        }
        sortByLabels.add("Location");

            // Each custom column is added only when the registry defines its field id, and it gets
            // the next fixed id from 6 to 10. For example, with no package config and only columns
            // 0 and 2 set, the ids are 0, 1, 2, 5, 6, 8.
            if(column0FieldId != null) {
                customColumn0 = configFields.get(column0FieldId);
                groupByLabels.add(configFields.get(column0FieldId));
                sortByLabels.add(configFields.get(column0FieldId));
                optionIds.add(6);
            }
            if(column1FieldId != null) {
                customColumn1 = configFields.get(column1FieldId);
                groupByLabels.add(configFields.get(column1FieldId));
                sortByLabels.add(configFields.get(column1FieldId));
                optionIds.add(7);
            }
            if(column2FieldId != null) {
                customColumn2 = configFields.get(column2FieldId);
                groupByLabels.add(configFields.get(column2FieldId));
                sortByLabels.add(configFields.get(column2FieldId));
                optionIds.add(8);
            }
            if(column3FieldId != null) {
                customColumn3 = configFields.get(column3FieldId);
                groupByLabels.add(configFields.get(column3FieldId));
                sortByLabels.add(configFields.get(column3FieldId));
                optionIds.add(9);
            }
            if(column4FieldId != null) {
                customColumn4 = configFields.get(column4FieldId);
                groupByLabels.add(configFields.get(column4FieldId));
                sortByLabels.add(configFields.get(column4FieldId));
                optionIds.add(10);
            }

        buildSettingsAdapter();


        return listView;
    }

    private void buildSettingsAdapter() {

        // Both sections share optionIds and the registry and project ids, and differ only in their
        // labels and the "groupby" or "sortby" key.
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        sectionedAdapter.addSection("Group by",
                new ListSettingsAdapter(getActivity(), groupByLabels, optionIds, "groupby",registry.getRegistryId(),registry.getProjectId()));
        sectionedAdapter.addSection("Sort by",
                new ListSettingsAdapter(getActivity(), sortByLabels, optionIds, "sortby",registry.getRegistryId(),registry.getProjectId()));

        listView.setAdapter(sectionedAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows whose item is null change nothing.
        String item = (String) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Get current scroll position
        Parcelable state = listView.onSaveInstanceState();


        // Positions below the group-by label count plus two are handled as the Group by section,
        // and later positions as Sort by. For example, with six labels, positions 0 to 7 set
        // grouping and 8 onwards set sorting.
        if (position < groupByLabels.size() + 2) {

            // The fixed labels are checked before the custom names. A custom column whose name
            // equals a fixed label, for example "Manager", therefore selects that fixed ordinal
            // (2).
            if (item.equals("Date Created")) {
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[0], registry.getRegistryId(), registry.getProjectId());
            } else if (item.equals("Form State")) {
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[1], registry.getRegistryId(), registry.getProjectId());
            } else if (item.equals("Manager")) {
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[2], registry.getRegistryId(), registry.getProjectId());
            } else if(item.equals("Subcontractor")){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[3], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals("Package")){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[4], registry.getRegistryId(), registry.getProjectId());
            } else if(item.equals("Location")){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[5], registry.getRegistryId(), registry.getProjectId());
             }else if(item.equals(customColumn0)){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[6], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn1)){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[7], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn2)){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[8], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn3)){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[9], registry.getRegistryId(), registry.getProjectId());

            }else if(item.equals(customColumn4)){
                settingsPreferences.setRegistryTableGroupingOption(FormColumn.values()[10], registry.getRegistryId(), registry.getProjectId());
            }

        } else {


            if (item.equals("Date Created")) {
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[0], registry.getRegistryId(), registry.getProjectId());
            } else if (item.equals("Form State")) {
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[1], registry.getRegistryId(), registry.getProjectId());
            } else if (item.equals("Manager")) {
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[2], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals("Subcontractor")){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[3], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals("Package")){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[4], registry.getRegistryId(), registry.getProjectId());
            } else if(item.equals("Location")){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[5], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn0)){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[6], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn1)){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[7], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn2)){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[8], registry.getRegistryId(), registry.getProjectId());
            }else if(item.equals(customColumn3)){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[9], registry.getRegistryId(), registry.getProjectId());

            }else if(item.equals(customColumn4)){
                settingsPreferences.setRegistryTableSortingOption(FormColumn.values()[10], registry.getRegistryId(), registry.getProjectId());
            }
        }

        // The adapter is recreated after every change, and then the saved scroll state is
        // restored.
        buildSettingsAdapter();

        // Reset to the original scroll position
        listView.onRestoreInstanceState(state);

    }

}
