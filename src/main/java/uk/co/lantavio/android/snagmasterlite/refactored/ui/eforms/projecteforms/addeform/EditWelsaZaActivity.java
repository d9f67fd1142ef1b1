/*
 * Hosts the editor for a single registry form. It has two tab screens, form information and
 * comments with files, and sub-screens for lists, plan pinpoints, locations, signees, cost codes
 * and maps, each pushed onto the fragment back stack. Fragments reach the activity through its
 * listener interfaces. Between opening an editor and receiving its result, the activity keeps the
 * target config field, form field and adapter row in fields, so every open call must come before
 * its result callback. Results from the camera, gallery, sketch and viewer activities return
 * through onActivityResult by request code. Saving validates the visible fields, writes the form,
 * its location and the staged fields, then leaves either by finishing or by navigating up.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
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

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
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

import mappicker.MapPickerFragment;

import model2.CostCode;
import model2.DrawingPlan;
import model2.DownloadedPlan;
import model2.Project;
import model2.SnagLocation;
import model2.Signee;
import model2.ViewMode;

import app.registry2.ConfigEntry;
import app.registry2.ConfigField;
import app.registry2.DocumentFile;
import app.registry2.RegistryDefinition;
import app.registry2.RegistryFieldItem;

import app.model.Attachment;
import app.model.FieldListItem;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaComment;
import app.model.WelsaZaField;
import app.model.WelsaZaPackage;
import app.model.WelsaZaSignee;
import app.model.RegistryNotification;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FieldTypes;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.PermissionDeniedDialog;
import app.util.ReminderEmail;
import app.util.TintedDrawables;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import app.base.LocationUpdatesActivity;
import app.dialogs.DialogHelper;
import app.attachments.HelpDocsFragment;
import app.attachments.ReminderFragment;
import app.attachments.RegistryCommentsFragment;
import app.ui.WelsaZaInformationFragment;
import app.ui.signee.SigneeListFragment;
import app.ui.dialog2.EditTextDialogFragment;
import app.ui2.WelsaZaDynamicListFragment;
import app.ui2.ScrollPickerDialogFragment;
import app.registry3.DynamicListFragment;
import app.registry3.GroupedListFragment;
import app.registry3.ListFormFragment;
import app.registry3.SummaryListFragment;
import app.imagestore.ImageStoreManager;
import app.qr.QrScanFragment;
import app.form.network.FileDownloadTask;
import app.form.network.ReminderEmailTask;
import app.datetime.DateTimePickerDialogFragment;
import app.datetime2.TimePickerFragment;
import floorplan.FloorPlanLocationFragment;
import gb.plans.PlanListFragment;
import snag.location.ui.LocationListFragment;
import ui.TradePackageFragment;

import app.listeners.AttachmentListener;
import app.listeners.BitmapListener;
import app.listeners.DateView;
import app.listeners.FlagListener;
import app.listeners.IntentListener;
import app.listeners.HistoryView;
import app.listeners.ItemPresenter;
import app.listeners.PlanListener;
import app.listeners.RecordView;
import app.listeners.ResultView;
import app.listeners.SnagListener;
import app.listeners.SwitchView;
import app.listeners.SyncListener;
import app.listeners.TextListener;
import app.listeners.TitleListener;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeformcomment.WelsaZaCommentActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.VrImageViewActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;
import uk.co.lantavio.android.snagmasterlite.reminderoperations.ReminderAlarmReceiver;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import androidx.core.app.NavUtils;

/**
 * Screen for creating or editing one registry form. Throughout, welsaZa.isHasBeenEdited()
 * being true marks a form that was built here by createNewForm and has no database row yet;
 * saveForm inserts such a form and updates any other. Field values are staged in formFieldsByKey,
 * keyed by field config id, and only reach the database on save.
 */
public class EditWelsaZaActivity extends LocationUpdatesActivity implements RecordView, SnagListener, HistoryView, ResultView, IntentListener, DateView, PlanListener, AttachmentListener, MapPickerFragment.MapCallbacks,
        BitmapListener, TitleListener, ItemPresenter, SyncListener, SwitchView, TextListener, FlagListener {

    private static final String TAG = EditWelsaZaActivity.class.getSimpleName();
    private SessionPreferences userSession;
    private WelsaZa welsaZa;
    private Map<String, WelsaZaField> formFieldsByKey;
    /**
     * Set to true by every staging path and by createNewForm, and never cleared after start-up.
     * handleBackNavigation reads it to decide whether a saved form needs the cancel confirmation.
     * confirmCancelEdit reads it to decide whether pending attachments of an uploaded form are
     * discarded.
     */
    private boolean hasChanges;
    /**
     * Holds no loading state of its own. It is only the value behind isZoomHintShown and
     * setZoomHintShown, which read and write it directly.
     */
    private boolean isLoading;
    private RegistryDatabase database;
    private ReminderAlarmReceiver reminderReceiver;
    private RegistryDefinition registry;
    private SnagLocation intentLocation;
    /**
     * True when the intent carried no location. After a save or a delete the activity then simply
     * finishes back to its caller, where otherwise it navigates up to its declared parent.
     */
    private boolean launchedWithoutLocation;
    private Fragment currentFragment;
    private List<ConfigField> configFields;
    private List<ConfigField> visibleConfigFields;
    /**
     * Holds the item texts toggled in the open list editor since it was opened, in order, and a
     * text can appear more than once. Done replays each entry through toggleListItem against
     * listItems. Back and up instead call loadListValues or loadLinkedValues, which replace this
     * list and so drop the toggles.
     */
    private List<String> pendingKeys;

    /**
     * Holds the selected item texts per config field id for list display style 1. Styles 2, 3 and
     * 4 use the next three maps. loadListValues rebuilds only the map whose number matches the
     * style of the editor being opened or left.
     */
    private Map<Long, List<String>> selectedValuesType1;
    private Map<Long, List<String>> selectedValuesType2;
    private Map<Long, List<String>> selectedValuesType3;
    private Map<Long, List<String>> selectedValuesType4;
    /**
     * Holds selections for the editor that openListPicker opens with display style 0 and editor
     * type list. loadLinkedValues fills it from listItems and getSelectedItems reads it back.
     */
    private Map<Long, List<String>> selectedValuesAll;
    /**
     * Item lists as first read from the database, one per list key, stored beside the editable
     * copies in listItems. saveFieldExtras compares the two to decide which stored items to delete
     * and which to insert.
     */
    private Map<Long, List<FieldListItem>> originalListItems;
    private Map<Long, List<FieldListItem>> listItems;
    private BottomNavigationView bottomNav;
    private ProgressBar progressBar;

    private boolean qrScanForLocation;
    private boolean qrScanForForm;
    private ConfigField qrTargetField;
    private WelsaZaField qrTargetFormField;
    /**
     * Adapter row of the field being scanned. onCodeScanned passes it to notifyFormFragmentField
     * so that only that row redraws with the scanned text.
     */
    private int qrTargetPosition;
    private String signeeName;
    private WelsaZaSignee signee;
    private boolean hasGpsFix;
    private Signee signature;
    private List<DocumentFile> formFiles;
    private List<Map<String, Attachment>> attachmentRows;
    private CostCode plan;
    private WelsaZaPackage planRef;
    private Map<Long,String> fieldTextValues;
    private Map<Long,List<ConfigEntry>> configEntries;
    private String galleryFieldId;
    /**
     * Set by pickDateTime. The first onDateSelected call, which carries only the chosen day, then
     * goes on to a time picker instead of writing the field, and clears this flag.
     */
    private boolean pendingDateEdit;
    private ConfigField dateConfigField;
    private WelsaZaField dateFormField;
    /**
     * Type name written onto date fields: date, time or datetime. It is set by whichever picker,
     * or which default in validateDefaultValues, supplied the value, and createDateField reads it.
     */
    private String dateFieldType;
    private int dateFieldPosition;


    private String floorplanFilePath;
    /**
     * Filled from the plan image bounds in openPinpoint. This field holds the decoded height and
     * floorplanHeight holds the decoded width, and every pinpoint scaling uses them in that
     * crossed way.
     */
    private double floorplanWidth;
    private double floorplanHeight;
    private Location lastLocation;
    private boolean hasDeleteOption;

    /**
     * Request codes for startActivityForResult. The web view, VR viewer, document viewer, sketches
     * and plan mark-ups all share REQUEST_VR_IMAGE, so on return they all get the same plain
     * refresh of the current tab.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_FORM_COMMENT = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_VR_IMAGE = 3;
    private static final int REQUEST_CAMERA_CAPTURE = 4;
    private static final int REQUEST_SIGNATURE_CAPTURE = 5;
    private static final int REQUEST_SIGNATURE_VIEW = 6;

    private int listFieldPosition;
    /**
     * The pinpoint as fractions of the plan image width and height, or -1 in both when none has
     * been set. collectValidationErrors treats that pair as a missing pinpoint, and placePinpoint
     * falls back to the location's own point.
     */
    private double pinpointX;
    private double pinpointY;
    /**
     * The last pinpoint drawn, in plan pixels. getPinpointLocation prefers it over the selected
     * location's point.
     */
    private PointF pinpointPoint;
    /**
     * Cleared by openPinpoint so that hideLoading draws the pinpoint once each time the plan
     * screen is opened, not on every later load callback.
     */
    private boolean pinpointDrawn;
    private ConfigField listConfigField;
    private WelsaZaField listFormField;
    /**
     * pendingFormPosition and pendingFormField are shared by the text editor, the pinpoint screen
     * and the signee picker. Opening any one of them overwrites what an earlier one left behind.
     */
    private int pendingFormPosition;
    private WelsaZaField pendingFormField;
    /**
     * Plan tag bitmaps keyed by strings the callers choose, with sizes counted in kilobytes
     * against the budget set in onCreate.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private DrawingPlan floorplanConfig;
    private ConfigField textEditConfigField;
    private double savedLatitude;
    private double savedLongitude;
    private SnagLocation selectedLocation;
    /**
     * The location built in this session by onLocationSelected. existingFormLocation is the row
     * already stored for a saved form, and the new location reuses its row id so that saving
     * updates rather than inserts.
     */
    private FieldLocation newFormLocation;
    private FieldLocation existingFormLocation;
    private String pendingTitle;
    private WelsaZaField packageFormField;
    private int packageFormPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form, registry and location arrive as serializable extras. A missing form means a
        // new one is built below from the registry, so the registry extra has to be present for
        // new forms.
        Intent intent = getIntent();
        welsaZa = (WelsaZa) intent.getSerializableExtra("REGISTRY_FORM");
        registry = (RegistryDefinition) intent.getSerializableExtra("REGISTRY");
        intentLocation = (SnagLocation) intent.getSerializableExtra("LOCATION");
        launchedWithoutLocation = false;
        if (intentLocation == null) {
            launchedWithoutLocation = true;
        }
        hasDeleteOption = intent.getBooleanExtra("HAS_DELETE_OPTION", false);
        setContentView(R.layout.activity_edit_registry_form);
        database = new RegistryDatabase(this);
        userSession = new SessionPreferences(this);
        reminderReceiver = new ReminderAlarmReceiver();
        isLoading = false;
        setHasChanges(false);
        progressBar = findViewById(R.id.activity_edit_rf_progressBar);
        bottomNav = findViewById(R.id.navigation);
        // Selecting the info tab fires navigationListener, which pushes the first fragment. On
        // recreation the fragment manager restores the earlier fragments itself, so the selection
        // is skipped to avoid stacking a duplicate.
        bottomNav.setOnNavigationItemSelectedListener(navigationListener);
        if (savedInstanceState == null) {
            bottomNav.setSelectedItemId(R.id.navigation_form_information_edit);
        }
        // Must run before the cache setup, updateTitle and loadFormData, since all of them read
        // welsaZa.
        if (welsaZa == null) {
            createNewForm();
            // -1 marks that no pinpoint is set yet, matching the plan values createNewForm stores
            // on the form. Saved forms restore their stored fractions instead.
            pinpointX = -1;
            pinpointY = -1;
        } else {
            pinpointX = welsaZa.getPlanX();
            pinpointY = welsaZa.getPlanY();
        }
        // The budget is one eighth of the heap limit in kilobytes, and sizeOf counts each bitmap
        // in kilobytes as well. With a 256 MB limit, maxMemory is 262144 KB and the cache holds up
        // to 32768 KB before evicting the least recently used bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        updateTitle();
        loadFormData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_registry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home action reports the selection as handled
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_form_save:
                trySaveForm();
                break;
            case R.id.menu_form_done:
                onDoneAction();
                break;
            case R.id.menu_form_delete:
                confirmDeleteForm();
                break;
            case R.id.menu_form_scan_qr_code:
                // Marks this scan as a location lookup, so onCodeScanned sends the parsed result
                // to onLocationSelected instead of storing text.
                qrScanForLocation = true;
                // Runs pending commits first, so a scanner added moments ago is found by its tag
                // and is not added a second time.
                getSupportFragmentManager().executePendingTransactions();
                if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    QrScanFragment fragment = new QrScanFragment();
                    ft.add(fragment, "qrCodeScanningDialog");
                    ft.commit();
                }
                break;
            case android.R.id.home:
                handled = true;
                Fragment fragmentInfo = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // The two tab screens go through the cancel check. Every other screen is a
                // sub-editor and is popped, after whatever reload or notification its result
                // needs.
                if (fragmentInfo != null && (fragmentInfo.getClass().equals(WelsaZaInformationFragment.class) || (fragmentInfo.getClass().equals(RegistryCommentsFragment.class)))) {
                    handleBackNavigation();
                    break;
                } else if (fragmentInfo != null && (fragmentInfo.getClass().equals(ListFormFragment.class) || fragmentInfo.getClass().equals(SummaryListFragment.class) || fragmentInfo.getClass().equals(GroupedListFragment.class) || fragmentInfo.getClass().equals(DynamicListFragment.class))) {
                    // Reloading from listItems also replaces pendingKeys, so toggles made in a
                    // list editor are discarded when leaving by up or back. Only the Done action
                    // applies them.
                    loadListValues(listConfigField.getDisplayOneLine());
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    }
                    invalidateOptionsMenu();
                } else if (fragmentInfo != null && fragmentInfo.getClass().equals(WelsaZaDynamicListFragment.class)) {
                    loadLinkedValues();
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    }
                    invalidateOptionsMenu();
                } else if (fragmentInfo != null && fragmentInfo.getClass().equals(ViewPlanFragment.class)) {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    }
                    // The pinpoint screen stages its field in onPlanPointSelected. Leaving it
                    // pushes that field to the info row recorded by openPinpoint.
                    notifyFormFragmentField(pendingFormField, pendingFormPosition);
                    invalidateOptionsMenu();
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    }
                    invalidateOptionsMenu();
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The scan and done actions start hidden, and delete follows the intent flag. The branches
        // below reveal what the screen now showing needs.
        MenuItem scanQrCodeItem = menu.findItem(R.id.menu_form_scan_qr_code);
        scanQrCodeItem.setVisible(false);
        MenuItem saveItem = menu.findItem(R.id.menu_form_save);
        MenuItem deleteItem = menu.findItem(R.id.menu_form_delete);
        MenuItem doneItem = menu.findItem(R.id.menu_form_done);
        doneItem.setVisible(false);
        if (hasDeleteOption) {
            deleteItem.setVisible(true);
        } else {
            deleteItem.setVisible(false);
        }
        FragmentManager fm = getSupportFragmentManager();
        // Runs pending commits so that the fragment just pushed by showFragment is the one
        // examined, not the one it replaced.
        fm.executePendingTransactions();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // The tab screens show save and the bottom bar, and they refresh the title. List editors
        // swap save for done. The plan list offers QR location scanning. Any other screen hides
        // both the bar and save.
        if (fragment != null && (fragment.getClass().equals(WelsaZaInformationFragment.class) || fragment.getClass().equals(RegistryCommentsFragment.class))) {
            saveItem.setVisible(true);
            bottomNav.setVisibility(View.VISIBLE);
            updateTitle();
        } else if (fragment != null && (fragment.getClass().equals(ListFormFragment.class) || fragment.getClass().equals(SummaryListFragment.class) || fragment.getClass().equals(GroupedListFragment.class) || fragment.getClass().equals(DynamicListFragment.class) || fragment.getClass().equals(WelsaZaDynamicListFragment.class))) {
            saveItem.setVisible(false);
            doneItem.setVisible(true);
            bottomNav.setVisibility(View.GONE);
        } else if (fragment != null && (fragment.getClass().equals(PlanListFragment.class))) {
            scanQrCodeItem.setVisible(true);
            saveItem.setVisible(false);
            bottomNav.setVisibility(View.GONE);
        } else {
            saveItem.setVisible(false);
            bottomNav.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // For request code 0, a grant starts the camera of the scanner fragment. Anything
                // else, including an empty result from an interrupted request, shows the denied
                // dialog and hides the scanner's camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog");
                    if (fragment != null && fragment.getClass().equals(QrScanFragment.class)) {
                        ((QrScanFragment) fragment).startCamera();
                    }
                } else {
                    PermissionDeniedDialog dialog = PermissionDeniedDialog.newInstance(false, "Camera");
                    FragmentManager fm = getSupportFragmentManager();
                    dialog.show(fm, "dialog");
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog");
                    if (fragment != null && fragment.getClass().equals(QrScanFragment.class)) {
                        ((QrScanFragment) fragment).hideCamera();
                    }
                }
                break;
            }
        }
    }

    private void trySaveForm() {
        // Validation runs over the visible fields only and places each error on its own line. Any
        // non-empty result blocks the save and lists the errors in a single dialog.
        String validationErrors = collectValidationErrors();
        if (validationErrors != null && validationErrors.length() > 0) {
            DialogHelper.showMessage(this, "Error", "Could not save because of the following errors:" + validationErrors);
        } else {
            saveForm();
        }
    }

    @Override
    public void onCodeScanned(String data) {
        // The mode comes from whoever opened the scanner: a form comment, a location lookup, or a
        // string value for the field given to scanQrCode. All flags and targets are cleared at the
        // end, so a scan opened with no flag set falls through to the field mode.
        if (qrScanForForm) {
            // The scanned text is stored directly as a comment under the current user's display
            // name, then the comments list is refreshed.
            database.insertRegistryComment(welsaZa, data, getUserDisplayName());
            refreshCurrentFragment();
        } else if (qrScanForLocation) {
            SnagLocation snagLocation = parseLocationQr(data);
            if (snagLocation != null) {
                // A location whose isLocated is true is refused with a message. A code that does
                // not resolve to a location gets a separate message.
                if (!snagLocation.isLocated()) {
                    onLocationSelected(snagLocation);
                } else {
                    DialogHelper.showMessage(this, "ERROR", getString(R.string.unable_to_select_locked_location));
                }
            } else {
                DialogHelper.showMessage(this, "ERROR", getString(R.string.unable_to_recognise_location_qr_code));
            }
        } else {
            if (qrTargetFormField == null) {
                // Type 6 stores the text with setFieldString. A row that had no value gets a newly
                // staged field, which is also remembered so the notify call can update that row.
                qrTargetFormField = addNewFormField(qrTargetField, 6, data);
                notifyFormFragmentField(qrTargetFormField, qrTargetPosition);
            } else {
                updateFormField(qrTargetFormField, 6, data);
                notifyFormFragmentField(qrTargetFormField, qrTargetPosition);
            }
        }
        qrTargetField = null;
        qrTargetFormField = null;
        qrScanForForm = false;
        qrScanForLocation = false;
    }

    @Override
    public WelsaZa getWelsaZa() {
        return welsaZa;
    }

    private void openWebViewAttachment(Attachment attachmentItem) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IMAGE", attachmentItem);
        // FIELD_ID is sent only for attachments owned by a field; form-level attachments are
        // opened without it. The viewer returns on REQUEST_VR_IMAGE, which only refreshes the
        // current tab.
        if (attachmentItem.getFieldId() != null) {
            intent.putExtra("FIELD_ID", attachmentItem.getFieldId());
        }
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("REGISTRY_FORM", welsaZa);
        startActivityForResult(intent, REQUEST_VR_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openVrImage(Attachment attachment) {
        Intent intent = new Intent(this, VrImageViewActivity.class);
        intent.putExtra("IMAGE", attachment);
        if (attachment.getFieldId() != null) {
            intent.putExtra("FIELD_ID", attachment.getFieldId());
        }
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("REGISTRY_FORM", welsaZa);
        startActivityForResult(intent, REQUEST_VR_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void scanQrCode(ConfigField configField, WelsaZaField formField, int position) {
        // The target config field, form field and row are kept until onCodeScanned. formField may
        // be null, and in that case the scan creates a new field instead of updating one.
        qrTargetField = configField;
        qrTargetFormField = formField;
        qrTargetPosition = position;
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            QrScanFragment fragment = new QrScanFragment();
            ft.add(fragment, "qrCodeScanningDialog");
            ft.commit();
        }
    }

    @Override
    public void addGroupSelection(ConfigField configField, String itemText) {
        // Copies the stored list before adding, so the map entry is replaced rather than changed
        // in place. The text is also recorded in pendingKeys for Done. selectedValuesType3 has to
        // exist already, which getGroupSelectedItems ensures through loadListValues.
        final List<String> values = new ArrayList<>();
        List<String> list = selectedValuesType3.get(configField.getId());
        if (list != null) {
            values.addAll(list);
        }
        values.add(itemText);
        selectedValuesType3.put(configField.getId(), values);
        pendingKeys.add(itemText);
    }

    @Override
    public int getSummarySelectedCount(ConfigField configField) {
        if (selectedValuesType2 != null) {
            List<String> values = selectedValuesType2.get(configField.getId());
            if (values != null) {
                return values.size();
            }
        }
        return 0;
    }

    @Override
    public String getFormLocationName() {
        String currentLocation = null;
        if (selectedLocation != null) {
            DrawingPlan drawingPlan = database.getFloorPlanById(selectedLocation.getFloorplan());
            StringBuilder s = new StringBuilder();
            if (drawingPlan != null) {
                // The plan decides which parts form the name: the part named by its header key,
                // then the part named by its subtext key. locationA, locationB and locationD pick
                // those parts, and any other value picks C. With header locationA and subtext
                // locationC, the result is the A value, a comma and a space, then the C value.
                // Without a location or a plan found, the result is null.
                switch (drawingPlan.getLocationTagHeader()) {
                    case "locationA":
                        s.append(selectedLocation.getLocationA());
                        break;
                    case "locationB":
                        s.append(selectedLocation.getLocationB());
                        break;
                    case "locationD":
                        s.append(selectedLocation.getLocationD());
                        break;
                    default:
                        s.append(selectedLocation.getLocationC());
                        break;
                }
                s.append(", ");
                switch (drawingPlan.getLocationTagSubText()) {
                    case "locationA":
                        s.append(selectedLocation.getLocationA());
                        break;
                    case "locationB":
                        s.append(selectedLocation.getLocationB());
                        break;
                    case "locationD":
                        s.append(selectedLocation.getLocationD());
                        break;
                    default:
                        s.append(selectedLocation.getLocationC());
                        break;
                }
                currentLocation = s.toString();
            }
        }
        return currentLocation;
    }

    @Override
    public List<Attachment> getAttachments() {
        // Each row maps keys to attachments. The key __attachments holds form-level files, while
        // loadAttachments reads the per-field keys, __attachments__ followed by the field id. The
        // rows are also kept in attachmentRows.
        attachmentRows = database.getWelsaZaFiles(registry.getProjectId(), welsaZa.getFormId(), welsaZa.getRegistryTypeId());
        List<Attachment> attachments = new ArrayList<>();
        if (attachmentRows != null && attachmentRows.size() > 0) {
            for (Map<String, Attachment> x : attachmentRows) {
                if (x.get("__attachments") != null) {
                    attachments.add(x.get("__attachments"));
                }
            }
        }
        return attachments;
    }

    @Override
    public void onGalleryImageSelected(Attachment attachment) {
        // A locally stored image opens at once. Otherwise only an exact Attachment, not a
        // subclass, that is already uploaded is blocked while offline. Everything else is opened
        // and left to the viewer.
        if (ImageStoreManager.getInstance(this).getImageFile(attachment) != null) {
            openAttachment(attachment);
        } else if (attachment.getClass().equals(Attachment.class) && attachment.isUploaded() && !NetworkUtils.isOnline(this)) {
            Toast.makeText(this, "No network connection available to load image", Toast.LENGTH_LONG).show();
        } else {
            openAttachment(attachment);
        }
    }

    private void openAttachment(Attachment attachment) {
        // Image type "1" goes to the VR viewer. Every other value, null included, goes to the web
        // view.
        if ("1".equals(attachment.getImageType())) {
            openVrImage(attachment);
        } else {
            openWebViewAttachment(attachment);
        }
    }

    @Override
    public List<Attachment> loadAttachments(String fieldId) {
        List<Attachment> attachments = new ArrayList<>();
        String fileField;
        // A null field id yields an empty list without reading the database. For field id abc, the
        // key searched in each row is __attachments__abc.
        if (fieldId != null) {
            fileField = "__attachments__" + fieldId;
            attachmentRows = database.getWelsaZaFiles(welsaZa.getProjectId(), welsaZa.getFormId(), welsaZa.getRegistryTypeId());
            if (attachmentRows != null && attachmentRows.size() > 0) {
                for (Map<String, Attachment> x : attachmentRows) {
                    if (x.get(fileField) != null) {
                        attachments.add(x.get(fileField));
                    }
                }
            }
        }
        return attachments;
    }

    @Override
    public WelsaZaField updateFormField(WelsaZaField formField, int typeId, Object newValue) {
        // A null value changes nothing and returns null, so callers such as onTextEntered cannot
        // blank a field through here. Types 7, 8, 6 and 18 write int, double, string and boolean
        // values. Any other type only marks the field as edited.
        if (newValue != null) {
            switch (typeId) {
                case 7:
                    try {
                        formField.setFieldInt((Integer) newValue);
                    } catch (NumberFormatException ex) {
                        AppLog.logDetail(TAG, "updateDalroTraFormField fieldTypeInt : " + ex);
                    }
                    break;
                case 8:
                    try {
                        formField.setFieldDouble((Double) newValue);
                    } catch (NumberFormatException ex) {
                        AppLog.logDetail(TAG, "updateDalroTraFormField fieldTypeDecimal : " + ex);
                    }
                    break;
                case 6:
                    formField.setFieldString((String) newValue);
                    break;
                case 18:
                    formField.setFieldBool((Boolean) newValue);
                    break;
            }
            // Both the field and the form are flagged as edited since sync. The field is then
            // restaged under its config id, replacing any earlier entry for that config field.
            formField.setEditedSinceSync(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
            return formField;
        }
        return null;
    }

    @Override
    public WelsaZaField addNewFormField(ConfigField configField, int typeId, Object newValue) {
        // A null value stages nothing and returns null, so callers must be ready for a null field
        // afterwards.
        if (newValue == null) {
            return null;
        }
        // The new field is keyed by configField.getFieldId(), which it stores as its def config
        // id. Each type also records its type name, and saveForm turns that name back into a type
        // id through FieldTypes.typeIdFromName.
        WelsaZaField formField = new WelsaZaField();
        String defFieldConfigId = configField.getFieldId();
        switch (typeId) {
            case 7:
                try {
                    formField.setFieldInt((Integer) newValue);
                } catch (NumberFormatException ex) {
                    AppLog.logDetail(TAG, "addNewWelsaZaField fieldTypeInt : " + ex);
                }
                formField.setTypeOfField("int");
                break;
            case 8:
                try {
                    formField.setFieldDouble((Double) newValue);
                } catch (NumberFormatException ex) {
                    AppLog.logDetail(TAG, "addNewDalroTraFormField fieldTypeDecimal : " + ex);
                }
                formField.setTypeOfField("decimal");
                break;
            case 6:
                formField.setFieldString((String) newValue);
                formField.setTypeOfField("string");
                break;
            case 15:
                formField.setFieldListAsString((String) newValue);
                formField.setTypeOfField("list");
                break;
            case 18:
                formField.setFieldBool((Boolean) newValue);
                formField.setTypeOfField("boolean");
                break;
        }
        formField.setDefFieldConfigId(defFieldConfigId);
        formField.setEditedSinceSync(true);
        // Upload pending makes saveForm insert this field as a new row, even on a saved form whose
        // untouched fields are only updated.
        formField.setUploadPending(true);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
        return formField;
    }

    @Override
    public boolean isZoomHintShown() {
        return isLoading;
    }

    @Override
    public void setZoomHintShown(boolean loading) {
        this.isLoading = loading;
    }

    @Override
    public List<String> getListSelectedItems(ConfigField configField) {
        // Loads the selections lazily, but for the editor opened by openListPicker: the reload
        // uses listConfigField, not the argument, so openListPicker must have run first. The
        // summary, group and code getters below follow the same pattern.
        if (selectedValuesType1 == null) {
            loadListValues(listConfigField.getDisplayOneLine());
        }
        if (pendingKeys == null) {
            pendingKeys = new ArrayList<>();
        }
        return selectedValuesType1.get(configField.getId());
    }

    @Override
    public void addListSelection(ConfigField configField, String itemText) {
        final List<String> values = new ArrayList<>();
        // The list is copied and then replaced, so anything holding the old list is unaffected.
        // Unlike the group and summary variants, a null map is tolerated here while reading, but
        // it must exist for the put.
        if (selectedValuesType1 != null) {
            List<String> list = selectedValuesType1.get(configField.getId());
            if (list != null) {
                values.addAll(list);
            }
        }
        values.add(itemText);
        selectedValuesType1.put(configField.getId(), values);
        pendingKeys.add(itemText);
    }

    @Override
    public boolean isNewForm() {
        // hasBeenEdited doubles as the marker for a form that has no database row yet, as
        // described on the class.
        return welsaZa.isHasBeenEdited();
    }

    @Override
    public void onDownloadFinished(boolean result) {
        hideProgressAndRefresh();
    }

    @Override
    public Map<String, WelsaZaField> getFieldValues() {
        return formFieldsByKey;
    }

    @Override
    public void openDocument(DocumentFile docItem) {
        File filesDirectory = FileUtils.getEformDocumentsDir(this);
        // Only the last path segment of the document URL names the local file, so a URL ending in
        // docs/spec.pdf is looked for as spec.pdf in the e-form documents folder.
        String fileName = docItem.getDocPartialUrl().substring(docItem.getDocPartialUrl().lastIndexOf("/") + 1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filesDirectory, fileName);
        if (file.exists()) {
            String path = file.getPath();
            String fileExtension = path.substring(path.lastIndexOf(".") + 1);
            // The MIME type comes from the lowercased extension, so Spec.PDF resolves as pdf. An
            // unknown extension gives a null type, and the viewer chooser decides what happens
            // then.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            // The file is shared through a FileProvider whose authority is the package name
            // followed by .provider, and read permission is granted to the receiving app.
            intent.setDataAndType(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivityForResult(intent, REQUEST_VR_IMAGE);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } catch (Exception e) {
                Toast.makeText(this, "There are no apps installed capable of opening this file (" + fileExtension.toUpperCase(Locale.getDefault()) + ")", Toast.LENGTH_LONG).show();
            }
        } else {
            // A file not found locally is downloaded instead, tagged with the document id and
            // display name. onDownloadFinished then only refreshes the current tab; the document
            // is not opened automatically.
            String tag = docItem.getDocId() + "_" + docItem.getDisplayFilename();
            FileDownloadTask downloadTask = new FileDownloadTask(this, this, tag, docItem.getDocPartialUrl(), docItem.getEstimatedSizeBytes());
            downloadTask.execute();
        }
    }

    @Override
    public String getFieldId(WelsaZaField formField) {
        // Prefers the stored value id and falls back to the config id. It returns null only when
        // the field, or both ids, are null. The result is what FIELD_ID extras and the per-field
        // attachment keys use.
        if (formField != null) {
            if (formField.getFieldValueId() != null) {
                return formField.getFieldValueId();
            } else if (formField.getDefFieldConfigId() != null) {
                return formField.getDefFieldConfigId();
            }
        }
        return null;
    }

    @Override
    public void onFileSaved() {
        refreshCurrentFragment();
    }

    @Override
    public void downloadAttachment(Attachment item) {
        // The download is tagged with the attachment id and file name. Its completion arrives
        // through onDownloadFinished like document downloads.
        String tag = item.getAttachmentId() + "_" + item.getFileDisplayName();
        FileDownloadTask downloadTask = new FileDownloadTask(this, this, tag, item.getFileUrl(), item.getFileSize());
        downloadTask.execute();
    }

    @Override
    public CostCode getCostCode() {
        // Loaded once, and only for saved forms. Their package row is looked up by row id and kept
        // in planRef, which onTradePackageSelected and saveFieldExtras later rely on. The cost
        // code is then found by package and subcontractor codes. A miss leaves plan null, and the
        // lookup is retried on the next call.
        if (plan == null) {
            if (welsaZa != null && !welsaZa.isHasBeenEdited() && (planRef = database.getWelsaZaPackage(welsaZa.getRowId())) != null) {
                plan = database.findTradePackageByCodes(welsaZa.getProjectId(), planRef.getPackageCode(), planRef.getSubcontractorCode());
            }
        }
        return plan;
    }

    @Override
    public CostCode getSelectedTradePackage() {
        return plan;
    }

    @Override
    public void onPlanLoaded() {
    }

    @Override
    public void onPlanPointSelected(int x, int y, PlanTagView tagView) {
        // Uploaded forms keep their pinpoint; a tap on them only redraws the existing one.
        if (!welsaZa.isHasBeenUploaded()) {
            // A tap counts only inside the image: x up to floorplanHeight, which holds the decoded
            // width, and y up to floorplanWidth, which holds the decoded height. On a 2000 by 1000
            // image, a tap at 500, 250 gives the fractions 0.25 and 0.25.
            if (x >= 0 && y >= 0 && x <= floorplanHeight && y <= floorplanWidth) {
                pinpointX = (double) x / floorplanHeight;
                pinpointY = (double) y / floorplanWidth;
                placePinpoint();
                getSupportFragmentManager().executePendingTransactions();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment.getClass().equals(ViewPlanFragment.class)) {
                    ViewPlanFragment planFragment = ((ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container));
                    if (planFragment != null) {
                        planFragment.invalidatePlan();
                    }
                }
            }
            // The pinpoint field is staged even when the tap fell outside the image. It then
            // carries whatever fractions were set before, or -1 if none were.
            welsaZa.setPlanX(pinpointX);
            welsaZa.setPlanY(pinpointY);
            WelsaZaField formField = new WelsaZaField();
            String fieldValueId = "specialPinpoint-" + welsaZa.getFormId();
            // Reusing the id and the upload-pending state of an already staged pinpoint field
            // means a stored pinpoint is written as an update, not inserted a second time.
            if (formFieldsByKey.get("special_pinpointEnabled") != null) {
                WelsaZaField formField2 = formFieldsByKey.get("special_pinpointEnabled");
                if (formField2 != null) {
                    formField.setWelsaZaId(formField2.getWelsaZaId());
                    formField.setUploadPending(formField2.isUploadPending());
                }
            } else {
                formField.setUploadPending(true);
            }
            formField.setFieldValueId(fieldValueId);
            formField.setTypeOfField("pinpoint");
            formField.setDefFieldConfigId("special_pinpointEnabled");
            formField.setFieldPlanX(pinpointX);
            formField.setFieldPlanY(pinpointY);
            formField.setEditedSinceSync(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
            // Kept so that leaving the plan screen pushes this field to the info row saved by
            // openPinpoint.
            pendingFormField = formField;
        } else {
            placePinpoint();
        }
    }

    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    public PointF getPinpointLocation() {
        // Order of preference: the pinpoint last drawn, then the selected location's own point,
        // then null when neither exists.
        if (pinpointPoint != null) {
            return pinpointPoint;
        } else if (selectedLocation != null) {
            return new PointF(selectedLocation.getX(), selectedLocation.getY());
        }
        return null;
    }

    public boolean isLocked() {
        return false;
    }

    @Override
    public int buildCacheKeyPart(String tagTypeKey, String status) {
        // Returns a colour int, not a key: the badge colour once the form is uploaded and the red
        // tag colour before that. Both arguments are ignored.
        if (welsaZa.isHasBeenUploaded()) {
            return ContextCompat.getColor(this, R.color.registry_badge_color);
        } else {
            return ContextCompat.getColor(this, R.color.red_tag_color);
        }
    }

    @Override
    public Bitmap getPinpointBitmap(String tagTypeKey, float textSize, String status) {
        // Each call decodes and tints a new bitmap; the caching is left to callers through
        // cacheBitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled);
        bitmap = BitmapUtils.tintBitmap(bitmap, buildCacheKeyPart(tagTypeKey, status));
        return bitmap;
    }

    @Override
    public Bitmap getTagBitmap(float textSize, String status) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.non_pinpoint_crosshair);
        bitmap = BitmapUtils.tintBitmap(bitmap, buildCacheKeyPart(null, null));
        return bitmap;
    }

    @Override
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    @Override
    public void cacheBitmap(String key, Bitmap bitmap) {
        // The first bitmap stored under a key is kept, and later ones offered for the same key are
        // dropped.
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    @Override
    public Bitmap loadFloorplan(String key) {
        return null;
    }

    @Override
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void handleLocation(Location newLocation) {
        // Only the first fix is used: it becomes lastLocation, sets hasGpsFix and stages a gps
        // field. Later updates are ignored for the lifetime of this activity, and openLocationMap
        // depends on that first fix existing.
        if (lastLocation == null) {
            lastLocation = newLocation;
            hasGpsFix = true;
            createGpsField(newLocation);
            refreshCurrentFragment();
        }
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.PINPOINT;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void addSummarySelection(ConfigField configField, String itemText) {
        final List<String> values = new ArrayList<>();
        // selectedValuesType2 has to exist, which getSummarySelectedItems ensures by loading style
        // 2. The list is copied before the new text is appended.
        List<String> list = selectedValuesType2.get(configField.getId());
        if (list != null) {
            values.addAll(list);
        }
        values.add(itemText);
        selectedValuesType2.put(configField.getId(), values);
        pendingKeys.add(itemText);
    }

    @Override
    public List<String> getSummarySelectedItems(ConfigField configField) {
        if (selectedValuesType2 == null) {
            loadListValues(listConfigField.getDisplayOneLine());
        }
        if (pendingKeys == null) {
            pendingKeys = new ArrayList<>();
        }
        return selectedValuesType2.get(configField.getId());
    }

    @Override
    public void removeSummarySelection(ConfigField configField, String itemText) {
        // Removes the first matching text from the stored list in place, and still records the
        // text in pendingKeys so that Done toggles it out of listItems. When no selection exists
        // at all, nothing happens and nothing is recorded.
        if (selectedValuesType2 != null && selectedValuesType2.size() > 0) {
            List<String> values = new ArrayList<>();
            List<String> list = selectedValuesType2.get(configField.getId());
            if (list != null) {
                values = list;
            }
            values.remove(itemText);
            selectedValuesType2.put(configField.getId(), values);
            pendingKeys.add(itemText);
        }
    }

    @Override
    public int getGroupSelectedCount(ConfigField configField) {
        if (selectedValuesType3 != null) {
            List<String> values = selectedValuesType3.get(configField.getId());
            if (values != null) {
                return values.size();
            }
        }
        return 0;
    }

    @Override
    public List<String> getGroupSelectedItems(ConfigField configField) {
        if (selectedValuesType3 == null) {
            loadListValues(listConfigField.getDisplayOneLine());
        }
        if (pendingKeys == null) {
            pendingKeys = new ArrayList<>();
        }
        return selectedValuesType3.get(configField.getId());
    }

    @Override
    public void removeGroupSelection(ConfigField configField, String itemText) {
        if (selectedValuesType3 != null && selectedValuesType3.size() > 0) {
            List<String> values = new ArrayList<>();
            List<String> list = selectedValuesType3.get(configField.getId());
            if (list != null) {
                values = list;
            }
            values.remove(itemText);
            selectedValuesType3.put(configField.getId(), values);
            pendingKeys.add(itemText);
        }
    }

    @Override
    public int getSelectedCount(ConfigField configField) {
        if (selectedValuesType4 != null) {
            List<String> values = selectedValuesType4.get(configField.getId());
            if (values != null) {
                return values.size();
            }
        }
        return 0;
    }

    @Override
    public List<String> getSelectedCodes(ConfigField configField) {
        if (selectedValuesType4 == null) {
            loadListValues(listConfigField.getDisplayOneLine());
        }
        if (pendingKeys == null) {
            pendingKeys = new ArrayList<>();
        }
        return selectedValuesType4.get(configField.getId());
    }

    @Override
    public void addSelectedCode(ConfigField configField, String itemText) {
        final List<String> values = new ArrayList<>();
        List<String> list = selectedValuesType4.get(configField.getId());
        if (list != null) {
            values.addAll(list);
        }
        values.add(itemText);
        selectedValuesType4.put(configField.getId(), values);
        pendingKeys.add(itemText);
    }

    @Override
    public void removeSelectedCode(ConfigField configField, String itemText) {
        if (selectedValuesType4 != null && selectedValuesType4.size() > 0) {
            List<String> values = new ArrayList<>();
            List<String> list = selectedValuesType4.get(configField.getId());
            if (list != null) {
                values = list;
            }
            values.remove(itemText);
            selectedValuesType4.put(configField.getId(), values);
            pendingKeys.add(itemText);
        }
    }

    @Override
    public int getListSelectedCount(ConfigField configField) {
        if (selectedValuesType1 != null) {
            List<String> values = selectedValuesType1.get(configField.getId());
            if (values != null) {
                return values.size();
            }
        }
        return 0;
    }

    @Override
    public void removeListSelection(ConfigField configField, String itemText) {
        if (selectedValuesType1 != null && selectedValuesType1.size() > 0) {
            List<String> values = new ArrayList<>();
            List<String> list = selectedValuesType1.get(configField.getId());
            if (list != null) {
                values = list;
            }
            values.remove(itemText);
            selectedValuesType1.put(configField.getId(), values);
            pendingKeys.add(itemText);
        }
    }

    @Override
    public List<String> getSelectedItems(ConfigField configField, WelsaZaField formField) {
        if (pendingKeys == null) {
            pendingKeys = new ArrayList<>();
        }
        // Reloads only when the field already has a stored value and nothing is cached for it. A
        // field with no value therefore returns null until an item is added.
        if (formField != null && selectedValuesAll.get(configField.getId()) == null) {
            loadLinkedValues();
        }
        return selectedValuesAll.get(configField.getId());
    }

    @Override
    public void addSelectedItem(ConfigField configField, WelsaZaField formField, String itemText) {
        final List<String> values = new ArrayList<>();
        List<String> list = selectedValuesAll.get(configField.getId());
        if (list != null) {
            values.addAll(list);
        }
        values.add(itemText);
        selectedValuesAll.put(configField.getId(), values);
        pendingKeys.add(itemText);
    }

    @Override
    public void removeSelectedItem(ConfigField configField, WelsaZaField formField, String itemText) {
        // No guard is needed on the map: loadFormData creates selectedValuesAll, and
        // loadLinkedValues only ever replaces it.
        List<String> values = new ArrayList<>();
        List<String> list = selectedValuesAll.get(configField.getId());
        if (list != null) {
            values = list;
        }
        values.remove(itemText);
        selectedValuesAll.put(configField.getId(), values);
        pendingKeys.add(itemText);
    }

    @Override
    public void markUpPlan(WelsaZaField formField) {
        DrawingPlan drawingPlan = null;
        SnagLocation snagLocation;
        FieldLocation location;
        // New forms use the location picked in this session. Saved forms read their stored
        // location row and look up the matching location item by its four parts.
        if (welsaZa.isHasBeenEdited()) {
            snagLocation = selectedLocation;
            location = newFormLocation;
        } else {
            location = database.findWelsaZaLocation(welsaZa.getRowId());
            if (welsaZa != null && location != null) {
                snagLocation = database.findLookupLocationItem(welsaZa.getProjectId(), location.getFieldLocationA(),
                        location.getFieldLocationB(), location.getFieldLocationC(), location.getFieldLocationD());
            } else {
                snagLocation = null;
            }
        }
        if (snagLocation != null) {
            drawingPlan = database.getFloorPlanById(snagLocation.getFloorplan());
        }
        // When a location is known but its plan cannot be found, neither branch runs and nothing
        // is shown.
        if (location == null && drawingPlan == null) {
            DialogHelper.showMessage(this, "Cannot capture plan", "The current plan cannot be marked up as this form is not associated with a plan");
        } else if (drawingPlan != null) {
            String floorplanId = drawingPlan.getPlanId();
            // Choice 0 sketches on part of the plan and choice 1 on the whole plan. The two
            // intents differ only by the IS_ENTIRE_PLAN extra.
            DialogHelper.createListDialog(this, "Create new image", new String[]{"Capture plan fragment", "Capture entire plan"}, (dialog, which) -> {
                if (which == 0) {
                    openPlanSketchFragment(formField, floorplanId);
                } else if (which == 1) {
                    openPlanSketchEditor(formField, floorplanId);
                }
            }).show();
        }
    }

    @Override
    public void takePhoto(ConfigField configField, WelsaZaField formField) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("REGISTRY_FORM", welsaZa);
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        // FIELD_ID ties the captured photo to the field's attachments. Without a field, the photo
        // belongs to the form. The selfie preference comes from the config field when one is
        // given.
        if (formField != null) {
            intent.putExtra("FIELD_ID", getFieldId(formField));
        }
        if (configField != null) {
            intent.putExtra("PHOTO_SELFIE", configField.isPhotoSelfie());
        }
        startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void pickFromGallery(WelsaZaField formField) {
        // Cleared first, so a pick made without a field does not carry over the previous field's
        // id.
        galleryFieldId = null;
        if (formField != null) {
            this.galleryFieldId = getFieldId(formField);
        }
        Intent intent = new Intent(this, AddGalleryImageActivity.class);
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("REGISTRY_FORM", welsaZa);
        if (formField != null) {
            intent.putExtra("FIELD_ID", galleryFieldId);
        }
        startActivityForResult(intent, REQUEST_GALLERY);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public List<RegistryFieldItem> getFieldListItems(long id) {
        return database.getFieldListItems(id);
    }

    @Override
    public void pickDateTime(ConfigField configField, WelsaZaField formField, int position) {
        // openDatePicker sets the type to date, so datetime is assigned after it returns. The
        // chosen day then goes on to a time picker before anything is stored.
        pendingDateEdit = true;
        dateFieldPosition = position;
        openDatePicker(configField, formField, position);
        dateFieldType = "datetime";
    }

    @Override
    public Signee getSignee() {
        // For a new form, the signee defaults to the session's last choice for this project,
        // looked up by name. For a saved form it comes from the signee row that getSelectedName
        // loads, so that call must come first. Either result is cached in signature.
        if (signature == null && welsaZa.isHasBeenEdited() && userSession.getSnaggedBy(registry.getProjectId()) != null && signee == null) {
            signature = database.getSigneeByName(registry.getProjectId(), userSession.getSnaggedBy(registry.getProjectId()));
        }
        if (signature == null && !welsaZa.isHasBeenEdited()) {
            if (signee != null && signee.getSignee() != null) {
                signature = database.getSigneeByName(registry.getProjectId(), signee.getSignee());
            }
        }
        return signature;
    }

    @Override
    public boolean isLocationCaptured() {
        return hasGpsFix;
    }

    @Override
    public boolean isGpsEnabled() {
        return userSession.shouldCaptureLocation();
    }

    @Override
    public void onSigneeSelected(Signee selected) {
        signature = selected;
        signeeName = selected.getSigneeName();
        // Stored per project in the session, so the next new form in this project starts with this
        // signee.
        userSession.setSnaggedBy(signeeName, welsaZa.getProjectId());
        WelsaZaField formField;
        // A saved form with a stored signee re-marks its existing special field as edited, so
        // saveFieldExtras renames the signee. Otherwise a new signee field is staged with upload
        // pending, and saveFormField writes the name held in signeeName.
        if (!welsaZa.isHasBeenEdited() && signee != null) {
            if (formFieldsByKey != null && formFieldsByKey.get("special_signeeEnabled") != null) {
                formField = formFieldsByKey.get("special_signeeEnabled");
                if (formField != null) {
                    formField.setEditedSinceSync(true);
                    welsaZa.setStateHasBeenEditedSinceSync(true);
                    setHasChanges(true);
                    formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
                }
            } else {
                formField = null;
            }
        } else {
            formField = new WelsaZaField();
            String signeeId = "specialSignee-" + welsaZa.getFormId();
            formField.setFieldValueId(signeeId);
            formField.setTypeOfField("signee");
            formField.setDefFieldConfigId("special_signeeEnabled");
            formField.setEditedSinceSync(true);
            formField.setUploadPending(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        notifyFormFragmentField(formField, pendingFormPosition);
        invalidateOptionsMenu();
    }

    @Override
    public List<CostCode> getCostCodes() {
        return null;
    }

    @Override
    public void onTradePackageSelected(CostCode newPlan) {
        plan = newPlan;
        WelsaZaField formField;
        // Without a stored package row, a new package field is staged for insertion. With one, the
        // field handed over by selectCostCode is re-marked as edited, so saveFieldExtras updates
        // the stored row with plan.
        if (welsaZa.isHasBeenEdited() || planRef == null) {
            formField = new WelsaZaField();
            String planExistsId = "specialPackage-" + welsaZa.getFormId();
            formField.setFieldValueId(planExistsId);
            formField.setTypeOfField("package");
            formField.setDefFieldConfigId("special_packageEnabled");
            formField.setUploadPending(true);
            formField.setEditedSinceSync(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
            packageFormField = formField;
        } else if (formFieldsByKey != null && packageFormField != null && formFieldsByKey.get(packageFormField.getDefFieldConfigId()) != null) {
            packageFormField.setEditedSinceSync(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            formFieldsByKey.put(packageFormField.getDefFieldConfigId(), packageFormField);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        notifyFormFragmentField(packageFormField, packageFormPosition);
        invalidateOptionsMenu();
    }

    @Override
    public void onDateSelected(Date selectedDate) {
        // With no date-time edit pending, the date is written straight away: a new field when the
        // row had none, otherwise the existing field with the type set by the picker that opened.
        if (!pendingDateEdit) {
            if (dateConfigField != null && dateFormField == null) {
                WelsaZaField newFormField = createDateField(selectedDate);
                notifyFormFragmentField(newFormField, dateFieldPosition);
            } else if (dateFormField != null) {
                dateFormField.setFieldDate(new Date(selectedDate.getTime()));
                String fieldType = dateFieldType;
                String defFieldId = dateConfigField.getFieldId();
                dateFormField.setTypeOfField(fieldType);
                dateFormField.setDefFieldConfigId(defFieldId);
                dateFormField.setEditedSinceSync(true);
                welsaZa.setStateHasBeenEditedSinceSync(true);
                setHasChanges(true);
                formFieldsByKey.put(dateFormField.getDefFieldConfigId(), dateFormField);
                notifyFormFragmentField(dateFormField, dateFieldPosition);
            }
            refreshCurrentFragment();
        } else {
            pendingDateEdit = false;
            // First half of a date-time pick. The chosen day, month and year are laid over the
            // field's existing time, or over the selected date itself for an empty field, and the
            // result is handed to the time picker.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            int selectedMonth = calendar.get(Calendar.MONTH);
            int selectedYear = calendar.get(Calendar.YEAR);
            Date date = calendar.getTime();
            Date initialValue;
            if (dateFormField != null) {
                initialValue = dateFormField.getFieldDate();
            } else {
                initialValue = date;
            }
            Calendar calSource = Calendar.getInstance();
            calSource.setTime(initialValue);
            calSource.set(Calendar.DAY_OF_MONTH, selectedDay);
            calSource.set(Calendar.MONTH, selectedMonth);
            calSource.set(Calendar.YEAR, selectedYear);
            Date newSelectedDate = calSource.getTime();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The time picker opens only over the info tab, so a pick started elsewhere ends here
            // without storing anything.
            if (fragment != null && fragment.getClass().equals(WelsaZaInformationFragment.class)) {
                TimePickerFragment timePicker = TimePickerFragment.newInstance(dateConfigField.getTitle(), newSelectedDate);
                timePicker.show(getSupportFragmentManager(), "dialogTime");
            }
        }
    }

    @Override
    public void captureSignature(ConfigField configField, WelsaZaField formField, int position) {
        // A new signature field is built here but not staged. It travels to the sketch screen in
        // FORM_FIELD and is staged only when REQUEST_SIGNATURE_CAPTURE returns it with a saved
        // file.
        if (formField == null) {
            String defFieldConfigId = configField.getFieldId();
            // The field's background config value is passed on as EFORM_SIGNATURE_TYPE.
            String state = configField.findConfigValue(this, "background");
            WelsaZaField pendingFormField = new WelsaZaField();
            pendingFormField.setWelsaZaId(welsaZa.getRowId());
            pendingFormField.setTypeOfField("signature");
            pendingFormField.setDefFieldConfigId(defFieldConfigId);
            pendingFormField.setEditedSinceSync(true);
            pendingFormField.setUploadPending(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            Intent intent = new Intent(this, SketchingActivity2.class);
            intent.putExtra("FORM_ID", welsaZa.getFormId());
            intent.putExtra("FIELD_ID", getFieldId(pendingFormField));
            intent.putExtra("SIGNATURE", true);
            intent.putExtra("IS_EFORM_SIGNATURE", true);
            intent.putExtra("FORM_FIELD", pendingFormField);
            intent.putExtra("FORM_FIELD_POSITION", position);
            intent.putExtra("REGISTRY_TYPE_ID", registry.getRegistryTypeId());
            intent.putExtra("PROJECT_ID", registry.getProjectId());
            intent.putExtra("REGISTRY_CONFIG_FIELD", configField);
            intent.putExtra("EFORM_SIGNATURE_TYPE", state);
            intent.putExtra("REGISTRY_FORM", welsaZa);
            startActivityForResult(intent, REQUEST_SIGNATURE_CAPTURE);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // An existing signature opens in the viewer. If the viewer returns the field through
            // REQUEST_SIGNATURE_VIEW, its file is deleted and the field is unstaged.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("IMAGE", formField);
            intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
            intent.putExtra("FORM_ID", welsaZa.getFormId());
            intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
            intent.putExtra("FORM_FIELD", formField);
            intent.putExtra("PROJECT_ID", registry.getProjectId());
            intent.putExtra("FORM_FIELD_POSITION", position);
            intent.putExtra("REGISTRY_CONFIG_FIELD", configField);
            intent.putExtra("REGISTRY_FORM", welsaZa);
            startActivityForResult(intent, REQUEST_SIGNATURE_VIEW);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void setFieldValue(ConfigField configField, WelsaZaField formField, String textValue) {
        // The text is kept per config id so that getPendingTitleFor can give the scroll picker its
        // current value. A single space means clear: the field and its items are dropped when
        // staged. Any other text creates the field or rewrites its single item.
        fieldTextValues.put(configField.getId(), textValue);
        if (textValue.equals(" ")) {
            if (formFieldsByKey.containsKey(configField.getFieldId()) && formField != null) {
                clearListField(formField);
                formField = null;
            }
        } else {
            if (formField == null) {
                formField = createListField(configField, textValue);
            } else {
                updateFieldText(formField, textValue);
            }
        }
        notifyFormFragmentField(formField, listFieldPosition);
    }

    @Override
    public void selectCostCode(WelsaZaField formField, int position) {
        // The field and row are kept for onTradePackageSelected, which reads them when a cost code
        // comes back.
        packageFormField = formField;
        packageFormPosition = position;
        showFragment(new TradePackageFragment());
        invalidateOptionsMenu();
    }

    @Override
    public void onPlanSelected(DrawingPlan drawingPlan) {
        // Kept as floorplanConfig, which getPlan returns and saveFormLocation stores with the
        // location.
        this.floorplanConfig = drawingPlan;
        showFragment(new LocationListFragment());
    }

    @Override
    public void openNamePicker(int position) {
        pendingFormPosition = position;
        showFragment(new SigneeListFragment());
        invalidateOptionsMenu();
    }

    @Override
    public List<FieldListItem> getListItemsForGroup(long id) {
        // The first access reads the items from the database and keeps two lists: the original and
        // an editable copy. Later calls return the same editable list, so changes made through it
        // last until save. Keys created by createListField already exist and are never read from
        // the database.
        if (listItems.get(id) == null) {
            List<FieldListItem> fromDb = database.getWelsaZaFieldListItems(id);
            originalListItems.put(id, fromDb);
            List<FieldListItem> edits = new ArrayList<>(fromDb);
            listItems.put(id, edits);
        }
        return listItems.get(id);
    }

    @Override
    public void toggleListItem(ConfigField configField, WelsaZaField formField, String itemText, int position) {
        boolean deletedItem = false;
        // Toggling removes the first item whose text matches or, when none matches, appends a new
        // item and rebuilds the joined value through commitListSelection.
        if (formField == null) {
            formField = createListField(configField, itemText);
        } else {
            if (listItems != null && listItems.size() > 0) {
                List<FieldListItem> list = listItems.get(formField.getWelsaZaId());
                if (list != null) {
                    for (FieldListItem item : list) {
                        if (item.getItemText().equals(itemText)) {
                            if (listItems.get(formField.getWelsaZaId()) != null) {
                                list.remove(item);
                                deletedItem = true;
                                if (!welsaZa.isHasBeenEdited()) {
                                    formField.setEditedSinceSync(true);
                                    welsaZa.setStateHasBeenEditedSinceSync(true);
                                    setHasChanges(true);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // A field bounded to exactly one item also drops its first remaining item, so that
            // adding an item replaces the single selection.
            if (configField.hasBounds() && configField.getFieldMin() != null && configField.getFieldMin() == 1.0 && configField.getFieldMax() != null && configField.getFieldMax() == 1.0) {
                List<FieldListItem> list = listItems.get(formField.getWelsaZaId());
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    list.remove(list.get(0));
                    if (!welsaZa.isHasBeenEdited()) {
                        formField.setEditedSinceSync(true);
                        welsaZa.setStateHasBeenEditedSinceSync(true);
                        setHasChanges(true);
                    }
                }
            }
            if (!deletedItem) {
                FieldListItem newItem = new FieldListItem();
                newItem.setItemText(itemText);
                List<FieldListItem> list = new ArrayList<>();
                List<FieldListItem> list2 = listItems.get(formField.getWelsaZaId());
                if (list2 != null) {
                    list = list2;
                }
                list.add(newItem);
                listItems.put(formField.getWelsaZaId(), list);
                commitListSelection(formField);
            }
            List<FieldListItem> list = listItems.get(formField.getWelsaZaId());
            // A field left with no items, or a pending field that never had a list, is unstaged so
            // that nothing empty is saved, and listFormField is cleared with it.
            if ((formField.isUploadPending() && list == null) || (list != null && list.size() == 0)) {
                formFieldsByKey.remove(formField.getDefFieldConfigId());
                listFormField = null;
            }
        }
        notifyFormFragmentField(formField, position);
    }

    @Override
    public RegistryDefinition getRegistryDefinition() {
        return registry;
    }

    @Override
    public void selectFormLocation() {
        // Only new forms that are not yet uploaded can pick a location; for all other forms the
        // request is ignored.
        if (welsaZa.isHasBeenEdited() && !welsaZa.isHasBeenUploaded()) {
            showFragment(PlanListFragment.newInstance(getProjectId()));
            invalidateOptionsMenu();
        }
    }

    @Override
    public void openQrScannerForForm() {
        // The flag routes the next scan to a form comment; onCodeScanned clears it after use.
        qrScanForForm = true;
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            QrScanFragment fragment = new QrScanFragment();
            ft.add(fragment, "qrCodeScanningDialog");
            ft.commit();
        }
    }

    @Override
    public void openFile(Intent intent) {
        // Returns on REQUEST_CAMERA, which only refreshes the current tab.
        startActivityForResult(intent, REQUEST_CAMERA);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Same branching as the home action, so the back key and the up button behave alike on
        // every screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && (fragment.getClass().equals(WelsaZaInformationFragment.class) || fragment.getClass().equals(RegistryCommentsFragment.class))) {
            handleBackNavigation();
        } else if (fragment != null && (fragment.getClass().equals(ListFormFragment.class) || fragment.getClass().equals(SummaryListFragment.class) || fragment.getClass().equals(GroupedListFragment.class) || fragment.getClass().equals(DynamicListFragment.class))) {
            loadListValues(listConfigField.getDisplayOneLine());
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            invalidateOptionsMenu();
        } else if (fragment != null && fragment.getClass().equals(WelsaZaDynamicListFragment.class)) {
            loadLinkedValues();
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            invalidateOptionsMenu();
        } else if (fragment != null && (fragment.getClass().equals(ViewPlanFragment.class))) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            notifyFormFragmentField(pendingFormField, pendingFormPosition);
            invalidateOptionsMenu();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SIGNATURE_VIEW:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        WelsaZaField formField = (WelsaZaField) bundle.get("FORM_FIELD");
                        if (formField != null) {
                            int position = bundle.getInt("FORM_FIELD_POSITION");
                            // The returned field is dropped only while its signature file still
                            // exists, and the file is deleted at the same time. The position
                            // defaults to 0 when the extra is missing.
                            File signatureFile = formField.getSignatureFile(this, welsaZa.getProjectId(), welsaZa.getRegistryTypeId(), welsaZa.getFormId());
                            if (signatureFile != null && signatureFile.exists()) {
                                boolean isDeleted = signatureFile.delete();
                                AppLog.logEvent(TAG, "Signature File Deleted : " + isDeleted);
                                formFieldsByKey.remove(formField.getDefFieldConfigId());
                                notifyFormFragmentField(null, position);
                            }
                        }
                    }
                }
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case REQUEST_SIGNATURE_CAPTURE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        WelsaZaField formField = (WelsaZaField) bundle.get("FORM_FIELD");
                        if (formField != null) {
                            int position = bundle.getInt("FORM_FIELD_POSITION");
                            // A returned signature field is staged only once its file exists on
                            // disk. With no file, the row is left as it was.
                            File signatureFile = formField.getSignatureFile(this, welsaZa.getProjectId(), welsaZa.getRegistryTypeId(), welsaZa.getFormId());
                            if (signatureFile != null) {
                                if (signatureFile.exists()) {
                                    formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
                                    notifyFormFragmentField(formField, position);
                                }
                            }
                        }
                    }
                }
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case REQUEST_CAMERA:
            case REQUEST_VR_IMAGE:
            case REQUEST_CAMERA_CAPTURE:
                refreshCurrentFragment();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case REQUEST_FORM_COMMENT:
                // Comment results refresh the list only when the comment screen reports success.
                if (resultCode == RESULT_OK) {
                    refreshCurrentFragment();
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                }
                break;
            case REQUEST_GALLERY:
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                // Gallery results refresh through onFileSaved whatever the result code.
                onFileSaved();
                break;
        }
    }

    @Override
    public String getFormStateValue() {
        // With no form, the state reads as open. A form with no state reads as closed.
        if (welsaZa == null) {
            return "open";
        }
        if (welsaZa.getState() != null) {
            return welsaZa.getState();
        }
        return "closed";
    }

    @Override
    public List<ConfigField> getConfigFields() {
        return visibleConfigFields;
    }

    @Override
    public String getSelectedName() {
        // For saved forms with no name yet, the signee row is loaded once and cached in signee,
        // which getSignee and saveFieldExtras also use. New forms only return a name chosen in
        // this session.
        if ((signeeName == null || signeeName.length() == 0) && signee == null && welsaZa != null && !welsaZa.isHasBeenEdited()) {
            signee = database.getFormSignee(welsaZa.getRowId());
            if (signee != null) {
                signeeName = signee.getSignee();
            }
        }
        return signeeName;
    }

    @Override
    public String getProjectId() {
        return registry.getProjectId();
    }

    @Override
    public SnagLocation getLocation() {
        // With location enabled, the intent's location and its plan become the defaults the first
        // time this is called. With location disabled, only a location picked in this session is
        // returned.
        if (registry.isLocationEnabled()) {
            if (selectedLocation == null) {
                if (intentLocation != null) {
                    selectedLocation = intentLocation;
                }
            }
            if (floorplanConfig == null) {
                if (intentLocation != null) {
                    floorplanConfig = database.getFloorPlanById(intentLocation.getFloorplan());
                }
            }
        }
        return selectedLocation;
    }

    public String getCurrentLocation() {
        // Returns only the header part of the location name, chosen as in getFormLocationName, or
        // null without a location or a plan found. It is used for the CURRENT_LOCATION extras and
        // as the stamp label.
        String currentLocation = null;
        if (selectedLocation != null) {
            DrawingPlan floorPlan = database.getFloorPlanById(selectedLocation.getFloorplan());
            if (floorPlan != null) {
                switch (floorPlan.getLocationTagHeader()) {
                    case "locationA":
                        currentLocation = selectedLocation.getLocationA();
                        break;
                    case "locationB":
                        currentLocation = selectedLocation.getLocationB();
                        break;
                    case "locationD":
                        currentLocation = selectedLocation.getLocationD();
                        break;
                    default:
                        currentLocation = selectedLocation.getLocationC();
                        break;
                }
            }
        }
        return currentLocation;
    }

    @Override
    public DrawingPlan getPlan() {
        return floorplanConfig;
    }

    @Override
    public void openLocation(String fieldId, String title) {
        // The title is stored as well as shown, and getPendingTitle returns it.
        pendingTitle = title;
        // The plan list reads the plan group back through getTitle.
        setTitle(title);
        Fragment floorplanFragment = FloorPlanLocationFragment.newInstance(fieldId);
        showFragment(floorplanFragment);
    }

    public String getPendingTitle() {
        return pendingTitle;
    }

    @Override
    public String getPlanImagePath() {
        return floorplanFilePath;
    }

    @Override
    public void hideLoading() {
        // Called when the plan has loaded. The progress bar is hidden, and the pinpoint is drawn
        // on the first call after openPinpoint only.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (!pinpointDrawn) {
            placePinpoint();
            pinpointDrawn = true;
        }
    }

    @Override
    public void openPinpoint(WelsaZaField formField, int position) {
        pendingFormField = formField;
        pendingFormPosition = position;
        progressBar.setVisibility(View.VISIBLE);
        if (selectedLocation != null) {
            DrawingPlan drawingPlan = database.getFloorPlanById(selectedLocation.getFloorplan());
            if (drawingPlan != null) {
                // The plan image must have been downloaded. Its row maps the download URL to the
                // local file name inside the plans folder.
                DownloadedPlan downloadedPlan = database.findPlanImageByUrl(drawingPlan.getPlanDownloadUrl());
                if (downloadedPlan == null) {
                    DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
                    return;
                }
                File dir = FileUtils.getPlansDir(this);
                if (dir != null) {
                    floorplanFilePath = dir.getAbsolutePath() + File.separator + downloadedPlan.getPlanLocalFileName();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();

                // Get the dimensions of the bitmap
                options.inJustDecodeBounds = true;
                // Only the bounds are decoded, so outWidth and outHeight are filled without
                // loading the pixels.
                BitmapFactory.decodeFile(floorplanFilePath, options);

                // Stored crosswise: floorplanWidth gets the height and floorplanHeight the width.
                // onPlanPointSelected and placePinpoint scale the pinpoint with the same pairing.
                floorplanWidth = options.outHeight;
                floorplanHeight = options.outWidth;

                if (selectedLocation != null) {
                    // The title shows the part of the location named by the plan's subtext key,
                    // with C for any unknown key.
                    switch (drawingPlan.getLocationTagSubText()) {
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
                showFragment(new ViewPlanFragment());
                pinpointDrawn = false;
                // Commits at once so that the plan fragment exists before the menu is rebuilt.
                getSupportFragmentManager().executePendingTransactions();
                invalidateOptionsMenu();
            } else {
                DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
            }
        } else {
            DialogHelper.showMessage(this, "No Floorplan Image", "There is no floorplan image available. Please perform a Sync.");
        }
    }

    @Override
    public void openLocationMap() {
        LatLng latLng;
        // New forms, and saved forms whose stored coordinates have a zero part, centre on the last
        // device fix and adopt it as the saved coordinates, so lastLocation must be set by then.
        // Other forms centre on the coordinates read from their gps field.
        if (welsaZa.isHasBeenEdited() || (savedLatitude == 0 || savedLongitude == 0)) {
            savedLatitude = lastLocation.getLatitude();
            savedLongitude = lastLocation.getLongitude();
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            latLng = new LatLng(savedLatitude, savedLongitude);
        }
        // Zoom 14, with no tilt and no bearing.
        CameraPosition camera = new CameraPosition(latLng, 14, 0, 0);
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(1);
        options.camera(camera);
        MapPickerFragment pickerFragment = MapPickerFragment.newInstance(options);
        showFragment(pickerFragment);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        invalidateOptionsMenu();
        LatLng latLng;
        if (welsaZa.isHasBeenEdited()) {
            // Use latest device location
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            // Use previous location
            latLng = new LatLng(savedLatitude, savedLongitude);
        }
        MarkerOptions marker = new MarkerOptions();
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setBackground(TintedDrawables.tintBlue(this, R.drawable.ic_action_gps_location));
        Bitmap icon = iconFactory.makeIcon();
        String latestSnagger;
        // The marker's snippet names the form's creator, or shows a dash when that is unknown.
        if (welsaZa != null && welsaZa.getCreatedBy() != null) {
            latestSnagger = welsaZa.getCreatedBy();
        } else {
            latestSnagger = "-";
        }
        marker.icon(BitmapDescriptorFactory.fromBitmap(icon))
                .title("Form Location")
                .snippet(latestSnagger)
                .position(latLng);
        map.addMarker(marker);
    }

    @Override
    public void onLocationSelected(SnagLocation snagLocation) {
        this.selectedLocation = snagLocation;
        newFormLocation = new FieldLocation();
        if (!welsaZa.isHasBeenEdited()) {
            newFormLocation.setWelsaZaId(welsaZa.getRowId());
        }
        // Reusing the stored row id lets saveFormLocation update the existing location row instead
        // of adding a second one.
        if (existingFormLocation != null) {
            newFormLocation.setLocationRowId(existingFormLocation.getLocationRowId());
        }
        newFormLocation.setFieldLocationA(selectedLocation.getLocationA());
        newFormLocation.setFieldLocationB(selectedLocation.getLocationB());
        newFormLocation.setFieldLocationC(selectedLocation.getLocationC());
        newFormLocation.setFieldLocationD(selectedLocation.getLocationD());
        DrawingPlan drawingPlan = database.getFloorPlanById(selectedLocation.getFloorplan());
        if (drawingPlan != null) {
            newFormLocation.setFloorPlanId(drawingPlan.getPlanId());
        }
        // String defaults may contain location placeholders, so they are filled in again for the
        // new location, overwriting any text typed before.
        applyStringDefaults();
        // A new info screen is pushed and committed at once, leaving the plan and location lists
        // on the back stack beneath it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new WelsaZaInformationFragment()).addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
    }

    @Override
    public void setScreenTitle(String title) {
        setTitle(title);
        invalidateOptionsMenu();
    }

    @Override
    public void openListPicker(ConfigField configField, WelsaZaField formField, int position, String editorType) {
        listConfigField = configField;
        listFormField = formField;
        listFieldPosition = position;
        int textStyle = configField.getDisplayOneLine();
        switch (textStyle) {
            case 0:
                if (editorType != null) {
                    if (editorType.equals("list")) {
                        showFragment(WelsaZaDynamicListFragment.newInstance(configField.getTitle(), listConfigField, listFormField, listFieldPosition));
                    } else if (editorType.equals("spinner")) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ScrollPickerDialogFragment.newInstance(configField.getTitle(), listConfigField, listFormField, getPendingTitleFor()).show(fragmentManager, "WelsaZaListScrollPickerFragment");
                    }
                }
                break;
            case 1:
                showFragment(ListFormFragment.newInstance(configField.getTitle(), configField, formField, position));
                invalidateOptionsMenu();
                break;
            case 2:
                showFragment(SummaryListFragment.newInstance(configField.getTitle(), configField, formField));
                invalidateOptionsMenu();
                break;
            case 3:
                showFragment(GroupedListFragment.newInstance(configField.getTitle(), configField, formField));
                invalidateOptionsMenu();
                break;
            case 4:
                showFragment(DynamicListFragment.newInstance(configField.getTitle(), configField, formField));
                invalidateOptionsMenu();
                break;
        }
    }

    @Override
    public String getRenderingType(ConfigField field) {
        // Returns the field's listStyle property, or null when the field has no entries or no such
        // key.
        if (configEntries.containsKey(field.getId())) {
            List<ConfigEntry> entries = configEntries.get(field.getId());
            if (entries != null) {
                for (ConfigEntry entry : entries) {
                    if (entry.getKey().equals("listStyle")) {
                        return entry.getValue();
                    }
                }
            }
        }
        return null;
    }

    public String getPendingTitleFor() {
        // Reads the text that setFieldValue last stored for the open list field, or null when none
        // was stored.
        return fieldTextValues.get(listConfigField.getId());
    }

    @Override
    public void pickTime(ConfigField configField, WelsaZaField formField, int position) {
        // The picker starts at the field's stored time, or at the current moment for an empty
        // field. It opens only over the info tab.
        dateConfigField = configField;
        dateFormField = formField;
        dateFieldPosition = position;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Date date = cal.getTime();
        dateFieldType = "time";
        if (formField != null) {
            date = formField.getFieldDate();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(WelsaZaInformationFragment.class)) {
            TimePickerFragment timePicker = TimePickerFragment.newInstance(configField.getTitle(), date);
            timePicker.show(getSupportFragmentManager(), "dialogTime");
        }
    }

    @Override
    public void openDatePicker(ConfigField configField, WelsaZaField formField, int position) {
        // The starting value is normalised by DateUtils.normaliseTime, taken from the stored date
        // or from now when the field is empty. The picker opens only over the info tab.
        dateConfigField = configField;
        dateFormField = formField;
        dateFieldPosition = position;
        Date date = new Date();
        dateFieldType = "date";
        Date initialValue;
        if (formField != null) {
            initialValue = new Date(DateUtils.normaliseTime(formField.getFieldDate().getTime()));
        } else {
            initialValue = new Date(DateUtils.normaliseTime(date.getTime()));
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(WelsaZaInformationFragment.class)) {
            DateTimePickerDialogFragment dateTimePicker = DateTimePickerDialogFragment.newInstance(configField.getTitle(), initialValue);
            dateTimePicker.show(getSupportFragmentManager(), "dialogDate");
        }
    }

    @Override
    public void setFormState(String newState) {
        // The state change is held on the form until save. Only the info tab's state text is
        // updated now.
        welsaZa.setState(newState);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        updateFragmentTitle(newState);
    }

    @Override
    public Map<Long, List<ConfigEntry>> getFieldChoices() {
        return configEntries;
    }

    @Override
    public void onTextEntered(String value) {
        // Empty text becomes null, which both staging calls ignore. Clearing the editor therefore
        // leaves a stored value unchanged and creates nothing for an empty row.
        if (value == null || value.equals("")) {
            value = null;
        }
        if (pendingFormField == null) {
            pendingFormField = addNewFormField(textEditConfigField, textEditConfigField.getResolvedType(), value);
        } else {
            updateFormField(pendingFormField, textEditConfigField.getResolvedType(), value);
        }
        notifyFormFragmentField(pendingFormField, pendingFormPosition);
    }

    @Override
    public void editTextField(ConfigField configField, WelsaZaField formField, String text, int position) {
        // The config field, field and row are kept until onTextEntered, which picks the type from
        // getResolvedType.
        textEditConfigField = configField;
        pendingFormField = formField;
        pendingFormPosition = position;
        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(configField, text, 0);
        dialogFragment.show(getSupportFragmentManager(), "EditTextWelsaZaStringDialogFragment");
    }

    @Override
    public List<DocumentFile> getHelpDocs() {
        return formFiles;
    }

    private void setHasChanges(boolean changed) {
        hasChanges = changed;
    }

    private boolean hasChanges() {
        return hasChanges;
    }

    private void showHelpList() {
        // The help documents dialog is built for the form's project.
        DialogFragment fragment = HelpDocsFragment.newInstance(welsaZa.getProjectId());
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogThemeWithTitle);
        fragment.show(getSupportFragmentManager(), "helpDocsDialog");
    }

    @Override
    public List<WelsaZaComment> getFormComments() {
        return database.getRegistryComments(registry.getProjectId(), welsaZa.getFormId(), welsaZa.getRegistryTypeId());
    }

    @Override
    public void openComment(WelsaZaComment comment) {
        Intent intent = new Intent(this, WelsaZaCommentActivity.class);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        intent.putExtra("REGISTRY_FORM", welsaZa);
        startActivityForResult(intent, REQUEST_FORM_COMMENT);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void addReminder(String message, Date date, boolean alarmEnabled, boolean emailEnabled) {
        database.insertReminderItem(userSession.getCurrentUserFullName(), userSession.getUsername(), date, welsaZa.getFormId(), welsaZa.getProjectId(), welsaZa.getRegistryTypeId(), "Registry", alarmEnabled, message, emailEnabled);
        if (alarmEnabled) {
            // The alarm is identified by the form id's hash, for local and server ids alike.
            reminderReceiver.scheduleReminder(this, DateUtils.normaliseTime(date.getTime()), message, welsaZa.getFormId().hashCode());
        }
        if (emailEnabled) {
            // The email is sent only when online. Otherwise the reminder is still stored, and only
            // the toast reports that the email was skipped.
            if (NetworkUtils.isOnline(this)) {
                sendReminderEmail(message, date);
            } else {
                Toast.makeText(this, "No network connection available", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void updateReminder(RegistryNotification notification, String message, Date date, boolean alarmEnabled, boolean emailEnabled) {
        database.updateReminder(notification, date, alarmEnabled, message, emailEnabled);
        if (alarmEnabled) {
            reminderReceiver.scheduleReminder(this, DateUtils.normaliseTime(date.getTime()), message, welsaZa.getFormId().hashCode());
        } else {
            // Turning the alarm off cancels it by message and form id hash, leaving the stored
            // reminder in place.
            reminderReceiver.cancelReminder(this, message, welsaZa.getFormId().hashCode(), false);
        }
        // With email enabled, an email is sent when email was just turned on, or when the date changed.
        if (emailEnabled && (!notification.isSendEmail() || notification.getDate().compareTo(date) != 0)) {
            if (NetworkUtils.isOnline(this)) {
                sendReminderEmail(message, date);
            } else {
                Toast.makeText(this, "No network connection available", Toast.LENGTH_LONG).show();
            }
        }
        refreshCurrentFragment();
        invalidateOptionsMenu();
    }

    @Override
    public void deleteReminder(RegistryNotification notification) {
        // Checked before the delete, so "last" means this is the only reminder left of either kind.
        boolean isLastReminder = database.getReminders().size() + database.getAllReminderItems().size() <= 1;
        // The final argument tells the receiver whether this was the last reminder, so it can
        // react to none remaining.
        reminderReceiver.cancelReminder(this, notification.getMessage(), welsaZa.getFormId().hashCode(), isLastReminder);
        database.deleteReminder(notification);
        refreshCurrentFragment();
        invalidateOptionsMenu();
    }

    @Override
    public void openSketch(WelsaZaField formField) {
        // Sketches share REQUEST_VR_IMAGE, so returning from them only refreshes the current tab.
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("REGISTRY_FORM", welsaZa);
        if (formField != null) {
            intent.putExtra("FIELD_ID", getFieldId(formField));
        }
        startActivityForResult(intent, REQUEST_VR_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onComplete(boolean found) {

    }

    private void loadFormData() {
        listItems = new HashMap<>();
        originalListItems = new HashMap<>();
        selectedValuesAll = new HashMap<>();
        fieldTextValues = new HashMap<>();
        // Loads this registry's config fields and all field property entries, keyed by config
        // field id.
        configFields = database.getRegistryConfigFields(registry.getId());
        configEntries = database.loadFieldPropertyItems();
        visibleConfigFields = new ArrayList<>();
        // A field is hidden when any entry has hidden set to yes, or has the value
        // special_projectName under any key. It is removed even if an earlier entry had added it.
        // Fields with no entries are always shown.
        for (ConfigField field : configFields) {
            if (configEntries.containsKey(field.getId())) {
                List<ConfigEntry> entries = configEntries.get(field.getId());
                if (entries != null) {
                    for (ConfigEntry fieldGroupEntry : entries) {
                        if (fieldGroupEntry != null) {
                            if (fieldGroupEntry.getKey() != null && fieldGroupEntry.getValue() != null && (fieldGroupEntry.getKey().equals("hidden") && fieldGroupEntry.getValue().equals("yes") || fieldGroupEntry.getValue().equals("special_projectName"))) {
                                visibleConfigFields.remove(field);
                                break;
                            } else if (!visibleConfigFields.contains(field)) {
                                visibleConfigFields.add(field);
                            }
                        } else if (!visibleConfigFields.contains(field)) {
                            visibleConfigFields.add(field);
                        }
                    }
                }
            } else {
                visibleConfigFields.add(field);
            }
        }
        sortFieldsForDisplay();
        // Saved forms read their values from the database once. The first value with non-zero
        // latitude and longitude supplies the stored coordinates and marks GPS as captured.
        if (!welsaZa.isHasBeenEdited()) {
            if (formFieldsByKey == null) {
                formFieldsByKey = database.getWelsaZaFields(welsaZa.getRowId());
                for (WelsaZaField field : formFieldsByKey.values()) {
                    if (field.getFieldGpsLat() != 0 && field.getFieldGpsLon() != 0) {
                        hasGpsFix = true;
                        savedLatitude = field.getFieldGpsLat();
                        savedLongitude = field.getFieldGpsLon();
                        break;
                    }
                }
            }
        } else {
            if (formFieldsByKey == null) {
                formFieldsByKey = new HashMap<>();
            }
            // New forms are seeded from the configured default values instead, which may show a
            // dialog listing invalid defaults.
            validateDefaultValues();
        }
        formFiles = database.loadRegistryHelpDocuments(registry.getId());
        // The stored location row is loaded so that a new pick updates it rather than inserting
        // another.
        if (!welsaZa.isHasBeenEdited()) {
            existingFormLocation = database.findWelsaZaLocation(welsaZa.getRowId());
        }
    }

    /**
     * The column is the display style. Only that style's map is rebuilt and pendingKeys is
     * cleared, then the map is filled from the field's current items. With no form field the map
     * stays empty, and a style outside 1 to 4 changes no map.
     */
    private void loadListValues(int column) {
        pendingKeys = new ArrayList<>();
        resetValueMap(column);
        if (listFormField != null) {
            List<FieldListItem> listValues = getListItemsForGroup(listFormField.getWelsaZaId());
            final List<String> values = new ArrayList<>();
            for (FieldListItem item : listValues) {
                values.add(item.getItemText());
            }
            switch (column) {
                case 1:
                    selectedValuesType1.put(listConfigField.getId(), values);
                    break;
                case 2:
                    selectedValuesType2.put(listConfigField.getId(), values);
                    break;
                case 3:
                    selectedValuesType3.put(listConfigField.getId(), values);
                    break;
                case 4:
                    selectedValuesType4.put(listConfigField.getId(), values);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds selectedValuesAll with the open field's items only. With no items, no entry is
     * added, and the getter returns null for that field.
     */
    private void loadLinkedValues() {
        pendingKeys = new ArrayList<>();
        if (selectedValuesAll != null) {
            selectedValuesAll = new HashMap<>();
        }
        if (listFormField != null) {
            List<FieldListItem> listValues = getListItemsForGroup(listFormField.getWelsaZaId());
            final List<String> values = new ArrayList<>();
            for (FieldListItem item : listValues) {
                values.add(item.getItemText());
                selectedValuesAll.put(listConfigField.getId(), values);
            }
        }
    }

    private void resetValueMap(int column) {
        switch (column) {
            case 1:
                selectedValuesType1 = new HashMap<>();
                break;
            case 2:
                selectedValuesType2 = new HashMap<>();
                break;
            case 3:
                selectedValuesType3 = new HashMap<>();
                break;
            case 4:
                selectedValuesType4 = new HashMap<>();
                break;
            default:
                break;
        }
    }

    private void navigateToHome() {
        // Clears the stack above the parent activity and reuses the parent when it is already
        // running. With no parent declared, nothing happens.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    private void updateFragmentTitle(String newState) {
        // Only the info tab shows the state text; elsewhere the new state is stored without being
        // shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(WelsaZaInformationFragment.class)) {
            ((WelsaZaInformationFragment) fragment).setStateText(newState);
        }
    }

    /**
     * Check the editor showing first, then pop, so the pending toggles are applied against the
     * screen left in place.
     */
    private void onDoneAction() {
        Fragment fragmentInfo = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        if (fragmentInfo != null && (fragmentInfo.getClass().equals(ListFormFragment.class) || fragmentInfo.getClass().equals(SummaryListFragment.class) || fragmentInfo.getClass().equals(GroupedListFragment.class) || fragmentInfo.getClass().equals(DynamicListFragment.class))) {
            applyPendingChanges();
        } else if (fragmentInfo != null && fragmentInfo.getClass().equals(WelsaZaDynamicListFragment.class)) {
            applyPendingChangesOnBack();
        }
        pendingKeys = new ArrayList<>();
        invalidateOptionsMenu();
    }

    private void updateTitle() {
        // With a launch location, the title joins the header and subtext parts with spaced colons
        // and ends with New or Edit, for example A-value : C-value : New. If the plan cannot be
        // found, only New or Edit remains.
        if (intentLocation != null) {
            DrawingPlan drawingPlan = database.getFloorPlanById(intentLocation.getFloorplan());
            StringBuilder s = new StringBuilder();
            if (drawingPlan != null) {
                switch (drawingPlan.getLocationTagHeader()) {
                    case "locationA":
                        s.append(intentLocation.getLocationA());
                        break;
                    case "locationB":
                        s.append(intentLocation.getLocationB());
                        break;
                    case "locationD":
                        s.append(intentLocation.getLocationD());
                        break;
                    default:
                        s.append(intentLocation.getLocationC());
                        break;
                }
                s.append(" : ");
                switch (drawingPlan.getLocationTagSubText()) {
                    case "locationA":
                        s.append(intentLocation.getLocationA());
                        break;
                    case "locationB":
                        s.append(intentLocation.getLocationB());
                        break;
                    case "locationD":
                        s.append(intentLocation.getLocationD());
                        break;
                    default:
                        s.append(intentLocation.getLocationC());
                        break;
                }
                s.append(" : ");
            }
            if (welsaZa.isHasBeenEdited()) {
                s.append("New");
            } else {
                s.append("Edit");
            }
            setTitle(s.toString());
        } else if (welsaZa.isHasBeenEdited()) {
            setTitle("New");
        } else {
            setTitle("Edit");
        }
    }

    private void updateFieldText(WelsaZaField formField, String newValue) {
        // Rewrites both the joined value and the text of the single item, for fields set through
        // setFieldValue.
        formField.setFieldListAsString(newValue);
        formField.setEditedSinceSync(true);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
        updateListItemText(formField, newValue);
    }

    private void clearListField(WelsaZaField formField) {
        // Acts only when the field's list has a non-null first item. The field is then unstaged
        // together with its items.
        List<FieldListItem> itemList = listItems.get(formField.getWelsaZaId());
        if (listItems != null && listItems.size() > 0) {
            if (itemList != null && itemList.size() > 0) {
                FieldListItem item = itemList.get(0);
                if (item != null) {
                    listItems.remove(formField.getWelsaZaId());
                    formFieldsByKey.remove(formField.getDefFieldConfigId());
                    listFormField = null;
                }
            }
        }
    }

    private WelsaZaField createDateField(Date newSelectedDate) {
        // Reads dateConfigField and dateFieldType, so a picker or the default seeding must set
        // them first. A copy of the date is stored, so later changes to the argument do not reach
        // the field.
        WelsaZaField newFormField = new WelsaZaField();
        newFormField.setFieldDate(new Date(newSelectedDate.getTime()));
        String fieldType = dateFieldType;
        String defFieldId = dateConfigField.getFieldId();
        newFormField.setTypeOfField(fieldType);
        newFormField.setDefFieldConfigId(defFieldId);
        newFormField.setEditedSinceSync(true);
        newFormField.setUploadPending(true);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        formFieldsByKey.put(newFormField.getDefFieldConfigId(), newFormField);
        return newFormField;
    }

    private WelsaZaField createListField(ConfigField configField, String newValue) {
        // The current time in milliseconds serves as the field's list key until save, so its items
        // can live in listItems before any row exists. saveFormField later writes those items
        // under the real row id.
        long tempId = new Date().getTime();
        WelsaZaField newFormField = new WelsaZaField();
        String defFieldId = configField.getFieldId();
        newFormField.setWelsaZaId(tempId);
        newFormField.setFieldListAsString(newValue);
        newFormField.setTypeOfField("list");
        newFormField.setDefFieldConfigId(defFieldId);
        newFormField.setEditedSinceSync(true);
        newFormField.setUploadPending(true);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        formFieldsByKey.put(newFormField.getDefFieldConfigId(), newFormField);
        listFormField = newFormField;
        FieldListItem newItem = new FieldListItem();
        newItem.setItemText(newValue);
        List<FieldListItem> newList = new ArrayList<>();
        List<FieldListItem> list2 = listItems.get(tempId);
        if (list2 != null) {
            newList.addAll(list2);
        }
        newList.add(newItem);
        listItems.put(tempId, newList);
        return newFormField;
    }

    private void updateListItemText(WelsaZaField formField, String newValue) {
        List<FieldListItem> newList = new ArrayList<>();
        List<FieldListItem> list = listItems.get(formField.getWelsaZaId());
        if (listItems != null && listItems.size() > 0) {
            if (list != null && list.size() > 0) {
                FieldListItem listItem = list.get(0);
                listItem.setItemText(newValue);
                newList.add(listItem);
                listItems.put(formField.getWelsaZaId(), newList);
            }
        }
    }

    private void createGpsField(Location newLocation) {
        WelsaZaField newFormField = new WelsaZaField();
        String gpsFieldId = "specialGps-" + welsaZa.getFormId();
        newFormField.setFieldValueId(gpsFieldId);
        newFormField.setTypeOfField("gps");
        newFormField.setDefFieldConfigId("special_gpsCaptureEnabled");
        newFormField.setFieldGpsLon(newLocation.getLongitude());
        newFormField.setFieldGpsLat(newLocation.getLatitude());
        newFormField.setFieldGpsHAcc(newLocation.getAccuracy());
        // Vertical accuracy is available from API 26; older devices store -1.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newFormField.setFieldGpsVAcc(newLocation.getVerticalAccuracyMeters());
        } else {
            newFormField.setFieldGpsVAcc(-1.0);
        }
        newFormField.setFieldGpsAlt(newLocation.getAltitude());
        newFormField.setUploadPending(true);
        newFormField.setEditedSinceSync(true);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        formFieldsByKey.put(newFormField.getDefFieldConfigId(), newFormField);
    }

    private void commitListSelection(WelsaZaField formField) {
        // Items are joined with two spaces and the trailing pair removed, so A and B give "A  B".
        // The list must not be empty; toggleListItem calls this just after adding an item.
        StringBuilder builder = new StringBuilder();
        List<FieldListItem> list = listItems.get(formField.getWelsaZaId());
        if (list != null) {
            for (FieldListItem item : list) {
                builder.append(item.getItemText());
                builder.append("  ");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
            formField.setFieldListAsString(builder.toString());
            formField.setEditedSinceSync(true);
            welsaZa.setStateHasBeenEditedSinceSync(true);
            setHasChanges(true);
            formFieldsByKey.put(formField.getDefFieldConfigId(), formField);
        }
    }

    private void showReminderDialog() {
        // The dialog opens with this form's stored reminder, if any, so it can be edited or
        // deleted.
        RegistryNotification notification = database.getReminderItem(welsaZa.getFormId());
        DialogFragment dialogFragment = ReminderFragment.newInstance(notification);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogThemeWithTitle);
        dialogFragment.show(getSupportFragmentManager(), "reminderDialog");
    }

    private void notifyFormFragmentField(WelsaZaField formField, int position) {
        // Pending commits run first so that an info tab just popped back is the one found. A null
        // field clears the value shown in the row at position.
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(WelsaZaInformationFragment.class)) {
            WelsaZaInformationFragment welsaZaInformationFragment = (WelsaZaInformationFragment) fragment;
            if (welsaZaInformationFragment.getAdapter() != null) {
                welsaZaInformationFragment.getAdapter().updateValue(formField, position);
            }
        }
    }

    private String replaceLocationPlaceholder(String item, String commentValue, String locationFieldName) {
        // Replaces the first occurrence only: "Room [*locB]" with location part B "12" gives "Room
        // 12". Without a location, the placeholder becomes an empty string.
        int start = commentValue.indexOf(item);
        int end = item.length() + start;
        if (start != -1) {
            SnagLocation loc = getLocation();
            String replacement = "";
            if (loc != null) {
                if (locationFieldName.equals("locationA")) {
                    replacement = loc.getLocationA();
                } else if (locationFieldName.contains("locationB")) {
                    replacement = loc.getLocationB();
                } else if (locationFieldName.contains("locationC")) {
                    replacement = loc.getLocationC();
                } else if (locationFieldName.contains("locationD")) {
                    replacement = loc.getLocationD();
                }
            }
            commentValue = FieldTypes.replaceRange(start, end, commentValue, replacement);
        }
        return commentValue;
    }

    private void saveFormLocation(long formId) {
        // With no stored row, a location is inserted from selectedLocation and floorplanConfig. A
        // stored row is updated only when a new location was picked in this session.
        if (existingFormLocation == null) {
            long newRowId = database.insertWelsaZaLocation(formId, selectedLocation, floorplanConfig);
            AppLog.logEvent(TAG, "success at adding registry Form Location = " + newRowId);
        } else if (newFormLocation != null) {
            long newRowId = database.updateWelsaZaLocation(formId, newFormLocation, floorplanConfig);
            AppLog.logEvent(TAG, "success at UPDATE registry Form Location = " + newRowId);
        }
    }

    private SnagLocation parseLocationQr(String rawCode) {
        SnagLocation snagLocation = null;
        try {
            // The QR text is parsed as a property list dictionary, and the keys loc1 to loc4 map
            // to location parts A to D. Any parse failure or missing key is caught and gives null,
            // as does a location not found in the project.
            com.dd.plist.NSDictionary code = (com.dd.plist.NSDictionary) com.dd.plist.PropertyListParser.parse(new ByteArrayInputStream(rawCode.getBytes(StandardCharsets.UTF_8)));
            String projectId = code.objectForKey("projectId").toString();
            String locationA = code.objectForKey("loc1").toString();
            String locationB = code.objectForKey("loc2").toString();
            String locationC = code.objectForKey("loc3").toString();
            String locationD = code.objectForKey("loc4").toString();
            snagLocation = database.findLookupLocationItem(projectId, locationA, locationB, locationC, locationD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snagLocation;
    }

    @Override
    public void showEditActionsPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.menu_edit_registry_popup);
        // The popup offers help documents and reminders; any other item is left unhandled.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_help_documents:
                    showHelpList();
                    return true;
                case R.id.menu_set_reminder:
                    showReminderDialog();
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }

    private void confirmDeleteForm() {
        String title = "Confirm Deletion";
        String message = "Are you sure you want to delete this form?";
        // Deletion only follows the positive button; any other dismissal keeps the form.
        DialogHelper.showYesNo(this, title, message, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteFormAndExit();
            }
        });
    }

    private void placePinpoint() {
        float x;
        float y;
        // A set pinpoint is scaled back to pixels, so 0.25 on a 2000-pixel-wide image gives x 500.
        // Otherwise the selected location's own point is drawn, which needs a selected location.
        // Drawing happens only while the plan screen and its view exist.
        if (pinpointX != -1 && pinpointY != -1) {
            x = (float) pinpointX * (float) floorplanHeight;
            y = (float) pinpointY * (float) floorplanWidth;
        } else {
            x = selectedLocation.getX();
            y = selectedLocation.getY();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().equals(ViewPlanFragment.class)) {
            ViewPlanFragment planFragment = ((ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            if (planFragment != null) {
                SnagPlanView planView = planFragment.getPlanView();
                if (planView != null) {
                    planView.addTag(new PointF(x, y), null, "", "", "Pinpoint", null, welsaZa.getProjectId());
                    pinpointPoint = new PointF(x, y);
                }
            }
        }
    }

    /**
     * Marks up the whole plan. It returns on REQUEST_VR_IMAGE and refreshes the current tab.
     */
    private void openPlanSketchEditor(WelsaZaField field, String floorplanId) {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("FLOORPLAN_ID", floorplanId);
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        intent.putExtra("PLAN", true);
        intent.putExtra("IS_ENTIRE_PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("LOCATION", intentLocation);
        intent.putExtra("REGISTRY_FORM", welsaZa);
        if (field != null) {
            intent.putExtra("FIELD_ID", getFieldId(field));
        }
        startActivityForResult(intent, REQUEST_VR_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPlanSketchFragment(WelsaZaField field, String floorplanId) {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("FLOORPLAN_ID", floorplanId);
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        intent.putExtra("PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getCurrentLocation());
        intent.putExtra("LOCATION", intentLocation);
        intent.putExtra("REGISTRY_FORM", welsaZa);
        if (field != null) {
            intent.putExtra("FIELD_ID", getFieldId(field));
        }
        startActivityForResult(intent, REQUEST_VR_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void saveForm() {
        if (welsaZa.isHasBeenEdited()) {
            // A new form gets its row id first, then every staged field is inserted under that id.
            long newRowId = database.insertWelsaZa(welsaZa);
            welsaZa.setRowId(newRowId);
            if (selectedLocation != null) {
                saveFormLocation(newRowId);
            }
            for (WelsaZaField formField : formFieldsByKey.values()) {
                int fieldType = FieldTypes.typeIdFromName(formField.getTypeOfField());
                saveFormField(newRowId, formField, fieldType);
            }
        } else {
            database.updateWelsaZa(welsaZa);
            if (selectedLocation != null) {
                saveFormLocation(welsaZa.getRowId());
            }
            // For a saved form, pending fields are inserted, edited fields updated, and unchanged
            // fields skipped.
            for (WelsaZaField formField : formFieldsByKey.values()) {
                int fieldType = FieldTypes.typeIdFromName(formField.getTypeOfField());
                if (formField.isUploadPending()) {
                    saveFormField(welsaZa.getRowId(), formField, fieldType);
                } else if (formField.isEditedSinceSync()) {
                    saveFieldExtras(formField, fieldType);
                }
            }
        }
        // Runs after the rows exist, on all string fields including hidden ones, so derived values
        // such as the project name are written even for fields the user never sees.
        applySpecialStringFields();
        // Without a location the user must acknowledge before leaving; dismissing the dialog any
        // other way keeps the activity open.
        if (selectedLocation == null) {
            DialogHelper.showConfirm(this, getString(R.string.form_created), getString(R.string.form_created_no_location_message), (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (launchedWithoutLocation) {
                        closeActivity();
                    } else {
                        navigateToHome();
                    }
                }
            });
        } else {
            if (launchedWithoutLocation) {
                closeActivity();
            } else {
                navigateToHome();
            }
        }
    }

    private void saveFormField(long formId, WelsaZaField formField, int typeId) {
        // The field row is inserted first, then its extras by type: 15 inserts each staged list
        // item, 13 the signee name, and 11 the selected package.
        long fieldId = database.insertWelsaZaField(formId, formField);
        switch (typeId) {
            case 15:
                List<FieldListItem> items = listItems.get(formField.getWelsaZaId());
                if (items != null) {
                    for (FieldListItem item : items) {
                        database.insertWelsaZaFieldListItem(fieldId, item);
                    }
                }
                break;
            case 13:
                database.insertWelsaZaSignee(formId, fieldId, signeeName);
                break;
            case 11:
                long packageId = database.insertFormPackage(formId, fieldId, plan);
                AppLog.logEvent(TAG, "Add Form Field Success = Package " + packageId);
                break;
        }
    }

    private void saveFieldExtras(WelsaZaField formField, int typeId) {
        database.updateWelsaZaField(formField);
        List<FieldListItem> list;
        switch (typeId) {
            case 15:
                list = new ArrayList<>();
                // Compares the stored items with the edited ones using FieldListItem.equals.
                // Originals A and B with edited B and C keep B, delete A and insert C. removeAll
                // changes the cached lists in place.
                List<FieldListItem> origins = originalListItems.get(formField.getWelsaZaId());
                List<FieldListItem> editedItems = listItems.get(formField.getWelsaZaId());
                if (origins != null) {
                    for (FieldListItem origin : origins) {
                        if (editedItems != null && editedItems.contains(origin)) {
                            list.add(origin);
                        }
                    }
                    origins.removeAll(list);
                    for (FieldListItem item1 : origins) {
                        database.deleteWelsaZaFieldListItem(item1);
                    }
                }
                if (editedItems != null) {
                    editedItems.removeAll(list);
                    for (FieldListItem item : editedItems) {
                        database.insertWelsaZaFieldListItem(formField.getWelsaZaId(), item);
                    }
                }
                break;
            case 13:
                if (signee != null) {
                    database.updateSigneeName(signee, signeeName);
                }
                break;
            case 11:
                if (planRef != null && plan != null) {
                    database.updateWelsaZaPackage(planRef, plan);
                }
                break;
        }
    }

    private void applySpecialStringFields() {
        for (ConfigField field : configFields) {
            if (field.getType().equals("string")) {
                // A string field with a valueFromFieldId property takes its value from that
                // source: special_projectName takes the project name, and any other source is
                // passed to syncRelatedEntry.
                String defaultValue = findFieldProperty(field, "valueFromFieldId");
                if (defaultValue != null) {
                    if (defaultValue.equals("special_projectName")) {
                        Project project = database.getProjectByProjectId(registry.getProjectId());
                        if (project != null) {
                            welsaZa.syncEntry(this, project.getProjectName(), field.getFieldId());
                        }
                    } else {
                        welsaZa.syncRelatedEntry(this, defaultValue, field.getFieldId());
                    }
                }
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    private void applyStringDefaults() {
        // Only string fields with a default are reapplied, and they overwrite any text typed
        // before the location was chosen.
        for (ConfigField field : configFields) {
            int fieldType = FieldTypes.typeIdFromName(field.getType());
            if (fieldType == 6) {
                if (field.getDefaultValue() != null) {
                    applyLocationDefault(field, fieldType);
                }
            }
        }
    }

    private void applyLocationDefault(ConfigField field, int fieldTypeId) {
        String newValue = field.getDefaultValue();
        newValue = replaceLocationPlaceholder("[*locA]", newValue, "locationA");
        newValue = replaceLocationPlaceholder("[*locB]", newValue, "locationB");
        newValue = replaceLocationPlaceholder("[*locC]", newValue, "locationC");
        newValue = replaceLocationPlaceholder("[*locD]", newValue, "locationD");
        if (formFieldsByKey != null && formFieldsByKey.containsKey(field.getFieldId())) {
            WelsaZaField formField = formFieldsByKey.get(field.getFieldId());
            if (formField != null) {
                updateFormField(formField, fieldTypeId, newValue);
            }
        } else {
            addNewFormField(field, fieldTypeId, newValue);
        }
    }

    private void sortFieldsForDisplay() {
        // The leading page-0 fields come first, then the last field with page 9999 and type 19
        // found from the end, then the rest. Pages 0, 0, 1, 2 and 9999 become 0, 0, 9999, 1, 2.
        // Index 0 of the remaining list is never examined by the backward scan.
        List<ConfigField> sectionFields = new ArrayList<>();
        for (ConfigField field : visibleConfigFields) {
            if (field.getPageNumber() != 0) {
                break;
            } else {
                sectionFields.add(field);
            }
        }
        visibleConfigFields.removeAll(sectionFields);
        for (int i = visibleConfigFields.size() - 1; i > 0; --i) {
            ConfigField field = visibleConfigFields.get(i);
            int fieldType = FieldTypes.typeIdFromName(field.getType());
            if (field.getPageNumber() == 9999 && fieldType == 19) {
                sectionFields.add(field);
                break;
            }
        }
        visibleConfigFields.removeAll(sectionFields);
        sectionFields.addAll(visibleConfigFields);
        visibleConfigFields = sectionFields;
    }

    private void validateDefaultValues() {
        // Runs for new forms only and seeds each configured default, collecting invalid defaults
        // into one message.
        StringBuilder errors2 = new StringBuilder();
        for (ConfigField field : configFields) {
            int fieldType = FieldTypes.typeIdFromName(field.getType());
            boolean invalid;
            StringBuilder message;
            Date d;
            switch (fieldType) {
                case 7:
                    if (field.getDefaultValue() != null) {
                        invalid = false;
                        message = new StringBuilder();
                        if (field.getTitle() != null) {
                            message.append("Field ").append(field.getTitle());
                        } else {
                            message.append("A Field");
                        }
                        message.append(" has invalid default value:");
                        try {
                            // Integer defaults must parse; a failure is reported, a success is
                            // staged. Decimal defaults below work the same way.
                            addNewFormField(field, fieldType, Integer.parseInt(field.getDefaultValue()));
                        } catch (NumberFormatException e) {
                            invalid = true;
                            message.append("\n- ").append(field.getDefaultValue());
                        }

                        if (invalid) {
                            if (errors2.length() > 0) {
                                errors2.append("\n\n").append(message);
                            } else {
                                errors2.append(message);
                            }
                        }
                    }
                    break;
                case 8:
                    if (field.getDefaultValue() != null) {
                        invalid = false;
                        message = new StringBuilder();
                        if (field.getTitle() != null) {
                            message.append("Field ").append(field.getTitle());
                        } else {
                            message.append("A Field");
                        }
                        message.append(" has invalid default value:");
                        try {
                            addNewFormField(field, fieldType, Double.parseDouble(field.getDefaultValue()));
                        } catch (NumberFormatException e) {
                            invalid = true;
                            message.append("\n- ").append(field.getDefaultValue());
                        }

                        if (invalid) {
                            if (errors2.length() > 0) {
                                errors2.append("\n\n").append(message);
                            } else {
                                errors2.append(message);
                            }
                        }
                    }
                    break;
                case 15:
                    if (field.getDefaultValue() != null) {
                        invalid = false;
                        message = new StringBuilder();
                        if (field.getTitle() != null) {
                            message.append("Field ").append(field.getTitle());
                        } else {
                            message.append("A Field");
                        }
                        message.append(" has invalid default value(s):");
                        // List defaults are separated by semicolons, and each must match an item
                        // text of the field. Each match becomes a list field through
                        // createListField, and each mismatch is reported.
                        String[] selectedValues = field.getDefaultValue().split(";");
                        List<RegistryFieldItem> fieldItems = getFieldListItems(field.getId());
                        for (String selectedValue : selectedValues) {
                            boolean isValid = false;
                            for (RegistryFieldItem fieldItem : fieldItems) {
                                if (fieldItem.getItemText().equals(selectedValue)) {
                                    isValid = true;
                                    break;
                                }
                            }
                            if (!isValid) {
                                message.append("\n- ").append(selectedValue);
                                invalid = true;
                            } else {
                                createListField(field, selectedValue);
                            }
                        }

                        if (invalid) {
                            if (errors2.length() > 0) {
                                errors2.append("\n\n").append(message);
                            } else {
                                errors2.append(message);
                            }
                        }
                    }
                    break;
                case 18:
                    if (field.getDefaultValue() != null) {
                        // A boolean default of "2" stages true; any other value stages false.
                        addNewFormField(field, fieldType, field.getDefaultValue().equals("2"));
                    }
                    break;
                case 13:
                    // Signee fields take the session's last signee for the project, which
                    // onSigneeSelected then stages.
                    if (userSession.getSnaggedBy(registry.getProjectId()) != null && signee == null) {
                        signature = database.getSigneeByName(registry.getProjectId(), userSession.getSnaggedBy(registry.getProjectId()));
                        if (signature != null) {
                            onSigneeSelected(signature);
                        }
                    }
                    break;
                case 6:
                    if (field.getDefaultValue() != null) {
                        applyLocationDefault(field, fieldType);
                    }
                    break;

                case 1:
                    if (field.getDefaultValue() != null) {
                        invalid = false;
                        message = new StringBuilder();
                        if (field.getTitle() != null) {
                            message.append("Field ").append(field.getTitle());
                        } else {
                            message.append("A Field");
                        }
                        message.append(" has invalid default value:");

                        // The date defaults set the same state the pickers do, because
                        // createDateField reads it. A default of now stores the current moment.
                        dateConfigField = field;
                        dateFormField = null;

                        dateFieldType = "date";
                        String defaultValue = field.getDefaultValue();
                        if (field.getDefaultValue().equals("now")) {
                            createDateField(new Date());
                        } else {

                            // A dd/MM/yyyy default takes the current hour, minute and second.
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                d = df.parse(defaultValue);
                                Calendar calendar = Calendar.getInstance();
                                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                                int minutes = calendar.get(Calendar.MINUTE);
                                int seconds = calendar.get(Calendar.SECOND);
                                calendar.setTime(d);
                                calendar.set(Calendar.HOUR_OF_DAY, hours);
                                calendar.set(Calendar.MINUTE, minutes);
                                calendar.set(Calendar.SECOND, seconds);
                                d = calendar.getTime();
                                createDateField(d);
                            } catch (ParseException e) {
                                invalid = true;
                                message.append("\n- ").append(defaultValue);
                            }
                            if (invalid) {
                                if (errors2.length() > 0) {
                                    errors2.append("\n\n").append(message);
                                } else {
                                    errors2.append(message);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (field.getDefaultValue() != null) {
                        invalid = false;
                        message = new StringBuilder();
                        if (field.getTitle() != null) {
                            message.append("Field ").append(field.getTitle());
                        } else {
                            message.append("A Field");
                        }
                        message.append(" has invalid default value:");

                        dateConfigField = field;
                        dateFormField = null;

                        dateFieldType = "time";
                        String defaultValue = field.getDefaultValue();
                        if (field.getDefaultValue().equals("now")) {
                            createDateField(new Date());
                        } else {

                            // An HH:mm default is moved onto today's date, so 14:30 becomes today
                            // at 14:30:00.
                            DateFormat df = new SimpleDateFormat("HH:mm");
                            try {
                                d = df.parse(defaultValue);
                                Calendar calendar = Calendar.getInstance();
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                calendar.setTime(d);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.YEAR, year);
                                d = calendar.getTime();
                                createDateField(d);
                            } catch (ParseException e) {
                                invalid = true;
                                message.append("\n- ").append(defaultValue);
                            }
                            if (invalid) {
                                if (errors2.length() > 0) {
                                    errors2.append("\n\n").append(message);
                                } else {
                                    errors2.append(message);
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    if (field.getDefaultValue() != null) {
                        invalid = false;
                        message = new StringBuilder();
                        if (field.getTitle() != null) {
                            message.append("Field ").append(field.getTitle());
                        } else {
                            message.append("A Field");
                        }
                        message.append(" has invalid default value:");
                        dateConfigField = field;
                        dateFormField = null;
                        dateFieldType = "datetime";
                        String defaultValue = field.getDefaultValue();
                        if (field.getDefaultValue().equals("now")) {
                            createDateField(new Date());
                        } else {
                            // A datetime default is stored exactly as parsed, down to the minute.
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            try {
                                d = df.parse(defaultValue);
                                createDateField(d);
                            } catch (ParseException e) {
                                invalid = true;
                                message.append("\n- ").append(defaultValue);
                            }
                            if (invalid) {
                                if (errors2.length() > 0) {
                                    errors2.append("\n\n").append(message);
                                } else {
                                    errors2.append(message);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // All problems are shown together in one dialog; valid defaults are staged either way.
        if (errors2.length() > 0) {
            DialogHelper.showMessage(this, getString(R.string.configuration_error), getString(R.string.configuration_error_text, errors2.toString()));
        }
    }


    private void deleteFormAndExit() {
        // For forms not yet uploaded, the image file of each staged signature field is deleted.
        if (!welsaZa.isHasBeenUploaded()) {
            if (formFieldsByKey != null) {
                for (WelsaZaField formField : formFieldsByKey.values()) {
                    if (formField.getTypeOfField().equals("signature")) {
                        WelsaZa welsaZa = getWelsaZa();
                        File signatureFile = formField.getSignatureFile(this, welsaZa.getProjectId(), welsaZa.getRegistryTypeId(), welsaZa.getFormId());
                        if (signatureFile.exists()) {
                            boolean isDeleted = signatureFile.delete();
                            AppLog.logEvent(TAG, "Signature File Deleted : " + isDeleted);
                        }
                    }
                }
            }
        }
        // Files and comments not yet uploaded are deleted before the form row itself.
        database.deleteWelsaZaFiles2(database.getUnuploadedWelsaZaFiles(welsaZa.getProjectId(), welsaZa.getRegistryConfigId(), welsaZa.getFormId()));
        database.deleteWelsaZaComments(database.getUnuploadedWelsaZaComments(welsaZa.getProjectId(), welsaZa.getRegistryConfigId(), welsaZa.getFormId()));
        database.deleteWelsaZa(welsaZa);
        if (launchedWithoutLocation) {
            closeActivity();
        } else {
            navigateToHome();
        }
    }

    private void applyPendingChanges() {
        // Replays each recorded toggle against listItems. A text ticked and then unticked appears
        // twice, is added and then removed, and so nets out.
        for (String fileTitle : pendingKeys) {
            toggleListItem(listConfigField, listFormField, fileTitle, listFieldPosition);
        }
    }

    private void applyPendingChangesOnBack() {
        for (String fileTitle : pendingKeys) {
            toggleListItem(listConfigField, listFormField, fileTitle, listFieldPosition);
        }
    }

    private void handleBackNavigation() {
        // New forms always ask before leaving. Saved forms ask only when something changed.
        if (welsaZa.isHasBeenEdited()) {
            confirmCancelEdit();
        } else if (hasChanges()) {
            confirmCancelEdit();
        } else {
            navigateToHome();
        }
    }

    private void hideProgressAndRefresh() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        refreshCurrentFragment();
    }

    private void confirmCancelEdit() {
        String title = "Cancel";
        String message = "There are unsaved changes, are you sure you want to cancel editing (changes will be lost)?";
        DialogHelper.showTwoButtonDialog(this, title, message, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // An unsaved new form is deleted on cancel. A saved form not yet uploaded just
                // leaves. An uploaded form with changes first drops the attachments of its pending
                // fields.
                if (!welsaZa.isHasBeenUploaded()) {
                    if (welsaZa.isHasBeenEdited()) {
                        deleteFormAndExit();
                    } else {
                        navigateToHome();
                    }
                } else {
                    if (hasChanges || welsaZa.isStateHasBeenEditedSinceSync()) {
                        for (WelsaZaField formField : formFieldsByKey.values()) {
                            if (formField.isUploadPending()) {
                                List<Attachment> pendingAttachments = loadAttachments(getFieldId(formField));
                                database.deleteWelsaZaFiles(pendingAttachments);
                            }
                        }
                        navigateToHome();
                    } else {
                        navigateToHome();
                    }
                }
            }
        }, "Yes", "No");
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same fade is used in both directions, and each screen goes onto the back stack so
        // that back or up returns to the screen before it.
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void refreshCurrentFragment() {
        // Pending commits run first so the screen just shown is refreshed. Only the two tab
        // screens refresh.
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment.getClass().equals(WelsaZaInformationFragment.class)) {
                ((WelsaZaInformationFragment) fragment).updateUi();
            } else if (fragment.getClass().equals(RegistryCommentsFragment.class)) {
                ((RegistryCommentsFragment) fragment).refreshLists();
            }
        }
    }

    private Object getFieldValue(ConfigField field) {
        // Date, time, datetime, type 14 and boolean fields return the field object itself. String,
        // int and decimal fields return the scalar. Lists return their items. Anything else, or an
        // unset field, returns null for validateUserValue.
        int fieldTypeId = FieldTypes.typeIdFromName(field.getType());
        Object value = null;
        if (formFieldsByKey != null) {
            WelsaZaField formField = formFieldsByKey.get(field.getFieldId());
            if (formField != null) {
                switch (fieldTypeId) {
                    case 1:
                    case 2:
                    case 3:
                    case 14:
                    case 18:
                        value = formField;
                        break;
                    case 6:
                        value = formField.getFieldString();
                        break;
                    case 7:
                        value = formField.getFieldInt();
                        break;
                    case 8:
                        value = formField.getFieldDouble();
                        break;
                    case 15:
                        value = getListItemsForGroup(formField.getWelsaZaId());
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    private String findFieldProperty(ConfigField field, String key) {
        // Returns the first non-null value for the key, or null when the field has no entries or
        // no such key.
        if (configEntries.containsKey(field.getId())) {
            List<ConfigEntry> entries = configEntries.get(field.getId());
            if (entries != null) {
                for (ConfigEntry entry : entries) {
                    if (entry.getKey().equals(key)) {
                        if (entry.getValue() != null) {
                            return entry.getValue();
                        }
                    }
                }
            }
        }
        return null;
    }

    private void createNewForm() {
        // Needs registry, which onCreate reads first. The local id and the hasBeenEdited flag mark
        // the form as unsaved, the state starts open, and the plan position starts at -1.
        welsaZa = new WelsaZa();
        welsaZa.setCreatedBy(userSession.getUsername());
        welsaZa.setCreatedDate(new Date());
        welsaZa.setCurrentStep(1);
        welsaZa.setFormId(generateLocalId());
        welsaZa.setHasBeenUploaded(false);
        welsaZa.setVisibleToUser(true);
        welsaZa.setHasBeenEdited(true);
        welsaZa.setProjectId(registry.getProjectId());
        welsaZa.setRegistryConfigId(registry.getRegistryId());
        welsaZa.setRegistryTypeId(registry.getRegistryTypeId());
        welsaZa.setState("open");
        welsaZa.setPlanX(-1);
        welsaZa.setPlanY(-1);
        welsaZa.setStateHasBeenEditedSinceSync(true);
        setHasChanges(true);
        welsaZa.setHasBeenEdited(true);
    }

    private List<Attachment> getFieldAttachments(ConfigField configField) {
        // Only a staged field can own attachments here; any other field gives an empty list.
        List<Attachment> attachments = new ArrayList<>();
        if (formFieldsByKey != null && formFieldsByKey.containsKey(configField.getFieldId())) {
            WelsaZaField formField = formFieldsByKey.get(configField.getFieldId());
            if (formField != null) {
                String fieldId = getFieldId(formField);
                attachments = loadAttachments(fieldId);
            }
        }
        return attachments;
    }

    private String collectValidationErrors() {
        StringBuilder validationErrors = new StringBuilder();
        for (ConfigField field : visibleConfigFields) {
            Object value = getFieldValue(field);
            List<Attachment> attachments = getFieldAttachments(field);
            // Each field validates its own value and attachments, and any non-empty message is
            // listed.
            String labelErrors = field.validateUserValue(this, value, attachments, true);
            if (labelErrors != null && labelErrors.length() > 0) {
                validationErrors.append("\n- ").append(labelErrors);
            }
        }
        // A mandatory pinpoint is required only before upload. When no location has been chosen
        // either, a second hint is added.
        if (!welsaZa.isHasBeenUploaded() && registry.isMandatoryPinpoint() && (pinpointX == -1 && pinpointY == -1)) {
            validationErrors.append("\n- You are required to set a Pinpoint Location for this EForm.\n");
            if (selectedLocation == null) {
                validationErrors.append("Please select an EForm Location and then set a Pinpoint Location\n");
            }
        }
        if (validationErrors.length() > 0) {
            return validationErrors.toString();
        }
        return null;
    }

    private String getUserDisplayName() {
        // Returns the username, followed by the full name in parentheses when it is known.
        String displayName = userSession.getUsername();
        if (userSession.getCurrentUserFullName() != null) {
            displayName += " (" + userSession.getCurrentUserFullName() + ")";
        }
        return displayName;
    }

    private void sendReminderEmail(String message, Date date) {
        // An email is built only when the user has an address configured; otherwise a dialog
        // explains the missing address.
        if (userSession.getCurrentUserEmailAddress() != null && userSession.getCurrentUserEmailAddress().length() > 0) {
            com.dd.plist.NSDictionary messageBody = ReminderEmail.buildReminderRequest(this, welsaZa.getProjectId(), welsaZa.getFormId(), registry.getTitle(), registry.getTitleShort(), message, date);
            ReminderEmailTask task = new ReminderEmailTask(this, this, messageBody);
            task.execute();
        } else {
            DialogHelper.showMessage(this, "Error", "Unable to set email reminder as no email address has been configured for this user. Please set up your email address in Snagmaster");
        }
    }

    private String generateLocalId() {
        // Builds the id from the current time in milliseconds, for example x-local- followed by
        // the millis.
        return "x-local-" + System.currentTimeMillis();
    }

    @Override
    public String getStampLabel() {
        return getCurrentLocation();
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

    @Override
    public void onManagerClick() {
        // Reopens the signee picker at the row last recorded in pendingFormPosition.
        openNamePicker(pendingFormPosition);
    }

    @Override
    public void openSigneePicker() {
        openNamePicker(pendingFormPosition);
    }

    @Override
    public CostCode getSelectedSubcontractor() {
        return getSelectedTradePackage();
    }

    @Override
    public void onSubcontractorSelected(CostCode subcontractor) {
        onTradePackageSelected(subcontractor);
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = menuItem -> {
        // Each tab tap builds a new fragment and pushes it onto the back stack. An unknown item
        // reuses currentFragment.
        final int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.navigation_form_information_edit:
                currentFragment = new WelsaZaInformationFragment();
                break;
            case R.id.navigation_form_comments_files_edit:
                currentFragment = new RegistryCommentsFragment();
                break;
        }

        // Replace fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fragment_container, currentFragment).addToBackStack(null).commit();
        return true;
    };

}
