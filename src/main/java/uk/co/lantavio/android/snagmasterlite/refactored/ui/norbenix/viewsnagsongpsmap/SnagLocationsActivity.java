package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagsongpsmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.database.RegistryDatabase;
import app.form.network.SnagApprovalTask;
import app.injection.ViewModelFactories;
import app.listeners.EnabledListener;
import app.listeners.ImageSetListener;
import app.listeners.VisibilityListener;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.DateUtils;

import gc.norbenix.SnagLocationsListFragment;
import gc.norbenix.SnagLocationsMapFragment;
import snaglocations.SnagLocationsViewModel;
import snaglocations.SnagLocationsViewModelFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag.AddNewNorbenixActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;

/**
 * Hosts the map and list fragments that show snag locations, and provides them with snag data,
 * counts and navigation to individual norbenix.
 */
public class SnagLocationsActivity extends AppCompatActivity implements ImageSetListener, EnabledListener, VisibilityListener {

    private static final String TAG = "SnagLocationsActivity";

    private List<Snag> norbenix;
    private boolean busy;
    private String siteId;
    private Project project;
    private Snag selectedSnag;
    private String title;

    private SessionPreferences prefs;

    private SnagLocationsViewModel viewModel;

    /**
     * Builds an object representing the session location
     * @param sessionSnag is the session snag object from which to copy the fields
     * @return the location object representing the session location link to the snag
     */
    private SnagLocation buildLocation(Snag sessionSnag) {
        // A location is looked up only when all four location levels are set; otherwise null is
        // returned and put into the intent.
        SnagLocation loc = null;
        if (sessionSnag != null && sessionSnag.getLocationA() != null &&
                sessionSnag.getLocationB() != null && sessionSnag.getLocationC() != null &&
                sessionSnag.getLocationD() != null) {
            RegistryDatabase registryDb = new RegistryDatabase(this);
            loc = registryDb.findLookupLocationItem(sessionSnag.getProjectId(),
                    sessionSnag.getLocationA(), sessionSnag.getLocationB(),
                    sessionSnag.getLocationC(), sessionSnag.getLocationD());
        }
        return loc;
    }

    /**
     * Gets the current snag list
     * @return the list of norbenix
     */
    @Override
    public List<Snag> getNorbenixList() {
        return norbenix;
    }

    /**
     * Gets the snag counts map based on the active filters
     * @return the map of counts keyed by item id
     */
    @Override
    public Map<Long, Integer> getSettings() {
        // The min and max dates are derived from the day counts held in preferences; the same
        // filters are used by getLocalSnagCounts.
        Date minDate = DateUtils.getMinDate(prefs.getMinDays());
        Date maxDate = DateUtils.getMaxDate(prefs.getMaxDays());
        // This passes the project's own offline flag, while getLocalSnagCounts always passes true.
        return viewModel.getSnagCounts(project.getProjectId(), prefs.getSelectedSnagSection(),
                null, null,
                null, null, prefs.getSelectedStatus(),
                prefs.getSelectedSubcontractor(), prefs.getSelectedPackage(),
                prefs.getSelectedCategory(), prefs.isProjectOffline(project.getProjectId()),
                false, minDate, maxDate,
                prefs.isRoleNine(),prefs.isClientItems(), prefs.getSelectedCategory2(), siteId,
                project.getUserRole(), true);
    }

    /**
     * Reloads the map clusters after norbenix were deleted
     * @param deleted is true if norbenix were deleted
     */
    @Override
    public void onSnagUpdated(boolean deleted) {
        if (deleted) {
            //update the UI to reflect listing changes
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The exact-class check skips subclasses and the list fragment, which have no clusters
            // to reload.
            if (f != null && f.getClass().equals(SnagLocationsMapFragment.class)) {
                SnagLocationsMapFragment fm = (SnagLocationsMapFragment)
                        getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fm != null) {
                    fm.reloadClusters();
                }
            }
        }
    }

    /**
     * Sets the screen title
     * @param title is a string of the screen title
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * Tells whether the activity is busy
     * @return true if the activity is busy
     */
    @Override
    public boolean isEnabled() {
        return busy;
    }

    /**
     * Sets the snag list for the fragments which use it and shows the list fragment
     * @param list is the list of norbenix to use in the fragments
     */
    @Override
    public void showSnagList(List<Snag> list) {
        norbenix = list;
        // Pending transactions are executed first so that the tag lookup sees a map fragment just
        // added in onCreate.
        getSupportFragmentManager().executePendingTransactions();
        // The list fragment is added only once; repeated calls just replace the snag list used by
        // the existing fragment.
        if (getSupportFragmentManager().findFragmentByTag("GpsMapNorbenixListFragment") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SnagLocationsListFragment list1 = new SnagLocationsListFragment();
            SnagLocationsMapFragment fragment = (SnagLocationsMapFragment)
                    getSupportFragmentManager().findFragmentByTag("SnagLocationsFragment");
            if (fragment != null) {
                // The map fragment is hidden rather than removed, so it keeps its state under the
                // list.
                transaction.hide(fragment);
            }
            transaction.add(R.id.fragment_container, list1, "GpsMapNorbenixListFragment");
            // Adding to the back stack lets Back return from the list to the map.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Sets the activity busy status
     * @param busy is true if the activity is busy
     */
    @Override
    public void setInfoVisible(boolean busy) {
        // Only a map fragment in the container is told the new busy state, which drives the
        // visibility of its navigation buttons.
        this.busy = busy;
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f != null && f.getClass().equals(SnagLocationsMapFragment.class)) {
            SnagLocationsMapFragment fm = (SnagLocationsMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fm != null) {
                fm.setNavButtonsVisible(busy);
            }
        }
    }

    /**
     * Gets the snag counts map based on the active filters, treating the project as offline
     * @return the map of counts keyed by item id
     */
    @Override
    public Map<Long, Integer> getDocuments() {
        Date minDate = DateUtils.getMinDate(prefs.getMinDays());
        Date maxDate = DateUtils.getMaxDate(prefs.getMaxDays());
        return viewModel.getLocalSnagCounts(project.getProjectId(), prefs.getSelectedSnagSection(),
                null, null,
                null, null, prefs.getSelectedStatus(),
                prefs.getSelectedSubcontractor(), prefs.getSelectedPackage(),
                prefs.getSelectedCategory(), true, false, minDate, maxDate, prefs.isRoleNine(),
                prefs.isClientItems(), prefs.getSelectedCategory2(), siteId, project.getUserRole(), true);
    }

    /**
     * Assigns action to be executed after a child activity is completed
     * @param requestCode is the request code passed to the called activity
     * @param resultCode is the result code passed by the activity
     * @param data is the data passed by the called activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reverse slide animation is applied for any request code, matching the forward
        // animation used in onSnagSelected.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Request code 1 is ViewSnagActivity. Its returned action and comment flag are
                    // passed to an approval task for the snag selected before launch.
                    String status = data.getStringExtra("ACTION");
                    boolean newComment = data.getBooleanExtra("NEWCOMMENT", false);
                    new SnagApprovalTask(SnagLocationsActivity.this,
                            newComment, SnagLocationsActivity.this, selectedSnag).execute(status);
                }
                break;
            case 2:
                // Request code 2 is the edit screen for a "New" snag; this activity finishes
                // whatever result comes back.
                finish();
                break;
            default:
                // Other request codes are ignored
                break;
        }
    }

    /**
     * Controls the behaviour on back button clicked
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Sets the map fragment code and customize it
     * @param savedInstanceState is the bundle to use in the restored instance of the screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_snag_locations);

        prefs = new SessionPreferences(this);
        SnagLocationsViewModelFactory zoneViewModelFactory =
                ViewModelFactories.createZoneViewModel(this);
        viewModel = new ViewModelProvider(this, zoneViewModelFactory).get(SnagLocationsViewModel.class);

        // After recreation the project id comes from the saved state, since the bundle holds the
        // id rather than the whole project.
        String projectId = (savedInstanceState != null) ?
                savedInstanceState.getString("PROJECT_ID") :
                (String) this.getIntent().getSerializableExtra("PROJECT_ID");
        project = viewModel.getProject(projectId);

        // siteId stays null unless the current plan id resolves to a stored drawing plan.
        siteId = null;
        if (prefs.getCurrentPlanId() != null) {
            DrawingPlan plan = viewModel.getDrawingPlan(prefs.getCurrentPlanId());
            if (plan != null) {
                siteId = plan.getPlanId();
            }
        }

        if (savedInstanceState == null) {
            SnagLocationsMapFragment fm = new SnagLocationsMapFragment();
            // The map fragment is added only on first creation; after recreation the restored
            // fragment under the same tag is reused.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fm, "SnagLocationsFragment").commit();
        }
    }

    /**
     * Handle back button in the toolbar
     * @param item is the menu item selected
     * @return true if the home button was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag =  item.getItemId() == android.R.id.home;
        if (flag) {
            // Up behaves like Back, with the same exit animation, rather than navigating to a
            // parent.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
        return flag;
    }

    /**
     * Called when saving an instance of the activity
     * @param outState bundle in which to save the state of the activity
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        outState.putString("PROJECT_ID", project.getProjectId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the click events on the map item and opens the matching snag screen
     * @param snag is the snag in which to get UI information from
     */
    @Override
    public void onSnagSelected(Snag snag) {
        selectedSnag = snag;
        // Norbenix with status "New" open in the editor using their local id; any other status opens
        // the read-only view with the whole snag.
        if (snag.getSnagStatus().equals("New")) {
            Intent intent = new Intent(this, AddNewNorbenixActivity.class);
            intent.putExtra("editLocalSnagId", snag.getSnagLocalId());
            intent.putExtra("CURRENT_LOCATION", buildLocation(snag));
            intent.putExtra("PROJECT_ID", snag.getProjectId());
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(this, ViewSnagActivity.class);
            intent.putExtra("SNAG", selectedSnag);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void openSnag(Snag snag) {
        onSnagSelected(snag);
    }

    /**
     * Gets the stored title
     * @return the stored title string
     */
    @Override
    public String getLocationLabel() {
        return title;
    }

    /**
     * Stores the title
     * @param title is the title string to store
     */
    @Override
    public void setSelectedTitle(String title) {
        this.title = title;
    }
}
