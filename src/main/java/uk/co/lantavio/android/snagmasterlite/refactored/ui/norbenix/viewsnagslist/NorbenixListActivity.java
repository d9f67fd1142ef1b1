/*
 * Shows the snag list for one location, or for a set of snags passed in from a pinpoint view, by
 * hosting SnagListFragment in fragment_container. It opens the settings, plan, map, add, edit and
 * detail screens under request codes 0 to 5, and onActivityResult handles what they return. While
 * operationInProgress is true, most navigation only shows a toast; beginOperation and endOperation
 * set and clear it. A sync starts from the quick_sync menu item, which creates the SyncManager and
 * then shows a SyncProgressDialogFragment. The SyncActions and SyncView callbacks then read that
 * manager, push state into the dialog, and on finishSync pop back to the list.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomappbar.BottomAppBar;

import app.filter2.FilteringListFragment;
import app.database.RegistryDatabase;
import app.form.network.SnagApprovalTask;
import app.injection.ViewModelFactories;
import app.ipad.project.SyncManager;
import app.listeners.SelectionListener;
import app.ipad.project.SyncView;
import ui.sync.SyncActions;
import app.listeners.VisibilityListener;
import app.model.types.TaskState;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.FilterLabels;
import app.util.NetworkUtils;
import app.util.TintedDrawables;

import snag.list.ui.SnagListFragment;
import snag.list.ui.SnagListViewModel;
import snag.list.ui.SnagListViewModelFactory;

import ui.sync.SyncProgressDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model2.SnagLocation;
import model2.Project;
import model2.Snag;
import model2.WorkflowState;
import model2.FormEntry;
import model2.DrawingPlan;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag.AddNewNorbenixActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.viewsnagslistsettings.NorbenixListSettingsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagsongpsmap.SnagLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;

/**
 * Acts as the list fragment's selection and visibility listener, the map button's click listener,
 * and the sync screen's actions and view. All of these callbacks share the fields declared below.
 */
public class NorbenixListActivity extends AppCompatActivity
        implements SelectionListener,  VisibilityListener, View.OnClickListener, SyncActions, SyncView {

    private final static String TAG = NorbenixListActivity.class.getSimpleName();

    /**
     * Read from the intent extra or saved state and written back in onSaveInstanceState. Its only
     * other use is as the answer of isSingleColumn.
     */
    private boolean excludePinpointNorbenix;
    /**
     * Set by beginOperation and cleared by endOperation or onSnagUpdated. While it is true, plan,
     * settings, map, add, sync, home, back and snag selection each show a toast instead of acting.
     */
    private boolean operationInProgress;
    /**
     * True when a pinpoint list was supplied. It switches both title paths to the pinpoint title
     * and keeps the add button hidden.
     */
    private boolean pinpointMode;
    private ProgressBar progressBar;
    private WorkflowState workflowState;
    private DrawingPlan floorPlan;
    private String locationTitle;
    private String subTitle;
    private SnagLocation location;
    private SessionPreferences prefs;
    /**
     * The snag last opened from the list. A request-1 result hands it to SnagApprovalTask, and
     * onSnagUpdated removes it from the list.
     */
    private Snag displayedSnag;
    private SnagListViewModel viewModel;
    private BottomAppBar bottomAppBar;
    /**
     * Chooses the mobile layout, whose BottomAppBar carries the menu in place of the action bar.
     */
    private boolean includeBottomToolbar;
    private Project project;
    /**
     * Apart from saving state, only whether this is null is used: non-null turns on pinpointMode.
     */
    private List<Snag> norbenixListFromPinpoint;
    /**
     * Becomes true in addNorbenix once a snag with coordinates is seen. It decides whether the map
     * button is shown and which title path finishSync takes.
     */
    private boolean gpsMappingAvailable;
    /**
     * Stored by showNorbenix and sent to ViewPlanActivity. It stays null until that callback runs.
     */
    private List<Snag> norbenixForPinpointDisplay;
    /**
     * Null until quick_sync builds it. The step getters, cancelSync, shouldStartSync and startSync
     * all dereference it.
     */
    private SyncManager syncManager;
    /**
     * Kept even when no dialog is showing, so refreshSyncState can replay the last state into a
     * dialog created later.
     */
    private TaskState syncState = TaskState.IDLE;

    private List<Snag> getNorbenixForPinpointDisplay() {
        return norbenixForPinpointDisplay;
    }

    /**
     * Cloud accounts look the sync dialog up by the "syncDialog" tag that showFragment gives it, as
     * a dialog on tablets and in fragment_container on phones. Other accounts look it up in
     * fragment_container first and then by that tag. The result is null when no dialog is
     * showing.
     */
    private SyncProgressDialogFragment getSyncDialog(){
        // Cloud accounts look the dialog up only by tag.
        if(prefs.isCloudAccount()){
            return (SyncProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("syncDialog");
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return fragment instanceof SyncProgressDialogFragment ? (SyncProgressDialogFragment) fragment
                    : (SyncProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("syncDialog");
        }
    }

    private void openPlanView(){
        if(!operationInProgress) {
            Intent intent = new Intent(NorbenixListActivity.this, ViewPlanActivity.class);
            intent.putExtra("FLOORPLAN", floorPlan);
            intent.putExtra("LOCATION", location);
            intent.putExtra("SNAG_ITEMS_FROM_LIST", (Serializable) getNorbenixForPinpointDisplay());
            // The result comes back as request 5, where an IS_USER_DONE flag closes this list too.
            startActivityForResult(intent, 5);
            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(this, "Cannot view plan while operation is in progress", Toast.LENGTH_SHORT).show();
        }
    }

    private void openSettings() {
        if(!operationInProgress) {
            Intent intent = new Intent(NorbenixListActivity.this, NorbenixListSettingsActivity.class);
            intent.putExtra("PROJECT_ID", project.getProjectId());
            // On return, request 0 only plays the reverse animation. onResume then refreshes the
            // filter bar and menu.
            startActivityForResult(intent, 0);
            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else {
            Toast.makeText(this, "Cannot open settings.  Operation in progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The back stack is popped first, so at most one dialog sits above the list. The pushed entry
     * lets finishSync pop back to the list. Tablets show it as a floating dialog over the list.
     */
    private void showFragment(DialogFragment fragmentToShow) {
        getSupportFragmentManager().popBackStackImmediate();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.addToBackStack(null);
        // DialogFragment.show(transaction, tag) adds the fragment and commits the transaction
        // itself. The phone branch has to commit explicitly after replacing the list.
        if (prefs.isTablet()) {
            fragmentToShow.show(transaction, "syncDialog");
        } else {
            transaction.replace(R.id.fragment_container, fragmentToShow, "syncDialog");
            transaction.commit();
        }
    }

    private void refreshFilterBar() {

        // Reads the current filter choices from a new SessionPreferences rather than the prefs
        // field.
        SessionPreferences preferences = new SessionPreferences(this);

        String productSummary = FilterLabels.buildFilterSummaryShort(this, project.getProjectId(),
                preferences.getSelectedOriginator(), preferences.getSelectedSubcontractor(), preferences.getSelectedPackage(), preferences.getSelectedCategory(),
                true, preferences.isClientItems(), preferences.getSelectedCategory2(), preferences.isReadyToComplete(), preferences.getSelectedChecklistHoldPoint(),
                preferences.getSelectedStatus(), preferences.isChecklistNorbenixOnly(), preferences.getSelectedChecklistNorbenixOnlyChecklistName(), preferences.getChecklistNorbenixOnlyChecklistId());
        String dateSummary = FilterLabels.describeDateRange(preferences.getMinDays(), preferences.getMaxDays());

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the exact SnagListFragment class gets the summaries. When the sync dialog fills the
        // container on a phone, the bar is not updated.
        if (fragment != null && fragment.getClass().equals(SnagListFragment.class)) {
            ((SnagListFragment) fragment).updateFilterBar(productSummary, dateSummary);
        }
    }

    @Override
    public FormEntry getUploadNcrStep() {
        // Like the other step getters, this reads from the SyncManager that quick_sync created.
        return syncManager.getFormsItem();
    }

    public void openAddSnag() {
        Intent intent = new Intent(NorbenixListActivity.this, AddNewNorbenixActivity.class);
        intent.putExtra("CURRENT_LOCATION", location);
        intent.putExtra("PROJECT_ID", project.getProjectId());
        // The plan id comes from the session preferences, not from the floorPlan field. The result
        // returns as request 3, which only plays the closing animation.
        intent.putExtra("FLOORPLAN_ID", prefs.getCurrentPlanId());

        startActivityForResult(intent, 3);
        NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public Project getProject() {
        return project;
    }

    public void beginOperation() {
        // Paired with endOperation. Between the two calls the navigation guards stay active and
        // the fragment's tab widget is tinted.
        operationInProgress = true;
        FilteringListFragment snagListFragment = (SnagListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (snagListFragment != null) {
            snagListFragment.tintTabWidget();
        }
    }

    @Override
    public void refreshRegistry() {
        // Removes the keep-screen-on flag that prepareSync added for the length of the sync.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void endOperation() {
        // Clears the guard that beginOperation set and tells the list fragment its tabs are
        // hidden.
        operationInProgress = false;
        FilteringListFragment snagListFragment = (SnagListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (snagListFragment != null) {
            snagListFragment.onTabsHidden();
        }
    }

    @Override
    public void cancelSync() {
        // Forwards to the manager; this needs quick_sync to have run first.
        syncManager.cancelSync();
    }

    @Override
    public void finishSync() {
        // Pending transactions run first so that the entry showFragment pushed is on the back
        // stack when the pop removes the sync dialog.
        getSupportFragmentManager().executePendingTransactions();
        getSupportFragmentManager().popBackStackImmediate();

        // With GPS snags present, the custom action bar is rebuilt so the map button returns.
        // Otherwise a plain title is set: the pinpoint title, or "locationTitle : subTitle", for
        // example "Block 1 : Floor 2".
        if (gpsMappingAvailable) {
            finishLoading();
        } else {
            if (getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                if (pinpointMode) {
                    getSupportActionBar().setTitle("Pinpoint Norbenix List");
                } else {
                    getSupportActionBar().setTitle(locationTitle + " : " + subTitle);
                }

                invalidateOptionsMenu();
                getSupportActionBar().show();
            }
        }
        // After the pop, fragment_container again holds the list, which reloads to show the
        // results of the sync.
        FilteringListFragment snagListFragment = (SnagListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        snagListFragment.refreshListAndEmptyMessage();
        refreshFilterBar();
    }

    @Override
    public void saveCredentials(String locationId, String fieldId) {
        // A null id leaves the stored value unchanged, so either id can be saved alone.
        if (locationId != null) {
            prefs.setSelectedLocationId(locationId);
        }

        if (fieldId != null) {
            prefs.setSelectedFieldId(fieldId);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSnagUpdated(boolean removeSnagFromList) {
        // Only a removal also clears displayedSnag. Otherwise the snag stays selected.
        if (removeSnagFromList) {
            SnagListFragment snagListFragment = (SnagListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (snagListFragment != null) {
                snagListFragment.removeSnag(displayedSnag);
            }
            displayedSnag = null;
        }
        // Runs in every case, undoing the showProgress and beginOperation calls made when the
        // request-1 result started SnagApprovalTask.
        hideProgress();
        endOperation();
    }

    @Override
    public boolean shouldStartSync() {
        return syncManager.isForceSync();
    }

    @Override
    public FormEntry getUploadSnagFixStep() {
        return syncManager.getSnagFixesItem();
    }

    @Override
    public FormEntry getUploadNewNorbenixStep() {
        return syncManager.getNewNorbenixItem();
    }

    @Override
    public boolean isSingleColumn() {
        // Gives back the excludePinpointNorbenix flag that came from the intent or saved state.
        return excludePinpointNorbenix;
    }

    @Override
    public void refreshView(){
        SyncProgressDialogFragment syncProgressDialogFragment = getSyncDialog();
        // getSyncDialog returns null when no dialog is showing, and then nothing is reloaded.
        if(syncProgressDialogFragment != null){
            syncProgressDialogFragment.reloadProgress();
        }
    }

    @Override
    public FormEntry getUploadPhotosStep() {
        return syncManager.getPhotosItem();
    }

    @Override
    public FormEntry getIssueFormEmailsStep() {
        return syncManager.getEmailItem();
    }

    @Override
    public FormEntry getDownloadProjectStep() {
        return syncManager.getProjectInfoItem();
    }

    @Override
    public void startSync() {
        // Without a network connection the state is left as it was and only a toast appears. With
        // a connection, the dialog is switched to IN_PROGRESS before the manager starts.
        if(NetworkUtils.isNetworkAvailable(this)){
            setState(TaskState.IN_PROGRESS);
            syncManager.startSync();
        } else {
            Toast.makeText(NorbenixListActivity.this, "No network connection available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showNorbenix(List<Snag> mergedList) {
        // Only stores the list. openPlanView later sends it to ViewPlanActivity.
        this.norbenixForPinpointDisplay = mergedList;
    }

    @Override
    public void prepareSync(){
        // Keeps the screen on during a sync until refreshRegistry clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void finishLoading() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            // DISPLAY_SHOW_CUSTOM is what makes the custom view set below appear. The other flags
            // keep the home, up and title parts.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_norbenix_list);

            // The map button lives inside the custom layout just set, so it can only be found
            // after setCustomView.
            ImageButton snagLocationsNavIconImageButton = findViewById(R.id.snag_locations_Button);

            if (gpsMappingAvailable) {
                snagLocationsNavIconImageButton.setImageDrawable(TintedDrawables.tintBlue(this, R.drawable.ic_action_gps_location));
                // Clicks go to onClick, which opens the GPS map as request 2.
                snagLocationsNavIconImageButton.setOnClickListener(this);
            } else {
                snagLocationsNavIconImageButton.setVisibility(View.GONE);
            }

            // Move title text view
            TextView titleTextView = findViewById(R.id.title);
            titleTextView.setSingleLine();
            titleTextView.setPadding(0, 0, 136, 0);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            // The up indicator becomes a closed lock for a located location and an open lock
            // otherwise. With no location, the default indicator stays.
            if(location != null && location.isLocated()){
                actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_lock_24);
            } else if(location != null){
                actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_lock_open_24);
            }

            if (pinpointMode) {
                titleTextView.setText(R.string.pinpoint_norbenix_list);
            } else {
                // The title is built the same way as in finishSync. In pinpoint mode both parts
                // are empty and this branch is not taken.
                String title = String.format("%s : %s", locationTitle, subTitle);
                titleTextView.setText(title);
            }
        }
    }

    @Override
    public void refreshSyncState() {
        // Replays the stored state into whichever dialog is showing now.
        setState(syncState);
    }

    @Override
    public void clearUploadedRegistryForms() {
        new RegistryDatabase(this).clearUploadedRegistryForms();
    }

    @Override
    public void setState(TaskState state) {
        // The state is stored before the lookup so it is kept even when no dialog is showing.
        syncState = state;

        SyncProgressDialogFragment syncDialog =  getSyncDialog();

        if (syncDialog != null) {
            syncDialog.setSyncState(state);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 1 is the read-only snag view. On RESULT_OK, the ACTION extra becomes the task's
        // argument, and NEWCOMMENT, which defaults to false, says whether emails are sent.
        if (requestCode == 1) {

            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            if (resultCode == RESULT_OK) {
                String snagAction = intent.getStringExtra("ACTION");
                boolean sendEmails = intent.getBooleanExtra("NEWCOMMENT", false);
                // Progress and the operation guard start here. onSnagUpdated hides and ends them
                // when the task reports back.
                showProgress();
                beginOperation();
                new SnagApprovalTask(this, sendEmails, this, displayedSnag).execute(snagAction);
            }
        }

        // For requests 4, 0, 2 and 3, returning only plays the reverse slide animation.
        if (requestCode == 4) {
            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (requestCode == 0) {

            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

        } else if (requestCode == 2) {

            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else if (requestCode == 3) {
            NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

        }else if (requestCode == 5) {
            // Request 5 is the plan view. An OK result with IS_USER_DONE true finishes this
            // activity too. Any other result code only plays the animation.
            if (resultCode == RESULT_OK) {
                // If the user is finished, also finish the activity.
                boolean isDone = intent.getBooleanExtra("IS_USER_DONE", false);

                if (isDone) {
                    finish();
                }
            } else {
                NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while an operation runs, matching the guard on the up button.
        if (operationInProgress) {
            Toast.makeText(this, "Can't go back while fetching data", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        // Only the map button in the custom action bar routes here.
        if (view.getId() == R.id.snag_locations_Button) {
            if (!operationInProgress) {
                Intent intent = new Intent(getApplicationContext(), SnagLocationsActivity.class);
                intent.putExtra("PROJECT_ID", project.getProjectId());
                intent.putExtra("IS_NORBENIX_LIST", true);
                intent.putExtra("LOCATION", location);

                // The norbenix currently loaded are forwarded only when the list fragment is the
                // exact SnagListFragment class.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                if (fragment != null && fragment.getClass().equals(SnagListFragment.class)) {
                    // The list is taken from the fragment at the time of the click, not from a
                    // field.
                    intent.putExtra("NORBENIX_LIST_FROM_PINPOINT", (Serializable) ((SnagListFragment) fragment).getLoadedNorbenix());
                }

                // The result returns as request 2, which only plays the reverse animation.
                startActivityForResult(intent, 2);
                NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else {
                Toast.makeText(this, "Cannot view map while operation is in progress", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        prefs = new SessionPreferences(this);

        // The factory comes from ViewModelFactories. The view model supplies the project, location
        // lookup and session state used below.
        SnagListViewModelFactory factory = ViewModelFactories.createUnitViewModel(this);

        viewModel = new ViewModelProvider(this, factory).get(SnagListViewModel.class);

        // Both start empty and are filled only in the location branch. In pinpoint mode, or with
        // no location, they stay empty.
        locationTitle = "";
        subTitle = "";

        // After recreation, every field comes from the bundle written in onSaveInstanceState. On a
        // first start they come from the intent, where displayedSnag, gpsMappingAvailable and the
        // display list have no source.
        if (savedInstanceState != null) {

            includeBottomToolbar = savedInstanceState.getBoolean("INCLUDE_BOTTOM_TOOLBAR");
            location = (SnagLocation) savedInstanceState.getSerializable("LOCATION");
            floorPlan = (DrawingPlan) savedInstanceState.getSerializable("FLOORPLAN");
            norbenixListFromPinpoint = (ArrayList<Snag>) savedInstanceState.getSerializable("NORBENIX_LIST_FROM_PINPOINT");
            excludePinpointNorbenix = savedInstanceState.getBoolean("EXCLUDE_PINPOINT_NORBENIX");
            displayedSnag = (Snag) savedInstanceState.getSerializable("DISPLAYED_SNAG");
            gpsMappingAvailable = savedInstanceState.getBoolean("IS_GPS_MAPPING_AVAILABLE");
            norbenixForPinpointDisplay = (ArrayList<Snag>) savedInstanceState.getSerializable("NORBENIX_FOR_PINPOINT_DISPLAY");

        } else {

            includeBottomToolbar = getIntent().getBooleanExtra("INCLUDE_BOTTOM_TOOLBAR", false);
            floorPlan = (DrawingPlan) getIntent().getSerializableExtra("FLOORPLAN");
            location = (SnagLocation) getIntent().getSerializableExtra("LOCATION");
            norbenixListFromPinpoint = (ArrayList<Snag>) getIntent().getSerializableExtra("NORBENIX_LIST_FROM_PINPOINT");
            excludePinpointNorbenix = getIntent().getBooleanExtra("EXCLUDE_PINPOINT_NORBENIX", false);
        }

        // The layout has to be set before any findViewById call below. Only the mobile layout has
        // the bottom toolbar.
        if(includeBottomToolbar){
            setContentView(R.layout.activity_norbenix_list_mobile);
        } else {
            setContentView(R.layout.activity_norbenix_list);
        }

        progressBar = findViewById(R.id.activity_norbenix_list_progressBar);

        workflowState = prefs.getSelectedSnagSection();
        // floorPlan must be present from the intent or saved state, because it is dereferenced
        // here.
        project = viewModel.getLocationInfo(floorPlan.getProject());

        // The presence of a pinpoint list alone picks pinpoint mode, whatever location was passed.
        if (norbenixListFromPinpoint != null) {

            pinpointMode = true;
            this.setTitle("Pinpoint Norbenix List");

        } else {
            pinpointMode = false;

            if (location != null) {
                // The plan's header tag picks which of the four location fields forms the title.
                // For example, "locationB" gives getLocationB(), and any unmatched tag falls back
                // to location C.
                switch (floorPlan.getLocationTagHeader()) {
                    case "locationA":
                        locationTitle = location.getLocationA();
                        break;
                    case "locationB":
                        locationTitle = location.getLocationB();
                        break;
                    case "locationC":
                        locationTitle = location.getLocationC();
                        break;
                    case "locationD":
                        locationTitle = location.getLocationD();
                        break;
                    default:
                        locationTitle = location.getLocationC();
                        break;
                }

                String viewBy = floorPlan.getLocationTagSubText();
                // The subtitle has no "locationD" case. That tag and any unknown tag both fall to
                // the default, location D.
                switch (viewBy) {
                    case "locationA":
                        subTitle = location.getLocationA();
                        break;
                    case "locationB":
                        subTitle = location.getLocationB();
                        break;
                    case "locationC":
                        subTitle = location.getLocationC();
                        break;
                    default:
                        subTitle = location.getLocationD();
                        break;
                }
                this.setTitle(locationTitle + " : " + subTitle);

            }
        }

        // Both flags reset on every creation, including after a restore. The GPS flag then turns
        // true only once addNorbenix sees a snag with coordinates.
        operationInProgress = false;
        gpsMappingAvailable = false;

        SnagListFragment snagListFragment = new SnagListFragment();

        // A new list fragment replaces whatever the container held, even after recreation.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, snagListFragment)
                .commit();

        if(includeBottomToolbar) {
            if (findViewById(R.id.toolbar_view_snag_list_activity) != null) {

                // Attach Menu to the toolbar as usual.
                bottomAppBar = findViewById(R.id.toolbar_view_snag_list_activity);
                includeBottomToolbar = true;
                bottomAppBar.setVisibility(View.VISIBLE);

                // The bottom bar gets the same menu the action bar would inflate.
                // onCreateOptionsMenu later hides the items this layout does not need.
                bottomAppBar.inflateMenu(R.menu.menu_norbenix_list);

                bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Bottom bar items go through the same handler as action bar items, so the
                        // guards in onOptionsItemSelected apply to both.
                        return onOptionsItemSelected(item);
                    }
                });

                // set up leftIcon for the settings button.
                ImageButton leftIcon = findViewById(R.id.textview_view_snag_action_left);

                leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the bottom toolbar layout, settings are reached from this left icon.
                        openSettings();
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment != null) {

            // In bottom toolbar mode, the action bar menu stays empty. The local menu points at
            // the bar's menu, whose settings and pinpoint items are hidden. The bar itself stays
            // hidden unless the list fragment holds the container.
            if(!includeBottomToolbar){
                getMenuInflater().inflate(R.menu.menu_norbenix_list, menu);
            } else {
                // Remove items from second toolbar
                menu = bottomAppBar.getMenu();
                menu.findItem(R.id.settings).setVisible(false);
                menu.findItem(R.id.pinpoint).setVisible(false);

                bottomAppBar.setVisibility(View.GONE);
            }

            if (fragment.getClass().equals(SnagListFragment.class)) {

                if(includeBottomToolbar){
                    bottomAppBar.setVisibility(View.VISIBLE);
                }

                MenuItem item = menu.findItem(R.id.submenu1);

                // The overflow icon gets an indicator variant while items wait for upload. The
                // More submenu is hidden for cloud accounts.
                if (viewModel.isSessionActive()) {
                    // The indicator icon is used when the view model reports an active session;
                    // otherwise the plain overflow icon is used.
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_menu_overflow_indicator));
                } else {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_menu_overflow));
                }

                if(prefs.isCloudAccount()){
                    item.setVisible(false);
                }
            }

            MenuItem item = menu.findItem(R.id.add_snag);

            // Add is shown only for a cloud account with an unlocated location outside pinpoint
            // mode, and then only for the right role and section. For example, full access in
            // AWAITING_FIX shows it, while role nine in AWAITING_FIX falls through and hides it.
            if (prefs.isCloudAccount() && location != null && !location.isLocated()) {
                if (!pinpointMode) {

                    if (prefs.hasFullAccess() &&
                            (workflowState == WorkflowState.AWAITING_FIX || workflowState == WorkflowState.TO_CLOSE)) {

                        item.setVisible(true);
                        return true;

                    } else if (prefs.isRoleNine() &&
                            (workflowState == WorkflowState.IN_PROGRESS || workflowState == WorkflowState.TO_SIGNOFF)) {

                        item.setVisible(true);
                        return true;
                    }
                }
            }

            // Every case that does not return early ends here with the add item hidden.
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Unknown ids return false so the platform can handle them.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.pinpoint:
                openPlanView();
                break;
            case R.id.settings:
                openSettings();
                break;
            case R.id.add_snag:
                if(!operationInProgress) {
                    openAddSnag();
                } else {
                    Toast.makeText(this, "Cannot add snag.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.quick_sync:
                if (!operationInProgress) {
                    // Each quick sync builds a new manager before the dialog appears, so the
                    // dialog's callbacks read this instance.
                    syncManager = new SyncManager(this, this, true, false);
                    showFragment(new SyncProgressDialogFragment());
                } else {
                    Toast.makeText(NorbenixListActivity.this, "Cannot start sync.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.quick_home:
                if(!operationInProgress) {
                    Intent intent = new Intent(this, MainActivityRefactored.class);
                    // CLEAR_TOP returns to an existing home activity and removes the screens above
                    // it, this list included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(NorbenixListActivity.this, "Cannot open Home screen.  Operation in progress", Toast.LENGTH_SHORT).show();
                }
                break;
            case android.R.id.home:
                if (operationInProgress) {
                    Toast.makeText(this, "Can't go back while operation is in progress", Toast.LENGTH_SHORT).show();
                } else {
                    // Calls the superclass directly, since the operation guard has already been
                    // checked above.
                    super.onBackPressed();
                }
                break;
            default:
                result = false;
                break;
        }

        return result;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return from another screen, so filter changes made in settings show at
        // once.
        refreshFilterBar();
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");

        // Each key here mirrors one read in onCreate's restore branch, so the names must stay in
        // step.
        outState.putBoolean("INCLUDE_BOTTOM_TOOLBAR", includeBottomToolbar);
        outState.putSerializable("LOCATION", location);
        outState.putSerializable("FLOORPLAN", floorPlan);
        outState.putSerializable("NORBENIX_LIST_FROM_PINPOINT", (Serializable) norbenixListFromPinpoint);
        outState.putBoolean("EXCLUDE_PINPOINT_NORBENIX", excludePinpointNorbenix);
        outState.putSerializable("DISPLAYED_SNAG", displayedSnag);
        outState.putBoolean("IS_GPS_MAPPING_AVAILABLE", gpsMappingAvailable);
        outState.putSerializable("NORBENIX_FOR_PINPOINT_DISPLAY", (Serializable) norbenixForPinpointDisplay);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSnagSelected(Snag snag) {
        if (!operationInProgress) {
            // Stored before opening, so the request-1 result and onSnagUpdated act on this snag.
            displayedSnag = snag;

            // Norbenix with the exact status "New" reopen in the add-snag screen for editing, with
            // their location looked up from the four location fields. All other norbenix open
            // read-only under request 1.
            if (snag.getSnagStatus().equals("New")) {

                // The location is looked up from the snag's own project and four location fields,
                // not taken from this list's location.
                SnagLocation snagLocation = viewModel.findLocation(
                        snag.getProjectId(),
                        snag.getLocationA(),
                        snag.getLocationB(),
                        snag.getLocationC(),
                        snag.getLocationD());

                Intent intent = new Intent(NorbenixListActivity.this, AddNewNorbenixActivity.class);
                intent.putExtra("editLocalSnagId", snag.getSnagLocalId());
                intent.putExtra("CURRENT_LOCATION", snagLocation);
                intent.putExtra("PROJECT_ID", snag.getProjectId());

                // The result returns as request 4, which only plays the reverse animation.
                startActivityForResult(intent, 4);
                NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                Intent intent = new Intent(NorbenixListActivity.this, ViewSnagActivity.class);
                intent.putExtra("SNAG", snag);
                startActivityForResult(intent, 1);
                NorbenixListActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            Toast.makeText(this, "Cannot open snag.  Operation in progress.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addNorbenix(List<Snag> snagList) {
        for (Snag snag : snagList) {
            // The search stops at the first snag with both coordinates non-null and not "0.0", and
            // is skipped entirely in the ADD section. The flag is only ever set to true here,
            // never back to false.
            if (prefs.getSelectedSnagSection() != WorkflowState.ADD &&
                    snag.getPosLocLatitude() != null &&
                    !snag.getPosLocLatitude().equals("0.0") &&
                    snag.getPosLocLongitude() != null &&
                    !snag.getPosLocLongitude().equals("0.0")) {
                // Set this to be true if it finds at least one snag with valid coordinates.
                gpsMappingAvailable = true;
                break;
            }
        }
    }
}
