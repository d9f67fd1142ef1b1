package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.LruCache;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.List;

import app.base.LocationUpdatesActivity;
import app.category.CategoryListFragment;
import app.category.CategoryTextFragment;
import app.checklist2.ChecklistAnswer;
import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.listeners.AttachmentListener;
import app.listeners.BitmapListener;
import app.listeners.LoginCallback;
import app.listeners.MainView;
import app.listeners.PlanListener;
import app.listeners.TitleListener;
import app.prefs.SessionPreferences;
import app.snag.fragments.AddSnagDescriptionFragment;
import app.trade.TradePackageFragment;
import app.util.FileUtils;
import bravotec.BravoTecFragment;
import floorplan.FloorPlanLocationFragment;
import gb.plans.PlanListFragment;
import model2.CategoryRecord;
import model2.CostCode;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;
import model2.ProjectSchedule;
import model2.Signee;
import model2.Snag;
import model2.SnagCategory;
import model2.SnagImage;
import model2.SnagLocation;
import model2.ViewMode;
import signee.SigneeListFragment;
import snag.location.ui.LocationListFragment;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/**
 * Adds a snag, or edits one that is still "New" (editLocalSnagId). SnagListFragment lists the
 * snag's values; each row opens its picker in the same container, and the picker's choice pops
 * back to the list. The description screen saves the snag to the local Snag table, where the next
 * sync uploads it. Opened from a checklist item (CHECKLIST_ITEM), the new snag is linked to it.
 */
public class AddNewNorbenixActivity extends LocationUpdatesActivity implements MainView, PlanListener,
        AttachmentListener, LoginCallback, TitleListener, BitmapListener {

    private RegistryDatabase repository;
    private SessionPreferences session;

    private String projectId;
    private Project project;
    private String snagId;
    private boolean editMode;
    private long checklistId;
    private ChecklistAnswer checklistItem;

    private SnagLocation location;
    private String floorPlanId;
    private DrawingPlan floorplan;
    private Location deviceLocation;
    private Signee signee;
    private ProjectSchedule schedule;
    private CostCode tradePackage;
    private CategoryRecord category1;
    private String category1Text;
    private SnagCategory category2;
    private String category2Text;
    private boolean categoryTextSelected;
    private String description;
    private boolean bravoTec;
    private CostCode bravoTecSubCode;

    // Pinpoint as fractions of the plan image size; -1 means none.
    private double percX = -1;
    private double percY = -1;
    private String planImagePath;
    private int planImageWidth;
    private int planImageHeight;
    private Bitmap pinpointBitmap;
    private LruCache<String, Bitmap> bitmapCache;

    private static String createLocalSnagId() {
        return "x-local-" + System.currentTimeMillis();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /** Back to the list of values after a picker made its choice. */
    private void showList() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The values of a snag still "New" in the local table. */
    private void loadSnag(Snag snag) {
        description = snag.getSnagNarrative();
        if (snag.getSignee() != null) {
            signee = repository.getSigneeByName(projectId, snag.getSignee());
        }
        if (snag.getDuration() != null) {
            schedule = repository.getSnagDuration(projectId, snag.getDuration());
        }
        if (snag.getTpOfficialCode() != null) {
            tradePackage = repository.findTradePackageByCodes(projectId, snag.getTpOfficialCode(), snag.getSubcontractor());
        }
        category1 = repository.findCategory(projectId, snag.getCategory());
        category1Text = snag.getCategory();
        category2 = repository.findSecondaryCategory(projectId, snag.getCategory2());
        category2Text = snag.getCategory2();
        bravoTec = snag.isBravoTec();
        if (snag.getBravoTecSubCode() != null) {
            for (CostCode code : repository.findSubcontractors(projectId, null)) {
                if (snag.getBravoTecSubCode().equals(code.getSubcontractorCode())) {
                    bravoTecSubCode = code;
                }
            }
        }
        percX = snag.getPlanX();
        percY = snag.getPlanY();
        if (floorPlanId == null) {
            floorPlanId = snag.getFloorPlanId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_norbenix);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        repository = new RegistryDatabase(this);
        session = new SessionPreferences(this);

        projectId = getIntent().getStringExtra("PROJECT_ID");
        project = repository.getProjectByProjectId(projectId);
        location = (SnagLocation) getIntent().getSerializableExtra("CURRENT_LOCATION");
        floorPlanId = getIntent().getStringExtra("FLOORPLAN_ID");
        checklistId = getIntent().getLongExtra("CHECKLIST_ID", -1);
        checklistItem = (ChecklistAnswer) getIntent().getSerializableExtra("CHECKLIST_ITEM");

        snagId = getIntent().getStringExtra("editLocalSnagId");
        editMode = snagId != null;
        if (editMode) {
            Snag snag = repository.getSnagByLocalId(snagId, projectId);
            if (snag != null) {
                loadSnag(snag);
            }
        } else {
            snagId = createLocalSnagId();
        }
        if (floorPlanId != null) {
            floorplan = repository.getFloorPlanByPlanId(floorPlanId);
        } else if (location != null) {
            floorplan = repository.getFloorPlanById(location.getFloorplan());
        }

        pinpointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled);
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SnagListFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleLocation(Location location) {
        deviceLocation = location;
    }

    // <editor-fold desc="Saving">
    /**
     * The snag needs a location, a fix period and a description; users other than role nine also
     * name the manager and the trade package.
     */
    private boolean validate() {
        String missing = null;
        if (location == null) {
            missing = "location";
        } else if (schedule == null) {
            missing = "fix period";
        } else if (!session.isRoleNine() && signee == null) {
            missing = "manager";
        } else if (!session.isRoleNine() && tradePackage == null) {
            missing = "subcontractor / trade package";
        } else if (description == null || description.trim().isEmpty()) {
            missing = "description";
        }
        if (missing != null) {
            DialogHelper.showMessage(this, "Cannot save", "Please enter the " + missing + " of the snag");
            return false;
        }
        return true;
    }

    private void save() {
        // The upload sends it as the contraSubcontractorCode.
        String contraTpCode = bravoTec && bravoTecSubCode != null ? bravoTecSubCode.getSubcontractorCode() : null;
        if (editMode) {
            repository.updateSnag(snagId, signee, schedule, tradePackage, description, category1, percX, percY,
                    category2, category1Text, category2Text, projectId, categoryTextSelected, bravoTec, contraTpCode);
        } else {
            repository.insertSnag(session.getUsername(), snagId, projectId, signee, schedule, tradePackage, location,
                    deviceLocation, description, category1, percX, percY, floorPlanId, category2, category1Text,
                    category2Text, categoryTextSelected, bravoTec, contraTpCode);
            if (checklistItem != null) {
                String uniqueKey = checklistId + "-" + checklistItem.getChecklistItemConfigId() + "-" + snagId;
                repository.insertChecklistItemSnag(projectId, checklistItem.getId(), snagId, "New", uniqueKey, 0,
                        session.getUsername(), checklistItem.getChecklistId());
            }
        }
        if (tradePackage != null) {
            repository.saveUserSnagDescription(description, projectId, tradePackage.getOfficialCode(), session.getUsername());
        }
    }

    @Override
    public void saveAndClose() {
        if (validate()) {
            save();
            setResult(RESULT_OK);
            finish();
        }
    }

    /** Saves this snag and starts the next one with the same values and a new description. */
    @Override
    public boolean saveAndNew() {
        if (!validate()) {
            return false;
        }
        save();
        snagId = createLocalSnagId();
        description = null;
        percX = -1;
        percY = -1;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof AddSnagDescriptionFragment) {
            ((AddSnagDescriptionFragment) fragment).resetDescription();
        }
        return true;
    }

    /** Saves this snag and starts a copy of it, description included, at the list. */
    @Override
    public void saveAndCopy() {
        if (validate()) {
            save();
            snagId = createLocalSnagId();
            showList();
        }
    }

    @Override
    public boolean shouldHideSaveOptions() {
        // An edit saves one snag, and a checklist item gets one snag at a time.
        return editMode || checklistItem != null;
    }
    // </editor-fold>

    // <editor-fold desc="Values shown by SnagListFragment (MainView)">
    @Override
    public String getProjectId() {
        return projectId;
    }

    @Override
    public String getSelectedProjectId() {
        return projectId;
    }

    @Override
    public String getNewSnagId() {
        return snagId;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    /** Only a new snag may move to another location. */
    @Override
    public boolean isEditable() {
        return !editMode;
    }

    @Override
    public String getLocation() {
        return location != null ? location.getLocationSummary() : null;
    }

    @Override
    public Location getLocations() {
        return deviceLocation;
    }

    @Override
    public Object getFixPeriod() {
        return schedule;
    }

    @Override
    public CostCode getTradePackage() {
        return tradePackage;
    }

    @Override
    public Object getCategory1Record() {
        return category1;
    }

    @Override
    public Object getCategory1Selection() {
        return category1Text;
    }

    @Override
    public Object getCategory2Record() {
        return category2;
    }

    @Override
    public Object getCategory2Selection() {
        return category2Text;
    }

    @Override
    public CategoryRecord getSelectedCategory() {
        return category1;
    }

    @Override
    public SnagCategory getCategoryFilter() {
        return category2;
    }

    @Override
    public String getCategoryText() {
        return category1Text;
    }

    @Override
    public String getCurrentCategoryName() {
        return category2Text;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void saveDescription(String text) {
        description = text;
    }

    @Override
    public boolean isBravoTec() {
        return bravoTec;
    }

    @Override
    public void setKeepOpen(boolean enabled) {
        bravoTec = enabled;
        if (!enabled) {
            bravoTecSubCode = null;
        }
    }

    @Override
    public Object getBravoTecSubCode() {
        return bravoTecSubCode;
    }

    @Override
    public boolean hasPinpoint() {
        return percX != -1 && percY != -1;
    }

    @Override
    public Object getPinnedPosition() {
        return hasPinpoint() ? new PointF((float) percX, (float) percY) : null;
    }

    @Override
    public Object getPositionDetails() {
        return floorplan != null ? floorplan.getPlanName() : null;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showProjectName(String text) {
        setTitle(text);
    }

    @Override
    public void setCategoryTitle(String hint) {
        setTitle(hint);
    }

    @Override
    public void setScreenTitle(String text) {
        setTitle(text);
    }

    @Override
    public void onPauseSnag() {
    }

    @Override
    public void onResumeSnag() {
        invalidateOptionsMenu();
    }

    @Override
    public void onDescriptionPaused() {
    }

    @Override
    public void onDescriptionResumed() {
        setTitle(editMode ? "Edit Snag" : "Add Snag");
    }

    @Override
    public void onSuggestionSelected(String title) {
        description = title;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof AddSnagDescriptionFragment) {
            ((AddSnagDescriptionFragment) fragment).resetDescription();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Pickers">
    @Override
    public void openLocationPicker() {
        showFragment(PlanListFragment.newInstance(projectId));
    }

    @Override
    public void openLocation(String projectId, String planGroup) {
        setTitle(planGroup);
        showFragment(FloorPlanLocationFragment.newInstance(projectId));
    }

    @Override
    public DrawingPlan getPlan() {
        return floorplan;
    }

    @Override
    public void onPlanSelected(DrawingPlan plan) {
        floorplan = plan;
        showFragment(new LocationListFragment());
    }

    @Override
    public void onLocationSelected(SnagLocation selected) {
        location = selected;
        floorPlanId = floorplan != null ? floorplan.getPlanId() : floorPlanId;
        // A pinpoint belongs to the plan it was placed on.
        percX = -1;
        percY = -1;
        showList();
    }

    @Override
    public void openSigneePicker() {
        showFragment(new SigneeListFragment());
    }

    @Override
    public void onManagerClick() {
        openSigneePicker();
    }

    @Override
    public String getProject() {
        return projectId;
    }

    @Override
    public Signee getSignee() {
        return signee;
    }

    @Override
    public Signee getSelected() {
        return signee;
    }

    @Override
    public Signee getSelectedSignee() {
        return signee;
    }

    @Override
    public void onSigneeSelected(Signee selected) {
        signee = selected;
        showList();
    }

    private static String describe(ProjectSchedule period) {
        if (period.getUnit() == 0) {
            return "Immediate";
        }
        String unit = period.getPeriod().equals("M") ? " Month" : " Day";
        return period.getUnit() + unit + (period.getUnit() == 1 ? "" : "s");
    }

    @Override
    public void openFixPeriodPicker() {
        final List<ProjectSchedule> periods = repository.listSnagDurations(projectId);
        String[] labels = new String[periods.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = describe(periods.get(i));
        }
        DialogHelper.createListDialog(this, "Fix period", labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                schedule = periods.get(which);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof SnagListFragment) {
                    ((SnagListFragment) fragment).buildItems();
                }
            }
        }).show();
    }

    @Override
    public void openTradePicker() {
        showFragment(new TradePackageFragment());
    }

    @Override
    public CostCode getSelectedTradePackage() {
        return tradePackage;
    }

    @Override
    public void onTradePackageSelected(CostCode selected) {
        tradePackage = selected;
        showList();
    }

    @Override
    public CostCode getSelectedSubcontractor() {
        return tradePackage;
    }

    @Override
    public void onSubcontractorSelected(CostCode subcontractor) {
        onTradePackageSelected(subcontractor);
    }

    @Override
    public void openChargeToPicker() {
        showFragment(new BravoTecFragment());
    }

    @Override
    public String getCostCodeSource() {
        return projectId;
    }

    @Override
    public CostCode getSelectedCostCode() {
        return bravoTecSubCode;
    }

    @Override
    public void onCostCodeSelected(CostCode costCode) {
        bravoTecSubCode = costCode;
        showList();
    }

    /** A list of the project's categories, or free text where the project asks for it on tablets. */
    private boolean isCategoryText(String picklist) {
        return picklist != null && !picklist.equals("1") && session.isTablet();
    }

    @Override
    public void openCategory1Picker() {
        showFragment(isCategoryText(project.getNorbenixCategory1Picklist()) ? new CategoryTextFragment() : new CategoryListFragment());
    }

    @Override
    public void openCategory2Picker() {
        showFragment(isCategoryText(project.getNorbenixCategory2Picklist())
                ? new app.ui.category.CategoryTextFragment() : new app.ui.category.CategoryListFragment());
    }

    @Override
    public void onCategorySelected(CategoryRecord categoryRecord) {
        category1 = categoryRecord;
        categoryTextSelected = false;
        showList();
    }

    @Override
    public void onCategorySelected(SnagCategory category) {
        category2 = category;
        categoryTextSelected = false;
        showList();
    }

    /** A null text means the user cleared it; the text fragment then goes back itself. */
    @Override
    public void setCategoryText(String name) {
        category1Text = name;
        categoryTextSelected = name != null;
        if (name != null) {
            showList();
        }
    }

    @Override
    public void setCategoryName(String name) {
        category2Text = name;
        categoryTextSelected = name != null;
        if (name != null) {
            showList();
        }
    }

    @Override
    public void openDetailEditor() {
        showFragment(new AddSnagDescriptionFragment());
    }
    // </editor-fold>

    // <editor-fold desc="Images">
    @Override
    public void addMedia() {
        DialogHelper.createListDialog(this, "Select Image Source", new String[]{"Camera", "Gallery"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AddNewNorbenixActivity.this,
                                which == 0 ? CameraActivity.class : AddGalleryImageActivity.class);
                        intent.putExtra("SNAG_SNAG_ID", snagId);
                        intent.putExtra("CURRENT_LOCATION", getLocation());
                        intent.putExtra("PROJECT_ID", projectId);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void openImage(SnagImage image) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IMAGE", image);
        intent.putExtra("SNAG_SNAG_ID", snagId);
        intent.putExtra("CURRENT_LOCATION", getLocation());
        intent.putExtra("PROJECT_ID", projectId);
        startActivity(intent);
    }
    // </editor-fold>

    // <editor-fold desc="Pinpoint on the plan (ViewPlanFragment)">
    @Override
    public void openPositionPicker() {
        addPinpoint();
    }

    @Override
    public void addPinpoint() {
        DownloadedPlan plan = floorplan != null && floorplan.getPlanDownloadUrl() != null
                ? repository.findPlanImageByUrl(floorplan.getPlanDownloadUrl()) : null;
        File folder = FileUtils.getPlansDir(this);
        if (plan == null || folder == null) {
            DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
            return;
        }
        planImagePath = folder.getAbsolutePath() + File.separator + plan.getPlanLocalFileName();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(planImagePath, options);
        planImageWidth = options.outWidth;
        planImageHeight = options.outHeight;
        setTitle(floorplan.getPlanName());
        showFragment(new ViewPlanFragment());
    }

    private SnagPlanView getPlanView() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof ViewPlanFragment ? ((ViewPlanFragment) fragment).getPlanView() : null;
    }

    @Override
    public void onPlanPointSelected(int x, int y, PlanTagView tag) {
        if (x >= 0 && y >= 0 && x <= planImageWidth && y <= planImageHeight) {
            percX = x / (double) planImageWidth;
            percY = y / (double) planImageHeight;
            SnagPlanView planView = getPlanView();
            if (planView != null) {
                planView.addTag(new PointF(x, y), location, "", "", "Pinpoint", null, projectId);
                planView.invalidate();
            }
        }
    }

    /** The pinpoint already set, drawn when the plan has loaded. */
    @Override
    public void hideLoading() {
        SnagPlanView planView = getPlanView();
        if (planView != null && hasPinpoint()) {
            planView.addTag(getPinpointLocation(), location, "", "", "Pinpoint", null, projectId);
            planView.invalidate();
        }
    }

    @Override
    public PointF getPinpointLocation() {
        return hasPinpoint() ? new PointF((float) percX * planImageWidth, (float) percY * planImageHeight) : null;
    }

    @Override
    public String getPlanImagePath() {
        return planImagePath;
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.PINPOINT;
    }

    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    public Bitmap loadFloorplan(String colour) {
        return null;
    }

    @Override
    public Bitmap getTagBitmap(float scale, String colour) {
        return null;
    }

    @Override
    public Bitmap getPinpointBitmap(String ref, float scale, String colour) {
        return pinpointBitmap;
    }

    @Override
    public int buildCacheKeyPart(String ref, String colour) {
        return 0;
    }

    @Override
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmapCache.get(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    @Override
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    @Override
    public void onPlanLoaded() {
    }

    @Override
    public void refresh() {
    }
    // </editor-fold>
}
