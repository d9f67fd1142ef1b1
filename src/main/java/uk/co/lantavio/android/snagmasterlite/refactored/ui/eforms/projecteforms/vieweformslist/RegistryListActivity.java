/*
 * Lists the forms of one registry and routes the user from there to the add, view, settings,
 * plan-pinpoint and GPS map screens. The launch intent supplies the registry, the project id and
 * an optional snag location; these decide the title, the lock icon and which menu items appear. A
 * RegistryListFragment in the layout is reloaded after each refresh, and the current forms arrive
 * through setRegistryForms before being passed to the plan and map screens. A refresh runs an
 * EFormNetworkOperation. While it runs, operationInProgress, set in beginOperation and cleared in
 * endOperation after onComplete, blocks the add, settings, refresh, pinpoint and GPS actions.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import base.HostActivity;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.download.EFormNetworkOperation;
import app.listeners.ProgressListener;
import app.listeners.StatusView;
import app.model.WelsaZa;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import model2.DrawingPlan;
import model2.SnagLocation;
import app.util.NetworkUtils;
import app.util.TintedDrawables;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform.ViewWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.vieweformslistsettings.RegistryListSettingsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.viewregistryformsongpsmap.WelsaZaLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;

public class RegistryListActivity extends HostActivity implements StatusView, ProgressListener {
    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, and the GPS map
     * code has no branch there, so a return from the map does nothing.
     */
    private static final int REQUEST_CODE_LIST_SETTINGS = 0;
    private static final int REQUEST_CODE_VIEW_REGISTRY_FORM = 1;
    private static final int REQUEST_CODE_ADD_REGISTRY_FORM_FOR_SNAG = 2;
    private static final int REQUEST_CODE_VIEW_PLAN_FOR_REGISTRY_FORM_FROM_LIST = 3;
    private static final int REQUEST_CODE_VIEW_REGISTRY_FORM_GPS_MAP = 4;

    private SnagLocation location;
    private RegistryDefinition registry;
    private String projectId;
    private SessionPreferences syncManager;
    private AppPreferences lastUpdateStore;
    private ProgressBar progressBar;
    /**
     * True from beginOperation until endOperation; checked before each blocked menu action.
     */
    private boolean operationInProgress;
    /**
     * True when the intent supplied a ready-made form list; onPrepareOptionsMenu then hides the
     * add item.
     */
    private boolean gpsList;
    private List<WelsaZa> registryForms;

    private RegistryDatabase database;
    /**
     * Stays false until setPinpointLocation turns it on while a location is present; controls
     * whether the GPS menu item is shown.
     */
    private boolean gpsMappingEnabled;

    /*
     * Create add registry form activity
     */
    private void openAddWelsaZa() {
        Intent intent = new Intent(RegistryListActivity.this, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", registry.getProjectId());
        intent.putExtra("REGISTRY", registry);
        intent.putExtra("LOCATION", location);
        startActivityForResult(intent, REQUEST_CODE_ADD_REGISTRY_FORM_FOR_SNAG);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /*
     * Show sync warning message
     */
    private void showSyncWarning() {
        DialogHelper.showMessage(this, "Warning", "Some form fields may not have been updated as values are pending synchronisation");
    }


    private List<WelsaZa> getRegistryForms() {
        return registryForms;
    }

    /*
     *  Open map to show registry form gps map locations
     */
    private void openGpsMap() {
        if (!operationInProgress) {
            // This launch uses the application context, unlike the other launches here. The forms
            // passed are whatever setRegistryForms last stored, which is null if it has not been
            // called.
            Intent intent = new Intent(getApplicationContext(), WelsaZaLocationsActivity.class);
            intent.putExtra("PROJECT_ID", projectId);
            intent.putExtra("IS_REGISTRY_FORM_LIST", true);
            intent.putExtra("LOCATION", location);
            intent.putExtra("REGISTRY_FORM_FOR_GPS_MAPPING", (Serializable) getRegistryForms());
            startActivityForResult(intent, REQUEST_CODE_VIEW_REGISTRY_FORM_GPS_MAP);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(RegistryListActivity.this, "Cannot view map while operation is in progress", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Open plan view to allow user to select document location
     */
    private void openPinpointPlan() {
        if (!operationInProgress) {
            Intent intent = new Intent(RegistryListActivity.this, ViewPlanActivity.class);
            intent.putExtra("PROJECT_ID", projectId);

            if (location != null) {
                intent.putExtra("LOCATION", location);
                // The floor plan is looked up and sent only when a location exists.
                intent.putExtra("FLOORPLAN", database.getFloorPlanById(location.getFloorplan()));
            }
            intent.putExtra("REGISTRY_FORM_FROM_LIST", (Serializable) getRegistryForms());
            startActivityForResult(intent, REQUEST_CODE_VIEW_PLAN_FOR_REGISTRY_FORM_FROM_LIST);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else {
            Toast.makeText(RegistryListActivity.this, "Cannot view plan while operation is in progress", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Refresh list
     */
    private void refreshList() {
        // The flag is raised before the network call, so blocked menu actions are refused until
        // onComplete runs endOperation.
        beginOperation();
        showProgressBar();
        EFormNetworkOperation refreshWelsaZaOperation = new EFormNetworkOperation(
                RegistryListActivity.this,
                RegistryListActivity.this
        );
        // Arguments are passed in the order server, project id, registry type id, registry id.
        refreshWelsaZaOperation.execute(

                lastUpdateStore.getNorbenixServer(),
                registry.getProjectId(),
                registry.getRegistryTypeId(),
                registry.getRegistryId()
        );
    }

    /*
     * Update app bar visual state
     */
    private void updateLockIcon() {
        if (location != null) {
            ActionBar bar = getSupportActionBar();
            // Show home, home as up and title
            bar.setDisplayOptions(14);
            // A located snag shows a locked icon and an unlocated one shows an open lock; without
            // a location the app bar keeps its defaults.
            if (location.isLocated()) {
                bar.setHomeAsUpIndicator(R.drawable.ic_baseline_lock_24);
            } else {
                bar.setHomeAsUpIndicator(R.drawable.ic_baseline_lock_open_24);
            }
        }
    }

    /*
     * Update title
     */
    private void updateTitle() {
        // A form list in the intent takes precedence over any location when the title is chosen.
        ArrayList<WelsaZa> welsaZaList = (ArrayList<WelsaZa>) getIntent().getSerializableExtra("REGISTRY_FORM_LIST_FROM_PINPOINT");
        Intent intent = getIntent();
        boolean isGpsList = intent.getBooleanExtra("IS_GPS_LIST", false);

        // Is GPS form list
        if (welsaZaList != null) {
            if (isGpsList) {
                setTitle("Gps Forms");
            } else {
                setTitle("Pinpoint Forms");
            }
            // Set for both GPS and pinpoint lists, so the add item is hidden for either.
            gpsList = true;

            // Pinpointed location supplied
        } else {

            if (location != null) {

                gpsList = false;
                // When no floor plan is found, the title is left unchanged.
                DrawingPlan floorPlan = database.getFloorPlanById(location.getFloorplan());

                if (floorPlan != null) {
                    StringBuilder parentTitle = new StringBuilder();

                    String locationTagHeader = floorPlan.getLocationTagHeader();
                    // The plan's header and subtext settings pick which location field goes into
                    // each part of the title. An unmatched header falls back to locationC and an
                    // unmatched subtext to locationD. Example: header "locationA" and subtext
                    // "locationB" give "A-value : B-value : registry title".
                    switch (locationTagHeader) {
                        case "locationA": {
                            parentTitle.append(location.getLocationA());
                            break;
                        }
                        case "locationB": {
                            parentTitle.append(location.getLocationB());
                            break;
                        }
                        case "locationD": {
                            parentTitle.append((location.getLocationD()));
                            break;
                        }
                        default: {
                            parentTitle.append(location.getLocationC());
                            break;
                        }
                    }

                    parentTitle.append(" : ");

                    String titleSubText = floorPlan.getLocationTagSubText();
                    switch (titleSubText) {
                        case "locationA": {
                            parentTitle.append(location.getLocationA());
                            break;
                        }
                        case "locationB": {
                            parentTitle.append(location.getLocationB());
                            break;
                        }
                        case "locationC": {
                            parentTitle.append(location.getLocationC());
                            break;
                        }
                        default: {
                            parentTitle.append(location.getLocationD());
                            break;
                        }
                    }

                    if (registry != null) {
                        parentTitle.append(" : ").append(registry.getTitle());
                    }
                    setTitle(parentTitle.toString());
                }

                // Use just the registry name as title
            } else {
                StringBuilder parentTitle = new StringBuilder();
                if (registry != null) {
                    // Without a location the title is the registry title followed by " registry",
                    // or empty when no registry was passed.
                    parentTitle.append(registry.getTitle()).append(" registry");
                }
                setTitle(parentTitle.toString());
            }
        }
    }

    /*
     * Sync complete
     */
    @Override
    public void onComplete(boolean success, String message, boolean isPendingSync) {
        hideProgressBar();

        if (!success) {
            // A failure is blamed on connectivity when no network is available; otherwise the
            // operation's own message is shown.
            if (!NetworkUtils.isNetworkAvailable(RegistryListActivity.this)) {
                Toast.makeText(RegistryListActivity.this, "No network connection available, list may be out of date", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegistryListActivity.this, message, Toast.LENGTH_LONG).show();
            }
        } else {

            if (isPendingSync) {
                showSyncWarning();
            }

            // Only a successful refresh records a new sync time for this registry, which
            // getLastUpdated later reads.
            syncManager.setLastFormSyncedSince(registry.getRegistryId());
        }

        // Runs on failure too, so the flag is cleared and the list is reloaded in every case.
        endOperation();
    }

    /*
     * Indicate refresh operation is starting
     */
    public void beginOperation() {
        operationInProgress = true;
        RegistryListFragment registryListFragment = (RegistryListFragment) getSupportFragmentManager().findFragmentById(R.id.registryListFragment);
        if (registryListFragment != null) {
            registryListFragment.hideSearchView();
        }

    }

    /*
     * Show progress bar
     */
    public void showProgressBar() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Refresh operation complete
     */
    public void endOperation() {
        operationInProgress = false;
        RegistryListFragment registryListFragment = (RegistryListFragment) getSupportFragmentManager().findFragmentById(R.id.registryListFragment);
        if (registryListFragment != null) {
            // Reloads with the fragment's current query so the user's search is kept across the
            // refresh.
            registryListFragment.loadForms(registryListFragment.getQuery());
            registryListFragment.showSearchView();
        }

    }

    /*
     * Hide progress bar
     */
    public void hideProgressBar() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * Return last update date time of the registry form list
     */
    @Override
    public Date getLastUpdated() {

        // Date(0) means never synced. The method returns the later of the registry sync and the
        // project's full sync, ignoring whichever is unset, and returns the epoch date if both are
        // unset. Example: a registry sync at 10:00 and a full sync at 12:00 return 12:00; with the
        // full sync unset, 10:00 is returned.
        Date lastSyncedSince = syncManager.getLastFormSyncedSince(registry.getRegistryId());
        Date lastFullSyncedSince = lastUpdateStore.getLastFullSyncedSince(projectId);

        if (lastSyncedSince.equals(new Date(0)) || lastFullSyncedSince.equals(new Date(0))) {

            if (lastSyncedSince.equals(new Date(0))) {
                if (!lastFullSyncedSince.equals(new Date(0))) {
                    return lastFullSyncedSince;
                }
            } else {

                if (!lastSyncedSince.equals(new Date(0)) && lastFullSyncedSince.equals(new Date(0))) {
                    return lastSyncedSince;
                }
            }

        } else {
            if (lastFullSyncedSince.compareTo(lastSyncedSince) > 0) {
                return lastFullSyncedSince;
            }
        }
        return lastSyncedSince;
    }

    /*
     * View registry form
     */
    @Override
    public void onWelsaZaClicked(WelsaZa welsaZa, String longTitle) {
        Intent intent = new Intent(RegistryListActivity.this, ViewWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("REGISTRY", registry);
        intent.putExtra("REGISTRY_FORM", welsaZa);
        intent.putExtra("LOCATION", location);
        intent.putExtra("LONG_TITLE", longTitle);
        startActivityForResult(intent, REQUEST_CODE_VIEW_REGISTRY_FORM);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void setRegistryForms(List<WelsaZa> registryForms) {
        this.registryForms = registryForms;
    }

    /*
     * User has returned to activity from settings, view, add or plan activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LIST_SETTINGS) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (requestCode == REQUEST_CODE_VIEW_REGISTRY_FORM) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the list closes only when the child set IS_USER_DONE to true; any
                // other result just plays the return animation.
                boolean isUserDone = data.getBooleanExtra("IS_USER_DONE", false);
                if (isUserDone) {
                    finish();
                }
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else if (requestCode == REQUEST_CODE_ADD_REGISTRY_FORM_FOR_SNAG) {
            if (resultCode == RESULT_OK) {

                boolean isUserDone = data.getBooleanExtra("IS_USER_DONE", false);
                if (isUserDone) {
                    finish();
                }
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else if (requestCode == REQUEST_CODE_VIEW_PLAN_FOR_REGISTRY_FORM_FROM_LIST) {
            if (resultCode == RESULT_OK) {
                boolean isUserDone = data.getBooleanExtra("IS_USER_DONE", false);
                if (isUserDone) {
                    finish();
                }
            } else {
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        }
    }


    /*
     * Activity created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database must exist before updateTitle runs, because updateTitle reads the floor
        // plan from it.
        database = new RegistryDatabase(RegistryListActivity.this);

        syncManager = new SessionPreferences(RegistryListActivity.this);
        lastUpdateStore = new AppPreferences(RegistryListActivity.this);

        setContentView(R.layout.activity_registry_list);
        // Looked up after setContentView; the show and hide methods do nothing if it is null.
        progressBar = findViewById(R.id.activity_registry_list_progressBar);

        location = (SnagLocation) getIntent().getSerializableExtra("LOCATION");
        registry = (RegistryDefinition) getIntent().getSerializableExtra("REGISTRY");
        projectId = getIntent().getStringExtra("PROJECT_ID");

        updateTitle();

        updateLockIcon();

        gpsMappingEnabled = false;

        operationInProgress = false;
    }

    /*
     * Configure options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_registry_list, menu);
        return true;
    }

    /*
     * User has selected an option from menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.add_registry_item: {
                if (!operationInProgress) {
                    openAddWelsaZa();
                } else {
                    Toast.makeText(this, "Cannot add Registry item.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            }
            case R.id.settings: {
                if (!operationInProgress) {
                    Intent intent = new Intent(RegistryListActivity.this, RegistryListSettingsActivity.class);
                    intent.putExtra("REGISTRY", registry);
                    intent.putExtra("PROJECT_ID", projectId);
                    startActivityForResult(intent, REQUEST_CODE_LIST_SETTINGS);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else {
                    Toast.makeText(this, "Cannot open settings.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            }

            case R.id.refresh_menu_item: {
                if (!operationInProgress) {
                    refreshList();
                } else {
                    Toast.makeText(this, "Cannot refresh list.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            }

            case android.R.id.home: {
                // Home closes the list without setting a result.
                finish();
                result = true;
                break;
            }

            case R.id.pinpoint: {
                if (!operationInProgress) {
                    openPinpointPlan();
                } else {
                    Toast.makeText(this, "Cannot refresh list.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            }

            case R.id.gps_mapping: {
                if (!operationInProgress) {
                    openGpsMap();
                } else {
                    Toast.makeText(this, getString(R.string.cannot_perform_action), Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            }
        }

        return result;
    }


    /*
     * Called before Android menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // User can add registry forms if snag has not be pinpointed (indicated by LOCATION key and located property)
        MenuItem addItem = menu.findItem(R.id.add_registry_item);
        // Add is shown only for a list the intent did not supply, and only when the location is
        // absent or not yet located.
        if (!gpsList) {
            if (location == null || !location.isLocated()) {
                addItem.setVisible(true);
            } else {
                addItem.setVisible(false);
            }
        } else {
            addItem.setVisible(false);
        }

        MenuItem pinpointItem = menu.findItem(R.id.pinpoint);
        pinpointItem.setVisible(false);
        // Pinpoint appears only when a location was supplied.
        if (location != null) {
            pinpointItem.setVisible(true);
        }

        MenuItem gpsMappingItem = menu.findItem(R.id.gps_mapping);
        Drawable drawable = TintedDrawables.tintBlue(RegistryListActivity.this, R.drawable.ic_action_gps_location);
        gpsMappingItem.setIcon(drawable);
        if (gpsMappingEnabled) {
            gpsMappingItem.setVisible(true);
        } else {
            gpsMappingItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onProgress(double accuracy) {
        //noop
    }

    @Override
    public void onComplete(boolean isSuccess, String message) {
        //noop
    }

    @Override
    public void setPinpointLocation(boolean isEnabled) {
        // The flag changes only when a location exists, but the menu is rebuilt either way, so
        // onPrepareOptionsMenu reapplies every item's visibility.
        if (location != null) {
            this.gpsMappingEnabled = isEnabled;
        }
        invalidateOptionsMenu();
    }
}
