/*
 * Shows one saved project e-form in four bottom-navigation tabs. Each tab switch or return from a
 * child screen builds a new fragment. That fragment pulls its data back through the listener
 * methods here, which read the local RegistryDatabase or the WelsaZa passed in the intent. Child
 * screens are started through startChild with the form's identity extras, and returning from them
 * rebuilds the visible tab. The busy flag is set while a PDF or email task runs and is cleared by
 * the task callbacks, so form actions are refused in between.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dd.plist.NSDictionary;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.attachments.RegistryCommentsFragment;
import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.form.network.EmailFormTask;
import app.form.network.FileDownloadTask;
import app.form.network.RegistryPdfTask;
import app.imagestore.ImageStoreManager;
import app.listeners.ExportListener;
import app.listeners.FlagListener;
import app.listeners.IntentListener;
import app.listeners.RecordView;
import app.listeners.ShareListener;
import app.listeners.SwitchView;
import app.model.Attachment;
import app.model.FieldListItem;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaComment;
import app.model.WelsaZaField;
import app.model.WelsaZaPackage;
import app.qr.QrScanFragment;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import app.registry4.FormActionsDialogFragment;
import app.registry4.RegistryDetailsFragment;
import app.registry4.RegistryEmailFragment;
import app.registry4.WelsaZaInfoFragment;
import app.util.NetworkUtils;
import app.util.RegistryEmailMessagesLegacy;
import app.prefs.SessionPreferences;
import base.HostActivity;
import model2.CostCode;
import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeformcomment.WelsaZaCommentActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.viewregistryformsongpsmap.WelsaZaLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.VrImageViewActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;

/**
 * Shows one project e-form (REGISTRY_FORM of REGISTRY) read-only in four tabs: its fields, its
 * comments and files, its details, and the email/PDF page. Images can still be added to an open
 * form; the form actions edit it or show its PDF from the server.
 */
public class ViewWelsaZaActivity extends HostActivity implements ExportListener, RecordView, ShareListener,
        IntentListener, FlagListener, SwitchView {

    /**
     * Returning from the editor with this code always closes this screen, whatever result the
     * editor gave.
     */
    private static final int REQUEST_EDIT = 1;
    /**
     * All other child screens use this code, and returning from them only rebuilds the current
     * tab.
     */
    private static final int REQUEST_CHILD = 2;

    /**
     * Every listener method queries this database on each call, so tabs always show the stored
     * state rather than a cached copy.
     */
    private RegistryDatabase database;
    private String projectId;
    private RegistryDefinition registry;
    private WelsaZa welsaZa;
    /**
     * The location the form was opened at, used as the plan location when the form has none of its
     * own stored.
     */
    private SnagLocation location;
    private String longTitle;
    /**
     * True from the start of a PDF or email task until openFile, onUnsupportedFileType, onError or
     * onComplete clears it; onActionSelected refuses all actions while it is set.
     */
    private boolean busy;
    /**
     * Kept on the activity so that a freshly built tab fragment can tell the hint was already
     * shown.
     */
    private boolean zoomHintShown;
    /**
     * The email draft lives here rather than in the email fragment, so edits survive switching
     * tabs, which discards that fragment.
     */
    private String emailAddresses;
    private String emailSubject;
    private String emailMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The form, registry and location come in as serialized extras; the registry is
        // dereferenced just below for the title, so it must be present.
        projectId = intent.getStringExtra("PROJECT_ID");
        registry = (RegistryDefinition) intent.getSerializableExtra("REGISTRY");
        welsaZa = (WelsaZa) intent.getSerializableExtra("REGISTRY_FORM");
        location = (SnagLocation) intent.getSerializableExtra("LOCATION");
        longTitle = intent.getStringExtra("LONG_TITLE");
        database = new RegistryDatabase(this);
        // Addresses start empty, while the subject and message are prefilled from the form and
        // registry as for a PDF email.
        emailAddresses = "";
        emailSubject = RegistryEmailMessagesLegacy.getEmailSubject(this, welsaZa, registry,
                RegistryEmailMessagesLegacy.MessageType.RegistryEmailDistributionMessageTypeEmailPdf);
        emailMessage = RegistryEmailMessagesLegacy.getEmailMessageText(this, welsaZa, registry,
                RegistryEmailMessagesLegacy.MessageType.RegistryEmailDistributionMessageTypeEmailPdf);

        setContentView(R.layout.activity_view_registry_form);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(registry.getTitle());
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // After recreation the fragment manager restores the previous tab itself, so the
        // information tab is only added on a first start.
        if (savedInstanceState == null) {
            showTab(R.id.navigation_form_information);
        }
    }

    /**
     * Any id other than the three checked ones, including the information tab id, falls back to
     * the form information fragment.
     */
    private void showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_form_comments_files) {
            fragment = new RegistryCommentsFragment();
        } else if (itemId == R.id.navigation_form_details) {
            fragment = new RegistryDetailsFragment();
        } else if (itemId == R.id.navigation_form_email) {
            fragment = new RegistryEmailFragment();
        } else {
            fragment = new WelsaZaInfoFragment();
        }
        // commitNow applies the replacement synchronously, so the new fragment exists once this
        // returns; each call creates a fresh fragment that reloads its data.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /** After a child screen the visible tab is built again from the database. */
    private void refreshTab() {
        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Rebuilds whichever tab is selected, so a refresh never changes the visible tab.
        showTab(navigation.getSelectedItemId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_registry_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_form_actions) {
            // The dialog's tag is looked up again in onActionSelected to dismiss it.
            new FormActionsDialogFragment().show(getSupportFragmentManager(), "formActionsDialog");
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            // Uses the reverse of the slide animation used when screens are opened.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The back-slide animation runs on every return, for both request codes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (requestCode == REQUEST_EDIT) {
            // The form was saved or deleted: the list reloads it.
            setResult(RESULT_OK, new Intent().putExtra("IS_USER_DONE", false));
            finish();
        } else {
            // Covers REQUEST_CHILD and any other code: comments, images or sketches added by the
            // child appear once the tab is rebuilt.
            refreshTab();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog");
        // The camera starts only for request code 0, when the first permission was granted and the
        // scanner fragment is still attached under its tag.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && fragment instanceof QrScanFragment) {
            ((QrScanFragment) fragment).startCamera();
        }
    }

    /**
     * Every child screen receives the whole form plus its form, registry type and project ids,
     * taken from the form itself rather than from this activity's intent.
     */
    private void startChild(Intent intent) {
        intent.putExtra("REGISTRY_FORM", welsaZa);
        intent.putExtra("FORM_ID", welsaZa.getFormId());
        intent.putExtra("REGISTRY_TYPE_ID", welsaZa.getRegistryTypeId());
        intent.putExtra("PROJECT_ID", welsaZa.getProjectId());
        // REQUEST_CHILD makes onActivityResult rebuild the tab instead of finishing.
        startActivityForResult(intent, REQUEST_CHILD);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * With a null field no FIELD_ID extra is set; otherwise the id is the one
     * getAssignedChecklistItem picks.
     */
    private Intent withField(Intent intent, WelsaZaField field) {
        if (field != null) {
            intent.putExtra("FIELD_ID", getAssignedChecklistItem(field));
        }
        return intent;
    }

    /**
     * Each database row maps keys to attachments, and this collects every non-null attachment
     * stored under the given key. Field files use "__attachments__" plus the field id, so field id
     * 42 gives "__attachments__42"; form-level files use "__attachments". A null row list gives an
     * empty list.
     */
    private List<Attachment> loadFiles(String key) {
        List<Attachment> files = new ArrayList<>();
        List<Map<String, Attachment>> rows = database.getWelsaZaFiles(welsaZa.getProjectId(), welsaZa.getFormId(), welsaZa.getRegistryTypeId());
        if (rows != null) {
            for (Map<String, Attachment> row : rows) {
                if (row.get(key) != null) {
                    files.add(row.get(key));
                }
            }
        }
        return files;
    }

    private WelsaZaField getGpsField() {
        // The project's GPS-capture field values come back as a map, from which this form's entry
        // is taken by its row id.
        return database.getWelsaZaFields(welsaZa.getProjectId(), "special_gpsCaptureEnabled").get(welsaZa.getRowId());
    }

    private void showPdf(boolean withPhotos) {
        // busy is set before the task starts and stays set until one of the file or error
        // callbacks clears it.
        busy = true;
        // The photos flag is sent as the string "1" or "0".
        new RegistryPdfTask(this, this, welsaZa.getProjectId(), welsaZa.getFormId(), withPhotos ? "1" : "0", 0).execute();
    }

    // <editor-fold desc="Form, details and email (ExportListener)">
    @Override
    public WelsaZa getWelsaZa() {
        return welsaZa;
    }

    /** Field files are keyed by the field's value id, or its config id while it has none. */
    @Override
    public String getAssignedChecklistItem(WelsaZaField field) {
        return field.getFieldValueId() != null ? field.getFieldValueId() : field.getDefFieldConfigId();
    }

    @Override
    public List<Attachment> getAttachments(String fieldId) {
        // The key built here must match the per-field key loadFiles looks for; see the example
        // there.
        return loadFiles("__attachments__" + fieldId);
    }

    @Override
    public List<ConfigField> getFormFields() {
        return database.getRegistryConfigFields(registry.getId());
    }

    @Override
    public Map<String, WelsaZaField> getFieldValues() {
        // Keyed by the form's local row id, not by its server form id.
        return database.getWelsaZaFields(welsaZa.getRowId());
    }

    @Override
    public List<FieldListItem> getListItems(long configId) {
        return database.getWelsaZaFieldListItems(configId);
    }

    /** The signee of the form (type 13 fields). */
    @Override
    public Object getLocationOptions() {
        return database.getFormSignee(welsaZa.getRowId());
    }

    /** The trade package of the form (type 11 fields). */
    @Override
    public Object getUserOptions() {
        // With no package row for the form this returns null, so type 11 fields get no options.
        WelsaZaPackage formPackage = database.getWelsaZaPackage(welsaZa.getRowId());
        if (formPackage == null) {
            return null;
        }
        return database.findTradePackageByCodes(welsaZa.getProjectId(), formPackage.getPackageCode(), formPackage.getSubcontractorCode());
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public String getFormId() {
        // A form not yet uploaded has no visual id, so the pending-sync string is shown in its
        // place.
        return welsaZa.isHasBeenUploaded() ? welsaZa.getVisualId() : getString(R.string.pending_sync);
    }

    @Override
    public String getRegistryName() {
        // Registry name and form name both return the registry title.
        return registry.getTitle();
    }

    @Override
    public String getFormName() {
        return registry.getTitle();
    }

    @Override
    public String getFormStatus() {
        return welsaZa.getState();
    }

    @Override
    public String getCreatedBy() {
        // Delegates to getCreatedText, so the creator line always carries the date when one is
        // stored.
        return getCreatedText();
    }

    @Override
    public String getCreatedText() {
        // Without a creation date only the creator is returned; otherwise the date follows in
        // brackets as day/month/year and 24-hour time.
        if (welsaZa.getCreatedDate() == null) {
            return welsaZa.getCreatedBy();
        }
        return welsaZa.getCreatedBy() + " (" + DateFormat.format("dd/MM/yyyy HH:mm", welsaZa.getCreatedDate()) + ")";
    }

    @Override
    public String getCurrentEditor() {
        return welsaZa.getCurrentEditorsName();
    }

    @Override
    public String getFormDetails() {
        // A dash is shown when the caller passed no LONG_TITLE.
        return longTitle != null ? longTitle : "-";
    }

    @Override
    public String getProjectName() {
        return database.getProjectByProjectId(welsaZa.getProjectId()).getProjectName();
    }

    @Override
    public boolean hasGpsLocation() {
        WelsaZaField gps = getGpsField();
        // Both coordinates must be non-zero, so a point with either latitude or longitude exactly
        // 0 counts as having no location.
        return gps != null && gps.getFieldGpsLat() != 0 && gps.getFieldGpsLon() != 0;
    }

    @Override
    public void onGpsLocationClicked() {
        // The same check as the tab uses, so a tap on an empty location does nothing.
        if (hasGpsLocation()) {
            Intent intent = new Intent(this, WelsaZaLocationsActivity.class);
            intent.putExtra("IS_REGISTRY_FORM", true);
            startChild(intent);
        }
    }

    /** The plan location stored with the form, else the one the form was opened at. */
    private SnagLocation getPlanLocation() {
        // A stored location is made of four parts, A to D, which are resolved through the
        // project's location lookup.
        FieldLocation formLocation = database.findWelsaZaLocation(welsaZa.getRowId());
        if (formLocation == null) {
            return location;
        }
        return database.findLookupLocationItem(welsaZa.getProjectId(), formLocation.getFieldLocationA(),
                formLocation.getFieldLocationB(), formLocation.getFieldLocationC(), formLocation.getFieldLocationD());
    }

    /** The plan with this form's pinpoint. */
    @Override
    public void showPinpoint() {
        SnagLocation planLocation = getPlanLocation();
        if (planLocation == null) {
            DialogHelper.showMessage(this, "No Floorplan", "This form is not associated with a plan");
            return;
        }
        Intent intent = new Intent(this, ViewPlanActivity.class);
        intent.putExtra("LOCATION", planLocation);
        intent.putExtra("FLOORPLAN", database.getFloorPlanById(planLocation.getFloorplan()));
        // The single form is copied into an ArrayList because that type is Serializable; the cast
        // selects the Serializable overload of putExtra.
        intent.putExtra("REGISTRY_FORM_FROM_LIST", (Serializable) new ArrayList<>(Collections.singletonList(welsaZa)));
        startChild(intent);
    }

    /** The email reaches the subcontractor of the form's trade package, when it has one. */
    @Override
    public String getSavedEmail() {
        WelsaZaPackage formPackage = database.getWelsaZaPackage(welsaZa.getRowId());
        // Returns the package's subcontractor code, or null when the form has no package;
        // sendFormEmail sends this code, not an address.
        return formPackage != null ? formPackage.getSubcontractorCode() : null;
    }

    @Override
    public String getEmailAddresses() {
        return emailAddresses;
    }

    @Override
    public void setEmailAddresses(String text) {
        emailAddresses = text;
    }

    @Override
    public String getEmailSubject() {
        return emailSubject;
    }

    @Override
    public void setEmailSubject(String text) {
        emailSubject = text;
    }

    @Override
    public String getEmailMessage() {
        return emailMessage;
    }

    @Override
    public void setEmailMessage(String text) {
        emailMessage = text;
    }

    @Override
    public void sendFormEmail(String addresses, String subject, String message, boolean withPhotos, boolean toSubcontractor) {
        // The request is built as a property-list dictionary with the form's ids and the draft
        // text passed in, not the stored draft fields.
        NSDictionary email = new NSDictionary();
        email.put("formId", welsaZa.getFormId());
        email.put("formTypeId", welsaZa.getRegistryTypeId());
        email.put("projectId", welsaZa.getProjectId());
        email.put("emailSubject", subject);
        email.put("emailMessage", message);
        email.put("emailAddresses", addresses);
        // The subcontractor code is only added when requested, and it comes from the form's trade
        // package through getSavedEmail.
        if (toSubcontractor) {
            email.put("emailSubcontractorCode", getSavedEmail());
        }
        email.put("sendPhotos", withPhotos);
        // The flag blocks form actions until onComplete clears it when the email task finishes.
        busy = true;
        new EmailFormTask(this, (FlagListener) this, email).execute();
    }

    /** Editing needs an open form; the PDF comes from the server, so the form must be uploaded. */
    @Override
    public List<String> getFormActions() {
        // These titles are matched by exact string in onActionSelected, so a renamed title must
        // change in both places. For example, an uploaded form in any state other than "open"
        // offers only the two PDF entries.
        List<String> actions = new ArrayList<>();
        if ("open".equals(welsaZa.getState())) {
            actions.add("Edit Form");
        }
        if (welsaZa.isHasBeenUploaded()) {
            actions.add("View PDF");
            actions.add("View PDF with Photos");
        }
        return actions;
    }

    @Override
    public void onActionSelected(String title) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("formActionsDialog");
        // The dialog is dismissed before the busy check, so a refused action still closes it.
        if (dialog instanceof FormActionsDialogFragment) {
            ((FormActionsDialogFragment) dialog).dismiss();
        }
        if (busy) {
            Toast.makeText(this, getString(R.string.cannot_perform_action), Toast.LENGTH_SHORT).show();
        } else if (title.equals("Edit Form")) {
            Intent intent = new Intent(this, EditWelsaZaActivity.class);
            intent.putExtra("PROJECT_ID", projectId);
            intent.putExtra("REGISTRY", registry);
            intent.putExtra("REGISTRY_FORM", welsaZa);
            intent.putExtra("LOCATION", location);
            // Delete is offered only for a form not yet uploaded. The editor gets this activity's
            // own project id and location, and REQUEST_EDIT makes this screen close when it
            // returns.
            intent.putExtra("HAS_DELETE_OPTION", !welsaZa.isHasBeenUploaded());
            startActivityForResult(intent, REQUEST_EDIT);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (title.equals("View PDF")) {
            showPdf(false);
        } else if (title.equals("View PDF with Photos")) {
            showPdf(true);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Comments and files (RecordView)">
    @Override
    public List<Attachment> getAttachments() {
        // Form-level files only; the per-field overload adds the field id to the key.
        return loadFiles("__attachments");
    }

    @Override
    public List<WelsaZaComment> getFormComments() {
        return database.getRegistryComments(welsaZa.getProjectId(), welsaZa.getFormId(), welsaZa.getRegistryTypeId());
    }

    @Override
    public void openComment(WelsaZaComment comment) {
        Intent intent = new Intent(this, WelsaZaCommentActivity.class);
        // With no comment the comment screen is started without a "comment" extra.
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        startChild(intent);
    }

    @Override
    public void takePhoto(ConfigField configField, WelsaZaField formField) {
        Intent intent = withField(new Intent(this, CameraActivity.class), formField);
        // PHOTO_SELFIE is only set when a config field is given; a null form field just leaves out
        // FIELD_ID.
        if (configField != null) {
            intent.putExtra("PHOTO_SELFIE", configField.isPhotoSelfie());
        }
        startChild(intent);
    }

    @Override
    public void pickFromGallery(WelsaZaField formField) {
        startChild(withField(new Intent(this, AddGalleryImageActivity.class), formField));
    }

    @Override
    public void openSketch(WelsaZaField formField) {
        startChild(withField(new Intent(this, SketchingActivity2.class), formField));
    }

    /** The whole plan of the form's location is marked up. */
    @Override
    public void markUpPlan(WelsaZaField formField) {
        SnagLocation planLocation = getPlanLocation();
        // Both a plan location and its floor plan must exist, or the user is told the plan cannot
        // be marked up.
        DrawingPlan plan = planLocation != null ? database.getFloorPlanById(planLocation.getFloorplan()) : null;
        if (plan == null) {
            DialogHelper.showMessage(this, "Cannot capture plan", "The current plan cannot be marked up as this form is not associated with a plan");
            return;
        }
        Intent intent = withField(new Intent(this, SketchingActivity2.class), formField);
        intent.putExtra("FLOORPLAN_ID", plan.getPlanId());
        intent.putExtra("PLAN", true);
        intent.putExtra("IS_ENTIRE_PLAN", true);
        intent.putExtra("LOCATION", planLocation);
        startChild(intent);
    }

    @Override
    public void openQrScannerForForm() {
        // Pending transactions are run first so a scanner added just before is found by its tag,
        // and a second tap does not add another.
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
            // The scanner is added by tag only, with no container view.
            getSupportFragmentManager().beginTransaction().add(new QrScanFragment(), "qrCodeScanningDialog").commit();
        }
    }

    /** Image type "1" is a 360 image for the VR viewer; other images open in the web view. */
    @Override
    public void onGalleryImageSelected(Attachment attachment) {
        // The screen is refused only when the image has no local file, was uploaded, and the
        // device is offline; local or not-yet-uploaded images still open offline.
        if (ImageStoreManager.getInstance(this).getImageFile(attachment) == null && attachment.isUploaded() && !NetworkUtils.isOnline(this)) {
            Toast.makeText(this, "No network connection available to load image", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the exact string "1" chooses the VR viewer, so a null image type opens the web
        // view.
        Intent intent = new Intent(this, "1".equals(attachment.getImageType()) ? VrImageViewActivity.class : WebViewActivity.class);
        intent.putExtra("IMAGE", attachment);
        if (attachment.getFieldId() != null) {
            intent.putExtra("FIELD_ID", attachment.getFieldId());
        }
        startChild(intent);
    }

    @Override
    public void downloadAttachment(Attachment attachment) {
        // The tag combines the attachment id and display name, which keeps same-named files of
        // different attachments apart. busy is not set here, so form actions stay available during
        // a download.
        String tag = attachment.getAttachmentId() + "_" + attachment.getFileDisplayName();
        new FileDownloadTask(this, this, tag, attachment.getFileUrl(), attachment.getFileSize()).execute();
    }
    // </editor-fold>

    // <editor-fold desc="PDF, downloads, email and QR scanner">
    @Override
    public void openFile(Intent intent) {
        // Called when a PDF or download is ready to open; clearing busy here ends the PDF task's
        // block.
        busy = false;
        startActivity(intent);
    }

    @Override
    public void onUnsupportedFileType(String extension) {
        busy = false;
        // The extension is shown in upper case; busy is cleared as this also ends a task.
        Toast.makeText(this, "There are no apps installed capable of opening this file (" + extension.toUpperCase() + ")", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String message) {
        // Clears busy for any failed task, so a failed PDF or email does not lock the actions.
        busy = false;
        DialogHelper.showMessage(this, "Error", message);
    }

    @Override
    public void onDownloadFinished(boolean success) {
        // Rebuilds the tab whatever the outcome, so download state shown in the files tab is
        // current.
        refreshTab();
    }

    /** The email task has finished (it shows its own result). */
    @Override
    public void onComplete(boolean success) {
        // Only clears busy; success is not used here.
        busy = false;
    }

    /** A scanned code is added to the form as a comment. */
    @Override
    public void onCodeScanned(String code) {
        SessionPreferences session = new SessionPreferences(this);
        // The comment author is the username, followed by the full name in brackets when the
        // session has one.
        String user = session.getUsername();
        if (session.getCurrentUserFullName() != null) {
            user += " (" + session.getCurrentUserFullName() + ")";
        }
        // The code is stored locally as a new comment on the form, and the rebuilt tab then shows
        // it.
        database.insertRegistryComment(welsaZa, code, user);
        refreshTab();
    }

    @Override
    public boolean isZoomHintShown() {
        return zoomHintShown;
    }

    @Override
    public void setZoomHintShown(boolean shown) {
        // Set by the tab fragment once it has shown the hint.
        zoomHintShown = shown;
    }
    // </editor-fold>
}
