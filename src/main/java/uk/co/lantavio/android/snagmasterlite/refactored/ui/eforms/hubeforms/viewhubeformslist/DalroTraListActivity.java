/*
 * Shows a project registry's hub e-form entries (WelsaZa items) through a list fragment, either
 * for the whole registry, scoped to one snag location, or for a ready-made list handed over from a
 * pinpoint or GPS view. Context (location, registry, project id, pre-filtered list, flags) comes
 * from intent extras on first launch and from the saved-state bundle after recreation, under the
 * same keys. The fragment pulls that context through the ProjectCallbacks getters and pushes back
 * its loaded forms via onRegistryFormsLoaded, which the plan and GPS map screens then receive.
 * Every menu action is blocked while operationInProgress is set; a refresh sets it, runs a network
 * fetch, and the three-argument onComplete clears it through endOperation, which reloads the
 * fragment. Child screens started with request codes 1, 2 and 3 can close this screen too by
 * returning IS_USER_DONE.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.form3.WelsaZa;
import app.formconfig.HubEFormDataNetworkOperation;
import app.dialogs.DialogHelper;
import app.listeners.ProgressListener;
import app.listeners.ProjectCallbacks;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppLog;
import app.util.NetworkUtils;
import app.util.TintedDrawables;
import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeform.ViewDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.viewhubeformslistsettings.DalroTraListSettingsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformsongpsmap.DalroTraFormLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;

public class DalroTraListActivity extends AppCompatActivity implements ProjectCallbacks, ProgressListener {

    private static final String TAG = DalroTraListActivity.class.getSimpleName();

    private SessionPreferences syncManager;
    private AppPreferences registryStore;
    /**
     * The registry whose entries are listed. refreshList, the three-argument onComplete,
     * getLastUpdated and openEditForm dereference it without a null check, so it must be set
     * before any of them runs.
     */
    private ProjectForm dalroTra;
    private String projectId;
    private SnagLocation location;
    /**
     * Set only by updateTitle: true when a pre-filtered list was passed in, which hides the add
     * item in onPrepareOptionsMenu.
     */
    private boolean fromPinpointList;
    private RegistryDatabase planRepository;
    /**
     * Starts false in onCreate and changes only in setGpsAvailable, so the GPS map item stays
     * hidden until the fragment reports GPS data.
     */
    private boolean gpsMappingVisible;
    /**
     * Non-null means the screen shows a list passed in by a pinpoint or GPS view rather than
     * loading the whole registry; the fragment reads it via getRegistryForms.
     */
    private List<WelsaZa> pinpointFormList;
    private boolean gpsList;
    /**
     * Guards every menu action and the plan and map launches; set in startOperation, cleared in
     * endOperation.
     */
    private boolean operationInProgress;
    private ProgressBar progressBar;
    private boolean excludePinpointRegistry;
    /**
     * Latest forms the fragment reported; null until onRegistryFormsLoaded runs, and it is not
     * saved across recreation.
     */
    private List<WelsaZa> dalroTraForms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        planRepository = new RegistryDatabase(this);
        syncManager = new SessionPreferences(this);
        registryStore = new AppPreferences(this);

        // Saved state wins over the intent so a recreated screen keeps its context; the keys match
        // onSaveInstanceState exactly.
        if(savedInstanceState != null) {

            location = (SnagLocation)savedInstanceState.getSerializable("LOCATION");
            dalroTra = (ProjectForm) savedInstanceState.getSerializable("HUB_REGISTRY");
            projectId = savedInstanceState.getString("PROJECT_ID");
            // A missing key yields null, which updateTitle and getRegistryForms treat as a normal,
            // unfiltered registry list.
            pinpointFormList = (ArrayList<WelsaZa>)savedInstanceState.getSerializable("HUB_REGISTRY_FORM_LIST_FROM_PINPOINT");
            gpsList = savedInstanceState.getBoolean("IS_GPS_LIST", false);
            excludePinpointRegistry = savedInstanceState.getBoolean("EXCLUDE_PINPOINT_REGISTRY", false);

        } else {

            location = (SnagLocation)getIntent().getSerializableExtra("LOCATION");
            dalroTra = (ProjectForm) getIntent().getSerializableExtra("HUB_REGISTRY");
            projectId = getIntent().getStringExtra("PROJECT_ID");
            pinpointFormList = (ArrayList<WelsaZa>) getIntent().getSerializableExtra("HUB_REGISTRY_FORM_LIST_FROM_PINPOINT");
            gpsList = getIntent().getBooleanExtra("IS_GPS_LIST", false);
            excludePinpointRegistry = getIntent().getBooleanExtra("EXCLUDE_PINPOINT_REGISTRY", false);

        }

        setContentView(R.layout.activity_hub_registry_list);

        progressBar = findViewById(R.id.activity_registry_list_progressBar);

        // Must run after the fields are restored: besides the title it sets fromPinpointList,
        // which onPrepareOptionsMenu reads.
        updateTitle();

        updateLockIcon();

        gpsMappingVisible = false;

        // Always starts unblocked, including after recreation, because the flag is not part of the
        // saved state.
        operationInProgress = false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_registry_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.pinpoint:

                if(!operationInProgress) {

                    openPinpointPlan();

                } else {

                    Toast.makeText(this, "Cannot refresh list.  Operation in progress", Toast.LENGTH_SHORT).show();

                }

                return true;

            case R.id.refresh_menu_item:

                if(!operationInProgress) {

                    refreshList();

                } else {

                    Toast.makeText(this, "Cannot refresh list.  Operation in progress", Toast.LENGTH_SHORT).show();

                }

                return false;

            case R.id.settings:

                if(!operationInProgress) {

                    Intent intent =
                            new Intent(this, DalroTraListSettingsActivity.class);
                    intent.putExtra("HUB_REGISTRY", dalroTra);
                    intent.putExtra("PROJECT_ID", projectId);
                    // Request code 0: onActivityResult only plays the reverse slide for it.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

                } else {

                    Toast.makeText(this, "Cannot open settings.  Operation in progress", Toast.LENGTH_SHORT).show();

                }

                return true;

            case R.id.add_registry_item:

                if(!operationInProgress) {

                    openEditForm();

                } else {

                    Toast.makeText(this, "Cannot add Registry item.  Operation in progress", Toast.LENGTH_SHORT).show();

                }

                return true;

            case R.id.gps_mapping:

                if(!operationInProgress) {

                    openGpsMapping();

                } else {

                    Toast.makeText(this,getString(R.string.cannot_perform_action), Toast.LENGTH_SHORT).show();

                }

                return true;

            case android.R.id.home:

                // The up arrow closes this screen; updateLockIcon enables it only when a location
                // is present.
                finish();

                return true;

            default:

                return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        boolean showItem;

        // Enable the add menu item if not role three and not from
        // pinpoint registry list
        MenuItem item = menu.findItem(R.id.add_registry_item);

        // Role-three users never see the add item, whatever the location or list source.
        if(syncManager.isRoleThree()) {

            item.setVisible(false);

        } else {

            if(!fromPinpointList) {

                showItem = true;

                // A located location also hides add. For example, location null gives shown;
                // location set but not located gives shown; location located gives hidden.
                if(location != null) {

                    if(location.isLocated()) {

                        showItem = false;

                    }

                }

                item.setVisible(showItem);

            } else {

                item.setVisible(false);

            }
        }

        item = menu.findItem(R.id.pinpoint);

        showItem = false;

        // The plan item needs a location, since openPinpointPlan looks up its floor plan from it.
        if(location != null) {

            showItem = true;

        }

        item.setVisible(showItem);

        item = menu.findItem(R.id.gps_mapping);

        item.setIcon(TintedDrawables.tintBlue(this, R.drawable.ic_action_gps_location));

        // Reflects the last value accepted by setGpsAvailable; false until then.
        item.setVisible(gpsMappingVisible);

        return true;
    }

    /**
     * Called by the fragment when a row is picked; opens the read view with request code 1,
     * passing the same context plus the chosen form and its title.
     */
    @Override
    public void onWelsaZaSelected(WelsaZa dalroTraForm, String longTitle) {

        Intent intent = new Intent(this, ViewDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("HUB_REGISTRY", dalroTra);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        intent.putExtra("LOCATION", location);
        intent.putExtra("LONG_TITLE", longTitle);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public boolean isShowHidden() {
        // Passes the EXCLUDE_PINPOINT_REGISTRY extra through to the fragment unchanged.
        return excludePinpointRegistry;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Intent intent;
        boolean userDone;

        if(requestCode == 0) {

            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

        } else if(requestCode == 1) {

            // For codes 1, 2 and 3 an OK result carrying IS_USER_DONE true finishes this screen as
            // well, so the user returns past it; any other result only plays the reverse
            // transition.
            if(resultCode == Activity.RESULT_OK) {

                intent = data;

                userDone = intent.getBooleanExtra("IS_USER_DONE", false);

                if(userDone) {

                    finish();

                }

            } else {

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }

        } else if(requestCode == 2) {

            if(resultCode == Activity.RESULT_OK) {

                intent = data;

                userDone = intent.getBooleanExtra("IS_USER_DONE", false);

                Log.d(TAG, "onActivityResult: userDone = " + userDone);

                if(userDone) {

                    finish();

                }

            } else {

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }

        } else if(requestCode == 3) {

            if(resultCode == Activity.RESULT_OK) {

                intent = data;

                userDone = intent.getBooleanExtra("IS_USER_DONE", false);

                if(userDone) {

                    finish();

                }

            } else {

                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

            }

        }

    }

    @Override
    public void setGpsAvailable(boolean visible) {

        // With no location the request is ignored, so unscoped lists never show the GPS item;
        // invalidateOptionsMenu makes onPrepareOptionsMenu apply any change.
        if(location != null) {

            gpsMappingVisible = visible;

        }

        invalidateOptionsMenu();

    }

    @Override
    public String getSelectedProjectId() {
        return projectId;
    }

    @Override
    public SnagLocation getSelectedLocation() {

        return location;

    }

    @Override
    public ProjectForm getSelectedRegistry() {
        return dalroTra;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        AppLog.logEvent(TAG, "onSaveInstanceState: ");
        
        outState.putSerializable("LOCATION", location);
        outState.putSerializable("HUB_REGISTRY", dalroTra);
        outState.putString("PROJECT_ID", projectId);
        // The list is cast to Serializable for the bundle; dalroTraForms and operationInProgress
        // are not stored, so they reset on recreation.
        outState.putSerializable("HUB_REGISTRY_FORM_LIST_FROM_PINPOINT", (Serializable)pinpointFormList);
        outState.putBoolean("IS_GPS_LIST", gpsList);
        outState.putBoolean("EXCLUDE_PINPOINT_REGISTRY", excludePinpointRegistry);

        super.onSaveInstanceState(outState);

    }

    @Override
    public List<WelsaZa> getRegistryForms() {
        // Null for a normal registry list; the pre-filtered list otherwise.
        return pinpointFormList;
    }

    @Override
    public void onComplete(boolean result, String errorMessage) {}

    @Override
    public void onProgress(double distance) {}

    /**
     * Marks an operation as running and hides the fragment's search view for its duration;
     * endOperation undoes both.
     */
    public void startOperation() {

        operationInProgress = true;

        DalroTraListFragment dalroTraListFragment =
                (DalroTraListFragment)getSupportFragmentManager().findFragmentById(R.id.dalroTraListFragment);

        if(dalroTraListFragment != null) {

            dalroTraListFragment.hideSearchView();

        }

    }

    private void openEditForm() {

        // Request code 2 with IS_NEWLY_CREATED_FORM true opens the editor for a new entry at the
        // current location, if any.
        Intent intent = new Intent(this, EditDalroTraFormActivity.class);
        // The project id is taken from dalroTra here rather than from projectId, so dalroTra
        // must not be null when adding.
        intent.putExtra("PROJECT_ID", dalroTra.getProjectId());
        intent.putExtra("HUB_REGISTRY", dalroTra);
        intent.putExtra("LOCATION", location);
        intent.putExtra("IS_NEWLY_CREATED_FORM", true);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Without a location the action bar is left untouched; with one, a closed lock marks a located
     * location and an open lock an unlocated one.
     */
    private void updateLockIcon() {

        if(location != null) {

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
                    ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_TITLE);

            if(location.isLocated()) {

                actionBar.setIcon(R.drawable.ic_baseline_lock_24);

            } else {

                actionBar.setIcon(R.drawable.ic_baseline_lock_open_24);

            }

        }

    }

    /**
     * Picks one of three titles. A passed-in list gives "Gps Forms" or "Pinpoint Forms"; a
     * location gives header, sub-text and registry title joined by " : ", e.g. header "locationB",
     * sub-text "locationC" and title "Fire" give "B-value : C-value : Fire"; otherwise the
     * registry title plus " registry", or an empty title when dalroTra is null.
     */
    private void updateTitle() {

        if(pinpointFormList != null) {

            String title;

            if(gpsList) {

                title = "Gps Forms";

            } else {

                title = "Pinpoint Forms";

            }

            setTitle(title);

            fromPinpointList = true;

        } else if(location != null) {

            fromPinpointList = false;

            DrawingPlan plan = planRepository.getFloorPlanById(location.getFloorplan());

            // If the location's floor plan is not found, no title is set at all.
            if(plan != null) {

                StringBuilder sb = new StringBuilder();

                switch(plan.getLocationTagHeader()) {

                    case "locationA":

                        sb.append(location.getLocationA());

                        break;

                    case "locationB":

                        sb.append(location.getLocationB());

                        break;

                    // Any header value other than the three named ones shows locationC;
                    // "locationD" still matches its own case even though it follows default.
                    default:

                        sb.append(location.getLocationC());

                        break;

                    case "locationD":

                        sb.append(location.getLocationD());

                        break;

                }

                sb.append(" : ");

                switch(plan.getLocationTagSubText()) {

                    case "locationA":

                        sb.append(location.getLocationA());

                        break;

                    case "locationB":

                        sb.append(location.getLocationB());

                        break;


                    case "locationC":

                        sb.append(location.getLocationC());

                        break;


                    // Unmatched sub-text values fall back to locationD, unlike the header switch
                    // above.
                    default:

                        sb.append(location.getLocationD());

                        break;

                }

                if(dalroTra != null) {

                    sb.append(" : ");
                    sb.append(dalroTra.getTitle());

                }

                setTitle(sb.toString());

            }

        } else {

            StringBuilder sb = new StringBuilder();

            if(dalroTra != null) {

                sb.append(dalroTra.getTitle());
                sb.append(" registry");

            }

            setTitle(sb.toString());

        }

    }

    private void openPinpointPlan() {

        // Re-checks the flag so the guard holds even if called from outside the menu handler.
        if(!operationInProgress) {

            Intent intent = new Intent(DalroTraListActivity.this, ViewPlanActivity.class);

            if(location != null) {

                intent.putExtra("LOCATION", location);
                // The floor plan is looked up again from the database rather than kept from
                // updateTitle.
                intent.putExtra("FLOORPLAN", planRepository.getFloorPlanById(location.getFloorplan()));

            }

            // The form list is whatever the fragment last passed to setDalroTraForms. It may be
            // null if that has not happened yet.
            intent.putExtra("HUB_REGISTRY_FORM_FROM_LIST", (Serializable)(getDalroTraForms()));
            // Request code 3: an OK result with IS_USER_DONE finishes this screen.
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        } else {

            Toast.makeText(DalroTraListActivity.this, "Cannot view plan while operation is in progress", Toast.LENGTH_SHORT).show();

        }

    }

    private List<WelsaZa> getDalroTraForms() {
        return dalroTraForms;
    }

    private void openGpsMapping() {

        if(!operationInProgress) {

            // Request code 4 has no branch in onActivityResult, so its result is not acted on.
            Intent intent = new Intent(getApplicationContext(), DalroTraFormLocationsActivity.class);
            intent.putExtra("PROJECT_ID", projectId);
            intent.putExtra("IS_HUB_REGISTRY_FORM_LIST", true);
            intent.putExtra("LOCATION", location);
            intent.putExtra("HUB_REGISTRY_FORM_FOR_GPS_MAPPING", (Serializable)(getDalroTraForms()));
            startActivityForResult(intent, 4);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else {

            Toast.makeText(DalroTraListActivity.this, "Cannot view map while operation is in progress", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * startOperation runs before the network call so no other menu action can start while the
     * fetch is in flight; the fetch reports back through the three-argument onComplete.
     */
    private void refreshList() {

        startOperation();

        showProgressBar();

        // The fetch is keyed by the registry's own project and registry ids, not by the projectId
        // field.
        new HubEFormDataNetworkOperation(this, this).execute(registryStore.getNorbenixServer(), dalroTra.getProjectId(), dalroTra.getDalroTraId());

    }

    public void showProgressBar() {

        if(progressBar != null) {

            progressBar.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Clears the flag first, then makes the fragment reload its settings and rebuild its list with
     * the current search query before showing the search view again.
     */
    public void endOperation() {

        operationInProgress = false;

        DalroTraListFragment dalroTraListFragment =
                (DalroTraListFragment)getSupportFragmentManager().findFragmentById(R.id.dalroTraListFragment);

        if(dalroTraListFragment != null) {

            dalroTraListFragment.loadSettings();

            dalroTraListFragment.refreshRegistryList(dalroTraListFragment.getSearchQuery());

            dalroTraListFragment.showSearchView();

        }

    }

    @Override
    public void onComplete(boolean result, String errorMessage, boolean showPendingSync) {

        hideProgressBar();

        // On failure the message depends on connectivity: without a network the user is warned the
        // list may be stale, otherwise the operation's own error text is shown.
        if(!result) {

            if(!NetworkUtils.isNetworkAvailable(this)) {

                Toast.makeText(this, "No network connection available, list may be out of date", Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();

            }

        } else {

            if(showPendingSync) {

                showPendingSyncWarning();

            }

            // Records a sync time for this registry only after a successful fetch; getLastUpdated
            // reads it back.
            syncManager.setLastHubFormSyncedSince(dalroTra.getDalroTraId());

        }

        // Runs on both success and failure, so the list is always reloaded and the guard always
        // cleared.
        endOperation();

    }

    public void hideProgressBar() {

        if(progressBar != null) {

            progressBar.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public void onRegistryFormsLoaded(List<WelsaZa> forms) {
        // Stored so openPinpointPlan and openGpsMapping can pass the current forms on.
        dalroTraForms = forms;
    }

    private void showPendingSyncWarning() {

        DialogHelper.showMessage(DalroTraListActivity.this, "Warning", "Some form fields may not have been updated as values are pending synchronisation");

    }

    /**
     * Returns the later of the registry sync date and the project's full sync date, treating
     * Date(0) as never synced. For example, registry 10:00 and full 12:00 give 12:00; registry
     * 10:00 and full Date(0) give 10:00.
     */
    @Override
    public Date getLastUpdated() {

        Date lastHubFormSyncedSince = syncManager.getLastHubFormSyncedSince(dalroTra.getDalroTraId());
        Date lastSyncedSince = registryStore.getLastFullSyncedSince(projectId);

        if(!lastHubFormSyncedSince.equals(new Date(0L)) && !lastSyncedSince.equals(new Date(0L))) {

            // The comparison is strict, so equal dates return the registry date, which has the
            // same value.
            if(lastSyncedSince.compareTo(lastHubFormSyncedSince) > 0) {

                return lastSyncedSince;

            } else {

                return lastHubFormSyncedSince;

            }

        } else if(lastHubFormSyncedSince.equals(new Date(0L)) && !lastSyncedSince.equals(new Date(0L))) {

            // Only the full sync date is set, so it is used alone.
            return lastSyncedSince;

        } else if(!lastHubFormSyncedSince.equals(new Date(0L)) && lastSyncedSince.equals(new Date(0L))) {

            return lastHubFormSyncedSince;

        } else {

            // Neither date has been configured, just return default
            return lastHubFormSyncedSince;

        }

    }

}
