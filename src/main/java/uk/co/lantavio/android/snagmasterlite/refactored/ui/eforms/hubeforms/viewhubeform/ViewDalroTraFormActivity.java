package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dd.plist.NSDictionary;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.form.network.EmailSendTask;
import app.form.network.FileDownloadTask;
import app.form.network.PdfDownloadTask2;
import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.ProjectForm;
import app.form3.Attachment;
import app.form3.FieldListItem;
import app.form3.FieldLocation;
import app.form3.PackageSubcontractor;
import app.form3.Signee;
import app.form3.WelsaZa;
import app.form3.WelsaZaComment;
import app.form3.WelsaZaField;
import app.listeners.FlagListener;
import app.listeners.IntentListener;
import app.listeners.ListListener;
import app.listeners.ReportListener;
import app.listeners.ShareListener;
import app.listeners.SwitchView;
import app.prefs.SessionPreferences;
import app.qr.QrScanFragment;
import app.reminder.CommentsFragment;
import app.welsaza.EmailReportFragment;
import app.welsaza.FormActionsDialogFragment;
import app.welsaza.WelsaZaDetailsFragment;
import app.welsaza.WelsaZaFragment;
import base.HostActivity;
import model2.CostCode;
import model2.DrawingPlan;
import model2.Project;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeformcomment.DalroTraFormCommentActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformsongpsmap.DalroTraFormLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan.ViewPlanActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.VrImageViewActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;

/**
 * Shows one hub e-form: its fields, its details, its comments and files, the email of its PDF,
 * and the form actions (edit, PDF with or without photos). Started with PROJECT_ID, HUB_REGISTRY,
 * HUB_REGISTRY_FORM and optionally LOCATION and LONG_TITLE. Request code 0 is the editor, 1 a
 * comment, 2 to 4 the image screens.
 */
public class ViewDalroTraFormActivity extends HostActivity implements ReportListener, ListListener, ShareListener,
        FlagListener, IntentListener, SwitchView, BottomNavigationView.OnNavigationItemSelectedListener {

    private static final String ACTION_EDIT = "Edit Form";
    private static final String ACTION_PDF = "Show PDF";
    private static final String ACTION_PDF_PHOTOS = "Show PDF with photos";

    private RegistryDatabase db;
    private ProjectForm dalroTra;
    private WelsaZa dalroTraForm;
    private SnagLocation location;
    private String projectId;
    private String longTitle;
    private Map<Long, List<HubConfig>> hubConfigItems;
    private Map<String, WelsaZaField> fieldValues;
    private String emailAddress = "";
    private String emailSubject;
    private String emailMessage = "";
    private boolean busy;
    private boolean zoomHintShown;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new RegistryDatabase(this);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("PROJECT_ID");
        dalroTra = (ProjectForm) intent.getSerializableExtra("HUB_REGISTRY");
        dalroTraForm = (WelsaZa) intent.getSerializableExtra("HUB_REGISTRY_FORM");
        location = (SnagLocation) intent.getSerializableExtra("LOCATION");
        longTitle = intent.getStringExtra("LONG_TITLE");
        emailSubject = getFormName();
        loadForm();

        setContentView(R.layout.activity_view_hub_registry_form);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getFormName());
        progressBar = findViewById(R.id.activity_view_rf_progressBar);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_form_information);
        }
    }

    private void loadForm() {
        hubConfigItems = db.getFieldPropertyItems();
        fieldValues = db.getDalroTraFormFields(dalroTraForm.getId());
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigation_form_details) {
            showFragment(new WelsaZaDetailsFragment());
        } else if (item.getItemId() == R.id.navigation_form_comments_files) {
            showFragment(new CommentsFragment());
        } else if (item.getItemId() == R.id.navigation_form_email) {
            showFragment(new EmailReportFragment());
        } else {
            showFragment(new WelsaZaFragment());
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_hub_registry_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_form_actions) {
            if (!busy) {
                new FormActionsDialogFragment().show(getSupportFragmentManager(), "formActionsDialog");
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The editor, a comment or a new image may have changed the form, so it is read again; a form
     * deleted in the editor closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dalroTraForm = db.findDalroTraForm(dalroTraForm.getId());
        if (dalroTraForm == null) {
            finish();
            return;
        }
        loadForm();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            showFragment(fragment.getClass() == CommentsFragment.class ? new CommentsFragment()
                    : fragment.getClass() == WelsaZaDetailsFragment.class ? new WelsaZaDetailsFragment()
                    : fragment.getClass() == EmailReportFragment.class ? new EmailReportFragment() : new WelsaZaFragment());
        }
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
    }

    // ---------------------------------------------------------------- form actions

    @Override
    public List<String> getFormActions() {
        return new ArrayList<>(Arrays.asList(ACTION_EDIT, ACTION_PDF, ACTION_PDF_PHOTOS));
    }

    @Override
    public void onActionSelected(String action) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("formActionsDialog");
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismiss();
        }
        switch (action) {
            case ACTION_EDIT:
                Intent intent = new Intent(this, EditDalroTraFormActivity.class);
                intent.putExtra("PROJECT_ID", projectId);
                intent.putExtra("HUB_REGISTRY", dalroTra);
                intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
                intent.putExtra("LOCATION", location);
                startActivityForResult(intent, 0);
                break;
            case ACTION_PDF:
            case ACTION_PDF_PHOTOS:
                setBusy(true);
                new PdfDownloadTask2(this, this, projectId, dalroTraForm.getHubFormId(), action.equals(ACTION_PDF_PHOTOS) ? "1" : "0", 0).execute();
                break;
        }
    }

    @Override
    public void openFile(Intent intent) {
        setBusy(false);
        startActivity(intent);
    }

    @Override
    public void onUnsupportedFileType(String extension) {
        setBusy(false);
        Toast.makeText(this, "There are no apps installed capable of opening this file (" + extension + ")", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String message) {
        setBusy(false);
        DialogHelper.showMessage(this, "Error", message);
    }

    @Override
    public void onDownloadFinished(boolean success) {
        setBusy(false);
    }

    /**
     * Builds the request EmailSendTask posts: the addresses, and the form's subcontractor when
     * "send email" is ticked.
     */
    @Override
    public void sendEmailReport(String address, String subject, String message, boolean includePhotos, boolean sendEmail) {
        NSDictionary request = new NSDictionary();
        request.put("projectId", projectId);
        request.put("hubFormId", dalroTraForm.getHubFormId());
        request.put("emailSubject", subject);
        request.put("emailMessage", message);
        if (address != null && address.length() > 0) {
            request.put("emailAddresses", address);
        }
        if (sendEmail && getSendEmailTarget() != null) {
            request.put("emailSubcontractorCode", getSendEmailTarget());
        }
        request.put("sendPhotos", includePhotos);
        setBusy(true);
        new EmailSendTask(this, this, request).execute();
    }

    @Override
    public void onComplete(boolean success) {
        setBusy(false);
    }

    // ---------------------------------------------------------------- form data

    @Override
    public WelsaZa getRegistry() {
        return dalroTraForm;
    }

    @Override
    public WelsaZa getWelsaZa() {
        return dalroTraForm;
    }

    @Override
    public ProjectForm getProjectForm() {
        return dalroTra;
    }

    @Override
    public List<FormField> getFormFields() {
        return dalroTraForm.getVisibleFields(this, dalroTra.getRowId(), hubConfigItems, true);
    }

    @Override
    public Map<String, WelsaZaField> getFieldValues() {
        return fieldValues;
    }

    @Override
    public List<FieldListItem> getSelectedListItems(long configId) {
        return db.loadHubFormFieldListItems(configId);
    }

    /**
     * The form's trade package (type 11 fields).
     */
    @Override
    public CostCode getImageList() {
        PackageSubcontractor formPackage = db.findHubFormPackage(dalroTraForm.getId());
        return formPackage == null ? null : db.findTradePackageByCodes(projectId, formPackage.getPackageCode(), formPackage.getSubcontractorCode());
    }

    /**
     * The form's signee (type 13 fields).
     */
    @Override
    public Signee getSelectListOptions() {
        return db.findHubFormSignee(dalroTraForm.getId());
    }

    @Override
    public Object getBravoTec() {
        return dalroTraForm.isBravoTec();
    }

    @Override
    public CostCode getBravoTecData() {
        String code = dalroTraForm.getContraSubcontractorCode();
        return code == null ? null : db.findTradePackageByCode(projectId, "subcontractorCode", code);
    }

    @Override
    public String getAttachmentKey(WelsaZaField rf) {
        return rf.getValueOrFieldKey();
    }

    @Override
    public List<Attachment> getAttachments(String key) {
        return dalroTraForm.loadAttachments(this, key);
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public boolean isGpsCaptured() {
        WelsaZaField gps = fieldValues.get("special_gpsCaptureEnabled");
        return gps != null && gps.getGpsLatitude() != 0 && gps.getGpsLongitude() != 0;
    }

    @Override
    public void onGpsLocationClicked() {
        if (isGpsCaptured()) {
            Intent intent = new Intent(this, DalroTraFormLocationsActivity.class);
            intent.putExtra("PROJECT_ID", projectId);
            intent.putExtra("IS_HUB_REGISTRY_FORM", true);
            intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
            startActivity(intent);
        }
    }

    /**
     * The location the screen was opened with, else the one saved with the form.
     */
    private SnagLocation getFormLocation() {
        if (location == null) {
            FieldLocation saved = db.findFormLocation(dalroTraForm.getId());
            if (saved != null) {
                location = db.findLookupLocationItem(projectId, saved.getLocationA(), saved.getLocationB(), saved.getLocationC(), saved.getLocationD());
            }
        }
        return location;
    }

    @Override
    public void openPinpointLocation() {
        SnagLocation formLocation = getFormLocation();
        if (formLocation != null) {
            List<WelsaZa> forms = new ArrayList<>();
            forms.add(dalroTraForm);
            Intent intent = new Intent(this, ViewPlanActivity.class);
            intent.putExtra("LOCATION", formLocation);
            intent.putExtra("FLOORPLAN", db.getFloorPlanById(formLocation.getFloorplan()));
            intent.putExtra("HUB_REGISTRY_FORM_FROM_LIST", (ArrayList<WelsaZa>) forms);
            startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- details and email texts

    @Override
    public String getFormId() {
        return (dalroTraForm.getPrefix() != null ? dalroTraForm.getPrefix() : "") + (dalroTraForm.getNumber() != null ? dalroTraForm.getNumber() : "");
    }

    @Override
    public String getRegistryName() {
        return dalroTra.getTitle();
    }

    @Override
    public String getFormName() {
        return dalroTra.getTitle() + " " + getFormId();
    }

    @Override
    public String getStatus() {
        return dalroTraForm.getState();
    }

    @Override
    public String getCreatedByWhen() {
        return dalroTraForm.getCreatedBy() + " (" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(dalroTraForm.getCreatedDate()) + ")";
    }

    @Override
    public String getCreatedText() {
        return getCreatedByWhen();
    }

    @Override
    public String getCurrentEditor() {
        return dalroTraForm.getCurrentEditorsName();
    }

    @Override
    public String getDetails() {
        return longTitle;
    }

    @Override
    public String getProjectName() {
        Project project = db.getProjectByProjectId(projectId);
        return project == null ? null : project.getProjectName();
    }

    /**
     * The subcontractor of the form's package, who can be sent the email too.
     */
    @Override
    public String getSendEmailTarget() {
        PackageSubcontractor formPackage = db.findHubFormPackage(dalroTraForm.getId());
        return formPackage == null ? null : formPackage.getSubcontractorCode();
    }

    @Override
    public String getAddress() {
        return emailAddress;
    }

    @Override
    public void onAddressChanged(String text) {
        emailAddress = text;
    }

    @Override
    public String getSubject() {
        return emailSubject;
    }

    @Override
    public void onSubjectChanged(String text) {
        emailSubject = text;
    }

    @Override
    public String getMessage() {
        return emailMessage;
    }

    @Override
    public void onMessageChanged(String text) {
        emailMessage = text;
    }

    // ---------------------------------------------------------------- comments and files

    @Override
    public List<WelsaZaComment> getComments() {
        return db.getHubComments(projectId, dalroTraForm.getHubFormId());
    }

    /**
     * The form's own files, not those of its fields.
     */
    @Override
    public List<Attachment> getAttachments() {
        List<Attachment> attachments = new ArrayList<>();
        List<Map<String, Attachment>> attachmentMaps = db.getHubFormFileAttachments(projectId, dalroTraForm.getHubFormId());
        if (attachmentMaps != null) {
            for (Map<String, Attachment> mappedAttachments : attachmentMaps) {
                if (mappedAttachments.get("__attachments") != null) {
                    attachments.add(mappedAttachments.get("__attachments"));
                }
            }
        }
        return attachments;
    }

    @Override
    public boolean isOperationInProgress() {
        return busy;
    }

    @Override
    public void openComment(WelsaZaComment comment) {
        Intent intent = new Intent(this, DalroTraFormCommentActivity.class);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        startActivityForResult(intent, 1);
    }

    private Intent imageIntent(Class<?> screen, WelsaZaField field) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("HUB_REGISTRY_FORM", dalroTraForm);
        intent.putExtra("HUB_FORM_ID", dalroTraForm.getHubFormId());
        intent.putExtra("PROJECT_ID", projectId);
        if (field != null) {
            intent.putExtra("FIELD_ID", field.getValueOrFieldKey());
        }
        return intent;
    }

    @Override
    public void openCamera(FormField definition, WelsaZaField field) {
        startActivityForResult(imageIntent(CameraActivity.class, field), 4);
    }

    @Override
    public void openGallery(WelsaZaField field) {
        startActivityForResult(imageIntent(AddGalleryImageActivity.class, field), 2);
    }

    @Override
    public void openSketch(WelsaZaField field) {
        startActivityForResult(imageIntent(SketchingActivity2.class, field), 3);
    }

    /**
     * Marks up the whole plan of the form's location; a form without one has no plan to mark up.
     */
    @Override
    public void openMarkupPlan(WelsaZaField field) {
        SnagLocation formLocation = getFormLocation();
        DrawingPlan plan = formLocation == null ? null : db.getFloorPlanById(formLocation.getFloorplan());
        if (plan == null) {
            DialogHelper.showMessage(this, "Cannot capture plan", "The current plan cannot be marked up as this form is not associated with a plan");
        } else {
            Intent intent = imageIntent(SketchingActivity2.class, field);
            intent.putExtra("FLOORPLAN_ID", plan.getPlanId());
            intent.putExtra("PLAN", true);
            intent.putExtra("IS_ENTIRE_PLAN", true);
            intent.putExtra("LOCATION", formLocation);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void openImageAttachment(Attachment file) {
        Intent intent = imageIntent("1".equals(file.getImageType()) ? VrImageViewActivity.class : WebViewActivity.class, null);
        intent.putExtra("IMAGE", file);
        if (file.getFieldId() != null) {
            intent.putExtra("FIELD_ID", file.getFieldId());
        }
        startActivityForResult(intent, 3);
    }

    @Override
    public void downloadAttachment(Attachment file) {
        setBusy(true);
        new FileDownloadTask(this, this, file.getAttachmentId() + "_" + file.getFileDisplayName(), file.getFileUrl(), file.getFileSize()).execute();
    }

    // ---------------------------------------------------------------- QR code comment

    @Override
    public void openScanQrCode() {
        if (getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog") == null) {
            getSupportFragmentManager().beginTransaction().add(new QrScanFragment(), "qrCodeScanningDialog").commit();
        }
    }

    @Override
    public void onCodeScanned(String label) {
        SessionPreferences session = new SessionPreferences(this);
        String userName = session.getUsername();
        if (session.getCurrentUserFullName() != null) {
            userName = userName + " (" + session.getCurrentUserFullName() + ")";
        }
        db.insertHubComment(dalroTraForm, label, userName);
        showFragment(new CommentsFragment());
    }

    @Override
    public boolean isZoomHintShown() {
        return zoomHintShown;
    }

    @Override
    public void setZoomHintShown(boolean checked) {
        zoomHintShown = checked;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment scanner = getSupportFragmentManager().findFragmentByTag("qrCodeScanningDialog");
        if (scanner instanceof QrScanFragment) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((QrScanFragment) scanner).startCamera();
            } else {
                ((QrScanFragment) scanner).dismiss();
            }
        }
    }
}
