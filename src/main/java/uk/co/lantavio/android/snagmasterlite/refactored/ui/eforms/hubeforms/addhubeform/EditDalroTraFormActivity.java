/*
 * Creates or edits one form record (dalroTraForm) of a project form configuration (dalroTra),
 * swapping fragments in fragment_container and answering their callbacks. onCreate restores or
 * reads both objects, then createNewForm or loadFormData fills the configuration lists and
 * formFieldMap, the saved values keyed by hub field id. Edits from pickers, dialogs and launched
 * activities go through createField, updateFormField and similar helpers into saveField, which
 * validates, saves the form row, then inserts or updates the field and its list items. Pickers
 * store their target field and position before opening so their callbacks know where to write, and
 * onSaveInstanceState carries that state across re-creation.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.base.LocationUpdatesActivity;
import compat.ColorUtils;
import bravotec.BravoTecFragment;
import app.database.RegistryDatabase;
import app.datetime.DateTimePickerDialogFragment;
import app.dialogs.DialogHelper;
import ui.dynamiclist.DetailItemFragment;
import ui.dynamiclist.SectionedItemFragment;
import ui.dynamiclist.SelectableItemFragment;
import ui.dynamiclist.SummaryItemFragment;
import app.ui.dialog.EditTextDialogFragment;
import floorplan.FloorPlanLocationFragment;
import app.reminder.CommentsFragment;
import app.reminder.HelpDocsDialogFragment;
import app.reminder.ReminderDialogFragment;
import app.checklist.ui.WelsaZaInfoFragment;
import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.HubDocument;
import app.form2.DalroTraItem;
import app.form2.ProjectForm;
import app.form3.Attachment;
import app.form3.FieldListItem;
import app.form3.FieldLocation;
import app.form3.WelsaZaComment;
import app.form3.ItemNotification;
import app.form3.PackageSubcontractor;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import com.google.maps.android.ui.IconGenerator;
import app.imagestore.ImageStoreManager;
import app.listeners.AttachmentListener;
import app.listeners.BitmapListener;
import app.listeners.CommentListener;
import app.listeners.DateView;
import app.listeners.FlagListener;
import app.listeners.IntentListener;
import app.listeners.ListListener;
import app.listeners.LoginCallback;
import app.listeners.PlanListener;
import app.listeners.ReportCallbacks;
import app.listeners.SnagActionListener;
import app.listeners.SwitchView;
import app.listeners.SyncListener;
import app.listeners.TagListener;
import app.listeners.TextListener;
import app.listeners.TitleListener;
import snag.location.ui.LocationListFragment;
import mappicker.MapPickerFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import model2.CostCode;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;
import model2.Signee;
import model2.SnagLocation;
import model2.ViewMode;
import androidx.core.app.NavUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import gb.plans.PlanListFragment;
import app.prefs.SessionPreferences;
import app.qr.QrScanFragment;
import app.ui.welsaza.DynamicListFragment;
import app.ui.welsaza.ScrollPickerDialogFragment;
import app.signee.SigneeListFragment;
import app.form.network.FileDownloadTask;
import app.form.network.SecureReminderEmailTask;
import app.datetime2.TimePickerFragment;
import app.ui.trade.TradePackageListFragment;
import app.util.BitmapUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FieldTypes;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.PermissionDeniedDialog;
import app.util.ReminderEmail;
import app.util.TintedDrawables;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeformcomment.DalroTraFormCommentActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.VrImageViewActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;
import uk.co.lantavio.android.snagmasterlite.reminderoperations.ReminderAlarmReceiver;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/**
 * Hosts the form editor and serves as the callback target for the fragments, dialogs and plan
 * views it opens, so most public methods are reached from those components rather than from this
 * class. Its state is spread over many fields that record which field a picker was opened for; a
 * picker's open method must run before its callback for that state to be set.
 */
public class EditDalroTraFormActivity extends LocationUpdatesActivity implements ListListener, SnagActionListener, ReportCallbacks, TagListener, IntentListener, DateView, PlanListener, AttachmentListener, MapPickerFragment.MapCallbacks, BitmapListener, TitleListener, CommentListener, SyncListener, SwitchView, TextListener, FlagListener, LoginCallback {
    private static final String TAG = "EditDalroTraFormActivity";

    /**
     * Set by navListener to the fragment chosen in the bottom navigation; an unmatched item id
     * leaves the previous value in place and that fragment is shown again.
     */
    private Fragment currentFragment;

    private BottomNavigationView bottomNavigation;

    /**
     * Created in onCreate with a size in kilobytes; cacheBitmap stores a bitmap only when its key
     * has no entry yet, so the first bitmap cached under a key is kept.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * The form record being edited. Its dirty flag marks a form that has no database row yet:
     * saveForm2 inserts it while dirty and updates it afterwards, and loadFormData, getSignee and
     * others branch on it.
     */
    private WelsaZa dalroTraForm;
    /**
     * The configuration this form belongs to; its row id selects the configuration fields and help
     * documents, and its project id scopes signee and package lookups.
     */
    private ProjectForm dalroTra;

    /**
     * The fields validated by buildValidationErrors and handed to fragments by getFormFields;
     * loadFormData takes upload fields for an unsaved form and visible fields for a saved one.
     */
    private List<FormField> configFields;
    /**
     * Every upload field of the configuration, read by the default value passes and by
     * updateProjectNameFields regardless of visibility.
     */
    private List<FormField> allConfigFields;
    private List<HubDocument> formEntries;
    private List<Map<String, Attachment>> attachmentMaps;
    /**
     * Configuration properties per configuration field, keyed by the configuration field's row id;
     * findFormValue and getListMode scan these lists for a key.
     */
    private Map<Long, List<HubConfig>> hubConfigItems;

    /**
     * Current field values keyed by registry field id, which for configured fields is the
     * configuration field's hub field id and for built-in fields a fixed key such as
     * special_pinpointEnabled. getFieldValue, validation and the fragments read it; it is not
     * written to the instance state bundle.
     */
    private Map<String, WelsaZaField> formFieldMap;

    /**
     * Map coordinates: loadFormData takes them from the first saved field with a GPS fix, and
     * onLocationClicked overwrites them from the current fix when it uses that fix.
     */
    private double latitude, longitude;

    /**
     * Returned by hasLocation; set when a saved field carries a GPS fix or when handleLocation
     * accepts a new fix.
     */
    private boolean hasDefaultLocation;
    private SnagLocation selectedLocation;
    private DrawingPlan floorplan;
    private FieldLocation formLocation;
    /**
     * The location row already stored for this form; when it is non-null persistFormLocation
     * updates instead of inserting, and onLocationSelected reuses its row id.
     */
    private FieldLocation formLocationSaved;
    private ProgressBar progressBar;

    /**
     * The cost code used as the contra subcontractor; onCostCodeSelected and setBravoTec keep it
     * in step with selectedContraSubcon and the form's stored subcontractor code.
     */
    private CostCode selectedTradePackageCost;
    /**
     * Target of the string editor and the pinpoint editor; onTextEntered, onBackPressed and the
     * plan screens write to or redraw this field's row at selectedHubFormFieldPosition.
     */
    private WelsaZaField selectedHubFormField;
    private WelsaZaField selectedTradePackageFormField;
    private FormField selectedHubConfigField;
    private int selectedHubFormFieldPosition;
    private int selectedTradePackageFormPosition;

    /**
     * The first GPS fix accepted by handleLocation; once set, later fixes are ignored.
     * onLocationClicked and onMapReady read it for unsaved or new forms.
     */
    private Location currentLocation;

    /**
     * Cleared by openPinpointEditor and set by hideLoading, so the pinpoint is drawn once per
     * opening of the plan.
     */
    private boolean planLoaded;
    /**
     * Pinpoint position as a fraction of the plan image width and height; -1 in both means no
     * pinpoint, which makes updatePinpointPosition fall back to the location's own point.
     */
    private double formPercX, formPercY;
    /**
     * Path and pixel size of the plan image, read in openPinpointEditor and used to convert
     * between tap pixels and the stored fractions.
     */
    private String planImagePath;
    private double planImageHeight, planImageWidth;

    private String selectedPlanGroup;

    /**
     * True from openDateTimePicker until the first onDateSelected call, which then opens the time
     * picker instead of storing a value.
     */
    private boolean isDateTime;

    /**
     * Target of the date, time and datetime pickers; createDateField reads dateConfigField and
     * dateType, so these must be set before it runs.
     */
    private FormField dateConfigField;
    private WelsaZaField dateFormField;
    private String dateType;
    private int datePosition;
    /**
     * Subcontractor code of the contra cost code, mirrored into the form through
     * setContraSubcontractorCode.
     */
    private String selectedContraSubcon;

    /**
     * Target of the list editors, set by openListEditor; the add, remove and replay methods use it
     * as the field whose selections change.
     */
    private FormField dynamicListConfig;
    private WelsaZaField dynamicListField;
    private int dynamicListPosition;

    /**
     * Selected strings per configuration field row id for list flow types 1 to 4 in this order:
     * signees, subcontractor codes, official codes, cost codes. loadDynamicListItems refills one
     * map from the stored list items.
     */
    private Map<Long, List<String>> managerDynamicListItems;
    private Map<Long, List<String>> subconDynamicItems;
    private Map<Long, List<String>> tradePackageDynamicItems;
    private Map<Long, List<String>> subconTradePackageDynamicItems;

    /**
     * List items as loaded from the database per form field row id; updateFieldTables compares the
     * working copy against these to decide what to insert and delete.
     */
    private Map<Long, List<FieldListItem>> savedRegistryFieldListItems;
    /**
     * Working list items per form field row id, edited in place by list selections; a new field's
     * items sit under a temporary row id until persistFieldValue moves them to the inserted row
     * id.
     */
    private Map<Long, List<FieldListItem>> selectedRegistryFieldListItems;
    /**
     * Selected strings for flow type 0 list fields, keyed by configuration field row id, shown by
     * DynamicListFragment.
     */
    private Map<Long, List<String>> selectedListItemsMap;
    /**
     * The spinner choice per configuration field row id; getScrollItem passes it to the scroll
     * picker as the preselected value.
     */
    private Map<Long, String> selectedScrollItemMap;
    private String selectedFieldId;

    /**
     * Strings added or removed since the list editor opened; Done replays them into the stored
     * field, while Back reloads from storage and clears them.
     */
    private List<String> selectedDynamicListClicks;

    /**
     * The stored signee record of a saved form, loaded lazily by getSigneeName; a null value makes
     * onSigneeSelected create a new signee field.
     */
    private app.form3.Signee selectedSignee;
    private String selectedSigneeName;
    private Signee selectedSigneeDetails;
    /**
     * The location passed in by the caller; when it is null, leaving the screen finishes the
     * activity instead of navigating up.
     */
    private SnagLocation location;

    /**
     * Shows the Delete menu item instead of Cancel in onPrepareOptionsMenu.
     */
    private boolean hasDeleteOption;
    /**
     * A form opened as a copy asks for confirmation on back even without changes, and discarding
     * deletes it.
     */
    private boolean itemOpenedFromCopy;

    /**
     * Pinpoint in plan image pixels, preferred over the location's point by getPinpointLocation;
     * saved to the bundle only when set.
     */
    private PointF pinpointPosition;

    private CostCode selectedTradePackage;
    /**
     * The stored package link of a saved form, filled by getTradePackage; updateFieldTables only
     * updates the package row when it is set.
     */
    private PackageSubcontractor hubFormPackage;

    private RegistryDatabase dataManager;

    private SessionPreferences userSettings;
    private ReminderAlarmReceiver reminderReceiver;

    /**
     * Comes from the intent; decides New or Edit in the title, whether Cancel deletes, and is also
     * returned by isGpsCapturing.
     */
    private boolean isNewlyCreatedForm;

    // QR code scanning state
    private FormField qrCodeConfigField;
    private WelsaZaField qrCodeFormField;
    private int qrCodePosition;
    /**
     * Select the branch of onCodeScanned; both are reset after every scan, so the next scan writes
     * into a field unless a mode is set again.
     */
    private boolean isQrCodeLocation;
    private boolean isQrCodeComment;

    /**
     * handleLocation records a fix only while this is true; onCreate sets it to false after
     * restoring state.
     */
    private boolean isLocationToBeCaptured;
    /**
     * Returned by isZoomHintShown and set by setZoomHintShown; the plan view reads and writes it.
     */
    private boolean locationRequested;

    /**
     * Set by every field or state change and reset in onCreate; a true value makes back navigation
     * ask before leaving.
     */
    private boolean isDataChanged;

    /**
     * Chooses between finish() and navigating up to the parent when the form is saved, cancelled
     * or deleted.
     */
    private boolean noLocation;

    /**
     * Switches between the information and comments tabs; both are recreated on each selection, so
     * tab fragments keep no state of their own across switches.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_form_information_edit:
                    currentFragment = new WelsaZaInfoFragment();
                    break;
                case R.id.navigation_form_comments_files_edit:
                    currentFragment = new CommentsFragment();
                    break;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out);
            // Adding to the back stack lets back return to the previous tab; onBackPressed
            // intercepts back on these two fragments, so the pop mainly serves the up button's
            // fallback branch.
            ft.replace(R.id.fragment_container, currentFragment).addToBackStack(null).commit();

            return true;
        }
    };

    /**
     * Runs when a download finishes, so the refreshed fragment lists the newly downloaded file.
     */
    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        refreshCurrentFragment();
    }

    private boolean isDataChangedFlag() {
        return isDataChanged;
    }

    /**
     * Each replayed string toggles through onRegistryListItemSelected, which removes an item
     * already present and adds a missing one; a string added and then removed in the editor is
     * replayed twice and ends as it began.
     */
    private void reapplyDynamicListClicks() {
        for (String itemText : selectedDynamicListClicks) {
            onRegistryListItemSelected(dynamicListConfig, dynamicListField, itemText, dynamicListPosition);
        }
    }

    /**
     * Fills the configuration lists, field values, contra selection, help documents and saved
     * location for the current form. hubConfigItems must be read first because the field queries
     * take it as an argument.
     */
    private void loadFormData() {

        Log.d(TAG, "loadFormData: START dalroTraForm.isInMemoryFormOnly()->" + dalroTraForm.isDirty());

        hubConfigItems = dataManager.getFieldPropertyItems();

        // The final false argument and true argument below select different field sets; upload
        // fields are kept in allConfigFields while configFields depends on whether the form is
        // saved.
        allConfigFields = dalroTraForm.getFieldsForUpload(this, dalroTra.getRowId(), hubConfigItems, false);
        configFields = new ArrayList<>();
        if (dalroTraForm.isDirty()) {
            configFields = dalroTraForm.getFieldsForUpload(this, dalroTra.getRowId(), hubConfigItems, true);
        } else {
            configFields = dalroTraForm.getVisibleFields(this, dalroTra.getRowId(), hubConfigItems, true);
        }

        // if the form is in-memory only, we cannot have saved fields
        if (!dalroTraForm.isDirty()) {

            // formFieldMap is loaded only when null, so a second call keeps edits already held in
            // memory; after re-creation it is null again and is reloaded here.
            if (formFieldMap == null) {

                formFieldMap = dataManager.getDalroTraFormFields(dalroTraForm.getId());

                // use the first field that has a GPS fix as the default location
                for (WelsaZaField pinpointCheck : formFieldMap.values()) {
                    // A field counts as a fix only when both GPS coordinates are non-zero; a
                    // point lying on the equator or the prime meridian is not treated as a default
                    // location.
                    if (pinpointCheck.getGpsLatitude() != 0 && pinpointCheck.getGpsLongitude() != 0) {
                        hasDefaultLocation = true;
                        latitude = pinpointCheck.getGpsLatitude();
                        longitude = pinpointCheck.getGpsLongitude();
                        break;
                    }
                }
            }

            // The contra subcontractor is restored only when the configuration enables it and the
            // form is in BravoTec mode; the cost code is looked up by the stored subcontractor
            // code.
            if (dalroTra.isContraEnabled() && isBravoTec()) {
                selectedContraSubcon = dalroTraForm.getContraSubcontractorCode();
                if (selectedContraSubcon != null) {
                    selectedTradePackageCost = dataManager.findTradePackageByCode(dalroTra.getProjectId(), "subcontractorCode", selectedContraSubcon);
                }
            }

        } else {

            // For an unsaved form the map starts empty so validateDefaultValues can put default
            // values into it through createField and createDateField.
            if (formFieldMap == null) {
                formFieldMap = new HashMap<>();
            }

            // nothing saved yet, so apply the default values from the configuration
            validateDefaultValues();
        }

        formEntries = dataManager.getHelpDocuments(dalroTra.getRowId());

        if (!dalroTraForm.isDirty()) {
            // Only a saved form can have a stored location; an unsaved form keeps
            // formLocationSaved null, so its first location is inserted.
            formLocationSaved = dataManager.findFormLocation(dalroTraForm.getId());
        }
    }

    /**
     * Deletes the form together with its signature files, unuploaded attachment files and
     * comments, then leaves the screen. Signature files are removed only for forms never uploaded;
     * the database deletions run in both cases.
     */
    private void deleteForm() {

        // remove signature files if the form has not been uploaded to the hub
        if (!dalroTraForm.isHasBeenUploaded()) {

            CrashReporter.logEvent(TAG, "onDeleteButtonClicked: formFieldMap = " + formFieldMap);

            if (formFieldMap != null) {

                CrashReporter.logEvent(TAG, "onDeleteButtonClicked: formFieldMap = " + formFieldMap.size());
                CrashReporter.logEvent(TAG, "onDeleteButtonClicked: dalroTraForm.getId() = " + dalroTraForm.getId());
                CrashReporter.logEvent(TAG, "onDeleteButtonClicked: formFieldMap = " + formFieldMap);
                CrashReporter.logEvent(TAG, "onDeleteButtonClicked: formFieldMap = " + formFieldMap.size());

                // Signature images are stored as files, so each signature field's file is deleted
                // from disk; database rows go with deleteDalroTraForm below.
                for (WelsaZaField field : formFieldMap.values()) {

                    if (field.getFieldType().equals("signature")) {

                        WelsaZa form = this.getWelsaZa();

                        File file = field.getSignatureFile(this, form.getProjectId(), form.getRegistryConfigId(), form.getHubFormId());
                        CrashReporter.logEvent(TAG, "onDeleteButtonClicked: file.exists() = " + file.exists());
                        if (file.exists()) {
                            CrashReporter.logEvent(TAG, "Signature File Deleted : " + file.delete());
                        }
                    }
                }
            }
        }

        // Files and comments are looked up by project, configuration and hub form id, so they are
        // found even when they belong to fields not in formFieldMap.
        dataManager.deleteWelsaZaFiles(dataManager.getUnuploadedHubFormFiles(dalroTraForm.getProjectId(), dalroTraForm.getRegistryConfigId(), dalroTraForm.getHubFormId()));

        dataManager.deleteDalroTraFormComments(dataManager.getDalroTraFormComments(dalroTraForm.getProjectId(), dalroTraForm.getRegistryConfigId(), dalroTraForm.getHubFormId()));

        dataManager.deleteDalroTraForm(dalroTraForm);

        // noLocation means the caller passed no location, so the screen simply finishes; otherwise
        // it navigates up to the parent, clearing activities above it.
        if (noLocation) {
            closeActivity();
        } else {
            returnToHome();
        }
    }

    /**
     * Closes a list editor and commits its selections to the stored field. popBackStack is
     * asynchronous, so the lookup below still finds the list fragment being closed, and its class
     * picks which replay runs.
     */
    private void onDoneClicked() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

        Fragment selectedFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (selectedFragment != null && (selectedFragment.getClass().equals(SelectableItemFragment.class) ||
                selectedFragment.getClass().equals(DetailItemFragment.class) ||
                selectedFragment.getClass().equals(SummaryItemFragment.class) ||
                selectedFragment.getClass().equals(SectionedItemFragment.class))) {
            refreshList();
        } else if (selectedFragment != null && (selectedFragment.getClass().equals(DynamicListFragment.class))) {
            reapplyDynamicListClicks();
        }

        // Cleared after the replay so the same clicks are not replayed again by a later Done or
        // list refresh.
        selectedDynamicListClicks = new ArrayList<>();

        invalidateOptionsMenu();
    }

    /**
     * Saves and leaves when validation passes; otherwise shows every error and stays. A form
     * without a location asks for confirmation first, and only the positive button leaves.
     */
    private void saveAndClose() {

        String validationErrors = buildValidationErrors();

        // buildValidationErrors returns null when nothing failed, and each error line starts with
        // a newline and a dash, so the text is appended after the colon.
        if (validationErrors != null && validationErrors.length() > 0) {
            DialogHelper.showMessage(this, "Error", "Could not save because of the following errors:" + validationErrors);
        } else {

            // The true argument updates the form's last-updated time; individual field saves pass
            // false.
            saveForm2(true);

            if (selectedLocation == null) {
                DialogHelper.showConfirm(this, getString(R.string.form_created), getString(R.string.form_created_no_location_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (noLocation) {
                                closeActivity();
                            } else {
                                returnToHome();
                            }
                        }
                    }
                });
            } else {
                if (noLocation) {
                    closeActivity();
                } else {
                    returnToHome();
                }
            }
        }
    }

    /**
     * Updates one row of the information list; a null field clears the row.
     * executePendingTransactions applies a just-committed replace or pop first, so the lookup
     * finds the fragment that is about to be visible.
     */
    private void showFieldInfo(WelsaZaField field, int position) {

        getSupportFragmentManager().executePendingTransactions();

        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (fragment != null && fragment.getClass().equals(WelsaZaInfoFragment.class)) {
            WelsaZaInfoFragment listFragment = (WelsaZaInfoFragment) fragment;
            if (listFragment.getAdapter() != null) {
                listFragment.getAdapter().setValueAt(field, position);
            }
        }
    }

    /**
     * Tells whichever tab fragment is showing to reload; other fragments are left alone.
     */
    private void refreshCurrentFragment() {

        getSupportFragmentManager().executePendingTransactions();

        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (fragment != null) {
            if (fragment.getClass().equals(WelsaZaInfoFragment.class)) {
                ((WelsaZaInfoFragment) fragment).updateUI2();
            } else if (fragment.getClass().equals(CommentsFragment.class)) {
                ((CommentsFragment) fragment).refreshLists();
            }
        }
    }

    /**
     * Shows a fragment with fades and puts it on the back stack, so back or up pops it and reveals
     * the previous fragment.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out,
                android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Replaces the first occurrence of findToken in defaultValue with one part of the selected
     * location; later occurrences stay. For example "Room [*locB]" with locationB "Kitchen"
     * becomes "Room Kitchen", and with no location the token becomes empty, giving "Room ".
     */
    private String replaceLocationTokens(String findToken, String defaultValue, String fieldType) {
        // The end index is computed before the not-found check; it is only used when the token was
        // found.
        int replaceLocationTokenPosStart = defaultValue.indexOf(findToken);
        int replaceLocationTokenPosEnd = findToken.length() + replaceLocationTokenPosStart;
        if (replaceLocationTokenPosStart != -1) {
            String replaceValue = "";
            // getSelectedLocation may adopt the location passed in the intent and store it as the
            // form location, so this lookup can write to the database.
            SnagLocation siteLocation = this.getSelectedLocation();
            if (siteLocation != null) {

                if (fieldType.equals("locationA")) {
                    replaceValue = siteLocation.getLocationA();
                } else if (fieldType.contains("locationB")) {
                    replaceValue = siteLocation.getLocationB();
                } else if (fieldType.contains("locationC")) {
                    replaceValue = siteLocation.getLocationC();
                } else if (fieldType.contains("locationD")) {
                    replaceValue = siteLocation.getLocationD();
                }
            }
            return FieldTypes.replaceRange(replaceLocationTokenPosStart, replaceLocationTokenPosEnd, defaultValue, replaceValue);
        }
        return defaultValue;
    }

    /**
     * Replaces the map for one list flow type with an empty one; flow type 0 and unknown values
     * change nothing.
     */
    private void clearDynamicListItems(int flowType) {
        switch (flowType) {
            case 1:
                managerDynamicListItems = new HashMap<>();
                break;
            case 2:
                subconDynamicItems = new HashMap<>();
                break;
            case 3:
                tradePackageDynamicItems = new HashMap<>();
                break;
            case 4:
                subconTradePackageDynamicItems = new HashMap<>();
                break;
        }
    }

    /**
     * Navigates to the parent activity declared for this one, clearing activities above it and
     * reusing the parent if on top; with no parent declared nothing happens.
     */
    private void returnToHome() {

        // NavUtils reads the parent from the manifest, so a null intent means no parent is
        // declared.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Writes the form row: an unsaved form is inserted and takes the new id, a saved one is
     * updated. The flag chooses whether the last-updated time changes.
     */
    private void saveForm2(boolean updateLastUpdatedTime) {

        CrashReporter.logEvent(TAG, "saveForm() start: " + dalroTraForm.isDirty());

        if (dalroTraForm.isDirty()) {
            // brand-new, simply save
            long id = dataManager.insertDalroTraForm(dalroTraForm);
            dalroTraForm.setId(id);
            // The dirty flag stays set when the insert returns no positive id, so the next save
            // tries to insert again.
            if (id > 0) {
                dalroTraForm.setDirty(false);
            }

        } else {
            CrashReporter.logEvent(TAG, "updateDalroTraForm : " + dataManager.updateDalroTraForm(dalroTraForm, updateLastUpdatedTime));
        }
    }

    private void sendEmailReminder(String reminderStr, Date reminderDate) {

        if (userSettings.getCurrentUserEmailAddress() != null && userSettings.getCurrentUserEmailAddress().length() > 0) {

            NSDictionary request = ReminderEmail.buildReminderRequest(this, dalroTraForm.getProjectId(), dalroTraForm.getHubFormId(), dalroTra.getTitle(), dalroTra.getTitleShort(), reminderStr, reminderDate);

            new SecureReminderEmailTask(this, this, request).execute(new Void[0]);

        } else {
            DialogHelper.showMessage(this, "Error", "Unable to set email reminder as no email address has been configured for this user. Please set up your email address in Snagmaster");
        }
    }

    private void setDataChanged(boolean dataChanged) {
        isDataChanged = dataChanged;
    }

    /**
     * Rebuilds the selected strings of one flow type from the field's stored list items and
     * forgets clicks made since the editor opened. Back uses this to throw away unsaved
     * selections.
     */
    private void loadDynamicListItems(int flowType) {

        selectedDynamicListClicks = new ArrayList<>();

        clearDynamicListItems(flowType);

        // With no target field the map stays empty after clearDynamicListItems, so a field without
        // stored values opens with nothing selected.
        if (dynamicListField != null) {
            List<FieldListItem> welsaZaFieldListItems = getRegistryFieldItems(dynamicListField.getRowId());

            List<String> itemsList = new ArrayList<>();
            for (FieldListItem item : welsaZaFieldListItems) {
                itemsList.add(item.getItemText());
            }

            switch (flowType) {
                case 1:
                    managerDynamicListItems.put(dynamicListConfig.getRowId(), itemsList);
                    break;
                case 2:
                    subconDynamicItems.put(dynamicListConfig.getRowId(), itemsList);
                    break;
                case 3:
                    tradePackageDynamicItems.put(dynamicListConfig.getRowId(), itemsList);
                    break;
                case 4:
                    subconTradePackageDynamicItems.put(dynamicListConfig.getRowId(), itemsList);
                    break;
            }
        }
    }

    /**
     * Rebuilds the flow type 0 selections from the field's stored list items and forgets pending
     * clicks.
     */
    private void resetDynamicListForDisplay() {

        selectedDynamicListClicks = new ArrayList<>();

        if (selectedListItemsMap != null) {
            selectedListItemsMap = new HashMap<>();
        }

        if (dynamicListField != null) {
            List<FieldListItem> welsaZaFieldListItems = getRegistryFieldItems(dynamicListField.getRowId());

            List<String> itemsList = new ArrayList<>();
            for (FieldListItem item : welsaZaFieldListItems) {
                itemsList.add(item.getItemText());
                // The put runs inside the loop, so a field with no stored items leaves no entry
                // for the configuration field, and getSelectedValues returns null for it.
                selectedListItemsMap.put(dynamicListConfig.getRowId(), itemsList);
            }
        }
    }

    /**
     * Builds a title from the plan's header and subtext tags. For example, header locationB "Level
     * 2" and subtext locationC "Room 5" give "Level 2 : Room 5 : New" for a new form; any tag
     * other than A, B or D reads location C.
     */
    private void updateTitle() {

        if (location != null) {

            DrawingPlan plan = dataManager.getFloorPlanById(location.getFloorplan());

            StringBuilder title = new StringBuilder();

            if (plan != null) {

                switch (plan.getLocationTagHeader()) {
                    case "locationA":
                        title.append(location.getLocationA());
                        break;
                    case "locationB":
                        title.append(location.getLocationB());
                        break;
                    case "locationD":
                        title.append(location.getLocationD());
                        break;
                    default:
                        title.append(location.getLocationC());
                        break;
                }
                title.append(" : ");
                switch (plan.getLocationTagSubText()) {
                    case "locationA":
                        title.append(location.getLocationA());
                        break;
                    case "locationB":
                        title.append(location.getLocationB());
                        break;
                    case "locationD":
                        title.append(location.getLocationD());
                        break;
                    default:
                        title.append(location.getLocationC());
                        break;
                }
                title.append(" : ");
            }

            // Without a plan, or without a location, only New or Edit is shown.
            if (isNewlyCreatedForm) {
                title.append("New");
            } else {
                title.append("Edit");
            }

            setTitle(title.toString());

        } else {

            if (isNewlyCreatedForm) {
                setTitle("New");
            } else {
                setTitle("Edit");
            }
        }
    }

    /**
     * Deletes a list field and its first stored item, then drops it from the working list map and
     * formFieldMap. Nothing happens unless the field has at least one working list item.
     */
    private void removeField(WelsaZaField formField) {

        List<FieldListItem> items = selectedRegistryFieldListItems.get(formField.getRowId());

        // delete from in-memory stores, including master field map
        if (selectedRegistryFieldListItems != null && selectedRegistryFieldListItems.size() > 0 && items != null && items.size() > 0) {

            FieldListItem selectedField = items.get(0);

            if (selectedField != null) {

                dataManager.deleteFormField(formField);

                dataManager.deleteDalroTraFormFieldListItem(selectedField);

                selectedRegistryFieldListItems.remove(formField.getRowId());

                // formFieldMap is keyed by registry field id, not row id, so the field is removed
                // by that key.
                formFieldMap.remove(formField.getRegistryFieldId());

                dynamicListField = null;
            }
        }
    }

    /**
     * Applies configured default values to a new form and collects every invalid default into one
     * message shown at the end. The numeric type ids come from FieldTypes.typeIdFromName; the
     * branches handle date, time, datetime, string, int, decimal, signee, list and boolean.
     */
    private void validateDefaultValues() {

        // Each failing field adds a block that starts with the field title and lists its rejected
        // values; blocks are separated by a blank line.
        StringBuilder errors = new StringBuilder();
        for (FormField configField : allConfigFields) {

            int fieldType = FieldTypes.typeIdFromName(configField.getType());

            if (fieldType == 1) { // date

                if (configField.getDefaultValue() != null) {

                    StringBuilder builder = new StringBuilder();

                    if (configField.getTitle() != null) {
                        builder.append("Field ").append(configField.getTitle());
                    } else {
                        builder.append("A Field");
                    }
                    builder.append(" has invalid default value:");

                    // createDateField reads these fields to set the field type and key, so they
                    // are set before any call; dateFormField is cleared because a default always
                    // creates a new field.
                    dateConfigField = configField;
                    dateFormField = null;
                    dateType = "date";

                    String value = configField.getDefaultValue();

                    // "now" stores the current date and time; any other text is parsed as
                    // day/month/year.
                    if (configField.getDefaultValue().equals("now")) {
                        createDateField(new Date());
                    } else {

                        // SimpleDateFormat is lenient by default and ignores trailing text, so
                        // only text whose start cannot be parsed reaches the catch block and is
                        // reported.
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        int hasErrors = 0;
                        try {
                            Date d1 = df.parse(value);

                            // keep the current time of day on the parsed date
                            Calendar cal = Calendar.getInstance();
                            // The current time of day is read before setTime replaces the
                            // calendar's value, then copied back, so a default date carries the
                            // time the form was created.
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int minute = cal.get(Calendar.MINUTE);
                            int second = cal.get(Calendar.SECOND);

                            cal.setTime(d1);

                            cal.set(Calendar.HOUR_OF_DAY, hour);
                            cal.set(Calendar.MINUTE, minute);
                            cal.set(Calendar.SECOND, second);

                            createDateField(cal.getTime());

                        } catch (ParseException e) {
                            hasErrors = 1;
                            builder.append("\n- ").append(value);
                        }

                        if (hasErrors == 1) {
                            if (errors.length() > 0) {
                                errors.append("\n\n");
                                errors.append(builder);
                            } else {
                                errors.append(builder);
                            }
                        }
                    }
                }
            } else if (fieldType == 2) { // time

                if (configField.getDefaultValue() != null) {

                    StringBuilder builder = new StringBuilder();

                    if (configField.getTitle() != null) {
                        builder.append("Field ").append(configField.getTitle());
                    } else {
                        builder.append("A Field");
                    }
                    builder.append(" has invalid default value:");

                    dateConfigField = configField;
                    dateFormField = null;
                    dateType = "time";
                    String value = configField.getDefaultValue();

                    if (configField.getDefaultValue().equals("now")) {
                        createDateField(new Date());
                    } else {

                        // Parsing only hours and minutes yields a time on the epoch day, so
                        // today's day, month and year are copied in below.
                        DateFormat df = new SimpleDateFormat("HH:mm");
                        int hasErrors = 0;

                        try {
                            Date d1 = df.parse(value);

                            // keep today's date with the parsed time
                            Calendar cal = Calendar.getInstance();
                            int day = cal.get(Calendar.DATE);
                            int month = cal.get(Calendar.MONTH);
                            int year = cal.get(Calendar.YEAR);

                            // The calendar first holds today; its date parts are saved, then
                            // replaced by the parsed time, then restored.
                            cal.setTime(d1);

                            cal.set(Calendar.DATE, day);
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.YEAR, year);

                            createDateField(cal.getTime());

                        } catch (ParseException e) {
                            hasErrors = 1;
                            builder.append("\n- ").append(value);
                        }

                        if (hasErrors == 1) {
                            if (errors.length() > 0) {
                                errors.append("\n\n");
                                errors.append(builder);
                            } else {
                                errors.append(builder);
                            }
                        }
                    }
                }
            } else if (fieldType == 3) { // datetime

                if (configField.getDefaultValue() != null) {

                    StringBuilder builder = new StringBuilder();

                    if (configField.getTitle() != null) {
                        builder.append("Field ").append(configField.getTitle());
                    } else {
                        builder.append("A Field");
                    }
                    builder.append(" has invalid default value:");

                    dateConfigField = configField;
                    dateFormField = null;
                    dateType = "datetime";
                    String value = configField.getDefaultValue();

                    if (configField.getDefaultValue().equals("now")) {
                        createDateField(new Date());
                    } else {

                        // A datetime default carries both parts, so the parsed value is stored
                        // unchanged.
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        int hasErrors = 0;
                        try {
                            createDateField(df.parse(value));
                        } catch (ParseException e) {
                            hasErrors = 1;
                            builder.append("\n- ").append(value);
                        }

                        if (hasErrors == 1) {
                            if (errors.length() > 0) {
                                errors.append("\n\n");
                                errors.append(builder);
                            } else {
                                errors.append(builder);
                            }
                        }
                    }
                }

            } else if (fieldType == 6) { // string

                // String defaults may contain location tokens, so they go through
                // applyDefaultLocation instead of createField directly.
                if (configField.getDefaultValue() != null) {
                    applyDefaultLocation(configField, fieldType);
                }

            } else if (fieldType == 7) { // int

                if (configField.getDefaultValue() != null) {

                    StringBuilder builder = new StringBuilder();

                    if (configField.getTitle() != null) {
                        builder.append("Field ").append(configField.getTitle());
                    } else {
                        builder.append("A Field");
                    }
                    builder.append(" has invalid default value:");

                    int hasErrors = 0;
                    try {
                        // Integer.parseInt rejects values such as "12.5" or "ten", which are
                        // reported as invalid defaults.
                        createField(configField, fieldType, Integer.parseInt(configField.getDefaultValue()));
                    } catch (NumberFormatException e) {
                        hasErrors = 1;
                        builder.append("\n- ").append(configField.getDefaultValue());
                    }

                    if (hasErrors == 1) {
                        if (errors.length() > 0) {
                            errors.append("\n\n");
                            errors.append(builder);
                        } else {
                            errors.append(builder);
                        }
                    }
                }
            } else if (fieldType == 8) { // decimal

                if (configField.getDefaultValue() != null) {

                    StringBuilder builder = new StringBuilder();

                    if (configField.getTitle() != null) {
                        builder.append("Field ").append(configField.getTitle());
                    } else {
                        builder.append("A Field");
                    }
                    builder.append(" has invalid default value:");

                    int hasErrors = 0;
                    try {
                        createField(configField, fieldType, Double.parseDouble(configField.getDefaultValue()));
                    } catch (NumberFormatException e) {
                        hasErrors = 1;
                        builder.append("\n- ").append(configField.getDefaultValue());
                    }
                    if (hasErrors == 1) {
                        if (errors.length() > 0) {
                            errors.append("\n\n");
                            errors.append(builder);
                        } else {
                            errors.append(builder);
                        }
                    }
                }

            } else if (fieldType == 13) { // signee

                // The signee default is the name remembered for this project; a match is selected
                // through onSigneeSelected, which creates the signee field and pops the back stack
                // if it has entries.
                if (userSettings.getSnaggedBy(dalroTra.getProjectId()) != null && selectedSignee == null) {
                    Signee signee = dataManager.getSigneeByName(dalroTra.getProjectId(), userSettings.getSnaggedBy(dalroTra.getProjectId()));
                    selectedSigneeDetails = signee;
                    if (signee != null) {
                        onSigneeSelected(signee);
                    }
                }

            } else if (fieldType == 15) { // list

                if (configField.getDefaultValue() != null) {

                    StringBuilder builder = new StringBuilder();

                    if (configField.getTitle() != null) {
                        builder.append("Field ").append(configField.getTitle());
                    } else {
                        builder.append("A Field");
                    }
                    builder.append(" has invalid default value(s):");

                    // Multiple defaults are separated by semicolons, and each must match a
                    // configured list item exactly. For example "Red;Green" with items Red and
                    // Blue adds Red and reports Green.
                    String[] values = configField.getDefaultValue().split(";");
                    List<DalroTraItem> items = this.getHubFormItems(configField.getRowId());

                    boolean hasErrors = false;
                    for (String val : values) {

                        boolean itemFound = false;
                        for (DalroTraItem item : items) {
                            if (item.getItemText().equals(val)) {
                                itemFound = true;
                                break;
                            }
                        }
                        if (!itemFound) {
                            builder.append("\n- ").append(val);
                            hasErrors = true;
                        } else {
                            applyDefaultListValue(configField, val);
                        }
                    }

                    if (hasErrors) {
                        if (errors.length() > 0) {
                            errors.append("\n\n");
                            errors.append(builder);
                        } else {
                            errors.append(builder);
                        }
                    }
                }

            } else if (fieldType == 18) { // boolean

                if (configField.getDefaultValue() != null) {
                    // The boolean default "2" means true; any other text stores false.
                    createField(configField, fieldType, configField.getDefaultValue().equals("2"));
                }
            }
        }

        if (errors.length() > 0) {
            DialogHelper.showMessage(this, getString(R.string.configuration_error), getString(R.string.configuration_error_text, errors.toString()));
        }
    }

    /**
     * Re-applies string defaults after a location is picked, so location tokens take the new
     * location's values.
     */
    private void applyDefaultValues() {

        for (FormField configField : allConfigFields) {

            int fieldType = FieldTypes.typeIdFromName(configField.getType());

            if (fieldType == 6 && configField.getDefaultValue() != null) {
                applyDefaultLocation(configField, fieldType);
            }
        }
    }

    /**
     * Location.getVerticalAccuracyMeters needs API 26.
     */
    private void createGpsField(Location location) {

        // Stores the GPS fix as the built-in field keyed special_gpsCaptureEnabled, whose value id
        // is derived from the hub form id, and saves it at once through saveField.
        WelsaZaField field = new WelsaZaField();
        field.setValueId("specialGps-" + dalroTraForm.getHubFormId());
        field.setFieldType("gps");
        field.setRegistryFieldId("special_gpsCaptureEnabled");

        field.setGpsLongitude(location.getLongitude());
        field.setGpsLatitude(location.getLatitude());
        field.setGpsHorizontalAccuracy(location.getAccuracy());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            field.setGpsVerticalAccuracy(location.getVerticalAccuracyMeters());
        } else {
            field.setGpsVerticalAccuracy(-1.0);
        }
        field.setGpsAltitude(location.getAltitude());

        field.setInMemoryOnly(true);
        field.setHasBeenEditedSinceSync(true);

        dalroTraForm.setChanged(true);

        setDataChanged(true);

        formFieldMap.put(field.getRegistryFieldId(), field);

        saveField(field);
    }

    /**
     * Passes the new form state to the information tab so it can show it; nothing happens on other
     * fragments.
     */
    private void updateCommentText(String formState) {

        Fragment checkFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (checkFragment != null && checkFragment.getClass().equals(WelsaZaInfoFragment.class)) {
            ((WelsaZaInfoFragment) checkFragment).setFormState(formState);
        }
    }

    /**
     * Copies values into string fields configured with a valueFromFieldId property:
     * special_projectName takes the project name, any other id is synced from that source field.
     * saveField runs this after every successful save, so auto-filled fields follow their sources.
     */
    private void updateProjectNameFields() {

        for (FormField formField : allConfigFields) {

            if (formField.getType().equals("string")) {
                String autoFillFromField = this.findFormValue(formField, "valueFromFieldId");

                if (autoFillFromField != null) {

                    if (autoFillFromField.equals("special_projectName")) {

                        Project project = dataManager.getProjectByProjectId(dalroTra.getProjectId());
                        if (project != null) {
                            dalroTraForm.syncField(this, project.getProjectName(), formField.getHubFieldId());
                        }
                    } else {
                        dalroTraForm.syncFieldPair(this, autoFillFromField, formField.getHubFieldId());
                    }
                }
            }
        }
    }

    /**
     * Joins the field's working list items into one display string with two spaces between them.
     * For example items Red and Blue give "Red  Blue"; the two deleteCharAt calls strip the
     * trailing separator. A field without an entry stores null.
     */
    private void updateListFieldValue(WelsaZaField field) {
        StringBuilder builder = new StringBuilder();

        List<FieldListItem> selectedWelsaZaFieldListItems = selectedRegistryFieldListItems.get(field.getRowId());

        if (selectedWelsaZaFieldListItems != null) {
            for (FieldListItem item : selectedWelsaZaFieldListItems) {
                builder.append(item.getItemText()).append("  ");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                builder.deleteCharAt(builder.length() - 1);
            }
            field.setListAsString(builder.toString());
        } else {
            field.setListAsString(null);
        }

        field.setHasBeenEditedSinceSync(true);
        dalroTraForm.setChanged(true);

        setDataChanged(true);

        formFieldMap.put(field.getRegistryFieldId(), field);

        saveField(field);
    }

    /**
     * Inserts a new field row and links its extra data: list items, the signee row or the trade
     * package row. The field's row id and in-memory flag change only when the insert returns a
     * positive id.
     */
    private long persistFieldValue(long formId, WelsaZaField field, int fieldType) {

        // The original row id is kept because a new list field's working items are stored under
        // its temporary id, which setRowId replaces.
        long orignalFieldId = field.getRowId();

        long id = dataManager.insertDalroTraFormField(formId, field);

        if (id > 0) {
            field.setRowId(id);
            field.setInMemoryOnly(false);
        }

        switch (fieldType) {
            case 15: { // list

                // The items move from the temporary key to the inserted row id, and the reloaded
                // database rows replace them in both maps so later comparisons use stored items.
                List<FieldListItem> items = this.selectedRegistryFieldListItems.get(orignalFieldId);

                if (items != null) {

                    for (FieldListItem item : items) {
                        dataManager.insertHubFieldListItem(id, item);
                    }

                    selectedRegistryFieldListItems.remove(orignalFieldId);

                    List<FieldListItem> itemsNew = dataManager.loadHubFormFieldListItems(field.getRowId());
                    savedRegistryFieldListItems.put(field.getRowId(), itemsNew);
                    selectedRegistryFieldListItems.put(field.getRowId(), itemsNew);
                }
                break;
            }
            // Signee and package rows are linked by form id and field row id; selectedSigneeName
            // and selectedTradePackage must be set before the field is saved.
            case 13: // signee
                dataManager.insertFormSignee(formId, id, selectedSigneeName);
                break;
            case 11: // trade package
                dataManager.insertFormPackage2(formId, id, selectedTradePackage);
                break;
        }

        return id;
    }

    /**
     * Updates an existing field row and syncs its extra data. For lists it compares stored items
     * with the working copy: with stored A and B and working B and C, A is deleted, C is inserted
     * and B is kept.
     */
    private void updateFieldTables(WelsaZaField field, int fieldType) {

        long updateDalroTraFormFieldSuccess = dataManager.updateDalroTraField(field);
        CrashReporter.logEvent(TAG, "updateDalroTraFormFieldTables: updateDalroTraFormFieldSuccess = " + updateDalroTraFormFieldSuccess);

        switch (fieldType) {
            case 15: { // list

                List<FieldListItem> itemsToRemove = new ArrayList<>();
                CrashReporter.logEvent(TAG, "updateDalroTraFormFieldTables: selectedWelsaZaFieldListItems = " + selectedRegistryFieldListItems);

                // Stored items are reloaded first so the comparison runs against what the database
                // holds, not against a cached copy.
                savedRegistryFieldListItems.put(field.getRowId(), dataManager.loadHubFormFieldListItems(field.getRowId()));

                List<FieldListItem> originalFormFieldListItems = savedRegistryFieldListItems.get(field.getRowId());
                List<FieldListItem> newHubFormFieldListItems = selectedRegistryFieldListItems.get(field.getRowId());

                CrashReporter.logEvent(TAG, "updateDalroTraFormFieldTables: originalFormFieldListItems = " + originalFormFieldListItems);
                CrashReporter.logEvent(TAG, "updateDalroTraFormFieldTables: newHubFormFieldListItems = " + newHubFormFieldListItems);

                // contains relies on FieldListItem.equals to match stored and working items.
                if (originalFormFieldListItems != null) {
                    for (FieldListItem item : originalFormFieldListItems) {
                        if (newHubFormFieldListItems != null && newHubFormFieldListItems.contains(item)) {
                            itemsToRemove.add(item);
                        }
                    }

                    originalFormFieldListItems.removeAll(itemsToRemove);

                    for (FieldListItem item : originalFormFieldListItems) {
                        Log.d(TAG, "updateDalroTraFormFieldTables: deleteDalroTraFormFieldListItem = " + item.getItemText());
                        dataManager.deleteDalroTraFormFieldListItem(item);
                    }
                }

                if (newHubFormFieldListItems != null) {
                    newHubFormFieldListItems.removeAll(itemsToRemove);
                    for (FieldListItem item : newHubFormFieldListItems) {
                        Log.d(TAG, "updateDalroTraFormFieldTables: addDalroTraFormFieldListItem = " + item.getItemText());
                        dataManager.insertHubFieldListItem(field.getRowId(), item);
                    }
                }

                // After the writes both maps take the fresh database list, so the next update
                // starts from stored rows.
                List<FieldListItem> originalFormFieldListItems2 = dataManager.loadHubFormFieldListItems(field.getRowId());
                Log.d(TAG, "updateDalroTraFormFieldTables: originalItems = " + originalFormFieldListItems2);
                savedRegistryFieldListItems.put(field.getRowId(), originalFormFieldListItems2);
                selectedRegistryFieldListItems.put(field.getRowId(), originalFormFieldListItems2);
            }
            break;
            case 13: { // signee

                // The signee row is updated only when a stored signee record is known.
                if (selectedSignee != null) {
                    dataManager.updateHubFormSignee(selectedSignee, selectedSigneeName);
                }
            }
            break;
            case 11: { // trade package

                // The package row is updated only when a stored package link and a selected
                // package both exist.
                if (hubFormPackage != null && selectedTradePackage != null) {
                    dataManager.updateFormPackageSubcontractor(hubFormPackage, selectedTradePackage);
                }
            }
            break;
        }
    }

    /**
     * Creates and saves a date, time or datetime field from dateType and dateConfigField, copying
     * the date so later changes to the caller's object do not reach the field.
     */
    private WelsaZaField createDateField(Date dateToUse) {

        WelsaZaField field = new WelsaZaField();
        field.setDate(new Date(dateToUse.getTime()));

        String fieldType = this.dateType;
        String fieldName = this.dateConfigField.getHubFieldId();

        field.setFieldType(fieldType);
        field.setRegistryFieldId(fieldName);
        field.setHasBeenEditedSinceSync(true);
        field.setInMemoryOnly(true);

        dalroTraForm.setChanged(true);

        setDataChanged(true);

        formFieldMap.put(field.getRegistryFieldId(), field);
        saveField(field);

        return field;
    }

    /**
     * Stores the new text as the field's list string, renames its first working list item and
     * saves the field.
     */
    private void updateTextField(WelsaZaField field, String valueStr) {

        field.setListAsString(valueStr);
        field.setHasBeenEditedSinceSync(true);
        dalroTraForm.setChanged(true);

        setDataChanged(true);

        formFieldMap.put(field.getRegistryFieldId(), field);

        // in memory
        updateListItemsOnEdit(field, valueStr);

        saveField(field);
    }

    /**
     * Creates a list field holding one selected value and saves it. The current time in
     * milliseconds serves as a temporary row id that keys its working list items until
     * persistFieldValue moves them to the inserted row id.
     */
    private WelsaZaField applyDefaultListValue(FormField field, String hubFormValue) {

        long id = new Date().getTime();

        WelsaZaField hubFormField = new WelsaZaField();
        String fieldId = field.getHubFieldId();

        hubFormField.setRowId(id);
        hubFormField.setListAsString(hubFormValue);
        hubFormField.setFieldType("list");
        hubFormField.setRegistryFieldId(fieldId);
        hubFormField.setHasBeenEditedSinceSync(true);
        hubFormField.setInMemoryOnly(true);

        dalroTraForm.setChanged(true);

        setDataChanged(true);

        // The new field becomes the list editor's target so later selections in the same editor
        // add to it instead of creating another field.
        this.dynamicListField = hubFormField;

        FieldListItem item = new FieldListItem();
        item.setItemText(hubFormValue);

        List<FieldListItem> items = new ArrayList<>();

        List<FieldListItem> currentList = selectedRegistryFieldListItems.get(hubFormField.getRowId());
        if (currentList != null) {
            items.addAll(currentList);
        }

        items.add(item);
        selectedRegistryFieldListItems.put(hubFormField.getRowId(), items);

        formFieldMap.put(hubFormField.getRegistryFieldId(), hubFormField);
        saveField(hubFormField);

        return hubFormField;
    }

    /**
     * Renames the first working list item in place and replaces the list with just that item; for
     * example items A and B edited to C leave a single item C. A field with no working items is
     * left as it is.
     */
    private void updateListItemsOnEdit(WelsaZaField hubFormField, String newItemText) {

        List<FieldListItem> items = new ArrayList<>();

        List<FieldListItem> currentList = selectedRegistryFieldListItems.get(hubFormField.getRowId());
        if (selectedRegistryFieldListItems != null && selectedRegistryFieldListItems.size() > 0 && currentList != null && currentList.size() > 0) {
            FieldListItem item = currentList.get(0);
            item.setItemText(newItemText);

            items.add(item);

            selectedRegistryFieldListItems.put(hubFormField.getRowId(), items);
        }
    }

    /**
     * Inserts the form location when none is stored; otherwise updates the row built by
     * onLocationSelected. If neither applies, nothing is written.
     */
    private void persistFormLocation(long formId) {
        if (formLocationSaved == null) {
            dataManager.insertHubFormLocation(formId, selectedLocation, floorplan);
        } else if (formLocation != null) {
            dataManager.updateFormLocation(formLocation, floorplan);
        }
    }

    /**
     * Replaces the location tokens in a string default, one occurrence of each token in the order
     * A, B, C, D, then updates the field if it exists or creates it.
     */
    private void applyDefaultLocation(FormField configField, int fieldType) {

        String value = replaceLocationTokens("[*locD]",
                replaceLocationTokens("[*locC]",
                        replaceLocationTokens("[*locB]",
                                replaceLocationTokens("[*locA]", configField.getDefaultValue(), "locationA"),
                                "locationB"),
                        "locationC"),
                "locationD");

        if (formFieldMap != null && formFieldMap.containsKey(configField.getHubFieldId())) {

            WelsaZaField hubFormField = formFieldMap.get(configField.getHubFieldId());

            if (hubFormField != null) {
                updateFormField(hubFormField, fieldType, value);
            }
        } else {

            this.createField(configField, fieldType, value);
        }
    }

    /**
     * Draws the pinpoint on the plan when the plan fragment is showing. Stored fractions are
     * scaled by the image size, for example 0.25 of a 2000 pixel width gives x 500; without them
     * the selected location's own point is used.
     */
    private void updatePinpointPosition() {
        float x, y;

        if (formPercX != -1 && formPercY != -1) {

            x = (float) formPercX * (float) planImageWidth;
            y = (float) formPercY * (float) planImageHeight;
        } else {

            // This branch reads the selected location, so it needs one when no pinpoint fraction
            // is stored.
            x = selectedLocation.getX();
            y = selectedLocation.getY();
        }

        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(ViewPlanFragment.class)) {

            ViewPlanFragment planFragment = (ViewPlanFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            if (planFragment != null) {
                SnagPlanView spv = planFragment.getPlanView();
                if (spv != null) {
                    spv.addTag(new PointF(x, y), null, "", "", "Pinpoint", null, dalroTraForm.getProjectId());
                    // The drawn point is kept so getPinpointLocation returns it and
                    // onSaveInstanceState can save it.
                    pinpointPosition = new PointF(x, y);
                }
            }
        }
    }

    /**
     * Opens the sketch screen on the entire plan; request code 3 refreshes the current fragment on
     * return so a new image appears.
     */
    private void openSketchFragment(WelsaZaField field, String snagPlanId) {

        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("FLOORPLAN_ID", snagPlanId);
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        intent.putExtra("PLAN", true);
        intent.putExtra("IS_ENTIRE_PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("LOCATION", location);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        if (field != null) {
            intent.putExtra("FIELD_ID", field.getValueOrFieldKey());
        }
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the sketch screen on the plan without the entire plan flag; the result is handled like
     * openSketchFragment's.
     */
    private void openSketchCapture(WelsaZaField field, String snagPlanId) {

        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("FLOORPLAN_ID", snagPlanId);
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        intent.putExtra("PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("LOCATION", location);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);

        if (field != null) {
            intent.putExtra("FIELD_ID", field.getValueOrFieldKey());
        }

        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Asks before leaving when data changed or the form was opened as a copy; otherwise navigates
     * up at once.
     */
    private void onBackNavigation() {

        if (isDataChangedFlag()) {
            confirmDiscardChanges();
        } else {
            if (itemOpenedFromCopy) {
                confirmDiscardChanges();
            } else {
                returnToHome();
            }
        }
    }

    /**
     * Image type "1" opens the VR viewer; every other attachment opens in the web view.
     */
    private void openAttachment(Attachment attachment) {

        if ("1".equals(attachment.getImageType())) {
            openVrImage(attachment);
        } else {
            openWebViewImage(attachment);
        }
    }

    /**
     * Shown for a new form that was never uploaded; confirming deletes it.
     */
    private void confirmCancel() {

        DialogHelper.showYesNo(this, "Cancel Form", "Are you sure you want to cancel this form ?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteForm();
                        }
                    }
                });
    }

    /**
     * Shown for forms that may be deleted; confirming deletes the form and its files.
     */
    private void confirmDelete() {

        DialogHelper.showYesNo(this, "Confirm Deletion", "Are you sure you want to delete this form ?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteForm();
                        }
                    }
                });
    }

    /**
     * Builds a new form with defaults and a local id, loads configuration and defaults, then saves
     * it. Default values that pass validation already save through saveField, which inserts the
     * form, so the final saveForm2 then updates it; with no such defaults it performs the insert.
     */
    private void createNewForm() {

        dalroTraForm = new WelsaZa();

        dalroTraForm.setCreatedBy(userSettings.getUsername());
        dalroTraForm.setCurrentEditorsName(userSettings.getUsername());
        dalroTraForm.setCreatedDate(new Date());
        dalroTraForm.setCurrentStep(1);
        // The local id takes the form "x-local-" plus the current milliseconds until a server id
        // replaces it.
        dalroTraForm.setHubFormId(generateLocalId());
        dalroTraForm.setHasBeenUploaded(false);
        dalroTraForm.setVisibleToUser(true);
        // populate the projectId and registryId from the parent list
        dalroTraForm.setProjectId(dalroTra.getProjectId());
        dalroTraForm.setRegistryConfigId(dalroTra.getDalroTraId());
        dalroTraForm.setState("open");

        // -1 in both plan coordinates means no pinpoint, which buildValidationErrors checks for
        // mandatory pinpoints.
        dalroTraForm.setPlanX(-1.0);
        dalroTraForm.setPlanY(-1.0);

        dalroTraForm.setChanged(true);

        setDataChanged(true);

        // Dirty makes loadFormData take the new-form path that applies default values, and makes
        // saveForm2 insert instead of update.
        dalroTraForm.setDirty(true);

        dalroTraForm.setHubConfigDateTime(dalroTra.getHubConfigDateTime());

        loadFormData();

        saveForm2(true);
    }

    /**
     * Opens the attachment in the VR viewer with request code 3, so the current fragment refreshes
     * on return.
     */
    private void openVrImage(Attachment attachment) {

        Intent intent = new Intent(this, VrImageViewActivity.class);
        intent.putExtra("IMAGE", attachment);

        if (attachment.getFieldId() != null) {
            intent.putExtra("FIELD_ID", attachment.getFieldId());
        }
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);

        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Offers save and close, discard, or keep editing. Field edits are written by saveField as
     * they happen, so discarding cannot undo them; it deletes the whole form where the form should
     * not survive, and otherwise leaves.
     */
    private void confirmDiscardChanges() {

        final EditDalroTraFormActivity activity = this;

        DialogHelper.showThreeButtonDialog(this, "Cancel editing", "There are unsaved changes, are you sure you want to cancel editing (changes will be lost)?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The positive button still runs validation, so invalid data keeps the
                        // user on the screen with an error message.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            saveAndClose();

                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                            // A copied form is deleted entirely on discard.
                            if (itemOpenedFromCopy) {

                                deleteForm();

                            } else if (!dalroTraForm.isHasBeenUploaded()) {

                                CrashReporter.logEvent(TAG, "onClick: isNewlyCreatedForm = " + isNewlyCreatedForm);
                                // A new, never uploaded form is deleted; an existing one that was
                                // never uploaded keeps its already-saved edits and the screen
                                // closes.
                                if (isNewlyCreatedForm) {
                                    deleteForm();
                                } else {
                                    returnToHome();
                                }
                            } else if (!isDataChanged && !dalroTraForm.isStateHasBeenEditedSinceSync()) {
                                returnToHome();
                            } else {

                                // discard files attached to fields that were never saved
                                for (WelsaZaField formField : formFieldMap.values()) {

                                    // Attachments of fields never written to the database are
                                    // deleted, since no field row will reference them.
                                    if (formField.isInMemoryOnly()) {

                                        List<Attachment> attachments = dalroTraForm.loadAttachments(activity, formField.getValueOrFieldKey());
                                        dataManager.deleteDalroTraFormFiles(attachments);
                                    }
                                }
                                // The uploaded form's other saved edits remain in the database.
                                returnToHome();
                            }
                        }
                    }
                },
                getString(R.string.save_and_close),
                getString(R.string.discard_changes),
                getString(R.string.keep_editing));
    }

    /**
     * Shows the project's help documents in a titled dialog.
     */
    private void showHelpDialog() {

        DialogFragment dialogFragment = HelpDocsDialogFragment.newInstance(dalroTraForm.getProjectId());
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogThemeWithTitle);
        dialogFragment.show(getSupportFragmentManager(), "helpDocsDialog");
    }

    private void openWebViewImage(Attachment attachment) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IMAGE", attachment);
        if (attachment.getFieldId() != null) {
            intent.putExtra("FIELD_ID", attachment.getFieldId());
        }
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);

        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows the reminder dialog preloaded with this form's stored reminder, if any.
     */
    private void showReminderDialog() {
        DialogFragment dialogFragment = ReminderDialogFragment.newInstance(dataManager.getReminderItem2(dalroTraForm.getHubFormId()));
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogThemeWithTitle);
        dialogFragment.show(getSupportFragmentManager(), "reminderDialog");
    }

    /**
     * Replays pending list clicks into the stored field, as reapplyDynamicListClicks does, for the
     * flow type 1 to 4 editors.
     */
    private void refreshList() {

        for (String selectedClick : selectedDynamicListClicks) {
            onRegistryListItemSelected(dynamicListConfig, dynamicListField, selectedClick, dynamicListPosition);
        }
    }

    /**
     * Example result: "x-local-" followed by the current time in milliseconds.
     */
    private String generateLocalId() {
        return "x-local-" + System.currentTimeMillis();
    }

    /**
     * Reads a location QR code as a property list with projectId and loc1 to loc4 entries and
     * looks up the matching site location. Any failure, including a missing entry, returns null.
     */
    private SnagLocation parseLocationQr(String json) {

        SnagLocation siteLocation;

        try {

            NSDictionary qr = (NSDictionary) PropertyListParser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));

            // A missing key makes get return null and toString throw, which the catch below turns
            // into a null result.
            String projectIdFromQr = qr.get("projectId").toString();

            String locAFromQr = qr.get("loc1").toString();
            String locBFromQr = qr.get("loc2").toString();
            String locCFromQr = qr.get("loc3").toString();
            String locDFromQr = qr.get("loc4").toString();

            siteLocation = dataManager.findLookupLocationItem(projectIdFromQr, locAFromQr, locBFromQr, locCFromQr, locDFromQr);

        } catch (Exception e) {
            e.printStackTrace();
            siteLocation = null;
        }

        return siteLocation;
    }

    /**
     * Returns the first non-null value stored under fieldName for the configuration field, or null
     * when the field has no properties or no such key.
     */
    private String findFormValue(FormField configField, String fieldName) {

        if (hubConfigItems.containsKey(configField.getRowId())) {

            List<HubConfig> items = hubConfigItems.get(configField.getRowId());
            if (items != null) {
                for (HubConfig item : items) {
                    if (item.getKey().equals(fieldName) && item.getValue() != null) {
                        return item.getValue();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Example: username plus the full name in brackets, or the username alone when no full name is
     * set.
     */
    private String getFormSubtitle() {
        String currentUsername = userSettings.getUsername();
        return userSettings.getCurrentUserFullName() != null ? currentUsername + " (" + userSettings.getCurrentUserFullName() + ")" : currentUsername;
    }

    /**
     * Returns the value the validators expect for each type: the field itself for date, time,
     * datetime, type 14 and boolean; the typed value for string, int and decimal; the working item
     * list for list fields; null when no value exists.
     */
    private Object getFieldValue(FormField configField) {

        int fieldType = FieldTypes.typeIdFromName(configField.getType());
        if (formFieldMap == null) {
            return null;
        }

        WelsaZaField formField = formFieldMap.get(configField.getHubFieldId());

        if (formField == null) {
            return null;
        }

        // Type 15 goes through getRegistryFieldItems, which loads the stored items the first time
        // a list field is read.
        switch (fieldType) {
            case 1:
            case 2:
            case 3:
            case 14:
            case 18:
                return formField;
            case 6:
                return formField.getStringValue();
            case 7:
                return formField.getIntValue();
            case 8:
                return formField.getDoubleValue();
            case 15:
                return getRegistryFieldItems(formField.getRowId());
            default:
                return null;
        }
    }

    /**
     * Routes scanned text to a new comment, to the form location, or into the target string field,
     * depending on which scan was started.
     */
    @Override
    public void onCodeScanned(String scannedText) {
        if (isQrCodeComment) {
            dataManager.insertHubComment(dalroTraForm, scannedText, getFormSubtitle());
            refreshCurrentFragment();
        } else if (isQrCodeLocation) {
            SnagLocation scannedLocation = parseLocationQr(scannedText);
            if (scannedLocation != null) {
                // A location reported as located is rejected with a message instead of being
                // selected.
                if (!scannedLocation.isLocated()) {
                    onLocationSelected(scannedLocation);
                } else {
                    DialogHelper.showMessage(this, "ERROR", getString(R.string.unable_to_select_locked_location));
                }
            } else {
                DialogHelper.showMessage(this, "ERROR", getString(R.string.unable_to_recognise_location_qr_code));
            }
        } else {
            // A QR field without a value is created as a string field; an existing one is
            // overwritten; both show the new row.
            if (qrCodeFormField == null) {
                qrCodeFormField = createField(qrCodeConfigField, 6, scannedText);
                showFieldInfo(qrCodeFormField, qrCodePosition);
            } else {
                updateFormField(qrCodeFormField, 6, scannedText);
                showFieldInfo(qrCodeFormField, qrCodePosition);
            }
        }
        // The scan target is cleared so the next scan starts in field mode unless a caller sets a
        // mode again.
        qrCodeConfigField = null;
        qrCodeFormField = null;
        isQrCodeComment = false;
        isQrCodeLocation = false;
    }

    /**
     * Returns the part of the selected location named by its plan's header tag, or null when no
     * location or no plan is known.
     */
    public String getCurrentLocation() {

        if (this.selectedLocation != null) {

            DrawingPlan plan = dataManager.getFloorPlanById(this.selectedLocation.getFloorplan());

            if (plan != null) {

                switch (plan.getLocationTagHeader()) {
                    case "locationA":
                        return this.selectedLocation.getLocationA();
                    case "locationB":
                        return this.selectedLocation.getLocationB();
                    case "locationD":
                        return this.selectedLocation.getLocationD();
                    default:
                        return this.selectedLocation.getLocationC();
                }
            }
        }

        return null;
    }

    /**
     * Removes a cost code from the flow type 4 selection and records the click for replay; nothing
     * happens while that map is empty.
     */
    @Override
    public void removeCostCode(FormField dalroTraConfigField, String value) {
        if (subconTradePackageDynamicItems != null && subconTradePackageDynamicItems.size() > 0) {

            List<String> itemList = new ArrayList<>();
            List<String> hubItemList = subconTradePackageDynamicItems.get(dalroTraConfigField.getRowId());
            if (hubItemList != null) {
                itemList = hubItemList;
            }
            itemList.remove(value);
            subconTradePackageDynamicItems.put(dalroTraConfigField.getRowId(), itemList);
            // The removed value is logged so Done can toggle it off in the stored field.
            selectedDynamicListClicks.add(value);
        }
    }

    @Override
    public void setLocationToBeCaptured(boolean locationToBeCaptured) {
        isLocationToBeCaptured = locationToBeCaptured;
    }

    /**
     * Downloads an attachment under the name attachmentId_displayName; onDownloadFinished
     * refreshes the lists afterwards.
     */
    @Override
    public void downloadAttachment(Attachment attachment) {

        String fileName = attachment.getAttachmentId() + "_" + attachment.getFileDisplayName();
        new FileDownloadTask(this, this, fileName, attachment.getFileUrl(), attachment.getFileSize()).execute(new Void[0]);
    }

    /**
     * The position is kept so onSigneeSelected can update the right row after the list closes.
     */
    @Override
    public void showSigneeList(int position) {

        selectedHubFormFieldPosition = position;

        replaceFragment(new SigneeListFragment());

        this.invalidateOptionsMenu();
    }

    /**
     * Records a picked location as the form location, re-applies location tokens in string
     * defaults, persists the location and returns to the information tab.
     */
    @Override
    public void onLocationSelected(SnagLocation snagLocation) {
        this.selectedLocation = snagLocation;
        formLocation = new FieldLocation();
        // An unsaved form has no id yet, so the form id is left unset until the form is inserted.
        if (!dalroTraForm.isDirty()) {
            formLocation.setFormId(dalroTraForm.getId());
        }
        // Reusing the stored row id makes persistFormLocation update that row instead of adding
        // another.
        if (formLocationSaved != null) {
            formLocation.setRowId(formLocationSaved.getRowId());
        }
        formLocation.setLocationA(this.selectedLocation.getLocationA());
        formLocation.setLocationB(this.selectedLocation.getLocationB());
        formLocation.setLocationC(this.selectedLocation.getLocationC());
        formLocation.setLocationD(this.selectedLocation.getLocationD());
        DrawingPlan plan = dataManager.getFloorPlanById(this.selectedLocation.getFloorplan());
        if (plan != null) {
            formLocation.setFloorPlanId(plan.getPlanId());
        }
        applyDefaultValues();
        saveFormLocation2();
        // The information fragment is pushed rather than popped to, and executePendingTransactions
        // applies it before the menu is rebuilt.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new WelsaZaInfoFragment()).addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
    }

    /**
     * Sets a new value on an existing field and saves it. A null value is ignored and returns
     * null; types other than string, int, decimal and boolean only mark the field edited before it
     * is saved.
     */
    @Override
    public WelsaZaField updateFormField(WelsaZaField field, int fieldType, Object value) {

        Log.d(TAG, "updateDalroTraFormField: value = " + value);

        if (value == null) {
            return null;
        }

        switch (fieldType) {
            case 6: // string
                field.setStringValue((String) value);
                break;
            case 7: // int
                try {
                    // Text from an editor is parsed; "abc" fails, is logged, and the old value
                    // stays while the field is still saved below.
                    field.setIntValue(value instanceof String ? Integer.valueOf((String) value) : (Integer) value);
                } catch (NumberFormatException e) {
                    CrashReporter.logDetail(TAG, "updateDalroTraFormField fieldTypeInt : " + e);
                }
                break;
            case 8: // decimal
                try {
                    field.setDoubleValue(value instanceof String ? Double.valueOf((String) value) : (Double) value);
                } catch (NumberFormatException e) {
                    CrashReporter.logDetail(TAG, "updateDalroTraFormField fieldTypeDecimal : " + e);
                }
                break;
            case 18: // boolean
                field.setBoolValue((Boolean) value);
                break;
        }

        field.setHasBeenEditedSinceSync(true);
        dalroTraForm.setChanged(true);

        setDataChanged(true);

        formFieldMap.put(field.getRegistryFieldId(), field);
        saveField(field);

        return field;
    }

    public boolean isLocationToBeCapturedFlag() {
        return this.isLocationToBeCaptured;
    }

    /**
     * Location is captured only for newly created forms.
     */
    @Override
    public boolean isGpsCapturing() {
        return isNewlyCreatedForm;
    }

    /**
     * Opens the plan for pinpoint editing on the selected location's floor plan. A missing
     * location, plan record or downloaded image shows a sync message instead.
     */
    @Override
    public void openPinpointEditor(WelsaZaField hubFormField, int position) {

        selectedHubFormField = hubFormField;
        selectedHubFormFieldPosition = position;

        progressBar.setVisibility(View.VISIBLE);

        if (selectedLocation != null) {
            DrawingPlan snagPlan = dataManager.getFloorPlanById(selectedLocation.getFloorplan());
            if (snagPlan != null) {

                // The plan image is found by its download URL; no record means it was never
                // downloaded.
                DownloadedPlan imageRecord = dataManager.findPlanImageByUrl(snagPlan.getPlanDownloadUrl());

                if (imageRecord == null) {
                    DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
                    return;
                }

                File plansDir = FileUtils.getPlansDir(this);
                if (plansDir != null) {
                    planImagePath = plansDir.getAbsolutePath() + File.separator + imageRecord.getPlanLocalFileName();
                }

                // read only the image dimensions
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;

                // inJustDecodeBounds makes decodeFile read only the size without loading pixels,
                // which is enough to convert taps into fractions.
                BitmapFactory.decodeFile(planImagePath, bmOptions);

                planImageHeight = bmOptions.outHeight;
                planImageWidth = bmOptions.outWidth;

                // The title shows the part of the location named by the plan's subtext tag; any
                // tag other than A, B or D reads location C.
                String hubConfigProperty2 = snagPlan.getLocationTagSubText();
                if (selectedLocation != null) {
                    switch (hubConfigProperty2) {
                        case "locationA":
                            setTitle(selectedLocation.getLocationA());
                            break;
                        case "locationB":
                            setTitle(selectedLocation.getLocationB());
                            break;
                        case "locationD":
                            setTitle(selectedLocation.getLocationD());
                            break;
                        default:
                            setTitle(selectedLocation.getLocationC());
                            break;
                    }
                }

                replaceFragment(new ViewPlanFragment());
                // Cleared after the replace so hideLoading draws the pinpoint once the new plan
                // fragment reports it has loaded.
                planLoaded = false;
                getSupportFragmentManager().executePendingTransactions();

                this.invalidateOptionsMenu();

            } else {
                DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
            }
        } else {
            DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
        }
    }

    /**
     * Accepts the first GPS fix while capture is enabled, stores it as the GPS field and refreshes
     * the tab; later fixes are ignored because currentLocation is no longer null.
     */
    @Override
    public void handleLocation(Location location) {
        if (currentLocation == null && isLocationToBeCapturedFlag()) {
            currentLocation = location;
            hasDefaultLocation = true;
            createGpsField(location);
            refreshCurrentFragment();
        }
    }

    /**
     * Called when the plan finishes loading; hides the spinner and draws the pinpoint the first
     * time after openPinpointEditor.
     */
    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (!planLoaded) {
            updatePinpointPosition();
            planLoaded = true;
        }
    }

    /**
     * Stores the form state, marks the form changed and passes the state to the information tab;
     * the form row itself is written on the next save.
     */
    @Override
    public void setState(String formState) {
        dalroTraForm.setState(formState);
        dalroTraForm.setChanged(true);

        setDataChanged(true);

        updateCommentText(formState);
    }

    /**
     * Opens the comment screen for a new comment when comment is null; request code 1 refreshes
     * only on RESULT_OK.
     */
    @Override
    public void openComment(WelsaZaComment comment) {

        Intent intent = new Intent(this, DalroTraFormCommentActivity.class);

        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * The download result is not checked; the lists are refreshed either way.
     */
    @Override
    public void onDownloadFinished(boolean successful) {
        hideProgressBar();
    }

    /**
     * Sets the contra cost code and stores its subcontractor code on the form, or clears both for
     * null, saves the form and closes the picker.
     */
    @Override
    public void onCostCodeSelected(CostCode costCode) {
        selectedTradePackageCost = costCode;

        if (costCode != null) {
            selectedContraSubcon = costCode.getSubcontractorCode();
        } else {
            selectedContraSubcon = null;
        }
        dalroTraForm.setContraSubcontractorCode(selectedContraSubcon);

        dalroTraForm.setChanged(true);

        setDataChanged(true);

        // false keeps the last-updated time, as with field saves.
        saveForm2(false);

        getSupportFragmentManager().popBackStack();

        this.invalidateOptionsMenu();
    }

    @Override
    public void openLocation(String projectId, String planGroup) {

        selectedPlanGroup = planGroup;
        setTitle(planGroup);

        replaceFragment(FloorPlanLocationFragment.newInstance(projectId));
    }

    @Override
    public void openCostCodePicker(WelsaZaField formField, int position) {

        selectedTradePackageFormField = formField;
        selectedTradePackageFormPosition = position;

        replaceFragment(new TradePackageListFragment());

        this.invalidateOptionsMenu();
    }

    @Override
    public List<WelsaZaComment> getComments() {
        return dataManager.getHubComments(dalroTra.getProjectId(), dalroTraForm.getHubFormId());
    }

    @Override
    public void onFileSaved() {
        refreshCurrentFragment();
    }

    /**
     * Returns the live map, so callers see later edits and their changes reach this activity.
     */
    @Override
    public Map<String, WelsaZaField> getRegistryFields() {
        return formFieldMap;
    }

    @Override
    public boolean isZoomHintShown() {
        return locationRequested;
    }

    /**
     * Prefers the drawn pinpoint, then the selected location's point, else null.
     */
    @Override
    public PointF getPinpointLocation() {

        if (pinpointPosition != null) {
            return pinpointPosition;
        }
        if (selectedLocation != null) {
            return new PointF(selectedLocation.getX(), selectedLocation.getY());
        }
        return null;
    }

    /**
     * Reloads attachment maps from the database on every call and keeps the entry stored under
     * "__attachments" from each map.
     */
    @Override
    public List<Attachment> getAttachments() {

        attachmentMaps = dataManager.getHubFormFileAttachments(dalroTra.getProjectId(), dalroTraForm.getHubFormId());
        List<Attachment> attachments = new ArrayList<>();
        if (attachmentMaps != null && attachmentMaps.size() > 0) {
            for (Map<String, Attachment> mappedAttachments : attachmentMaps) {
                if (mappedAttachments.get("__attachments") != null) {
                    attachments.add(mappedAttachments.get("__attachments"));
                }
            }
        }
        return attachments;
    }

    /**
     * Opens the gallery for the form or, with a field, for that field; request code 2 refreshes on
     * return.
     */
    @Override
    public void openGallery(WelsaZaField field) {
        selectedFieldId = null;
        if (field != null) {
            selectedFieldId = field.getValueOrFieldKey();
        }

        Intent intent = new Intent(this, AddGalleryImageActivity.class);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        if (field != null) {
            intent.putExtra("FIELD_ID", selectedFieldId);
        }
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Returns a tint color rather than a key: the badge color for uploaded forms and red for
     * others; getPinpointBitmap and getTagBitmap tint their icons with it.
     */
    @Override
    public int buildCacheKeyPart(String imagePath, String imageId) {
        if (dalroTraForm.isHasBeenUploaded()) {
            return ColorUtils.getColor(this, R.color.registry_badge_color);
        }
        return ColorUtils.getColor(this, R.color.red_tag_color);
    }

    /**
     * Request code 0 refreshes the current fragment when the opened file screen returns.
     */
    @Override
    public void openFile(Intent target) {
        startActivityForResult(target, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns the flow type 3 selection, loading it from the target field's stored items the first
     * time; dynamicListConfig must already be set by openListEditor.
     */
    @Override
    public List<String> getSelectedOfficialCodes(FormField dalroTraConfigField) {
        if (tradePackageDynamicItems == null) {
            loadDynamicListItems(dynamicListConfig.getListFlowType());
        }
        if (selectedDynamicListClicks == null) {
            selectedDynamicListClicks = new ArrayList<>();
        }
        return tradePackageDynamicItems.get(dalroTraConfigField.getRowId());
    }

    /**
     * Stores the chosen trade package and writes it through the package field, then closes the
     * picker and updates the row. persistFieldValue and updateFieldTables read
     * selectedTradePackage, so it is set first.
     */
    @Override
    public void onTradePackageSelected(CostCode costCode) {

        selectedTradePackage = costCode;

        // An existing package link on a saved form re-saves the current field; otherwise a new
        // built-in package field is created, whose insert adds the package row.
        if (!dalroTraForm.isDirty() && hubFormPackage != null) {
            if (formFieldMap != null && selectedTradePackageFormField != null && formFieldMap.get(selectedTradePackageFormField.getRegistryFieldId()) != null) {
                selectedTradePackageFormField.setHasBeenEditedSinceSync(true);
                dalroTraForm.setChanged(true);
                setDataChanged(true);
                formFieldMap.put(selectedTradePackageFormField.getRegistryFieldId(), selectedTradePackageFormField);
                saveField(selectedTradePackageFormField);
            }
        } else {
            // no package field yet, create one
            WelsaZaField hubField = new WelsaZaField();
            // The built-in field's value id is derived from the hub form id, and its key
            // special_packageEnabled is shared by all forms.
            hubField.setValueId("specialPackage-" + dalroTraForm.getHubFormId());
            hubField.setFieldType("package");
            hubField.setRegistryFieldId("special_packageEnabled");

            hubField.setInMemoryOnly(true);
            hubField.setHasBeenEditedSinceSync(true);

            dalroTraForm.setChanged(true);

            setDataChanged(true);

            formFieldMap.put(hubField.getRegistryFieldId(), hubField);
            saveField(hubField);
            selectedTradePackageFormField = hubField;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

        showFieldInfo(selectedTradePackageFormField, selectedTradePackageFormPosition);
        this.invalidateOptionsMenu();
    }

    /**
     * Handles the spinner choice for a list field, where a single space means no value. A
     * removable field is deleted, a field with attachments cannot be cleared, and other choices
     * create or rename the value.
     */
    @Override
    public void saveValue(FormField configField, WelsaZaField formField, String checkedItem) {
        // The choice is remembered first so the spinner reopens on it.
        selectedScrollItemMap.put(configField.getRowId(), checkedItem);

        if (checkedItem.equals(" ") && (formField == null || (formField.getValueId() == null && !hasAttachments(formField)))) {
            if (formFieldMap.containsKey(configField.getHubFieldId())) {
                removeField(formField);
                formField = null;
            }
        } else if (checkedItem.equals(" ") && formField.getValueId() == null && hasAttachments(formField)) {
            // The field keeps its value, so the spinner memory is reset to the field's first
            // working item.
            showCannotRemoveMessage();
            List<FieldListItem> items = selectedRegistryFieldListItems.get(formField.getRowId());
            if (items != null) {
                FieldListItem firstItem = items.get(0);
                if (firstItem != null) {
                    selectedScrollItemMap.put(configField.getRowId(), firstItem.getItemText());
                }
            }
        } else if (formField == null) {
            // A first choice creates the field with that single list item.
            formField = applyDefaultListValue(configField, checkedItem);
        } else {
            // A new choice renames the existing field's single item instead of adding another.
            updateTextField(formField, checkedItem);
        }
        showFieldInfo(formField, dynamicListPosition);
    }

    /**
     * Cancels the alarm and deletes the reminder, then refreshes the tab and the menu.
     */
    @Override
    public void deleteReminder(ItemNotification reminder) {
        // Counts all reminders of both kinds, not only this form's, to decide whether this is the
        // last one being cancelled.
        boolean lastReminder = dataManager.getReminders().size() + dataManager.getAllReminderItems().size() <= 1;
        // The alarm is identified by the form id's hash, for local and server ids alike.
        reminderReceiver.cancelReminder(this, reminder.getMessage(), dalroTraForm.getHubFormId().hashCode(), lastReminder);
        dataManager.deleteHubReminderItem(reminder);
        refreshCurrentFragment();
        invalidateOptionsMenu();
    }

    @Override
    public WelsaZa getWelsaZa() {
        return dalroTraForm;
    }

    @Override
    public List<DalroTraItem> getHubFormItems(long configFieldId) {
        return dataManager.getHubFieldListItemsForField(configFieldId);
    }

    /**
     * Validates one field and, if it passes, saves the form, then inserts or updates the field,
     * then refreshes auto-filled fields. A failing field stays in formFieldMap but is not written
     * to the database.
     */
    public void saveField(WelsaZaField field) {

        CrashReporter.logEvent(TAG, "saveField() start: " + field);
        // validateField reads the value from formFieldMap, so callers put the field there before
        // calling this.
        String validationError = validateField(field);
        Log.d(TAG, "saveField: validationError = " + validationError);
        if (validationError == null || validationError.length() <= 0) {
            Log.d(TAG, "saveField: else field = saved ");
            // The form row is saved first so an unsaved form gets the id that the field row refers
            // to.
            saveForm2(false);
            int fieldType = FieldTypes.typeIdFromName(field.getFieldType());
            CrashReporter.logEvent(TAG, "hubFormField.isInMemoryFormOnly()" + field.isInMemoryOnly());
            if (field.isInMemoryOnly()) {
                persistFieldValue(dalroTraForm.getId(), field, fieldType);
                CrashReporter.logEvent(TAG, "hubFormField.getId()" + field.getRowId());
            } else {
                CrashReporter.logEvent(TAG, "hubFormField.isHasBeenEditedSinceSync()" + field.getHasBeenEditedSinceSync());
                // Stored fields not edited since the last sync are not rewritten.
                if (field.getHasBeenEditedSinceSync()) {
                    updateFieldTables(field, fieldType);
                }
            }
            updateProjectNameFields();
        }
    }

    /**
     * Remembers the chosen plan and shows its locations; onLocationSelected receives the pick.
     */
    @Override
    public void onPlanSelected(DrawingPlan plan) {
        this.floorplan = plan;
        replaceFragment(new LocationListFragment());
    }

    /**
     * Decodes and tints the pinpoint icon on every call; the size and id arguments only reach
     * buildCacheKeyPart.
     */
    @Override
    public Bitmap getPinpointBitmap(String imagePath, float scaling, String imageId) {
        return BitmapUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled), buildCacheKeyPart(imagePath, imageId));
    }

    @Override
    public DrawingPlan getPlan() {
        return floorplan;
    }

    public String getSelectedPlanGroup() {
        return selectedPlanGroup;
    }

    @Override
    public void onBravoTecClicked() {
        replaceFragment(new BravoTecFragment());
    }

    /**
     * Opens the editor matching the list's flow type and style after recording the target field
     * and row. Flow type 0 opens a list fragment for style "list" or a scroll picker for
     * "spinner", and does nothing for other styles.
     */
    @Override
    public void openListEditor(FormField configField, WelsaZaField formField, int position, String listStyle) {
        this.dynamicListConfig = configField;
        this.dynamicListField = formField;
        this.dynamicListPosition = position;
        int flowType = configField.getListFlowType();
        if (flowType == 0) {
            if (listStyle != null) {
                if (listStyle.equals("list")) {
                    replaceFragment(DynamicListFragment.newInstance(configField.getTitle(), this.dynamicListConfig, this.dynamicListField, this.dynamicListPosition));
                } else if (listStyle.equals("spinner")) {
                    FragmentManager fm = getSupportFragmentManager();
                    ScrollPickerDialogFragment.newInstance(configField.getTitle(), this.dynamicListConfig, this.dynamicListField, getScrollItem()).show(fm, "WelsaZaListScrollPickerFragment");
                }
            }
        } else if (flowType == 1) {
            // Flow types 1 to 4 open their own fragments, which call the matching add and remove
            // methods.
            replaceFragment(SelectableItemFragment.newInstance(configField.getTitle(), configField, formField, position));
            invalidateOptionsMenu();
        } else if (flowType == 2) {
            replaceFragment(DetailItemFragment.newInstance(configField.getTitle(), configField, formField));
            invalidateOptionsMenu();
        } else if (flowType == 3) {
            replaceFragment(SummaryItemFragment.newInstance(configField.getTitle(), configField, formField));
            invalidateOptionsMenu();
        } else if (flowType == 4) {
            replaceFragment(SectionedItemFragment.newInstance(configField.getTitle(), configField, formField));
            invalidateOptionsMenu();
        }
    }

    /**
     * Persists the form location when one is selected.
     */
    public void saveFormLocation2() {
        CrashReporter.logEvent(TAG, "saveFormLocation() start: " + selectedLocation);
        if (selectedLocation != null) {
            persistFormLocation(dalroTraForm.getId());
        }
    }

    /**
     * Stores a reminder, schedules a device alarm on the reminder's date keyed by the form id's
     * hash, and sends an email when requested and online.
     */
    @Override
    public void createReminder(String remText, Date remDate, boolean isDevice, boolean isEmail) {
        dataManager.insertReminder(userSettings.getCurrentUserFullName(), userSettings.getUsername(), remDate, dalroTraForm.getHubFormId(), dalroTraForm.getProjectId(), "Registry", isDevice, remText, isEmail);
        if (isDevice) {
            // The alarm time is the date part only, as computed by DateUtils.dateOnlyMillis.
            reminderReceiver.scheduleReminder(this, DateUtils.dateOnlyMillis(remDate.getTime()), remText, dalroTraForm.getHubFormId().hashCode());
        }
        if (isEmail) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                sendEmailReminder(remText, remDate);
            } else {
                Toast.makeText(this, "No network connection available", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Drops the field from the map and deletes its row; list items and attachments are not touched
     * here.
     */
    @Override
    public void removeValue(WelsaZaField field) {
        formFieldMap.remove(field.getRegistryFieldId());
        dataManager.deleteFormField(field);
    }

    /**
     * Returns the flow type 0 selection for a field, rebuilding it from stored items when a field
     * exists but nothing is cached.
     */
    @Override
    public List<String> getSelectedValues(FormField configField, WelsaZaField formField) {
        if (selectedDynamicListClicks == null) {
            selectedDynamicListClicks = new ArrayList<>();
        }
        if (formField != null && selectedListItemsMap.get(configField.getRowId()) == null) {
            resetDynamicListForDisplay();
        }
        return selectedListItemsMap.get(configField.getRowId());
    }

    /**
     * Starts a field-mode scan into the given field; the scanner fragment is added only when none
     * is showing. executePendingTransactions makes a just-added scanner visible to the tag lookup.
     */
    @Override
    public void openQrScanner(FormField configField, WelsaZaField formField, int position) {
        qrCodeConfigField = configField;
        qrCodeFormField = formField;
        qrCodePosition = position;
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(new QrScanFragment(), "qrCodeScanningDialog");
            ft.commit();
        }
    }

    /**
     * Removes a flow type 0 selection and logs the click for replay on Done.
     */
    @Override
    public void removeSelectedValue(FormField selectedHubFormConfigField, WelsaZaField selectedHubFormField, String dalroTraNcrTitle) {
        List<String> itemList = new ArrayList<>();
        List<String> hubItemList = selectedListItemsMap.get(selectedHubFormConfigField.getRowId());
        if (hubItemList != null) {
            itemList = hubItemList;
        }
        itemList.remove(dalroTraNcrTitle);
        selectedListItemsMap.put(selectedHubFormConfigField.getRowId(), itemList);
        selectedDynamicListClicks.add(dalroTraNcrTitle);
    }

    /**
     * An existing bitmap for a key is kept and the new one is dropped.
     */
    @Override
    public void cacheBitmap(String key, Bitmap newBitmap) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, newBitmap);
        }
    }

    @Override
    public Bitmap getTagBitmap(float scaling, String title) {
        return BitmapUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.non_pinpoint_crosshair), buildCacheKeyPart(null, null));
    }

    /**
     * Creates and saves a field from the given value. A null value creates nothing and returns
     * null; a list value sets only the display string, without working list items.
     */
    @Override
    public WelsaZaField createField(FormField configField, int fieldType, Object value) {

        if (value == null) {
            return null;
        }

        WelsaZaField field = new WelsaZaField();

        String fieldName = configField.getHubFieldId();

        // Numeric text is parsed as in updateFormField; a parse failure is logged and the field is
        // saved without a number.
        switch (fieldType) {
            case 6: // string
                field.setStringValue((String) value);
                field.setFieldType("string");
                break;
            case 7: // int
                try {
                    field.setIntValue(value instanceof String ? Integer.valueOf((String) value) : (Integer) value);
                } catch (NumberFormatException e) {
                    CrashReporter.logDetail(TAG, "addNewDalroTraFormField fieldTypeInt : " + e);
                }
                field.setFieldType("int");
                break;
            case 8: // decimal
                try {
                    field.setDoubleValue(value instanceof String ? Double.valueOf((String) value) : (Double) value);
                } catch (NumberFormatException e) {
                    CrashReporter.logDetail(TAG, "addNewDalroTraFormField fieldTypeDecimal : " + e);
                }
                field.setFieldType("decimal");
                break;
            case 15: // list
                field.setListAsString((String) value);
                field.setFieldType("list");
                break;
            case 18: // boolean
                field.setBoolValue((Boolean) value);
                field.setFieldType("boolean");
                break;
        }

        // The registry field id is the configuration's hub field id, which is also the
        // formFieldMap key that getFieldValue looks up.
        field.setRegistryFieldId(fieldName);
        field.setHasBeenEditedSinceSync(true);
        field.setInMemoryOnly(true);
        dalroTraForm.setChanged(true);

        setDataChanged(true);

        formFieldMap.put(field.getRegistryFieldId(), field);
        saveField(field);

        return field;
    }

    @Override
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * Returns the signee details, resolving them lazily: an unsaved form uses the name remembered
     * for the project, a saved form the name of its stored signee record.
     */
    @Override
    public Signee getSignee() {

        if (selectedSigneeDetails == null && dalroTraForm.isDirty() && userSettings.getSnaggedBy(this.dalroTra.getProjectId()) != null && selectedSignee == null) {
            selectedSigneeDetails = dataManager.getSigneeByName(this.dalroTra.getProjectId(), userSettings.getSnaggedBy(this.dalroTra.getProjectId()));
        }

        if (selectedSigneeDetails == null && !dalroTraForm.isDirty() && selectedSignee != null && selectedSignee.getSignee() != null) {
            selectedSigneeDetails = dataManager.getSigneeByName(this.dalroTra.getProjectId(), selectedSignee.getSignee());
        }

        return selectedSigneeDetails;
    }

    @Override
    public void openImageAttachment(Attachment attachment) {

        if (ImageStoreManager.getInstance(this).getImageFile(attachment) != null) {
            openAttachment(attachment);
        } else if (attachment.getClass().equals(Attachment.class) && attachment.isUploaded() && !NetworkUtils.isNetworkAvailable(this)) {
            // A stored attachment that is not yet on the device cannot be loaded offline; the
            // class check excludes attachment subclasses.
            Toast.makeText(this, "No network connection available to load image", Toast.LENGTH_LONG).show();
        } else {
            openAttachment(attachment);
        }
    }

    @Override
    public void setZoomHintShown(boolean requested) {
        locationRequested = requested;
    }

    @Override
    public boolean isBravoTec() {
        return dalroTraForm.isBravoTec();
    }

    /**
     * Returns whether the field has attachments; a null field has none.
     */
    @Override
    public boolean hasAttachments(WelsaZaField formField) {

        List<Attachment> attachments = new ArrayList<>();

        if (formField != null) {
            attachments = dalroTraForm.loadAttachments(this, formField.getValueOrFieldKey());
        }
        Log.d(TAG, "updateScrollPickerWelsaZaFieldListItem: attachments.size() = " + attachments.size());
        return attachments.size() > 0;
    }

    /**
     * Sets BravoTec mode, clearing the contra selection when it is off, then takes the trade
     * package as contra when one is selected and no contra remains, and saves the form.
     */
    @Override
    public void setBravoTec(boolean isBravoTec) {
        dalroTraForm.setBravoTec(isBravoTec);

        if (!isBravoTec()) {
            selectedTradePackageCost = null;
            selectedContraSubcon = null;
            dalroTraForm.setContraSubcontractorCode(null);
        }

        // This runs after the clearing above, so with a trade package selected the contra code is
        // taken from the package in both modes.
        if (selectedTradePackage != null && selectedTradePackageCost == null) {
            selectedTradePackageCost = selectedTradePackage;
            if (selectedTradePackage.getSubcontractorCode() != null) {
                selectedContraSubcon = selectedTradePackage.getSubcontractorCode();
            } else {
                selectedContraSubcon = null;
            }
            dalroTraForm.setContraSubcontractorCode(selectedContraSubcon);
        }

        dalroTraForm.setChanged(true);
        setDataChanged(true);
        saveForm2(false);
    }

    @Override
    public int getSubcontractorCodeSelectionCount(FormField configField) {
        if (subconDynamicItems != null) {
            List<String> items = subconDynamicItems.get(configField.getRowId());
            if (items != null) {
                return items.size();
            }
        }
        return 0;
    }

    /**
     * Opens the camera for the form or a field, passing the field's selfie setting; request code 4
     * refreshes on return.
     */
    @Override
    public void openCamera(FormField fieldConfig, WelsaZaField hubFormField) {

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        if (hubFormField != null) {
            intent.putExtra("FIELD_ID", hubFormField.getValueOrFieldKey());
        }

        if (fieldConfig != null) {
            intent.putExtra("PHOTO_SELFIE", fieldConfig.getPhotoSelfie());
        }

        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Receives a picked date. For a date field it creates or updates the value; for a datetime
     * field the first call only carries the date and opens the time picker.
     */
    @Override
    public void onDateSelected(Date date) {

        if (!isDateTime) {

            // No stored field yet creates one; with neither a target field nor a configuration
            // field nothing is stored.
            if (dateConfigField != null && dateFormField == null) {
                // no field yet, create a date field
                showFieldInfo(createDateField(date), datePosition);
            } else if (dateFormField != null) {
                // The date is copied so later changes to the picker's object do not reach the
                // field.
                dateFormField.setDate(new Date(date.getTime()));

                String fieldType = this.dateType;
                String fieldName = this.dateConfigField.getHubFieldId();

                dateFormField.setFieldType(fieldType);
                dateFormField.setRegistryFieldId(fieldName);
                dateFormField.setHasBeenEditedSinceSync(true);

                dalroTraForm.setChanged(true);
                setDataChanged(true);

                formFieldMap.put(dateFormField.getRegistryFieldId(), dateFormField);
                saveField(dateFormField);

                showFieldInfo(dateFormField, datePosition);
            }
            refreshCurrentFragment();

        } else {
            // date part of a datetime picked, now ask for the time
            isDateTime = false;

            // The time picker starts on the picked date with the time of the stored value, or with
            // the picked date's own time when there is no stored value.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            Date today = cal.getTime();

            Date dateToUse = dateFormField != null ? dateFormField.getDate() : today;

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dateToUse);

            cal2.set(Calendar.DATE, day);
            cal2.set(Calendar.MONTH, month);
            cal2.set(Calendar.YEAR, year);

            Date dateToDisplayTimePicker = cal2.getTime();

            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            // The time picker is shown only while the information tab is visible.
            if (fragment != null && fragment.getClass().equals(WelsaZaInfoFragment.class)) {
                TimePickerFragment.newInstance(this.dateConfigField.getTitle(), dateToDisplayTimePicker).show(getSupportFragmentManager(), "dialogTime");
            }
        }
    }

    @Override
    public int getOfficialCodeSelectionCount(FormField dalroTraConfigField) {
        if (tradePackageDynamicItems != null) {
            List<String> items = tradePackageDynamicItems.get(dalroTraConfigField.getRowId());
            if (items != null) {
                return items.size();
            }
        }
        return 0;
    }

    @Override
    public void setScreenTitle(String title) {
        setTitle(title);
        invalidateOptionsMenu();
    }

    @Override
    public String getPlanImagePath() {
        return planImagePath;
    }

    /**
     * Returns the flow type 4 selection, loading it the first time like getSelectedOfficialCodes.
     */
    @Override
    public List<String> getSelectedCostCodes(FormField dalroTraConfigField) {
        if (subconTradePackageDynamicItems == null) {
            loadDynamicListItems(dynamicListConfig.getListFlowType());
        }

        if (selectedDynamicListClicks == null) {
            selectedDynamicListClicks = new ArrayList<>();
        }

        return subconTradePackageDynamicItems.get(dalroTraConfigField.getRowId());
    }

    /**
     * Opens a help document from the local documents folder, or downloads it when missing. For
     * example a partial URL "docs/guide.pdf" gives the file name "guide.pdf" and the extension
     * "pdf" for the MIME lookup.
     */
    @Override
    public void openHelpDoc(HubDocument entry) {

        File docDirectory = FileUtils.getHubEformDocumentsDir(this);
        String fileName = entry.getDocPartialUrl().substring(entry.getDocPartialUrl().lastIndexOf("/") + 1);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(docDirectory, fileName);

        if (file.exists()) {
            String url = file.getPath();
            String extension = url.substring(url.lastIndexOf(".") + 1);
            // The MIME type comes from the lower-cased extension; an unknown extension gives null.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

            // FileProvider grants the viewer read access to a content URI instead of exposing the
            // file path.
            intent.setDataAndType(FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    file), mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // With no app to view the file the start fails and a message names the extension.
            try {
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } catch (Exception e) {
                Toast.makeText(this, "There are no apps installed capable of opening this file (" + extension.toUpperCase(Locale.getDefault()) + ")", Toast.LENGTH_LONG).show();
            }
        } else {
            // The download is named docId_displayFilename; completion triggers onDownloadFinished.
            String fileNoteId = entry.getDocId() + "_" + entry.getDisplayFilename();
            new FileDownloadTask(this, this, fileNoteId, entry.getDocPartialUrl(), entry.getEstimatedDocumentSizeBytes()).execute(new Void[0]);
        }
    }

    /**
     * Adds a signee to the flow type 1 selection. A single-choice field, minimum and maximum both
     * 1, replaces the previous selection and closes the editor at once; other fields append. For
     * example a single-choice selection X plus Y gives Y, a multi-choice one gives X and Y.
     */
    @Override
    public void addSignee(FormField dalroTraConfigField, String value) {

        List<String> list = new ArrayList<>();

        List<String> tempList = managerDynamicListItems.get(dalroTraConfigField.getRowId());

        boolean showDetailsFragment = false;

        if (dalroTraConfigField.hasConstraints()) {

            // a single-choice list replaces the previous selection
            if (dalroTraConfigField.getFieldMin() != null && dalroTraConfigField.getFieldMin() == 1 &&
                    dalroTraConfigField.getFieldMax() != null && dalroTraConfigField.getFieldMax() == 1) {

                // Removing the entry makes the list below start empty, so only the new value
                // remains.
                if (tempList != null && tempList.size() > 0 && tempList.get(0) != null) {
                    managerDynamicListItems.remove(dalroTraConfigField.getRowId());
                }
                showDetailsFragment = true;
            } else if (tempList != null) {
                list.addAll(tempList);
            }

        } else if (tempList != null) {
            list.addAll(tempList);
        }
        list.add(value);
        managerDynamicListItems.put(dalroTraConfigField.getRowId(), list);

        // The click is logged for replay into the stored field.
        selectedDynamicListClicks.add(value);

        if (showDetailsFragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                this.invalidateOptionsMenu();
            }
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            // popBackStack is asynchronous, so the closing editor is still found here and the
            // logged clicks are replayed into the field.
            if (fragment != null && fragment.getClass().equals(SelectableItemFragment.class)) {
                refreshList();
            }

            // The log is cleared after the replay so Done does not replay it again.
            selectedDynamicListClicks = new ArrayList<>();
        }
    }

    @Override
    public String getProjectId() {
        return dalroTra.getProjectId();
    }

    /**
     * Removes a signee from the flow type 1 selection and logs the click; nothing happens while
     * the map is empty.
     */
    @Override
    public void removeSignee(FormField dalroTraConfigField, String value) {
        if (managerDynamicListItems != null && managerDynamicListItems.size() > 0) {

            List<String> itemList = new ArrayList<>();
            List<String> hubItemList = managerDynamicListItems.get(dalroTraConfigField.getRowId());
            if (hubItemList != null) {
                itemList = hubItemList;
            }
            itemList.remove(value);
            managerDynamicListItems.put(dalroTraConfigField.getRowId(), itemList);
            selectedDynamicListClicks.add(value);
        }
    }

    /**
     * Adds a flow type 0 list selection with the same single-choice rule as addSignee; the editor
     * closes and replays clicks for single-choice fields.
     */
    @Override
    public void addSelectedValue(FormField field, WelsaZaField hubFormField, String checkedItem) {

        List<String> list = new ArrayList<>();

        List<String> tempList = selectedListItemsMap.get(field.getRowId());

        boolean showDetailsFragment = false;

        if (field.hasConstraints()) {

            Log.d(TAG, "addSelectedListItem: fieldHasValidation = " + field.hasConstraints());

            if (field.getFieldMin() != null && field.getFieldMin() == 1 &&
                    field.getFieldMax() != null && field.getFieldMax() == 1) {

                Log.d(TAG, "addSelectedListItem: hubConfigField.getId() = " + field.getRowId());

                if (tempList != null && tempList.size() > 0 && tempList.get(0) != null) {

                    Log.d(TAG, "addSelectedListItem: remove hubConfigField.getId() = " + field.getRowId());
                    selectedListItemsMap.remove(field.getRowId());
                }
                showDetailsFragment = true;
            } else if (tempList != null) {
                list.addAll(tempList);
            }

        } else if (tempList != null) {
            list.addAll(tempList);
        }
        list.add(checkedItem);
        selectedListItemsMap.put(field.getRowId(), list);
        selectedDynamicListClicks.add(checkedItem);

        if (showDetailsFragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                this.invalidateOptionsMenu();
            }
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            if (fragment != null && fragment.getClass().equals(DynamicListFragment.class)) {
                reapplyDynamicListClicks();
            }

            selectedDynamicListClicks = new ArrayList<>();
        }
    }

    /**
     * Opens the map picker at zoom 14 on the form's saved coordinates, or on the current GPS fix
     * for new forms or when the saved coordinates are zero. The fix is also stored into latitude
     * and longitude.
     */
    @Override
    public void onLocationClicked() {

        LatLng position;
        if (!isNewlyCreatedForm && latitude != 0 && longitude != 0) {
            position = new LatLng(latitude, longitude);
        } else {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        CameraPosition cameraPosition = new CameraPosition(position, 14.0f, 0.0f, 0.0f);
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        options.camera(cameraPosition);

        replaceFragment(MapPickerFragment.newInstance(options));
    }

    /**
     * Without a stored signature it opens the sketch screen to draw one; with a stored signature
     * it shows it. Request codes 5 and 6 tell onActivityResult which case returned.
     */
    @Override
    public void openSignaturePad(FormField configField, WelsaZaField formField, int position) {

        if (formField == null) {
            // no signature file exists yet, the sketch screen creates it
            String fieldId = configField.getHubFieldId();

            String background = configField.findPropertyValue(this, "background");

            // The new field is not put into formFieldMap here; onActivityResult adds and saves it
            // when the drawn signature file exists.
            WelsaZaField field = new WelsaZaField();
            field.setDalroTraFormId(dalroTraForm.getId());
            field.setFieldType("signature");
            field.setRegistryFieldId(fieldId);
            field.setHasBeenEditedSinceSync(true);
            field.setInMemoryOnly(true);
            dalroTraForm.setChanged(true);

            setDataChanged(true);

            Intent intent = new Intent(this, SketchingActivity2.class);
            intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
            intent.putExtra("FIELD_ID", field.getValueOrFieldKey());
            intent.putExtra("SIGNATURE", true);
            intent.putExtra("IS_HUB_EFORM_SIGNATURE", true);
            intent.putExtra("HUB_FORM_FIELD", field);
            intent.putExtra("FORM_FIELD_POSITION", position);
            intent.putExtra("PROJECT_ID", dalroTra.getProjectId());
            intent.putExtra("HUB_REGISTRY_CONFIG_FIELD", configField);
            intent.putExtra("EFORM_SIGNATURE_TYPE", background);
            intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);

            startActivityForResult(intent, 5);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {

            // Request code 6 returns the field when the signature should be removed;
            // onActivityResult deletes its file and clears the row.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("IMAGE", formField);
            intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
            intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
            intent.putExtra("HUB_FORM_FIELD", formField);
            intent.putExtra("PROJECT_ID", dalroTra.getProjectId());
            intent.putExtra("FORM_FIELD_POSITION", position);
            intent.putExtra("HUB_REGISTRY_CONFIG_FIELD", configField);
            intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);

            startActivityForResult(intent, 6);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Starts a two-step date and time pick. dateType is set after openDateSelector because that
     * method sets it to "date".
     */
    @Override
    public void openDateTimePicker(FormField field, WelsaZaField formField, int position) {

        isDateTime = true;

        datePosition = position;

        openDateSelector(field, formField, position);
        dateType = "datetime";
    }

    @Override
    public boolean shouldCaptureLocation() {
        return userSettings.shouldCaptureLocation();
    }

    @Override
    public Location getGpsLocation() {
        return currentLocation;
    }

    /**
     * Returns the signee name, loading the stored signee record of a saved form the first time it
     * is asked.
     */
    @Override
    public String getSigneeName() {

        if ((selectedSigneeName == null || selectedSigneeName.length() == 0) && selectedSignee == null
                && dalroTraForm != null && !dalroTraForm.isDirty()) {

            selectedSignee = dataManager.findHubFormSignee(dalroTraForm.getId());

            if (selectedSignee != null) {
                selectedSigneeName = selectedSignee.getSignee();
            }
        }

        return selectedSigneeName;
    }

    /**
     * Offers plan markup for the form's plan: an unsaved form uses the location chosen in memory,
     * a saved form reloads its stored location and finds the matching site location. Without a
     * stored location and without a plan a message explains why.
     */
    @Override
    public void openMarkupPlan(final WelsaZaField field) {

        DrawingPlan plan = null;
        SnagLocation snagLocation;
        FieldLocation savedLocation;

        if (dalroTraForm.isDirty()) {

            snagLocation = selectedLocation;

            savedLocation = this.formLocation;

        } else {

            savedLocation = dataManager.findFormLocation(dalroTraForm.getId());

            if (this.dalroTraForm != null && savedLocation != null) {
                snagLocation = dataManager.findLookupLocationItem(dalroTraForm.getProjectId(), savedLocation.getLocationA(), savedLocation.getLocationB(), savedLocation.getLocationC(), savedLocation.getLocationD());
            } else {
                snagLocation = null;
            }
        }

        if (snagLocation != null) {
            plan = dataManager.getFloorPlanById(snagLocation.getFloorplan());
        }
        if (savedLocation == null && plan == null) {
            DialogHelper.showMessage(this, "Cannot capture plan", "The current plan cannot be marked up as this form is not associated with a plan");
        } else if (plan != null) {
            final String snagPlanId = plan.getPlanId();

            // Item 0 opens openSketchCapture and item 1 openSketchFragment, which passes the
            // entire plan flag.
            DialogHelper.createListDialog(this, "Create new image", new String[]{"Capture plan fragment", "Capture entire plan"},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                openSketchCapture(field, snagPlanId);
                            } else if (which == 1) {
                                openSketchFragment(field, snagPlanId);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.PINPOINT;
    }

    /**
     * Records the target so onTextEntered writes the result into this field's row.
     */
    @Override
    public void openStringEditor(FormField formField, WelsaZaField fieldItem, String displayFormat, int position) {

        selectedHubConfigField = formField;
        selectedHubFormField = fieldItem;
        selectedHubFormFieldPosition = position;

        EditTextDialogFragment.newInstance(formField, displayFormat, 0).show(getSupportFragmentManager(), "EditTextWelsaZaStringDialogFragment");
    }

    /**
     * Validates every field in configFields in final mode and adds the mandatory pinpoint rule;
     * returns the errors, each starting with a newline and a dash, or null when none.
     */
    public String buildValidationErrors() {

        StringBuilder errors = new StringBuilder();

        for (FormField configField : configFields) {

            String validationResult = configField.validateValue(this, getFieldValue(configField), dalroTraForm.resolveAttachments(this, formFieldMap, configField), true);

            if (validationResult != null && validationResult.length() > 0) {
                errors.append("\n- ").append(validationResult);
            }
        }

        // a mandatory pinpoint requires a location and a pinpoint on its plan
        if (!dalroTraForm.isHasBeenUploaded() && dalroTra.isMandatoryPinpoint()
                && dalroTraForm.getPlanX() == -1 && dalroTraForm.getPlanY() == -1) {
            // The pinpoint is missing when both stored plan coordinates are -1; the rule does not
            // apply to uploaded forms.
            errors.append("\n- You are required to set a Pinpoint Location for this EForm.\n");
            // Without a stored location there is no plan to pinpoint on, so the message asks for a
            // location first.
            if (formLocationSaved == null) {
                errors.append("Please select an EForm Location and then set a Pinpoint Location\n");
            }
        }

        if (errors.length() > 0) {
            return errors.toString();
        }

        return null;
    }

    @Override
    public CostCode getSelectedCostCode() {
        return selectedTradePackageCost;
    }

    /**
     * Returns how many cost codes are selected for the field, 0 when none are loaded.
     */
    @Override
    public int getCostCodeSelectionCount(FormField configField) {
        if (subconTradePackageDynamicItems != null) {
            List<String> items = subconTradePackageDynamicItems.get(configField.getRowId());
            if (items != null) {
                return items.size();
            }
        }
        return 0;
    }

    @Override
    public int getSigneeSelectionCount(FormField configField) {
        if (managerDynamicListItems != null) {
            List<String> items = managerDynamicListItems.get(configField.getRowId());
            if (items != null) {
                return items.size();
            }
        }
        return 0;
    }

    @Override
    public Map<Long, List<HubConfig>> getOptionsByList() {
        return hubConfigItems;
    }

    /**
     * Removes a subcontractor code from the flow type 2 selection and logs the click; nothing
     * happens while the map is empty.
     */
    @Override
    public void removeSubcontractorCode(FormField hubConfigField, String value) {
        if (subconDynamicItems != null && subconDynamicItems.size() > 0) {

            List<String> itemList = new ArrayList<>();
            List<String> hubItemList = subconDynamicItems.get(hubConfigField.getRowId());
            if (hubItemList != null) {
                itemList = hubItemList;
            }
            itemList.remove(value);
            subconDynamicItems.put(hubConfigField.getRowId(), itemList);
            selectedDynamicListClicks.add(value);
        }
    }

    /**
     * Toggles one list item on a list field and saves the result. A missing field is created; a
     * present item is removed when allowed, a missing one is added, and a field left with no
     * items, no value id and no attachments is deleted. For example items A and B: clicking A
     * leaves B, clicking C gives B and C.
     */
    @Override
    public void onRegistryListItemSelected(FormField formField, WelsaZaField hubFormField, String checkedItem, int position) {

        Log.d(TAG, "__________START OF welsaZaListItemSelected()___________________ hubFormField = " + hubFormField);

        if (hubFormField == null) {
            // create a brand-new field
            hubFormField = applyDefaultListValue(formField, checkedItem);

        } else {

            boolean itemToRemove = false;
            if (selectedRegistryFieldListItems != null && selectedRegistryFieldListItems.size() > 0) {

                List<FieldListItem> dalroTraFormFieldListItemList = selectedRegistryFieldListItems.get(hubFormField.getRowId());

                if (dalroTraFormFieldListItemList != null) {

                    // a click on an already selected item deselects it
                    for (FieldListItem fieldListItem : dalroTraFormFieldListItemList) {

                        Log.d(TAG, "ELSE : ItemText Matcher = " + fieldListItem.getItemText() + " : " + checkedItem);

                        // Only the first item whose text matches is considered, because the loop
                        // breaks after handling it.
                        if (!fieldListItem.getItemText().equals(checkedItem)) {
                            continue;
                        }

                        Log.d(TAG, "Remove : ItemText Matcher = " + fieldListItem.getItemText() + " : " + checkedItem);

                        if (selectedRegistryFieldListItems.get(hubFormField.getRowId()) != null) {
                            List<FieldListItem> hubFormFieldListItems = selectedRegistryFieldListItems.get(hubFormField.getRowId());

                            Log.d(TAG, "fieldHasValidation: Remove : dalroTraFormFieldListItemList = " + hubFormFieldListItems);

                            // A field without a value id or attachments may drop any item.
                            if (hubFormField.getValueId() == null && !hasAttachments(hubFormField)) {

                                if (hubFormFieldListItems == null) {
                                    break;
                                }

                                hubFormFieldListItems.remove(fieldListItem);

                                // Database rows change only for a saved form; an unsaved form
                                // keeps the change in memory until it is inserted.
                                if (!dalroTraForm.isDirty()) {

                                    dataManager.deleteDalroTraFormFieldListItem(fieldListItem);

                                    hubFormField.setHasBeenEditedSinceSync(true);
                                    dalroTraForm.setChanged(true);

                                    setDataChanged(true);

                                    updateListFieldValue(hubFormField);
                                }
                            } else if (dalroTraFormFieldListItemList.size() != 1 && (formField.getFieldMin() == null || dalroTraFormFieldListItemList.size() != formField.getFieldMin().doubleValue())) {

                                // Otherwise an item may be removed unless it is the last one or
                                // the count equals the minimum; for example with a minimum of 2
                                // and items A and B, removing A is refused.
                                hubFormFieldListItems.remove(fieldListItem);

                                if (!dalroTraForm.isDirty()) {

                                    dataManager.deleteDalroTraFormFieldListItem(fieldListItem);

                                    hubFormField.setHasBeenEditedSinceSync(true);
                                    dalroTraForm.setChanged(true);

                                    setDataChanged(true);

                                    updateListFieldValue(hubFormField);
                                }
                            } else {
                                showCannotRemoveMessage();
                            }

                            // Set even when removal was refused, so the clicked item is not added
                            // again below.
                            itemToRemove = true;
                        }
                        break;
                    }
                }
            }

            Log.d(TAG, "fieldHasValidation : fieldHasValidation = " + formField.hasConstraints());

            // a single-choice list drops its previous selection
            if (formField.hasConstraints() && formField.getFieldMin() != null && formField.getFieldMin().doubleValue() == 1 &&
                    formField.getFieldMax() != null && formField.getFieldMax().doubleValue() == 1) {

                // For a single-choice field the first existing item is dropped before the new one
                // is added; for example A clicked to B ends with B.
                List<FieldListItem> dalroTraFormFieldListItemList2 = selectedRegistryFieldListItems.get(hubFormField.getRowId());

                Log.d(TAG, "fieldHasValidation : dalroTraFormFieldListItemList = " + dalroTraFormFieldListItemList2);

                if (dalroTraFormFieldListItemList2 != null && dalroTraFormFieldListItemList2.size() > 0 && dalroTraFormFieldListItemList2.get(0) != null) {

                    FieldListItem dalroTraFormFieldListItem2 = dalroTraFormFieldListItemList2.get(0);

                    dalroTraFormFieldListItemList2.remove(dalroTraFormFieldListItem2);

                    Log.d(TAG, "fieldHasValidation : dalroTraForm.isInMemoryFormOnly() = " + dalroTraForm.isDirty());
                    Log.d(TAG, "fieldHasValidation : hubFormField.getFieldValueId() = " + hubFormField.getValueId());

                    if (!dalroTraForm.isDirty()) {

                        dataManager.deleteDalroTraFormFieldListItem(dalroTraFormFieldListItem2);

                        hubFormField.setHasBeenEditedSinceSync(true);
                        dalroTraForm.setChanged(true);

                        setDataChanged(true);

                        updateListFieldValue(hubFormField);
                    }
                }
            }

            // The new item goes into the working list and updateListFieldValue saves the field,
            // whose update then inserts it.
            if (!itemToRemove) {

                FieldListItem item = new FieldListItem();
                item.setItemText(checkedItem);
                List<FieldListItem> items = new ArrayList<>();

                List<FieldListItem> currentList = selectedRegistryFieldListItems.get(hubFormField.getRowId());
                if (currentList != null) {
                    items = currentList;
                }

                items.add(item);
                selectedRegistryFieldListItems.put(hubFormField.getRowId(), items);

                updateListFieldValue(hubFormField);
            }

            List<FieldListItem> updatedDalroTraFormFieldListItems = selectedRegistryFieldListItems.get(hubFormField.getRowId());

            Log.d(TAG, "dalroTraFormListItemSelected: dalroTraFormFieldListItemList = " + updatedDalroTraFormFieldListItems);

            // An empty field with nothing else attached is deleted and the editor loses its
            // target, so the next click creates a new field.
            if (hubFormField.getValueId() == null && !hasAttachments(hubFormField) && (updatedDalroTraFormFieldListItems == null || updatedDalroTraFormFieldListItems.size() == 0)) {

                dataManager.deleteFormField(hubFormField);

                selectedRegistryFieldListItems.remove(hubFormField.getRowId());

                formFieldMap.remove(hubFormField.getRegistryFieldId());

                this.dynamicListField = null;
                hubFormField = null;

            } else if (hubFormField.getValueId() == null && hasAttachments(hubFormField) && (updatedDalroTraFormFieldListItems == null || updatedDalroTraFormFieldListItems.size() == 0)) {
                // An empty field with attachments cannot be deleted, so it remains with no items.
                showCannotRemoveMessage();
            }
        }

        CrashReporter.logEvent(TAG, "formField : " + hubFormField + " : " + position);

        // The row is redrawn; a deleted field passes null, which clears it.
        showFieldInfo(hubFormField, position);
    }

    @Override
    public boolean hasLocation() {
        return hasDefaultLocation;
    }

    /**
     * Starts a scan that adds the scanned text as a comment.
     */
    @Override
    public void openScanQrCode() {

        isQrCodeComment = true;

        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(new QrScanFragment(), "qrCodeScanningDialog");
            ft.commit();
        }
    }

    /**
     * Adds a subcontractor code to the flow type 2 selection with the same single-choice rule as
     * addSignee.
     */
    @Override
    public void addSubcontractorCode(FormField field, String value) {
        List<String> list = new ArrayList<>();

        List<String> tempList = subconDynamicItems.get(field.getRowId());

        boolean showDetailsFragment = false;

        if (field.hasConstraints()) {

            Log.d(TAG, "addSelectedListItem: fieldHasValidation = " + field.hasConstraints());

            if (field.getFieldMin() != null && field.getFieldMin() == 1 &&
                    field.getFieldMax() != null && field.getFieldMax() == 1) {

                Log.d(TAG, "addSelectedListItem: hubConfigField.getId() = " + field.getRowId());

                if (tempList != null && tempList.size() > 0 && tempList.get(0) != null) {

                    Log.d(TAG, "addSelectedListItem: remove hubConfigField.getId() = " + field.getRowId());
                    subconDynamicItems.remove(field.getRowId());
                }
                showDetailsFragment = true;
            } else if (tempList != null) {
                list.addAll(tempList);
            }

        } else if (tempList != null) {
            list.addAll(tempList);
        }
        list.add(value);

        subconDynamicItems.put(field.getRowId(), list);

        selectedDynamicListClicks.add(value);

        if (showDetailsFragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                this.invalidateOptionsMenu();
            }
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            if (fragment != null && fragment.getClass().equals(DetailItemFragment.class)) {
                refreshList();
            }

            selectedDynamicListClicks = new ArrayList<>();
        }
    }

    /**
     * Validates the value stored in formFieldMap for this field's configuration field in non-final
     * mode; returns the errors or null.
     */
    @Override
    public String validateField(WelsaZaField field) {

        StringBuilder errors = new StringBuilder();

        // The configuration field is looked up by the field's registry field id within this
        // configuration.
        FormField configField = dataManager.getDalroTraConfigField(dalroTra.getRowId(), field.getRegistryFieldId());

        String validationResult = configField.validateValue(this, getFieldValue(configField), dalroTraForm.resolveAttachments(this, formFieldMap, configField), false);

        if (validationResult != null && validationResult.length() > 0) {
            errors.append("\n- ").append(validationResult);
        }

        if (errors.length() > 0) {
            return errors.toString();
        }
        return null;
    }

    /**
     * Only new, never uploaded forms and copies may pick a location, so other forms ignore this
     * request.
     */
    @Override
    public void openFormInfo() {

        if ((isNewlyCreatedForm && !dalroTraForm.isHasBeenUploaded()) || itemOpenedFromCopy) {
            replaceFragment(PlanListFragment.newInstance(dalroTra.getProjectId()));

            this.invalidateOptionsMenu();
        }
    }

    @Override
    public List<FormField> getFormFields() {
        return configFields;
    }

    /**
     * Selects a signee, remembers its name as the project's default, writes the signee field and
     * closes the picker. A null signee only closes the picker.
     */
    @Override
    public void onSigneeSelected(Signee signee) {

        selectedSigneeDetails = signee;

        WelsaZaField field;

        if (signee != null) {

            selectedSigneeName = signee.getSigneeName();

            userSettings.setSnaggedBy(selectedSigneeName, dalroTraForm.getProjectId());

            // An unsaved form, or a saved one without a stored signee record, gets a new built-in
            // signee field whose insert adds the signee row.
            if (dalroTraForm.isDirty() || selectedSignee == null) {

                field = new WelsaZaField();
                field.setValueId("specialSignee-" + dalroTraForm.getHubFormId());
                field.setFieldType("signee");
                field.setRegistryFieldId("special_signeeEnabled");

                field.setHasBeenEditedSinceSync(true);
                field.setInMemoryOnly(true);
                dalroTraForm.setChanged(true);

                setDataChanged(true);

                formFieldMap.put(field.getRegistryFieldId(), field);
                saveField(field);
            } else if (formFieldMap != null && formFieldMap.get("special_signeeEnabled") != null) {
                // A saved form with a signee record re-saves its existing field, which updates the
                // signee row.
                field = formFieldMap.get("special_signeeEnabled");
                if (field != null) {
                    field.setHasBeenEditedSinceSync(true);
                    dalroTraForm.setChanged(true);

                    setDataChanged(true);

                    formFieldMap.put(field.getRegistryFieldId(), field);
                    saveField(field);
                }
            } else {
                field = null;
            }
        } else {
            field = null;
        }
        // The picker is closed even when no field changed; this call also runs while loading
        // defaults.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

        if (field != null) {
            showFieldInfo(field, selectedHubFormFieldPosition);
        }

        this.invalidateOptionsMenu();
    }

    @Override
    public CostCode getSelectedTradePackage() {
        return selectedTradePackage;
    }

    /**
     * Returns "open" without a form and "closed" when the form has no state.
     */
    @Override
    public String getStatus() {
        if (dalroTraForm == null) {
            return "open";
        }
        if (dalroTraForm.getState() != null) {
            return dalroTraForm.getState();
        }
        return "closed";
    }

    @Override
    public List<String> getSelectedSubcontractorCodes(FormField dalroTraConfigField) {

        if (subconDynamicItems == null) {
            loadDynamicListItems(dynamicListConfig.getListFlowType());
        }

        if (selectedDynamicListClicks == null) {
            selectedDynamicListClicks = new ArrayList<>();
        }

        return subconDynamicItems.get(dalroTraConfigField.getRowId());
    }

    @Override
    public ProjectForm getProjectForm() {
        return dalroTra;
    }

    /**
     * Opens the time picker for a time field, starting on the stored value or now; it is shown
     * only while the information tab is visible.
     */
    @Override
    public void openTimePicker(FormField configField, WelsaZaField formField, int position) {

        dateConfigField = configField;
        dateFormField = formField;
        datePosition = position;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Date dateToUse = cal.getTime();

        dateType = "time";

        if (formField != null) {
            dateToUse = formField.getDate();
        }

        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(WelsaZaInfoFragment.class)) {
            TimePickerFragment.newInstance(configField.getTitle(), dateToUse).show(getSupportFragmentManager(), "dialogTime");
        }
    }

    /**
     * Returns a field's working list items, loading them from the database on first use.
     */
    @Override
    public List<FieldListItem> getRegistryFieldItems(long dalroTraFormFieldId) {
        // The copy is of the list only; both lists hold the same FieldListItem objects, so
        // renaming an item changes it in both.
        if (selectedRegistryFieldListItems.get(dalroTraFormFieldId) == null) {

            List<FieldListItem> fieldListItems = dataManager.loadHubFormFieldListItems(dalroTraFormFieldId);

            savedRegistryFieldListItems.put(dalroTraFormFieldId, fieldListItems);
            // keep a separate copy so edits do not change the saved list
            List<FieldListItem> newList = new ArrayList<>(fieldListItems);
            selectedRegistryFieldListItems.put(dalroTraFormFieldId, newList);
        }

        return selectedRegistryFieldListItems.get(dalroTraFormFieldId);
    }

    /**
     * Returns the first "listStyle" property of the field, even if its value is null, or null when
     * there is none.
     */
    @Override
    public String getListMode(FormField formField) {
        if (hubConfigItems.containsKey(formField.getRowId())) {

            List<HubConfig> items = hubConfigItems.get(formField.getRowId());
            if (items != null) {
                for (HubConfig item : items) {
                    if (item.getKey().equals("listStyle")) {
                        return item.getValue();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Handles returns from launched screens by request code: 0, 3 and 4 refresh; 1 refreshes on
     * RESULT_OK; 2 refreshes through onFileSaved; 5 stores a new signature; 6 removes one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
            case 3:
            case 4:
                refreshCurrentFragment();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshCurrentFragment();
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                }
                break;
            case 2:
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                onFileSaved();
                break;
            // A new signature is stored only when its file exists, so a cancelled drawing leaves
            // no field.
            case 5:

                if (data != null) {

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        WelsaZaField hubFormField = (WelsaZaField) extras.get("HUB_FORM_FIELD");
                        if (hubFormField != null) {
                            int position = extras.getInt("FORM_FIELD_POSITION");

                            File file = hubFormField.getSignatureFile(this, dalroTraForm.getProjectId(), dalroTraForm.getRegistryConfigId(), dalroTraForm.getHubFormId());
                            if (file != null && file.exists()) {

                                // The returned field is put into the map before saveField because
                                // validation reads the value from the map.
                                formFieldMap.put(hubFormField.getRegistryFieldId(), hubFormField);
                                saveField(hubFormField);

                                showFieldInfo(hubFormField, position);
                            }
                        }
                    }
                }
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 6:

                if (data != null) {

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        WelsaZaField hubFormField = (WelsaZaField) extras.get("HUB_FORM_FIELD");
                        if (hubFormField != null) {
                            int position = extras.getInt("FORM_FIELD_POSITION");

                            File file = hubFormField.getSignatureFile(this, dalroTraForm.getProjectId(), dalroTraForm.getRegistryConfigId(), dalroTraForm.getHubFormId());
                            if (file != null && file.exists()) {

                                // Deleting the file and the map entry clears the signature; its
                                // database row is not deleted here.
                                boolean deleted = file.delete();
                                CrashReporter.logEvent(TAG, "Signature File Deleted : " + deleted);

                                formFieldMap.remove(hubFormField.getRegistryFieldId());

                                showFieldInfo(null, position);
                            }
                        }
                    }
                }
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    /**
     * Handles back according to the visible fragment: the tabs ask before leaving, list editors
     * and the plan close and update the field row, other fragments are popped. The default back
     * handling is not called.
     */
    @Override
    public void onBackPressed() {

        Fragment selectedFragment = this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (selectedFragment != null && (selectedFragment.getClass().equals(WelsaZaInfoFragment.class) || selectedFragment.getClass().equals(CommentsFragment.class))) {

            onBackNavigation();

        } else if (selectedFragment != null && (selectedFragment.getClass().equals(SelectableItemFragment.class) ||
                selectedFragment.getClass().equals(DetailItemFragment.class) ||
                selectedFragment.getClass().equals(SummaryItemFragment.class) ||
                selectedFragment.getClass().equals(SectionedItemFragment.class))) {

            // reload list items from the stored selection
            loadDynamicListItems(dynamicListConfig.getListFlowType());

            // The list editor's unsaved clicks were discarded by loadDynamicListItems before the
            // editor is popped.
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            this.invalidateOptionsMenu();
        } else if (selectedFragment != null && selectedFragment.getClass().equals(DynamicListFragment.class)) {
            resetDynamicListForDisplay();

            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }

            this.invalidateOptionsMenu();
        } else if (selectedFragment != null && selectedFragment.getClass().equals(ViewPlanFragment.class)) {
            // Leaving the plan redraws the pinpoint field's row.
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            showFieldInfo(selectedHubFormField, selectedHubFormFieldPosition);
            this.invalidateOptionsMenu();
        } else {

            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            this.invalidateOptionsMenu();
        }
    }

    /**
     * Restores state or reads the intent, builds the database and session helpers, sets up
     * navigation, loads or creates the form, and sets the title. The helpers must exist before
     * createNewForm or loadFormData because both query the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After re-creation all editing state comes from the bundle, including the working list
        // maps; otherwise those maps start empty below.
        if (savedInstanceState != null) {
            dalroTraForm = (WelsaZa) savedInstanceState.getSerializable("HUB_REGISTRY_FORM");
            dalroTra = (ProjectForm) savedInstanceState.getSerializable("HUB_REGISTRY");
            location = (SnagLocation) savedInstanceState.getSerializable("LOCATION");
            hasDeleteOption = savedInstanceState.getBoolean("HAS_DELETE_OPTION", false);
            itemOpenedFromCopy = savedInstanceState.getBoolean("ITEM_OPENED_FROM_COPY", false);
            isNewlyCreatedForm = savedInstanceState.getBoolean("IS_NEWLY_CREATED_FORM", false);
            selectedLocation = (SnagLocation) savedInstanceState.getSerializable("SELECTED_LOCATION");

            floorplan = (DrawingPlan) savedInstanceState.getSerializable("FLOORPLAN");

            selectedSignee = (app.form3.Signee) savedInstanceState.getSerializable("SELECTED_SIGNEE");
            selectedSigneeName = savedInstanceState.getString("SELECTED_SIGNEE_STR");
            selectedSigneeDetails = (Signee) savedInstanceState.getSerializable("SELECTED_SIGNEE_SIGNEE");
            hubFormPackage = (PackageSubcontractor) savedInstanceState.getSerializable("HUB_FORM_PACKAGE");

            selectedTradePackage = (CostCode) savedInstanceState.getSerializable("SELECTED_TRADE_PACKAGE");

            formPercX = savedInstanceState.getDouble("FORM_PERC_X");
            formPercY = savedInstanceState.getDouble("FORM_PERC_Y");

            float pinpointX = savedInstanceState.getFloat("PINPOINT_PLAN_POSITION_X");
            float pinpointY = savedInstanceState.getFloat("PINPOINT_PLAN_POSITION_Y");

            // When no pinpoint was saved, none is restored, so the location's point is used.
            pinpointPosition = savedInstanceState.containsKey("PINPOINT_PLAN_POSITION_X") ?
                    new PointF(pinpointX, pinpointY) : null;

            selectedHubConfigField = (FormField) savedInstanceState.getSerializable("SELECTED_HUB_CONFIG_FIELD");
            selectedHubFormField = (WelsaZaField) savedInstanceState.getSerializable("SELECTED_HUB_FORM_FIELD");
            selectedHubFormFieldPosition = savedInstanceState.getInt("SELECTED_HUB_FORM_FIELD_POSITION");
            currentLocation = (Location) savedInstanceState.getParcelable("CURRENT_GPS_LOCATION");
            planImagePath = savedInstanceState.getString("PLAN_IMAGE_PATH");
            planImageHeight = savedInstanceState.getDouble("PLAN_IMAGE_HEIGHT");
            planImageWidth = savedInstanceState.getDouble("PLAN_IMAGE_WIDTH");

            selectedPlanGroup = savedInstanceState.getString("SELECTED_PLAN_GROUP");

            isDateTime = savedInstanceState.getBoolean("IS_DATE_TIME");
            dateConfigField = (FormField) savedInstanceState.getSerializable("SELECTED_DATE_HUB_CONFIG_FIELD");
            dateFormField = (WelsaZaField) savedInstanceState.getSerializable("SELECTED_DATE_HUB_FORM_FIELD");
            datePosition = savedInstanceState.getInt("SELECTED_DATE_POSITION");

            dateType = savedInstanceState.getString("DATE_TYPE");

            dynamicListPosition = savedInstanceState.getInt("SELECTED_DYNAMIC_LIST_POSITION");
            dynamicListConfig = (FormField) savedInstanceState.getSerializable("SELECTED_DYNAMIC_LIST_CONFIG");
            dynamicListField = (WelsaZaField) savedInstanceState.getSerializable("SELECTED_DYNAMIC_LIST_FIELD");
            selectedDynamicListClicks = (List<String>) savedInstanceState.getSerializable("SELECTED_DYNAMIC_LIST_CLICKS");

            managerDynamicListItems = (Map<Long, List<String>>) savedInstanceState.getSerializable("SELECTED_MANAGER_DYNAMIC_LIST_ITEMS");
            subconDynamicItems = (Map<Long, List<String>>) savedInstanceState.getSerializable("SELECTED_SUBCON_DYNAMIC_ITEMS");
            tradePackageDynamicItems = (Map<Long, List<String>>) savedInstanceState.getSerializable("SELECTED_TRADE_PACKAGE_DYNAMIC_ITEMS");
            subconTradePackageDynamicItems = (Map<Long, List<String>>) savedInstanceState.getSerializable("SELECTED_SUBCON_TRADE_PACKAGE_DYNAMIC_ITEMS");

            selectedRegistryFieldListItems = (Map<Long, List<FieldListItem>>) savedInstanceState.getSerializable("SELECTED_REGISTRY_FORM_FIELD_LIST_ITEMS");
            savedRegistryFieldListItems = (Map<Long, List<FieldListItem>>) savedInstanceState.getSerializable("SAVED_REGISTRY_FORM_FIELD_LIST_ITEMS");

            selectedListItemsMap = (Map<Long, List<String>>) savedInstanceState.getSerializable("SELECTED_LIST_ITEMS_MAP");
            selectedScrollItemMap = (Map<Long, String>) savedInstanceState.getSerializable("SELECTED_SCROLL_ITEM_MAP");

            qrCodeConfigField = (FormField) savedInstanceState.getSerializable("QR_CODE_CONFIG_FIELD");
            qrCodeFormField = (WelsaZaField) savedInstanceState.getSerializable("QR_CODE_FORM_FIELD");
            qrCodePosition = savedInstanceState.getInt("QR_CODE_POSITION");
            isQrCodeLocation = savedInstanceState.getBoolean("IS_QR_CODE_LOCATION");
            isQrCodeComment = savedInstanceState.getBoolean("IS_QR_CODE_COMMENT");

            selectedTradePackageFormField = (WelsaZaField) savedInstanceState.getSerializable("SELECTED_TRADE_PACKAGE_FORM_FIELD");
            selectedTradePackageFormPosition = savedInstanceState.getInt("SELECTED_TRADE_PACKAGE_FORM_POSITION");

            isDataChanged = savedInstanceState.getBoolean("IS_DATA_CHANGED");
            isLocationToBeCaptured = savedInstanceState.getBoolean("IS_LOCATION_TO_BE_CAPTURED");

        } else {

            dalroTraForm = (WelsaZa) getIntent().getSerializableExtra("HUB_REGISTRY_FORM");
            dalroTra = (ProjectForm) getIntent().getSerializableExtra("HUB_REGISTRY");
            location = (SnagLocation) getIntent().getSerializableExtra("LOCATION");
            hasDeleteOption = getIntent().getBooleanExtra("HAS_DELETE_OPTION", false);
            itemOpenedFromCopy = getIntent().getBooleanExtra("ITEM_OPENED_FROM_COPY", false);
            isNewlyCreatedForm = getIntent().getBooleanExtra("IS_NEWLY_CREATED_FORM", false);

            selectedRegistryFieldListItems = new HashMap<>();
            savedRegistryFieldListItems = new HashMap<>();
            selectedListItemsMap = new HashMap<>();
            selectedScrollItemMap = new HashMap<>();
        }

        // noLocation is true when the caller supplied no location.
        noLocation = false;
        if (location == null) {
            noLocation = true;
        }

        // This runs after the restore, so a restored capture flag is reset to false.
        setLocationToBeCaptured(false);

        setContentView(R.layout.activity_hub_edit_hub_registry_form);

        dataManager = new RegistryDatabase(this);
        userSettings = new SessionPreferences(this);
        reminderReceiver = new ReminderAlarmReceiver();

        locationRequested = false;

        setDataChanged(false);

        progressBar = findViewById(R.id.activity_edit_rf_progressBar);

        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        // The navigation selection opens the information tab only on first creation; after
        // re-creation the fragment manager restores the shown fragment.
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(R.id.navigation_form_information_edit);
        }

        // A missing form from the intent means a new form; an existing one takes its stored
        // pinpoint fractions and loads its data.
        if (dalroTraForm == null) {
            createNewForm();
            formPercX = -1.0;
            formPercY = -1.0;
        } else {
            formPercX = dalroTraForm.getPlanX();
            formPercY = dalroTraForm.getPlanY();
            loadFormData();
        }

        // use 1/8th of the available memory (in kilobytes) for the bitmap cache
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;

        // The cache measures bitmaps in kilobytes against one eighth of the maximum heap; for
        // example a 256 MB heap gives 262144 KB, so 32768 KB.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_edit_hub_registry, menu);
        return true;
    }

    /**
     * Runs menu actions, and handles up like back. Non-home items return false after running, so
     * the event still reaches other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        boolean handled = true;
        if (itemId != android.R.id.home) {
            switch (itemId) {
                case R.id.menu_form_cancel:
                    // Cancel deletes a new, never uploaded form; for an existing never uploaded
                    // form it deletes after confirmation; uploaded forms ignore it.
                    if (!this.dalroTraForm.isHasBeenUploaded() && isNewlyCreatedForm) {
                        confirmCancel();
                    } else if (!this.dalroTraForm.isHasBeenUploaded()) {
                        confirmDelete();
                    }
                    break;
                case R.id.menu_form_delete:
                    confirmDelete();
                    break;
                case R.id.menu_form_done:
                    onDoneClicked();
                    break;
                case R.id.menu_form_save:
                    saveAndClose();
                    break;
                case R.id.menu_form_scan_qr_code:
                    // Starts a scan whose text selects the form location.
                    isQrCodeLocation = true;
                    getSupportFragmentManager().executePendingTransactions();
                    if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(new QrScanFragment(), "qrCodeScanningDialog");
                        ft.commit();
                    }
                    break;
                default:
                    break;
            }
            handled = false;
        } else {
            Fragment fragment3 = this.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            if (fragment3 != null && (fragment3.getClass().equals(WelsaZaInfoFragment.class) || fragment3.getClass().equals(CommentsFragment.class))) {

                onBackNavigation();

            } else if (fragment3 != null && (fragment3.getClass().equals(SelectableItemFragment.class) ||
                    fragment3.getClass().equals(DetailItemFragment.class) ||
                    fragment3.getClass().equals(SummaryItemFragment.class) ||
                    fragment3.getClass().equals(SectionedItemFragment.class))) {

                // reload list items from the stored selection
                loadDynamicListItems(dynamicListConfig.getListFlowType());

                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }

                this.invalidateOptionsMenu();
            } else if (fragment3 != null && fragment3.getClass().equals(DynamicListFragment.class)) {
                resetDynamicListForDisplay();

                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }

                this.invalidateOptionsMenu();
            } else if (fragment3 != null && fragment3.getClass().equals(ViewPlanFragment.class)) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }

                showFieldInfo(selectedHubFormField, selectedHubFormFieldPosition);
                this.invalidateOptionsMenu();
            } else {

                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }
                this.invalidateOptionsMenu();
            }
        }
        return handled;
    }

    /**
     * Shows the menu items and bottom navigation that fit the visible fragment and the delete
     * option. The tabs show Save and the title; list editors show Done; the plan list shows Scan.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItemScan = menu.findItem(R.id.menu_form_scan_qr_code);
        menuItemScan.setVisible(false);

        MenuItem menuItemSave = menu.findItem(R.id.menu_form_save);
        MenuItem menuItemDelete = menu.findItem(R.id.menu_form_delete);
        MenuItem menuItemCancel = menu.findItem(R.id.menu_form_cancel);
        MenuItem menuItemDone = menu.findItem(R.id.menu_form_done);

        menuItemDone.setVisible(false);

        // With a delete option only Delete is offered; otherwise Cancel is offered for forms never
        // uploaded, titled Cancel for new forms and Delete for existing ones.
        if (hasDeleteOption) {

            menuItemDelete.setVisible(true);
            menuItemCancel.setVisible(false);
        } else {
            menuItemDelete.setVisible(false);
            menuItemCancel.setVisible(false);

            if (!this.dalroTraForm.isHasBeenUploaded() && isNewlyCreatedForm) {
                menuItemCancel.setVisible(true);
                menuItemCancel.setTitle(getString(R.string.cancel));
            } else if (!this.dalroTraForm.isHasBeenUploaded()) {
                menuItemCancel.setVisible(true);
                menuItemCancel.setTitle(getString(R.string.delete));
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // Pending transactions are applied first so the visible fragment is the one the menu is
        // built for.
        fm.executePendingTransactions();

        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        if (fragment != null && (fragment.getClass().equals(WelsaZaInfoFragment.class) || fragment.getClass().equals(CommentsFragment.class))) {
            menuItemSave.setVisible(true);

            bottomNavigation.setVisibility(View.VISIBLE);

            updateTitle();

        } else if (fragment != null && (fragment.getClass().equals(SelectableItemFragment.class) ||
                fragment.getClass().equals(DetailItemFragment.class) ||
                fragment.getClass().equals(SummaryItemFragment.class) ||
                fragment.getClass().equals(SectionedItemFragment.class) ||
                fragment.getClass().equals(DynamicListFragment.class))) {
            menuItemSave.setVisible(false);
            menuItemCancel.setVisible(false);
            menuItemDone.setVisible(true);

            bottomNavigation.setVisibility(View.GONE);

        } else if (fragment != null && fragment.getClass().equals(PlanListFragment.class)) {

            menuItemScan.setVisible(true);
            menuItemSave.setVisible(false);
            menuItemCancel.setVisible(false);
            bottomNavigation.setVisibility(View.GONE);

        } else {
            menuItemCancel.setVisible(false);

            menuItemSave.setVisible(false);

            bottomNavigation.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Request code 0 is the camera permission for the QR scanner; granting starts the scanner's
     * camera, denying explains it and hides the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, which is handled as a denial.
        if (requestCode == 0) {
            // If the user cancelled the request, results array will be empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Fragment checkfragment = getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog");
                if (checkfragment != null && checkfragment.getClass().equals(QrScanFragment.class)) {
                    ((QrScanFragment) checkfragment).startCamera();
                }
            } else {
                PermissionDeniedDialog.newInstance(false, "Camera").show(getSupportFragmentManager(), "dialog");
                Fragment checkfragment = getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog");
                if (checkfragment != null && checkfragment.getClass().equals(QrScanFragment.class)) {
                    ((QrScanFragment) checkfragment).hideCamera();
                }
            }
        }
    }

    /**
     * Saves the editing state under the keys onCreate reads back. formFieldMap is not written;
     * after re-creation loadFormData rebuilds it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");

        outState.putSerializable("HUB_REGISTRY_FORM", dalroTraForm);
        outState.putSerializable("HUB_REGISTRY", dalroTra);
        outState.putSerializable("LOCATION", location);
        outState.putBoolean("HAS_DELETE_OPTION", hasDeleteOption);
        outState.putBoolean("ITEM_OPENED_FROM_COPY", itemOpenedFromCopy);
        outState.putBoolean("IS_NEWLY_CREATED_FORM", isNewlyCreatedForm);

        outState.putSerializable("SELECTED_LOCATION", selectedLocation);

        outState.putSerializable("FLOORPLAN", floorplan);

        outState.putSerializable("SELECTED_SIGNEE", selectedSignee);

        outState.putString("SELECTED_SIGNEE_STR", selectedSigneeName);
        outState.putSerializable("SELECTED_SIGNEE_SIGNEE", selectedSigneeDetails);

        outState.putSerializable("HUB_FORM_PACKAGE", hubFormPackage);
        outState.putSerializable("SELECTED_TRADE_PACKAGE", selectedTradePackage);

        outState.putDouble("FORM_PERC_X", formPercX);
        outState.putDouble("FORM_PERC_Y", formPercY);
        // The pinpoint is written only when set, so onCreate can tell from the key whether one
        // existed.
        if (pinpointPosition != null) {
            outState.putFloat("PINPOINT_PLAN_POSITION_X", pinpointPosition.x);
            outState.putFloat("PINPOINT_PLAN_POSITION_Y", pinpointPosition.y);
        }

        outState.putSerializable("SELECTED_HUB_CONFIG_FIELD", selectedHubConfigField);
        outState.putSerializable("SELECTED_HUB_FORM_FIELD", selectedHubFormField);
        outState.putInt("SELECTED_HUB_FORM_FIELD_POSITION", selectedHubFormFieldPosition);
        outState.putString("PLAN_IMAGE_PATH", planImagePath);
        outState.putDouble("PLAN_IMAGE_HEIGHT", planImageHeight);
        outState.putDouble("PLAN_IMAGE_WIDTH", planImageWidth);

        outState.putString("SELECTED_PLAN_GROUP", selectedPlanGroup);

        outState.putBoolean("IS_DATE_TIME", isDateTime);
        outState.putSerializable("SELECTED_DATE_HUB_CONFIG_FIELD", dateConfigField);
        outState.putSerializable("SELECTED_DATE_HUB_FORM_FIELD", dateFormField);
        outState.putInt("SELECTED_DATE_POSITION", datePosition);
        outState.putString("DATE_TYPE", dateType);

        outState.putInt("SELECTED_DYNAMIC_LIST_POSITION", dynamicListPosition);
        outState.putSerializable("SELECTED_DYNAMIC_LIST_CONFIG", dynamicListConfig);
        outState.putSerializable("SELECTED_DYNAMIC_LIST_FIELD", dynamicListField);

        outState.putSerializable("SELECTED_DYNAMIC_LIST_CLICKS", (Serializable) selectedDynamicListClicks);
        outState.putSerializable("SELECTED_MANAGER_DYNAMIC_LIST_ITEMS", (Serializable) managerDynamicListItems);
        outState.putSerializable("SELECTED_SUBCON_DYNAMIC_ITEMS", (Serializable) subconDynamicItems);
        outState.putSerializable("SELECTED_TRADE_PACKAGE_DYNAMIC_ITEMS", (Serializable) tradePackageDynamicItems);
        outState.putSerializable("SELECTED_SUBCON_TRADE_PACKAGE_DYNAMIC_ITEMS", (Serializable) subconTradePackageDynamicItems);

        outState.putSerializable("SELECTED_REGISTRY_FORM_FIELD_LIST_ITEMS", (Serializable) selectedRegistryFieldListItems);
        outState.putSerializable("SAVED_REGISTRY_FORM_FIELD_LIST_ITEMS", (Serializable) savedRegistryFieldListItems);

        outState.putSerializable("SELECTED_LIST_ITEMS_MAP", (Serializable) selectedListItemsMap);
        outState.putSerializable("SELECTED_SCROLL_ITEM_MAP", (Serializable) selectedScrollItemMap);

        outState.putParcelable("CURRENT_GPS_LOCATION", currentLocation);
        outState.putSerializable("QR_CODE_CONFIG_FIELD", qrCodeConfigField);
        outState.putSerializable("QR_CODE_FORM_FIELD", qrCodeFormField);
        outState.putInt("QR_CODE_POSITION", qrCodePosition);
        outState.putBoolean("IS_QR_CODE_LOCATION", isQrCodeLocation);
        outState.putBoolean("IS_QR_CODE_COMMENT", isQrCodeComment);

        outState.putSerializable("SELECTED_TRADE_PACKAGE_FORM_FIELD", selectedTradePackageFormField);
        outState.putInt("SELECTED_TRADE_PACKAGE_FORM_POSITION", selectedTradePackageFormPosition);

        outState.putBoolean("IS_DATA_CHANGED", isDataChanged);
        outState.putBoolean("IS_LOCATION_TO_BE_CAPTURED", isLocationToBeCaptured);

        super.onSaveInstanceState(outState);
    }

    /**
     * Removes an official code from the flow type 3 selection and logs the click; nothing happens
     * while the map is empty.
     */
    @Override
    public void removeOfficialCode(FormField dalroTraConfigField, String value) {
        if (tradePackageDynamicItems != null && tradePackageDynamicItems.size() > 0) {

            List<String> itemList = new ArrayList<>();
            List<String> hubItemList = tradePackageDynamicItems.get(dalroTraConfigField.getRowId());
            if (hubItemList != null) {
                itemList = hubItemList;
            }
            itemList.remove(value);
            tradePackageDynamicItems.put(dalroTraConfigField.getRowId(), itemList);
            selectedDynamicListClicks.add(value);
        }
    }

    /**
     * Updates a stored reminder, reschedules or cancels the device alarm keyed by the form id's
     * hash, and resends the email when needed and online.
     */
    @Override
    public void updateReminder(ItemNotification reminder, String remText, Date remDate, boolean isDevice, boolean isEmail) {
        dataManager.updateReminderItem(reminder, remDate, isDevice, remText, isEmail);

        Date onlyDate = new Date(DateUtils.dateOnlyMillis(remDate.getTime()));
        if (isDevice) {
            reminderReceiver.scheduleReminder(this, onlyDate.getTime(), remText, dalroTraForm.getHubFormId().hashCode());
        } else {
            // Cancelling here passes false, so it is not treated as removing the last reminder.
            reminderReceiver.cancelReminder(this, remText, dalroTraForm.getHubFormId().hashCode(), false);
        }
        // resend the email when it was newly requested or the date changed
        if (isEmail && (!reminder.isSendEmail() || reminder.getDate().compareTo(remDate) != 0)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                sendEmailReminder(remText, remDate);
            } else {
                Toast.makeText(this, "No network connection available", Toast.LENGTH_LONG).show();
            }
        }
        refreshCurrentFragment();
        this.invalidateOptionsMenu();
    }

    /**
     * Returns the selected location. When the configuration enables locations and nothing is
     * selected, it adopts the location passed in by the caller and persists it as the form
     * location once that location's plan is known.
     */
    @Override
    public SnagLocation getSelectedLocation() {

        if (dalroTra.isLocationEnabled()) {

            boolean createLocationSnag = false;

            if (selectedLocation == null && location != null) {
                selectedLocation = location;
                createLocationSnag = true;
            }

            if (floorplan == null && location != null) {
                floorplan = dataManager.getFloorPlanById(location.getFloorplan());
            }

            if (floorplan != null && createLocationSnag) {
                saveFormLocation2();
            }
        }
        return selectedLocation;
    }

    /**
     * Opens a blank sketch for the form or a field; request code 3 refreshes on return.
     */
    @Override
    public void openSketch(WelsaZaField field) {

        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("PROJECT_ID", dalroTraForm.getProjectId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        if (field != null) {
            intent.putExtra("FIELD_ID", field.getValueOrFieldKey());
        }

        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows a popup with help documents and reminder actions.
     */
    @Override
    public void showEditActionsPopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.menu_edit_registry_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_help_documents:
                        showHelpDialog();
                        return true;
                    case R.id.menu_set_reminder:
                        showReminderDialog();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Returns the selected trade package, loading the stored package link and its cost code the
     * first time for a saved form. The assignment inside the condition keeps the link in
     * hubFormPackage for updateFieldTables and onTradePackageSelected.
     */
    @Override
    public CostCode getTradePackage() {

        if (selectedTradePackage == null && dalroTraForm != null && !dalroTraForm.isDirty()
                && (hubFormPackage = dataManager.findHubFormPackage(dalroTraForm.getId())) != null) {
            selectedTradePackage = dataManager.findTradePackageByCodes(dalroTraForm.getProjectId(), hubFormPackage.getPackageCode(), hubFormPackage.getSubcontractorCode());
        }

        return selectedTradePackage;
    }

    @Override
    public List<HubDocument> getHubDocuments() {
        return formEntries;
    }

    /**
     * Writes text from the string editor into the target field. Empty text counts as clearing: a
     * missing field stays missing, a removable field is deleted, a field with attachments cannot
     * be cleared.
     */
    @Override
    public void onTextEntered(String value) {
        if (value == null || value.equals("")) {
            value = null;
        }

        // Clearing a field that has no value yet needs no action.
        if (value == null && selectedHubFormField == null) {
            return;
        }

        boolean hasAttachments = hasAttachments(selectedHubFormField);
        // A field with a value id is not deleted; clearing it reaches updateFormField with null,
        // which returns without changes.
        if (value == null && selectedHubFormField.getValueId() == null && !hasAttachments) {
            removeValue(selectedHubFormField);

            selectedHubFormField = null;
        } else if (value == null && selectedHubFormField.getValueId() == null && hasAttachments) {
            showCannotRemoveMessage();
        } else {

            // The field type comes from the configuration, so the text is parsed as that type.
            if (selectedHubFormField == null) {
                selectedHubFormField = createField(selectedHubConfigField, selectedHubConfigField.getTypeOfFieldAsType(), value);
            } else {
                updateFormField(selectedHubFormField, selectedHubConfigField.getTypeOfFieldAsType(), value);
            }
        }

        showFieldInfo(selectedHubFormField, selectedHubFormFieldPosition);
    }

    /**
     * Returns the flow type 1 selection, loading it the first time like getSelectedOfficialCodes.
     */
    @Override
    public List<String> getSelectedSignees(FormField dalroTraConfigField) {

        if (managerDynamicListItems == null) {
            loadDynamicListItems(dynamicListConfig.getListFlowType());
        }

        if (selectedDynamicListClicks == null) {
            selectedDynamicListClicks = new ArrayList<>();
        }

        return managerDynamicListItems.get(dalroTraConfigField.getRowId());
    }

    /**
     * Returns the remembered spinner choice for the current list field, or null before any choice.
     */
    public String getScrollItem() {
        return selectedScrollItemMap.get(dynamicListConfig.getRowId());
    }

    /**
     * Adds an official code to the flow type 3 selection with the same single-choice rule as
     * addSignee.
     */
    @Override
    public void addOfficialCode(FormField field, String value) {
        List<String> list = new ArrayList<>();

        List<String> tempList = tradePackageDynamicItems.get(field.getRowId());

        boolean showDetailsFragment = false;

        if (field.hasConstraints()) {

            if (field.getFieldMin() != null && field.getFieldMin() == 1 &&
                    field.getFieldMax() != null && field.getFieldMax() == 1) {

                if (tempList != null && tempList.size() > 0 && tempList.get(0) != null) {
                    tradePackageDynamicItems.remove(field.getRowId());
                }
                showDetailsFragment = true;
            } else if (tempList != null) {
                list.addAll(tempList);
            }

        } else if (tempList != null) {
            list.addAll(tempList);
        }
        list.add(value);
        tradePackageDynamicItems.put(field.getRowId(), list);

        selectedDynamicListClicks.add(value);

        if (showDetailsFragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                this.invalidateOptionsMenu();
            }
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            if (fragment != null && fragment.getClass().equals(SummaryItemFragment.class)) {
                refreshList();
            }

            selectedDynamicListClicks = new ArrayList<>();
        }
    }

    /**
     * Opens the date picker on the stored date, or today, with its time part removed; it is shown
     * only while the information tab is visible.
     */
    @Override
    public void openDateSelector(FormField configField, WelsaZaField formField, int position) {
        dateConfigField = configField;
        dateFormField = formField;
        datePosition = position;
        dateType = "date";
        Date today = new Date();
        Date dateToUse = formField != null ? new Date(DateUtils.dateOnlyMillis(formField.getDate().getTime())) : new Date(DateUtils.dateOnlyMillis(today.getTime()));
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(WelsaZaInfoFragment.class)) {
            DateTimePickerDialogFragment.newInstance(configField.getTitle(), dateToUse).show(getSupportFragmentManager(), "dialogDate");
        }
    }

    /**
     * Marks the form on the map with a blue GPS icon, titled Form Location with the form number as
     * snippet or "-" when it has none. A saved form uses its stored coordinates, an unsaved one
     * the current fix.
     */
    @Override
    public void onMapReady(GoogleMap mapWrapper) {

        invalidateOptionsMenu();

        // the form's saved position, or the current position for a new form
        LatLng position = !dalroTraForm.isDirty() ? new LatLng(latitude, longitude) : new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();

        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setBackground(TintedDrawables.tintBlue(this, R.drawable.ic_action_gps_location));
        Bitmap iconBitmap = iconFactory.makeIcon();

        String markerSubtitle = dalroTraForm != null && dalroTraForm.getNumber() != null ? dalroTraForm.getNumber() : "-";

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)).title("Form Location").snippet(markerSubtitle).position(position);

        mapWrapper.addMarker(markerOptions);
    }

    @Override
    public void showCannotRemoveMessage() {
        DialogHelper.showMessage(this, getString(R.string.cannot_remove_content), getString(R.string.cannot_remove_content_message));
    }

    /**
     * Returns "header, subtext" built from the plan's tags, for example "Level 2, Room 5"; null
     * without a location or plan.
     */
    @Override
    public String getLocationName() {

        if (this.selectedLocation != null) {
            DrawingPlan plan = dataManager.getFloorPlanById(this.selectedLocation.getFloorplan());
            StringBuilder subtitle = new StringBuilder();
            if (plan != null) {
                switch (plan.getLocationTagHeader()) {
                    case "locationA":
                        subtitle.append(this.selectedLocation.getLocationA());
                        break;
                    case "locationB":
                        subtitle.append(this.selectedLocation.getLocationB());
                        break;
                    case "locationD":
                        subtitle.append(this.selectedLocation.getLocationD());
                        break;
                    default:
                        subtitle.append(this.selectedLocation.getLocationC());
                        break;
                }
                subtitle.append(", ");
                switch (plan.getLocationTagSubText()) {
                    case "locationA":
                        subtitle.append(this.selectedLocation.getLocationA());
                        break;
                    case "locationB":
                        subtitle.append(this.selectedLocation.getLocationB());
                        break;
                    case "locationD":
                        subtitle.append(this.selectedLocation.getLocationD());
                        break;
                    default:
                        subtitle.append(this.selectedLocation.getLocationC());
                        break;
                }
                return subtitle.toString();
            }
        }
        return null;
    }

    /**
     * Adds a cost code to the flow type 4 selection with the same single-choice rule as addSignee.
     */
    @Override
    public void addCostCode(FormField configField, String value) {
        List<String> list = new ArrayList<>();

        List<String> tempList = subconTradePackageDynamicItems.get(configField.getRowId());

        boolean showDetailsFragment = false;

        if (configField.hasConstraints()) {

            if (configField.getFieldMin() != null && configField.getFieldMin() == 1 &&
                    configField.getFieldMax() != null && configField.getFieldMax() == 1) {

                if (tempList != null && tempList.size() > 0 && tempList.get(0) != null) {
                    subconTradePackageDynamicItems.remove(configField.getRowId());
                }
                showDetailsFragment = true;
            } else if (tempList != null) {
                list.addAll(tempList);
            }

        } else if (tempList != null) {
            list.addAll(tempList);
        }
        list.add(value);
        subconTradePackageDynamicItems.put(configField.getRowId(), list);

        selectedDynamicListClicks.add(value);

        if (showDetailsFragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                this.invalidateOptionsMenu();
            }
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            if (fragment != null && fragment.getClass().equals(SectionedItemFragment.class)) {
                refreshList();
            }

            selectedDynamicListClicks = new ArrayList<>();
        }
    }

    /**
     * Moves the pinpoint to a tapped plan pixel and saves it as the built-in pinpoint field. For
     * example a tap at x 500 on a 2000 pixel wide image stores 0.25. Uploaded forms only redraw
     * the existing pinpoint.
     */
    @Override
    public void onPlanPointSelected(int x, int y, PlanTagView planTag) {

        // Taps outside the image do not move the pinpoint, but the current fractions are still
        // saved below.
        if (!dalroTraForm.isHasBeenUploaded()) {

            // only accept taps inside the plan image
            if (x >= 0 && y >= 0 && x <= planImageWidth && y <= planImageHeight) {

                formPercX = x / planImageWidth;
                formPercY = y / planImageHeight;

                updatePinpointPosition();

                getSupportFragmentManager().executePendingTransactions();
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment.getClass().equals(ViewPlanFragment.class)) {
                    ViewPlanFragment planFragment = (ViewPlanFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
                    if (planFragment != null) {
                        planFragment.invalidatePlan();
                    }
                }
            }

            dalroTraForm.setPlanX(formPercX);

            dalroTraForm.setPlanY(formPercY);

            WelsaZaField hubField = new WelsaZaField();

            String fieldId = "specialPinpoint-" + dalroTraForm.getHubFormId();

            // An existing pinpoint field lends its row id so the save updates that row; without
            // one the field is new and is inserted.
            if (formFieldMap.get("special_pinpointEnabled") != null) {

                WelsaZaField welsaZaField = formFieldMap.get("special_pinpointEnabled");
                if (welsaZaField != null) {
                    hubField.setRowId(welsaZaField.getRowId());
                }
            } else {
                hubField.setInMemoryOnly(true);
            }
            hubField.setValueId(fieldId);
            hubField.setFieldType("pinpoint");
            hubField.setRegistryFieldId("special_pinpointEnabled");

            hubField.setPlanX(formPercX);
            hubField.setPlanY(formPercY);

            hubField.setHasBeenEditedSinceSync(true);

            dalroTraForm.setChanged(true);

            setDataChanged(true);

            formFieldMap.put(hubField.getRegistryFieldId(), hubField);

            saveField(hubField);

            // The pinpoint field becomes the target so leaving the plan redraws its row.
            selectedHubFormField = hubField;

        } else {

            updatePinpointPosition();
        }
    }

    /**
     * These callbacks of the shared plan and list interfaces have no work in this screen and
     * return null, false or nothing.
     */
    @Override
    public Bitmap loadFloorplan(String key) {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onComplete(boolean busy) {
    }

    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    public boolean isOperationInProgress() {
        return false;
    }

    @Override
    public void onPlanLoaded() {
    }

    @Override
    public List<CostCode> getCostCodes() {
        return null;
    }

    // The pickers and plan screens of other screens share these interfaces; here they reach the
    // members above.
    @Override
    public String getStampLabel() {
        return getCurrentLocation();
    }

    @Override
    public String getDataSource() {
        return getProjectId();
    }

    @Override
    public String getCostCodeSource() {
        return getProjectId();
    }

    @Override
    public String getProject() {
        return getProjectId();
    }

    @Override
    public Signee getSelected() {
        return getSignee();
    }

    @Override
    public Signee getSelectedSignee() {
        return getSignee();
    }

    /**
     * Both signee callbacks reopen the list for the last stored row position.
     */
    @Override
    public void onManagerClick() {
        showSigneeList(selectedHubFormFieldPosition);
    }

    @Override
    public void openSigneePicker() {
        showSigneeList(selectedHubFormFieldPosition);
    }

    /**
     * The subcontractor callbacks reuse the cost code selection.
     */
    @Override
    public CostCode getSelectedSubcontractor() {
        return getSelectedCostCode();
    }

    @Override
    public void onSubcontractorSelected(CostCode subcontractor) {
        onCostCodeSelected(subcontractor);
    }
}
