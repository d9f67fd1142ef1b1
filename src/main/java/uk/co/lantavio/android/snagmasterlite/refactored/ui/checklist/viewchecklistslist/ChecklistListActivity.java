/*
 * Shows a list of inspections for a location, or for a set passed in from a pinpoint screen,
 * inside the checklistListFragment declared in the layout, and answers TaskModel queries from its
 * own fields. onCreate fills those fields from saved state or the launch intent, then builds the
 * title and the lock icon. onPrepareOptionsMenu uses pinpointMode, location and
 * gpsMappingAvailable to decide which menu items show, and setLocationUsed makes it run again.
 * Menu actions open settings, plan, map and editor screens with request codes 0 to 3.
 * onActivityResult closes this screen as well when an editor or plan screen reports IS_USER_DONE.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;


import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import app.fentarex.FentaRexFragment;
import app.database.RegistryDatabase;
import app.listeners.TaskModel;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.TintedDrawables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model2.DocumentType;
import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist.AddNewChecklistActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.viewchecklistsettings.ChecklistListSettingsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistsongpsmap.ZalmeNiaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

/**
 * Activity and TaskModel in one object, so its getters return the same fields that onCreate
 * restores and onSaveInstanceState writes back.
 */
public class ChecklistListActivity extends AppCompatActivity implements TaskModel {
    private static final String TAG = "ChecklistListActivity";
    /**
     * Only setLocationUsed sets this to a value that can be true, and only while a location
     * exists; it decides whether the gps_mapping item is visible.
     */
    private boolean gpsMappingAvailable;
    private Checklist checklistConfig;
    /**
     * Set in onCreate to true exactly when checklistListFromPinpoint is non-null; it is not saved,
     * because restoring that list brings it back.
     */
    private boolean pinpointMode;
    /**
     * A non-null list switches the screen into pinpoint mode, and getLoadedChecklists hands it out
     * unchanged.
     */
    private List<Inspection> checklistListFromPinpoint;
    private SnagLocation location;
    /**
     * A lazy cache filled by the first getQuestionCounts call. It is still null on a fresh start
     * until then, so editors launched earlier receive a null CHECKLIST_QUESTION_COUNT extra.
     */
    private Map<Long, Long> checklistQuestionCounts;
    private String checklistTitle;
    private boolean excludePinpointChecklists;
    private long checklistId;
    private RegistryDatabase dataManager;
    /**
     * Each of the settings, plan, map and add actions checks this flag and shows a short toast
     * instead of navigating while it is true.
     */
    private boolean operationInProgress;
    private SessionPreferences session;

    /**
     * Wall-clock epoch milliseconds, used as the creation timestamp passed to insertChecklist.
     */
    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Uses request code 3. The checklists come from the hosted fragment, and the cast needs the
     * returned list object itself to implement Serializable. If the fragment is not found, the
     * extra is simply left out.
     */
    private void openChecklistMap() {
        if (!operationInProgress) {
            Intent intent = new Intent(getApplicationContext(), ZalmeNiaActivity.class);
            intent.putExtra("IS_CHECKLIST_LIST", true);
            intent.putExtra("LOCATION", location);
            ChecklistListFragment queryFragment = (ChecklistListFragment) getSupportFragmentManager().findFragmentById(R.id.checklistListFragment);
            if (queryFragment != null) {
                intent.putExtra("CHECKLIST_FOR_GPS_MAPPING", (Serializable) queryFragment.getChecklists());
            }
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(this, "Cannot view map while operation is in progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses request code 2. LOCATION and FLOORPLAN are attached only when a location exists, and
     * the floor plan is fetched from the database by the location's floorplan id.
     */
    private void openPinpointsOnPlan() {
        if (!operationInProgress) {
            Intent intent = new Intent(this, ViewPlanActivity.class);
            Log.d("TAG", "openPinpointsOnPlan: lookupLocationItem = " + location);
            if (location != null) {
                intent.putExtra("LOCATION", location);
                intent.putExtra("FLOORPLAN", dataManager.getFloorPlanById(location.getFloorplan()));
            }
            ChecklistListFragment queryFragment = (ChecklistListFragment) getSupportFragmentManager().findFragmentById(R.id.checklistListFragment);
            if (queryFragment != null) {
                intent.putExtra("CHECKLISTS_FROM_LIST", (Serializable) queryFragment.getChecklists());
            }
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else {
            Toast.makeText(this, "Cannot view plan while operation is in progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing without a location. Otherwise the home indicator shows a closed lock when
     * location.isLocated() is true and an open lock when it is false. onCreate is the only caller,
     * so later changes to the location do not refresh the icon.
     */
    private void updateLockIcon() {
        if (location != null) {
            // enable the lock icon to be seen
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(14);

            if (location.isLocated()) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_lock_24);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_lock_open_24);
            }
        }
    }

    /**
     * Returns the checklist configuration, not the SessionPreferences held in session.
     */
    @Override
    public Checklist getSession() {
        return checklistConfig;
    }

    @Override
    public long getChecklistId() {
        return checklistId;
    }

    @Override
    public SnagLocation getCurrentLocation() {
        return location;
    }

    @Override
    public void setSearchQuery(String text) {
        if (text != null && !text.equals("")) {
        }
    }

    /**
     * Opens an existing inspection in the editor with request code 1. CHECKLIST_NAME is copied
     * from this activity's own launch intent. Unlike the add path, it sends no LOCATION,
     * ADD_CHECKLIST or CHECKLIST_MEMORY_ONLY extras.
     */
    @Override
    public void onChecklistClick(Inspection inspectionToAdd) {
        Intent intent = new Intent(this, AddNewChecklistActivity.class);
        intent.putExtra("CHECKLIST_NAME", getIntent().getStringExtra("CHECKLIST_NAME"));
        intent.putExtra("CHECKLIST", inspectionToAdd);
        intent.putExtra("CHECKLIST_QUESTION_COUNT", (Serializable) checklistQuestionCounts);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Code 0 (settings) always plays the slide-from-top animation. Codes 1 and 2 close this screen
     * too when the child returns RESULT_OK with IS_USER_DONE true. RESULT_OK without that flag
     * leaves the screen open with no animation override, and any other result plays the reverse
     * slide. Code 3 matches no branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("IS_USER_DONE", false)) {
                    finish();
                }
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("IS_USER_DONE", false)) {
                    finish();
                }
            } else {
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes precedence over the launch intent, because fields may have changed
        // since launch. CHECKLIST_QUESTION_COUNTS is restored only from saved state; on a fresh
        // start it stays null until getQuestionCounts loads it.
        if (savedInstanceState != null) {
            excludePinpointChecklists = savedInstanceState.getBoolean("EXCLUDE_PINPOINT_CHECKLISTS", false);
            checklistTitle = savedInstanceState.getString("CHECKLIST_TITLE");
            location = (SnagLocation)savedInstanceState.getSerializable("LOCATION");
            checklistConfig = (Checklist)savedInstanceState.getSerializable("CHECKLIST_CONFIG");
            checklistListFromPinpoint = (ArrayList<Inspection>)savedInstanceState.getSerializable("CHECKLIST_LIST_FROM_PINPOINT");
            checklistQuestionCounts = (Map<Long, Long>)savedInstanceState.getSerializable("CHECKLIST_QUESTION_COUNTS");
            gpsMappingAvailable = savedInstanceState.getBoolean("IS_GPS_MAPPING_AVAILABLE");
            checklistId = savedInstanceState.getLong("CHECKLIST_ID", 0);
        } else {
            excludePinpointChecklists = getIntent().getBooleanExtra("EXCLUDE_PINPOINT_CHECKLISTS", false);
            checklistTitle = getIntent().getStringExtra("CHECKLIST_TITLE");
            location = (SnagLocation)getIntent().getSerializableExtra("LOCATION");
            checklistConfig = (Checklist)getIntent().getSerializableExtra("CHECKLIST_CONFIG");
            checklistListFromPinpoint = (ArrayList<Inspection>)getIntent().getSerializableExtra("CHECKLIST_LIST_FROM_PINPOINT");
            checklistId = (getIntent().getLongExtra("CHECKLIST_ID", 0));
        }

        // The layout is set after the fields are filled, and it contains the checklistListFragment
        // that the navigation methods look up by id.
        setContentView(R.layout.activity_checklist_list);

        dataManager = new RegistryDatabase(this);
        session = new SessionPreferences(this);

        // defaults
        gpsMappingAvailable = false;

        // Example: with a configuration named "Fire Doors" the title becomes "Pinpoint Fire Doors
        // List"; without a configuration it is "Pinpoint List".
        if (checklistListFromPinpoint != null) {
            pinpointMode = true;

            StringBuilder titleText = new StringBuilder();
            titleText.append("Pinpoint");
            if (checklistConfig != null) {
                titleText.append(" ").append(checklistConfig.getChecklistName());
            }
            titleText.append(" List");

            setTitle(titleText.toString());
        } else {
            pinpointMode = false;

            if (location != null) {
                // The floor plan's header and subtext tags each pick a location field, and any tag
                // other than A, B or D falls back to locationC. Example: header "locationA",
                // subtext "locationB", locationA "Block 1", locationB "Room 4", checklist "Snag"
                // gives "Block 1 : Room 4 : Snag". If no floor plan is found, setTitle is not
                // called at all.
                DrawingPlan floorPlan = dataManager.getFloorPlanById(location.getFloorplan());
                if (floorPlan != null) {
                    StringBuilder titleText = new StringBuilder();

                    switch (floorPlan.getLocationTagHeader()) {
                        case "locationA":
                            titleText.append(location.getLocationA());
                            break;
                        case "locationB":
                            titleText.append(location.getLocationB());
                            break;
                        case "locationD":
                            titleText.append(location.getLocationD());
                            break;
                        default:
                            titleText.append(location.getLocationC());
                    }

                    titleText.append(" : ");

                    switch (floorPlan.getLocationTagSubText()) {
                        case "locationA":
                            titleText.append(location.getLocationA());
                            break;
                        case "locationB":
                            titleText.append(location.getLocationB());
                            break;
                        case "locationD":
                            titleText.append(location.getLocationD());
                            break;
                        default:
                            titleText.append(location.getLocationC());
                    }

                    if (checklistConfig != null) {
                        titleText.append(" : ").append(checklistConfig.getChecklistName());
                    }

                    setTitle(titleText.toString());
                }
            } else {
                // Without a location the title comes from CHECKLIST_TITLE, which can be null if
                // neither the intent nor the saved state supplied it.
                setTitle(checklistTitle);
            }
        }

        updateLockIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checklist_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.settings:
                if (!operationInProgress) {
                    Intent intent = new Intent(this, ChecklistListSettingsActivity.class);
                    // Assumes checklistConfig is non-null; only the key item branch checks for
                    // that.
                    intent.putExtra("PROJECT_ID", checklistConfig.getProjectId());
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else {
                    Toast.makeText(this, "Cannot open settings.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.pinpoint:
                openPinpointsOnPlan();
                return true;
            case R.id.gps_mapping:
                if (!operationInProgress) {
                    openChecklistMap();
                } else {
                    Toast.makeText(this, getString(R.string.cannot_perform_action), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.add_checklist_item:
                if (!operationInProgress) {
                    // The first insert argument is the launch intent's CHECKLIST_ID extra,
                    // defaulting to 0. The configuration's project id is passed separately as the
                    // second argument.
                    long projectId = getIntent().getLongExtra("CHECKLIST_ID", 0);

                    // add new checklist to the database
                    long locationItemId = location != null ? location.getId() : -1;
                    // The row is written to the database before the editor opens, and
                    // locationItemId is -1 when there is no location. The new id is then used to
                    // read the full Inspection back for the editor.
                    Long checklistItemId = dataManager
                            .insertChecklist(
                                    projectId,
                                    checklistConfig.getProjectId(),
                                    currentTime(),
                                    session.getUsername(),
                                    locationItemId,
                                    session.getSnaggedBy(checklistConfig.getProjectId())
                            );

                    // find the new checklist once its been inserted
                    Inspection checklistItem = dataManager.findChecklist(checklistItemId);

                    // The same editor as onChecklistClick and the same request code 1, so the
                    // result handling is shared. Here ADD_CHECKLIST and CHECKLIST_MEMORY_ONLY are
                    // both true, and the animation slides in from the bottom.
                    Intent intent = new Intent(this, AddNewChecklistActivity.class);
                    intent.putExtra("CHECKLIST_NAME", getIntent().getStringExtra("CHECKLIST_NAME"));
                    intent.putExtra("CHECKLIST", checklistItem);
                    intent.putExtra("ADD_CHECKLIST", true);
                    intent.putExtra("CHECKLIST_MEMORY_ONLY", true);
                    intent.putExtra("CHECKLIST_QUESTION_COUNT", (Serializable) checklistQuestionCounts);
                    if (location != null) {
                        intent.putExtra("LOCATION", location);
                    }
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else {
                    Toast.makeText(this, "Cannot add checklist item.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.key_menu_item:
                if (checklistConfig != null) {
                    // This branch defaults the same extra to -1, where the add branch uses 0.
                    long projectId = getIntent().getLongExtra("CHECKLIST_ID", -1);

                    // Flushes earlier commits so a fragment added by a previous tap can be found
                    // by tag. Without this, two quick taps could each see no fragment and add two
                    // copies.
                    getSupportFragmentManager().executePendingTransactions();

                    // then show the checklist key dialog
                    if (getSupportFragmentManager().findFragmentByTag("fentaRexFragment") == null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(FentaRexFragment
                                .newInstance(
                                        projectId,
                                        checklistConfig.getChecklistName(),
                                        DocumentType.REGISTRY
                                ), "fentaRexFragment");
                        transaction.commit();
                    }
                }

                // Returns false even when the fragment was added, unlike the other handled items,
                // which return true.
                return false;
            // finish() without setResult, so the caller sees RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }

    /**
     * Runs whenever the menu is shown or invalidated, so visibility tracks the current fields
     * rather than their values at creation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // adding is only offered outside pinpoint mode and for an unlocked or missing location
        boolean canAddChecklist = false;
        // Example: in pinpoint mode the add item is hidden. With a located location it is hidden.
        // With no location, or an unlocated one, it is shown.
        if (!pinpointMode) {
            if (location == null || !location.isLocated()) {
                canAddChecklist = true;
            }
        }

        MenuItem menuItem = menu.findItem(R.id.add_checklist_item);
        if (!canAddChecklist) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }

        menuItem = menu.findItem(R.id.pinpoint);
        menuItem.setVisible(false);
        // The pinpoint item shows when either a location or a pinpoint list exists, so every
        // pinpoint screen offers it.
        if (location != null || checklistListFromPinpoint != null) {
            menuItem.setVisible(true);
        }

        menuItem = menu.findItem(R.id.gps_mapping);
        // The icon is tinted again on every prepare pass before its visibility is set from
        // gpsMappingAvailable.
        menuItem.setIcon(TintedDrawables.tintBlue(this, R.drawable.ic_action_gps_location));
        menuItem.setVisible(gpsMappingAvailable);

        return true;
    }

    /**
     * Writes the keys that onCreate reads back. The title, the flag and the id go in through
     * putSerializable but are read with getString, getBoolean and getLong. pinpointMode is not
     * stored because it is derived from the restored list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");

        outState.putBoolean("EXCLUDE_PINPOINT_CHECKLISTS", excludePinpointChecklists);
        outState.putSerializable("CHECKLIST_TITLE", checklistTitle);
        outState.putSerializable("LOCATION", location);
        outState.putSerializable("CHECKLIST_CONFIG", checklistConfig);
        outState.putSerializable("CHECKLIST_LIST_FROM_PINPOINT", (Serializable) checklistListFromPinpoint);
        outState.putSerializable("CHECKLIST_QUESTION_COUNTS", (Serializable) checklistQuestionCounts);
        outState.putSerializable("IS_GPS_MAPPING_AVAILABLE", gpsMappingAvailable);
        outState.putSerializable("CHECKLIST_ID", checklistId);

        super.onSaveInstanceState(outState);
    }

    /**
     * The flag changes only when a location exists, but the menu is always invalidated so that
     * onPrepareOptionsMenu reapplies every visibility rule.
     */
    @Override
    public void setLocationUsed(boolean available) {
        if (location != null) {
            gpsMappingAvailable = available;
        }

        invalidateOptionsMenu();
    }

    /**
     * The first call runs a database query and later calls return the cached map. If the query
     * yields null, the next call queries again.
     */
    @Override
    public Map<Long, Long> getQuestionCounts() {
        if (checklistQuestionCounts == null) {
            checklistQuestionCounts = dataManager.loadTextItemCountsByChecklist();
        }

        return checklistQuestionCounts;
    }

    /**
     * Returns the EXCLUDE_PINPOINT_CHECKLISTS value from the launch intent or saved state, false
     * when absent.
     */
    @Override
    public boolean getListFilter() {
        return excludePinpointChecklists;
    }

    /**
     * Null outside pinpoint mode; in pinpoint mode it is the list that onCreate restored.
     */
    @Override
    public List<Inspection> getLoadedChecklists() {
        return checklistListFromPinpoint;
    }
}
