/*
 * Lists NCRs in a fragment and routes to viewing, editing, adding, plan, GPS map and settings
 * screens. onCreate takes the location, project id, an optional preset NCR list, the GPS-list flag
 * and the add permission from the intent or saved state, then puts a new NcrListFragment in the
 * container. The NcrListActions overrides expose project id, location and preset list, and
 * setCachedNcrs receives the displayed list and decides whether GPS mapping is offered.
 * onPrepareOptionsMenu turns role, location lock and these flags into menu visibility. Child
 * screens use request codes 0 to 4, and a child reporting IS_USER_DONE closes this screen too.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.List;

import app.database.RegistryDatabase;
import app.ncr2.Ncr;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.TintedDrawables;

import listeners.NcrListActions;

import model2.SnagLocation;

import ncr.list.NcrListFragment;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncr.AddNcrActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncr.ViewNcrActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.viewncrslistsettings.NcrListSettingsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrsongpsmap.NcrLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;

public class NcrListActivity extends AppCompatActivity implements
	NcrListActions {

	private static final String TAG = NcrListActivity.class.getSimpleName();
	private RegistryDatabase dataService;
	/**
	 * While true, back, Up, every menu action and item clicks show a toast instead of acting.
	 */
	private boolean inProgress;
	/**
	 * Preset list passed in under NCR_ITEMS_FROM_PINPOINT; when non-null it changes the title and
	 * shows the pinpoint menu item.
	 */
	private List<Ncr> ncrItems;
	/**
	 * The list last reported through setCachedNcrs, forwarded to the plan and GPS map screens.
	 */
	private List<Ncr> pinpointDisplayNcrs;
	private SessionPreferences session;
	private SnagLocation location;
	private String projectId;
	private boolean isGpsList;
	/**
	 * Starts true unless the caller says otherwise; onPrepareOptionsMenu can only clear it, and
	 * the cleared value is saved.
	 */
	private boolean canAddNcr;
	private boolean gpsMappingAvailable;

	/**
	 * Codes 1 to 3 finish this screen when the child returns RESULT_OK with IS_USER_DONE true, and
	 * otherwise play a return animation only if the result is not OK; code 0 only animates and
	 * code 4 is not handled.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("IS_USER_DONE", false)) {
					finish();
				}
			} else {
				overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("IS_USER_DONE", false)) {
					finish();
				}
			} else {
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("IS_USER_DONE", false)) {
					finish();
				}
			} else {
				overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_bottom);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (inProgress) {
			Toast.makeText(this, getString(R.string.cannot_perform_action),
					Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ncr_list);
        new AppPreferences(this);
		dataService = new RegistryDatabase(this);
		session = new SessionPreferences(this);
		ProgressBar progressBar = findViewById(R.id.
				activity_ncr_list_progressBar);
		// A restored instance also regains the displayed list and GPS flag, which a fresh start
		// leaves at null and false.
		if (savedInstanceState != null) {
			location =  (SnagLocation) savedInstanceState.
					getSerializable("LOCATION");
			projectId =savedInstanceState.
					getString("PROJECT_ID");
			ncrItems =(List<Ncr>) savedInstanceState.
					getSerializable("NCR_ITEMS_FROM_PINPOINT");
			isGpsList = savedInstanceState.
					getBoolean("IS_GPS_LIST",
							false);
			canAddNcr = savedInstanceState.
					getBoolean("CAN_ADD_NCR", true);
			pinpointDisplayNcrs =(List<Ncr>) savedInstanceState.
					getSerializable("NCR_ITEMS_FOR_PINPOINT_DISPLAY");
			// GPS availability is recomputed in setCachedNcrs on a fresh start, so it starts
			// false there. After recreation it is restored instead.
			gpsMappingAvailable =savedInstanceState.
					getBoolean("IS_GPS_MAPPING_AVAILABLE");
		} else {
			location = (SnagLocation) getIntent().
					getSerializableExtra("LOCATION");
			projectId = getIntent().getStringExtra(
					"PROJECT_ID");
			ncrItems = (List<Ncr>) getIntent()
					.getSerializableExtra("NCR_ITEMS_FROM_PINPOINT");
			isGpsList = getIntent().getBooleanExtra(
					"IS_GPS_LIST", false);
			canAddNcr = getIntent().getBooleanExtra(
					"CAN_ADD_NCR", true);
			gpsMappingAvailable = false;
		}
		// Needs location already set, as it picks the lock icon from it.
		updateLockIcon();
		refreshLocationData();
		if (projectId != null) {
			dataService.getProjectByProjectId(
					projectId);
		}
		// A normal list keeps the default title; only preset lists are retitled, depending on
		// isGpsList.
		if (ncrItems != null) {
			if (isGpsList) {
				setTitle("Gps Ncr");
			} else {
				setTitle("Pinpoint Ncr List");
			}
		}
		NcrListFragment snagItemListFragment =
				new NcrListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace removes any list fragment restored into the container, so only the new one is
		// shown.
		fragmentManager.beginTransaction().replace(R.id.
						fragment_container,
                snagItemListFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ncr_list, menu);
		return true;
	}

	/**
	 * Unknown ids return false; Up acts as back under the same inProgress guard.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledSelection = true;
		switch (item.getItemId()) {
		case R.id.add_ncr_item:
			if (!inProgress) {
				openAddNcr();
			} else {
				Toast.makeText(this,
						getString(R.string.cannot_perform_action),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.pinpoint:
			if (!inProgress) {
				openPinpointPlan();
			} else {
				Toast.makeText(this,
						getString(R.string.cannot_perform_action),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gps_mapping:
			if (!inProgress) {
				openGpsMap();
			} else {
				Toast.makeText(this,
						getString(R.string.cannot_perform_action),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.settings:
			if (!inProgress) {
				openSettings();
			} else {
				Toast.makeText(this,
						getString(R.string.cannot_perform_action),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case android.R.id.home:
			if (inProgress) {
				Toast.makeText(this,
						getString(R.string.cannot_perform_action),
						Toast.LENGTH_SHORT).show();
			} else {
				super.onBackPressed();
			}
			break;
		default:
			handledSelection = false;
			break;
		}
		return handledSelection;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Role three can never add; other roles lose the add item once the location is located,
		// e.g. a located location hides it even when the intent allowed adding.
		if (!session.isRoleThree()) {
			if (location != null) {
				if (location.isLocated()) {
					canAddNcr = false;
				}
			}
		} else {
			canAddNcr = false;
		}
		MenuItem addNcrMenuItem =
				menu.findItem(R.id.add_ncr_item);
		if (!canAddNcr) {
			addNcrMenuItem.setVisible(false);
		} else {
			addNcrMenuItem.setVisible(true);
		}

		MenuItem pinpointMenuItem =
				menu.findItem(R.id.pinpoint);
		pinpointMenuItem.setVisible(false);
		// The pinpoint item needs either a location or a preset list to have something to show.
		if (location != null || ncrItems != null) {
			pinpointMenuItem.setVisible(true);
		}
		MenuItem gpsMappingMenuItem =
				menu.findItem(R.id.gps_mapping);
		// The GPS item is re-tinted on every preparation and shown only after setCachedNcrs found
		// a usable coordinate pair.
		gpsMappingMenuItem.setIcon(TintedDrawables.tintBlue(this,
				R.drawable.ic_action_gps_location));
		gpsMappingMenuItem.setVisible(gpsMappingAvailable);
		return true;
	}

	@Override
	protected void onSaveInstanceState(
			@NonNull Bundle outState) {
		CrashReporter.logEvent(NcrListActivity.TAG, "onSaveInstanceState: ");
		// The lists go in with putSerializable, so the list objects must implement Serializable
		// for these casts to succeed.
		outState.putSerializable("LOCATION",
				location);
		outState.putString("PROJECT_ID", projectId);
		outState.putSerializable(
				"NCR_ITEMS_FROM_PINPOINT", (Serializable) ncrItems);
		outState.putBoolean("IS_GPS_LIST",
				isGpsList);
		outState.putBoolean("CAN_ADD_NCR", canAddNcr);
		outState.putSerializable(
				"NCR_ITEMS_FOR_PINPOINT_DISPLAY",
				(Serializable) pinpointDisplayNcrs);
		outState.putBoolean("IS_GPS_MAPPING_AVAILABLE",
				gpsMappingAvailable);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Counts an item as mappable only when both latitude and longitude are non-null and not
	 * exactly "0.0"; e.g. "51.5" with "0.0" does not count. The flag is only ever raised here, and
	 * invalidateOptionsMenu reruns onPrepareOptionsMenu to apply it. The parameter shadows the
	 * field, so the preset list field is unchanged.
	 */
	@Override
	public void setCachedNcrs(
			List<Ncr> ncrItems) {
		pinpointDisplayNcrs = ncrItems;
		for (Ncr item : ncrItems) {
			if (item.getPosLocLatitude()!= null &&
					!item.getPosLocLatitude().equals("0.0")) {
				if (item.getPosLocLongitude() != null &&
						!item.getPosLocLongitude().equals("0.0")) {
					gpsMappingAvailable = true;
				}
			}
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onItemClick(Ncr ncr) {
		// Uploaded NCRs open read-only under code 1; local ones reopen the add screen in edit mode
		// under code 2, keyed by their local id.
		if (!inProgress) {
			if (ncr.getUploaded()) {
				Intent intent = new Intent(this,
						ViewNcrActivity.class);
				intent.putExtra("NCR_ITEM", ncr);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.
								slide_in_right,
						R.anim.slide_out_left);
			} else {
				Intent intent = new Intent(this,
						AddNcrActivity.class);
				intent.putExtra(
						"projectId", projectId);
				intent.putExtra(
						"editLocalNcrId", ncr.
								getNcrItemId());
				if (location != null) {
					intent.putExtra("currentLocation", location);
				}
				if (session.getCurrentPlanId() != null) {
					intent.
							putExtra("floorPlanId",
                                    session.getCurrentPlanId());
				}
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.
                                slide_in_right,
                        R.anim.slide_out_left);
			}
		} else {
			Toast.makeText(this,
					getString(R.string.cannot_perform_action),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares request code 2 with editing, so both return paths are handled alike in
	 * onActivityResult.
	 */
	private void openAddNcr() {
		Intent intent = new Intent(this,
				AddNcrActivity.class);
		intent.putExtra("projectId", projectId);
		if (location != null) {
			intent.putExtra("currentLocation", location);
		}
		if (session.getCurrentPlanId() != null) {
			intent.putExtra("floorPlanId", session.
					getCurrentPlanId());
		}
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);
	}

	@Override
	public String getCategoryName() {
		return projectId;
	}

	@Override
	public List<Ncr> getCachedNcrs() {
		return ncrItems;
	}

	@Override
	public SnagLocation getSnagLocation() {
		return location;
	}

	/**
	 * Returns the list last reported by the fragment. It is null until the first setCachedNcrs
	 * call.
	 */
	private List<Ncr> getDisplayNcrItems() {
		return pinpointDisplayNcrs;
	}

	private void openGpsMap() {
		if (!inProgress) {
			Intent intent = new Intent(getApplicationContext(),
					NcrLocationsActivity.class);
			intent.putExtra("IS_NCR_LIST", true);
			intent.putExtra("LOCATION", location);
			// The list may still be null if the fragment has not yet reported it.
			intent.putExtra("NCR_ITEMS_FOR_GPS_MAPPING",
					(Serializable) getDisplayNcrItems());
			intent.putExtra("PROJECT_ID", projectId);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.
							slide_in_right,
					R.anim.slide_out_left);
		} else {
			Toast.makeText(this, "Cannot view map while operation is in progress",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void openPinpointPlan() {
		if (!inProgress) {
			Intent intent = new Intent(this, ViewPlanActivity.class);
			if (location != null) {
				// The floor plan is looked up from the location's floorplan id only when a
				// location exists; otherwise only the displayed list is sent.
				intent.putExtra("FLOORPLAN", dataService.
						getFloorPlanById(location.getFloorplan()));
				intent.putExtra("LOCATION", location);
			}
			intent.putExtra("NCR_ITEMS_FROM_LIST",
					(Serializable) getDisplayNcrItems());
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.
                            slide_in_bottom,
                    R.anim.slide_out_top);
		} else {
			Toast.makeText(this,
					"Cannot view plan while operation is in progress",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void updateLockIcon() {
		// Without a location the action bar keeps its default options and no lock icon is set.
		if (location != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			if (location.isLocated()) {
				actionBar.setIcon(
						R.drawable.ic_baseline_lock_24);
			} else {
				actionBar.setIcon(
						R.drawable.ic_baseline_lock_open_24);
			}
		}
	}

	private void refreshLocationData() {
		if (location != null) {
			if (location.getLocationA() != null) {
				location.getLocationA();
			}
			if (location.getLocationB() != null) {
				location.getLocationB();
			}
			if (location.getLocationC() != null) {
				location.getLocationC();
			}
			if (location.getLocationD() != null) {
				location.getLocationD();
			}
		}
	}

	private void openSettings() {
		Intent intent = new Intent(this,
				NcrListSettingsActivity.class);
		if (location != null) {
			intent.putExtra("LOCATION", location);
		}
		intent.putExtra("PROJECT_ID", projectId);
		// Settings results only trigger the slide animation in onActivityResult.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);
	}
}
