/*
 * Shows the add or edit snag form as a ListView of sections, built from the current values the
 * host activity holds. The host must implement MainView and PlanListener. buildItems reads every
 * value from the host and builds a fresh SectionedAdapter each time it runs, which happens on
 * resume and after the contra charge switch changes. A tap is mapped back to a section header
 * label and sent to the matching picker on the host. Scroll position is kept in listState across
 * pause, resume and rebuilds.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.database.RegistryDatabase;
import app.listeners.MainView;
import app.listeners.PlanListener;
import app.listeners.ToggleListener;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;

import model2.Project;

import positions.PositionRow;

public class SnagListFragment extends Fragment implements
		AdapterView.OnItemClickListener, ToggleListener {
    /**
     * Host activity seen as MainView, set in onAttach; it is the source of the form values and
     * picker actions.
     */
    private MainView actions;
    private PlanListener signeeActions;
	private RegistryDatabase database;
	private ListView listView;
	private SectionedAdapter adapter;
	/**
	 * Static, and refreshed by every buildItems from the project's category names; onItemClick
	 * compares labels against them, so a click relies on buildItems having already run.
	 */
	private static String category1Label;
	private static String category2Label;
	private SessionPreferences settings;
	/**
	 * Scroll state saved before a rebuild or on pause, applied once by restoreListState and then
	 * cleared.
	 */
	private Parcelable listState = null;

	/**
	 * Restore the ListView position using the saved state.
	 */
	private void restoreListState() {
		// Must run after buildItems has set the new adapter, so the saved position applies to the
		// rebuilt rows.
		if (listState != null) {
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
	}

	/** Type of list item. */
	public enum ItemType {
		HEADER_LOCATION,
		LOCATION,

		HEADER_SNAGGED_BY,
		SNAGGED_BY,

		HEADER_FIX_PERIOD,
		FIX_PERIOD,

		HEADER_TRADE_PACKAGE,
		TRADE_PACKAGE,

		HEADER_CATEGORY,
		CATEGORY,
		CATEGORY_2,

		HEADER_DESCRIPTION,
		DESCRIPTION,

		HEADER_POSITION,
		POSITION,

		CONTRA_CHARGE,
		CONTRA_CHARGE_SUB_CODE
	}

	/** Ensure our activity hosting this Fragment has implemented the necessary callback interfaces. */
	@Override
	public void onAttach(final Context context) {
		
		super.onAttach(context);
		// Both casts are required; an activity that lacks either interface fails at attach with a
		// ClassCastException naming it.
		try {
			actions = (MainView) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement AddNewSnagActions");
		}

		try {
            signeeActions = (PlanListener) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SigneeActions");
		}

	}
	/** Initialise the view for this Fragment. */
	@Override				// Fragment.
	public View onCreateView(final LayoutInflater inflater, 
				   final ViewGroup container,
                   final Bundle savedInstanceState) {

		// Created here and read by buildItems, so buildItems must not run before the view exists.
		this.settings = new SessionPreferences(getActivity());
		this.database = new RegistryDatabase(getActivity());
		// The options menu is only enabled in edit mode.
		if (actions != null) {
			if(actions.isEditMode()) {
				setHasOptionsMenu(true);
			}
		}

		// Initialise view: this list becomes the Fragment's view.
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);

		return listView;
	}

	/**
	 * Called by the Contra Charge row's switch. Rebuilding adds or drops the Charge To section,
	 * and the saved scroll state keeps the list where the user was.
	 */
	@Override				// ToggleListener
	public void onToggle(final boolean keepOpen) {

		if (listView != null) {
			// Save the listView position and restore it after building the list.
			listState = listView.onSaveInstanceState();
		}
		// The new state is passed to actions first, because buildItems reads isBravoTec back
		// from actions when it rebuilds.
		actions.setKeepOpen(keepOpen);
		buildItems();
		// Restore the ListView scroll position back to where it was.
		restoreListState();
	}

	@Override
	public void onPause() {

		// The host is told before the superclass pause, and the scroll state saved afterwards is
		// what onResume restores.
		actions.onPauseSnag();
		super.onPause();
		// Save ListView scroll position.
		if (listView != null) {
			listState = listView.onSaveInstanceState();
		}
	}

	@Override				// OnItemClickListener.
	public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

		// Maps a list position to a section index by treating each section as two rows, a header
		// then one value row: position 1 gives 0, 3 gives 1 and 5 gives 2. Role and project
		// settings add or drop sections, so the index is turned into a header label rather than
		// used directly.
		final int adjustedPosition = (position - 1) / 2;
		// Retrieve the item label text.

		final String label = adapter.headers.getItem(adjustedPosition);
		// Labels must match the names given to addSection in buildItems. Fixed labels are checked
		// first, so a category named like one of them opens that picker instead. Contra Charge has
		// no branch here, because its switch reports through onToggle.
		if ("Location".equals(label)){
			actions.openLocationPicker();
		} else if("Managed By".equals(label)) {
            signeeActions.openSigneePicker();
		} else if("Fix period".equals(label)) {
			actions.openFixPeriodPicker();
		} else if ("Subcontractor / Trade Package".equals(label)) {
			actions.openTradePicker();
		} else if(category1Label.equals(label)) {
			actions.openCategory1Picker();
		} else if(category2Label.equals(label)) {
			actions.openCategory2Picker();
		} else if("Charge To".equals(label)) {
			actions.openChargeToPicker();
		} else if("Detail".equals(label)) {
			actions.openDetailEditor();
		} else if("Position".equals(label)) {
			actions.openPositionPicker();
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		if (actions.isEditMode()) {
			actions.setTitle("Edit Snag");
		} else {
			actions.setTitle("Add Snag");
		}
		// Create the current list of values and restore the saved list state.
		buildItems();
		restoreListState();
		actions.onResumeSnag();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);
		// Save the listView position to allow us to restore it.
		if (listView != null) {
			listState = listView.onSaveInstanceState();
			outState.putParcelable("listState", listState);
		}
	}

	/** Build list contents. */
	public void buildItems() {
		// Initialise the sectioned adapter.
		adapter = new SectionedAdapter(getActivity());
		// Each SnagAdapter gets a one-element array holding the host's current value, which may be
		// null to show the placeholder. Only the Contra Charge adapter receives a listener.
		adapter.addSection("Location", new SnagAdapter(
				getActivity(), 
				new Object[] { actions.getLocation() }, 
				ItemType.LOCATION, actions.getSelectedProjectId(), actions.isEditable(),
				null));
		
		// The Managed By and trade package sections are left out for role nine users, which shifts
		// the indices of later sections.
		if(!settings.isRoleNine()) {
			adapter.addSection("Managed By", new SnagAdapter(
					getActivity(), 
					new Object[] { signeeActions.getSignee() }, 
					ItemType.SNAGGED_BY, actions.getSelectedProjectId(), actions.isEditable(),
					null));
		}

		adapter.addSection("Fix period", new SnagAdapter(
				getActivity(),
				new Object[] { actions.getFixPeriod() }, 
				ItemType.FIX_PERIOD, actions.getSelectedProjectId(), actions.isEditable(),
				null));
		
		if(!settings.isRoleNine()) {
			adapter.addSection("Subcontractor / Trade Package", new SnagAdapter(
					getActivity(), 
					new Object[] { actions.getTradePackage() }, 
					ItemType.TRADE_PACKAGE, actions.getSelectedProjectId(), actions.isEditable(),
					null));
		}

		final Project project = database.getProjectByProjectId(actions.getSelectedProjectId());

		category1Label = project.getNorbenixCategory1Name();
		category2Label = project.getNorbenixCategory2Name();

		// The value type must match the CATEGORY cast in SnagAdapter: picklist "1", or a phone,
		// passes the CategoryRecord; a tablet with another picklist value passes the selection
		// string; a null picklist passes the record.
		if(project.getNorbenixCategory1Picklist() != null) {
			if (project.getNorbenixCategory1Picklist().equals("1") || !settings.isTablet()) {
				adapter.addSection(project.getNorbenixCategory1Name(), new SnagAdapter(getActivity(),
						new Object[]{actions.getCategory1Record()},
						ItemType.CATEGORY, actions.getSelectedProjectId(), actions.isEditable(),
						null));
			} else {
				adapter.addSection(project.getNorbenixCategory1Name(), new SnagAdapter(getActivity(),
						new Object[]{actions.getCategory1Selection()},
						ItemType.CATEGORY, actions.getSelectedProjectId(), actions.isEditable(),
						null));
			}
		} else {
			adapter.addSection(project.getNorbenixCategory1Name(), new SnagAdapter(getActivity(),
					new Object[]{actions.getCategory1Record()},
					ItemType.CATEGORY, actions.getSelectedProjectId(), actions.isEditable(),
					null));
		}

		// Category 2 is always shown when its picklist is null, and otherwise only when its
		// visible flag is "1"; for example, picklist "0" with visible "0" leaves the section out.
		if (project.getNorbenixCategory2Picklist() != null) {
			if (project.getNorbenixCategory2Visible().equals("1")) {
				if (project.getNorbenixCategory2Picklist().equals("1") || !settings.isTablet()) {
					adapter.addSection(project.getNorbenixCategory2Name(), new SnagAdapter(getActivity(),
							new Object[]{actions.getCategory2Record()},
							ItemType.CATEGORY_2, actions.getSelectedProjectId(), actions.isEditable(),
							null));
				} else {
					adapter.addSection(project.getNorbenixCategory2Name(), new SnagAdapter(getActivity(),
							new Object[]{actions.getCategory2Selection()},
							ItemType.CATEGORY_2, actions.getSelectedProjectId(), actions.isEditable(),
							null));
				}
			}
		} else {
			adapter.addSection(project.getNorbenixCategory2Name(), new SnagAdapter(getActivity(),
					new Object[]{actions.getCategory2Record()},
					ItemType.CATEGORY_2, actions.getSelectedProjectId(), actions.isEditable(),
					null));
		}
		
		// Contra charge needs full access and the project's contras flag set to "1". Charge To is
		// added only while isBravoTec is true, which onToggle changes.
		if (settings.hasFullAccess()) {
			if(project.getContrasVisible().equals("1")) {
				adapter.addSection("Contra Charge", new SnagAdapter(
						getActivity(),
						new Object[] { actions.isBravoTec() },
						ItemType.CONTRA_CHARGE, actions.getSelectedProjectId(), actions.isEditable(),
						this));

				if (actions.isBravoTec()) {
					adapter.addSection("Charge To", new SnagAdapter(
							getActivity(),
							new Object[]{actions.getBravoTecSubCode()},
							ItemType.CONTRA_CHARGE_SUB_CODE, actions.getSelectedProjectId(), actions.isEditable(),
							null));
				}
			}
		}

		adapter.addSection("Detail", new SnagAdapter(
					getActivity(), 
					new Object[] { actions.getDescription() }, 
					ItemType.DESCRIPTION, actions.getSelectedProjectId(), actions.isEditable(),
					null));

			// Position row
			adapter.addSection("Position",
					new PositionRow(getActivity(), 
							new Location[] { actions.getLocations() }, 
							actions.getPinnedPosition(), 
							actions.isEditMode(),
								actions.getPositionDetails()));

		// Display the list items.
		listView.setAdapter(adapter);
	}

}
