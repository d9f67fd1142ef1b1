/*
 * Drives the create-or-edit screen for an NCR. The form values live in this activity's own fields
 * while picker fragments are swapped in and out of one container and report back through the
 * listener interfaces it implements. onCreate fills those fields from the saved bundle, or from
 * the intent and the view model, and onSaveInstanceState writes them back. Choosing a plan enables
 * the pinpoint screen, where a tap is stored as fractions of the plan image size. Photos, sketches
 * and markups come from child activities whose return flags the file list for reloading, and
 * saving validates before creating or updating through the view model.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncr;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.ActionBar;

import app.base.LocationUpdatesActivity;

import compat.ColorUtils;

import app.datetime.DateTimePickerDialogFragment;

import app.dialogs.DialogHelper;

import floorplan.FloorPlanLocationFragment;

import app.injection.ViewModelFactories;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.listeners.AttachmentListener;
import app.listeners.BitmapListener;
import app.listeners.DateView;
import app.listeners.FormListener;
import app.listeners.InspectionView;
import app.listeners.ItemListView;
import app.listeners.PlanListener;
import app.listeners.ResourceRepository;
import app.listeners.SwitchView;
import app.listeners.SyncListener;
import app.listeners.TitleListener;

import snag.location.ui.LocationListFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import mappicker.MapPickerFragment;

import model2.CostCode;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.ImageType;
import model2.Project;
import model2.Signee;
import model2.SnagLocation;
import model2.ViewMode;

import syvelix.SyveLixFragment;

import app.ui.ncr.NcrDescriptionFragment;

import app.ncr.add.AddNcrFragment;
import ncrform.AddNcrViewModel;
import ncrform.NcrViewModelFactory;

import app.ncr2.Ncr;
import app.ncr2.SyveLix;
import app.ncr2.NcrFile;

import gb.plans.PlanListFragment;

import app.prefs.SessionPreferences;

import app.qr.QrScanFragment;

import signee.SigneeListFragment;

import app.textdialog.EditTextDialog;

import app.trade.TradePackageFragment;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.VrImageViewActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FileUtils;

/**
 * Every listener interface is served by this one object, so all the state the fragments and
 * dialogs read or change is held in the fields below.
 */
public class AddNcrActivity extends LocationUpdatesActivity implements
        InspectionView, PlanListener, AttachmentListener, ResourceRepository, FormListener,
        MapPickerFragment.MapCallbacks, View.OnClickListener, BitmapListener,
        DialogInterface.OnClickListener, SyncListener, FragmentManager.OnBackStackChangedListener, ItemListView,
        DateView, TitleListener, SwitchView
{
    private static final String TAG = AddNcrActivity.class.getSimpleName();

    private AddNcrViewModel viewModel;

    private ProgressBar progressBar;

    /**
     * While true, the save action shows a toast instead of saving and the Up button refuses to go
     * back; loadState sets it to false.
     */
    private boolean busy;

    private String title;

    private CostCode tradePackage;
    private SyveLix category;
    /**
     * The stored NCR being edited, taken from the saved bundle or loaded through the view model in
     * onCreate; loadState copies its values into the form fields.
     */
    private Ncr ncrToEdit;
    /**
     * Either the id passed in for editing or a generated local id for a new NCR; child activities
     * receive it and the file list is read and cleared by it.
     */
    private String ncrId;
    private String details;
    /**
     * Comes from the intent, the bundle or the edited NCR; once a location is also known, onCreate
     * loads the floorplan by this id.
     */
    private String floorPlanId;
    private SnagLocation location;

    private String projectId;
    private Project project;
    private Signee signee;

    // GPS coordinates
    private Location deviceLocation;

    /**
     * The chosen plan, whose location tag header and sub text select which location level is used
     * for stamp labels and titles.
     */
    private DrawingPlan floorplan;
    private String planImagePath;
    private String planGroup;
    /**
     * Pixel height and width of the plan image, read from the file's bounds in onPinpointClicked;
     * they convert between stored fractions and plan pixels.
     */
    private double planImageHeight;
    private double planImageWidth;
    private SessionPreferences sessionPreferences;
    /**
     * Set when a plan has been picked or loaded; it gates the pinpoint screen and the extra "Mark
     * up plan" image source.
     */
    private boolean hasFloorplan;
    /**
     * Cached list from the view model, reloaded by getFiles only when it is null or refreshFiles
     * is set.
     */
    private List<NcrFile> files;
    /**
     * Raised after a file is saved or a child activity returns, so the next getFiles call reloads
     * instead of returning the cached list.
     */
    private boolean refreshFiles;
    /**
     * Held after conversion with DateUtils.toUtc; a null value or new Date(0) both count as no
     * date chosen.
     */
    private Date targetDate;

    // editing an existing Ncr
    private boolean editing;

    /**
     * Horizontal pinpoint position as a fraction of the plan width, for example 0.25 for a quarter
     * across; -1 together with percY at -1 means no pinpoint.
     */
    private double percX;

    private double percY;

    /**
     * Pinpoint in plan pixel coordinates, kept so getPinpointLocation can return it without
     * recomputing from the fractions.
     */
    private PointF pinpointPosition;

    /**
     * Cleared whenever the pinpoint screen is opened, so hideLoading draws the saved pinpoint once
     * per opening and not on each later load.
     */
    private boolean pinpointPlaced;

    private SnagPlanView planView;

    /**
     * Bitmaps keyed by file path, sized in kilobytes in onCreate to one eighth of the VM's maximum
     * heap.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Reported through isZoomHintShown and set through setZoomHintShown.
     */
    private boolean summary;

    /**
     * True when the activity started without a location; in that case the result intent of a save
     * carries no IS_USER_DONE flag.
     */
    private boolean locationMissing;

    /**
     * Draws the pinpoint tag only when the container currently shows ViewPlanFragment. A pinpoint
     * saved as fractions is scaled by the plan size: percX 0.25 on a 2000-pixel-wide plan gives x
     * = 500. Without a saved pinpoint it falls back to the location's own x and y.
     */
    private void placePinpoint() {
        float x;
        float y;
        if ((percX != -1) && (percY != -1)) {
            x = (float) percX * (float) planImageWidth;
            y = (float) percY * (float) planImageHeight;
        } else {
            x = location.getX();
            y = location.getY();
        }

        Fragment f = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The class is compared exactly, so a subclass of ViewPlanFragment in the container would
        // not receive the tag.
        if ((f != null) && (f.getClass().equals(ViewPlanFragment.class))) {
            ViewPlanFragment planFragment = (ViewPlanFragment)
                    getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
            if (planFragment != null) {
                planView = planFragment.getPlanView();
            }
            if (planView != null) {
                planView.addTag(new PointF(x, y), null, "", "", "Pinpoint",
                        null, project.getProjectId());
                // save pinpoint position
                pinpointPosition = new PointF(x, y);
            }
        }
    }


    /**
     * Same launch as openPlanFragmentSketch plus IS_ENTIRE_PLAN; both use request code 4, which
     * onActivityResult treats as a finished sketch and marks the files for reload.
     */
    private void openEntirePlanSketch() {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("NCR_ID", ncrId);
        intent.putExtra("PLAN", true);
        intent.putExtra("IS_ENTIRE_PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("LOCATION", location);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("FLOORPLAN_ID", floorPlanId);
        startActivityForResult(intent, 4);
    }

    private void openPlanFragmentSketch() {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("NCR_ID", ncrId);
        intent.putExtra("PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("LOCATION", location);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("FLOORPLAN_ID", floorPlanId);
        startActivityForResult(intent, 4);
    }



    /**
     * Request code 5 makes onActivityResult reload the file list when the viewer returns, as it
     * does for openWebView.
     */
    private void openVrImage(NcrFile image) {
        Intent intent = new Intent(this, VrImageViewActivity.class);
        intent.putExtra("IMAGE", image);
        intent.putExtra("NCR_ID", getNcrId());
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Only the root form asks before leaving, offering save, discard or keep editing; any other
     * screen simply pops back to the previous one.
     */
    private void confirmBack() {
        // Pending fragment transactions are run first so the lookup below sees the fragment that
        // is actually on screen.
        getSupportFragmentManager().executePendingTransactions();
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (currentFragment.getClass().equals(AddNcrFragment.class)) {
            DialogHelper.showChoiceDialog(this,
                    this.getString(R.string.cancel),
                    this.getString(R.string.unsaved_changes_warning),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // save and close
                                onSaveAndClose();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Discarding removes the files already attached under this NCR id
                                // before the activity closes, so nothing from the abandoned form
                                // remains.
                                viewModel.clearNcrFiles(projectId, ncrId);
                                finish();
                            }
                        }
                    }, this.getString(R.string.save_and_close),
                    this.getString(R.string.discard_changes),
                    this.getString(R.string.keep_editing));
        } else {
            super.onBackPressed();
        }
    }

    private void openWebView(NcrFile image) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IMAGE", image);
        intent.putExtra("NCR_ID", getNcrId());
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds a local id from the "x-local-" prefix and the current time in milliseconds, used for
     * a new NCR until it is saved.
     */
    private String createLocalNcrId() {
        return "x-local-" + System.currentTimeMillis();
    }



    /**
     * Expects a property list, as every location QR scan reads it, with projectId and loc1 to
     * loc4. Any parse error, missing key or failed lookup is swallowed and gives null, which the
     * caller reports as an unrecognised code.
     */
    private SnagLocation parseLocationCode(String code) {
        SnagLocation location = null;
        try {
            // The scanned text is turned into UTF-8 bytes for the property list parser; a root
            // that is not a dictionary fails the cast and falls into the catch below.
            NSDictionary jsonObject = (NSDictionary) PropertyListParser.parse(new ByteArrayInputStream(
                    code.getBytes(StandardCharsets.UTF_8)));

            String projectId = jsonObject.get("projectId").toString();
            String loc1 = jsonObject.get("loc1").toString();
            String loc2 = jsonObject.get("loc2").toString();
            String loc3 = jsonObject.get("loc3").toString();
            String loc4 = jsonObject.get("loc4").toString();

            location = viewModel.findLocation(projectId, loc1,
                    loc2, loc3, loc4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * A recognised code is handled exactly as a pick from the location list, which also pops every
     * picker screen back to the form.
     */
    @Override
    public void onCodeScanned(String data) {
        SnagLocation location = parseLocationCode(data);
        if (location != null) {
            onLocationSelected(location);
        } else {
            DialogHelper.showMessage(this, "ERROR", "Unable to recognise location Qr code");
        }
    }

    private Date getTargetDateValue() {
        return targetDate;
    }

    /**
     * Each screen is pushed onto the back stack, so Back returns to the previous screen; the four
     * animations cover entering, leaving and the two pop directions.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Editing updates the stored NCR without touching its location, floorplan or device position;
     * a new NCR is created with the username, both locations and the plan. It is only reached
     * after validateFields, so signee is set when used below.
     */
    private void saveNcr() {
        if (editing) {
            viewModel.updateNcr(ncrId,
                    title,
                    signee,
                    tradePackage,
                    details,
                    category,
                    percX,
                    percY,
                    projectId,
                    targetDate);
        } else {
            viewModel.createNcr(sessionPreferences.getUsername(),
                    ncrId, projectId, title, signee,
                    tradePackage, location, deviceLocation,
                    details, category, percX, percY, floorplan,
                    targetDate);
        }

        // Unless the default signee is locked, the chosen signee becomes the remembered default
        // for this project, which loadState reads for the next new NCR.
        if (!sessionPreferences.isDefaultSigneeLocked()) {
            sessionPreferences.setSnaggedBy(signee.getSigneeName(), projectId);
        }
    }

    /**
     * Runs only on a fresh start. Editing copies the stored NCR's values into the form; a new NCR
     * only picks up the remembered signee and starts with no pinpoint.
     */
    private void loadState() {
        if (editing) {
            signee = viewModel.getSignee(ncrToEdit.getProjectId(),
                    ncrToEdit.getRecordedBy());
            title = ncrToEdit.getTitle();
            category = viewModel.getCategory(
                    project.getHubId(),
                    ncrToEdit.getCategory());
            tradePackage = viewModel.getTradePackage(ncrToEdit.getProjectId(),
                    ncrToEdit.getTradePackageCode(),
                    ncrToEdit.getSubcontractorCode());
            details = ncrToEdit.getDetails();
            percX = ncrToEdit.getPlanX();
            percY = ncrToEdit.getPlanY();
            targetDate = ncrToEdit.getTargetDate();
        } else {
            // just add signee if exists
            String signeeId = sessionPreferences.getSnaggedBy(projectId);
            if (signeeId != null) {
                signee = viewModel.getSignee(projectId, signeeId);
            }
            // ensure pinpoint is initialised
            percX = -1;
            percY = -1;
        }
        busy = false;
        refreshFiles = false;
        summary = false;
    }

    /**
     * Collects one line per missing value under a fixed header and shows them in one dialog; it
     * returns true only when nothing was appended.
     */
    private boolean validateFields() {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("The following values are missing:\n");

        if (signee == null) {
            messageBuilder.append("- Managed by\n");
        }
        if (title == null) {
            messageBuilder.append("- NCR title\n");
        }
        if (category == null) {
            messageBuilder.append("- Category\n");
        }
        if (tradePackage == null) {
            messageBuilder.append("- Raised against\n");
        }
        if ((details == null) || (details.trim().equals(""))) {
            messageBuilder.append("- NCR details\n");
        }
        // new Date(0) is how a restored instance without a saved target date looks, so it counts
        // as missing as well.
        if ((targetDate == null) || (targetDate.equals(new Date(0)))) {
            messageBuilder.append("- Target date\n");
        }
        // The pinpoint is only checked when the view model requires it, and a missing location
        // adds a hint to pick one first.
        if (viewModel.isPinpointRequired()) {
            if ((percX == -1) && (percY == -1)) {
                messageBuilder.append("- You are required to set a Pinpoint Location " +
                        "for this NCR.\n");
                if (location == null) {
                    messageBuilder.append("Please select an NCR Location and then set a Pinpoint " +
                            "Location\n");
                }
            }
        }

        String message = "";
        // The header "The following values are missing:\n" is exactly 34 characters, so a longer
        // builder means at least one item was appended; with a missing title it holds 34 + 13
        // characters and the dialog is shown.
        if (messageBuilder.length() > 34) {
            message = messageBuilder.toString();
            if (message.length() > 0) {
                DialogHelper.showMessage(this, "Error:", message);
            }
        }
        return message.equals("");
    }



    /**
     * Returns null when no signee is chosen or the chosen one has no name.
     */
    @Override
    public String getManagedBy() {
        Signee signee = getSignee();
        return ((signee != null) && (signee.getSigneeName() != null)) ?
                signee.getSigneeName() : null;
    }

    /**
     * Picks the location level named by the plan's tag header, so a header of "locationB" yields
     * location B; any unlisted header falls to location C. Without a floorplan it returns null,
     * and the child activities get that as CURRENT_LOCATION.
     */
    @Override
    public String getStampLabel() {
        if (hasFloorplan) {
            switch (floorplan.getLocationTagHeader()) {
                case "locationA":
                    return location.getLocationA();
                case "locationB":
                    return location.getLocationB();
                case "locationD":
                    return location.getLocationD();
                default:
                    return location.getLocationC();
            }
        }
        return null;
    }

    /**
     * Popping inclusively clears every picker screen so the form is shown again, and the menu is
     * rebuilt for it.
     */
    @Override
    public void onLocationSelected(SnagLocation location) {
        this.location = location;
        getSupportFragmentManager()
                .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager()
                .executePendingTransactions();
        invalidateOptionsMenu();
    }

    /**
     * Uses the cached list until refreshFiles is set, then reloads by project and NCR id once and
     * clears the flag.
     */
    @Override
    public List<NcrFile> getFiles() {
        if ((files == null) || (refreshFiles)) {
            files = viewModel.getFiles(
                    projectId,
                    getNcrId()
            );
            refreshFiles = false;
        }
        return files;
    }

    /**
     * 360-degree images open in the VR viewer; every other image type opens in the web view.
     */
    @Override
    public void openImage(NcrFile file) {
        if (file.getImageType() ==
                ImageType.IMAGE_TYPE_360.ordinal()) {
            openVrImage(file);
        } else {
            openWebView(file);
        }
    }

    /**
     * Only a new NCR records the device position, and only the first fix is kept; the form is then
     * reloaded so it can show the captured position.
     */
    @Override
    public void handleLocation(Location location) {
        if ((!editing)) {
            if (deviceLocation == null) {
                deviceLocation = location;
                // if editing an existing NCR, do not reset location
                Fragment f = getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                if ((f != null) && (f.getClass().equals(AddNcrFragment.class))) {
                    AddNcrFragment addFragment =
                            (AddNcrFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.fragment_container);
                    if (addFragment != null) {
                        addFragment.loadItems();
                    }
                }
            }
        }
    }

    /**
     * Besides hiding the spinner, this is where the saved pinpoint gets drawn, once per opening of
     * the pinpoint screen.
     */
    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // place the pinpoint once
        if (!pinpointPlaced) {
            placePinpoint();
            pinpointPlaced = true;
        }
    }

    /**
     * Remembers the group and shows it as the title before pushing the location screen for the
     * chosen object.
     */
    @Override
    public void openLocation(String selectedObject, String group) {
        this.planGroup = group;
        setTitle(group);
        showFragment(
                FloorPlanLocationFragment.newInstance(selectedObject));
    }

    /**
     * With a trade package chosen the action bar's custom view is removed; otherwise the screen is
     * titled "Details".
     */
    @Override
    public void onDescriptionResumed() {
        if (tradePackage != null) {
            ActionBar actionBarController = getSupportActionBar();
            if (actionBarController != null) {
                actionBarController.setDisplayOptions(26);
                actionBarController.setCustomView(null);
            }
        } else {
            setScreenTitle("Details");
        }
    }

    @Override
    public String getNcrId() {
        return ncrId;
    }

    /**
     * Marks the files as stale and asks whichever of the form or description screen is showing to
     * reload them; pending transactions run first so the right fragment is found.
     */
    @Override
    public void onFileSaved() {
        refreshFiles = true;
        getSupportFragmentManager().executePendingTransactions();
        // refresh AddNcrFragment
        Fragment fragment =
                getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment.getClass().equals(AddNcrFragment.class)) {
                AddNcrFragment addFragment = (AddNcrFragment) fragment;
                addFragment.loadItems();
            } else if (fragment.getClass().equals(NcrDescriptionFragment.class)) {
                NcrDescriptionFragment ncrFragment =
                        (NcrDescriptionFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_container);
                if (ncrFragment != null) {
                    ncrFragment.loadImages();
                }
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean isZoomHintShown() {
        return summary;
    }

    /**
     * Prefers the pinpoint in plan pixels, then the location's own point, and returns null when
     * neither exists.
     */
    @Override
    public PointF getPinpointLocation() {
        if (pinpointPosition != null) {
            return pinpointPosition;
        } else if (location != null) {
            return new PointF(
                    location.getX(),
                    location.getY()
            );
        }
        return null;
    }


    /**
     * Whatever the status and type, this returns the red tag colour, which both tag bitmaps are
     * tinted with.
     */
    @Override
    public int buildCacheKeyPart(String ncrStatus, String ncrType) {
        return ColorUtils.getColor(this, R.color.red_tag_color);
    }

    @Override
    public String getNcrTitle() {
        return this.title;
    }

    /**
     * True only when both fractions differ from the -1 marker.
     */
    @Override
    public boolean hasPinpoint() {
        return (percX != -1) && (percY != -1);
    }

    /**
     * Pops one entry, returning from the trade package list to the form.
     */
    @Override
    public void onTradePackageSelected(CostCode tradePackage) {
        this.tradePackage = tradePackage;
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Joins the description and the code in brackets, for example "Description (Code)"; with only
     * a code the result starts with a space, and with neither it is empty. Returns null when
     * nothing is selected.
     */
    @Override
    public String getRaisedAgainst() {
        CostCode tp = getSelectedTradePackage();
        String data = null;
        if (tp != null) {
            StringBuilder builder = new StringBuilder();
            if (tp.getOfficialDescription() != null) {
                builder.append(tp.getOfficialDescription());
            }
            if (tp.getOfficialCode() != null) {
                builder.append(" (");
                builder.append(tp.getOfficialCode());
                builder.append(")");
            }
            data = builder.toString();
        }
        return data;
    }

    @Override
    public String getProjectId() {
        return projectId;
    }


    @Override
    public void onManagedByClicked() {
        showFragment(new SigneeListFragment());
    }

    @Override
    public SyveLix getSelectedSyveLix() {
        return category;
    }

    /**
     * Needs both a plan and a location; the plan's header and sub text choose the range the
     * location describes.
     */
    @Override
    public String getLocationName() {
        if ((floorplan != null) && (location != null)) {
            return location.describeRange(floorplan.getLocationTagHeader(),
                    floorplan.getLocationTagSubText());
        }
        return null;
    }

    @Override
    public void onSyveLixSelected(SyveLix category) {
        this.category = category;
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Choosing a plan enables plan features straight away and moves on to the location list.
     */
    @Override
    public void onPlanSelected(DrawingPlan plan) {
        this.floorplan = plan;
        hasFloorplan = true;
        showFragment(new LocationListFragment());
    }

    @Override
    public String getSyveLix() {
        return ((category != null) && (category.getCategoryName() != null)) ?
                category.getCategoryName() : null;
    }

    @Override
    public Bitmap loadFloorplan(String imagePath) {
        return null;
    }

    /**
     * Decodes the pinpoint drawable on every call and tints it with the colour from
     * buildCacheKeyPart.
     */
    @Override
    public Bitmap getPinpointBitmap(String status, float size,
                                       String type) {
        Bitmap pinPointIcon =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.filled_pinpoint_scaled);
        // set color
        return BitmapUtils.tintBitmap(pinPointIcon,
                buildCacheKeyPart(status, type));
    }


    /**
     * Same as getPinpointBitmap but with the crosshair drawable for tags that are not pinpoints.
     */
    @Override
    public Bitmap getTagBitmap(float size, String type) {
        Bitmap crosshairIcon =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.non_pinpoint_crosshair);
        // set color
        return BitmapUtils.tintBitmap(crosshairIcon,
                buildCacheKeyPart(null, null));
    }

    @Override
    public void onCategoryClicked() {
        showFragment(new SyveLixFragment());
        setScreenTitle("Category");
    }

    @Override
    public DrawingPlan getPlan() {
        return floorplan;
    }

    public String getPlanGroup() {
        return planGroup;
    }

    /**
     * The first bitmap stored for a path stays; later ones for the same path are ignored while it
     * is cached.
     */
    @Override
    public void cacheBitmap(String path, Bitmap bitmap) {
        if (getCachedBitmap(path) == null) {
            bitmapCache.put(path, bitmap);
        }
    }

    @Override
    public Bitmap getCachedBitmap(String path) {
        return bitmapCache.get(path);
    }


    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    public String getPlanImagePath() {
        return planImagePath;
    }


    /**
     * Needs a plan. It looks up the downloaded copy, and if there is none it hides the spinner and
     * asks for a sync instead of opening the screen.
     */
    @Override
    public void onPinpointClicked() {
        if (hasFloorplan) {
            progressBar.setVisibility(View.VISIBLE);
            // get plan
            DownloadedPlan plan =
                    viewModel.getDownloadedPlan(
                            floorplan.getPlanId()
                    );
            if (plan == null) {
                progressBar.setVisibility(View.GONE);
                DialogHelper.showMessage(this,
                        "No Floorplan Image",
                        "There is no floorplan " +
                                "image available. Please perform a Sync.");
                return;
            }
            File folder = FileUtils.getPlansDir(this);
            // When the plans folder is unavailable the path keeps its earlier value and the bounds
            // decode below reads that.
            if (folder != null) {
                planImagePath = folder.getAbsolutePath()
                        + File.separator + plan.getPlanLocalFileName();
            }

            // calculate dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding only the bounds fills the width and height without loading the pixels, so a
            // large plan costs no bitmap memory here.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(planImagePath, options);

            planImageHeight = options.outHeight;
            planImageWidth = options.outWidth;

            // set fragment title according to plan level viewed
            switch (floorplan.getLocationTagSubText()) {
                case "locationA":
                    setTitle(location.getLocationA());
                    break;
                case "locationB":
                    setTitle(location.getLocationB());
                    break;
                case "locationC":
                    setTitle(location.getLocationC());
                    break;
                default:
                    setTitle(location.getLocationD());
                    break;
            }

            showFragment(new ViewPlanFragment());
            // Cleared after the screen is pushed so hideLoading will draw the saved pinpoint for
            // this opening.
            pinpointPlaced = false;
        } else {
            DialogHelper.showMessage(this, "Cannot capture pinpoint",
                    "The current NCR cannot capture pinpoint as this NCR " +
                            "is not associated with a plan");
        }
    }


    /**
     * Taps outside the plan are ignored. Inside, the point is stored as fractions: x = 500 on a
     * 2000-pixel plan gives percX 0.25. The tag is drawn and the plan redrawn.
     */
    @Override
    public void onPlanPointSelected(int x,
                                 int y,
                                 PlanTagView planTagView) {
        // Both edges are inclusive, so a tap exactly on the right or bottom edge gives a fraction
        // of 1.0.
        if ((x >= 0) && (y >= 0) && (x <= planImageWidth)
                && (y <= planImageHeight)) {
            percX = x / (double) planImageWidth;
            percY = y / (double) planImageHeight;
            placePinpoint();
            ViewPlanFragment fragment = (ViewPlanFragment)
                    getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.invalidatePlan();
            }
        }
    }

    @Override
    public void onDetailsClicked() {
        showFragment(new NcrDescriptionFragment());
    }

    @Override
    public void onRaisedAgainstClicked() {
        showFragment(
                new TradePackageFragment());
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.PINPOINT;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    /**
     * Validates first and does nothing further if a value is missing. A new NCR with no device
     * fix, when location capture is on, waits for a Yes in the confirmation dialog before saving;
     * otherwise it saves at once. Both paths return RESULT_OK and close.
     */
    @Override
    public void onSaveAndClose() {
        if (validateFields()) {
            if ((!editing) && (deviceLocation == null)) {
                if (sessionPreferences.shouldCaptureLocation()) {
                    DialogHelper.showConfirmDialog(this,
                            "Location not found",
                            "Your location has not yet been captured.  Do you want to continue?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        saveNcr();
                                        Intent result = new Intent();
                                        // IS_USER_DONE is only added when the activity started
                                        // with a location.
                                        if (!locationMissing) {
                                            result.putExtra(
                                                    "IS_USER_DONE", true
                                            );
                                        }
                                        setResult(RESULT_OK, result);
                                        finish();
                                        overridePendingTransition(R.anim.slide_in_left,
                                                R.anim.slide_out_right);
                                    }
                                }
                            }, "Yes", "No");
                    return;
                }
            }
            saveNcr();

            Intent intent = new Intent();
            if (!locationMissing) {
                intent.putExtra(
                        "IS_USER_DONE", true
                );
            }
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }

    }

    @Override
    public void onSigneeSelected(Signee signee) {
        this.signee = signee;
        getSupportFragmentManager()
                .popBackStack();
    }

    @Override
    public CostCode getSelectedTradePackage() {
        return tradePackage;
    }

    @Override
    public void setManagedBy(String title) {
        this.title = title;
    }


    /**
     * Request codes 1 camera, 3 sketch, 4 plan sketch and 5 image viewer share one path that
     * reloads files and slides right to left; 2 is the gallery, which closes with vertical
     * animations to match how it was opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // camera request just finished, fall through
            case 3:
                // sketching request just finished, fall through
            case 4:
                // entire plan sketching request just finished, fall through
            case 5:
                refreshFiles = true;
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 2:
                overridePendingTransition(R.anim.slide_in_top,
                        R.anim.slide_out_bottom);
                refreshFiles = true;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmBack();
    }


    /**
     * The index matches the list built in onAddPhotoClicked: 0 camera, 1 gallery, 2 sketch and 3
     * mark up plan, which only exists when there is a floorplan.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // start camera
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("NCR_ID", ncrId);
            intent.putExtra("CURRENT_LOCATION", getStampLabel());
            intent.putExtra("PROJECT_ID", projectId);
            startActivityForResult(intent, 1);
        } else if (which == 1) {
            // launch activity to select image from gallery
            Intent galleryIntent = new Intent(this, AddGalleryImageActivity.class);
            galleryIntent.putExtra("NCR_ID", ncrId);
            galleryIntent.putExtra("CURRENT_LOCATION", getStampLabel());
            galleryIntent.putExtra("PROJECT_ID", projectId);
            startActivityForResult(galleryIntent, 2);
            overridePendingTransition(R.anim.slide_in_bottom,
                    R.anim.slide_out_top);
        } else if (which == 2) {
            Intent intent = new Intent(this, SketchingActivity2.class);
            intent.putExtra("NCR_ID", ncrId);
            intent.putExtra("CURRENT_LOCATION", getStampLabel());
            intent.putExtra("LOCATION", location);
            intent.putExtra("PROJECT_ID", projectId);
            startActivityForResult(intent, 3);
        } else if (which == 3) {
            // Plan markup asks whether to sketch a fragment of the plan or the whole plan; both
            // land back on request code 4.
            DialogHelper.createListDialog(this, "Create new image",
                    new String[]{"Capture plan fragment", "Capture entire plan"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == 0) openPlanFragmentSketch();
                            else if (which == 1) openEntirePlanSketch();
                        }
                    }).show();
        }
    }

    /**
     * Restores the form from the bundle after recreation or reads the start values from the
     * intent, then builds the view model, loads the edited NCR and project, works out the
     * floorplan, and on a fresh start fills the form and shows the root fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ncr);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager()
                .addOnBackStackChangedListener(this);

        sessionPreferences = new SessionPreferences(this);

        // On recreation the form fields come from the bundle, so loadState is skipped below and
        // user changes are not overwritten by the stored NCR.
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getString("projectId");
            editing = savedInstanceState.getBoolean("IS_EDIT_NCR");
            ncrId = savedInstanceState.getString("editLocalNcrId");
            if (isEditing()) {
                ncrToEdit = (Ncr) savedInstanceState.getSerializable("NCR_TO_EDIT");
            }
            location = (SnagLocation) savedInstanceState.getSerializable("currentLocation");
            floorPlanId = savedInstanceState.getString("floorPlanId");
            floorplan = (DrawingPlan) savedInstanceState.
                    getSerializable("SELECTED_FLOORPLAN");
            signee = (Signee) savedInstanceState.
                    getSerializable("SELECTED_SIGNEE");
            title = savedInstanceState.getString("SELECTED_TITLE");
            category = (SyveLix) savedInstanceState.
                    getSerializable("SELECTED_NCR_CATEGORY");
            tradePackage = (CostCode) savedInstanceState.
                    getSerializable("SELECTED_TRADE_PACKAGE");
            details = savedInstanceState.getString("SELECTED_DETAILS");
            percX = savedInstanceState.getDouble("NCR_PERC_X");
            percY = savedInstanceState.getDouble("NCR_PERC_Y");
            float x = savedInstanceState.getFloat("PINPOINT_PLAN_POSITION_X");
            float y = savedInstanceState.getFloat("PINPOINT_PLAN_POSITION_Y");
            // Both coordinates are written together in onSaveInstanceState, so the X key alone
            // tells whether a pinpoint was saved.
            pinpointPosition = savedInstanceState.containsKey("PINPOINT_PLAN_POSITION_X") ?
                    new PointF(x, y) : null;
            planImagePath = savedInstanceState.getString("PLAN_IMAGE_PATH");
            planImageHeight = savedInstanceState.getDouble("PLAN_IMAGE_HEIGHT");
            planImageWidth = savedInstanceState.getDouble("PLAN_IMAGE_WIDTH");
            planGroup = savedInstanceState.getString("SELECTED_PLAN_GROUP");
            // Bundle.getLong gives 0 when no date was saved, so an unset date comes back as new
            // Date(0), which the rest of the class treats as no date.
            targetDate = new Date(savedInstanceState.getLong(
                    "TARGET_DATE_UTC")
            );
        } else {
            projectId = getIntent().getStringExtra("projectId");
            // The presence of editLocalNcrId alone decides edit mode; a new NCR gets a fresh local
            // id.
            if (getIntent().hasExtra("editLocalNcrId")) {
                editing = true;
                ncrId = getIntent().getStringExtra("editLocalNcrId");
            } else {
                editing = false;
                ncrId = createLocalNcrId();
            }
            location = (SnagLocation) getIntent().getSerializableExtra("currentLocation");
            floorPlanId = getIntent().getStringExtra("floorPlanId");
        }

        NcrViewModelFactory factory = ViewModelFactories.createAddNcrFactory(this, projectId);
        viewModel = new ViewModelProvider(this, factory)
                .get(AddNcrViewModel.class);

        progressBar = findViewById(R.id.activity_add_ncr_progressBar);

        // Only loads the stored NCR when the bundle did not already provide it.
        if (editing && (this.ncrToEdit == null)) {
            if ((this.ncrId != null) && (this.projectId != null)) {
                ncrToEdit = viewModel.getNcr(this.ncrId,
                        this.projectId);
            }
        }

        if (projectId != null) {
            project = viewModel.getProject(projectId);
        }

        // check if the new ncr has a floorplan
        hasFloorplan = false;
        locationMissing = false;

        // Recorded before the location may be rebuilt from the edited NCR, so it reflects only
        // what the activity was started with.
        if (location == null) {
            locationMissing = true;
        }

        // An edited NCR opened without a location rebuilds it from the stored NCR, when that NCR
        // has a location, and its floorplan when it also has a plan id.
        if (location == null &&
                editing && ncrToEdit.getLocationA() != null) {
            // retrieve location
            this.location =
                    viewModel.findLocation(
                            projectId,
                            ncrToEdit.getLocationA(),
                            ncrToEdit.getLocationB(),
                            ncrToEdit.getLocationC(),
                            ncrToEdit.getLocationD());
            this.floorPlanId = ncrToEdit.getFloorPlanId();
            if ((floorPlanId != null) && (location != null)) {
                floorplan = viewModel.getFloorplan(floorPlanId);
                hasFloorplan = true;
            }
        }

        // This covers both the intent's plan id and the one taken from the edited NCR, so in the
        // second case the floorplan is loaded a second time.
        if ((floorPlanId != null) &&
                (location != null)) {
            floorplan =
                    viewModel.getFloorplan(
                            floorPlanId);
            hasFloorplan = true;
        }

        // loadState and the root fragment are only needed on a fresh start; after recreation the
        // fields come from the bundle and the fragment manager restores the screens.
        if (savedInstanceState == null) loadState();

        if (savedInstanceState == null) {
            // show AddNcrFragment
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,
                            AddNcrFragment.newInstance())
                    .commit();
        }

        // Get max available VM memory, exceeding this amount will throw an OutOfMemory exception
        // Stored in kilobytes as LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // initialise bitmap cache
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_ncr, menu);
        return true;
    }

    /**
     * Save and Up are refused with a toast while busy. The scan action returns false, leaving the
     * menu event unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.action_ncr_save: {
                if (!busy) {
                    onSaveAndClose();
                } else {
                    Toast.makeText(this, "Cannot save ncr.  Operation in progress", Toast.LENGTH_SHORT)
                            .show();
                }
                handled = true;
                break;
            }
            case R.id.menu_form_scan_qr_code: {
                getSupportFragmentManager()
                        .executePendingTransactions();
                // display scanner
                if ((getSupportFragmentManager()
                        .findFragmentByTag("qrCodeScanningDialog")) == null) {
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    QrScanFragment scanFragment = new QrScanFragment();
                    transaction.add(scanFragment, "qrCodeScanningDialog");
                    transaction.commit();
                }
                handled = false;
                break;
            }
            case android.R.id.home: {
                if (busy) {
                    Toast.makeText(this, "Can't go back while operation is in progress",
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    confirmBack();
                }
                handled = true;
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Save is shown only on the root form; the three plan and location pickers show the scan
     * action instead and hide save.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem scanItem = menu.findItem(R.id.menu_form_scan_qr_code);
        scanItem.setVisible(false);
        MenuItem item = menu.findItem(R.id.action_ncr_save);

        Fragment f = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if ((f != null) && (f.getClass().equals(AddNcrFragment.class))) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        if (((f != null) && (f.getClass().equals(PlanListFragment.class)))
                || ((f != null) && (f.getClass().equals(FloorPlanLocationFragment.class)))
                || ((f != null) && (f.getClass().equals(LocationListFragment.class)))) {
            scanItem.setVisible(true);
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Writes every form field under the keys onCreate reads. The pinpoint pixels are only written
     * when set, and the target date only when it is real, so onCreate can tell both are absent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.logEvent(TAG, "onSaveInstanceState: ");
        outState.putSerializable("NCR_TO_EDIT", this.ncrToEdit);
        outState.putString("projectId", projectId);
        outState.putBoolean("IS_EDIT_NCR", editing);
        outState.putString("editLocalNcrId", ncrId);
        if (isEditing()) {
            outState.putSerializable("NCR_TO_EDIT", ncrToEdit);
        }
        outState.putSerializable("currentLocation", location);
        outState.putString("floorPlanId", floorPlanId);
        outState.putSerializable("SELECTED_FLOORPLAN", floorplan);
        outState.putSerializable("SELECTED_SIGNEE", signee);
        outState.putString("SELECTED_TITLE", title);
        outState.putSerializable("SELECTED_NCR_CATEGORY", category);
        outState.putSerializable("SELECTED_TRADE_PACKAGE", tradePackage);
        outState.putString("SELECTED_DETAILS", details);
        outState.putDouble("NCR_PERC_X", percX);
        outState.putDouble("NCR_PERC_Y", percY);
        if (pinpointPosition != null) {
            outState.putFloat("PINPOINT_PLAN_POSITION_X", pinpointPosition.x);
            outState.putFloat("PINPOINT_PLAN_POSITION_Y", pinpointPosition.y);
        }
        outState.putString("PLAN_IMAGE_PATH", planImagePath);
        outState.putDouble("PLAN_IMAGE_HEIGHT", planImageHeight);
        outState.putDouble("PLAN_IMAGE_WIDTH", planImageWidth);
        outState.putString("SELECTED_PLAN_GROUP", planGroup);
        if ((targetDate != null) && (!new Date(0).equals(targetDate))) {
            outState.putLong("TARGET_DATE_UTC", targetDate.getTime());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * The fourth source, "Mark up plan", is only offered with a floorplan, so index 3 in onClick
     * can only arrive then.
     */
    @Override
    public void onAddPhotoClicked() {
        if (hasFloorplan) {
            DialogHelper.createListDialog(this,
                    "Select Image Source",
                    new String[]{"Camera", "Gallery", "Sketch", "Mark up plan"},
                    this).show();

        } else {
            DialogHelper.createListDialog(this,
                    "Select Image Source",
                    new String[]{"Camera", "Gallery", "Sketch"},
                    this).show();
        }
    }


    /**
     * The signee list always shows "Managed by", whatever title the caller passed.
     */
    @Override
    public void setScreenTitle(String title) {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if ((fragment != null)
                && (fragment.getClass().equals(SigneeListFragment.class))) {
            title = "Managed by";
        }
        setTitle(title);
    }

    /**
     * When editing, the action bar gets a custom view whose delete button sends clicks to
     * onClick(View).
     */
    @Override
    public void onScreenResumed() {
        if (isEditing()) {
            ActionBar actionBarController = getSupportActionBar();
            if (actionBarController != null) {
                actionBarController.setDisplayOptions(26);
                actionBarController.setCustomView(R.layout.actionbar_ncr_edit);
                actionBarController.setDisplayHomeAsUpEnabled(true);
                Button delete = (Button)
                        findViewById(R.id.delete);
                delete.setOnClickListener(this);
            }
        }
    }

    /**
     * Removes the custom action bar view, including the delete button added by onScreenResumed.
     */
    @Override
    public void onScreenPaused() {
        ActionBar actionBarController = getSupportActionBar();
        if (actionBarController != null) {
            actionBarController.setDisplayOptions(26);
            actionBarController.setCustomView(null);
        }
    }

    /**
     * The menu depends on the fragment on screen, so it is rebuilt after every back stack change.
     */
    @Override
    public void onBackStackChanged() {
        invalidateOptionsMenu();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Centres the map at zoom 14 on the stored position when editing, parsing its latitude and
     * longitude text, or on the device fix for a new NCR.
     */
    @Override
    public void onGpsLocationClicked() {
        LatLng latLng = editing
                ? new LatLng(Double.parseDouble(ncrToEdit.getPosLocLatitude()),
                        Double.parseDouble(ncrToEdit.getPosLocLongitude()))
                : new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());
        CameraPosition position = new CameraPosition(latLng, 14.0F, 0.0F, 0.0F);
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(1);
        options.camera(position);
        showFragment(MapPickerFragment.newInstance(options));
    }

    @Override
    public boolean isGpsEnabled() {
        return sessionPreferences.shouldCaptureLocation();
    }

    @Override
    public Location getLastLocation() {
        return deviceLocation;
    }

    /**
     * Marks the same position the camera was centred on in onGpsLocationClicked.
     */
    @Override
    public void onMapReady(GoogleMap mapWrapper) {
        LatLng location = null;
        if (editing) {
            location = new LatLng(
                    Double.parseDouble(ncrToEdit.getPosLocLatitude()),
                    Double.parseDouble(ncrToEdit.getPosLocLongitude())
            );
        } else {
            location = new LatLng(
                    deviceLocation.getLatitude(),
                    deviceLocation.getLongitude()
            );
        }

        MarkerOptions marker = new MarkerOptions()
                .position(location);
        mapWrapper.addMarker(marker);
    }

    @Override
    public void saveDescription(String data) {
        this.details = data;
    }


    @Override
    public String getDetails() {
        return this.details;
    }

    /**
     * Returns an empty list when the project or its hub id is missing; otherwise the view model's
     * categories for the hub and type.
     */
    @Override
    public List<SyveLix> getNcrCategories(String ncrType) {
        List<SyveLix> categories = new ArrayList<>();
        if ((project != null) && (project.getHubId() != null)) {
            categories = viewModel.getCategories(
                    project.getHubId(),
                    ncrType);
        }
        return categories;
    }

    @Override
    public boolean isPlanPinpointEnabled() {
        return hasFloorplan;
    }

    /**
     * Only an edited NCR can report a captured GPS position, taken from its stored flag.
     */
    @Override
    public boolean isGpsCaptured() {
        return (ncrToEdit != null) && (ncrToEdit.getPosLocUsed());
    }

    /**
     * Opens the picker on the chosen date, or on the current time converted to UTC when none is
     * set, and only while the root form is showing.
     */
    @Override
    public void onTargetDateClicked() {
        Date date = new Date();
        Date dateToView =
                getTargetDateValue() != null ?
                        getTargetDateValue() :
                        new Date(DateUtils.toUtc(
                                date.getTime()));

        Fragment f = getSupportFragmentManager().
                findFragmentById(R.id.fragment_container);
        if ((f != null) && (f.getClass().equals(AddNcrFragment.class))) {
            DateTimePickerDialogFragment dialog =
                    DateTimePickerDialogFragment.
                            newInstance("Target Date", dateToView);
            dialog.show(getSupportFragmentManager(),
                    "dialogDate");
        }
    }

    /**
     * Starting the location flow pushes the plan list; the menu is rebuilt so the scan action
     * appears.
     */
    @Override
    public void onLocationClicked() {
        showFragment(
                PlanListFragment.newInstance(projectId));
        invalidateOptionsMenu();
    }

    /**
     * The picked date is converted to UTC before storing, and the form is reloaded to show it.
     */
    @Override
    public void onDateSelected(Date date) {
        targetDate =
                new Date(DateUtils.toUtc(date.getTime()));
        Fragment f = getSupportFragmentManager().
                findFragmentById(R.id.fragment_container);
        if ((f != null) && (f.getClass().equals(AddNcrFragment.class))) {
            AddNcrFragment addFragment =
                    (AddNcrFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
            if (addFragment != null) {
                addFragment.loadItems();
            }
        }
    }

    /**
     * Converts the stored UTC value back with DateUtils.fromUtc and formats it as day/month/year;
     * unset dates give null.
     */
    @Override
    public String getTargetDate() {
        if (targetDate != null &&
                !targetDate.equals(new Date(0))) {
            return new SimpleDateFormat("dd/MM/yyyy",
                    Locale.getDefault())
                    .format(DateUtils.fromUtc(
                            targetDate.getTime()));
        }
        return null;
    }

    /**
     * The dialog's target is the root form so its result goes there; when another screen is
     * showing no dialog opens.
     */
    @Override
    public void onTitleClicked(String title) {
        EditTextDialog dialog =
                EditTextDialog.newInstance("Title",
                        getNcrTitle(), 70
                );
        // set the AddNcrFragment as the target
        // so that the result is sent back to it
        Fragment f =
                getSupportFragmentManager().
                        findFragmentById(R.id.fragment_container);
        if ((f != null) && (f.getClass().equals(AddNcrFragment.class))) {
            AddNcrFragment adf =
                    (AddNcrFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
            dialog.setTargetFragment(adf, 0);
            dialog.show(getSupportFragmentManager(),
                    "ncrTitleTextDialog");
        }
    }

    @Override
    public void setZoomHintShown(boolean summary) {
        this.summary = summary;
    }

    @Override
    public void openFile(NcrFile file) {
    }

    /**
     * Only the delete button from the edit action bar is handled; after confirmation the stored
     * NCR is deleted by row id and its files cleared before closing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            DialogHelper.showConfirmDialog(this,
                    "Confirm", "Do you want to permanently delete this Ncr?",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                                // delete and close
                                viewModel.deleteNcr(
                                        ncrToEdit.getRowId());
                                viewModel.clearNcrFiles(projectId, ncrId);
                                finish();
                            }
                        }
                    }, "Yes", "No");
        }
    }

    @Override
    public Signee getSignee() {
        return this.signee;
    }

    @Override
    public void onDescriptionPaused() {
    }

    // The fragments of this screen reach the same actions under these names as well.

    @Override
    public String getProject() {
        return projectId;
    }

    @Override
    public Signee getSelected() {
        return getSignee();
    }

    @Override
    public Signee getSelectedSignee() {
        return getSignee();
    }

    @Override
    public void onManagerClick() {
        onManagedByClicked();
    }

    @Override
    public void openSigneePicker() {
        onManagedByClicked();
    }

    @Override
    public CostCode getSelectedSubcontractor() {
        return getSelectedTradePackage();
    }

    @Override
    public void onSubcontractorSelected(CostCode subcontractor) {
        onTradePackageSelected(subcontractor);
    }

    @Override
    public boolean isPinpointSet() {
        return hasPinpoint();
    }

    @Override
    public void onPinpointClick() {
        onPinpointClicked();
    }

    @Override
    public String getDescription() {
        return getDetails();
    }

    @Override
    public void onImageClick(NcrFile file) {
        openImage(file);
    }

    /**
     * Adding media and adding a file both open the same image source chooser.
     */
    @Override
    public void onAddMedia() {
        onAddPhotoClicked();
    }

    @Override
    public void onAddFile() {
        onAddPhotoClicked();
    }

    @Override
    public void onPlanLoaded() {
    }

    @Override
    public void refresh() {
    }
}
