/*
 * Builds a two-section list, "Group by" then "Sort by", of column choices for one registry and
 * stores the tapped choice in SessionPreferences. onCreateView reads the ProjectForm from saved
 * state or from the launching intent. It builds the option labels and ids: the built-in columns
 * plus up to five custom columns titled from the database. setupListAdapter wraps the options in
 * SettingsListAdapter sections. onItemClick maps the tapped label back to a ListColumn ordinal,
 * stores it, and rebuilds the adapter while keeping the scroll position.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.viewhubeformslistsettings;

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
import app.form2.FormField;
import app.form2.ProjectForm;
import app.prefs.SessionPreferences;
import app.ui.settings.SettingsListAdapter;
import app.model.types.ListColumn;
import app.util.AppLog;
import app.snag.attachment.SectionedAdapter;

public class DalroTraListSettingsFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = DalroTraListSettingsFragment.class.getSimpleName();

	private SessionPreferences preferenceStore;
	private ProjectForm dalroTra;
	/**
	 * Both sections show the same labels in the same order, so one optionIds list lines up with
	 * each of them.
	 */
	private ArrayList<String> groupByOptions, sortByOptions;
	/**
	 * Each id is the ListColumn ordinal for the label at the same index.
	 */
	private ArrayList<Integer> optionIds;
	private ListView listView;

	// the options
	private static String column0Label = "Col0";
	private static String column1Label = "Col1";
	private static String column2Label = "Col2";
	private static String column3Label = "Col3";
	private static String column4Label = "Col4";

	/**
	 * The group section is added before the sort section; onItemClick tells them apart by position
	 * on that order.
	 */
	private void setupListAdapter() {
		// setup the sectioned adapter
		SectionedAdapter sectionedAdapter = new SectionedAdapter(getContext());

		// Group by
		SettingsListAdapter groupBySettingsAdapter = new SettingsListAdapter(getContext(), groupByOptions, optionIds, "groupby", dalroTra.getDalroTraId(), dalroTra.getProjectId());
		sectionedAdapter.addSection("Group by", groupBySettingsAdapter);

		// Sort by
		SettingsListAdapter sortBySettingsAdapter = new SettingsListAdapter(getContext(), sortByOptions, optionIds, "sortby", dalroTra.getDalroTraId(), dalroTra.getProjectId());
		sectionedAdapter.addSection("Sort by", sortBySettingsAdapter);

		listView.setAdapter(sectionedAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RegistryDatabase dbHelper = new RegistryDatabase(getContext());
		preferenceStore = new SessionPreferences(getContext());

		// create the list view
		listView = new ListView(getContext());
		listView.setOnItemClickListener(this);

		// extract the registry arguments
		if (savedInstanceState != null) {
			dalroTra = (ProjectForm) savedInstanceState.getSerializable("HUB_REGISTRY");
		} else {
			dalroTra = (ProjectForm) requireActivity().getIntent().getSerializableExtra("HUB_REGISTRY");
		}

		// get the hub registry field titles indexed by their id
		Map<String, String> hubFieldTitles = dbHelper.getDalroTraFieldTitles(dalroTra.getRowId());
		// Subcontractor and Package are offered only when this package config field exists.
		FormField formField = dbHelper.getDalroTraConfigField(dalroTra.getRowId(), "special_packageEnabled");

		// the custom column field ids
		String col0Name = dalroTra.getCol0FieldId();
		String col1Name = dalroTra.getCol1FieldId();
		String col2Name = dalroTra.getCol2FieldId();
		String col3Name = dalroTra.getCol3FieldId();
		String col4Name = dalroTra.getCol4FieldId();

		// build the menu
		optionIds = new ArrayList<>();

		// Group by
		groupByOptions = new ArrayList<>();
		groupByOptions.add("Date Created");
		optionIds.add(0);
		groupByOptions.add("Form State");
		optionIds.add(1);
		groupByOptions.add("Manager");
		optionIds.add(2);
		// Without it, ids 3 and 4 are skipped, so the ids stay equal to ListColumn ordinals.
		// Example: groupByOptions becomes [Date Created, Form State, Manager, Location] with ids
		// [0, 1, 2, 5].
		if (formField != null) {
			groupByOptions.add("Subcontractor");
			optionIds.add(3);
			groupByOptions.add("Package");
			optionIds.add(4);
		}
		groupByOptions.add("Location");
		optionIds.add(5);

		// Sort by
		sortByOptions = new ArrayList<>();
		sortByOptions.add("Date Created");
		sortByOptions.add("Form State");
		sortByOptions.add("Manager");
		if (formField != null) {
			sortByOptions.add("Subcontractor");
			sortByOptions.add("Package");
		}
		sortByOptions.add("Location");

		// custom columns
		if (col0Name != null) {
			column0Label = hubFieldTitles.get(col0Name);
			groupByOptions.add(hubFieldTitles.get(col0Name));
			sortByOptions.add(hubFieldTitles.get(col0Name));
			optionIds.add(6);
		}

		if (col1Name != null) {
			column1Label = hubFieldTitles.get(col1Name);
			groupByOptions.add(hubFieldTitles.get(col1Name));
			sortByOptions.add(hubFieldTitles.get(col1Name));
			optionIds.add(7);
		}

		if (col2Name != null) {
			column2Label = hubFieldTitles.get(col2Name);
			groupByOptions.add(hubFieldTitles.get(col2Name));
			sortByOptions.add(hubFieldTitles.get(col2Name));
			optionIds.add(8);
		}

		if (col3Name != null) {
			column3Label = hubFieldTitles.get(col3Name);
			groupByOptions.add(hubFieldTitles.get(col3Name));
			sortByOptions.add(hubFieldTitles.get(col3Name));
			optionIds.add(9);
		}

		if (col4Name != null) {
			column4Label = hubFieldTitles.get(col4Name);
			groupByOptions.add(hubFieldTitles.get(col4Name));
			sortByOptions.add(hubFieldTitles.get(col4Name));
			optionIds.add(10);
		}

		setupListAdapter();

		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = (String) parent.getItemAtPosition(position);
		// Rows whose item is null are ignored.
		if (item == null) {
			return;
		}
		// The scroll state is captured before the adapter is rebuilt and restored afterwards, so
		// the list does not jump back to the top.
		Parcelable state = listView.onSaveInstanceState();

		// which column should be group by/sort by
		if (position < groupByOptions.size() + 2) {
			// Options are matched by label text, with the built-in labels checked first, so a
			// custom column titled "Manager" stores ordinal 2.
			if (item.equals("Date Created")) {
				// values()[n] depends on the ListColumn declaration order matching the ids 0 to 10
				// used above.
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[0], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Form State")) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[1], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Manager")) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[2], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Subcontractor")) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[3], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Package")) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[4], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Location")) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[5], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column0Label)) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[6], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column1Label)) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[7], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column2Label)) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[8], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column3Label)) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[9], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column4Label)) {
				preferenceStore.setDalroTraTableGroupingOption(ListColumn.values()[10], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			}
		} else {
			if (item.equals("Date Created")) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[0], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Form State")) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[1], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Manager")) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[2], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Subcontractor")) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[3], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Package")) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[4], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals("Location")) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[5], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column0Label)) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[6], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column1Label)) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[7], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column2Label)) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[8], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column3Label)) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[9], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			} else if (item.equals(column4Label)) {
				preferenceStore.setDalroTraTableSortingOption(ListColumn.values()[10], dalroTra.getDalroTraId(), dalroTra.getProjectId());
			}

		}

		// rebuild the adapter
		setupListAdapter();
		listView.onRestoreInstanceState(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AppLog.logEvent(TAG, "onSaveInstanceState: ");

		// save the registry settings
		outState.putSerializable("HUB_REGISTRY", dalroTra);

		super.onSaveInstanceState(outState);
	}
}
