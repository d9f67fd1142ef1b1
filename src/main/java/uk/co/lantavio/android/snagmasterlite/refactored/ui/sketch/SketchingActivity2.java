/*
 * Hosts a SketchingFragment for drawing sketches, mark-ups and signatures, then saves the result
 * against the record it belongs to. It takes the owner ids, forms and config fields from the
 * launching intent or from saved state, using the same keys that onSaveInstanceState writes. On
 * save, it first writes the fragment's exported bitmap to a preview file and reads it back for
 * PhotoSaver. For a mark-up it first deletes the replaced attachment, and then it picks a
 * PhotoSaver constructor by which owner id is set. Closing with back takes two presses, and any
 * sketch change made between them restarts the count. The push text from pushDescription is
 * returned as the PUSHTEXT result extra.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import app.checklist2.ChecklistAttachment;
import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.belnovio.PhotoSaver;
import app.listeners.LabelListener;
import app.listeners.SyncListener;
import app.ncr2.NcrFile;
import app.form2.FormField;
import app.model.Attachment;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import app.sketch.SketchCallbacks;
import app.sketch.SketchingFragment;
import app.util.CrashReporter;
import app.util.FileUtils;

import base.HostActivity;

import model2.SnagImage;

import uk.co.lantavio.android.snagmasterlite.R;

public class SketchingActivity2 extends HostActivity implements SyncListener, LabelListener, SketchCallbacks {

    /**
     * Set by the first back press and cleared by onSketchChanged, so a second press closes the
     * sketch only if nothing changed in between.
     */
    private boolean backPressedOnce;
    /**
     * Set after a save finishes, so a repeated save action in the same instance does nothing and
     * returns false.
     */
    private boolean saved;
    /**
     * Written by saveSketchPreview and checked right after it, to stop the save before any
     * attachment is deleted or stored.
     */
    private boolean previewFailed;

    private String snagId;
    private String projectId;

    /**
     * Filled through pushDescription and added as PUSHTEXT to the result on cancel, on the second
     * back press and on a snag save, only when non-empty.
     */
    private String pushText;
    private String ncrId;

    /**
     * Like the other long ids, -1 means the sketch has no checklist owner.
     */
    private long checklistId;
    private long checklistItemId;

    private long checklistItemConfigId;

    private WelsaZa welsaZa;
    private String formId;

    private String registryTypeId;

    private String fieldId;

    private boolean isEformSignature;

    private WelsaZaField formField;

    private ConfigField registryConfigField;

    private String photoType;
    private boolean isPlan;
    private long inspectionDataId;
    private boolean isHubEformSignature;
    private app.form3.WelsaZa dalroTraForm;
    private String hubFormId;
    private app.form3.WelsaZaField hubFormField;
    private FormField dalroTraConfigField;

    private static final String TAG = SketchingActivity2.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketching2);

        // A restored instance reads its state back from the bundle, so values changed during the
        // session, such as photoType from resolvePhotoType, outlive recreation.
        if(savedInstanceState != null){
            snagId = savedInstanceState.getString("SNAG_SNAG_ID");
            ncrId = savedInstanceState.getString("NCR_ID");
            checklistId = savedInstanceState.getLong("CHECKLIST_ID", -1);
            checklistItemId = savedInstanceState.getLong("CHECKLIST_ITEM_ID", -1);
            checklistItemConfigId = savedInstanceState.getLong("CHECKLIST_ITEM_CONFIG_ID", -1);
            projectId = savedInstanceState.getString("PROJECT_ID");
            welsaZa = (WelsaZa)savedInstanceState.getSerializable("REGISTRY_FORM");
            formId = savedInstanceState.getString("FORM_ID");
            registryTypeId = savedInstanceState.getString("REGISTRY_TYPE_ID");
            fieldId = savedInstanceState.getString("FIELD_ID");
            isEformSignature = savedInstanceState.getBoolean("IS_EFORM_SIGNATURE", false);
            formField = (WelsaZaField)savedInstanceState.getSerializable("FORM_FIELD");
            registryConfigField = (ConfigField)savedInstanceState.getSerializable("REGISTRY_CONFIG_FIELD");
            photoType = savedInstanceState.getString("PHOTO_TYPE");
            isPlan = savedInstanceState.getBoolean("PLAN", false);
            inspectionDataId = savedInstanceState.getLong("INSPECTION_DATA_ID", -1);
            isHubEformSignature = savedInstanceState.getBoolean("IS_HUB_EFORM_SIGNATURE", false);
            dalroTraForm = (app.form3.WelsaZa)savedInstanceState.getSerializable("HUB_REGISTRY_FORM");
            hubFormId = savedInstanceState.getString("HUB_FORM_ID");
            hubFormField = (app.form3.WelsaZaField)savedInstanceState.getSerializable("HUB_FORM_FIELD");
            dalroTraConfigField = (FormField)savedInstanceState.getSerializable("HUB_REGISTRY_CONFIG_FIELD");
        }
        else {

            Intent intent = getIntent();
            snagId = intent.getStringExtra("SNAG_SNAG_ID");
            ncrId = intent.getStringExtra("NCR_ID");
            checklistId = intent.getLongExtra("CHECKLIST_ID", -1);
            checklistItemId = intent.getLongExtra("CHECKLIST_ITEM_ID", -1);
            checklistItemConfigId = intent.getLongExtra("CHECKLIST_ITEM_CONFIG_ID", -1);
            projectId = intent.getStringExtra("PROJECT_ID");
            welsaZa = (WelsaZa)intent.getSerializableExtra("REGISTRY_FORM");
            formId = intent.getStringExtra("FORM_ID");
            registryTypeId = intent.getStringExtra("REGISTRY_TYPE_ID");
            fieldId = intent.getStringExtra("FIELD_ID");
            isEformSignature = intent.getBooleanExtra("IS_EFORM_SIGNATURE", false);
            formField = (WelsaZaField)intent.getSerializableExtra("FORM_FIELD");
            registryConfigField = (ConfigField)intent.getSerializableExtra("REGISTRY_CONFIG_FIELD");
            photoType = intent.getStringExtra("PHOTO_TYPE");
            isPlan = intent.getBooleanExtra("PLAN", false);
            inspectionDataId = intent.getLongExtra("INSPECTION_DATA_ID", -1);
            isHubEformSignature = intent.getBooleanExtra("IS_HUB_EFORM_SIGNATURE", false);
            dalroTraForm = (app.form3.WelsaZa)intent.getSerializableExtra("HUB_REGISTRY_FORM");
            hubFormId = intent.getStringExtra("HUB_FORM_ID");
            hubFormField = (app.form3.WelsaZaField)intent.getSerializableExtra("HUB_FORM_FIELD");
            dalroTraConfigField = (FormField)intent.getSerializableExtra("HUB_REGISTRY_CONFIG_FIELD");
        }

        // On recreation the fragment manager restores the existing fragment itself, so none is
        // added. Returning here also skips the action bar, flag and title steps below.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }

            SketchingFragment sketchingFragment = new SketchingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, sketchingFragment).commit();
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        backPressedOnce = false;
        saved = false;

        // The title is blanked whenever any owner id is present; otherwise the layout's title
        // stays.
        if(snagId!=null || checklistId!=-1 || checklistItemId!=-1 || formId!=null || ncrId!=null || hubFormId!=null)
            setTitle("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sketching, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_cancel){

            // Cancel returns the push text only when it is non-empty; otherwise the activity's
            // result is left as it was.
            if(getPushText() != null && !getPushText().equals("")) {
                Intent returnIntent = getIntent();
                returnIntent.putExtra("PUSHTEXT", getPushText());
                setResult(RESULT_OK, returnIntent);
            }

            // Calling the superclass directly closes at once, bypassing this class's two-press
            // back check.
            super.onBackPressed();
            return true;
        }
        else if(item.getItemId() == R.id.action_start_over) {

            String title = "Sketch";
            String message = "Are you sure you wish to clear this image ?";
            DialogHelper.showTwoButtonDialog(this, title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // -1 is DialogInterface.BUTTON_POSITIVE, the "Yes" button; "No" leaves the
                    // sketch untouched.
                    if(arg1 == -1){
                        Fragment sketchingFragmentToTest = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                        // The exact class comparison rejects subclasses of SketchingFragment as
                        // well as any other fragment in the container.
                        if (sketchingFragmentToTest != null &&
                                sketchingFragmentToTest.getClass().equals(SketchingFragment.class)){

                            SketchingFragment sketchingFragment = (SketchingFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                            if(sketchingFragment != null){
                                sketchingFragment.clearSketch();
                                sketchingFragment.resetTools();
                            }
                        }

                    }
                }
            }, "Yes", "No");

            return true;
        }
        else if(item.getItemId() == R.id.action_save){

            boolean hasSketchContent = false;
            Fragment sketchingFragmentToTest = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (sketchingFragmentToTest != null &&
                    sketchingFragmentToTest.getClass().equals(SketchingFragment.class)){

                SketchingFragment sketchingFragment = (SketchingFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if(sketchingFragment != null) {
                    hasSketchContent = sketchingFragment.hasSketchContent();
                }

            }
            // A sketch with no content just closes without saving or setting a result.
            if(hasSketchContent){

                if(!saved) {

                    // The preview must be on disk before the savers run, because each saver below
                    // gets its bitmap from loadSketchPreview reading that file back.
                    saveSketchPreview();
                    if (previewFailed) {
                        return true;
                    }

                    Intent intent = getIntent();
                    boolean hasMarkup = intent.getBooleanExtra("MARK_UP", false);
                    boolean isSignature = intent.getBooleanExtra("SIGNATURE", false);
                    boolean isEntirePlan = intent.getBooleanExtra("IS_ENTIRE_PLAN", false);
                    int signatureNumber = intent.getIntExtra("SIGNATURE_NUMBER", -1);


                    // For markup of an existing image, the old attachment row is deleted before
                    // the new image is saved. For norbenix the object is cast to SnagImage without a
                    // type check.
                    if (hasMarkup) {
                        //Delete the existing image...

                        Serializable objectToDisplay = getIntent().getSerializableExtra("OBJECT_TO_DISPLAY");

                        if(objectToDisplay != null){
                            RegistryDatabase snagDB = new RegistryDatabase(this);

                            // A snag id takes priority over the object's class. Other objects are
                            // matched by exact class, and an object matching no listed class
                            // deletes nothing.
                            if (this.snagId != null){
                                SnagImage snagImage = (SnagImage) objectToDisplay;
                                long rowId = snagImage.getId();
                                snagDB.deleteNewSnagFileAttachment(rowId);
                            } else if (objectToDisplay.getClass().equals(NcrFile.class)) {
                                NcrFile ncrFile = (NcrFile) objectToDisplay;
                                long rowId = ncrFile.getRowId();
                                snagDB.deleteNcrFile(rowId);
                            } else if (objectToDisplay.getClass().equals(ChecklistAttachment.class)) {
                                ChecklistAttachment checklistAttachment = (ChecklistAttachment) objectToDisplay;
                                long rowId = checklistAttachment.getId();
                                snagDB.deleteChecklistFile(rowId);
                            } else if (objectToDisplay.getClass().equals(Attachment.class)) {
                                Attachment registryFileAttachment = (Attachment) objectToDisplay;
                                snagDB.deleteWelsaZaFile(registryFileAttachment);
                            } else if (objectToDisplay.getClass().equals(app.form3.Attachment.class)) {
                                app.form3.Attachment registryFileAttachment = (app.form3.Attachment) objectToDisplay;
                                snagDB.deleteDalroTraFormFile(registryFileAttachment);
                            }

                        }

                    }

                    // Signatures go to a checklist when checklistId is set, else to a registry
                    // form when formId and fieldId are both set, else to a hub form when hubFormId
                    // and fieldId are set; in any other case nothing is saved.
                    if (isSignature) {
                        //signature
                        if (this.checklistId != -1) {
                            //chclist
                            PhotoSaver photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, null, null, projectId, null);
                            photoSaver.setCallback(this);
                            photoSaver.saveWithPriority(loadSketchPreview(), signatureNumber);
                        } else if (this.formId != null && this.fieldId != null) {
                            PhotoSaver photoSaver = new PhotoSaver(this, this.welsaZa, this.formId, this.registryTypeId, this.fieldId, this.projectId, null);
                            photoSaver.setCallback(this);
                            photoSaver.saveToFileStore(loadSketchPreview(), formField);

                            // The form field is put on the result so the caller gets the same
                            // field object whose date onFileSaved sets.
                            Intent returnIntent = getIntent();
                            returnIntent.putExtra("FORM_FIELD", this.formField);
                            setResult(RESULT_OK, returnIntent);
                        } else{
                            //hubReg
                            if(this.hubFormId!=null && this.fieldId!=null) {
                                PhotoSaver photoSaver = new PhotoSaver(this, this.dalroTraForm, this.hubFormId ,this.fieldId, this.projectId, null);
                                photoSaver.setCallback(this);
                                photoSaver.saveToTemplateStore(loadSketchPreview(), hubFormField);

                                Intent returnIntent = getIntent();
                                returnIntent.putExtra("HUB_FORM_FIELD", this.hubFormField);
                                setResult(RESULT_OK, returnIntent);
                            }
                        }
                    } else {
                        // Ordinary sketches go to the first owner that is set, in this order:
                        // snag, NCR, checklist, registry form, hub form. If none is set, nothing
                        // is saved but the activity still finishes.
                        if (this.snagId != null) {
                            //snag
                            PhotoSaver photoSaver = new PhotoSaver(this, this.snagId, this.projectId);
                            photoSaver.setCallback(this);
                            photoSaver.saveWithOptions(loadSketchPreview(), hasMarkup, isEntirePlan);

                            if(getPushText() != null && !getPushText().equals("")) {
                                Intent returnIntent = getIntent();
                                returnIntent.putExtra("PUSHTEXT", getPushText());
                                setResult(RESULT_OK, returnIntent);
                            }

                        } else if (this.ncrId != null) {
                            //ncr
                            PhotoSaver photoSaver = new PhotoSaver(this, this.ncrId, this.projectId, "TYPE_NCR");
                            photoSaver.setCallback(this);
                            photoSaver.saveWithOptions(loadSketchPreview(), hasMarkup, isEntirePlan);

                        } else if (this.checklistId != -1 || this.checklistItemId != -1) {
                            //chclist
                            PhotoSaver photoSaver;
                            // With checklistId 5 and checklistItemId -1, the sketch attaches to
                            // the checklist itself with null item ids. With an item id of 9, both
                            // the item config id and the item id are passed, even if checklistId
                            // is -1.
                            if (this.checklistId != -1 && this.checklistItemId == -1){
                                photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, null, null, projectId, resolvePhotoType());
                            } else {
                                photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, checklistItemConfigId, checklistItemId, projectId, resolvePhotoType());
                            }
                            photoSaver.setCallback(this);
                            photoSaver.saveWithOptions(loadSketchPreview(), hasMarkup, isEntirePlan);

                        } else if (this.formId != null) {
                            PhotoSaver photoSaver = new PhotoSaver(this, this.welsaZa, this.formId, this.registryTypeId, this.fieldId, this.projectId, resolvePhotoType());
                            photoSaver.setCallback(this);
                            photoSaver.saveWithOptions(loadSketchPreview(), hasMarkup, isEntirePlan);

                        } else if (this.hubFormId != null) {
                            //hubReg
                            PhotoSaver photoSaver = new PhotoSaver(this, this.dalroTraForm, this.hubFormId, this.fieldId, this.projectId, resolvePhotoType());
                            photoSaver.setCallback(this);
                            photoSaver.saveWithOptions(loadSketchPreview(), hasMarkup, isEntirePlan);

                        }
                    }
                    // The activity finishes right after handing the bitmap to the saver, and saved
                    // is set to block a second save.
                    finish();
                    saved = true;

                    return true;
                }
            }
            else {
                finish();
            }
        }
        // False is returned for unhandled items, for a save after one has already finished, and
        // for a save with no content, which has already called finish.
        return false;
    }

    @Override
    public void onBackPressed() {

        // The first press only warns and registers this activity with the fragment, so the next
        // sketch change can reset the count through onSketchChanged.
        if(backPressedOnce == false){
            backPressedOnce = true;
            Toast.makeText(this, "Press back again to close sketch", Toast.LENGTH_SHORT).show();

            Fragment sketchingFragmentToTest = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (sketchingFragmentToTest != null &&
                    sketchingFragmentToTest.getClass().equals(SketchingFragment.class)){

                SketchingFragment sketchingFragment = (SketchingFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if(sketchingFragment != null) {
                    sketchingFragment.setListener(this);
                }
            }
        }
        else{
            // The second press in a row returns non-empty push text as RESULT_OK and then closes.
            if(getPushText() != null && !getPushText().equals("")) {
                Intent returnIntent = getIntent();
                returnIntent.putExtra("PUSHTEXT", getPushText());
                setResult(RESULT_OK, returnIntent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onSketchChanged(){

        // This clears the pending first back press and unregisters the listener, so the listener
        // is active only between a first back press and the next change.
        backPressedOnce = false;

        Fragment sketchingFragmentToTest = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (sketchingFragmentToTest != null &&
                sketchingFragmentToTest.getClass().equals(SketchingFragment.class)){

            SketchingFragment sketchingFragment = (SketchingFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(sketchingFragment != null) {
                sketchingFragment.setListener(null);
            }
        }
    }

    public String getPushText() {
        return pushText;
    }

    @Override
    public void pushDescription(String pushText){

        this.pushText = pushText;

    }

    @Override
    public void onFileSaved(){

        // After a file is saved, a signature stamps the current date on its form field; the two
        // form kinds use different setters.
        if(isEformSignature && formField != null){
            formField.setFieldDate(new Date());

        }

        if(isHubEformSignature && hubFormField != null){
            hubFormField.setDate(new Date());

        }

    }

    @Override
    public String getStampLabel(){

        // The stamp label is the CURRENT_LOCATION extra as passed in, or null when the launcher
        // did not supply it.
        Intent intent = getIntent();
        String location = intent.getStringExtra("CURRENT_LOCATION");

        return location;
    }

    /**
     * It reads back the file that saveSketchPreview wrote, choosing PNG for signatures and JPEG
     * otherwise, so the two methods' names and formats must stay in step. A null preview directory
     * throws NullPointerException here.
     */
    private Bitmap loadSketchPreview(){

        File previewImage = FileUtils.getSketchPreviewDir(this);
        Bitmap myBitmap;

        if(isEformSignature || isHubEformSignature) {
            myBitmap = BitmapFactory.decodeFile(Objects.requireNonNull(previewImage).getPath() + File.separator + "sketchpreview.png");
        }
        else{
            myBitmap = BitmapFactory.decodeFile(Objects.requireNonNull(previewImage).getPath() + File.separator + "sketchpreview.jpg");
        }

        return myBitmap;
    }

    /**
     * When the capture returns null, nothing is written and previewFailed stays false.
     */
    private void saveSketchPreview(){
        previewFailed = false;
        Bitmap viewBitmap = captureSketchBitmap();
        if(viewBitmap != null) {

            try {
                File previewImage = FileUtils.getSketchPreviewDir(this);

                // Without a preview directory the failure is flagged and shown to the user, and
                // the save action stops before deleting or storing anything.
                if (previewImage == null) {
                    previewFailed = true;
                    Toast.makeText(this, "Unable to store sketch preview file", Toast.LENGTH_LONG).show();
                    return;
                }

                // Signatures are written as PNG, which keeps transparency and ignores the quality
                // argument; other sketches become JPEG at quality 100.
                if (isEformSignature || isHubEformSignature) {
                    previewImage = new File(previewImage.getPath() + File.separator + "sketchpreview.png");
                    viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(previewImage));
                } else {
                    previewImage = new File(previewImage.getPath() + File.separator + "sketchpreview.jpg");
                    viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(previewImage));
                }

                // The captured bitmap is recycled once compressed, because saving uses the copy
                // decoded from the file, not this one.
                viewBitmap.recycle();
            }
            catch (Exception e){
                previewFailed = true;
                e.printStackTrace();
                Toast.makeText(this, "Unable to store sketch preview file: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private Bitmap captureSketchBitmap() {
        Fragment fragToTest = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragToTest == null || !fragToTest.getClass().equals(SketchingFragment.class)) {
            return null;
        }

        SketchingFragment sketchingFragment = (SketchingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (sketchingFragment == null) {
            return null;
        }

        // The width and height stay 0 when neither config field is set; the registry config field
        // is checked before the hub one.
        int w = 0;
        int h = 0;

        if(registryConfigField != null) {
            w = registryConfigField.getToolFieldWidth();
            h = registryConfigField.getToolFieldHeight();
        }
        else if(dalroTraConfigField != null) {
            w = dalroTraConfigField.getConfigToolFieldWidth();
            h = dalroTraConfigField.getConfigToolFieldHeight();
        }

        return sketchingFragment.exportBitmap(w, h);
    }

    // Falls back to a default photo type once and keeps it for later saves
    private String resolvePhotoType() {
        // With photoType null and isPlan true, this returns and stores "markup"; with isPlan false
        // it stores "sketch". A photoType from the intent is returned unchanged.
        if (photoType == null) {
            photoType = "sketch";
            if (isPlan) {
                photoType = "markup";
            }
        }

        return photoType;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key here is read back in onCreate with the same name, and missing ones default to
        // -1 or false there, so any new field needs both sides.
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        outState.putString("SNAG_SNAG_ID", snagId);
        outState.putString("NCR_ID", ncrId);
        outState.putLong("CHECKLIST_ID", checklistId);
        outState.putLong("CHECKLIST_ITEM_ID", checklistItemId);
        outState.putLong("CHECKLIST_ITEM_CONFIG_ID", checklistItemConfigId);
        outState.putString("PROJECT_ID", projectId);
        outState.putSerializable("REGISTRY_FORM", welsaZa);
        outState.putString("FORM_ID", formId);
        outState.putString("REGISTRY_TYPE_ID", registryTypeId);
        outState.putString("FIELD_ID", fieldId);
        outState.putBoolean("IS_EFORM_SIGNATURE", isEformSignature);
        outState.putSerializable("FORM_FIELD", formField);
        outState.putSerializable("REGISTRY_CONFIG_FIELD", registryConfigField);
        outState.putString("PHOTO_TYPE", photoType);
        outState.putBoolean("PLAN", isPlan);
        outState.putLong("INSPECTION_DATA_ID", inspectionDataId);
        outState.putBoolean("IS_HUB_EFORM_SIGNATURE", isHubEformSignature);
        outState.putSerializable("HUB_REGISTRY_FORM", dalroTraForm);
        outState.putString("HUB_FORM_ID", hubFormId);
        outState.putSerializable("HUB_FORM_FIELD", hubFormField);
        outState.putSerializable("HUB_REGISTRY_CONFIG_FIELD", dalroTraConfigField);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }
}
