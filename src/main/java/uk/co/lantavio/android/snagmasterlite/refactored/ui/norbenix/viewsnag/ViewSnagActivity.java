/*
 * Shows one snag and acts as the host through which the embedded ViewSnagFragment and the category
 * dialogs call back to open comments, images, sketches, plans, maps and checklists. The snag comes
 * from saved state or the launching intent, and every category method first re-reads it from
 * RegistryDatabase before comparing or uploading through SnagCategoryUploadTask. The upload and
 * download callbacks hide the progress bar and reload the fragment sections. The workflow actions
 * (close out, sign off, fixed, reject, misissue) are offered through either the options menu or
 * two toolbar labels, depending on the layout. Each action opens a prompt activity with request
 * code 7, and an OK result ends this activity through finishWithAction, which hands a status
 * string back to the caller.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.ActionBar;
import base.HostActivity;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.category2.CategoryEditDialog;
import app.category2.CategoryListDialog;
import app.category3.CategoryEditDialogFragment;
import app.category3.CategoryPickerFragment;
import app.checklist.model.Checklist;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.imagestore.ImageStoreManager;
import app.listeners.CommentActivityListener;
import app.listeners.FilterListener;
import app.listeners.IntentListener;
import app.listeners.SyncListener;
import app.listeners.VisibilityListener;
import app.form.network.FileDownloadTask;
import app.form.network.SnagCategoryUploadTask;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.util.TintedDrawables;

import model2.CategoryRecord;
import model2.DrawingPlan;
import model2.ImageType;
import model2.Project;
import model2.Snag;
import model2.SnagCategory;
import model2.SnagComment;
import model2.SnagImage;
import model2.SnagLocation;
import model2.SnagPhoto;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist.AddNewChecklistActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment.SnagCommentActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.snagactioncommentandphotosprompt.SnagActionCommentAndPhotosPromptActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagpinpointonplan.ViewSnagOnPlanActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagsongpsmap.SnagLocationsActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.VrImageViewActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.webview.WebViewActivity;

/**
 * Implements many listener interfaces so the hosted fragment and dialogs can reach it directly. It
 * is also the click listener both for the action bar buttons and for the list dialog built in
 * showNewImageDialog.
 */
public class ViewSnagActivity extends HostActivity implements CommentActivityListener, SyncListener, VisibilityListener,
        IntentListener, View.OnClickListener, FilterListener, DialogInterface.OnClickListener {
    private static final String TAG = ViewSnagActivity.class.getSimpleName();

    /**
     * The snag being shown. The category methods replace it with a fresh database copy, and it is
     * saved under "SNAG" so it survives recreation.
     */
    private Snag snag;
    private ProgressBar progressBar;
    private String projectId;
    /**
     * Set only when a checklist link and its answer row were both found in onCreate; the checklist
     * button does nothing while it is null.
     */
    private Inspection checklist;
    /**
     * Link between this snag and a checklist item, or null when the snag is not tied to a
     * checklist; finishWithAction relies on it to update the checklist too.
     */
    private app.checklist2.Snag checklistItem;
    private RegistryDatabase repository;
    /**
     * Holds the project's user role from getUserRole, not a session value; it stays null when the
     * project is not found.
     */
    private String sessionId;
    /**
     * True when the project's user role differs from the snag's signee. It hides close out and
     * sign off in the menu, hides the toolbar for full-access users and is reported by isChanged.
     */
    private boolean isModified;
    /**
     * While true, back, home and the plan, map and checklist buttons are refused with a toast.
     */
    private boolean fetching;
    private SessionPreferences session;

    private TextView actionLeftView;
    private TextView actionRightView;
    private Toolbar toolbar;

    private CategoryRecord category;
    private SnagCategory category2;
    /**
     * Picks between the two action styles in onCreateOptionsMenu: toolbar labels when the layout
     * has the toolbar, otherwise menu items.
     */
    private boolean hasToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionPreferences(this);
        repository = new RegistryDatabase(this);

        // Saved state wins over the intent, so a recreated activity keeps the snag it last held
        // rather than the launch snapshot. One of the two must carry a Snag, because it is
        // dereferenced below.
        if (savedInstanceState != null) {
            snag = (Snag) savedInstanceState.getSerializable("SNAG");
        } else {
            snag = (Snag) getIntent().getSerializableExtra("SNAG");
        }

        // The layout must be set before any findViewById call, including the toolbar check further
        // down.
        setContentView(R.layout.activity_view_snag);
        progressBar = findViewById(R.id.activity_view_snag_progressBar);
        projectId = snag.getProjectId();
        this.setTitle("Snag Id: " + snag.getNorbenixSnagId());

        fetching = false;
        // Follows the chain link, then answer, then inspection; if either lookup returns null,
        // checklist stays null.
        checklistItem = repository.getChecklistItemSnag(snag.getProjectId(), snag.getNorbenixSnagId());
        if (checklistItem != null) {
            ChecklistAnswer item = repository.getChecklistItem2(checklistItem.getChecklistItemId());
            if (item != null) {
                checklist = repository.findChecklist(item.getChecklistId());
            }
        }

        isModified = false;
        Project project = repository.getProjectByProjectId(projectId);
        if (project != null) {
            sessionId = project.getUserRole();
        }
        // Example: role "R1" and signee "R2" give isModified true. A missing project leaves
        // sessionId null and isModified false.
        if (sessionId != null) {
            if (!sessionId.equals(snag.getSignee())) {
                isModified = true;
            }
        }

        hasToolbar = false;
        // Only layouts that contain the toolbar view get the text action buttons; other layouts
        // fall back to the options menu.
        if (findViewById(R.id.toolbar_view_snag_activity) != null) {
            toolbar = findViewById(R.id.toolbar_view_snag_activity);
            hasToolbar = true;

            actionLeftView = findViewById(R.id.textview_view_snag_action_left);
            actionLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is read at click time because onCreateOptionsMenu sets it later by
                    // role and status, so the same view can mean close out, sign off or fixed.
                    promptAction(actionLeftView.getText().toString());
                }
            });

            actionRightView = findViewById(R.id.textview_view_snag_action_right);
            actionRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptAction(actionRightView.getText().toString());
                }
            });
        }
    }

    @Override
    public boolean isNavigateUpEnabled() {
        return true;
    }

    /**
     * Running pending transactions first makes a dialog committed a moment earlier visible to
     * findFragmentByTag, so a quick double tap cannot add a second copy under the same tag.
     */
    private void showDialog(DialogFragment dialog, String tag) {
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction ftActionDialog = getSupportFragmentManager().beginTransaction();
            ftActionDialog.add(dialog, tag);
            ftActionDialog.commit();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        if (position == 0) {
            openPlanSketch(snag.getNorbenixSnagId());
        } else if (position == 1) {
            openEntirePlanSketch(snag.getNorbenixSnagId());
        }
    }

    /**
     * Same extras as openPlanSketch plus IS_ENTIRE_PLAN. Both run getStampLabel and
     * buildSnagQuery, which query the database on the calling thread before the sketch screen
     * starts.
     */
    private void openEntirePlanSketch(String norbenixSnagId) {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("SNAG_SNAG_ID", norbenixSnagId);
        intent.putExtra("PLAN", true);
        intent.putExtra("IS_ENTIRE_PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("LOCATION", buildSnagQuery());
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("FLOORPLAN_ID", snag.getFloorPlanId());
        startActivity(intent);
    }

    private void openPlanSketch(String snagId) {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("SNAG_SNAG_ID", snagId);
        intent.putExtra("PLAN", true);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("LOCATION", buildSnagQuery());
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("FLOORPLAN_ID", snag.getFloorPlanId());
        startActivity(intent);
    }

    @Override
    public void openImageObject(Object object) {
        if (object.getClass().equals(SnagPhoto.class)) {
            final ImageStoreManager mImageStoreManager = ImageStoreManager.getInstance(this);
            SnagPhoto photo = (SnagPhoto) object;
            if (mImageStoreManager.getImageFile(photo) != null) {
                openImage(photo.getImageType(), object);
            } else {
                if (!NetworkUtils.isConnected(this)) {
                    Toast.makeText(this, "No network connection available to load image", Toast.LENGTH_LONG).show();
                    return;
                }
                openImage(photo.getImageType(), object);
            }
        } else {
            SnagImage photo = (SnagImage) object;
            openImage(photo.getImageType(), object);
        }
    }

    private void openImage(int imageType, Object object) {
        // The stored image type is compared with the enum ordinal, so 360 images go to the VR
        // viewer and every other type goes to the web view.
        if (imageType == ImageType.IMAGE_TYPE_360.ordinal()) {
            openVrImage(object);
        } else {
            openWebImage(object);
        }
    }

    /**
     * Request code 3 makes onActivityResult play the reverse slide when the viewer returns.
     */
    private void openVrImage(Object object) {
        Intent intent = new Intent(this, VrImageViewActivity.class);
        intent.putExtra("IMAGE", (Serializable) object);
        intent.putExtra("SNAG_SNAG_ID", snag.getNorbenixSnagId());
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openWebImage(Object object) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IMAGE", (Serializable) object);
        intent.putExtra("SNAG_SNAG_ID", snag.getNorbenixSnagId());
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public CategoryRecord getSelectedCategory() {
        if (snag != null) {
            snag = repository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        }
        category = repository.findCategory(snag.getProjectId(), snag.getCategory());
        return category;
    }

    @Override
    public void onDownloadFinished(boolean success) {
        fetching = false;
        hideProgressAndRefresh();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void editCategory() {
        // Check the current project's category1 setting to determine which dialog to display.
        Project currentProject = repository.getProjectByProjectId(snag.getProjectId());
        // A picklist value of "1" or no value gives the list dialog, and any other value gives the
        // free-text dialog. The two tags let onCategorySelected and updateCategory dismiss the
        // dialog that belongs to them.
        if (currentProject.getNorbenixCategory1Picklist() != null) {
            if (currentProject.getNorbenixCategory1Picklist().equals("1")) {
                CategoryListDialog categoryListDialog = new CategoryListDialog();
                showDialog(categoryListDialog, "EditCategoryDialog");
            } else {
                CategoryEditDialog categoryEditDialog = new CategoryEditDialog();
                showDialog(categoryEditDialog, "EditCategoryTextDialog");
            }
        } else {
            CategoryListDialog categoryListDialog = new CategoryListDialog();
            showDialog(categoryListDialog, "EditCategoryDialog");
        }
    }

    @Override
    public void onCategorySelected(CategoryRecord categoryRecord) {
        if (snag != null) {
            snag = repository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        }
        if (snag != null) {
            if (snag.getCategory().equals(categoryRecord.getCategoryName())) {
                DialogFragment addCategoryDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategoryDialog");
                if (addCategoryDialog != null) {
                    addCategoryDialog.dismiss();
                }
            } else {
                if (!session.isProjectOffline(projectId)) {
                    showProgress();
                }
                // "1" selects the first category field; the category-2 methods pass "2" to the
                // same task.
                new SnagCategoryUploadTask(this, "1", this, snag).execute(categoryRecord.getCategoryName());
                this.category = categoryRecord;
                DialogFragment addCategoryDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategoryDialog");
                if (addCategoryDialog != null) {
                    addCategoryDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void updateCategory(String category) {
        // Get the current snag record from the database
        if (snag != null) {
            snag = repository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        }

        if (snag != null) {
            // If the current snag's category is the same as the new one, there is no need to update it
            if (snag.getCategory().equals(category)) {
                DialogFragment addCategoryDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategoryTextDialog");
                if (addCategoryDialog != null) {
                    addCategoryDialog.dismiss();
                }
            } else {
                // Show a progress indicator unless the project is offline
                if (!session.isProjectOffline(projectId)) {
                    showProgress();
                }

                // Save the new category in the background
                new SnagCategoryUploadTask(this, "1", this, snag).execute(category);
                DialogFragment addCategoryDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategoryTextDialog");
                if (addCategoryDialog != null) {
                    addCategoryDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onFileSaved() {
        ViewSnagFragment fragment = (ViewSnagFragment) getSupportFragmentManager().findFragmentById(R.id.viewSnagFragment);
        if (fragment != null) {
            fragment.loadSections();
        }
    }

    @Override
    public Snag getSnag() {
        return snag;
    }

    @Override
    public void openComment(SnagCommentActivity.CommentType type, SnagComment comment) {
        Intent intent = new Intent(this, SnagCommentActivity.class);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        intent.putExtra("commentType", type);
        intent.putExtra("snag", snag);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void openFile(Intent intent) {
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openSketch(String snagId) {
        Intent intent = new Intent(this, SketchingActivity2.class);
        intent.putExtra("SNAG_SNAG_ID", snagId);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivity(intent);
    }

    @Override
    public void showNewImageDialog(String norbenixSnagId) {
        String[] types = {"Capture plan fragment", "Capture entire plan"};
        DialogHelper.createListDialog(this, "Create new image", types, this).show();
    }

    @Override
    public void openCamera(String snagId) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("SNAG_SNAG_ID", snagId);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivity(intent);
    }

    @Override
    public void openGallery(String mSnagId) {
        Intent intent = new Intent(this, AddGalleryImageActivity.class);
        intent.putExtra("SNAG_SNAG_ID", mSnagId);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROJECT_ID", projectId);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public boolean isFetching() {
        return fetching;
    }

    @Override
    public boolean isChanged() {
        return isModified;
    }


    @Override
    public void editCategory2() {
        Project currentProject = repository.getProjectByProjectId(snag.getProjectId());
        if (currentProject.getNorbenixCategory2Picklist() != null) {
            if (currentProject.getNorbenixCategory2Picklist().equals("1")) {
                DialogFragment dialogFragment = new CategoryPickerFragment();
                showDialog(dialogFragment, "EditCategory2Dialog");
            } else {
                DialogFragment dialogFragment = new CategoryEditDialogFragment();
                showDialog(dialogFragment, "EditCategory2TextDialog");
            }
        } else {
            DialogFragment dialogFragment = new CategoryPickerFragment();
            showDialog(dialogFragment, "EditCategory2Dialog");
        }
    }

    @Override
    public SnagCategory getCurrentCategory() {
        if (snag != null) {
            snag = repository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        }
        category2 = repository.findSecondaryCategory(snag.getProjectId(), snag.getCategory2());
        return category2;
    }

    @Override
    public void onCategorySelected(SnagCategory secondaryCategory) {
        if (snag != null) {
            snag = repository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        }
        if (snag != null) {
            if (snag.getCategory2().equals(secondaryCategory.getCategoryName())) {
                DialogFragment addCategory2Dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategory2Dialog");
                if (addCategory2Dialog != null) {
                    addCategory2Dialog.dismiss();
                }
            } else {
                if (!session.isProjectOffline(projectId)) {
                    showProgress();
                }
                new SnagCategoryUploadTask(this, "2", this, snag).execute(secondaryCategory.getCategoryName());
                this.category2 = secondaryCategory;
                DialogFragment addCategory2Dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategory2Dialog");
                if (addCategory2Dialog != null) {
                    addCategory2Dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCategoryEdited(String category2) {
        // Get the current snag record from the database
        if (snag != null) {
            snag = repository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        }

        if (snag != null) {
            // If the current snag's category2 is the same as the new one, there is no need to update it
            if (snag.getCategory2().equals(category2)) {
                DialogFragment addCategory2Dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategory2TextDialog");
                if (addCategory2Dialog != null) {
                    addCategory2Dialog.dismiss();
                }
            } else {
                // Show a progress indicator unless the project is offline
                if (!session.isProjectOffline(projectId)) {
                    showProgress();
                }

                // Save the new category2 in the background
                new SnagCategoryUploadTask(this, "2", this, snag).execute(category2);
                DialogFragment addCategory2Dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("EditCategory2TextDialog");
                if (addCategory2Dialog != null) {
                    addCategory2Dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void uploadImage(SnagPhoto photo) {
        String filename = snag.getNorbenixSnagId() + "_" + photo.getDisplayFileName();
        new FileDownloadTask(this, this, filename, photo.getFileUrl(), photo.getFileSize()).execute();
    }

    @Override
    public void onSnagUpdated(boolean success) {
        hideProgressAndRefresh();
    }

    /**
     * INVISIBLE keeps the bar's layout space. Sections are reloaded here only on tablets, while
     * onFileSaved reloads them on any device.
     */
    private void hideProgressAndRefresh() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (session.isTablet()) {
            ViewSnagFragment fragment = (ViewSnagFragment) getSupportFragmentManager().findFragmentById(R.id.viewSnagFragment);
            if (fragment != null) {
                fragment.loadSections();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!hasToolbar) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_view_snag, menu);
            MenuItem closeOut = menu.getItem(0);
            MenuItem fixed = menu.getItem(1);
            MenuItem reject = menu.getItem(2);
            MenuItem signOff = menu.getItem(3);
            MenuItem misissue = menu.getItem(4);

            if (session.hasFullAccess()) {
                if (!snag.getSnagStatus().equals("ISSUED") && !snag.getSnagStatus().equals("ACTIONED") || isModified) {
                    closeOut.setVisible(false);
                    signOff.setVisible(false);
                }
                fixed.setVisible(false);
                reject.setVisible(false);
                misissue.setVisible(false);
            } else if (session.isRoleNine()) {
                if (snag.getSnagStatus().equals("COMPLETE")) {
                    closeOut.setVisible(false);
                    reject.setVisible(false);
                    misissue.setVisible(false);
                } else {
                    closeOut.setVisible(false);
                    fixed.setVisible(false);
                    reject.setVisible(false);
                    signOff.setVisible(false);
                    misissue.setVisible(false);
                }
            } else {
                if (session.isRoleThree() && !snag.getSnagStatus().equals("ISSUED")) {
                    reject.setVisible(false);
                    misissue.setVisible(false);
                }
                closeOut.setVisible(false);
                fixed.setVisible(false);
                signOff.setVisible(false);
            }
        } else {
            // Toolbar mode: full access labels close out and reject but hides the toolbar for the
            // listed statuses or when isModified is true. Role nine with COMPLETE gets sign off
            // and reject, and role three with ISSUED gets fixed and misissue; in both the toolbar
            // is hidden otherwise. No branch touches the toolbar for any other user.
            if (session.hasFullAccess()) {
                if (snag.getSnagStatus().equals("New") || snag.getSnagStatus().equals("COMPLETE") || snag.getSnagStatus().equals("TO BE ISSUED")
                        || snag.getSnagStatus().equals("REJECTED") || isModified) {
                    toolbar.setVisibility(View.GONE);
                }
                actionLeftView.setText(getString(R.string.close_out));
                actionRightView.setText(getString(R.string.reject));
            } else if (session.isRoleNine()) {
                if (snag.getSnagStatus().equals("COMPLETE")) {
                    actionLeftView.setText(getString(R.string.signoff));
                    actionRightView.setText(getString(R.string.reject));
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            } else if (session.isRoleThree()) {
                if (snag.getSnagStatus().equals("ISSUED")) {
                    actionLeftView.setText(getString(R.string.fixed));
                    actionRightView.setText(getString(R.string.misissue));
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }

        // Returning true shows the menu; in toolbar mode nothing was inflated, so it is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.fixed:
                openPromptActivity(getString(R.string.fixed));
                result = true;
                break;
            case R.id.close_out:
                openPromptActivity(getString(R.string.close_out));
                result = true;
                break;
            case R.id.signoff:
                openPromptActivity(getString(R.string.signoff));
                result = true;
                break;
            case R.id.reject:
                openPromptActivity(getString(R.string.reject));
                result = true;
                break;
            case R.id.misissue:
                openPromptActivity(getString(R.string.misissue));
                result = true;
                break;
            case android.R.id.home:
                if (fetching) {
                    Toast.makeText(this, "Can't go back while operation is in progress", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
                result = true;
                break;
        }
        return result;
    }

    /**
     * True unless the fragment's list holds a SnagComment whose author equals the logged-in
     * username. Other entry types are skipped, and a missing fragment or null list also gives
     * true. Example: comments only by "alice" while "bob" is logged in gives true.
     */
    public boolean isCommentRequired() {
        String userId = new SessionPreferences(this).getUsername();
        boolean commentNeeded = true;
        ViewSnagFragment fragment = (ViewSnagFragment) getSupportFragmentManager().findFragmentById(R.id.viewSnagFragment);
        if (fragment != null) {
            List<Object> comments = fragment.getComments();
            if (comments != null) {
                for (Object comment : comments) {
                    if (comment.getClass().equals(SnagComment.class)) {
                        SnagComment snagComment = (SnagComment) comment;
                        if (snagComment.getBy().equals(userId)) {
                            commentNeeded = false;
                            break;
                        }
                    }
                }
            }
        }
        return commentNeeded;
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            if (resultCode == Activity.RESULT_OK) {
                SnagCommentActivity.CommentType type = (SnagCommentActivity.CommentType) data.getSerializableExtra("commentType");
                if (type != null) {
                    // A confirmed reject comment becomes REJECTED, or SIGN OFF REJECTED for role
                    // nine, and a misissue comment becomes MISISSUED. Both pass newComment true.
                    if (type == SnagCommentActivity.CommentType.REJECT) {
                        if (!session.isRoleNine()) {
                            finishWithAction("REJECTED", true);
                        } else {
                            finishWithAction("SIGN OFF REJECTED", true);
                        }
                    } else if (type == SnagCommentActivity.CommentType.MISISSUE) {
                        finishWithAction("MISISSUED", true);
                    }
                }
            }
        } else if (requestCode == 2) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (requestCode == 3
                || requestCode == 4
                || requestCode == 5) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (requestCode == 6) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            // Returning from the checklist goes back to the main screen whatever the result.
            // CLEAR_TOP finishes the activities above MainActivityRefactored when it is already in
            // the stack.
            Intent mainIntent = new Intent(getApplicationContext(), MainActivityRefactored.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        } else if (requestCode == 7) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            if (resultCode == Activity.RESULT_OK) {
                String promptType = data.getStringExtra("PROMPT_TYPE");

                // Matching uses the same string resources that openPromptActivity sent, so both
                // sides stay in step if the text changes. Example: the close out label maps to
                // COMPLETE and fixed maps to FIXED, all with newComment false.
                if (getString(R.string.close_out).equals(promptType)) {
                    finishWithAction("COMPLETE", false);
                } else if (getString(R.string.signoff).equals(promptType)) {
                    finishWithAction("SIGNEDOFF", false);
                } else if (getString(R.string.fixed).equals(promptType)) {
                    finishWithAction("FIXED", false);
                } else if (getString(R.string.reject).equals(promptType)) {
                    if (!session.isRoleNine()) {
                        finishWithAction("REJECTED", false);
                    } else {
                        finishWithAction("SIGN OFF REJECTED", false);
                    }
                } else if (getString(R.string.misissue).equals(promptType)) {
                    finishWithAction("MISISSUED", false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pinpoint) {
            if (!fetching) {
                Intent intent = new Intent(this, ViewSnagOnPlanActivity.class);
                intent.putExtra("SNAG", snag);
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                Toast.makeText(this, "Cannot view plan while operation is in progress", Toast.LENGTH_SHORT).show();
            }
        }

        if (view.getId() == R.id.snag_location) {
            if (!fetching) {
                Intent mapIntent = new Intent(this, SnagLocationsActivity.class);
                mapIntent.putExtra("PROJECT_ID", projectId);
                mapIntent.putExtra("IS_SNAG", true);
                mapIntent.putExtra("SNAG", snag);
                startActivityForResult(mapIntent, 5);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                Toast.makeText(this, "Cannot view map while operation is in progress", Toast.LENGTH_SHORT).show();
            }
        }

        if (view.getId() == R.id.checklist) {
            if (!fetching) {
                // Only norbenix linked to a checklist open it. checklistItem is non-null here because
                // checklist is only set when checklistItem is.
                if (checklist != null) {
                    // We are about to start a checklist activity, get the checklist configuration first
                    Checklist checklistConfig = repository.getChecklistConfig(checklist.getProjectId(), checklist.getChecklistId());
                    Intent intent = new Intent(this, AddNewChecklistActivity.class);
                    intent.putExtra("CHECKLIST", checklist);
                    // The checklist's display name comes from its configuration record, not from
                    // the inspection itself.
                    intent.putExtra("CHECKLIST_NAME", checklistConfig.getChecklistName());
                    intent.putExtra("SCROLL_TO_CHECKLIST_ITEM_PK", checklistItem.getChecklistItemId());
                    startActivityForResult(intent, 6);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            } else {
                Toast.makeText(this, "Cannot view checklist while operation is in progress", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fetching) {
            Toast.makeText(this, "Can't go back while fetching data", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Whether a comment is required is worked out at launch from the fragment's current comments,
     * so a comment added later in the prompt is not reflected in this flag.
     */
    private void openPromptActivity(String promptType) {
        Intent intent = new Intent(this, SnagActionCommentAndPhotosPromptActivity.class);
        intent.putExtra("CURRENT_LOCATION", getStampLabel());
        intent.putExtra("PROMPT_TYPE", promptType);
        intent.putExtra("SNAG", snag);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("IS_COMMENT_REQUIRED", isCommentRequired());
        startActivityForResult(intent, 7);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Turns a toolbar label back into its action; a label that matches none of the five strings
     * does nothing.
     */
    private void promptAction(String action) {
        if (getString(R.string.close_out).equals(action)) {
            openPromptActivity(getString(R.string.close_out));
        } else if (getString(R.string.signoff).equals(action)) {
            openPromptActivity(getString(R.string.signoff));
        } else if (getString(R.string.fixed).equals(action)) {
            openPromptActivity(getString(R.string.fixed));
        } else if (getString(R.string.reject).equals(action)) {
            openPromptActivity(getString(R.string.reject));
        } else if (getString(R.string.misissue).equals(action)) {
            openPromptActivity(getString(R.string.misissue));
        }
    }

    /**
     * Any checklist update comes before the result is set. The caller's own intent is reused, so
     * the result carries its original extras plus ACTION and NEWCOMMENT.
     */
    private void finishWithAction(String action, boolean newComment) {
        // Do the checklist updates if this snag has a checklist item mapped to it
        if (checklistItem != null) {
            ChecklistAnswer item = repository.getChecklistItem2(checklistItem.getChecklistItemId());
            if (item != null) {
                // Runs only when both the link and its answer row exist; otherwise just the result
                // is returned and no checklist is touched.
                repository.updateSnagAndChecklist(projectId, snag.getNorbenixSnagId(), action, item.getChecklistId(),
                        this.session.getUsername(), item.getId());
            }
        }
        // Pass the result back to the caller
        Intent intent = getIntent();
        intent.putExtra("ACTION", action);
        intent.putExtra("NEWCOMMENT", newComment);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setupActionBar() {
        if (session.isTablet()) {
            ActionBar actionBarController = getSupportActionBar();
            if (actionBarController != null) {
                actionBarController.setDisplayOptions(30);
                actionBarController.setCustomView(R.layout.actionbar_snag_view_2);
                ImageButton pinpointButton = findViewById(R.id.pinpoint);
                ImageButton snagLocationButton = findViewById(R.id.snag_location);
                ImageButton checklistButton = findViewById(R.id.checklist);
                if (snag.hasPosition()) {
                    pinpointButton.setOnClickListener(this);
                    pinpointButton.setVisibility(View.VISIBLE);
                } else {
                    pinpointButton.setVisibility(View.GONE);
                }
                if (snag.existsInDb(this) && session.hasFullAccess() && session.isTablet()) {
                    checklistButton.setVisibility(View.VISIBLE);
                    checklistButton.setOnClickListener(this);
                } else {
                    checklistButton.setVisibility(View.GONE);
                }
                if (snag.getPosLocLatitude() != null && !snag.getPosLocLatitude().equals("0.0")
                        && snag.getPosLocLongitude() != null && !snag.getPosLocLongitude().equals("0.0")) {
                    snagLocationButton.setVisibility(View.VISIBLE);
                    snagLocationButton.setImageDrawable(TintedDrawables.tintBlue(this, R.drawable.ic_action_gps_location));
                    snagLocationButton.setOnClickListener(this);
                } else {
                    snagLocationButton.setVisibility(View.GONE);
                }
                TextView title = findViewById(R.id.title);
                title.setText(String.format("Snag Id: %s", snag.getNorbenixSnagId()));
            }
        } else {
            if (snag.hasPosition()) {
                ActionBar actionBarController = getSupportActionBar();
                if (actionBarController != null) {
                    actionBarController.setDisplayOptions(30);
                    actionBarController.setCustomView(R.layout.actionbar_snag_view);
                    ImageButton pinpointButton = findViewById(R.id.pinpoint);
                    pinpointButton.setOnClickListener(this);
                    TextView title = findViewById(R.id.title);
                    title.setText(String.format("Snag Id: %s", snag.getNorbenixSnagId()));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        outState.putSerializable("SNAG", snag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the location record passed as the LOCATION extra to the plan sketch screens.
     */
    private SnagLocation buildSnagQuery() {
        // Look up the location record matching the snag's four location levels
        return repository.findLookupLocationItem(snag.getProjectId(),
                snag.getLocationA(),
                snag.getLocationB(),
                snag.getLocationC(),
                snag.getLocationD());
    }

    @Override
    public String getStampLabel() {
        String location = snag.getLocationC();
        RegistryDatabase db = new RegistryDatabase(this);
        String mTradeGroupName=session.getSelectedOriginator();
        String mSubContractorName=session.getSelectedSubcontractor();
        String mTradePackageName=session.getSelectedPackage();
        int fromDate=session.getMinDays();
        int toDate=session.getMaxDays();
        // The session's minimum and maximum day counts become the start and end date bounds of the
        // query.
        Date startDate=DateUtils.toStartDate(fromDate);
        Date endDate=DateUtils.toEndDate(toDate);
        Iterator<Map<String, Object>> filesIterator = db.getSnagCountsByFloorPlan(projectId,session.getSelectedSnagSection(),mTradeGroupName,mSubContractorName,mTradePackageName,startDate,endDate,session.getSelectedCategory(), session.isRoleNine(), session.isClientItems(), session.getSelectedCategory2(), sessionId, session.isChecklistNorbenixOnly(), session.getChecklistNorbenixOnlyChecklistId())
                .iterator();
        DrawingPlan DrawingPlan = null;

        while (filesIterator.hasNext()) {
            // Get the document from the iterator
            Map<String, Object> document = filesIterator.next();
            DrawingPlan = (DrawingPlan) document.get("FLOORPLAN");
            // Breaking here keeps the matching plan.
            if (DrawingPlan != null && DrawingPlan.getPlanId().equals(snag.getFloorPlanId())) {
                break;
            }
            // Only a plan matching the snag's floor plan is used
            DrawingPlan = null;
        }

        if (DrawingPlan != null) {
            switch (DrawingPlan.getLocationTagHeader()) {
                case "locationA":
                    location = snag.getLocationA();
                    break;
                case "locationB":
                    location = snag.getLocationB();
                    break;
                case "locationC":
                    location = snag.getLocationC();
                    break;
                case "locationD":
                    location = snag.getLocationD();
                    break;
            }
        }
        return location;
    }
}
