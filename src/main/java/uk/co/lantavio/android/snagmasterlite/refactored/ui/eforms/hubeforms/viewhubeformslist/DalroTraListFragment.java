/*
 * Shows the selected registry's forms in a RecyclerView as category header rows, each followed by
 * its form rows. loadSettings pulls the current selection from the host's ProjectCallbacks and
 * fills the lookup-map fields from RegistryDatabase and SessionPreferences. refreshRegistryList
 * then groups the forms in one of two ways: it groups the host-supplied list itself through
 * buildRegistryCategories, or it searches and groups through the database. It flattens the groups
 * into maps tagged "header" or "section" and gives them to a WelsaZaAdapter. loadSettings must run
 * before refreshRegistryList, which reads those maps; onResume calls them in that order, and each
 * search-text change reruns the refresh.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist;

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

import app.registry.adapter.WelsaZaAdapter;
import app.database.RegistryDatabase;
import app.form3.FieldLocation;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.form3.Signee;
import app.form2.ProjectForm;
import app.listeners.ProjectCallbacks;
import model2.CostCode;
import model2.DrawingPlan;
import model2.SnagLocation;
import app.prefs.SessionPreferences;
import app.model.types.ListColumn;
import uk.co.lantavio.android.snagmasterlite.R;

public class DalroTraListFragment extends Fragment {
	/**
	 * Maps a hub field id to the next field id to try; resolveInheritedValue walks this chain.
	 */
	private Map<String, String> parentKeys;
	/**
	 * Keyed by strings of the form "formId-fieldId", unlike the per-form-id Long keys of the maps
	 * below.
	 */
	private Map<String, WelsaZaField> hubFieldValues;
	private ListColumn groupByOption, sortByOption;
	private Map<Long, Signee> people;
	private Map<Long, CostCode> financialCodeValues;
	private Map<Long, FieldLocation> fieldLocationValues;
	/**
	 * Per-form-id counts; a form with no entry is shown with zero.
	 */
	private Map<Long, Integer> comments, attachments;
	private String projectId;
	private List<WelsaZa> formList;
	private ProjectCallbacks callbacks;
	private ProjectForm registry;
	private SnagLocation checkLocation;
	private DrawingPlan checkFloorplan;
	private boolean showHiddenForms;
	private SessionPreferences settingsHelper;
	private RegistryDatabase dbHelper;
	private TextView lastUpdatedView;
	private WelsaZaAdapter listAdapter;
	private SearchView searchInput;
	private RecyclerView registryListView;
	/**
	 * mFilterText holds the last search text seen, returned by getSearchQuery.
	 */
	private String mFilterText, groupByField, sortByField, longTitleFieldId;
	private Map<Long, WelsaZaField> labelFieldValues, cameraFieldValues, groupByCustomFields, sortByCustomFields;

	/**
	 * Groups formList by the display string that dbHelper.formatCellValue gives for the group-by
	 * column. Each group is a map with "Category" (that string) and "RegistryForms" (its forms, in
	 * formList order), and dbHelper.sortRows then orders the groups. Example: forms A, B and C
	 * with values "Open", "Closed" and "Open" give two groups, Open [A, C] and Closed [B]. The
	 * HashMap leaves group order unspecified until sortRows runs. This needs formList to be
	 * non-null and the group and sort fields loaded by loadSettings.
	 */
	private List<Map<String, Object>> buildRegistryCategories() {
		// One formatter is reused for every form in this pass and for the sort.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

		// hold the category and forms
		Map<String, Map<String, Object>> categoryMap = new HashMap<>();

		for (WelsaZa form : formList) {
			// select the field name based on the column in the settings table
			String structureType = dbHelper.formatCellValue(form, checkFloorplan, groupByOption, dateFormatter,
					people, financialCodeValues, fieldLocationValues, groupByField, groupByCustomFields);

			Map<String, Object> category = categoryMap.get(structureType);

			// The first form with a new value creates its group.
			if (category == null) {
				// define a new child map if required
				category = new HashMap<>();
				category.put("Category", structureType);
				category.put("RegistryForms", new ArrayList<WelsaZa>());
				categoryMap.put(structureType, category);
			}

			@SuppressWarnings("unchecked") List<WelsaZa> items = (List<WelsaZa>) category.get("RegistryForms");
			if (items != null) {
				items.add(form);
			}
		}

		// convert the map to a list of maps
		List<Map<String, Object>> registryItems = new ArrayList<>(categoryMap.values());
		// sort each structure's registries
		registryItems = dbHelper.sortRows(registryItems,checkFloorplan,groupByOption,sortByOption,dateFormatter,people,financialCodeValues,fieldLocationValues,sortByCustomFields);

		return registryItems;
	}

	/**
	 * The "type" value tells header rows apart from the "section" rows built below.
	 */
	private HashMap<String, Object> buildHeaderItem(final String title) {
		HashMap<String, Object> headerItem = new HashMap<>();
		headerItem.put("label", title);
		headerItem.put("type", "header");
		return headerItem;
	}

	/**
	 * Packs one form row with its precomputed title, counts and flags.
	 */
	private HashMap<String, Object> buildSectionItem(final WelsaZa registry, final String titleTxt, final int commentCount, final int attachmentCount, final boolean hasGps, final boolean hasReminder) {
		HashMap<String, Object> sectionItem = new HashMap<>();
		sectionItem.put("dalroTraForm", registry);
		sectionItem.put("details", titleTxt);
		sectionItem.put("commentCount", commentCount);
		sectionItem.put("fileCount", attachmentCount);
		sectionItem.put("hasGpsLocation", hasGps);
		sectionItem.put("hasReminder", hasReminder);
		sectionItem.put("type", "section");

		return sectionItem;
	}

	private void updateLastUpdated() {
		Date lastUpdated = callbacks.getLastUpdated();
		// The epoch, Date(0), means no update has been recorded, so the label is hidden.
		// getLastUpdated must not return null.
		if (lastUpdated.equals(new Date(0))) {
			lastUpdatedView.setVisibility(View.GONE);
		} else {
			DateFormat dateFormat;
			String timeStamp;

			dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			timeStamp = dateFormat.format(lastUpdated);

			// Wraps the short date-time in the localized "last updated" string resource.
			timeStamp = getString(R.string.last_Updated, timeStamp);
			lastUpdatedView.setText(timeStamp);
			lastUpdatedView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Follows the chain from hubFieldId: it looks up the mapped key, reads the field stored under
	 * "formId-key" and returns its formatted value if there is one. Otherwise it recurses with
	 * that key as the new field id. The value under hubFieldId itself is never read. It returns
	 * "-" when the chain ends. Example: with f3→f2, f2→f1 and only "7-f1" stored, (7, f3) misses
	 * "7-f2", then (7, f2) finds "7-f1" and returns its value.
	 */
	private String resolveInheritedValue(final long hubFormId, final String hubFieldId, final Map<String, String> parentKeys, final Map<String, WelsaZaField> fieldValues) {
		if (hubFieldId == null) {
			return ("-");
		}

		String parentKey = parentKeys.get(hubFieldId);
		if (parentKey == null) {
			return ("-");
		}

		WelsaZaField welsaZaField = fieldValues.get(hubFormId + "-" + parentKey);
		String nameVal = null;
		if (welsaZaField != null) {
			nameVal = welsaZaField.getFormattedValue(getActivity());
		}

		// A field whose formatted value is null counts as absent, so the walk continues past it.
		if ((welsaZaField != null) && (nameVal != null)) {
			return nameVal;
		}

		return resolveInheritedValue(hubFormId, parentKey, parentKeys, fieldValues);
	}

	public void showSearchView() {
		// make the search view navigation icon open it
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.onActionViewExpanded();
			}
		});

		searchInput.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the current selection from callbacks and loads the lookup maps that
	 * refreshRegistryList uses. It needs callbacks from onAttach and both helpers from onCreate,
	 * and getSelectedRegistry must not return null.
	 */
	public void loadSettings() {
		checkLocation = callbacks.getSelectedLocation();
		registry = callbacks.getSelectedRegistry();
		projectId = callbacks.getSelectedProjectId();
		showHiddenForms = callbacks.isShowHidden();
		formList = callbacks.getRegistryForms();

		// Reset first so that a floor plan from an earlier location never lingers.
		checkFloorplan = null;
		if (checkLocation != null) {
			checkFloorplan = dbHelper.getFloorPlanById(checkLocation.getFloorplan());
		}

		comments = dbHelper.countDalroTraFormComments();

		attachments = dbHelper.getHubFormFileCounts();

		// get the values of the long title field
		longTitleFieldId = registry.getLongTitleFieldId();
		labelFieldValues = dbHelper.getFormFieldsByRegistryField(projectId, longTitleFieldId);

		// find out if gps capture is enabled
		cameraFieldValues = dbHelper.getFormFieldsByRegistryField(projectId, "special_gpsCaptureEnabled");

		// get the superseded hub field ids
		parentKeys = dbHelper.getSupersededFieldMap(registry.getRowId());

		// get the hub field values of the project
		hubFieldValues = dbHelper.getFormFieldsByProject(projectId, registry.getDalroTraId());

		// Group and sort data is loaded only for the host-supplied list, because only
		// buildRegistryCategories reads it; the database path reads the options from
		// settingsHelper itself.
		if (formList != null) {
			// which of the custom (settings) fields are we going to display
			groupByOption = settingsHelper.getDalroTraTableGroupingOption(registry.getDalroTraId(), registry.getProjectId());
			sortByOption = settingsHelper.getDalroTraTableSortingOption(registry.getDalroTraId(), registry.getProjectId());

			// load the people
			people = dbHelper.loadSignees(projectId);
			// load the packages
			financialCodeValues = dbHelper.getDalroTraFormPackages(projectId);
			// load the form locations
			fieldLocationValues = dbHelper.getFormLocations(projectId);

			// get the normalized field name and header label
			groupByField = dbHelper.getColumnValue(registry, groupByOption);
			groupByCustomFields = dbHelper.getFormFieldsByRegistryField(projectId, groupByField);

			// get the normalized field name and header label
			sortByField = dbHelper.getColumnValue(registry, sortByOption);
			sortByCustomFields = dbHelper.getFormFieldsByRegistryField(projectId, sortByField);
		}
	}

	public String getSearchQuery() {
		return mFilterText;
	}

	/**
	 * The search text only has an effect on the database path. That path filters by text,
	 * location, status, originator, subcontractor, package and the hidden flag, while a
	 * host-supplied list is shown unfiltered. In both paths the host receives the forms through
	 * onRegistryFormsLoaded before the rows are built.
	 */
	public void refreshRegistryList(String searchText) {
		// show the date and time the list was last updated
		updateLastUpdated();

		List<Map<String, Object>> categorizedRegistryList;

		if (formList != null) {
			// pass the forms to the callbacks
			callbacks.onRegistryFormsLoaded(formList);

			// build the categorized hash map
			categorizedRegistryList = buildRegistryCategories();
		} else {
			// search the database for the records
			List<WelsaZa> formListLocal = dbHelper.searchDalroTraForms(
					projectId, registry, checkFloorplan,
					settingsHelper.getDalroTraTableGroupingOption(registry.getDalroTraId(), registry.getProjectId()),
					settingsHelper.getDalroTraTableSortingOption(registry.getDalroTraId(), registry.getProjectId()), searchText, checkLocation, settingsHelper.getSelectedStatus(),
					settingsHelper.getSelectedOriginator(),
					settingsHelper.getSelectedSubcontractor(),
					settingsHelper.getSelectedPackage(),
					showHiddenForms);

			callbacks.onRegistryFormsLoaded(formListLocal);

			// categorize the registry forms
			categorizedRegistryList = dbHelper.groupRegistryFormsByCategory(
					formListLocal, projectId, registry, checkFloorplan,
					settingsHelper.getDalroTraTableGroupingOption(registry.getDalroTraId(), registry.getProjectId()),
					settingsHelper.getDalroTraTableSortingOption(registry.getDalroTraId(), registry.getProjectId()));
		}

		List<Map<String, Object>> listData = new ArrayList<>();

		// build the list
		for (Map<String, Object> registryCategory : categorizedRegistryList) {
			// Each category becomes one header row, followed by one row per form.
			String category = (String) registryCategory.get("Category");
			// add the category header
			HashMap<String, Object> registryItem = buildHeaderItem(category);
			listData.add(registryItem);

			// get the forms for each category
			@SuppressWarnings("unchecked") ArrayList<WelsaZa> registryForms = (ArrayList<WelsaZa>) registryCategory
					.get("RegistryForms");

			if (registryForms != null) {
				for (WelsaZa welsaZa : registryForms) {
					String title_txt;

					// use the long title field value
					if (labelFieldValues.containsKey(welsaZa.getId())) {
						WelsaZaField welsaZaField = labelFieldValues.get(welsaZa.getId());
						if ((welsaZaField == null) || (welsaZaField.getStringValue() == null)) {
							title_txt = "-";
						} else {
							title_txt = welsaZaField.getStringValue();
						}
					} else {
						// recursively look up the superseded field value
						title_txt = resolveInheritedValue(
								welsaZa.getId(),
								longTitleFieldId,
								parentKeys,
								hubFieldValues);
					}

					// see if the gps capability exists
					boolean hasGpsLocation = false;
					if ((cameraFieldValues.containsKey(welsaZa.getId()))) {
						WelsaZaField welsaZaField = cameraFieldValues.get(welsaZa.getId());
						// A location counts only when both coordinates are non-zero. The host is
						// told GPS is available once any row has one, and nothing here sets it
						// back to false.
						if ((welsaZaField != null) && (welsaZaField.getGpsLatitude() != 0) && (welsaZaField.getGpsLongitude() != 0)) {
							hasGpsLocation = true;
							callbacks.setGpsAvailable(true);
						}
					}

					int commentCount = 0;
					// A missing key or a null count leaves zero.
					if ((comments.containsKey(welsaZa.getId()))) {
						Integer commentCount_int = comments.get(welsaZa.getId());
						if (commentCount_int != null) {
							commentCount = commentCount_int;
						}
					}

					int attachmentCount = 0;
					if ((attachments.containsKey(welsaZa.getId()))) {
						Integer attachmentCount_int = attachments.get(welsaZa.getId());
						if (attachmentCount_int != null) {
							attachmentCount = attachmentCount_int;
						}
					}

					// see if a reminder exists
					boolean hasReminder = dbHelper.getReminderItem(welsaZa.getHubFormId()) != null;

					// add the form row
					listData.add(buildSectionItem(welsaZa, title_txt, commentCount, attachmentCount, hasGpsLocation, hasReminder));
				}
			}
		}

		// The first call creates and attaches the adapter; later calls swap in new rows on the
		// same adapter.
		if (listAdapter == null) {
			// create the adapter
			listAdapter = new WelsaZaAdapter(getContext(), callbacks, listData);

			// set the adapter
			registryListView.setAdapter(listAdapter);
		} else {
			listAdapter.setItems(listData);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement ProjectCallbacks, or attaching fails at once.
		if (context instanceof ProjectCallbacks) {
			callbacks = (ProjectCallbacks) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement DalroTraListActions");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load the settings helper
		settingsHelper = new SessionPreferences(getContext());

		// load the database helper
		dbHelper = new RegistryDatabase(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_registry_list, container, false);

		// setup the list view
		registryListView = rootView.findViewById(R.id.registry_list_recycler_view);

		// use a linear layout
		registryListView.setLayoutManager(new LinearLayoutManager(getContext()));
		// use this decoration
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(),
				DividerItemDecoration.VERTICAL);
		registryListView.addItemDecoration(dividerItemDecoration);

		// load the settings vars
		loadSettings();

		// setup the last updated view
		lastUpdatedView = rootView.findViewById(R.id.registry_list_last_updated_text);

		// setup the search view
		searchInput = rootView.findViewById(R.id.registry_search_view);
		// The list is not built here; onResume builds it after lastUpdatedView and searchInput
		// have been assigned.
		mFilterText = searchInput.getQuery().toString();
		showSearchView();
		searchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the default SearchView handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke rebuilds the whole list with the new text.
				mFilterText = newText;
				refreshRegistryList(newText);
				return true;
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference to the host activity once the fragment is detached.
		callbacks = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads before refreshing, so each return to the fragment picks up grouping and sorting
		// choices saved to SessionPreferences in the meantime.
		loadSettings();
		mFilterText = searchInput.getQuery().toString();
		refreshRegistryList(mFilterText);
	}

	public void hideSearchView() {
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		searchInput.setVisibility(View.INVISIBLE);
	}
}
