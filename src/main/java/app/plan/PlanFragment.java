/*
 * Draws one downloaded floor-plan image with either per-location count tags or individual pinpoint
 * markers for the workflow section currently stored in SessionPreferences: a snag state,
 * checklist, NCR or registry forms. onCreateView builds the role-dependent tabs and initial state.
 * onResume re-reads the section, selects the matching tab and calls refreshPlanMode, which
 * recolours the tabs, updates the toolbar and, through updatePinpointButton, calls loadPlanData to
 * redraw the plan. Most state lives in the shared session (section, filters, toggle mode, zoom),
 * while navigation to neighbouring plans is delegated to the host activity through four callback
 * interfaces checked in onAttach. Tab positions are implicit indexes that addTabs,
 * checklistTabIndex, ncrTabIndex, selectCurrentTab, the colouring methods and setTabClickListener
 * must all agree on.
 */
package app.plan;

import static model2.TagDisplayMode.PINPOINT;
import static model2.TagDisplayMode.SHOW_ALL_TAGS;
import static model2.WorkflowState.ADD;
import static model2.WorkflowState.AWAITING_FIX;
import static model2.WorkflowState.CHECKLIST;
import static model2.WorkflowState.IN_PROGRESS;
import static model2.WorkflowState.NCR;
import static model2.WorkflowState.REGISTRY;
import static model2.WorkflowState.TO_CLOSE;
import static model2.WorkflowState.TO_SIGNOFF;
import static app.model.types.TagMode.TagModeCopy;
import static app.model.types.TagMode.TagModeNormal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.planlist3.PlanListFragment;
import app.checklist.RegistryFormsFragment;
import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist.model.ChecklistFilter;
import compat.ColorUtils;
import app.dialogs.DialogHelper;

import app.form2.ProjectForm;
import app.injection.ViewModelFactories;
import app.checklist2.Inspection;
import app.checklist.key.FentaRexDialogFragment;

import app.listeners.PhotoListener;
import listeners.LocationSearchActions;
import app.listeners.NavigationView;
import app.listeners.ChecklistPresenter;
import app.listeners.BitmapListener;

import model2.DocumentType;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;
import model2.TagDisplayMode;
import model2.WorkflowState;

import app.ncr2.Ncr;
import app.registry2.RegistryDefinition;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.model.types.TagMode;

import app.util.AppLog;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.FilterLabels;
import app.util.TintedDrawables;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/**
 * Fragment, button click handler and tab listener in one object. Every toolbar button shares the
 * single onClick dispatcher, which switches on view id. The plan view receives this object through
 * setFilteringPlanActions and calls back into the overridden non-lifecycle methods, such as
 * getChecklistColour and the arrow visibility methods.
 */
public class PlanFragment extends Fragment
        implements View.OnClickListener,
        PhotoListener,
        TabLayout.OnTabSelectedListener {

    /**
     * Tag passed to AppLog for every event this class logs.
     */
    private static final String logTag = PlanFragment.class.getSimpleName();

    /** Title of the forms/NCR tab. */
    private static String ncrTabTitle;

    // ── ViewModel ─────────────────────────────────────────────────────────
    private PlanViewModel viewModel;

    // ── Interaction interfaces ────────────────────────────────────────────
    private BitmapListener         viewPlanActions;
    /**
     * Host callback used after the image loads: a location search requested before the plan was
     * ready is applied here once onImageLoaded fires.
     */
    private LocationSearchActions   locationSearchActions;
    /**
     * Host callback that opens another plan, the location search screen and the GPS map; every
     * neighbour-plan step ends in its openPlan method.
     */
    private ChecklistPresenter  projectPlanListActions;
    /**
     * Host callback for opening the filter screen and for switching the tag mode back to normal
     * when copying is cancelled.
     */
    private NavigationView     mainActivityActions;

    // ── Tab Layout ────────────────────────────────────────────────────────
    private TabLayout tabLayout;

    // ── Core state ────────────────────────────────────────────────────────
    private SessionPreferences session;
    /**
     * Loaded in onCreateView from the plan's project id and read by nearly every query, so it must
     * be set before any loader runs.
     */
    private Project project;
    private DrawingPlan floorPlan;
    /**
     * Comes from the "tagMode" argument and falls back to TagModeNormal. updateTabModeButtons
     * reads the arguments again, so rewriting the bundle in cancelCopying changes this value.
     */
    private TagMode tagMode;
    /**
     * Local copy of the session's selected section, re-read in onResume and refreshPlanMode.
     * Several methods read the session directly instead, so between refreshes the two can differ,
     * for example right after onTabSelected stores a new section.
     */
    private WorkflowState snagState;
    /**
     * Makes loadPlanImage call setImage only once per start; onStop sets it back to false after
     * recycling the view so the next load sets the image again.
     */
    private boolean imageLoaded;
    /**
     * Last background taken from the TabLayout in colorTab; it is reused to strip a tab of the
     * solid fill set by colorTabWithBackground.
     */
    private Drawable tabBackground;

    // ── Floor plan navigation ─────────────────────────────────────────────
    private List<Object> planListItems;
    /**
     * Position in planListItems (checklist navigation) or floorPlanGroups (snag navigation); an
     * entry is either a group name String or a single DrawingPlan.
     */
    private int currentFloorPlanIndex;
    /**
     * Position inside the current group's plan list (checklistFloorPlans or snagFloorPlans). A
     * value of -1 or the list size means the step leaves the group.
     */
    private int currentSubIndex;
    /**
     * Plans of the checklist list: first every attachment of the project, later only the plans of
     * one group when a group entry is opened.
     */
    private List<DrawingPlan> checklistFloorPlans;
    /**
     * Rows with "FLOORPLAN" and "COUNT" keys from the filtered snag queries; replaced each time a
     * group is expanded.
     */
    private List<Map<String, Object>> snagFloorPlans;
    /**
     * Top-level snag navigation list. Each record's "FLOORPLAN" is either a group name String with
     * the summed count of its plans, or one ungrouped DrawingPlan.
     */
    private List<Map<String, Object>> floorPlanGroups;

    // ── Tag data maps ─────────────────────────────────────────────────────
    private Map<String, SnagLocation> allLocationTags;
    /**
     * Locations of this plan keyed by id, used for checklist tags and handed to the plan view for
     * checklist pinpoints.
     */
    private Map<Long, SnagLocation> locationTags;

    // Registry counts: keyed by locationCode
    private Map<String, Integer> openTagCounts;
    /**
     * Paired with openTagCounts. The registry and DalroTra loaders both overwrite these two maps,
     * and each reads them only within the same call.
     */
    private Map<String, Integer> closedTagCounts;

    // Snag counts
    private Map<Long, Integer> activeSnagCounts;
    /**
     * Filled with the "0" query in loadSnagTags. The "1" counts go into activeSnagCounts, and
     * buildCountLabel prints them as "active (inactive)".
     */
    private Map<Long, Integer> inactiveSnagCounts;

    // Checklist counts
    private Map<Long, Integer> openChecklistCounts;
    /**
     * Open and closed checklist item counts per location id, filled by loadChecklistTags and read
     * back by buildChecklistCountLabel in the same pass.
     */
    private Map<Long, Integer> closedChecklistCounts;

    // NCR counts
    private Map<Long, Integer> formalTagCounts;
    /**
     * Formal and informal NCR counts per location id, filled only when no NCR status filter is
     * set.
     */
    private Map<Long, Integer> informalTagCounts;
    /**
     * Count per location id for the selected NCR status; it is filled instead of the formal and
     * informal maps when a status filter is set.
     */
    private Map<Long, Integer> customStateTagCounts;
    /**
     * Checklist items keyed by the hold-point value an inspection has reached. getChecklistColour
     * takes each tag's hold colour from here, so loadTagPins fills it first.
     */
    private Map<Long, ChecklistItem> tagColorsById;

    // ── Display settings ──────────────────────────────────────────────────
    private String planImagePath;
    /**
     * Location field keys used for the two label lines of each tag; they stay null when the plan
     * header or sub text is empty, and the labels are then empty strings.
     */
    private String locationLabelA;
    private String locationLabelB;
    /**
     * Scratch holder for the colour of the tag being added. tagColor() also writes it, and each
     * loop overwrites it before the addTag call.
     */
    private String tagColor;

    // ── UI views ──────────────────────────────────────────────────────────
    private SnagPlanView planView;
    private Button cancelCopyingButton;
    private TextView selectLocationTextView;
    private Button selectPlanButton;
    private Button filterTabButton;
    private ImageButton pinpointButton;
    private ImageButton previousFloorplanButton;
    private ImageButton nextFloorplanButton;
    private ImageButton locationSearchButton;
    private ImageButton gpsMappingButton;
    private Button keyButton;
    private SeekBar tagScalingSeekBar;
    /**
     * Previous and next spinners: shown while a neighbour plan is being opened, with the matching
     * arrow image cleared at the same time.
     */
    private ProgressBar previousProgressBar;
    private ProgressBar nextProgressBar;

    /**
     * Both values travel in the argument bundle so they are restored with the fragment.
     * onCreateView reads "floorPlan", while loadDefaultValues and updateTabModeButtons read
     * "tagMode". cancelCopying later replaces the bundle with the same keys.
     */
    public static PlanFragment newInstance(DrawingPlan floorPlan, TagMode tagMode) {
        PlanFragment fragment = new PlanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("floorPlan", floorPlan);
        bundle.putSerializable("tagMode", tagMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters here: the session and view model come first, then the plan and project, then
     * the views, then the tabs (which need the project), and finally the state and listeners that
     * use all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filtering_plan_constraint, container, false);
        // The session wraps shared preferences, so the section, filters and zoom written here are
        // also seen by other screens that use them.
        session = new SessionPreferences(requireContext());
        new AppPreferences(requireContext());

        // ── ViewModel ─────────────────────────────────────────────────────
        PlanViewModelFactory factory = ViewModelFactories.createPlanFactory(requireContext());
        // The provider is scoped to this fragment, so the same PlanViewModel instance is returned
        // across configuration changes of this fragment.
        viewModel = new ViewModelProvider(this, factory).get(PlanViewModel.class);

        AppLog.logEvent(logTag, "onCreateView: toggle = " + session.getSelectedPlanToggleMode());
        AppLog.logEvent(logTag, "onCreateView: snagState = " + session.getSelectedSnagSection());

        // ── Read arguments ────────────────────────────────────────────────
        if (getArguments() != null) {
            // Precondition: the fragment was made through newInstance. Otherwise floorPlan stays
            // null and the project lookup on the next line fails.
            floorPlan = (DrawingPlan) getArguments().getSerializable("floorPlan");
        }
        project = viewModel.getProjectById(floorPlan.getProject());

        // ── Bind views ────────────────────────────────────────────────────
        cancelCopyingButton        = v.findViewById(R.id.cancel_copying_button);
        selectLocationTextView     = v.findViewById(R.id.select_location_textview);
        selectPlanButton           = v.findViewById(R.id.select_plan_button);
        planView                   = v.findViewById(R.id.planImageView);
        filterTabButton            = v.findViewById(R.id.filter_tab_button);
        pinpointButton             = v.findViewById(R.id.pinpoint_button);
        previousFloorplanButton    = v.findViewById(R.id.previous_floorplan_button);
        nextFloorplanButton        = v.findViewById(R.id.next_floorplan_button);
        locationSearchButton       = v.findViewById(R.id.location_search_button);
        gpsMappingButton           = v.findViewById(R.id.gps_mapping_button);
        keyButton                  = v.findViewById(R.id.key_button);
        tagScalingSeekBar          = v.findViewById(R.id.tagScalingSeekBar);
        ProgressBar progressBar    = v.findViewById(R.id.activity_location_list_progressBar);
        previousProgressBar        = v.findViewById(R.id.previousProgressBar);
        nextProgressBar            = v.findViewById(R.id.nextProgressBar);

        ImageView logcap = v.findViewById(R.id.login_nails);
        logcap.setVisibility(View.GONE);

        // ── Tab Layout ────────────────────────────────────────────────────
        tabLayout = v.findViewById(R.id.fragment_filtering_plan_tabhost);

        // Set before addTabs, because addNorbenixTab reads it as the forms tab title. The field is
        // static, so the most recently created instance decides the value for every instance, and
        // onTabSelected and checkTabPermission compare tab text against it.
        boolean hasNcr = project.isNcrVisible();
        ncrTabTitle = hasNcr ? "Form/NCR" : "Forms";

        // Tabs are added before the tab listener is registered in setupListeners, so neither the
        // selections made here nor the selection in addToFixTab reach onTabSelected.
        addTabs();

        // Selects position 0 explicitly because role-nine users get no To Fix tab, and addTabs
        // adds their tabs without an explicit selected flag.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        Objects.requireNonNull(tab).select();

        // ── Initialise state, listeners, plan ─────────────────────────────
        loadDefaultValues();
        refreshPinpointButtons();
        // Registered after the initial tab selection so that start-up does not run onTabSelected,
        // which could reset filters through checkTabPermission.
        setupListeners();
        setupScaleSeekBar();
        updateTabModeButtons();
        return v;
    }

    /**
     * Tab order depends on the role and must match checklistTabIndex, ncrTabIndex,
     * selectCurrentTab and the colouring code. Norbenix client: In Progress 0, To Sign Off 1. Main
     * user: To Fix 0, To Close 1, Checklist 2, Forms 3. Subbie: To Fix 0, Checklist 1, Forms 2.
     * Any other role: To Fix only.
     */
    private void addTabs() {
        if (session.isRoleNine()) {
            TabLayout.Tab inProgressTab = tabLayout.newTab();
            inProgressTab.setText("In Progress");
            inProgressTab.setTag("In Progress");
            tabLayout.addTab(inProgressTab);
            TabLayout.Tab signOffTab = tabLayout.newTab();
            signOffTab.setText("To Sign Off");
            signOffTab.setTag("To Sign Off");
            tabLayout.addTab(signOffTab);
        } else if (session.hasFullAccess()) {
            // Main-user layout: To Fix at 0 and selected, To Close inserted at 1, then Checklist
            // at 2 and the forms tab at 3, matching checklistTabIndex and ncrTabIndex.
            addToFixTab();
            TabLayout.Tab toCloseTab = tabLayout.newTab();
            toCloseTab.setText("To Close");
            toCloseTab.setTag("To Close");
            // Inserted at position 1 without selecting it, so To Fix stays selected and the
            // checklist and forms tabs added next land at 2 and 3.
            tabLayout.addTab(toCloseTab, 1, false);
            addChecklistTab();
            addNorbenixTab();
        } else if (session.isRoleThree()) {
            addToFixTab();
            addChecklistTab();
            addNorbenixTab();
        } else {
            addToFixTab();
        }
    }

    /**
     * Runs once per view creation. onResume later re-reads the image path and section, but the
     * location labels and the navigation list built here persist until the next view creation.
     */
    private void loadDefaultValues() {
        // Resolve tag mode from arguments
        if (getArguments() != null) {
            tagMode = (TagMode) getArguments().getSerializable("tagMode");
        }
        // A missing or null "tagMode" argument means normal mode, so the copy-mode controls stay
        // hidden.
        if (tagMode == null) tagMode = TagModeNormal;

        // May be null when no downloaded file is recorded for the plan URL; loadPlanImage then
        // skips the image, while the tag loaders still run.
        planImagePath = getFloorPlanImagePath();
        snagState     = session.getSelectedSnagSection();

        // Labels are set only for non-empty header and sub text; getLocationALabel and
        // getLocationBLabel turn a null key into an empty label.
        if (floorPlan.getLocationTagHeader().length() > 0) {
            locationLabelA = floorPlan.getLocationTagHeader();
        }
        if (floorPlan.getLocationTagSubText().length() > 0) {
            locationLabelB = floorPlan.getLocationTagSubText();
        }

        // Forces the next loadPlanImage to set the image.
        imageLoaded = false;

        AppLog.logEvent(logTag, "loadDefaultValues: session.isTablet() = " + session.isTablet());
        AppLog.logEvent(logTag, "loadDefaultValues: session.hasFullAccess() = " + session.hasFullAccess());
        AppLog.logEvent(logTag, "loadDefaultValues: session.isRoleNine() = " + session.isRoleNine());
        AppLog.logEvent(logTag, "loadDefaultValues: session.isRoleThree() = " + session.isRoleThree());

        // Main users and norbenix clients navigate the checklist plan list, and the other roles
        // navigate the snag count list.
        if (session.hasFullAccess() || session.isRoleNine()) {
            planListItems = buildChecklistList();
        } else {
            // Only one navigation list is built per role, and the other stays null.
            // showFullActions reads planListItems and showBasicActions reads floorPlanGroups, so
            // the plan view must call the one that matches the role.
            floorPlanGroups = buildFloorPlanList();
        }
    }

    /**
     * Wires every toolbar button to onClick, the tabs to onTabSelected and the plan view to both
     * host callbacks. The image event listener also hooks the pending location search into image
     * load.
     */
    private void setupListeners() {
        cancelCopyingButton.setOnClickListener(this);
        selectPlanButton.setOnClickListener(this);
        pinpointButton.setOnClickListener(this);
        previousFloorplanButton.setOnClickListener(this);
        nextFloorplanButton.setOnClickListener(this);
        locationSearchButton.setOnClickListener(this);
        // In the ADD section the GPS button starts without a listener; updateGpsButton attaches it
        // at the first refreshPlanMode, so the skip lasts only until then.
        if (snagState != ADD) {
            gpsMappingButton.setOnClickListener(this);
        }
        filterTabButton.setOnClickListener(this);
        keyButton.setOnClickListener(this);

        // Register tab-layout listener
        tabLayout.addOnTabSelectedListener(this);

        // The plan view gets the host listener for tap events and this fragment for colour and
        // arrow callbacks; both are set before any image or tag is supplied.
        planView.setViewPlanActions(viewPlanActions);
        planView.setFilteringPlanActions(this);
        planView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override public void onReady() {
                AppLog.logEvent("OnImageEventListener", "onReady");
            }
            // The host is told the plan is ready first. A pending location search is then applied,
            // because it can only be placed once the image is loaded.
            @Override public void onImageLoaded() {
                viewPlanActions.onPlanLoaded();
                // The pending check guards against applying a location when no search is waiting.
                if (locationSearchActions.isLocationPending()) {
                    locationSearchActions.applyLocation(
                            project.getProjectId(), locationSearchActions.getPendingLocation());
                }
                AppLog.logEvent("OnImageEventListener", "onImageLoaded");
            }
            @Override public void onPreviewLoadError(Exception e) {
                AppLog.logEvent("OnImageEventListener", "onPreviewLoadError");
            }
            @Override public void onImageLoadError(Exception e) {
                AppLog.logEvent("OnImageEventListener", "onImageLoadError");
            }
            @Override public void onTileLoadError(Exception e) {
                AppLog.logEvent("OnImageEventListener", "onTileLoadError");
            }
            @Override public void onPreviewReleased() {
                AppLog.logEvent("OnImageEventListener", "onPreviewReleased");
            }
        });

        // Tab views for the checklist and forms tabs get their own click handlers so tapping them
        // opens the chooser lists. Indexes 2 and 3 for main users and 1 and 2 for role three match
        // addTabs; other roles have no such tabs.
        if (session.hasFullAccess() || session.isRoleThree()) {
            if (session.hasFullAccess()) {
                setTabClickListener(2);
                setTabClickListener(3);
            } else if (session.isRoleThree()) {
                setTabClickListener(1);
                setTabClickListener(2);
            }
        }
    }

    /**
     * The host activity must implement all four interfaces; each cast is tried separately so the
     * exception names the missing one, and the fragment fails at attach time instead of at first
     * use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            viewPlanActions = (BitmapListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewPlanActions");
        }
        try {
            locationSearchActions = (LocationSearchActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LocationSearchActions");
        }
        try {
            projectPlanListActions = (ChecklistPresenter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ProjectPlanListActions");
        }
        try {
            mainActivityActions = (NavigationView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainActivityActions");
        }
    }

    /**
     * Re-reads the session on every resume because other screens, such as the filter screen, may
     * have changed the section, filters or selected registry while this fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        planImagePath = getFloorPlanImagePath();
        snagState     = session.getSelectedSnagSection();

        // When the project hides NCRs, a stored NCR section becomes AWAITING_FIX and NCR-only mode
        // is switched off, so no later step shows or loads NCR data.
        if (!project.isNcrVisible()) {
            if (snagState == NCR) {
                session.setSelectedSnagSection(AWAITING_FIX);
                snagState = AWAITING_FIX;
            }
            setNcrMode(false);
        }

        // selectCurrentTab runs first because its refreshTabs step can clear a stale checklist or
        // registry selection and reset the section; refreshPlanMode then reads the corrected
        // section from the session.
        selectCurrentTab();
        refreshPlanMode();
        viewPlanActions.refresh();
        updateTabModeButtons();
        // Zoom is restored last, after refreshPlanMode has set the image, so setScaleAndCenter
        // applies to the current plan.
        restoreScale();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves zoom and centre into the session so restoreScale can reapply them on the next
        // resume of the same plan.
        saveMapState();
    }

    @Override
    public void onStop() {
        SnagPlanView view = planView;
        if (view != null) {
            // Tags are cleared and the image recycled to free its bitmap memory while the fragment
            // is stopped; the next start reloads both.
            view.clearTags();
            planView.recycle();
            planView.invalidate();
            // Reset together with the recycle, so the image is set again on the next load instead
            // of assuming the recycled one is still shown.
            imageLoaded = false;
        }
        super.onStop();
    }

    /**
     * Always reports no active filter to its caller.
     */
    @Override
    public boolean isFilterActive() { return false; }

    // =========================================================================
    // TAB LAYOUT
    // =========================================================================

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab titles are plain Strings set in addTabs, so the cast holds for every tab this class
        // creates.
        CharSequence tabText = tab.getText();
        // Must run before the new section is stored: it compares the still-stored previous section
        // with the tapped tab to decide whether filters survive.
        checkTabPermission((String) tabText);

        // Snag tabs store their section here. The Checklist and forms tabs store nothing, because
        // openChecklistForItem, openNcrList and openRegistryList set those sections after the user
        // picks an item.
        if ("To Fix".equals(tabText)) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Awaiting Fix");
            session.setSelectedSnagSection(AWAITING_FIX);
        } else if ("To Close".equals(tabText)) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "To Close");
            session.setSelectedSnagSection(TO_CLOSE);
        } else if ("In Progress".equals(tabText)) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "In Progress");
            session.setSelectedSnagSection(IN_PROGRESS);
        } else if ("To Sign Off".equals(tabText)) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "To Sign Off");
            session.setSelectedSnagSection(TO_SIGNOFF);
        } else if ("Checklist".equals(tabText)) {
            // nothing is stored for the checklist tab here
        }

        // Only snag tabs refresh here; the checklist and forms tabs are refreshed by the open
        // methods once a selection is made, so an unselected checklist never triggers a load.
        if (!"Checklist".equals(tabText) && !ncrTabTitle.equals(tabText)) {
            refreshPlanMode();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // no-op
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // no-op
    }

    // =========================================================================
    // NCR MODE HELPERS
    // =========================================================================

    private void setNcrMode(boolean mode) {
        // Session flag that marks the forms tab as showing NCRs; openNcrList sets it true, and
        // openRegistryList and onResume (when NCRs are hidden) set it false.
        session.setViewModeNcr(mode);
    }

    /**
     * True when the forms tab is in NCR mode; refreshTabs and openNcrForms use it to reopen the
     * NCR list instead of a registry.
     */
    private boolean isNcrOnly() {
        return session.isViewModeNcr();
    }

    // =========================================================================
    // PLAN LOAD / PINPOINT
    // =========================================================================

    private void loadPlanData() {
        // The image loads first, and loadPlanImage clears all tags, so each branch below draws on
        // an empty plan.
        loadPlanImage();

        AppLog.logEvent(logTag, "loadPlanData: selectedState = " + snagState);

        // Checklist, NCR and registry each have their own loader; every other section, including
        // the snag states, goes through the snag loader.
        if (snagState == WorkflowState.CHECKLIST || snagState == NCR || snagState == REGISTRY) {
            if (snagState == CHECKLIST) {
                loadTagPins();
            } else if (snagState == NCR) {
                loadNcrTagsOrPinpoints();
            } else {
                // A registry id and a DalroTra id are checked independently; if both are set, both
                // loaders run and their tags are drawn on the same plan.
                if (session.getSelectedRegistryId() != null) {
                    loadRegistryTagsOrPinpoints();
                }
                if (session.getSelectedDalroTraId() != null) {
                    loadPlanItems();
                }
            }
        } else {
            loadSnagTagsOrPinpoints();
        }
        // Records which plan was last drawn; loadPlanImage compares it with the selected plan id
        // to decide whether the saved zoom still applies.
        session.setCurrentPlanId(floorPlan.getPlanId());
    }

    /**
     * The colour lookup is loaded before the tags, because getChecklistColour reads tagColorsById.
     */
    private void loadTagPins() {
        // Hold-colour lookup for the selected checklist; the same checklist id drives all the
        // queries that follow.
        tagColorsById = viewModel.getUserMap(session.getSelectedChecklistConfigChecklistId());
        locationTags = viewModel.getLookupMap(floorPlan.getId());

        // Tags or pinpoints are chosen by the session toggle; any other toggle value draws
        // nothing.
        TagDisplayMode t1 = session.getSelectedPlanToggleMode();
        if (t1 == SHOW_ALL_TAGS) {
            loadChecklistTags();
        } else if (session.getSelectedPlanToggleMode() == PINPOINT) {
            loadChecklistPinpoints();
        }
    }

    /**
     * Draws one tag per location, coloured by its first inspection and labelled "open (closed)".
     * The three queries share every filter except the status filter, so the counts and colours
     * describe the same item set.
     */
    private void loadChecklistTags() {
        // Open and closed counts come from two otherwise identical queries keyed by location id; a
        // missing key means zero.
        openChecklistCounts = viewModel.getItemCountsByStatus(
                floorPlan.getId(), project.getProjectId(),
                String.valueOf(session.getSelectedChecklistConfigChecklistId()), ChecklistFilter.OPEN,
                session.getChecklistTableSortingOption(project.getProjectId()),
                session.getChecklistTableGroupingOption(project.getProjectId()), null, false,
                session.getSelectedOriginator(), session.isReadyToComplete(),
                session.getSelectedChecklistHoldPoint(), session.getSelectedChecklistHoldPointId(),
                session.getSelectedSubcontractor());
        closedChecklistCounts = viewModel.getItemCountsByStatus(
                floorPlan.getId(), project.getProjectId(),
                String.valueOf(session.getSelectedChecklistConfigChecklistId()), ChecklistFilter.CLOSED,
                session.getChecklistTableSortingOption(project.getProjectId()),
                session.getChecklistTableGroupingOption(project.getProjectId()), null, false,
                session.getSelectedOriginator(), session.isReadyToComplete(),
                session.getSelectedChecklistHoldPoint(), session.getSelectedChecklistHoldPointId(),
                session.getSelectedSubcontractor());
        // Inspections are grouped by location for the All filter; only the first inspection of
        // each list decides the tag colour.
        Map<Long, List<Inspection>> inspectionsByLocation = viewModel.getItemsGroupedByDrawing(
                project.getProjectId(), floorPlan.getId(),
                String.valueOf(session.getSelectedChecklistConfigChecklistId()), ChecklistFilter.All,
                session.getChecklistTableSortingOption(project.getProjectId()),
                session.getChecklistTableGroupingOption(project.getProjectId()), null, null, false,
                session.getSelectedOriginator(), session.isReadyToComplete(),
                session.getSelectedChecklistHoldPoint(), session.getSelectedChecklistHoldPointId(),
                session.getSelectedSubcontractor());

        // A location with inspections is coloured from its first one; a location without any is
        // shown grey or red unless a checklist filter hides it.
        for (SnagLocation location : locationTags.values()) {
            List<Inspection> inspections = inspectionsByLocation.get(location.getId());
            if (inspections != null && inspections.size() > 0) {
                // The true flag makes hold colours come back with "hex_" in place of "#", for
                // example "#00FF00" becomes "hex_00FF00".
                tagColor = getChecklistColour(inspections.get(0), location, true);
                // With the "Closed" filter only closed (black) tags are drawn
                if (session.getSelectedChecklistHoldPoint() != null
                        && session.getSelectedChecklistHoldPoint().equals("Closed")
                        && !tagColor.equals("#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.black_tag_color)))) {
                    // With the "Closed" hold-point filter, only tags whose colour string equals
                    // the black tag colour are drawn. The colour int is written as "#" plus
                    // Integer.toHexString, so an opaque 0xFF112233 gives "#ff112233".
                    continue;
                }
            } else {
                tagColor = getChecklistColour(null, location, true);
                // Empty locations are skipped as soon as any checklist filter is set, so filtering
                // shows only locations with matching inspections.
                if (hasNoTagsForPlan()) {
                    continue;
                }
            }
            // addTag takes the plan coordinates, the location, two label lines, the count text,
            // the colour string and the project id; the same call shape is used by every tag
            // loader.
            planView.addTag(
                    new PointF(location.getX(), location.getY()),
                    location,
                    getLocationALabel(location),
                    getLocationBLabel(location),
                    buildChecklistCountLabel(location),
                    tagColor,
                    project.getProjectId());
        }
    }

    /**
     * Shows each inspection of the selected checklist as its own marker. Nothing is drawn when the
     * checklist is not cached.
     */
    private void loadChecklistPinpoints() {
        Checklist checklist = viewModel.loadSiteCache(
                project.getProjectId(), session.getSelectedChecklistConfigChecklistId());
        if (floorPlan != null && checklist != null) {
            List<Inspection> inspections = viewModel.getReportItems(
                    project.getProjectId(), String.valueOf(checklist.getChecklistId()),
                    null, "dateCreatedClientLimit", null, null, null,
                    false, floorPlan.getId(), session.getSelectedOriginator(),
                    session.isReadyToComplete(), session.getSelectedChecklistHoldPoint(),
                    session.getSelectedChecklistHoldPointId(), session.getSelectedSubcontractor());

            // The image path and location map are handed over before the items, so the plan view
            // can place markers that have no own coordinates at their location.
            planView.setPlanImagePath(planImagePath);
            planView.setAllChecklistsLocationTagsLocMap(this.locationTags);

            List<TagMarker> planItems = new ArrayList<>();
            for (Inspection inspection : inspections) {
                // Checklist markers carry no location strings (the four nulls); their position
                // comes from the pinpoint flag and plan coordinates of the inspection.
                TagMarker pendingItem = new TagMarker(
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
                        inspection.getProjectId());
                planItems.add(pendingItem);
            }
            planView.setPlanItems(planItems);
        }
    }

    /**
     * DalroTra counterpart of loadRegistryTagsOrPinpoints; it fills allLocationTags first because
     * both of its loaders read it.
     */
    private void loadPlanItems() {
        allLocationTags = viewModel.getCachedByKey(floorPlan.getId());
        TagDisplayMode toggleSame = session.getSelectedPlanToggleMode();
        if (toggleSame == SHOW_ALL_TAGS) {
            loadRegistryNodeTags();
        } else if (session.getSelectedPlanToggleMode() == PINPOINT) {
            loadDalroTraPinpoints();
        }
    }

    /**
     * Draws DalroTra form counts per location as "open (closed)". It returns early when no
     * DalroTra is selected or its entry is missing, leaving the plan with no tags from this
     * source.
     */
    private void loadRegistryNodeTags() {
        if (session.getSelectedDalroTraId() == null) return;
        if (viewModel.getMatrixEntry(project.getProjectId(), session.getSelectedDalroTraId()) == null) return;

        // Counts are keyed by location code, not id, unlike the snag and NCR maps.
        openTagCounts   = viewModel.getStatusCounts(floorPlan.getPlanId(), session.getSelectedDalroTraId(), "open",   session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), project.getProjectId());
        closedTagCounts = viewModel.getStatusCounts(floorPlan.getPlanId(), session.getSelectedDalroTraId(), "closed", session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), project.getProjectId());

        for (SnagLocation location : allLocationTags.values()) {
            int openCount = 0;
            // The open count is used only when no status filter is set or the filter is "open";
            // with "closed" selected, a location having 3 open forms still shows 0 open.
            if (openTagCounts.get(location.getLocationCode()) != null &&
                    (session.getSelectedStatus() == null ||
                            (session.getSelectedStatus() != null && session.getSelectedStatus().equals("open")))) {
                Integer val = openTagCounts.get(location.getLocationCode());
                if (val != null) openCount = val;
            }
            int closedCount = 0;
            if (closedTagCounts.get(location.getLocationCode()) != null &&
                    (session.getSelectedStatus() == null ||
                            (session.getSelectedStatus() != null && session.getSelectedStatus().equals("closed")))) {
                Integer val = closedTagCounts.get(location.getLocationCode());
                if (val != null) closedCount = val;
            }

            // hasTag means the location contributes at least one counted form after the status
            // filter.
            boolean hasTag = openCount > 0 || closedCount > 0;

            // With an open or closed status filter, located locations that have no matching forms
            // are hidden, so only matching locations remain.
            if (session.getSelectedStatus() != null && (session.getSelectedStatus().equals("open")
                    || session.getSelectedStatus().equals("closed")))
                if (location.isLocated())
                    if (!hasTag)
                        continue;
            // Unlocated locations without forms are hidden for role-three users and when text
            // filters are set; otherwise they are drawn red as placeholders.
            if (!hasTag && !location.isLocated())
                if (session.isRoleThree() || hasRegistryFilters())
                    continue;

            // Located and empty gives grey, having forms gives the registry badge colour, and
            // anything else gives red. With no status filter, a located location with no forms is
            // drawn grey as "0 (0)".
            tagColor = tagColorForOpenClosed(location, hasTag);
            planView.addTag(
                    new PointF(location.getX(), location.getY()),
                    location,
                    getLocationALabel(location),
                    getLocationBLabel(location),
                    formatOpenClosedPair(openCount, closedCount),
                    tagColor,
                    project.getProjectId());
        }
    }

    /**
     * One marker per DalroTra form that has an entry in the plan's section map; forms without one
     * are left off the plan.
     */
    private void loadDalroTraPinpoints() {
        List<app.form3.WelsaZa> hubForms = viewModel.getCommentRows(
                project.getProjectId(), session.getSelectedDalroTraId(),
                session.getSelectedSubcontractor(), session.getSelectedPackage(),
                floorPlan.getPlanId(), session.getSelectedOriginator(), session.getSelectedStatus());

        planView.setPlanImagePath(planImagePath);
        planView.setAllLocationTagsLocMap(this.allLocationTags);
        // The section map is also given to the plan view, so it can resolve form locations when
        // drawing markers.
        Map<Long, app.form3.FieldLocation> locationMap = viewModel.getSectionMap(floorPlan.getPlanId());
        planView.setDalroTraFormLocationMap(locationMap);

        List<TagMarker> planItems = new ArrayList<>();
        for (app.form3.WelsaZa form : hubForms) {
            // Looked up by form id; a missing entry skips the form.
            app.form3.FieldLocation formLocation = locationMap.get(form.getId());
            if (formLocation != null) {
                TagMarker pendingItem = new TagMarker(
                        TagMarker.TagType.HUB_REGISTRY_FORM,
                        form,
                        form.hasPinpointLocation(),
                        form.getPlanX(),
                        form.getPlanY(),
                        form.isHasBeenUploaded(),
                        formLocation.getLocationA(),
                        formLocation.getLocationB(),
                        formLocation.getLocationC(),
                        formLocation.getLocationD(),
                        form.getProjectId());
                planItems.add(pendingItem);
            }
        }
        planView.setPlanItems(planItems);
    }

    /**
     * Registry version of the pinpoint loader. It keys the location map by row id and fills the
     * four location strings from the field location.
     */
    private void loadRegistryPinpoints() {
        List<WelsaZa> registryForms = viewModel.getFilteredItems(
                project.getProjectId(), session.getSelectedRegistryId(),
                session.getSelectedSubcontractor(), session.getSelectedPackage(),
                floorPlan.getPlanId(), session.getSelectedOriginator(), session.getSelectedStatus());

        planView.setPlanImagePath(planImagePath);
        planView.setAllLocationTagsLocMap(this.allLocationTags);
        // Row id to field location for this plan; forms with no entry are not shown.
        Map<Long, FieldLocation> locationMap = viewModel.getPhotoMarkers(floorPlan.getPlanId());

        List<TagMarker> planItems = new ArrayList<>();
        for (WelsaZa form : registryForms) {
            FieldLocation fieldLocation = locationMap.get(form.getRowId());
            if (fieldLocation != null) {
                TagMarker pendingItem = new TagMarker(
                        TagMarker.TagType.REGISTRY_FORM,
                        form,
                        form.hasPlan(),
                        form.getPlanX(),
                        form.getPlanY(),
                        form.isHasBeenUploaded(),
                        fieldLocation.getFieldLocationA(),
                        fieldLocation.getFieldLocationB(),
                        fieldLocation.getFieldLocationC(),
                        fieldLocation.getFieldLocationD(),
                        form.getProjectId());
                planItems.add(pendingItem);
            }
        }
        planView.setPlanItems(planItems);
    }

    // =========================================================================
    // NCR TAGS
    // =========================================================================

    private void loadNcrTagsOrPinpoints() {
        // Fills allLocationTags before either branch runs, so both the tag and pinpoint paths can
        // place items at locations.
        allLocationTags = viewModel.getCachedByKey(floorPlan.getId());
        AppLog.logEvent(logTag, "loadNcrTagsOrPinpoints: " + session.getSelectedPlanToggleMode());
        // Only SHOW_ALL_TAGS and PINPOINT draw anything; any other toggle leaves the plan empty.
        TagDisplayMode toggleSame = session.getSelectedPlanToggleMode();
        if (toggleSame == SHOW_ALL_TAGS) {
            loadFormalInformalTags();
        } else if (session.getSelectedPlanToggleMode() == PINPOINT) {
            loadNcrPinpoints();
        }
    }

    private void loadNcrPinpoints() {
        // NCRs of this plan filtered by originator, subcontractor, package and NCR status; the
        // four nulls leave the other criteria unset.
        List<Ncr> ncrs = viewModel.getTagRows(
                project.getProjectId(), null, null, null, null,
                session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage(), floorPlan.getPlanId(),
                session.getSelectedNcrStatus());

        planView.setPlanImagePath(planImagePath);
        planView.setAllLocationTagsLocMap(this.allLocationTags);

        List<TagMarker> planItems = new ArrayList<>();
        // Every returned NCR becomes a marker; whether it has its own coordinates is passed as the
        // pinpoint flag.
        for (Ncr s : ncrs) {
            TagMarker pendingItem = new TagMarker(TagMarker.TagType.NCR_ITEM, s,
                    s.hasPlanCoordinates(), s.getPlanX(), s.getPlanY(),
                    s.getUploaded(), s.getLocationA(), s.getLocationB(),
                    s.getLocationC(), s.getLocationD(), s.getProjectId());
            planItems.add(pendingItem);
        }
        planView.setPlanItems(planItems);
    }

    /**
     * Draws NCR counts per location, either as "formal (informal)" or as one number for the
     * selected NCR status.
     */
    private void loadFormalInformalTags() {
        allLocationTags = viewModel.getCachedByKey(floorPlan.getId());
        // The formal and informal maps are queried only when no status is selected; otherwise the
        // one status map is. Maps from the other mode keep older data, but only the current mode's
        // maps are read below.
        if (session.getSelectedNcrStatus() == null) {
            formalTagCounts   = viewModel.getTagCounts(project.getProjectId(), "Formal",   session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), floorPlan.getPlanId());
            informalTagCounts = viewModel.getTagCounts(project.getProjectId(), "Informal", session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), floorPlan.getPlanId());
        } else {
            customStateTagCounts = viewModel.getTagCounts(project.getProjectId(), session.getSelectedNcrStatus(), session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), floorPlan.getPlanId());
        }

        // Each location's counts start at zero, and a missing map key leaves them at zero.
        for (SnagLocation location : allLocationTags.values()) {
            int formalCount   = 0;
            int informalCount = 0;
            int customCount   = 0;
            boolean hasTag;

            if (session.getSelectedNcrStatus() == null) {
                if (formalTagCounts.get(location.getId()) != null) {
                    Integer val = formalTagCounts.get(location.getId());
                    if (val != null) formalCount = val;
                }
                if (informalTagCounts.get(location.getId()) != null) {
                    Integer val = informalTagCounts.get(location.getId());
                    if (val != null) informalCount = val;
                }
                hasTag = formalCount > 0 || informalCount > 0;
            } else {
                if (customStateTagCounts.get(location.getId()) != null) {
                    Integer val = customStateTagCounts.get(location.getId());
                    if (val != null) customCount = val;
                }
                // With a status filter, only the custom count decides whether the location has
                // items.
                hasTag = customCount > 0;
            }

            // Empty locations are hidden for role-three users or when a text filter is active;
            // otherwise they are drawn grey or red.
            if (!hasTag && (session.isRoleThree() || hasTextFilterOnly()))
                continue;

            // Also writes the tagColor field, which addTag receives below.
            tagColor = tagColor(location, hasTag);

            // No status selected gives a label such as "2 (5)" for two formal and five informal;
            // with a status, the label is just that status's count, such as "4".
            if (session.getSelectedNcrStatus() == null) {
                planView.addTag(
                        new PointF(location.getX(), location.getY()), location,
                        getLocationALabel(location), getLocationBLabel(location),
                        formatCountPair(formalCount, informalCount),
                        tagColor, project.getProjectId());
            } else {
                planView.addTag(
                        new PointF(location.getX(), location.getY()), location,
                        getLocationALabel(location), getLocationBLabel(location),
                        String.valueOf(customCount), tagColor,
                        project.getProjectId());
            }
        }
    }

    /**
     * Returns either a "#aarrggbb" string or the key "ncr", and stores it in tagColor. Located
     * with no items gives grey; with items and a status of "no action required" or "closed" gives
     * grey; with items otherwise gives "ncr"; unlocated with no items gives red.
     */
    private String tagColor(SnagLocation location, boolean val) {
        String color;
        // val is the hasTag result from the caller.
        if (location.isLocated() && !val) {
            color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.grey_tag_color));
        } else if (val) {
            // The status is compared against string resources, so the check follows the current
            // locale's text for those two statuses.
            if (session.getSelectedNcrStatus() != null) {
                if (session.getSelectedNcrStatus().equals(getString(R.string.no_action_required))) {
                    color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.grey_tag_color));
                } else if (session.getSelectedNcrStatus().equals(getString(R.string.closed))) {
                    color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.grey_tag_color));
                } else {
                    color = "ncr";
                }
            } else {
                color = "ncr";
            }
        } else {
            color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.red_tag_color));
        }
        tagColor = color;
        return color;
    }

    /**
     * Inspection present: starts brown, then takes the hold colour for the inspection's reached
     * hold point from tagColorsById, and a "closed" status overrides everything with black. No
     * inspection: grey for a located location, red otherwise.
     */
    @Override
    public String getChecklistColour(Inspection configFr, SnagLocation s, boolean val) {
        String color;

        if (configFr != null) {
            color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.brown_tag_color));
            if (configFr.getHoldPointReached() != 0 || configFr.getHoldPointReached() != -1) {
                // The map is keyed by the reached hold-point value, so a hold point missing from
                // the loaded checklist keeps the brown default.
                ChecklistItem data = tagColorsById.get(configFr.getHoldPointReached());
                if (data != null && data.getHoldColour() != null) {
                    // With val true the "#" becomes "hex_", so "#A1B2C3" is returned as
                    // "hex_A1B2C3"; with val false the hold colour is returned unchanged.
                    color = val ? "" + data.getHoldColour().replace("#", "hex_") : data.getHoldColour();
                }
            }
            // Closed is checked last, so a closed inspection is black whatever its hold colour.
            if (configFr.getStatus().equals("closed"))
                color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.black_tag_color));
        } else {
            color = s.isLocated()
                    ? "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.grey_tag_color))
                    : "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.red_tag_color));
        }
        return color;
    }

    // =========================================================================
    // TAB CHANGE CHECK
    // =========================================================================

    private void checkTabPermission(String text) {
        // Decides whether the tapped tab stays in the same section family as the stored section;
        // if not, filters are reset. The families are To Fix and To Close, In Progress and To Sign
        // Off, Checklist, and the forms tab for NCR or registry.
        boolean canSearch = false;
        // For example, a stored TO_CLOSE with a tap on "To Fix" keeps the filters, while a stored
        // CHECKLIST with a tap on "To Fix" clears them.
        if ((session.getSelectedSnagSection() == AWAITING_FIX ||
                session.getSelectedSnagSection() == TO_CLOSE) && text.equals("To Fix"))
            canSearch = true;

        if ((session.getSelectedSnagSection() == AWAITING_FIX ||
                session.getSelectedSnagSection() == TO_CLOSE) && text.equals("To Close"))
            canSearch = true;

        if ((session.getSelectedSnagSection() == IN_PROGRESS ||
                session.getSelectedSnagSection() == TO_SIGNOFF) && text.equals("In Progress"))
            canSearch = true;

        if ((session.getSelectedSnagSection() == IN_PROGRESS ||
                session.getSelectedSnagSection() == TO_SIGNOFF) && text.equals("To Sign Off"))
            canSearch = true;

        if (session.getSelectedSnagSection() == CHECKLIST && text.equals("Checklist"))
            canSearch = true;

        // The forms tab is matched by ncrTabTitle, the title given at creation; the tab's own text
        // stays that value even when its label view is renamed.
        if (session.getSelectedSnagSection() == NCR && text.equals(ncrTabTitle))
            canSearch = true;

        if (session.getSelectedSnagSection() == REGISTRY && text.equals(ncrTabTitle))
            canSearch = true;

        // Switching to a tab of another section clears the filters
        if (!canSearch) {
            // Filters from another section are cleared so they do not empty the new section's
            // view.
            FilterLabels.resetFilters(getActivity());
        }
    }

    // =========================================================================
    // FLOOR PLAN NAVIGATION
    // =========================================================================

    private void showToolbarButtons() {
        // Key and filter buttons and the seek bar are shown in every section; copy mode hides them
        // again in updateTabModeButtons.
        if (snagState == CHECKLIST) {
            filterTabButton.setVisibility(View.VISIBLE);
            keyButton.setVisibility(View.VISIBLE);
        } else {
            keyButton.setVisibility(View.VISIBLE);
            filterTabButton.setVisibility(View.VISIBLE);
        }
        tagScalingSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the local file from the downloaded-plan record whose key is the plan's download
     * URL: the plans directory plus the stored file name. Returns null when either the record or
     * the directory is missing.
     */
    private String getFloorPlanImagePath() {
        String planUrl = floorPlan.getPlanDownloadUrl();
        // A plan without a download URL cannot be shown, so the user is asked to sync and the host
        // activity is finished.
        if (planUrl == null) {
            Toast.makeText(getActivity(), "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
            requireActivity().finish();
        }
        DownloadedPlan downloadPlanDb = viewModel.getProjectByCode(planUrl);
        File downloadPath = FileUtils.getPlansDir(requireContext());

        if (downloadPlanDb != null && downloadPath != null) {
            return downloadPath.getAbsolutePath() + File.separator + downloadPlanDb.getPlanLocalFileName();
        } else {
            return null;
        }
    }

    /**
     * Clears tags on every call, sets the image once per start, and then checks that the file
     * decodes. Nothing happens while the path is null.
     */
    private void loadPlanImage() {
        if (planImagePath != null) {
            planView.clearTags();
            // After the first call setImage is skipped, so reloading tags for a tab change does
            // not reload the image.
            if (!imageLoaded) {
                planView.setImage(ImageSource.uri(planImagePath));
                // Starts at scale 1 around the image centre; onResume's restoreScale may then move
                // to the saved position.
                planView.setScaleAndCenter(1.0f, getImageCenter());
                // When the last drawn plan differs from the selected one, the saved zoom belongs
                // to another image, so it is zeroed and restoreScale falls back to the centre.
                if (session.getCurrentPlanId() != null) {
                    if (!session.getCurrentPlanId().equals(session.getSelectedPlanId())) {
                        session.setFloorplanScale(0.0f);
                        session.setFloorplanX(0.0f);
                        session.setFloorplanY(0.0f);
                    }
                }
                imageLoaded = true;
            }
            planView.invalidate();

            // A decode test on one pixel catches corrupt or unreadable files that the plan view
            // would otherwise fail on silently, showing a dialog instead.
            if (!canDecodeFloorPlan()) {
                DialogHelper.showMessage(getActivity(), "Error", "Unable to load floorplan. Please contact your helpdesk");
            }
        }
    }

    /**
     * Opens a Skia region decoder on the file URI and decodes the top-left 1x1 pixel at sample
     * size 1. Any exception returns false; a successful decode returns true.
     */
    private boolean canDecodeFloorPlan() {
        Bitmap bitmap;
        try {
            // Region decoding reads only the requested rectangle, so the test stays cheap even for
            // large plans.
            ImageRegionDecoder decoder = new SkiaImageRegionDecoder();
            decoder.init(getActivity(), Uri.parse("file://" + planImagePath));
            bitmap = decoder.decodeRegion(new Rect(0, 0, 1, 1), 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The test bitmap is recycled at once; a failure there is only logged and still returns
        // true, because decoding worked.
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fades out the previous-plan arrow.
     */
    @Override
    public void hideActions() {
        fadeOutButton(previousFloorplanButton);
    }

    /**
     * Fades in the previous-plan arrow.
     */
    private void fadeInPreviousButton() {
        fadeInButton(previousFloorplanButton);
    }

    /**
     * Fades out the next-plan arrow.
     */
    @Override
    public void onActionsHidden() {
        fadeOutButton(nextFloorplanButton);
    }

    /**
     * Fades in the next-plan arrow.
     */
    private void fadeInNextButton() {
        fadeInButton(nextFloorplanButton);
    }

    /**
     * Rebuilds the navigation list from current data and filters, then opens the plan after this
     * one. The list type follows the same role split as loadDefaultValues.
     */
    private void showNextFloorPlan() {
        if (session.hasFullAccess() || session.isRoleNine()) {
            // Return value unused: the builder assigns planListItems itself, which the show
            // methods read.
            buildChecklistList();
            showFirstChecklistFloorPlan();
        } else {
            buildFloorPlanList();
            showFirstSnagFloorPlan();
        }
    }

    /**
     * Same rebuild as the next direction, then steps back through the list.
     */
    private void showPreviousFloorPlan() {
        if (session.hasFullAccess() || session.isRoleNine()) {
            buildChecklistList();
            selectPreviousChecklistFloorPlan();
        } else {
            buildFloorPlanList();
            selectPreviousSnagFloorPlan();
        }
    }

    // =========================================================================
    // FLOOR PLAN LOAD / DISPLAY
    // =========================================================================

    private List<Object> buildChecklistList() {
        // Builds a flat list where each plan group appears once as its name String and each
        // ungrouped plan appears as itself, sorted by name.
        planListItems = new ArrayList<>();
        // The empty string is passed as the group argument to the attachment query.
        checklistFloorPlans = viewModel.getAttachments(project.getProjectId(), "");

        // For example, plans "A2" and "B1" in group "Level 1" plus ungrouped "Basement" give two
        // entries, "Basement" and "Level 1".
        for (int i = 0; i < checklistFloorPlans.size(); i++) {
            DrawingPlan plan = checklistFloorPlans.get(i);
            // contains uses String equality, so a group is added only once however many of its
            // plans are listed.
            if (plan.getPlanGroup() != null) {
                String group = plan.getPlanGroup();
                if (planListItems.size() > 0) {
                    if (!planListItems.contains(group)) {
                        planListItems.add(group);
                    }
                } else {
                    planListItems.add(group);
                }
            } else {
                // Ungrouped plans go in as DrawingPlan objects, which is why later code checks
                // instanceof String to tell the two kinds apart.
                planListItems.add(plan);
            }
        }

        // Groups and plans are sorted together by their names with String.compareTo, which is
        // case-sensitive, so "Zone" sorts before "annex".
        Collections.sort(planListItems, new Comparator<Object>() {
            public int compare(Object m1, Object m2) {
                String s1 = m1 instanceof String ? (String) m1 : ((DrawingPlan) m1).getPlanName();
                String s2 = m2 instanceof String ? (String) m2 : ((DrawingPlan) m2).getPlanName();
                return s1.compareTo(s2);
            }
        });

        return planListItems;
    }

    /**
     * Builds the snag navigation list from filtered per-plan counts. Grouped plans merge into one
     * record named after the group, with the counts summed; records are then sorted by name.
     */
    private List<Map<String, Object>> buildFloorPlanList() {
        floorPlanGroups = new ArrayList<>();

        // The session's day offsets become the date window applied to the snag query.
        Date minDate = DateUtils.minDaysToDate(session.getMinDays());
        Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
        // Each row holds a DrawingPlan under "FLOORPLAN" and its matching snag count under
        // "COUNT".
        snagFloorPlans = viewModel.getPhotoRows(
                project.getProjectId(), session.getSelectedSnagSection(),
                session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage(), minDate, maxDate, session.getSelectedCategory(),
                session.isRoleNine(), session.isClientItems(), session.getSelectedCategory2(),
                project.getUserRole(), session.isChecklistNorbenixOnly(),
                session.getChecklistNorbenixOnlyChecklistId());

        // For example, plan A (group "L1", 2 items), plan B ("L1", 3) and ungrouped C (1) give
        // {"L1", 5} and {C, 1}.
        for (int i = 0; i < snagFloorPlans.size(); i++) {
            Map<String, Object> record = null;
            DrawingPlan plan = (DrawingPlan) snagFloorPlans.get(i).get("FLOORPLAN");
            Integer val = (Integer) snagFloorPlans.get(i).get("COUNT");
            int count = val != null ? val : 0;
            // A missing count counts as 0, so a group record can exist with a total of zero.
            if (plan != null && plan.getPlanGroup() != null) {
                String group = plan.getPlanGroup();
                if (floorPlanGroups.size() > 0) {
                    boolean hasGroup = false;
                    for (Map<String, Object> map : floorPlanGroups) {
                        // containsValue checks every value of the record, so a record matches when
                        // its "FLOORPLAN" value equals the group name.
                        if (map.containsValue(group)) {
                            int groupCount = 0;
                            Integer val2 = (Integer) map.get("COUNT");
                            if (val2 != null) groupCount = val2;
                            groupCount += count;
                            map.put("FLOORPLAN", group);
                            map.put("COUNT", groupCount);
                            hasGroup = true;
                        }
                    }
                    if (!hasGroup) {
                        record = new HashMap<>();
                        record.put("FLOORPLAN", group);
                        record.put("COUNT", count);
                        floorPlanGroups.add(record);
                    }
                } else {
                    record = new HashMap<>();
                    record.put("FLOORPLAN", group);
                    record.put("COUNT", count);
                    floorPlanGroups.add(record);
                }
            } else {
                // Rows with no plan object are dropped, so they never appear as navigation
                // entries.
                record = new HashMap<>();
                if (plan != null) {
                    record.put("FLOORPLAN", plan);
                    record.put("COUNT", count);
                    floorPlanGroups.add(record);
                }
            }
        }

        // Group names and plan names are compared in one ordering, as in buildChecklistList.
        Collections.sort(floorPlanGroups, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> m1, Map<String, Object> m2) {
                String name1 = null;
                String name2 = null;

                if (m1.get("FLOORPLAN") instanceof String) {
                    name1 = (String) m1.get("FLOORPLAN");
                } else {
                    DrawingPlan floorPlan1 = (DrawingPlan) m1.get("FLOORPLAN");
                    if (floorPlan1 != null)
                        name1 = floorPlan1.getPlanName();
                }

                if (m2.get("FLOORPLAN") instanceof String) {
                    name2 = (String) m2.get("FLOORPLAN");
                } else {
                    DrawingPlan floorPlan2 = (DrawingPlan) m2.get("FLOORPLAN");
                    if (floorPlan2 != null)
                        name2 = floorPlan2.getPlanName();
                }

                // A record without a name compares equal to everything, which leaves it near its
                // original position.
                if (name1 == null || name2 == null) {
                    return 0;
                }

                return name1.compareTo(name2);
            }
        });
        return floorPlanGroups;
    }

    /**
     * Starts from the current plan and opens the entry after it. For an ungrouped plan the index
     * is one past its own entry; for a grouped plan it is the group's own entry, and
     * showChecklistFloorPlan then steps within the group.
     */
    private void showFirstChecklistFloorPlan() {
        currentFloorPlanIndex = 0;
        currentSubIndex = 0;

        // If the plan's name is not in the list, the index stays 0 and the first entry is opened.
        if (floorPlan.getPlanGroup() == null) {
            for (int i = 0; i < planListItems.size(); i++) {
                if (!(planListItems.get(i) instanceof String)) {
                    if (((DrawingPlan) planListItems.get(i)).getPlanName().equals(floorPlan.getPlanName())) {
                        // The +1 targets the next entry: for the current plan at index 4, index 5
                        // is opened.
                        currentFloorPlanIndex = i + 1;
                        break;
                    }
                }
            }
        } else {
            // indexOf finds the group's String entry, since groups appear once by name.
            String group = floorPlan.getPlanGroup();
            currentFloorPlanIndex = planListItems.indexOf(group);
        }

        // When the current plan is last, the index equals the list size and nothing opens.
        if (currentFloorPlanIndex <= planListItems.size() - 1) {
            showChecklistFloorPlan();
        }
    }

    /**
     * Snag counterpart of showFirstChecklistFloorPlan over floorPlanGroups.
     */
    private void showFirstSnagFloorPlan() {
        currentFloorPlanIndex = 0;
        currentSubIndex = 0;
        // A grouped plan resolves to its group's record without +1, so showSnagFloorPlan can
        // search for the next plan inside the group.
        if (floorPlan.getPlanGroup() != null) {
            for (int i = 0; i < floorPlanGroups.size(); i++) {
                if (floorPlanGroups.get(i).get("FLOORPLAN") instanceof String) {
                    String group = (String) floorPlanGroups.get(i).get("FLOORPLAN");
                    if (group != null && group.equals(floorPlan.getPlanGroup())) {
                        currentFloorPlanIndex = i;
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < floorPlanGroups.size(); i++) {
                if (!(floorPlanGroups.get(i).get("FLOORPLAN") instanceof String)) {
                    DrawingPlan floorPlan1 = (DrawingPlan) floorPlanGroups.get(i).get("FLOORPLAN");
                    if (floorPlan1 != null && floorPlan1.getPlanName().equals(floorPlan.getPlanName())) {
                        // An ungrouped plan moves one past its own record, which is the next
                        // entry.
                        currentFloorPlanIndex = i + 1;
                        break;
                    }
                }
            }
        }

        // Past the end means the current plan is last, so nothing is opened.
        if (currentFloorPlanIndex <= floorPlanGroups.size() - 1) {
            showSnagFloorPlan();
        }
    }

    /**
     * Mirror of showFirstChecklistFloorPlan: an ungrouped plan targets the entry before it, and a
     * grouped plan targets its own group, where showLastChecklistFloorPlan finds the plan before
     * the current one.
     */
    private void selectPreviousChecklistFloorPlan() {
        currentFloorPlanIndex = 0;
        currentSubIndex = 0;

        if (floorPlan.getPlanGroup() == null) {
            for (int i = 0; i < planListItems.size(); i++) {
                if (!(planListItems.get(i) instanceof String)) {
                    if (((DrawingPlan) planListItems.get(i)).getPlanName().equals(floorPlan.getPlanName())) {
                        // The -1 targets the previous entry; for the first entry it becomes -1 and
                        // the check below stops navigation.
                        currentFloorPlanIndex = i - 1;
                        break;
                    }
                }
            }
        } else {
            // indexOf returns -1 when the group is not in the list, which the check below also
            // treats as the start.
            String group = floorPlan.getPlanGroup();
            currentFloorPlanIndex = planListItems.indexOf(group);
        }

        // Only a real index is opened.
        if (currentFloorPlanIndex >= 0) {
            showLastChecklistFloorPlan();
        }
    }

    /**
     * Snag counterpart of selectPreviousChecklistFloorPlan over floorPlanGroups.
     */
    private void selectPreviousSnagFloorPlan() {
        currentFloorPlanIndex = 0;
        currentSubIndex = 0;
        // A grouped plan resolves to its group's record so showLastSnagFloorPlan can search inside
        // the group.
        if (floorPlan.getPlanGroup() != null) {
            for (int i = 0; i < floorPlanGroups.size(); i++) {
                if (floorPlanGroups.get(i).get("FLOORPLAN") instanceof String) {
                    String group = (String) floorPlanGroups.get(i).get("FLOORPLAN");
                    if (group != null && group.equals(floorPlan.getPlanGroup())) {
                        currentFloorPlanIndex = i;
                        currentSubIndex = i;
                    }
                }
            }
        } else {
            for (int i = 0; i < floorPlanGroups.size(); i++) {
                if (!(floorPlanGroups.get(i).get("FLOORPLAN") instanceof String)) {
                    DrawingPlan floorPlan1 = (DrawingPlan) floorPlanGroups.get(i).get("FLOORPLAN");
                    if (floorPlan1 != null && floorPlan1.getPlanName().equals(floorPlan.getPlanName())) {
                        // The previous record, or -1 when the current plan is first.
                        currentFloorPlanIndex = i - 1;
                        break;
                    }
                }
            }
        }

        // A negative index means there is no previous plan.
        if (currentFloorPlanIndex >= 0) {
            showLastSnagFloorPlan();
        }
    }

    /**
     * Opens the plan at currentFloorPlanIndex. A group entry is expanded to its plans, and the one
     * after the current plan (or the group's first plan) is opened.
     */
    private void showChecklistFloorPlan() {
        Object v = planListItems.get(currentFloorPlanIndex);

        // A String entry is a group name, so its plans must be fetched before one can be opened.
        if (v instanceof String) {
            currentSubIndex = 0;
            String fp = (String) planListItems.get(currentFloorPlanIndex);
            // Replaces checklistFloorPlans with just this group's plans; the sub index below
            // refers to this list.
            checklistFloorPlans = viewModel.getDrawingAttachments(project.getProjectId(), fp);

            if (checklistFloorPlans.size() > 0) {
                for (int i = 0; i < checklistFloorPlans.size(); i++) {
                    DrawingPlan plan = checklistFloorPlans.get(i);
                    if (plan.getPlanName().equals(floorPlan.getPlanName())) {
                        // Sub index one past the current plan, so the next plan in the group
                        // opens; with the current plan last, showNextChecklistFloorPlan moves on
                        // to the next top-level entry.
                        currentSubIndex = i + 1;
                        break;
                    }
                }
                // An empty group opens nothing, because this call is inside the size check.
                showNextChecklistFloorPlan();
            }
        } else {
            // A plain plan entry is opened directly through the host.
            DrawingPlan plan = (DrawingPlan) planListItems.get(currentFloorPlanIndex);
            // The arrow image is cleared and the spinner shown until the host replaces this
            // fragment with the new plan.
            nextFloorplanButton.setImageDrawable(null);
            nextProgressBar.setVisibility(View.VISIBLE);
            projectPlanListActions.openPlan(project.getProjectId(), plan, false);
        }
    }

    /**
     * Snag counterpart of showChecklistFloorPlan. The group's plans come from the same filters as
     * the main list, so only plans that have matching norbenix are visited.
     */
    private void showSnagFloorPlan() {
        // The record's "FLOORPLAN" value is either a group name or a DrawingPlan.
        Object v = floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");

        if (v instanceof String) {
            currentSubIndex = 0;
            String fp = (String) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
            Date minDate = DateUtils.minDaysToDate(session.getMinDays());
            Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
            snagFloorPlans = viewModel.getStatusRows(
                    fp, project.getProjectId(), session.getSelectedSnagSection(),
                    session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                    session.getSelectedPackage(), minDate, maxDate,
                    session.getSelectedCategory(), session.isRoleNine(),
                    session.isClientItems(), session.getSelectedCategory2(),
                    project.getUserRole(), session.isChecklistNorbenixOnly(),
                    session.getChecklistNorbenixOnlyChecklistId());

            // An empty group result opens nothing.
            if (snagFloorPlans.size() > 0) {
                for (int i = 0; i < snagFloorPlans.size(); i++) {
                    DrawingPlan plan = (DrawingPlan) snagFloorPlans.get(i).get("FLOORPLAN");
                    if (plan != null && plan.getPlanName().equals(floorPlan.getPlanName())) {
                        currentSubIndex = i + 1;
                        break;
                    }
                }
                showNextSnagFloorPlan();
            }
        } else {
            // Guards the index before reading the record.
            if (currentFloorPlanIndex < floorPlanGroups.size()) {
                DrawingPlan plan = (DrawingPlan) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
                nextFloorplanButton.setImageDrawable(null);
                nextProgressBar.setVisibility(View.VISIBLE);
                projectPlanListActions.openPlan(project.getProjectId(), plan, false);
            }
        }
    }

    /**
     * Opens the plan at currentSubIndex in the expanded group or, once past its end, the following
     * top-level entry. For example, with three plans in the group and currentSubIndex 3, the next
     * entry is used.
     */
    private void showNextChecklistFloorPlan() {
        // The sub index is past the group's last plan, so the group is finished.
        if (currentSubIndex >= checklistFloorPlans.size()) {
            // Moving on can recurse through showChecklistFloorPlan when the next entry is another
            // group.
            currentFloorPlanIndex++;
            if (currentFloorPlanIndex < planListItems.size()) {
                if (planListItems.get(currentFloorPlanIndex) instanceof String) {
                    showChecklistFloorPlan();
                } else {
                    DrawingPlan plan = (DrawingPlan) planListItems.get(currentFloorPlanIndex);
                    nextFloorplanButton.setImageDrawable(null);
                    nextProgressBar.setVisibility(View.VISIBLE);
                    projectPlanListActions.openPlan(project.getProjectId(), plan, false);
                }
            }
        } else {
            // Still inside the group: open the plan at the sub index.
            DrawingPlan plan = checklistFloorPlans.get(currentSubIndex);
            nextFloorplanButton.setImageDrawable(null);
            nextProgressBar.setVisibility(View.VISIBLE);
            projectPlanListActions.openPlan(project.getProjectId(), plan, false);
        }
    }

    /**
     * Snag counterpart of showNextChecklistFloorPlan over snagFloorPlans and floorPlanGroups.
     */
    private void showNextSnagFloorPlan() {
        // Past the end of the expanded group, so the next record is used; past the last record,
        // nothing happens.
        if (currentSubIndex >= snagFloorPlans.size()) {
            currentFloorPlanIndex++;
            if (currentFloorPlanIndex < floorPlanGroups.size()) {
                if (floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN") instanceof String) {
                    showSnagFloorPlan();
                } else {
                    DrawingPlan plan = (DrawingPlan) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
                    nextFloorplanButton.setImageDrawable(null);
                    nextProgressBar.setVisibility(View.VISIBLE);
                    projectPlanListActions.openPlan(project.getProjectId(), plan, false);
                }
            }
        } else {
            DrawingPlan plan = (DrawingPlan) snagFloorPlans.get(currentSubIndex).get("FLOORPLAN");
            nextFloorplanButton.setImageDrawable(null);
            nextProgressBar.setVisibility(View.VISIBLE);
            projectPlanListActions.openPlan(project.getProjectId(), plan, false);
        }
    }

    /**
     * Opens the plan before the current one within a group, or the entry itself when it is a plain
     * plan.
     */
    private void showLastChecklistFloorPlan() {
        if (planListItems.get(currentFloorPlanIndex) instanceof String) {
            currentSubIndex = 0;
            String fp = (String) planListItems.get(currentFloorPlanIndex);
            checklistFloorPlans = viewModel.getDrawingAttachments(project.getProjectId(), fp);

            if (checklistFloorPlans.size() > 0) {
                // Default is the group's last plan, used when stepping back into a group from the
                // entry after it.
                currentSubIndex = checklistFloorPlans.size() - 1;
                for (int i = checklistFloorPlans.size() - 1; i >= 0; i--) {
                    DrawingPlan plan = checklistFloorPlans.get(i);
                    if (plan.getPlanName().equals(floorPlan.getPlanName())) {
                        // When the current plan is in this group, the one before it is chosen. For
                        // plans [P0, P1, P2] with P1 current, P0 opens; with P0 current the index
                        // becomes -1, and showPreviousChecklistItem moves to the previous
                        // top-level entry.
                        currentSubIndex = i - 1;
                        break;
                    }
                }
                // The search runs from the end of the list, so the last plan with a matching name
                // decides.
                showPreviousChecklistItem();
            }
        } else {
            // A plain plan entry opens directly, with the previous arrow cleared and its spinner
            // shown.
            DrawingPlan plan = (DrawingPlan) planListItems.get(currentFloorPlanIndex);
            previousFloorplanButton.setImageDrawable(null);
            previousProgressBar.setVisibility(View.VISIBLE);
            projectPlanListActions.openPlan(project.getProjectId(), plan, false);
        }
    }

    /**
     * Snag counterpart of showLastChecklistFloorPlan.
     */
    private void showLastSnagFloorPlan() {
        Object v = floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");

        if (v instanceof String) {
            currentSubIndex = 0;
            String fp = (String) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
            Date minDate = DateUtils.minDaysToDate(session.getMinDays());
            Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
            snagFloorPlans = viewModel.getStatusRows(
                    fp, project.getProjectId(), session.getSelectedSnagSection(),
                    session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                    session.getSelectedPackage(), minDate, maxDate,
                    session.getSelectedCategory(), session.isRoleNine(),
                    session.isClientItems(), session.getSelectedCategory2(),
                    project.getUserRole(), session.isChecklistNorbenixOnly(),
                    session.getChecklistNorbenixOnlyChecklistId());

            if (snagFloorPlans.size() > 0) {
                // Defaults to the group's last plan when the current plan is not inside it.
                currentSubIndex = snagFloorPlans.size() - 1;
                for (int i = snagFloorPlans.size() - 1; i >= 0; i--) {
                    DrawingPlan plan = (DrawingPlan) snagFloorPlans.get(i).get("FLOORPLAN");
                    if (plan != null && plan.getPlanName().equals(floorPlan.getPlanName())) {
                        // The plan before the current one; -1 when the current plan is the group's
                        // first.
                        currentSubIndex = i - 1;
                        break;
                    }
                }
                showPreviousSnagItem();
            }
        } else {
            // Guards the index before reading the record.
            if (currentFloorPlanIndex < floorPlanGroups.size()) {
                DrawingPlan plan = (DrawingPlan) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
                previousFloorplanButton.setImageDrawable(null);
                previousProgressBar.setVisibility(View.VISIBLE);
                projectPlanListActions.openPlan(project.getProjectId(), plan, false);
            }
        }
    }

    /**
     * A negative sub index leaves the group for the previous record, which may recurse into
     * another group; otherwise the plan at the sub index is opened.
     */
    private void showPreviousSnagItem() {
        // Before the start of the group, so the group is finished going backwards.
        if (currentSubIndex < 0) {
            currentFloorPlanIndex--;
            if (currentFloorPlanIndex >= 0) {
                if (floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN") instanceof String) {
                    showLastSnagFloorPlan();
                } else {
                    DrawingPlan plan = (DrawingPlan) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
                    previousFloorplanButton.setImageDrawable(null);
                    previousProgressBar.setVisibility(View.VISIBLE);
                    projectPlanListActions.openPlan(project.getProjectId(), plan, false);
                }
            }
        } else {
            // Still inside the group: open the plan at the sub index.
            DrawingPlan plan = (DrawingPlan) snagFloorPlans.get(currentSubIndex).get("FLOORPLAN");
            previousFloorplanButton.setImageDrawable(null);
            previousProgressBar.setVisibility(View.VISIBLE);
            projectPlanListActions.openPlan(project.getProjectId(), plan, false);
        }
    }

    /**
     * Checklist counterpart of showPreviousSnagItem over planListItems and checklistFloorPlans.
     */
    private void showPreviousChecklistItem() {
        // Before the start of the group: step back one top-level entry; at index -1 nothing opens.
        if (currentSubIndex < 0) {
            currentFloorPlanIndex--;
            if (currentFloorPlanIndex >= 0) {
                if (planListItems.get(currentFloorPlanIndex) instanceof String) {
                    showLastChecklistFloorPlan();
                } else {
                    DrawingPlan plan = (DrawingPlan) planListItems.get(currentFloorPlanIndex);
                    previousFloorplanButton.setImageDrawable(null);
                    previousProgressBar.setVisibility(View.VISIBLE);
                    projectPlanListActions.openPlan(project.getProjectId(), plan, false);
                }
            }
        } else {
            DrawingPlan plan = checklistFloorPlans.get(currentSubIndex);
            previousFloorplanButton.setImageDrawable(null);
            previousProgressBar.setVisibility(View.VISIBLE);
            projectPlanListActions.openPlan(project.getProjectId(), plan, false);
        }
    }

    /**
     * Snag loader entry: fills allLocationTags for this plan before drawing either form.
     */
    private void loadSnagTagsOrPinpoints() {
        allLocationTags = viewModel.getCachedByKey(floorPlan.getId());
        AppLog.logEvent(logTag, "loadSnagTagsOrPinpoints: " + session.getSelectedPlanToggleMode());
        // Only SHOW_ALL_TAGS and PINPOINT draw anything; any other toggle leaves the plan empty.
        TagDisplayMode toggleSame1 = session.getSelectedPlanToggleMode();
        if (toggleSame1 == SHOW_ALL_TAGS) {
            loadSnagTags();
        } else if (session.getSelectedPlanToggleMode() == PINPOINT) {
            loadSnagPinpoints();
        }
    }

    /**
     * Draws per-location snag counts from two queries that differ only in the "1" and "0"
     * argument. Whether a location counts as having items depends on the tag mode.
     */
    private void loadSnagTags() {
        // The session's day offsets give the date window, shared with the snag pinpoint and
        // navigation queries.
        Date minDate = DateUtils.minDaysToDate(session.getMinDays());
        Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
        // Counts keyed by location id for the "1" argument.
        activeSnagCounts = viewModel.getUserCounts(
                project.getProjectId(), "1", session.getSelectedSnagSection(),
                session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage(), session.getSelectedCategory(),
                false, floorPlan.getPlanId(), minDate, maxDate, session.isRoleNine(),
                session.isClientItems(), session.getSelectedCategory2(), project.getUserRole(),
                session.isChecklistNorbenixOnly());
        // Counts keyed by location id for the "0" argument.
        inactiveSnagCounts = viewModel.getUserCounts(
                project.getProjectId(), "0", session.getSelectedSnagSection(),
                session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage(), session.getSelectedCategory(),
                false, floorPlan.getPlanId(), minDate, maxDate, session.isRoleNine(),
                session.isClientItems(), session.getSelectedCategory2(), project.getUserRole(),
                session.isChecklistNorbenixOnly());

        // Each location's counts are read once; missing keys stay 0.
        for (SnagLocation location : allLocationTags.values()) {
            int inactiveCount = 0;
            if (inactiveSnagCounts.get(location.getId()) != null) {
                Integer val = inactiveSnagCounts.get(location.getId());
                if (val != null) inactiveCount += val;
            }

            int activeCount = 0;
            if (activeSnagCounts.get(location.getId()) != null) {
                Integer val = activeSnagCounts.get(location.getId());
                if (val != null) activeCount += val;
            }

            // Outside normal tag mode only the "0" counts decide
            int tagCount = 0;
            // Outside normal tag mode only the "0" counts decide. A location with "1"=2 and "0"=0
            // is then empty and hidden under filters, though its label would read "2 (0)".
            if (tagMode != TagModeNormal) {
                if (inactiveSnagCounts.get(location.getId()) != null) {
                    Integer val = inactiveSnagCounts.get(location.getId());
                    if (val != null) tagCount += val;
                }
            } else {
                // Normal mode adds both counts, so 2 and 3 give a tagCount of 5.
                tagCount += activeCount + inactiveCount;
            }

            boolean hasTag = tagCount > 0;

            // A location with items gets the section key colour; an empty one gets grey or red.
            if (hasTag) {
                tagColor = tagColorForPlanMode(location, false);
            } else {
                tagColor = tagColorForPlanMode(location, true);
                // Empty locations are skipped for role-three users or when any snag filter is set,
                // leaving only locations that have matching items.
                if (session.isRoleThree() || hasFilterFlags())
                    continue;
            }
            planView.addTag(
                    new PointF(location.getX(), location.getY()), location,
                    getLocationALabel(location),
                    getLocationBLabel(location),
                    buildCountLabel(location),
                    tagColor, project.getProjectId());
        }
    }

    /**
     * Returns whether the view model reports any checklist filter set. Callers use it to skip
     * locations that have no inspections.
     */
    private boolean hasNoTagsForPlan() {
        return viewModel.hasAnyFilter(
                session.getSelectedOriginator(), session.isMyItemsOnly(),
                session.getSelectedChecklistHoldPoint(), session.isReadyToComplete(),
                session.getSelectedSubcontractor());
    }

    /**
     * Located and empty gives grey; having items gives the registry badge colour; unlocated and
     * empty gives red. Each result is "#" plus the colour int in hex.
     */
    private String tagColorForOpenClosed(SnagLocation location, boolean hasTag) {
        String color;
        if (location.isLocated() && !hasTag) {
            color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.grey_tag_color));
        } else if (hasTag) {
            color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.registry_badge_color));
        } else {
            color = "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.red_tag_color));
        }
        return color;
    }

    /**
     * Empty locations get grey or red colour strings; non-empty ones get a key named after the
     * snag section, such as "awaitingFix". Sections without a key return null.
     */
    private String tagColorForPlanMode(SnagLocation location, boolean noItems) {
        String color = null;
        // noItems is the inverse of hasTag from loadSnagTags.
        if (noItems) {
            color = location.isLocated()
                    ? "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.grey_tag_color))
                    : "#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.red_tag_color));
        } else if (snagState == AWAITING_FIX) {
            // A key string instead of "#" hex: the plan view receives it as the colour argument.
            color = "awaitingFix";
        } else if (snagState == TO_CLOSE) {
            color = "toClose";
        } else if (snagState == IN_PROGRESS) {
            color = "inProgress";
        } else if (snagState == TO_SIGNOFF) {
            color = "toSignoff";
        }
        return color;
    }

    /**
     * Builds the "active (inactive)" label from the "1" and "0" maps. For example, 2 and 5 give "2
     * (5)"; missing entries count as 0.
     */
    private String buildCountLabel(SnagLocation location) {
        int activeCount = 0;
        if (activeSnagCounts.get(location.getId()) != null) {
            Integer val = activeSnagCounts.get(location.getId());
            if (val != null) activeCount += val;
        }
        int inactiveCount = 0;
        if (inactiveSnagCounts.get(location.getId()) != null) {
            Integer val = inactiveSnagCounts.get(location.getId());
            if (val != null) inactiveCount += val;
        }
        // The label always shows both counts, whatever the tag mode that decided visibility.
        return formatCountPair(activeCount, inactiveCount);
    }

    /**
     * Shows every snag matching the current section and filters as its own marker, at its own
     * coordinates or at its location.
     */
    private void loadSnagPinpoints() {
        Date minDate = DateUtils.minDaysToDate(session.getMinDays());
        Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
        // The comma list names the columns the query is asked for, and the long argument list
        // repeats the filters used by the count queries, so pinpoints and tags show the same
        // items.
        List<Snag> norbenix = viewModel.queryItemsPaged(
                project.getProjectId(), session.getSelectedSnagSection(), null, null,
                null, null, session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage(), null,
                "locationA,locationB,locationC,locationD,planX,planY", null,
                session.getSelectedCategory(), session.isProjectOffline(project.getProjectId()), false,
                floorPlan.getPlanId(), minDate, maxDate, session.isRoleNine(),
                session.isClientItems(), null, session.getSelectedCategory2(),
                project.getUserRole(), true, session.isChecklistNorbenixOnly(),
                session.getChecklistNorbenixOnlyChecklistId());

        planView.setPlanImagePath(planImagePath);
        planView.setAllLocationTagsLocMap(this.allLocationTags);

        // One marker per snag; the hasPosition flag tells the plan view whether plan coordinates
        // exist.
        List<TagMarker> planItems = new ArrayList<>();
        for (Snag s : norbenix) {
            TagMarker pendingItem = new TagMarker(TagMarker.TagType.SNAG, s,
                    s.hasPosition(), s.getPlanX(), s.getPlanY(), s.isUploaded(),
                    s.getLocationA(), s.getLocationB(), s.getLocationC(),
                    s.getLocationD(), s.getProjectId());
            planItems.add(pendingItem);
        }
        planView.setPlanItems(planItems);
    }

    // =========================================================================
    // FILTER BUTTON
    // =========================================================================

    private void updateFilterButton() {
        // Label text comes from every active filter, so the button shows the current filtering.
        setFilterButtonText(buildFilterLabel());
    }

    /**
     * Upper-cases the label for display and colours it: black when the label is exactly "Filters",
     * otherwise the filter colour. The check uses the text as passed, before upper-casing.
     */
    private void setFilterButtonText(String inText) {
        filterTabButton.setText(inText.toUpperCase(Locale.getDefault()));
        if (inText.equals("Filters")) {
            filterTabButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            filterTabButton.setTextColor(getResources().getColor(R.color.filter));
        }
    }

    // =========================================================================
    // ROLE-SPECIFIC HELPERS
    // =========================================================================

    private int checklistTabIndex() {
        // Must match addTabs: the checklist tab is at 1 for role three and at 2 otherwise.
        return session.isRoleThree() ? 1 : 2;
    }

    private int ncrTabIndex() {
        // Forms tab position: 2 for role three, otherwise 3.
        return session.isRoleThree() ? 2 : 3;
    }

    // =========================================================================
    // ADD SNAG / PLAN LIST
    // =========================================================================

    private void openAddSnagPlanList() {
        // The fragment manager may be null when detached; then nothing opens.
        if (getFragmentManager() != null) {
            // Pending commits run first so a list added by a previous tap is visible to the lookup
            // below.
            getFragmentManager().executePendingTransactions();
            if (getFragmentManager().findFragmentByTag("PlanFragment") == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The list fragment is added with only a tag and no container id.
                ft.add(PlanListFragment.newInstance(project.getProjectId()), "AddSnagPlanListFragment");
                ft.commit();
            }
        }
    }

    // =========================================================================
    // TAP TO ADD / TAP TO SELECT PINPOINT
    // =========================================================================

    private void togglePinpointMode() {
        // Flips the session toggle between SHOW_ALL_TAGS and PINPOINT; other values are left as
        // they are.
        TagDisplayMode toggleSame1 = session.getSelectedPlanToggleMode();
        if (toggleSame1 == SHOW_ALL_TAGS) {
            session.setSelectedPlanToggleMode(TagDisplayMode.PINPOINT);
        } else {
            TagDisplayMode toggleSame = session.getSelectedPlanToggleMode();
            if (toggleSame == TagDisplayMode.PINPOINT) {
                session.setSelectedPlanToggleMode(SHOW_ALL_TAGS);
            }
        }
        // Updates the icon and redraws the plan in the new mode.
        updatePinpointButton();
    }

    /**
     * Sets the pinpoint button icon for the current toggle, then reloads the plan. Every call,
     * including the one from refreshPlanMode, therefore clears and redraws all tags.
     */
    private void updatePinpointButton() {
        TagDisplayMode toggleSame1 = session.getSelectedPlanToggleMode();
        // In PINPOINT mode the button shows the bubble icon, and in SHOW_ALL_TAGS mode the
        // tap-to-add-pinpoint icon.
        if (toggleSame1 == TagDisplayMode.PINPOINT) {
            Drawable drawable = TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_bubble);
            pinpointButton.setBackground(drawable);
        } else {
            TagDisplayMode toggleSame = session.getSelectedPlanToggleMode();
            if (toggleSame == SHOW_ALL_TAGS) {
                Drawable drawable = TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_tap_to_add_pinpoint);
                pinpointButton.setBackground(drawable);
            }
        }
        // The reload sits here rather than in refreshPlanMode, so any path that updates this
        // button also redraws.
        loadPlanData();
    }

    // =========================================================================
    // OPEN NCR / REGISTRY
    // =========================================================================

    private void openNcrForms() {
        // Handles a tap on the forms tab. If neither forms nor NCRs are enabled, a message is
        // shown. Otherwise, in the NCR or registry section the forms list dialog opens, and a
        // selected registry, a selected DalroTra or NCR-only mode is reopened directly.
        if (!project.isNcrVisible() && !project.isEformsVisible()) {
            if (project.getEformsName() != null) {
                DialogHelper.showMessage(getActivity(), project.getEformsName() + " and NCRs disabled", project.getEformsName() + " and NCRs are not enabled for this project");
            } else {
                DialogHelper.showMessage(getActivity(), "Forms and NCRs disabled", "Forms and NCRs are not enabled for this project");
            }
        } else {
            // Already in NCR or registry: the chooser opens so the user can switch to another form
            // type.
            if (snagState == NCR || snagState == REGISTRY) {
                app.registry.RegistryFormsFragment.newInstance(floorPlan, project).show(getParentFragmentManager(), "ViewFormsWithTagsListFragment");
            }
            // A registry id takes precedence over a DalroTra id, which takes precedence over
            // NCR-only mode.
            if (session.getSelectedRegistryId() != null) {
                RegistryDefinition registryDef = viewModel.getSiteForCode(session.getSelectedRegistryId());
                if (registryDef != null) {
                    // Coming from another section with no status set, the status defaults to
                    // "open", so only open forms show at first.
                    if (snagState != REGISTRY) {
                        if (session.getSelectedStatus() == null)
                            session.setSelectedStatus("open");
                    }
                    openRegistryList(registryDef.getTitleShort(), session.getSelectedStatus());
                }
            } else if (session.getSelectedDalroTraId() != null) {
                // A stale DalroTra id with no matrix entry opens nothing.
                ProjectForm matrixEntry = viewModel.getMatrixEntry(project.getProjectId(), session.getSelectedDalroTraId());
                if (matrixEntry != null) {
                    if (snagState != REGISTRY) {
                        if (session.getSelectedStatus() == null)
                            session.setSelectedStatus("open");
                    }
                    openRegistryList(matrixEntry.getTitleShort(), session.getSelectedStatus());
                }
            } else if (isNcrOnly()) {
                // NCR-only mode reopens the NCR list without the chooser.
                openNcrList();
            } else {
                app.registry.RegistryFormsFragment.newInstance(floorPlan, project).show(getParentFragmentManager(), "ViewFormsWithTagsListFragment");
            }
        }
    }

    // =========================================================================
    // CHECKLIST
    // =========================================================================

    private void openChecklistList() {
        // Handles a tap on the checklist tab when the project shows inspections; otherwise it
        // shows a disabled message named after the project's inspections label.
        if (project.isInspectionsVisible()) {
            // Inside the checklist section the chooser is shown so another checklist can be
            // picked.
            if (snagState == CHECKLIST) {
                RegistryFormsFragment.newInstance(project.getProjectId(), floorPlan)
                        .show(getParentFragmentManager(), "ViewChecklistAvailableOnPlanListFragment");
            } else if (hasSelectedChecklist()) {
                // A previously selected checklist is reopened directly if it is still cached;
                // otherwise the tap does nothing.
                Checklist checklist = viewModel.loadSiteCache(
                        project.getProjectId(), session.getSelectedChecklistConfigChecklistId());
                if (checklist != null) {
                    openChecklistForItem(checklist);
                }
            } else {
                RegistryFormsFragment.newInstance(project.getProjectId(), floorPlan)
                        .show(getParentFragmentManager(), "ViewChecklistAvailableOnPlanListFragment");
            }
        } else {
            if (project.getInspectionsName() != null) {
                DialogHelper.showMessage(getActivity(),
                        project.getInspectionsName() + " disabled",
                        project.getInspectionsName() + " are not enabled for this project");
            } else {
                DialogHelper.showMessage(getActivity(),
                        "Checklists disabled",
                        "Checklists are not enabled for this project");
            }
        }
    }

    /**
     * -1 marks no selected checklist; refreshTabs writes it when the stored checklist is gone.
     */
    private boolean hasSelectedChecklist() {
        return session.getSelectedChecklistConfigChecklistId() != -1L;
    }

    /**
     * Switches the screen to the given checklist: sets the tab title, selects the checklist tab,
     * stores the section and refreshes.
     */
    public void openChecklistForItem(Checklist checklist) {
        // Puts the checklist's short name on its tab.
        updateChecklistCount(checklist);
        FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Checklist");
        // The tab is selected before the section is stored, so checkTabPermission compares the
        // previous section and clears filters when coming from a snag or forms section.
        TabLayout.Tab tab = tabLayout.getTabAt(checklistTabIndex());
        Objects.requireNonNull(tab).select();
        // Stored after the tab selection, because onTabSelected stores nothing for "Checklist".
        session.setSelectedSnagSection(CHECKLIST);
        refreshPlanMode();
    }

    // =========================================================================
    // OPEN NCR LIST
    // =========================================================================

    public void openNcrList() {
        // The tab label becomes the NCR string resource, set directly on the tab's label view; the
        // tab's own text used for matching is unchanged.
        setNcrTabText();
        FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "NCR");
        // Selecting the forms tab runs onTabSelected, which neither stores a section nor refreshes
        // for this tab.
        TabLayout.Tab tab = tabLayout.getTabAt(ncrTabIndex());
        Objects.requireNonNull(tab).select();
        session.setSelectedSnagSection(NCR);
        // Marks NCR-only mode so refreshTabs and openNcrForms reopen NCRs later.
        setNcrMode(true);
        // Old markers from another form type are removed before the refresh draws NCR data.
        planView.setPlanItems(null);
        refreshPlanMode();
    }

    /**
     * Switches the forms tab to a registry or DalroTra list titled inMessage, with inStatus as the
     * status filter.
     */
    public void openRegistryList(String inMessage, String inStatus) {
        // An empty or null title leaves the previous tab label.
        setTabText(inMessage);
        FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Registry");
        TabLayout.Tab tab = tabLayout.getTabAt(ncrTabIndex());
        Objects.requireNonNull(tab).select();
        session.setSelectedSnagSection(REGISTRY);
        // Registry and NCR-only are exclusive, so NCR mode is turned off here.
        setNcrMode(false);
        // Stored before the refresh so the loaders filter by this status.
        session.setSelectedStatus(inStatus);
        refreshPlanMode();
    }

    // =========================================================================
    // KEY
    // =========================================================================

    private void openKeyFragment() {
        // Opens the key dialog for plans once: the tag lookup after running pending transactions
        // stops a fast double tap from adding two.
        if (getFragmentManager() != null) {
            // Without this, a just-committed key fragment might not be found yet.
            getFragmentManager().executePendingTransactions();
            if (getFragmentManager().findFragmentByTag("keyFragment") == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Added with only a tag, for this project's plan key.
                ft.add(FentaRexDialogFragment.newInstance(DocumentType.PLAN, project.getProjectId()), "keyFragment");
                ft.commit();
            }
        }
    }

    // =========================================================================
    // GPS / LOCATION
    // =========================================================================

    private boolean hasGpsLocations() {
        // Reports whether the current section has at least one item with a GPS position on this
        // plan, using the same queries and filters as the pinpoint loaders. It returns true at the
        // first match and false otherwise.
        boolean hasLocations = false;
        // All four snag sections share the snag query.
        if (session.getSelectedSnagSection() == AWAITING_FIX || session.getSelectedSnagSection() == TO_CLOSE ||
                session.getSelectedSnagSection() == IN_PROGRESS || session.getSelectedSnagSection() == TO_SIGNOFF) {
            Date minDate = DateUtils.minDaysToDate(session.getMinDays());
            Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
            // Same snag query as loadSnagPinpoints, so the GPS check covers the items the plan
            // shows.
            List<Snag> norbenix = viewModel.queryItemsPaged(
                    project.getProjectId(), session.getSelectedSnagSection(),
                    null, null, null, null, session.getSelectedOriginator(),
                    session.getSelectedSubcontractor(), session.getSelectedPackage(),
                    null, "locationA,locationB,locationC,locationD,planX,planY",
                    null, session.getSelectedCategory(), session.isProjectOffline(project.getProjectId()),
                    false, floorPlan.getPlanId(), minDate, maxDate,
                    session.isRoleNine(), session.isClientItems(), null,
                    session.getSelectedCategory2(), project.getUserRole(), true,
                    session.isChecklistNorbenixOnly(), session.getChecklistNorbenixOnlyChecklistId());

            for (Snag s : norbenix) {
                if (snagState != ADD) {
                    // Coordinates are Strings here; null or "0.0" counts as missing, so latitude
                    // "51.5" with longitude "0.0" does not count.
                    if (s.getPosLocLatitude() != null && !s.getPosLocLatitude().equals("0.0")) {
                        if (s.getPosLocLongitude() != null && !s.getPosLocLongitude().equals("0.0")) {
                            return true;
                        }
                    }
                }
            }
        } else if (session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {
            // Checklist items come from the same report query as loadChecklistPinpoints; if the
            // checklist is not cached, none are checked.
            Checklist checklist = viewModel.loadSiteCache(
                    project.getProjectId(), session.getSelectedChecklistConfigChecklistId());
            if (floorPlan != null && checklist != null) {
                List<Inspection> inspections = viewModel.getReportItems(
                        project.getProjectId(), String.valueOf(checklist.getChecklistId()),
                        null, "dateCreatedClientLimit", null, null, null,
                        false, floorPlan.getId(), session.getSelectedOriginator(),
                        session.isReadyToComplete(), session.getSelectedChecklistHoldPoint(),
                        session.getSelectedChecklistHoldPointId(),
                        session.getSelectedSubcontractor());

                // hasLocUsed decides the checklist case.
                for (Inspection s : inspections) {
                    if (s.hasLocUsed()) return true;
                }
            }
        } else if (session.getSelectedSnagSection() == NCR) {
            // Same NCR query as loadNcrPinpoints.
            List<Ncr> ncrs = viewModel.getTagRows(
                    project.getProjectId(), null, null, null, null, session.getSelectedOriginator(),
                    session.getSelectedSubcontractor(), session.getSelectedPackage(),
                    floorPlan.getPlanId(), session.getSelectedNcrStatus());

            for (Ncr s : ncrs) {
                // The NCR case returns true when getHasComments is true for any NCR.
                if (s.getHasComments()) {
                    return true;
                }
            }
        } else if (session.getSelectedSnagSection() == REGISTRY) {
            // A registry id is checked before a DalroTra id, matching openNcrForms.
            if (session.getSelectedRegistryId() != null) {
                // Form fields are keyed by form row id, and only fields with the
                // "special_gpsCaptureEnabled" key are fetched.
                Map<Long, WelsaZaField> formFieldsAll = viewModel.getDrawingTags(
                        project.getProjectId(), "special_gpsCaptureEnabled");
                List<WelsaZa> registryForms = viewModel.getFilteredItems(
                        project.getProjectId(), session.getSelectedRegistryId(),
                        session.getSelectedSubcontractor(), session.getSelectedPackage(),
                        floorPlan.getPlanId(), session.getSelectedOriginator(),
                        session.getSelectedStatus());
                Map<Long, FieldLocation> locationMap = viewModel.getPhotoMarkers(
                        floorPlan.getPlanId());

                // A form counts only if it is placed on this plan and its GPS field has both
                // latitude and longitude non-zero.
                for (WelsaZa s : registryForms) {
                    FieldLocation fieldLocation = locationMap.get(s.getRowId());
                    if (fieldLocation != null) {
                        // Registry forms use numeric coordinates, where 0 means missing.
                        WelsaZaField formField = formFieldsAll.get(s.getRowId());
                        if (formField != null && formField.getFieldGpsLat() != 0 &&
                                formField.getFieldGpsLon() != 0) {
                            return true;
                        }
                    }
                }
            } else if (session.getSelectedDalroTraId() != null) {
                // DalroTra version: the same check, keyed by form id.
                Map<Long, app.form3.WelsaZaField> formFieldsAll = viewModel.getDrawingMap(
                        project.getProjectId(), "special_gpsCaptureEnabled");
                List<app.form3.WelsaZa> hubForms = viewModel.getCommentRows(
                        project.getProjectId(), session.getSelectedDalroTraId(),
                        session.getSelectedSubcontractor(), session.getSelectedPackage(),
                        floorPlan.getPlanId(), session.getSelectedOriginator(),
                        session.getSelectedStatus());
                Map<Long, app.form3.FieldLocation> locationMap = viewModel.getSectionMap(
                        floorPlan.getPlanId());

                // Only forms placed on this plan are checked.
                for (app.form3.WelsaZa s : hubForms) {
                    app.form3.FieldLocation fieldLocation = locationMap.get(s.getId());
                    if (fieldLocation != null) {
                        app.form3.WelsaZaField formField = formFieldsAll.get(s.getId());
                        if (formField != null && formField.getGpsLatitude() != 0 &&
                                formField.getGpsLongitude() != 0) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only when no item matched.
        return hasLocations;
    }

    /**
     * Shows a message naming the current section's item type when there is nothing with GPS to
     * map; sections outside these six show nothing.
     */
    private void showNoGpsMessage() {
        if (session.getSelectedSnagSection() == AWAITING_FIX || session.getSelectedSnagSection() == TO_CLOSE ||
                session.getSelectedSnagSection() == IN_PROGRESS || session.getSelectedSnagSection() == TO_SIGNOFF) {
            DialogHelper.showMessage(getActivity(), "No Norbenix", "There are no norbenix with GPS locations to display");
        } else if (session.getSelectedSnagSection() == CHECKLIST) {
            DialogHelper.showMessage(getActivity(), "No Checklists", "There are no Checklists with GPS locations to display");
        } else if (session.getSelectedSnagSection() == NCR) {
            DialogHelper.showMessage(getActivity(), "No NCRs", "There are no NCRs with GPS locations to display");
        } else if (session.getSelectedSnagSection() == REGISTRY) {
            DialogHelper.showMessage(getActivity(), "No Forms", "There are no Forms with GPS locations to display");
        }
    }

    /**
     * Forms tab, added unselected at the end with ncrTabTitle as both text and tag; its position
     * must match ncrTabIndex.
     */
    private void addNorbenixTab() {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(ncrTabTitle);
        tab.setTag(ncrTabTitle);
        tabLayout.addTab(tab, false);
    }

    /**
     * Checklist tab, added unselected at the end; its position must match checklistTabIndex.
     */
    private void addChecklistTab() {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Checklist");
        tab.setTag("Checklist");
        tabLayout.addTab(tab, false);
    }

    /**
     * To Fix is added as the selected tab, so it is the initial selection for every role except
     * norbenix client.
     */
    private void addToFixTab() {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("To Fix");
        tab.setTag("To Fix");
        tabLayout.addTab(tab, true);
    }

    // =========================================================================
    // MODE / TAB REFRESH
    // =========================================================================

    private void refreshPlanMode() {
        // Central refresh: re-reads the section, repaints the tabs, updates the toolbar and the
        // GPS and pinpoint buttons, reloads the plan through updatePinpointButton, and updates the
        // filter label.
        snagState = session.getSelectedSnagSection();
        // Resets unselected tabs to coloured text first; the next call then fills the selected
        // tab, so the later call wins for the selected one.
        updateTabColors();
        // Fills the selected tab with its section colour and white text.
        updateAllTabColors();
        showToolbarButtons();
        updateGpsButton();
        // Reloads tags or pinpoints for the section just read.
        updatePinpointButton();
        // Runs last, so the label reflects filters as they stand after this refresh.
        updateFilterButton();
    }

    /**
     * Fallback when the selected checklist or registry no longer exists: returns to To Fix with
     * filters cleared and redraws.
     */
    private void resetToAwaitingFix() {
        session.setSelectedSnagSection(AWAITING_FIX);
        snagState = AWAITING_FIX;
        FilterLabels.resetFilters(getActivity());
        selectCurrentTab();
        refreshPlanMode();
    }

    /**
     * For norbenix clients, IN_PROGRESS and TO_SIGNOFF map to 0 and 1. For other roles, TO_CLOSE maps
     * to 1. NCR and registry are not selected here, because refreshTabs reopens them below.
     */
    private void selectCurrentTab() {
        // ADD and AWAITING_FIX both use tab 0.
        if (snagState == ADD) {
            tabLayout.selectTab(tabLayout.getTabAt(0));
        } else if (snagState == AWAITING_FIX) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Awaiting Fix");
            tabLayout.selectTab(tabLayout.getTabAt(0));
        } else if (snagState == TO_CLOSE) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "To Close");
            tabLayout.selectTab(tabLayout.getTabAt(1));
        } else if (snagState == IN_PROGRESS) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "In Progress");
            tabLayout.selectTab(tabLayout.getTabAt(0));
        } else if (snagState == TO_SIGNOFF) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "To Sign Off");
            tabLayout.selectTab(tabLayout.getTabAt(1));
        } else if (snagState == CHECKLIST) {
            FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Checklist");
            tabLayout.selectTab(tabLayout.getTabAt(checklistTabIndex()));
        }
        // Also runs when no tab matched, so stale checklist, registry and DalroTra selections are
        // still checked.
        refreshTabs();
    }

    /**
     * Checks each stored selection against current data. A checklist, registry or DalroTra that
     * still exists has its tab titled and is reopened when it is the current section; a missing
     * one is cleared in the session and the section falls back to To Fix if it depended on it.
     */
    private void refreshTabs() {
        // A null result means the stored checklist is not cached, for example after it was
        // removed.
        Checklist checklist = viewModel.loadSiteCache(
                project.getProjectId(), session.getSelectedChecklistConfigChecklistId());
        if (checklist != null) {
            updateChecklistCount(checklist);
            if (snagState == CHECKLIST) {
                openChecklistForItem(checklist);
            }
        } else {
            // Writes -1 so hasSelectedChecklist reports none from now on.
            session.setSelectedChecklistConfigChecklistId(-1L);
            if (snagState == CHECKLIST) {
                resetToAwaitingFix();
            }
        }

        // The registry is looked up only when an id is stored.
        RegistryDefinition registryDef = session.getSelectedRegistryId() != null
                ? viewModel.getSiteForCode(session.getSelectedRegistryId())
                : null;
        // Only an active registry keeps the tab title and can be reopened.
        if (registryDef != null && registryDef.isRegistryActive()) {
            setTabText(registryDef.getTitleShort());
            if (snagState == REGISTRY) {
                openRegistryList(registryDef.getTitleShort(), session.getSelectedStatus());
            }
        } else {
            // An inactive or missing registry is forgotten.
            session.setSelectedRegistryId(null);
            // REGISTRY falls back only when no DalroTra is selected either, since the DalroTra
            // check below can still reopen the section.
            if (snagState == REGISTRY && session.getSelectedDalroTraId() == null) {
                resetToAwaitingFix();
            }
        }

        // DalroTra selections go through the same check as registries.
        ProjectForm matrixEntry = session.getSelectedDalroTraId() != null
                ? viewModel.getMatrixEntry(project.getProjectId(), session.getSelectedDalroTraId())
                : null;
        if (matrixEntry != null && matrixEntry.isDalroTraActive()) {
            setTabText(matrixEntry.getTitleShort());
            if (snagState == REGISTRY) {
                openRegistryList(matrixEntry.getTitleShort(), session.getSelectedStatus());
            }
        } else {
            // An inactive or missing DalroTra entry is forgotten.
            session.setSelectedDalroTraId(null);
            if (snagState == REGISTRY && session.getSelectedRegistryId() == null) {
                resetToAwaitingFix();
            }
        }

        // NCR-only mode keeps the NCR title and reopens the NCR list when NCR is the section.
        if (isNcrOnly()) {
            setNcrTabText();
            if (snagState == NCR) {
                openNcrList();
            }
        }

        // With no registry, DalroTra or NCR mode, the forms tab label is reset to its original
        // title for the roles that have the tab.
        if ((session.hasFullAccess() || session.isRoleThree()) &&
                !isNcrOnly() && registryDef == null && matrixEntry == null) {
            // Child 0 of the TabLayout is the tab strip, and child 1 of each tab view is taken as
            // its title TextView; the other tab label helpers rely on the same layout.
            LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
            TextView tabTitle = (TextView) ((LinearLayout) viewGroup.getChildAt(ncrTabIndex())).getChildAt(1);
            tabTitle.setText(ncrTabTitle);
        }
    }

    /**
     * Passes every filter value to FilterLabels, which returns the summary shown on the filter
     * button.
     */
    private String buildFilterLabel() {
        return FilterLabels.buildFilterSummary(
                requireContext(),
                project.getProjectId(),
                session.getSelectedOriginator(),
                session.getSelectedSubcontractor(),
                session.getSelectedPackage(),
                session.getSelectedCategory(),
                session.isClientItems(),
                session.getSelectedCategory2(),
                session.isReadyToComplete(),
                session.getSelectedChecklistHoldPoint(),
                session.getSelectedStatus(),
                session.getMinDays(),
                session.getMaxDays(),
                session.getSelectedNcrStatus(),
                session.isChecklistNorbenixOnly(),
                session.getSelectedChecklistNorbenixOnlyChecklistName(),
                session.getChecklistNorbenixOnlyChecklistId());
    }

    /**
     * Attaches the click listener if setupListeners skipped it in ADD, so the GPS button works
     * after the first refresh whatever the section.
     */
    private void updateGpsButton() {
        if (!gpsMappingButton.hasOnClickListeners()) {
            gpsMappingButton.setOnClickListener(this);
        }
        // The tint is reapplied on each refresh.
        Drawable drawable = TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_gps_location);
        gpsMappingButton.setBackground(drawable);
    }

    /**
     * Label text for the first header key, or "" when the plan has no header.
     */
    private String getLocationALabel(SnagLocation location) {
        return locationLabelA != null ? location.getLocationFor(locationLabelA) : "";
    }

    /**
     * Label text for the sub-text key, or "" when the plan has none.
     */
    private String getLocationBLabel(SnagLocation location) {
        return locationLabelB != null ? location.getLocationFor(locationLabelB) : "";
    }

    /**
     * Sums open and closed checklist counts for the location, with missing entries as 0, and
     * formats them as "open (closed)".
     */
    private String buildChecklistCountLabel(SnagLocation location) {
        int openCount = 0;
        if (openChecklistCounts.get(location.getId()) != null) {
            Integer val = openChecklistCounts.get(location.getId());
            if (val != null) openCount += val;
        }
        int closedCount = 0;
        if (closedChecklistCounts.get(location.getId()) != null) {
            Integer val = closedChecklistCounts.get(location.getId());
            if (val != null) closedCount += val;
        }
        // For example, 3 open and 1 closed gives "3 (1)".
        return openCount + " (" + closedCount + ")";
    }

    /**
     * Formats two counts as "first (second)", such as "2 (5)"; used for NCR and snag labels.
     */
    private String formatCountPair(int first, int second) {
        return first + " (" + second + ")";
    }

    /**
     * Same format for registry and DalroTra counts: "open (closed)".
     */
    private String formatOpenClosedPair(int openCount, int closedCount) {
        return openCount + " (" + closedCount + ")";
    }

    // =========================================================================
    // TAB CLICK LISTENER (checklist and forms/NCR tabs)
    // =========================================================================

    private void setTabClickListener(final int index) {
        // Attaches a click handler to the tab view itself, found through the strip's child list,
        // so a tap opens the matching chooser.
        LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
        // The index captured here is compared again inside the handler, so the mapping follows the
        // role at tap time.
        viewGroup.getChildAt(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main users: 2 is the checklist tab and 3 the forms tab. Role three: 1 and 2.
                // Other roles have no handler.
                if (session.hasFullAccess()) {
                    if (index == 2) openChecklistList();
                    else if (index == 3) openNcrForms();
                } else if (session.isRoleThree()) {
                    if (index == 1) openChecklistList();
                    else if (index == 2) openNcrForms();
                }
            }
        });
    }

    // =========================================================================
    // NEXT / PREVIOUS BUTTON VISIBILITY
    // =========================================================================

    @Override
    public void showBasicActions() {
        // Shows the previous and next arrows for the snag navigation list. It locates the current
        // plan's record, expands its group if needed, and fades in only the arrows that lead
        // somewhere.
        if (floorPlanGroups.size() > 0) {
            currentFloorPlanIndex = 0;
            currentSubIndex = 0;

            // Unlike the step methods, no +1 or -1 is applied here: the index is the current
            // plan's own record.
            if (floorPlan.getPlanGroup() != null) {
                for (int i = 0; i < floorPlanGroups.size(); i++) {
                    if (floorPlanGroups.get(i).get("FLOORPLAN") instanceof String) {
                        String group = (String) floorPlanGroups.get(i).get("FLOORPLAN");
                        if (group != null && group.equals(floorPlan.getPlanGroup())) {
                            currentFloorPlanIndex = i;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < floorPlanGroups.size(); i++) {
                    if (!(floorPlanGroups.get(i).get("FLOORPLAN") instanceof String)) {
                        DrawingPlan plan = (DrawingPlan) floorPlanGroups.get(i).get("FLOORPLAN");
                        if (plan != null && plan.getPlanName().equals(floorPlan.getPlanName())) {
                            // If the plan is not found the index stays 0.
                            currentFloorPlanIndex = i;
                            break;
                        }
                    }
                }
            }

            // Inside a group the arrow choice depends on the plan's position in the group as well
            // as the group's position.
            if (floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN") instanceof String) {
                String group = (String) floorPlanGroups.get(currentFloorPlanIndex).get("FLOORPLAN");
                Date minDate = DateUtils.minDaysToDate(session.getMinDays());
                Date maxDate = DateUtils.maxDaysToDate(session.getMaxDays());
                // Same filtered group query as showSnagFloorPlan, so the arrows match what
                // stepping would visit.
                snagFloorPlans = viewModel.getStatusRows(
                        group, project.getProjectId(), session.getSelectedSnagSection(),
                        session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                        session.getSelectedPackage(), minDate, maxDate,
                        session.getSelectedCategory(), session.isRoleNine(),
                        session.isClientItems(), session.getSelectedCategory2(),
                        project.getUserRole(), session.isChecklistNorbenixOnly(),
                        session.getChecklistNorbenixOnlyChecklistId());

                if (snagFloorPlans.size() > 0) {
                    for (int i = 0; i < snagFloorPlans.size(); i++) {
                        DrawingPlan plan = (DrawingPlan) snagFloorPlans.get(i).get("FLOORPLAN");
                        if (plan != null && plan.getPlanName().equals(floorPlan.getPlanName())) {
                            // The current plan's own position in the group.
                            currentSubIndex = i;
                            break;
                        }
                    }

                    // Show the arrows that lead to neighbouring plans
                    if (currentSubIndex == 0 && currentFloorPlanIndex == 0) {
                        if (snagFloorPlans.size() > 0) {
                            fadeInNextButton();
                        }
                    } else if ((currentFloorPlanIndex >= floorPlanGroups.size() - 1) && (currentSubIndex >= snagFloorPlans.size() - 1)) {
                        if ((currentFloorPlanIndex <= 0) && (currentSubIndex <= 0)) {
                            return;
                        } else {
                            fadeInPreviousButton();
                        }
                    } else {
                        fadeInPreviousButton();
                        fadeInNextButton();
                    }
                }
            } else {
                // An ungrouped first entry only gets the next arrow.
                if (currentFloorPlanIndex == 0 && floorPlanGroups.size() > 0) {
                    fadeInNextButton();
                }

                // A middle entry gets both arrows; with 3 records and index 1, both fade in.
                if (currentFloorPlanIndex > 0 && currentFloorPlanIndex < floorPlanGroups.size() - 1) {
                    fadeInPreviousButton();
                    fadeInNextButton();
                }

                // The last entry, when it is not also the first, only gets the previous arrow;
                // with 3 records and index 2, only previous shows.
                if ((currentFloorPlanIndex >= floorPlanGroups.size() - 1) && (currentFloorPlanIndex > 0)) {
                    fadeInPreviousButton();
                }
            }
        }
    }

    /**
     * Arrow logic for the checklist navigation list, in the same shape as showBasicActions: locate
     * the entry, expand a group, then fade in the arrows that lead somewhere.
     */
    @Override
    public void showFullActions() {
        // An empty list shows no arrows.
        if (planListItems.size() > 0) {
            currentFloorPlanIndex = 0;
            currentSubIndex = 0;

            // An ungrouped plan is matched by name; the index stays 0 when there is no match.
            if (floorPlan.getPlanGroup() == null) {
                for (int i = 0; i < planListItems.size(); i++) {
                    if (!(planListItems.get(i) instanceof String)) {
                        if (((DrawingPlan) planListItems.get(i)).getPlanName().equals(floorPlan.getPlanName())) {
                            currentFloorPlanIndex = i;
                            break;
                        }
                    }
                }
            } else {
                String group = floorPlan.getPlanGroup();
                // A grouped plan uses its group's entry.
                currentFloorPlanIndex = planListItems.indexOf(group);
            }

            // For a group, the position inside the group also decides the arrows.
            if (planListItems.get(currentFloorPlanIndex) instanceof String) {
                currentSubIndex = 0;
                String fp = (String) planListItems.get(currentFloorPlanIndex);
                checklistFloorPlans = viewModel.getDrawingAttachments(project.getProjectId(), fp);

                if (checklistFloorPlans.size() > 0) {
                    for (int i = 0; i < checklistFloorPlans.size(); i++) {
                        DrawingPlan plan = checklistFloorPlans.get(i);
                        if (plan.getPlanName().equals(floorPlan.getPlanName())) {
                            currentSubIndex = i;
                            break;
                        }
                    }

                    // Show the arrows that lead to neighbouring plans
                    if (currentSubIndex == 0 && currentFloorPlanIndex == 0) {
                        if (checklistFloorPlans.size() > 0) {
                            fadeInNextButton();
                        }
                    } else if ((currentFloorPlanIndex >= planListItems.size() - 1) && (currentSubIndex >= checklistFloorPlans.size() - 1)) {
                        if ((currentFloorPlanIndex <= 0) && (currentSubIndex <= 0)) {
                            return;
                        } else {
                            fadeInPreviousButton();
                        }
                    } else {
                        fadeInPreviousButton();
                        fadeInNextButton();
                    }
                }
            } else {
                // Plain plan entries: the first gets next, middle ones get both, and the last
                // (when not also first) gets previous.
                if (currentFloorPlanIndex == 0) {
                    fadeInNextButton();
                }

                if (currentFloorPlanIndex > 0 && currentFloorPlanIndex < planListItems.size() - 1) {
                    fadeInPreviousButton();
                    fadeInNextButton();
                }

                // The last entry, when it is not also the first, shows only the previous arrow.
                if ((currentFloorPlanIndex >= planListItems.size() - 1) && (currentFloorPlanIndex > 0)) {
                    fadeInPreviousButton();
                }
            }
        }
    }

    // =========================================================================
    // TAB COLORING
    // =========================================================================

    private void updateTabColors() {
        // Gives each tab that is not the current section the default background with text in its
        // section colour; the selected tab is filled afterwards by updateAllTabColors.
        if (session.isRoleNine()) {
            if (snagState == null || snagState != IN_PROGRESS)
                colorTab(0, R.color.inProgress);
            if (snagState == null || snagState != TO_SIGNOFF)
                colorTab(1, R.color.toSignoff);
        } else if (session.hasFullAccess()) {
            if (snagState == null || snagState != AWAITING_FIX)
                colorTab(0, R.color.awaitingFix);
            if (snagState == null || snagState != TO_CLOSE)
                colorTab(1, R.color.toClose);

            if (snagState == null || snagState != CHECKLIST)
                colorTab(checklistTabIndex(), R.color.checklist_tag_color);

            // The forms tab text uses the registry colour when a registry or DalroTra is selected
            // or NCRs are hidden, and the NCR colour otherwise.
            if (session.getSelectedRegistryId() != null || session.getSelectedDalroTraId() != null ||
                    !project.isNcrVisible()) {
                // This check also runs when the forms tab is selected; updateAllTabColors repaints
                // that tab afterwards.
                colorTab(ncrTabIndex(), R.color.registry_badge_color);
            } else if (isNcrOnly() || session.getSelectedRegistryId() == null &&
                    session.getSelectedDalroTraId() == null) {
                colorTab(ncrTabIndex(), R.color.ncr_badge_color);
            }
        } else if (session.isRoleThree()) {
            if (snagState == null || snagState != AWAITING_FIX)
                colorTab(0, R.color.awaitingFix);
            if (snagState == null || snagState != CHECKLIST)
                colorTab(checklistTabIndex(), R.color.checklist_tag_color);

            if (session.getSelectedRegistryId() != null || session.getSelectedDalroTraId() != null ||
                    !project.isNcrVisible()) {
                colorTab(ncrTabIndex(), R.color.registry_badge_color);
            } else if (isNcrOnly() || session.getSelectedRegistryId() == null &&
                    session.getSelectedDalroTraId() == null) {
                colorTab(ncrTabIndex(), R.color.ncr_badge_color);
            }
        } else {
            if (snagState == null || snagState != AWAITING_FIX)
                colorTab(0, R.color.awaitingFix);
        }
    }

    /**
     * Fills the selected section's tab with its colour and white text; the forms tab uses the NCR
     * or registry colour depending on the section.
     */
    private void updateAllTabColors() {
        if (session.isRoleNine()) {
            if (snagState == IN_PROGRESS)
                colorTabWithBackground(0, R.color.inProgress);
            if (snagState == TO_SIGNOFF)
                colorTabWithBackground(1, R.color.toSignoff);
        } else if (session.hasFullAccess()) {
            if (snagState == AWAITING_FIX)
                colorTabWithBackground(0, R.color.awaitingFix);
            if (snagState == TO_CLOSE)
                colorTabWithBackground(1, R.color.toClose);
            if (snagState == CHECKLIST)
                colorTabWithBackground(checklistTabIndex(), R.color.checklist_tag_color);
            if (snagState == NCR)
                colorTabWithBackground(ncrTabIndex(), R.color.ncr_badge_color);
            if (snagState == REGISTRY)
                colorTabWithBackground(ncrTabIndex(), R.color.registry_badge_color);
        } else if (session.isRoleThree()) {
            if (snagState == AWAITING_FIX)
                colorTabWithBackground(0, R.color.awaitingFix);
            if (snagState == CHECKLIST)
                colorTabWithBackground(checklistTabIndex(), R.color.checklist_tag_color);
            if (snagState == NCR)
                colorTabWithBackground(ncrTabIndex(), R.color.ncr_badge_color);
            if (snagState == REGISTRY)
                colorTabWithBackground(ncrTabIndex(), R.color.registry_badge_color);
        } else {
            if (snagState == AWAITING_FIX)
                colorTabWithBackground(0, R.color.awaitingFix);
        }
    }

    /**
     * Resets one tab to the TabLayout's own background with coloured text, undoing a fill left by
     * colorTabWithBackground.
     */
    private void colorTab(int index, int colorRes) {
        // Kept in the field, though this method reads it back from the layout each time.
        tabBackground = tabLayout.getBackground();
        LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
        // The same background object is set on the tab view, so no fill remains from an earlier
        // selection.
        viewGroup.getChildAt(index).setBackground(tabBackground);
        // The label is child 1 of the tab view, as in the other tab helpers.
        TextView tabText = (TextView) ((LinearLayout) viewGroup.getChildAt(index)).getChildAt(1);
        tabText.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Marks the selected tab: a solid section colour behind white text.
     */
    private void colorTabWithBackground(int index, int colorRes) {
        LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
        // A plain colour fill replaces the tab's background drawable until colorTab resets it.
        viewGroup.getChildAt(index).setBackgroundColor(getResources().getColor(colorRes));
        TextView tabText = (TextView) ((LinearLayout) viewGroup.getChildAt(index)).getChildAt(1);
        tabText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Maps the stored tag scale to seek bar progress in steps of 0.015. A scale of 0.6 gives
     * progress 40, and moving the bar stores the new scale at once.
     */
    private void setupScaleSeekBar() {
        // Integer truncation: a stored 0.2 gives 13.33, set as 13.
        int startProgress = (int) (session.getTagScale() / 0.015);
        tagScalingSeekBar.setProgress(startProgress);
        tagScalingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts from the session value, and each progress change replaces it.
            float newScale = session.getTagScale();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 gives 0.6.
                newScale = (float) progress * 0.015f;
                // Progress 0 would give scale 0, so 0.2 is stored instead.
                if (newScale == 0.0f) newScale = 0.2f;
                // Written to the session on every change, not only at the end of the drag, and the
                // plan view is invalidated so it redraws.
                session.setTagScale(newScale);
                planView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Any snag filter away from its default: client items, originator, both categories,
     * subcontractor, package, day range or checklist-linked items. Decides whether empty snag
     * locations are hidden.
     */
    private boolean hasFilterFlags() {
        return viewModel.hasNonDefaultFilter(
                session.isClientItems(), session.getSelectedOriginator(),
                session.getSelectedCategory(), session.getSelectedCategory2(),
                session.getSelectedSubcontractor(), session.getSelectedPackage(),
                session.getMinDays(), session.getMaxDays(), session.isChecklistNorbenixOnly());
    }

    /**
     * Text filters used by the NCR tag loader, including NCR status; any set value hides empty NCR
     * locations.
     */
    private boolean hasTextFilterOnly() {
        return viewModel.hasTextFilter(
                session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage(), session.getSelectedNcrStatus());
    }

    /**
     * Originator, subcontractor and package only; used by the registry loaders to hide unlocated
     * empty locations.
     */
    private boolean hasRegistryFilters() {
        return viewModel.hasTextFilterSimple(
                session.getSelectedOriginator(), session.getSelectedSubcontractor(),
                session.getSelectedPackage());
    }

    // =========================================================================
    // REFRESH PINPOINT BUTTONS
    // =========================================================================

    public void refreshPinpointButtons() {
        // Resets the pinpoint and search icons and the GPS button. The pinpoint icon is set to the
        // tap-to-add icon here, and updatePinpointButton later replaces it to match the toggle.
        Drawable drawable = TintedDrawables.tintBlue(getActivity(), R.drawable.ic_action_tap_to_add_pinpoint);
        pinpointButton.setBackground(drawable);
        drawable = TintedDrawables.tintBlue(getActivity(), R.drawable.ic_action_search);
        locationSearchButton.setBackground(drawable);
        // Also attaches the GPS listener if it is missing.
        updateGpsButton();
    }

    // =========================================================================
    // REGISTRY TAGS
    // =========================================================================

    private void loadRegistryTagsOrPinpoints() {
        // Registry loader entry: fills allLocationTags before either branch runs.
        allLocationTags = viewModel.getCachedByKey(floorPlan.getId());
        TagDisplayMode toggleSame = session.getSelectedPlanToggleMode();
        if (toggleSame == SHOW_ALL_TAGS) {
            loadRegistryTags();
        } else if (session.getSelectedPlanToggleMode() == PINPOINT) {
            loadRegistryPinpoints();
        }
    }

    /**
     * Registry version of loadRegistryNodeTags: same status and visibility rules, keyed by
     * location code, but counted through getSectionCounts for the selected registry.
     */
    private void loadRegistryTags() {
        // Nothing is drawn without a selected registry.
        if (session.getSelectedRegistryId() == null) return;
        RegistryDefinition registryDef = viewModel.getSiteForCode(session.getSelectedRegistryId());
        if (registryDef == null) return;

        // Open and closed counts share every filter except the status.
        openTagCounts   = viewModel.getSectionCounts(floorPlan.getPlanId(), session.getSelectedRegistryId(), "open",   session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), project.getProjectId());
        closedTagCounts = viewModel.getSectionCounts(floorPlan.getPlanId(), session.getSelectedRegistryId(), "closed", session.getSelectedOriginator(), session.getSelectedSubcontractor(), session.getSelectedPackage(), project.getProjectId());

        for (SnagLocation location : allLocationTags.values()) {
            int openCount = 0;
            // The open count applies only with no status filter or "open", as in the DalroTra
            // loader.
            if (openTagCounts.get(location.getLocationCode()) != null &&
                    (session.getSelectedStatus() == null ||
                            (session.getSelectedStatus() != null && session.getSelectedStatus().equals("open")))) {
                Integer val = openTagCounts.get(location.getLocationCode());
                if (val != null) openCount += val;
            }
            int closedCount = 0;
            if (closedTagCounts.get(location.getLocationCode()) != null &&
                    (session.getSelectedStatus() == null ||
                            (session.getSelectedStatus() != null && session.getSelectedStatus().equals("closed")))) {
                Integer val = closedTagCounts.get(location.getLocationCode());
                if (val != null) closedCount += val;
            }

            boolean hasTag = openCount > 0 || closedCount > 0;

            // With an open or closed filter, located locations without matches are hidden.
            if (session.getSelectedStatus() != null && (session.getSelectedStatus().equals("open")
                    || session.getSelectedStatus().equals("closed")))
                if (location.isLocated())
                    if (!hasTag)
                        continue;
            // Unlocated empty locations are hidden for role three or with text filters; otherwise
            // they are drawn red.
            if (!hasTag && !location.isLocated())
                if (session.isRoleThree() || hasRegistryFilters())
                    continue;

            tagColor = tagColorForOpenClosed(location, hasTag);

            planView.addTag(
                    new PointF(location.getX(), location.getY()), location,
                    getLocationALabel(location), getLocationBLabel(location),
                    formatOpenClosedPair(openCount, closedCount), tagColor,
                    project.getProjectId());
        }
    }

    /**
     * Labels the forms tab with the NCR string resource through its label view; the tab's own text
     * keeps ncrTabTitle.
     */
    private void setNcrTabText() {
        LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
        TextView tabTitle = (TextView) ((LinearLayout) viewGroup.getChildAt(ncrTabIndex())).getChildAt(1);
        tabTitle.setText(R.string.ncr);
    }

    /**
     * Sets the forms tab label; a null or empty title leaves the current label in place.
     */
    private void setTabText(String s) {
        LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
        TextView tabTitle = (TextView) ((LinearLayout) viewGroup.getChildAt(ncrTabIndex())).getChildAt(1);
        if (s != null && !s.equals("")) {
            tabTitle.setText(s);
        }
    }

    /**
     * Reapplies the saved zoom only when x, y and scale are all non-zero; otherwise it centres at
     * scale 1. loadPlanImage zeroes all three on a plan change, which forces the centre.
     */
    private void restoreScale() {
        // A saved centre with x or y exactly 0 is treated as unsaved.
        if (session.getFloorplanX() != 0.0f && session.getFloorplanY() != 0.0f && session.getFloorplanScale() != 0.0f) {
            PointF point = new PointF(session.getFloorplanX(), session.getFloorplanY());
            planView.setScaleAndCenter(session.getFloorplanScale(), point);
        } else {
            // The centre comes from the image file's own dimensions.
            planView.setScaleAndCenter(1.0f, getImageCenter());
        }
        planView.invalidate();
    }

    /**
     * Saves the plan view's scale and centre into the session; zero values are skipped so an
     * earlier saved value survives.
     */
    public void saveMapState() {
        SubsamplingScaleImageView view = planView;
        // A zero scale means the image has not been laid out, so nothing is saved.
        if (view != null && view.getScale() != 0.0f) {
            session.setFloorplanScale(planView.getScale());
            if (planView.getCenter() != null) {
                PointF center = planView.getCenter();
                if (center != null) {
                    float x = center.x;
                    // A zero coordinate is not written, so a later restoreScale still sees the
                    // previously saved value.
                    if (x != 0.0f) {
                        session.setFloorplanX(x);
                    }
                    float y = center.y;
                    if (y != 0.0f) {
                        session.setFloorplanY(y);
                    }
                    // View size is saved along with the centre.
                    session.setFloorplanWidth(planView.getWidth());
                    session.setFloorplanHeight(planView.getHeight());
                }
            }
        }
    }

    /**
     * Zooms to scale 2 on the host's pinpoint location if there is one, otherwise returns to scale
     * 1 at the image centre.
     */
    public void zoomToSelectedLocation() {
        // The pinpoint comes from the host activity.
        if (viewPlanActions.getPinpointLocation() != null) {
            planView.setScaleAndCenter(2.0f, viewPlanActions.getPinpointLocation());
        } else {
            planView.setScaleAndCenter(1.0f, getImageCenter());
        }
        planView.invalidate();
    }

    /**
     * Reads only the image bounds from the file, so no pixels are decoded, and returns half the
     * width and height. A 4000 by 3000 plan gives (2000, 1500).
     */
    private PointF getImageCenter() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(planImagePath, options);
        // If the file cannot be read, Android reports -1 for both sizes, giving (-0.5, -0.5).
        float x = options.outWidth / 2f;
        float y = options.outHeight / 2f;
        return new PointF(x, y);
    }

    /**
     * Puts the checklist's short name on the checklist tab; a null or empty name keeps the current
     * title.
     */
    private void updateChecklistCount(Checklist inspection) {
        LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
        TextView tabTitle = (TextView) ((LinearLayout) viewGroup.getChildAt(checklistTabIndex())).getChildAt(1);
        // The label view is found through the strip's child list, as in the other tab helpers.
        if (inspection.getShortName() != null && !inspection.getShortName().equals("")) {
            tabTitle.setText(inspection.getShortName());
        }
    }

    /**
     * Single dispatcher for every toolbar button, selected by view id; ids that do not match do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_copying_button) {
            cancelCopying();
        } else if (view.getId() == R.id.select_plan_button) {
            openAddSnagPlanList();
        } else if (view.getId() == R.id.pinpoint_button) {
            togglePinpointMode();
        } else if (view.getId() == R.id.previous_floorplan_button) {
            // Leaving a plan in the registry section resets the status filter to "open" before the
            // neighbour opens.
            if (snagState == REGISTRY) {
                session.setSelectedStatus("open");
            }
            showPreviousFloorPlan();
        } else if (view.getId() == R.id.next_floorplan_button) {
            if (snagState == REGISTRY) {
                session.setSelectedStatus("open");
            }
            showNextFloorPlan();
        } else if (view.getId() == R.id.location_search_button) {
            projectPlanListActions.openLocationSearch(project.getProjectId());
        } else if (view.getId() == R.id.gps_mapping_button) {
            // The GPS map opens only when at least one item of the current section has
            // coordinates; otherwise a message explains why.
            if (hasGpsLocations()) {
                projectPlanListActions.openGpsMapping(project.getProjectId());
            } else {
                showNoGpsMessage();
            }
        } else if (view.getId() == R.id.key_button) {
            openKeyFragment();
        } else if (view.getId() == R.id.filter_tab_button) {
            mainActivityActions.openFilters();
        }
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    private void cancelCopying() {
        // Tells the host to leave copy mode, then rewrites the arguments so updateTabModeButtons,
        // which reads the mode from them, sees normal mode.
        mainActivityActions.setTagMode(TagModeNormal);

        // The plan is put back too, since the new bundle replaces all earlier arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("floorPlan", floorPlan);
        bundle.putSerializable("tagMode", TagModeNormal);
        setArguments(bundle);

        // Restores the normal toolbar at once.
        updateTabModeButtons();
    }

    /**
     * Shows the copy controls and hides navigation in copy mode, and the reverse otherwise.
     */
    private void updateTabModeButtons() {
        // Re-read tag mode from arguments (may have changed)
        if (getArguments() != null) {
            tagMode = (TagMode) getArguments().getSerializable("tagMode");
        }
        if (tagMode == null) tagMode = TagModeNormal;

        AppLog.logEvent(logTag, "setTagModeButtonsVisibility: tagMode = " + tagMode);

        // Copy mode hides the tabs, search, GPS, pinpoint and filter controls and shows the cancel
        // button, the select-location text and the plan selector.
        if (tagMode == TagModeCopy) {
            cancelCopyingButton.setVisibility(View.VISIBLE);
            selectLocationTextView.setVisibility(View.VISIBLE);
            selectPlanButton.setVisibility(View.VISIBLE);
            locationSearchButton.setVisibility(View.GONE);
            gpsMappingButton.setVisibility(View.GONE);
            pinpointButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            filterTabButton.setVisibility(View.GONE);
        } else {
            // Normal mode hides the copy controls and brings back navigation; showToolbarButtons
            // also restores the key and filter buttons and the seek bar.
            cancelCopyingButton.setVisibility(View.GONE);
            selectLocationTextView.setVisibility(View.GONE);
            selectPlanButton.setVisibility(View.GONE);
            locationSearchButton.setVisibility(View.VISIBLE);
            gpsMappingButton.setVisibility(View.VISIBLE);
            pinpointButton.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            showToolbarButtons();
        }
    }

    /**
     * Fades the button's alpha from 1 to 0 over 300 ms and then sets it GONE, so it no longer
     * takes taps or layout space.
     */
    private void fadeOutButton(final ImageButton button) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                button,
                "alpha",
                1f,
                0f
        );
        // Same 300 ms as the fade-in.
        anim.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim);
        // Visibility changes only when the animation ends, so the fade is seen first.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { button.setVisibility(View.GONE); }
        });
        // The set holds the single animator.
        animatorSet.start();
    }

    /**
     * Fades the button's alpha from 0 to 1 over 300 ms and sets it VISIBLE when the animation
     * ends.
     */
    private void fadeInButton(final ImageButton button) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                button,
                "alpha",
                0f,
                1f
        );
        anim.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim);
        // VISIBLE is applied at the end of the animation.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { button.setVisibility(View.VISIBLE); }
        });
        animatorSet.start();
    }
}
