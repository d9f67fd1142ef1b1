/*
 * Builds the flat list of rows for an inspection's detail screen from RegistryDatabase and shows
 * it in a RecyclerView through ChecklistAdapter. Each row is a map with "object", "object2",
 * "value" and "type" entries, where type names a section such as a header, location,
 * subcontractor, field, numbered item or the closing GPS row. The host activity must implement
 * ChecklistCommentView, since several rows read current values from it. onCreateView reads the
 * inspection from the arguments, builds the rows and creates a fresh adapter; later updateAdapter
 * calls only refresh that adapter.
 */
package app.checklist3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistField;
import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import app.checklist2.InspectionFieldValue;
import app.database.RegistryDatabase;
import app.listeners.ChecklistCommentView;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistDetailFragment extends Fragment {

	private RecyclerView checklistRecyclerView;
	private ChecklistAdapter adapter;
	private Inspection checklist;
	private ChecklistCommentView actions;
	private List<Map<String, Object>> items;
	private SessionPreferences settings;
	private String checklistId;
	private RegistryDatabase checklistRepository;

	/**
	 * The inspection travels as a Serializable argument under the "checklist" key, which
	 * onCreateView reads back.
	 */
	public static ChecklistDetailFragment newInstance(Inspection checklist) {
		ChecklistDetailFragment detailFragment = new ChecklistDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("checklist", checklist);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	/**
	 * Every row uses the same four keys. Unused slots hold null, and "type" is the entry the
	 * adapter dispatches on.
	 */
	private HashMap<String, Object> createItem(Object o, Object o2, String value, String type){
		HashMap<String, Object> checklistSection = new HashMap<>();
		checklistSection.put("object", o);
		checklistSection.put("object2", o2);
		checklistSection.put("value", value);
		checklistSection.put("type", type);

		return checklistSection;
	}

	/**
	 * Needs checklist, checklistId, settings, checklistRepository and actions already set, so it
	 * runs from onCreateView after onAttach has stored the host.
	 */
	private void buildItems(){
		items = new ArrayList<>();
		Checklist checklistConfig = checklistRepository.getChecklistConfig(checklist.getProjectId(), checklist.getChecklistId());

		items.add(createItem(checklistConfig, null, null, "header"));

		if (checklistConfig.isLocationEnabled()) {
			items.add(createItem("Checklist Location",
					actions.getLocationValue(), "LOCATION","header"));
			items.add(createItem(actions.getLocationItem(), null, null, "checklistLocationSection"));
		}

		// A tag of 0 or -1 adds no pinpoint row; any other value adds one.
		if(checklist.getTag() != 0 && checklist.getTag() != -1){
			items.add(createItem(actions.getLocationItem(), null, null, "pinpointLocationSection"));
		}

		// Only full-access sessions see a subcontractor. With a package code, the rows appear when
		// the host allows editing or a value exists; without one, only when a value exists.
		if (settings.hasFullAccess()) {
			if (checklistConfig.getPackageCode() != null) {
				if (actions.isSubcontractorEditable()) {
					items.add(createItem("Subcontractor", actions.getSubcontractorValue(), "SUBCONTRACTOR", "header"));
					items.add(createItem(actions.getSubcontractorValue(), null, null, "checklistSubcontractorSection"));
				} else {
					if (actions.getSubcontractorValue() != null) {
						items.add(createItem("Subcontractor", actions.getSubcontractorValue(), "SUBCONTRACTOR", "header"));
						items.add(createItem(actions.getSubcontractorValue(), null, null, "checklistSubcontractorSection"));
					}
				}
			} else {
				if (actions.getSubcontractorValue() != null) {
					items.add(createItem("Subcontractor", actions.getSubcontractorValue(), "SUBCONTRACTOR", "header"));
					items.add(createItem(actions.getSubcontractorValue(), null, null, "checklistSubcontractorSection"));
				}
			}
		}

		// Field and item configs are looked up by the checklist definition id, while answers are
		// keyed by this inspection's row id.
		List<ChecklistField> checklistFieldConfigs = checklistRepository.getChecklistFieldConfigs(checklistId);
		List<ChecklistItem> checklistItemConfigs = checklistRepository.getChecklistItemConfigs(checklistId);
		Map<Long, InspectionFieldValue> fieldAnswers = checklistRepository.getChecklistFileMap(checklist.getRowId());

		for (ChecklistField checklistField : checklistFieldConfigs) {
			InspectionFieldValue checklistFileField = fieldAnswers.get(checklistField.getInspectionsFieldDefId());

			items.add(createItem(checklistField, checklistFileField,null, "header"));

			// Every field gets a header, but fields of type 8 get no section row after it.
			if (checklistField.getInspectionsFieldTypeDefId() != 8) {
				items.add(createItem(checklistField, checklistFileField, null, "checklistFieldSection"));
			}
		}

		Map<Long, ChecklistAnswer> answers = checklistRepository.mapChecklistsById(checklist.getRowId());
		// Only items whose text type is 1 are numbered. Configs of types 1, 2 and 1 give the
		// values "1", null and "2", because other types become headers and do not advance the
		// count.
		int count = 1;

		for (ChecklistItem checklistItem : checklistItemConfigs) {
			ChecklistAnswer checklistAnswer = answers.get(checklistItem.getItemId());

			if (checklistItem.getItemTextType() == 1) {
				items.add(createItem(checklistItem, checklistAnswer, String.valueOf(count), "checklistItemSection"));
				count++;
			} else {
				items.add(createItem(checklistItem, checklistAnswer, null, "header"));
			}
		}

		// The GPS row is always added last.
		items.add(createItem(null, null, null, "gpsLocation"));
	}

	/**
	 * An offset of 0 aligns the row with the top of the list. Nothing happens while no layout
	 * manager is set.
	 */
	public void scrollToPosition(int position){
		LinearLayoutManager layoutManager = (LinearLayoutManager) checklistRecyclerView.getLayoutManager();

		if(layoutManager != null){
			layoutManager.scrollToPositionWithOffset(position, 0);
		}
	}

	/**
	 * The first call creates the adapter around items and attaches it. Later calls post refresh to
	 * the UI thread, so they may come from a background thread.
	 */
	public void updateAdapter(){
		if (adapter == null) {
			adapter = new ChecklistAdapter(getActivity(), actions, checklist, items, checklistRecyclerView);
			checklistRecyclerView.setAdapter(adapter);
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.refresh();
				}
			});
		}
	}
	
	/**
	 * Fails at attach time when the host does not implement ChecklistCommentView, since the rows
	 * and the adapter call back into it.
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		if(context instanceof ChecklistCommentView){
			actions = (ChecklistCommentView)context;
		}else{
			throw new ClassCastException(context.toString()+" must implement ChecklistActions");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_checklist, container, false);
		settings = new SessionPreferences(getActivity());
		checklistRepository = new RegistryDatabase(getActivity());

		checklistRecyclerView = view.findViewById(R.id.checklist_recycler_view);
		checklistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		if(getArguments() != null){
			checklist = (Inspection) getArguments().getSerializable("checklist");

			if(checklist != null){
				checklistId = String.valueOf(checklist.getChecklistId());
			}

			buildItems();
			// Clearing the adapter makes updateAdapter build a new one for this freshly inflated
			// RecyclerView instead of refreshing one attached to an older view.
			adapter = null;
			updateAdapter();
		}

		return view;
	}

	public ChecklistAdapter getAdapter(){
		return this.adapter;
	}

	/**
	 * Returns the list built by the last buildItems call, the list passed to the adapter when it
	 * was created.
	 */
	public List<Map<String, Object>> getItems(){
		return items;
	}
}
