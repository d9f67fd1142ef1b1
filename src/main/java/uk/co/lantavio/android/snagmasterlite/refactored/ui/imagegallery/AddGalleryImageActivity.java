/*
 * Imports images picked in a gallery picker as photos attached to the target the intent names: a
 * snag, an NCR, a checklist or checklist item, or a registry or hub form field. The picker
 * fragment reports taps through onImageSelected and onImageDeselected, which update the shared
 * view model's count and selection shown on the chip. The import menu item calls startImport,
 * which marks the activity busy, records the number of pending images and saves each one on a
 * background executor. Each onFileSaved callback counts one off, and the last one finishes with
 * RESULT_OK.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import app.concurrent.AppExecutors;
import app.gallery.AddGalleryImagesActions;
import app.gallery.GalleryImage;
import app.gallery.GalleryPickerFragment;
import app.gallery.GalleryViewModel;
import app.gallery.GalleryViewModelFactory;
import app.belnovio.PhotoSaver;
import app.injection.ViewModelFactories;
import app.listeners.SyncListener;
import app.model.WelsaZa;
import app.prefs.SessionPreferences;
import app.util.BitmapUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class AddGalleryImageActivity extends AppCompatActivity
        implements AddGalleryImagesActions, SyncListener, MaterialButtonToggleGroup.OnButtonCheckedListener {

    /**
     * Set when an import starts and cleared only when the last pending save reports back. Back,
     * Up, import and size changes all check it through isOperationInProgress and are refused with
     * a toast while it is set.
     */
    private boolean busy;

    /**
     * Number of selected images whose save has not yet reported back through onFileSaved.
     */
    private int pendingImports;

    private String snagId, ncrId;

    private String projectId;

    private String formId, registryTypeId, fieldId;

    private String hubFormId;

    /**
     * Label text of the checked size button. It is persisted in settings and passed to every save.
     */
    private String imageSize;

    private Chip selectedCountChip;

    private GalleryViewModel viewModel;

    private ProgressBar progressBar;

    private SessionPreferences settings;

    private MaterialButtonToggleGroup sizeToggleGroup;

    private WelsaZa welsaZa;

    private app.form3.WelsaZa dalroTraForm;

    /**
     * The checklist ids default to -1 when their extras are missing, and -1 is the value
     * importImage tests for.
     */
    private long checklistId;

    private long checklistItemConfigId;

    private long checklistItemId;

    private long inspectionDataId;

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void startImport() {
        showProgress();

        final ArrayList<Uri> uris = viewModel.getSelectedUris();

        // When nothing is selected no background work starts and the busy flag stays clear.
        if (uris != null && !uris.isEmpty()) {
            setBusy(true);
            showProgress();
            // Set before the background work starts so that onFileSaved counts down from the full
            // total. For example, 3 URIs need 3 callbacks before the activity finishes.
            pendingImports = uris.size();

            AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (Uri uri : uris) {
                        // The Theta check is done per image, and its result is used both for
                        // decoding and for saving.
                        boolean isTheta = BitmapUtils.isRicohThetaImage(getApplicationContext(), uri);
                        importImage(uri, isTheta, imageSize);
                    }
                }
            });
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        projectId = intent.getStringExtra("PROJECT_ID");
        snagId = intent.getStringExtra("SNAG_SNAG_ID");
        ncrId = intent.getStringExtra("NCR_ID");

        checklistId = intent.getLongExtra("CHECKLIST_ID", -1);
        checklistItemId = intent.getLongExtra("CHECKLIST_ITEM_ID", -1);
        checklistItemConfigId = intent.getLongExtra("CHECKLIST_ITEM_CONFIG_ID", -1);
        inspectionDataId = intent.getLongExtra("INSPECTION_DATA_ID", -1);

        // Both form objects are optional serializable extras and are null when the screen was
        // started for another kind of target.
        welsaZa = (WelsaZa) intent.getSerializableExtra("REGISTRY_FORM");
        formId = intent.getStringExtra("FORM_ID");

        dalroTraForm = (app.form3.WelsaZa) intent.getSerializableExtra("HUB_REGISTRY_FORM");
        hubFormId = intent.getStringExtra("HUB_FORM_ID");

        registryTypeId = intent.getStringExtra("REGISTRY_TYPE_ID");
        fieldId = intent.getStringExtra("FIELD_ID");
    }

    private void observeSelectedCount() {
        // Observed with the activity as lifecycle owner, so updates stop when the activity is
        // destroyed.
        viewModel.getCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                selectedCountChip
                        .setVisibility(viewModel
                                .getSelectedVisibility());
                selectedCountChip.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Runs on the executor thread. Targets are tried in a fixed priority order and only the first
     * match is used; if the bitmap fails to decode or no target matches, nothing is saved and the
     * image is counted off as if its save callback had fired.
     */
    private void importImage(Uri uri, boolean isTheta, String size) {
        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(this, uri, isTheta);

        if (bitmap != null) {
            PhotoSaver photoSaver = null;

            // Example: an intent carrying both SNAG_SNAG_ID and NCR_ID saves to the snag. A
            // CHECKLIST_ID without a CHECKLIST_ITEM_ID saves at checklist level with null item
            // ids.
            if (snagId != null) {
                photoSaver = new PhotoSaver(this, snagId, projectId);
            } else if (ncrId != null) {
                photoSaver = new PhotoSaver(this, ncrId, projectId, "TYPE_NCR");
            } else if (checklistId != -1 && checklistItemId == -1) {
                photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, null, null, projectId, "photo");
            } else if (checklistId != -1 && checklistItemId != -1) {
                photoSaver = new PhotoSaver(this, checklistId, inspectionDataId, checklistItemConfigId, checklistItemId, projectId, "photo");
            } else if (formId != null) {
                photoSaver = new PhotoSaver(this,
                        welsaZa, formId, registryTypeId, fieldId, projectId, "photo");
            } else if (hubFormId != null) {
                photoSaver = new PhotoSaver(this,
                        dalroTraForm, hubFormId, fieldId, projectId, "photo");
            }

            if (photoSaver != null) {
                // The activity is the save callback, so each completed save reaches onFileSaved
                // and counts down the pending total.
                photoSaver.setCallback(AddGalleryImageActivity.this);
                photoSaver.saveImage(bitmap, isTheta, size);
            } else {
                onFileSaved();
            }
        } else {
            onFileSaved();
        }
    }

    private void selectSizeButton() {
        // The stored size is the checked button's label text, so it is restored only when it
        // equals one of these strings. Otherwise no button is checked.
        if (getString(R.string.medium).equals(imageSize)) {
            sizeToggleGroup.check(R.id.btn_medium);
        } else if (getString(R.string.large).equals(imageSize)) {
            sizeToggleGroup.check(R.id.btn_large);
        } else if (getString(R.string.original).equals(imageSize)) {
            sizeToggleGroup.check(R.id.btn_original);
        }
    }

    @Override
    public String getStampLabel() {
        // Returns null when the caller passed no CURRENT_LOCATION extra.
        return getIntent().getStringExtra("CURRENT_LOCATION");
    }

    @Override
    public boolean isOperationInProgress() {
        return busy;
    }

    @Override
    public void onFileSaved() {
        // The guard stops stray calls from taking the count below zero. Only the call that takes
        // it from 1 to 0 clears busy and finishes with RESULT_OK and an empty intent.
        if (pendingImports >= 1) {
            pendingImports -= 1;
            if (pendingImports == 0) {
                setBusy(false);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

        if (isOperationInProgress()) {
            Toast.makeText(this, "Can't change image size while operation is in progress", Toast.LENGTH_SHORT).show();
        } else {
            MaterialButton button = sizeToggleGroup.findViewById(checkedId);

            // If the user unchecked the only checked button, it is checked again so that a size
            // always stays selected. That check calls this listener again with isChecked true.
            if (group.getCheckedButtonId() == View.NO_ID) {
                group.check(checkedId);
            }

            if (isChecked) {
                // The label text itself is what gets stored, and selectSizeButton later matches
                // against it.
                imageSize = button.getText().toString();
                settings.setSelectedImageGallerySize(imageSize);
            }
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void onImageSelected(GalleryImage image) {
        // The count and the selection are kept separately, so both calls are needed to keep the
        // chip and the imported set in step.
        viewModel.increment();
        viewModel.addSelected(image);
    }

    @Override
    public void onImageDeselected(GalleryImage image) {
        viewModel.decrement();
        viewModel.removeSelected(image);
    }

    @Override
    public void onBackPressed() {
        if (isOperationInProgress()) {
            Toast.makeText(this, "Can't go back while operation is in progress", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gallery_image);

        settings = new SessionPreferences(this);

        // On recreation the fragment manager restores the picker, so it is added only on the first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, GalleryPickerFragment.newInstance()).commit();
        }

        GalleryViewModelFactory factory = ViewModelFactories.createBaseViewModel(this);
        viewModel = new ViewModelProvider(this, factory).get(GalleryViewModel.class);

        // Intent extras are read here so they are set before any import, since importImage picks
        // its save target from them.
        readIntentExtras();

        selectedCountChip = findViewById(R.id.chip_selected_image_count);
        progressBar = findViewById(R.id.activity_add_gallery_image_progressBar);
        imageSize = settings.getSelectedImageGallerySize();

        sizeToggleGroup = findViewById(R.id.toggleGroup);
        // The saved size is applied before the listener is attached, so restoring it does not
        // trigger onButtonChecked or write the value back to settings.
        selectSizeButton();
        sizeToggleGroup.addOnButtonCheckedListener(this);

        observeSelectedCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_gallery_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isOperationInProgress()) {
                    Toast.makeText(this, "Can't go back while operation is in progress", Toast.LENGTH_SHORT).show();
                } else {
                    // Calls the superclass directly because the busy check for Up has already been
                    // made above.
                    super.onBackPressed();
                }

                break;
            case R.id.menu_item_import:
                if (isOperationInProgress()) {
                    Toast.makeText(this, "Can't import while operation is in progress", Toast.LENGTH_SHORT).show();
                } else {
                    startImport();
                }

                break;
            default:
                handled = false;
        }

        return handled;
    }
}
