/*
 * Displays a floor plan with markers for the items of the workflow section chosen in the session
 * preferences, and sends taps on those markers to the matching view, edit or list screen. onCreate
 * resolves the plan, its project and the category colours, then loadPlanItems reads the section
 * and hands a list of TagMarker objects to the SnagPlanView held by ViewPlanFragment. The markers
 * are built from intent extras or a filtered database query. The plan view calls back through the
 * listener methods here for the image path, tag colours and tag bitmaps, which are memoised in
 * maps and an LruCache. The session's section drives loading, tap handling, colours and bitmaps
 * alike.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist2.Inspection;
import app.form2.ProjectForm;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.listeners.BitmapListener;
import app.listeners.PhotoListener;
import app.listeners.VisibilityListener;
import app.ncr2.Ncr;
import app.form.network.SnagApprovalTask;
import app.plan.TagMarker;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FileUtils;

import model2.CategoryRecord;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;
import model2.ViewMode;
import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist.AddNewChecklistActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeform.ViewDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.DalroTraListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform.ViewWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.RegistryListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncr.AddNcrActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncr.ViewNcrActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.NcrListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag.AddNewNorbenixActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.NorbenixListActivity;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/**
 * Shows the pinpointed items of the selected section on a floor plan.
 */

public class ViewPlanActivity extends AppCompatActivity implements BitmapListener, VisibilityListener, PhotoListener  {

    /**
     * Plan widget owned by ViewPlanFragment and fetched again from it in loadPlanItems,
     * loadChecklistItems and refreshPlanView; it stays null if the fragment or its view is missing
     * when those run.
     */
    private SnagPlanView planView;
    private SessionPreferences session;
    private SeekBar tagScalingSeekBar;
    /**
     * Set when a single snag tag is tapped; onActivityResult hands it to SnagApprovalTask for
     * request code 1, so it must still hold the tapped snag when the viewer returns.
     */
    private Snag snag;
    private Project project;
    private DrawingPlan floorPlan;
    private SnagLocation location;
    /**
     * Tinted pinpoint bitmaps keyed by a fixed prefix plus the resolved colour int;
     * getPinpointBitmap fills it lazily and entries are kept for the life of the activity.
     */
    private Map<String,Bitmap> tagBitmaps;
    /**
     * Decoded tag drawables keyed by a section or colour name plus a fixed suffix; getTagBitmap
     * decodes each key at most once and afterwards returns the same Bitmap instance.
     */
    private Map<String, Bitmap> scaledTagBitmaps;
    /**
     * Category name to opaque colour, built from each category's red, green and blue values; in
     * getTagColor an entry here overrides every section colour. It stays empty when no project is
     * resolved.
     */
    private Map<String, Integer> tagColours;
    /**
     * True after refreshPlanView has cleared and reloaded the tags; onSnagUpdated reloads only
     * while this is false, and onResume sets it back to false after its own refresh.
     */
    private boolean planLoaded;
    /**
     * Absolute path of the plan image, written by getPlanImagePath from the plans directory and
     * the downloaded file name; the load methods pass whatever value it currently holds to the
     * plan view.
     */
    private String planImagePath;
    private RegistryDatabase dataAccess;
    /**
     * Last non-null registry definition returned by getRegistry, kept so that a failed lookup
     * still returns the previous definition.
     */
    private RegistryDefinition registry;
    /**
     * When non-null, getPinpointLocation returns this point ahead of the LOCATION extra.
     */
    private PointF origin;
    /**
     * Filled on first use by getChecklist and then reused; unlike registry and dalroTra, it is not
     * queried again once set.
     */
    private Checklist checklist;
    /**
     * Last non-null form found by getDalroTra, kept so a failed lookup still returns the previous
     * one.
     */
    private ProjectForm dalroTra;
    /**
     * Memory cache measured in kilobytes, shared through cacheBitmap, getCachedBitmap and
     * getBitmapFromMemCache.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Resolves the plan first from the FLOORPLAN extra and otherwise from the session's current
     * plan id. The project is always read from the plan, so with neither source the project stays
     * null and no category colours are loaded. The layout must be set before the seek bar and
     * fragment lookups. loadPlanItems runs only after session, dataAccess, floorPlan, project and
     * tagColours are ready, because every loader reads them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        session = new SessionPreferences(this);
        dataAccess = new RegistryDatabase(this);

        floorPlan = (DrawingPlan) this.getIntent().getSerializableExtra("FLOORPLAN");
        if (floorPlan != null) {
            this.setTitle(floorPlan.getPlanName());
            // Only a plan passed in the intent sets the title; a plan taken from the session keeps
            // the default activity title.
            project = dataAccess.getProjectById(floorPlan.getProject());
        } else if (session.getCurrentPlanId() != null) {
            floorPlan = dataAccess.getFloorPlanByPlanId(session.getCurrentPlanId());
            project = dataAccess.getProjectById(floorPlan.getProject());
        }
        // Optional; when present it narrows the database query in loadSnagItems, supplies the
        // fallback point in getPinpointLocation and is the location sent to the NCR, registry and
        // DalroTra list screens.
        location = (SnagLocation) this.getIntent().getSerializableExtra("LOCATION");

        tagColours = new HashMap<>();
        if (project != null) {

            List<CategoryRecord> categoryRecords =
                    dataAccess.getCategories(project.getProjectId(), null);
            for (CategoryRecord c : categoryRecords) {
                // Color.rgb sets alpha to 255, so a category with red 200, green 30 and blue 30
                // maps to 0xFFC81E1E. A later category with the same name replaces the earlier
                // entry.
                tagColours.put(c.getCategoryName(), Color.rgb(c.getRed(), c.getGreen(), c.getBlue()));
            }

        }

        tagBitmaps = new HashMap<>();
        scaledTagBitmaps = new HashMap<>();
        BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled);
        BitmapFactory.decodeResource(getResources(), R.drawable.non_pinpoint_crosshair);

        this.setContentView(R.layout.activity_view_plan);
        tagScalingSeekBar = this.findViewById(R.id.tagScalingSeekBar);
        // The listener set up here writes every change straight back to the session, which is
        // where getTagScale reads the starting value.
        setupTagScaleSeekBar();
        // Needs the content view in place, because the ViewPlanFragment is found by its id in that
        // layout.
        loadPlanItems();

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // With a 268435456-byte heap, maxMemory is 262144 and cacheSize is 32768, so the cache
        // holds about 32 MB of bitmaps before it evicts the least recently used entry.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            // Integer division rounds down: a 100 by 100 ARGB_8888 bitmap is 40000 bytes and
            // counts as 39, and any bitmap under 1024 bytes counts as 0 against the budget.
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Only the Up button is handled; every other item returns false so default menu handling
     * continues. Up still returns true when no parent activity is declared, and in that case
     * nothing happens.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                final Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance from the
                    // back stack and drops the screens above it, instead of stacking a new copy of
                    // the parent.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
        }
        return false;
    }

    /**
     * Converts between the stored tag scale and seek bar progress at 0.015 per step. A stored
     * scale of 0.6 shows as progress 40, and moving to 40 stores 40 * 0.015 = 0.6. The int cast
     * truncates, so a stored 0.61 also shows as 40.
     */
    private void setupTagScaleSeekBar() {
        final float currentTagScale = session.getTagScale();
        final int seekBarProgress = (int) (currentTagScale / 0.015);
        tagScalingSeekBar.setProgress(seekBarProgress);
        tagScalingSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

            // Starts from the session value but is overwritten on the first progress change,
            // before it is read.
            float scale = session.getTagScale();

            public void onProgressChanged(final android.widget.SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress 0 would give scale 0, which is replaced by 0.2, so a zero scale is
                // never stored; progress 1 stores 0.015, which is smaller than the value stored
                // for progress 0.
                this.scale = progress * 0.015f;
                if (this.scale == 0.0f) {
                    this.scale = 0.2f;
                }
                // Each change is written to the session and the plan is invalidated at once;
                // nothing waits for onStopTrackingTouch, which is left empty along with
                // onStartTrackingTouch.
                session.setTagScale(this.scale);
                final ViewPlanFragment viewPlanFragment = (ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
                if (viewPlanFragment != null) {
                    viewPlanFragment.invalidatePlan();
                }
            }

            public void onStartTrackingTouch(final android.widget.SeekBar seekBar) {

            }

            public void onStopTrackingTouch(final android.widget.SeekBar seekBar) {

            }
        });
    }

    /**
     * Norbenix passed in from a list take priority; an absent or empty list falls back to a database
     * query using the session filters and the optional selected location.
     */
    private void loadSnagItems() {

        // Expects floorPlan and project to be set, since both are dereferenced without checks.
        List<Snag> norbenix = null;

        // Location lookup for this plan's id, given to the plan view alongside the markers.
        final Map<String, SnagLocation> locationMap = dataAccess.getLookupLocationItems2(floorPlan.getId());

        // An empty list from the caller is treated the same as no list, so the plan still shows
        // the filtered norbenix instead of nothing.
        if ((norbenix = (ArrayList<Snag>) this.getIntent().getSerializableExtra("SNAG_ITEMS_FROM_LIST")) == null || norbenix.size() == 0) {
            // The session's day settings become the minimum and maximum dates handed to the query.
            final Date minDate = DateUtils.getMinDate(session
                    .getMinDays());

            final Date maxDate = DateUtils.getMaxDate(session
                    .getMaxDays());

            String locationA = null;
            String locationB = null;
            String locationC = null;
            String locationD = null;

            // Without a LOCATION extra all four location levels are passed to the query as null.
            if (location != null) {
                locationA = location.getLocationA();
                locationB = location.getLocationB();
                locationC = location.getLocationC();
                locationD = location.getLocationD();
            }

            // Every filter here comes from the session, so changing a filter elsewhere changes
            // which items this plan shows on its next load.
            norbenix = dataAccess.queryFilteredNorbenix(project.getProjectId(), session.getSelectedSnagSection(),
                    locationA, locationB, locationC, locationD, session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                    session.getSelectedPackage(), null, "locationA,locationB,locationC,locationD,planX,planY", null, session.getSelectedCategory(),
                    true, false, floorPlan.getPlanId(), minDate, maxDate, session.isRoleNine(), session.isClientItems(),
                    null, session.getSelectedCategory2(), project.getUserRole(), true, session.isChecklistNorbenixOnly(), session.getChecklistNorbenixOnlyChecklistId());
        }

        planView.setPlanImagePath(planImagePath);
        planView.setAllLocationTagsLocMap(locationMap);
        List<TagMarker> markers = new ArrayList<>();
        // Each snag becomes one SNAG marker carrying the snag object, whether it has a position,
        // its plan coordinates, its upload flag, its four location levels and its project id;
        // snags without a position are passed on as well.
        for (Snag snag : norbenix) {
            TagMarker tag = new TagMarker(
                    TagMarker.TagType.SNAG,
                    snag,
                    snag.hasPosition(),
                    snag.getPlanX(),
                    snag.getPlanY(),
                    snag.isUploaded(),
                    snag.getLocationA(),
                    snag.getLocationB(),
                    snag.getLocationC(),
                    snag.getLocationD(),
                    snag.getProjectId()
            );
            markers.add(tag);
        }
        // Reached even when the list is empty, so an empty query result clears the markers set on
        // the plan view.
        planView.setPlanItems(markers);
    }

    /**
     * NCRs come only from the NCR_ITEMS_FROM_LIST extra; there is no database fallback. Without
     * that extra the image path and location map are still set, but the plan view keeps whatever
     * items it had before.
     */
    private void loadNcrItems() {

        planView.setPlanImagePath(planImagePath);
        final Map<String, SnagLocation> locationMap = dataAccess.getLookupLocationItems2(floorPlan.getId());
        planView.setAllLocationTagsLocMap(locationMap);

        final List<Ncr> ncrs = (ArrayList<Ncr>) this.getIntent().getSerializableExtra("NCR_ITEMS_FROM_LIST");
        final List<TagMarker> markers = new ArrayList<>();
        if (ncrs != null) {
            for (final Ncr ncr : ncrs) {
                final TagMarker tag = new TagMarker(
                        TagMarker.TagType.NCR_ITEM,
                        ncr,
                        ncr.hasPlanCoordinates(),
                        ncr.getPlanX(),
                        ncr.getPlanY(),
                        ncr.getUploaded(),
                        ncr.getLocationA(),
                        ncr.getLocationB(),
                        ncr.getLocationC(),
                        ncr.getLocationD(),
                        ncr.getProjectId()
                );
                markers.add(tag);
            }
            planView.setPlanItems(markers);
        }
    }

    /**
     * Without the REGISTRY_FORM_FROM_LIST extra nothing on the plan view is touched. Only forms
     * whose row id has an entry in the plan's field location map become markers, and their four
     * location levels come from that entry rather than from the form.
     */
    private void loadRegistryItems() {

        List<WelsaZa> registryForms = (ArrayList<WelsaZa>) this.getIntent().getSerializableExtra("REGISTRY_FORM_FROM_LIST");

        if (registryForms != null) {

            planView.setPlanImagePath(planImagePath);

            final Map<String, SnagLocation> locationMap = dataAccess.getLookupLocationItems2(floorPlan.getId());
            planView.setAllLocationTagsLocMap(locationMap);

            Map<Long, FieldLocation> allRegistryItemLocationsLocMap = dataAccess.mapWelsaZaLocationsByFloorPlan(floorPlan.getPlanId());

            List<TagMarker> markers = new ArrayList<>();
            for (WelsaZa welsaZa : registryForms) {
                FieldLocation fieldLocation = allRegistryItemLocationsLocMap.get(welsaZa.getRowId());
                if (fieldLocation != null) {
                    TagMarker tag = new TagMarker(
                            TagMarker.TagType.REGISTRY_FORM,
                            welsaZa,
                            welsaZa.hasPlan(),
                            welsaZa.getPlanX(),
                            welsaZa.getPlanY(),
                            welsaZa.isHasBeenUploaded(),
                            fieldLocation.getFieldLocationA(),
                            fieldLocation.getFieldLocationB(),
                            fieldLocation.getFieldLocationC(),
                            fieldLocation.getFieldLocationD(),
                            welsaZa.getVisualId()
                    );
                    markers.add(tag);
                }

            }
            planView.setPlanItems(markers);
        }
    }

    /**
     * Follows loadRegistryItems for the app.form3 types: locations come from getHubLocations keyed
     * by form id, and that whole map is also given to the plan view before the markers are built.
     * Forms with no location entry are skipped.
     */
    private void loadDalroTraItems() {

        List<app.form3.WelsaZa> registryForms = (ArrayList<app.form3.WelsaZa>) this.getIntent().getSerializableExtra("HUB_REGISTRY_FORM_FROM_LIST");

        if (registryForms != null) {

            planView.setPlanImagePath(planImagePath);

            final Map<String, SnagLocation> locationMap = dataAccess.getLookupLocationItems2(floorPlan.getId());
            planView.setAllLocationTagsLocMap(locationMap);

            Map<Long, app.form3.FieldLocation> allRegistryItemLocationsLocMap = dataAccess.getHubLocations(floorPlan.getPlanId());
            planView.setDalroTraFormLocationMap(allRegistryItemLocationsLocMap);

            List<TagMarker> markers = new ArrayList<>();
            for (app.form3.WelsaZa welsaZa : registryForms) {

                app.form3.FieldLocation fieldLocation = allRegistryItemLocationsLocMap.get(welsaZa.getId());
                if (fieldLocation != null) {
                    TagMarker tag = new TagMarker(
                            TagMarker.TagType.HUB_REGISTRY_FORM,
                            welsaZa,
                            welsaZa.hasPinpointLocation(),
                            welsaZa.getPlanX(),
                            welsaZa.getPlanY(),
                            welsaZa.isHasBeenUploaded(),
                            fieldLocation.getLocationA(),
                            fieldLocation.getLocationB(),
                            fieldLocation.getLocationC(),
                            fieldLocation.getLocationD(),
                            welsaZa.getProjectId()
                    );
                    markers.add(tag);
                }

            }
            planView.setPlanItems(markers);
        }
    }

    /**
     * Sets the image path first, then needs both a plan and a checklist configuration for the
     * session's selected checklist id; if either is missing, or there is no CHECKLISTS_FROM_LIST
     * extra, no markers are set. Checklist markers carry no location levels; the plan view gets a
     * separate map keyed by long ids instead.
     */
    private void loadChecklistItems() {

        planView.setPlanImagePath(planImagePath);
        // This local variable hides the checklist field; the field is filled separately by
        // getChecklist.
        final Checklist checklist = dataAccess.getChecklistConfig(project.getProjectId(), session.getSelectedChecklistConfigChecklistId());
        if (floorPlan != null && checklist != null) {

            List<Inspection> checklists = (ArrayList<Inspection>) this.getIntent().getSerializableExtra("CHECKLISTS_FROM_LIST");
            if (checklists == null) {
                return;
            }
            // Newest first by client creation date; a comparison that throws (for example, a null
            // date) counts as equal. If the intent carries no checklist list, nothing is loaded.
            Collections.sort(checklists, new Comparator<Inspection>() {
                public int compare(final Inspection l1, final Inspection l2) {
                    try {
                        return l2.getDateCreatedClient().compareTo(l1.getDateCreatedClient());
                    } catch (final Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });

            List<TagMarker> markers = new ArrayList<>();
            for (final Inspection inspection : checklists) {
                final TagMarker tag = new TagMarker(
                        TagMarker.TagType.CHECKLIST,
                        inspection,
                        inspection.hasPinpoint(),
                        inspection.getPlanX(),
                        inspection.getPlanY(),
                        inspection.hasBeenUploaded(),
                        null,
                        null,
                        null,
                        null,
                        inspection.getProjectId()
                );
                markers.add(tag);
            }

            // Unlike the other loaders, this one fetches the plan view from the fragment again and
            // sets the markers only when the fragment and its view both exist.
            final ViewPlanFragment viewPlanFragment = (ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
            if (viewPlanFragment != null && viewPlanFragment.getPlanView() != null) {
                planView = viewPlanFragment.getPlanView();
                planView.setFilteringPlanActions(this);
                final Map<Long, SnagLocation> allChecklistsLocationTagsLocMap = dataAccess.getLookupLocations(floorPlan.getId());
                planView.setAllChecklistsLocationTagsLocMap(allChecklistsLocationTagsLocMap);
                planView.setPlanItems(markers);
            }
        }
    }

    /**
     * Binds planView to the fragment's view and registers this activity for its callbacks, then
     * dispatches on the session's section. The four snag states share one loader; REGISTRY prefers
     * the registry id over the DalroTra id; any other section loads nothing. onPlanPointSelected,
     * getTagColor and getTagBitmap branch on the same section values, so a new section needs a
     * branch in each.
     */
    private void loadPlanItems() {

        final ViewPlanFragment viewPlanFragment = (ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
        if (viewPlanFragment != null && viewPlanFragment.getPlanView() != null) {
            planView = viewPlanFragment.getPlanView();
            planView.setFilteringPlanActions(this);
        }

        if (session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX ||
                session.getSelectedSnagSection() == WorkflowState.TO_CLOSE ||
                session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS ||
                session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF) {

            loadSnagItems();
        } else if (session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {

            loadChecklistItems();

        } else if (session.getSelectedSnagSection() == WorkflowState.NCR) {

            loadNcrItems();

        } else if (session.getSelectedSnagSection() == WorkflowState.REGISTRY) {

            if (session.getSelectedRegistryId() != null) {
                loadRegistryItems();
            } else if (session.getSelectedDalroTraId() != null) {
                loadDalroTraItems();
            }

        }

    }

    /**
     * Only request codes 1 and 11 are acted on; the other codes started from this screen, 2 to 10,
     * just play the return animation. Code 1 comes from the uploaded snag viewer: on RESULT_OK its
     * ACTION extra and NEWCOMMENT flag go to SnagApprovalTask with the snag stored at tap time.
     * Code 11 comes from the local snag editor and reloads the markers whatever the result code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK return for code 1 is expected to carry an intent, which is read here
                // without a null check.
                final String snagStatus = returnedIntent.getStringExtra("ACTION");
                final boolean includedComment = returnedIntent.getBooleanExtra("NEWCOMMENT", false);
                final SnagApprovalTask approvalTask = new SnagApprovalTask(this,
                        includedComment, this, snag);
                approvalTask.execute(snagStatus);
            }
        } else if (requestCode == 11) {
            refreshPlanView();
        }
    }

    /**
     * Runs after onCreate as well, so on a phone the first resume loads the markers a second time.
     * Resetting planLoaded afterwards lets a later onSnagUpdated with loading true trigger another
     * reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPlanView();
        planLoaded = false;
    }

    /**
     * Clearing and reloading the tags happens only when the session says the device is not a
     * tablet; on a tablet this only invalidates the plan. The fragment is looked up again for the
     * invalidate so that step runs in both cases.
     */
    private void refreshPlanView() {
        if (!session.isTablet()) {
            final ViewPlanFragment viewPlanFragment = (ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
            if (viewPlanFragment != null && viewPlanFragment.getPlanView() != null) {
                planView = viewPlanFragment.getPlanView();
                if (planView != null) {
                    planView.clearTags();
                    loadPlanItems();
                    planLoaded = true;
                }
            }
        }
        final ViewPlanFragment viewPlanFragment = (ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
        if (viewPlanFragment != null) {
            viewPlanFragment.invalidatePlan();
        }
    }

    /**
     * showFullActions, showBasicActions, hideActions and onActionsHidden have no effect on this
     * screen.
     */
    @Override
    public void showFullActions() {
    }

    @Override
    public void showBasicActions() {
    }

    @Override
    public void hideActions() {
    }

    @Override
    public void onActionsHidden() {
    }

    /**
     * The x and y arguments are ignored; the tapped tag view alone decides what opens. Every
     * branch passes fromPinpoint as true, which makes the list screens receive the tag's own
     * items.
     */
    @Override
    public void onPlanPointSelected(final int x, final int y, final PlanTagView tagView) {
        if (session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX ||
                session.getSelectedSnagSection() == WorkflowState.TO_CLOSE ||
                session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS ||
                session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF) {

            openSnagPinpoint(tagView, true);
        } else if (session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {

            openChecklistPinpoint(tagView, true);

        } else if (session.getSelectedSnagSection() == WorkflowState.NCR) {

            openNcrPinpoint(tagView, true);

        } else if (session.getSelectedSnagSection() == WorkflowState.REGISTRY) {

            if (session.getSelectedRegistryId() != null) {
                openRegistryPinpoint(tagView, true);
            } else if (session.getSelectedDalroTraId() != null) {
                openDalroTraPinpoint(tagView, true);
            }

        }
    }

    /**
     * A single item opens directly: uploaded norbenix in the viewer, local ones in the editor. A
     * group of items opens the snag list for the tapped location and finishes this screen.
     */
    private void openSnagPinpoint(final PlanTagView tagView, final boolean fromPinpoint) {
        if (tagView.getPinPointCount() == 1) {

            // Kept in the field so onActivityResult can pass this snag to the approval task when
            // the viewer returns.
            snag = tagView.getSnag();

            if (snag.isUploaded()) {

                final Intent intent = new Intent(this, ViewSnagActivity.class);
                intent.putExtra("SNAG", tagView.getSnag());
                intent.putExtra("OPENED_FROM_PLAN", true);
                // Request code 1 links the viewer's result to the approval step in
                // onActivityResult.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else {

                final Intent intent = new Intent(this, AddNewNorbenixActivity.class);
                intent.putExtra("editLocalSnagId", snag.getSnagLocalId());
                intent.putExtra("CURRENT_LOCATION", tagView.getSelectedLocation());
                intent.putExtra("PROJECT_ID", snag.getProjectId());
                // Request code 11 makes onActivityResult reload the markers after editing,
                // whatever the editor returns.
                startActivityForResult(intent, 11);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        } else {

            // The list is built for the plan on screen; without one, the tap does nothing.
            final DrawingPlan plan = floorPlan;
            if (plan != null) {
                final Intent intent = new Intent(ViewPlanActivity.this, NorbenixListActivity.class);
                intent.putExtra("EXCLUDE_PINPOINT_NORBENIX", true);
                intent.putExtra("LOCATION", tagView.getSelectedLocation());
                intent.putExtra("FLOORPLAN", plan);
                if (!session.isTablet()) {
                    intent.putExtra("INCLUDE_BOTTOM_TOOLBAR", true);
                }
                if(fromPinpoint){
                    intent.putExtra("EXCLUDE_PINPOINT_NORBENIX", true);
                    intent.putExtra("NORBENIX_LIST_FROM_PINPOINT", (Serializable) tagView.getPlanItems());
                }
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                // RESULT_OK with IS_USER_DONE goes to whoever started this screen, which then
                // closes right after launching the list and so does not stay beneath it.
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("IS_USER_DONE", true);
                ViewPlanActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                ViewPlanActivity.this.finish();
            }
        }
    }

    /**
     * Both branches need a checklist configuration from getChecklist; without one the tap does
     * nothing. A single tag opens the inspection in AddNewChecklistActivity whatever its upload
     * state, while a group opens the list with the configuration and then closes this screen with
     * the IS_USER_DONE result.
     */
    private void openChecklistPinpoint(final PlanTagView tagView, final boolean fromPinpoint) {

        if (tagView.getPinPointCount() == 1) {
            if (getChecklist() != null) {
                final Intent intent = new Intent(this, AddNewChecklistActivity.class);
                intent.putExtra("CHECKLIST", tagView.getChecklist());
                intent.putExtra("CHECKLIST_NAME", this.getChecklist().getChecklistName());
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            if (getChecklist() != null) {
                final Intent intent = new Intent(this, ChecklistListActivity.class);
                if(fromPinpoint){
                    intent.putExtra("EXCLUDE_PINPOINT_CHECKLISTS", true);
                    intent.putExtra("CHECKLIST_LIST_FROM_PINPOINT", (Serializable) tagView.getPlanItems());
                }
                intent.putExtra("LOCATION", tagView.getSelectedLocation());
                intent.putExtra("CHECKLIST_ID", this.getChecklist().getChecklistId());
                intent.putExtra("CHECKLIST_CONFIG", this.getChecklist());
                intent.putExtra("CHECKLIST_NAME", this.getChecklist().getChecklistName());
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                final Intent returnIntent = new Intent();
                returnIntent.putExtra("IS_USER_DONE", true);
                ViewPlanActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                ViewPlanActivity.this.finish();
            }
        }
    }

    /**
     * The list branch sends the activity's LOCATION extra rather than the tapped tag's location
     * and needs project to be set; it closes this screen after starting the list.
     */
    private void openNcrPinpoint(final PlanTagView tagView, final boolean fromPinpoint) {

        //A single NCR opens directly (view if uploaded, edit otherwise)
        //Several NCRs are shown in a list
        Log.d("ViewPlanActivity", "ncrPinpointTapped: Start = " + tagView.getSelectedLocation());

        if (tagView.getPinPointCount() == 1) {
            Log.d("ViewPlanActivity", "ncrPinpointTapped: IF tag.getPinPointCount() = " + tagView.getPinPointCount());
            final Ncr selectedNcr = tagView.getNcrItem();
            if (selectedNcr.getUploaded()) {
                final Intent intent = new Intent(this, ViewNcrActivity.class);
                intent.putExtra("NCR_ITEM", selectedNcr);
                startActivityForResult(intent, 6);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                final Intent intent = new Intent(this, AddNcrActivity.class);
                intent.putExtra("projectId", selectedNcr.getProjectId());
                intent.putExtra("editLocalNcrId", selectedNcr.getNcrItemId());
                // The editor receives the tapped location and the session's plan id only when each
                // is present.
                if (tagView.getSelectedLocation() != null) {
                    intent.putExtra("currentLocation", tagView.getSelectedLocation());
                }
                if(this.session.getCurrentPlanId() != null) {
                    intent.putExtra("floorPlanId", session.getCurrentPlanId());
                }
                startActivityForResult(intent, 5);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            Log.d("ViewPlanActivity", "ncrPinpointTapped: ELSE tag.getSelectedLocation() = " + tagView.getSelectedLocation());
            final Intent intent = new Intent(this, NcrListActivity.class);
            intent.putExtra("PROJECT_ID", project.getProjectId());
            intent.putExtra("LOCATION", location);
            if(fromPinpoint){
                intent.putExtra("EXCLUDE_PINPOINT_NCR_ITEMS", true);
                intent.putExtra("NCR_ITEMS_FROM_PINPOINT", (Serializable) tagView.getPlanItems());
            }
            startActivityForResult(intent, 7);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            final Intent returnIntent = new Intent();
            returnIntent.putExtra("IS_USER_DONE", true);
            ViewPlanActivity.this.setResult(Activity.RESULT_OK, returnIntent);
            ViewPlanActivity.this.finish();
        }
    }

    /**
     * An uploaded form opens the viewer only if a registry definition is found; a local form opens
     * the editor even when getRegistry returns null. A group opens the list with the activity's
     * location and closes this screen. Each getRegistry call queries the database again.
     */
    private void openRegistryPinpoint(final PlanTagView tagView, final boolean fromPinpoint) {
        if (tagView.getPinPointCount() == 1) {

            RegistryDefinition customRegistry = this.getRegistry();
            WelsaZa welsaZa = tagView.getWelsaZa();

            if (welsaZa.isHasBeenUploaded()) {

                if (customRegistry != null) {
                    final Intent intent = new Intent(this, ViewWelsaZaActivity.class);
                    intent.putExtra("LOCATION", tagView.getSelectedLocation());
                    intent.putExtra("PROJECT_ID", project.getProjectId());
                    String setFieldAsTitle = customRegistry.getLongTitleFieldId();
                    intent.putExtra("REGISTRY", customRegistry);
                    intent.putExtra("REGISTRY_FORM", welsaZa);
                    // Maps form row ids to their value in the registry's long title field. If row
                    // 42 holds "Fire door" there, LONG_TITLE is "Fire door"; with no entry or a
                    // null string the extra is left out.
                    Map<Long, WelsaZaField> formFieldMap = dataAccess
                            .getWelsaZaFields(project.getProjectId(), setFieldAsTitle);
                    if(formFieldMap.containsKey(welsaZa.getRowId())){
                        WelsaZaField formField = formFieldMap.get(welsaZa.getRowId());
                        if(formField != null) {
                            if (formField.getFieldString() != null) {
                                intent.putExtra("LONG_TITLE", formField.getFieldString());
                            }
                        }
                    }
                    startActivityForResult(intent, 9);
                    // The registry viewer slides in from the bottom, while every other screen
                    // opened here slides in from the right.
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            } else {
                final Intent intent = new Intent(this, EditWelsaZaActivity.class);
                intent.putExtra("PROJECT_ID", project.getProjectId());
                intent.putExtra("REGISTRY", this.getRegistry());
                intent.putExtra("REGISTRY_FORM", welsaZa);
                intent.putExtra("LOCATION", tagView.getSelectedLocation());
                startActivityForResult(intent, 8);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            if (this.getRegistry() != null) {
                final Intent intent = new Intent(this, RegistryListActivity.class);
                intent.putExtra("LOCATION", location);
                intent.putExtra("REGISTRY", this.getRegistry());
                intent.putExtra("PROJECT_ID", project.getProjectId());
                if(fromPinpoint){
                    intent.putExtra("EXCLUDE_PINPOINT_REGISTRY", true);
                    intent.putExtra("REGISTRY_FORM_LIST_FROM_PINPOINT", (Serializable) tagView.getPlanItems());
                }
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                final Intent returnIntent = new Intent();
                returnIntent.putExtra("IS_USER_DONE", true);
                ViewPlanActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                ViewPlanActivity.this.finish();
            }
        }
    }

    /**
     * Mirrors openRegistryPinpoint for the app.form3 types, using the HUB_ extra keys, form ids
     * instead of row ids and getStringValue for the long title. Request codes 8, 9 and 10 are
     * shared with the registry screens, and onActivityResult ignores all three.
     */
    private void openDalroTraPinpoint(final PlanTagView tagView, final boolean fromPinpoint) {
        if (tagView.getPinPointCount() == 1) {

            ProjectForm customRegistry = this.getDalroTra();
            app.form3.WelsaZa welsaZa = tagView.getDalroTraForm();

            if (welsaZa.isHasBeenUploaded()) {

                if (customRegistry != null) {
                    final Intent intent = new Intent(this, ViewDalroTraFormActivity.class);
                    intent.putExtra("LOCATION", tagView.getSelectedLocation());
                    intent.putExtra("PROJECT_ID", project.getProjectId());
                    String setFieldAsTitle = customRegistry.getLongTitleFieldId();
                    intent.putExtra("HUB_REGISTRY", customRegistry);
                    intent.putExtra("HUB_REGISTRY_FORM", welsaZa);
                    Map<Long, app.form3.WelsaZaField> formFieldMap = dataAccess
                            .getFormFieldsByRegistryField(project.getProjectId(), setFieldAsTitle);
                    if(formFieldMap.containsKey(welsaZa.getId())){
                        app.form3.WelsaZaField formField = formFieldMap.get(welsaZa.getId());
                        if(formField != null) {
                            if (formField.getStringValue() != null) {
                                intent.putExtra("LONG_TITLE", formField.getStringValue());
                            }
                        }
                    }
                    startActivityForResult(intent, 9);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                final Intent intent = new Intent(this, EditDalroTraFormActivity.class);
                intent.putExtra("PROJECT_ID", project.getProjectId());
                intent.putExtra("HUB_REGISTRY", this.getDalroTra());
                intent.putExtra("HUB_REGISTRY_FORM", welsaZa);
                intent.putExtra("LOCATION", tagView.getSelectedLocation());
                startActivityForResult(intent, 8);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            if (this.getDalroTra() != null) {
                final Intent intent = new Intent(this, DalroTraListActivity.class);
                intent.putExtra("LOCATION", location);
                intent.putExtra("HUB_REGISTRY", this.getDalroTra());
                intent.putExtra("PROJECT_ID", project.getProjectId());
                if(fromPinpoint){
                    intent.putExtra("EXCLUDE_PINPOINT_REGISTRY", true);
                    intent.putExtra("HUB_REGISTRY_FORM_LIST_FROM_PINPOINT", (Serializable) tagView.getPlanItems());
                }
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                final Intent returnIntent = new Intent();
                returnIntent.putExtra("IS_USER_DONE", true);
                ViewPlanActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                ViewPlanActivity.this.finish();
            }
        }
    }

    /**
     * Shows a toast and finishes when the plan has no download URL, without running the lookup,
     * or when no downloaded image matches the URL.
     */
    @Override
    public String getPlanImagePath() {
        // With no plan the stored path is returned unchanged. Otherwise the path is the plans
        // directory plus the stored local file name: a directory /x/plans and a name p1.png give
        // /x/plans/p1.png.
        if (floorPlan != null) {
            final String planDownloadUrl = floorPlan.getPlanDownloadUrl();
            if (planDownloadUrl == null) {
                Toast.makeText(
                        this,
                        "There is no floorplan image available. Please perform a Sync",
                        Toast.LENGTH_LONG).show();
                // finish only schedules the close, so the method still returns, handing back
                // whatever path was stored before, which is null if none was ever set.
                this.finish();
                return planImagePath;
            }
            final DownloadedPlan downloadedPlanFile = dataAccess.findPlanImageByUrl(planDownloadUrl);
            if (downloadedPlanFile == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
                this.finish();
                return planImagePath;
            }
            final File planStorageDir = FileUtils.getPlansDir(this);
            planImagePath = planStorageDir.getAbsolutePath() + File.separator
                    + downloadedPlanFile.getPlanLocalFileName();
        }

        return planImagePath;
    }

    /**
     * The progress bar may not exist in this layout, so the lookup result is checked before it is
     * hidden.
     */
    @Override
    public void hideLoading() {
        if(findViewById(R.id.activity_location_list_progressBar) != null) {
            findViewById(R.id.activity_location_list_progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * The key part is the resolved colour int, so items whose category and hex colour resolve to
     * the same colour share cached bitmaps.
     */
    @Override
    public int buildCacheKeyPart(String categoryStringOrId, String registryTagHexColor) {
        return getTagColor(categoryStringOrId, registryTagHexColor);
    }

    /**
     * A red hex colour wins outright. Otherwise the section picks a base colour, the CHECKLIST
     * section may refine it from the hex string, and a matching category in tagColours overrides
     * the result. Hex strings are compared as "#" plus Integer.toHexString, which for an opaque
     * colour gives eight lowercase digits such as "#ff123456", so callers must pass that exact
     * form to match a fixed tag colour.
     */
    public int getTagColor(String categoryStringOrId, String registryTagHexColor) {
        // The only case a category colour cannot override, because it returns before the category
        // lookup.
        if(registryTagHexColor != null && registryTagHexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.red_tag_color)))){
            return getResources().getColor(R.color.red_tag_color);
        }

        int filterTagColor;
        if(session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX) {

            filterTagColor = getResources().getColor(R.color.awaitingFix);

        } else if(session.getSelectedSnagSection() == WorkflowState.TO_CLOSE) {

            filterTagColor = getResources().getColor(R.color.toClose);

        } else if(session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS) {

            filterTagColor = getResources().getColor(R.color.inProgress);

        } else if(session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF) {

            filterTagColor = getResources().getColor(R.color.toSignoff);

        } else if(session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {

            filterTagColor = getResources().getColor(R.color.checklist_tag_color);

            // A brown match keeps the default checklist colour; a string matching no fixed colour
            // goes to Color.parseColor, so "#ff123456" becomes 0xFF123456, and parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (registryTagHexColor != null) {

                if(registryTagHexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.grey_tag_color)))){

                    filterTagColor = getResources().getColor(R.color.grey_tag_color);

                } else if(registryTagHexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.brown_tag_color)))){

                    filterTagColor = getResources().getColor(R.color.checklist_tag_color);

                } else if(registryTagHexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.black_tag_color)))){

                    filterTagColor = getResources().getColor(R.color.black_tag_color);

                } else if(registryTagHexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.red_tag_color)))){

                    filterTagColor = getResources().getColor(R.color.red_tag_color);

                } else {

                    filterTagColor = Color.parseColor(registryTagHexColor);

                }

            }
        } else if(session.getSelectedSnagSection() == WorkflowState.REGISTRY) {

            filterTagColor = getResources().getColor(R.color.registry_badge_color);

        } else if(session.getSelectedSnagSection() == WorkflowState.NCR) {

            filterTagColor = getResources().getColor(R.color.ncr_badge_color);

        } else {

            filterTagColor = Color.BLACK;

        }

        // A null category name finds nothing in the HashMap, so no override is applied.
        if(tagColours.get(categoryStringOrId) != null){
            filterTagColor = tagColours.get(categoryStringOrId);
        }

        return filterTagColor;
    }

    /**
     * The key holds only the resolved colour, and tagScale plays no part, so two categories that
     * both resolve to 0xFF123456 share one tinted bitmap. Each colour is decoded and tinted once
     * and then served from tagBitmaps.
     */
    @Override
    public Bitmap getPinpointBitmap(final String color, final float tagScale, final String hexColor) {

        final int dotColour = getTagColor(color, hexColor);
        final String key = "tagScale <= 0.6" + " : " + dotColour;
        if (tagBitmaps.get(key) == null) {
            final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.filled_pinpoint_scaled);
            tagBitmaps.put(key, BitmapUtils.tintBitmap(source, dotColour));
        }
        return tagBitmaps.get(key);
    }

    /**
     * Returns no bitmap; this screen supplies the plan image to the plan view only as a file path
     * through setPlanImagePath and getPlanImagePath.
     */
    @Override
    public Bitmap loadFloorplan(final String stringRef) {
        return null;
    }

    /**
     * This and the next two callbacks give fixed answers whatever the session holds: view mode,
     * filtering active and compact mode.
     */
    @Override
    public ViewMode getViewMode() {
        return ViewMode.VIEW;
    }

    @Override
    public boolean isFilterActive() {
        return true;
    }

    @Override
    public boolean isCompactMode() {
        return true;
    }

    /**
     * The origin field wins, then the x and y of the LOCATION extra; with neither, null is
     * returned.
     */
    @Override
    public PointF getPinpointLocation() {
        if (origin != null) {
            return origin;
        } else {
            if (location != null) {
                return new PointF(location.getX(), location.getY());
            }
        }
        return null;
    }

    /**
     * A selected id of -1 means no configuration, so the field stays null. Once loaded, the
     * configuration is kept even if the session later selects another checklist. Needs project to
     * be set when an id is selected.
     */
    public Checklist getChecklist() {
        if (checklist == null) {
            if (session.getSelectedChecklistConfigChecklistId() != -1) {
                checklist = dataAccess.getChecklistConfig(project.getProjectId(), session.getSelectedChecklistConfigChecklistId());
            }
        }
        return checklist;
    }

    /**
     * Queries on every call while a registry id is selected; with no id, or a lookup that finds
     * nothing, the last registry found is returned, which may be null.
     */
    public RegistryDefinition getRegistry() {
        if(session.getSelectedRegistryId() != null){
            RegistryDefinition customRegistry = dataAccess.getRegistryByRegistryId(session.getSelectedRegistryId());
            if(customRegistry != null){
                registry = customRegistry;
            }
        }
        return registry;
    }

    /**
     * Same pattern as getRegistry for the DalroTra form, and needs project to be set whenever an
     * id is selected.
     */
    public ProjectForm getDalroTra() {
        if(session.getSelectedDalroTraId() != null){
            ProjectForm customRegistry = dataAccess.getDalroTra(
                    project.getProjectId(), session.getSelectedDalroTraId());
            if(customRegistry != null){
                dalroTra = customRegistry;
            }
        }
        return dalroTra;
    }

    /**
     * onPlanLoaded and refresh have no effect here; reloads go through refreshPlanView instead.
     */
    @Override
    public void onPlanLoaded() {
    }

    @Override
    public void refresh() {
    }

    /**
     * Any inspection starts as brown. The hold colour of the checklist item whose id equals the
     * inspection's hold point replaces it, and a closed status replaces both with black. With no
     * inspection, the location alone picks grey when located or red otherwise. forChecklistFilter
     * changes only a hold colour, so "#ff123456" becomes "hex_ff123456"; the fixed colours keep
     * their "#" form.
     */
    @Override
    public String getChecklistColour(final Inspection inspection, final SnagLocation location, final boolean forChecklistFilter) {
        String hexTagColor = null;

        if (inspection != null) {
            hexTagColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.brown_tag_color));
            if (inspection.getHoldPointReached() != 0
                    || inspection.getHoldPointReached() != -1) {

                final long holdPointId = inspection.getHoldPointReached();
                // The item configurations for the selected checklist are fetched from the database
                // on every call, keyed by item id, with the config id passed as a string.
                final Map<Long, ChecklistItem> checklistItemConfigs = dataAccess.getChecklistItemConfigsMap(String.valueOf(session.getSelectedChecklistConfigChecklistId()));

                ChecklistItem checklistItem = checklistItemConfigs.get(holdPointId);
                if (checklistItem != null) {
                    if(checklistItem.getHoldColour() != null) {
                        hexTagColor = checklistItem.getHoldColour();

                        if(forChecklistFilter){
                            hexTagColor = ""+ hexTagColor.replace("#", "hex_");
                        }
                    }
                }
            }

            // The status is compared with equals, so it must not be null.
            if (inspection.getStatus().equals("closed")) {
                hexTagColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.black_tag_color));
            }
        } else {
            // This parameter hides the location field and must be non-null whenever no inspection
            // is given.
            hexTagColor = location.isLocated() ? "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.grey_tag_color))
                    : "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.red_tag_color));
        }
        return hexTagColor;
    }

    /**
     * Reloads only when loading is true and no refresh has set planLoaded since the last resume.
     */
    @Override
    public void onSnagUpdated(final boolean loading) {
        if (loading && !planLoaded) {
            refreshPlanView();
        }
    }

    /**
     * The first bitmap stored under a key is kept; later bitmaps for the same key are ignored
     * until the cache evicts that entry.
     */
    @Override
    public void cacheBitmap(final String key, final Bitmap imageBitmap) {
        if (getBitmapFromMemCache(key) == null) {
            bitmapCache.put(key, imageBitmap);
        }
    }

    /**
     * The red pending colour is checked first in every section. Each snag state, REGISTRY and NCR
     * then has one fixed drawable, while CHECKLIST chooses by hex colour and returns null when the
     * hex colour is null. Any other section also returns null. tagScale is not used, and each
     * decoded bitmap is kept in scaledTagBitmaps for the life of the activity.
     */
    @Override
    public Bitmap getTagBitmap(final float tagScale, final String hexColor) {

        if(hexColor != null && hexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.red_tag_color)))){
            if (scaledTagBitmaps.get("pendingUpload" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.checklist_tags_ee4d40);
                scaledTagBitmaps.put("pendingUpload" + " : " + "tagScale <= 0.6", source);
            }
            return scaledTagBitmaps.get("pendingUpload" + " : " + "tagScale <= 0.6");
        }

        if(session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX) {

            if (this.scaledTagBitmaps.get("awaitingFix" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.awaiting_fix_tag_scaled);
                this.scaledTagBitmaps.put("awaitingFix" + " : " + "tagScale <= 0.6", source);
            }
            return this.scaledTagBitmaps.get("awaitingFix" + " : " + "tagScale <= 0.6");

        } else if(session.getSelectedSnagSection() == WorkflowState.TO_CLOSE) {

            if (this.scaledTagBitmaps.get("toClose" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.to_close_tag_scaled);
                this.scaledTagBitmaps.put("toClose" + " : " + "tagScale <= 0.6", source);
            }
            return this.scaledTagBitmaps.get("toClose" + " : " + "tagScale <= 0.6");

        } else if(session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS) {

            if (this.scaledTagBitmaps.get("inProgress" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.in_progress_tag_scaled);
                this.scaledTagBitmaps.put("inProgress" + " : " + "tagScale <= 0.6", source);
            }
            return this.scaledTagBitmaps.get("inProgress" + " : " + "tagScale <= 0.6");

        } else if(session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF) {

            if (this.scaledTagBitmaps.get("toSignoff" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.to_sign_off_tag_scaled);
                this.scaledTagBitmaps.put("toSignoff" + " : " + "tagScale <= 0.6", source);
            }
            return this.scaledTagBitmaps.get("toSignoff" + " : " + "tagScale <= 0.6");

        } else if(session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {

            if(hexColor != null) {

                if(hexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.black_tag_color)))) {

                    if (this.scaledTagBitmaps.get("checklistClosed" + " : " + "tagScale <= 0.6") == null)
                    {
                        final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.checklist_tags_333333);

                        // The closed and custom colour checklist tags go through applyMask before
                        // caching, while the brown checklist tag is stored as decoded.
                        Bitmap checklistMaskBitmapDrawable = BitmapUtils.applyMask(source);
                        this.scaledTagBitmaps.put("checklistClosed" + " : " + "tagScale <= 0.6", checklistMaskBitmapDrawable);
                    }
                    return this.scaledTagBitmaps.get("checklistClosed" + " : " + "tagScale <= 0.6");

                }

                  else if(hexColor.equals("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.brown_tag_color)))) {
                    if (this.scaledTagBitmaps.get("checklist" + " : " + "tagScale <= 0.6") == null)
                    {
                        final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.checklist_tag_scaled);
                        this.scaledTagBitmaps.put("checklist" + " : " + "tagScale <= 0.6", source);
                    }
                    return this.scaledTagBitmaps.get("checklist" + " : " + "tagScale <= 0.6");
                  }
                else {

                    if (this.scaledTagBitmaps.get(hexColor + " : " + "tagScale <= 0.6") == null)
                    {

                        // The resource name comes from the hex string, so "#ff123456" looks for a
                        // drawable named checklist_tags_ff123456; getIdentifier returns 0 when no
                        // drawable of that name exists in this package.
                        String drawable = hexColor.replace("#", "checklist_tags_");
                        int resourceIdCheck = getResources().getIdentifier(drawable, "drawable", getPackageName());

                        final Bitmap source = BitmapFactory.decodeResource(this.getResources(), resourceIdCheck);
                        Bitmap checklistMaskBitmapDrawable = BitmapUtils.applyMask(source);

                        this.scaledTagBitmaps.put(hexColor + " : " + "tagScale <= 0.6", checklistMaskBitmapDrawable);
                    }
                    return this.scaledTagBitmaps.get(hexColor + " : " + "tagScale <= 0.6");

                }

            }

        } else if(session.getSelectedSnagSection() == WorkflowState.REGISTRY) {

            if (this.scaledTagBitmaps.get("registry" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.checklist_tags_9a47f0);
                this.scaledTagBitmaps.put("registry" + " : " + "tagScale <= 0.6", source);
            }
            return this.scaledTagBitmaps.get("registry" + " : " + "tagScale <= 0.6");

        } else if(session.getSelectedSnagSection() == WorkflowState.NCR) {

            if (this.scaledTagBitmaps.get("ncr" + " : " + "tagScale <= 0.6") == null)
            {
                final Bitmap source = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.checklist_tags_0298ee);
                this.scaledTagBitmaps.put("ncr" + " : " + "tagScale <= 0.6", source);
            }
            return this.scaledTagBitmaps.get("ncr" + " : " + "tagScale <= 0.6");

        }
        return null;
    }

    /**
     * Lets the plan view read from the same memory cache that cacheBitmap fills.
     */
    @Override
    public Bitmap getCachedBitmap(final String key) {
        return getBitmapFromMemCache(key);
    }

    /**
     * LruCache.get returns null for a missing key, marks a found entry as most recently used, and
     * throws NullPointerException for a null key.
     */
    public Bitmap getBitmapFromMemCache(final String key) {
        return bitmapCache.get(key);
    }
}
