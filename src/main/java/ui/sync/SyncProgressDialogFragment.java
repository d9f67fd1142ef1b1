/*
 * Runs the sync screen as a dialog whose single button drives the sync through the hosting
 * activity's SyncActions, and whose list shows one progress row per sync step. buildSteps asks
 * SyncActions for the steps on each call, so reloadProgress and row clicks both read the
 * activity's latest step state. setSyncState maps a TaskState to the button's label and colour,
 * and onClick uses the stored state to choose whether to start, cancel or finish. When a completed
 * sync is dismissed, session choices tied to categories the project now hides are reset.
 */
package ui.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.DialogHelper;
import androidx.appcompat.app.AppCompatActivity;
import app.injection.ViewModelFactories;
import app.model.types.TaskState;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import compat.ColorUtils;
import model2.FormEntry;
import model2.Project;
import model2.SnagGroupBy;

import uk.co.lantavio.android.snagmasterlite.R;

public class SyncProgressDialogFragment extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used only by clearCompletedFlags to load the current project.
     */
    private SyncViewModel viewModel;
    /**
     * The hosting activity, cast in onAttach; it supplies the steps and receives start, cancel,
     * finish and refresh requests.
     */
    private SyncActions actions;
    /**
     * Kept from onCreateDialog so setSyncState can change cancelability and getSyncDialog can hand
     * it out.
     */
    private Dialog dialog;
    /**
     * Holds a single "Progress" section, whose header takes the first list position.
     */
    private SectionedAdapter adapter;
    private SessionPreferences settings;
    /**
     * The last state passed to setSyncState; null until onCreateView sets IDLE.
     */
    private TaskState syncState;

    // UI (views)
    private Button syncButton;

    /**
     * Works on the session's current project. For each of the two categories whose visibility flag
     * on that project is "0", it clears the selected category in the session and resets table
     * grouping and sorting to NONE where they used that category. Nothing changes when no project
     * is selected or the view model finds none.
     */
    private void clearCompletedFlags() {
        // If project selected
        if (this.settings.getCurrentProjectId() != null) {
            // Check the project
            Project project = this.viewModel.findPackage(this.settings.getCurrentProjectId());
            if (project != null) {
                // CAT 1
                if (project.getNorbenixCategory1Visible().equals("0")) {
                    // Clear the session
                    this.settings.setSelectedCategory(null);

                    // Check grouping option
                    if (this.settings.getTableGroupingOption(project.getProjectId())
                            .equals(SnagGroupBy.CATEGORY)) {
                        this.settings.setTableGroupingOption(SnagGroupBy.NONE,
                                project.getProjectId());
                    }

                    // Check sorting option
                    if (this.settings.getTableSortingOption(project.getProjectId())
                            .equals(SnagGroupBy.CATEGORY)) {
                        this.settings.setTableSortingOption(SnagGroupBy.NONE,
                                project.getProjectId());
                    }
                }

                // CAT 2
                if (project.getNorbenixCategory2Visible().equals("0")) {
                    // Clear the session
                    this.settings.setSelectedCategory2(null);

                    // Check grouping option
                    if (this.settings.getTableGroupingOption(project.getProjectId())
                            .equals(SnagGroupBy.CATEGORY2)) {
                        this.settings.setTableGroupingOption(SnagGroupBy.NONE,
                                project.getProjectId());
                    }

                    // Check sorting option
                    if (this.settings.getTableSortingOption(project.getProjectId())
                            .equals(SnagGroupBy.CATEGORY2)) {
                        this.settings.setTableSortingOption(SnagGroupBy.NONE,
                                project.getProjectId());
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh list of step entries from SyncActions in display order: five steps, or six
     * when the user has full access or is role three, in which case the ncr step sits third. The
     * order must match the displayed rows, because onItemClick looks up a clicked row by index in
     * a rebuilt list.
     */
    private List<FormEntry> buildSteps() {
        List<FormEntry> steps = new ArrayList<>();

        // Create the steps we need based on the role


        // Upload new norbenix
        steps.add(this.actions.getUploadNewNorbenixStep());

        // Upload snag fix
        steps.add(this.actions.getUploadSnagFixStep());

        // Check role
        if (this.settings.hasFullAccess() || this.settings.isRoleThree()) {
            steps.add(this.actions.getUploadNcrStep());
        }

        // Upload photos and comments
        steps.add(this.actions.getUploadPhotosStep());

        // Form emails
        steps.add(this.actions.getIssueFormEmailsStep());

        // Download project info
        steps.add(this.actions.getDownloadProjectStep());

        return steps;
    }

    // Sizes the dialog to three quarters of the screen
    private void resizeWindow() {
        if (this.getDialog() != null) {
            Window window = this.getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                WindowManager wm = window.getWindowManager();
                if (wm != null) {
                    Display disp = window.getWindowManager().getDefaultDisplay();
                    disp.getSize(size);

                    // Each side is scaled to three quarters and truncated to an int; a 1080 by
                    // 1920 display gives an 810 by 1440 window.
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    // The window is centred.
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = super.onCreateDialog(savedInstanceState);
        this.dialog.setTitle("Sync");

        if (this.dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return this.dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement SyncActions fails here, with a message naming it,
            // rather than at the first callback.
            this.actions = (SyncActions) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement SyncActions");
        }
    }

    public Dialog getSyncDialog() {
        // Null until onCreateDialog has run.
        return this.dialog;
    }

    public TaskState getSyncState() {
        return this.syncState;
    }

    /**
     * Requires onCreateView to have built the adapter. Emptying the sections and headers before
     * adding a new "Progress" section keeps exactly one section, rebuilt from the steps
     * SyncActions returns now.
     */
    public void reloadProgress() {
        // Clear any existing stuff
        this.adapter.sections.clear();
        this.adapter.headers.clear();

        // Recreate this
        SyncProgressAdapter progressAdapter = new SyncProgressAdapter(
                getActivity(), buildSteps());
        this.adapter.addSection("Progress", progressAdapter);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Needs the button from onCreateView and, on tablets, the dialog. Only IN_PROGRESS and
     * COMPLETE change cancelability. While a sync runs, a tablet dialog cannot be cancelled; once
     * complete, it can be cancelled but still not by a touch outside. CANCELLING changes only the
     * button.
     */
    public void setSyncState(TaskState syncState) {
        this.syncState = syncState;

        if (syncState == TaskState.IDLE) {
            this.syncButton.setText(R.string.sync_now);
            this.syncButton.setBackground(ColorUtils.getDrawable(requireContext(),
                    R.drawable.green_button));
        } else if (syncState == TaskState.IN_PROGRESS) {
            if (this.settings.isTablet()) {
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
            }

            this.syncButton.setText(R.string.cancel);
            this.syncButton.setBackground(ColorUtils.getDrawable(requireContext(),
                    R.drawable.red_button));
        } else if (syncState == TaskState.COMPLETE) {
            if (this.settings.isTablet()) {
                this.dialog.setCancelable(true);
                this.dialog.setCanceledOnTouchOutside(false);
            }

            this.syncButton.setText(R.string.done);
            this.syncButton.setBackground(ColorUtils.getDrawable(requireContext(),
                    R.drawable.black_button));
        } else if (syncState == TaskState.CANCELLING) {
            this.syncButton.setText(R.string.cancelling);
            this.syncButton.setBackground(ColorUtils.getDrawable(requireContext(),
                    R.drawable.red_button));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_progress, container, false);

        // Settings must exist before setSyncState runs below, since some states read isTablet.
        this.settings = new SessionPreferences(getActivity());

        // Create the view model factory
        SyncViewModelFactory viewModelFactory = ViewModelFactories.createSettingsViewModel(getActivity());

        // Create the view model
        this.viewModel = new ViewModelProvider(this, viewModelFactory).get(SyncViewModel.class);

        // Sync button
        this.syncButton = view.findViewById(R.id.fragment_sync_progress_button_sync_now);
        // Button clicks go to onClick, which acts on the stored syncState.
        this.syncButton.setOnClickListener(this);

        // List view
        ListView listView = view.findViewById(R.id.fragment_sync_progress_listview);
        // Row clicks go to onItemClick, which shows the reasons behind a step's errors or
        // warnings.
        listView.setOnItemClickListener(this);

        // Set the state
        this.setSyncState(TaskState.IDLE);

        // Set options on activity
        if (!this.settings.isTablet()) {
            // On phones the host activity's title is set, its action bar is hidden, and its
            // options menu is rebuilt to match.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setTitle("Synchronise data");

                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    activity.getSupportActionBar().hide();
                }

                activity.invalidateOptionsMenu();
            }
        }

        // Adapter
        this.adapter = new SectionedAdapter(getActivity());

        SyncProgressAdapter progressAdapter = new SyncProgressAdapter(
                getActivity(), buildSteps());
        // With one section, list position 0 is its header and the step at index n sits at position
        // n + 1.
        this.adapter.addSection("Progress", progressAdapter);

        listView.setAdapter(this.adapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Asks the activity to refresh its sync state each time the dialog pauses.
        this.actions.refreshSyncState();
    }

    @Override
    public void onClick(View view) {
        // CANCELLING and a null state match no branch, so clicks while cancelling do nothing.
        if (this.syncState == TaskState.IDLE) {
            this.actions.startSync();
        } else if (this.syncState == TaskState.IN_PROGRESS) {
            this.actions.cancelSync();
        } else if (this.syncState == TaskState.COMPLETE) {
            this.actions.finishSync();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The window is resized after a configuration change, since its three-quarter size depends
        // on the new display size.
        this.resizeWindow();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clear any of the completed flags
        if (this.syncState == TaskState.COMPLETE) {
            // Only a completed sync resets category-based session choices; dismissing in any other
            // state leaves them unchanged.
            this.clearCompletedFlags();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The steps are rebuilt rather than read from the adapter, so they must come out in the
        // same order as the displayed rows. With full access, a tap at position 3 selects index 2,
        // the ncr step; without it, the same tap selects the photos step.
        List<FormEntry> steps = this.buildSteps();
        // Offset by one for the section header
        FormEntry item = steps.get(position - 1);

        // The step is found by a substring of its label, and each message ends with the entry's
        // type text as the list of reasons. Only the ncr and download steps pick an Error or
        // Warning title from the notes; the others always say Error.
        if (item.label.contains("Upload new norbenix")) {
            DialogHelper.showMessage(getActivity(), "Error", "Unable to upload some (" +
                    "or all" + ") norbenix due to the following reasons " +
                    "(note that multiple requests may have failed for the same reason):\n\n" + item.type);
        } else if (item.label.contains("Upload snag fix / closeout data")) {
            DialogHelper.showMessage(getActivity(), "Error", "Unable to upload " +
                    "all snag" + " close out / reject data due to the following reasons " +
                    "(note that multiple requests may have failed for the same reason):\n" + item.type);
        } else if (item.label.contains("Upload ncr, forms and checklists")) {
            if (item.notes.equals("Errors")) {
                DialogHelper.showMessage(getActivity(), "Error", "Unable to upload some (" +
                        "or " +
                        "all) ncrs, forms and checklists data due to the following reasons " +
                        "(note that multiple requests may have failed for the same reason):\n" + item.type);
            } else if (item.notes.equals("Warnings")) {
                DialogHelper.showMessage(getActivity(), "Warning", "Unable to upload some (" +
                        "or " +
                        "all) ncrs, forms and checklists data due to the following reasons " +
                        "(note that multiple requests may have failed for the same reason):\n" + item.type);
            }
        } else if (item.label.contains("Upload photos and comments")) {
            DialogHelper.showMessage(getActivity(), "Error", "Unable to upload " +
                    "snag images and comments data due to the following reasons " +
                    "(note that multiple requests may have failed for the same reason):\n" + item.type);
        } else if (item.label.contains("Issue form emails")) {
            DialogHelper.showMessage(getActivity(), "Error", "Unable to upload " +
                    "form email data due to the following reasons " +
                    "(note that multiple requests may have failed for the same reason):\n" + item.type);
        } else if (item.label.contains("Download project information")) {
            if (item.notes.equals("Errors")) {
                DialogHelper.showMessage(getActivity(), "Error",
                        "Unable to sync project data due to the following reasons:" +
                                "\n" + item.type);
            } else if (item.notes.equals("Warnings")) {
                DialogHelper.showMessage(getActivity(), "Warning",
                        "Unable to sync project data due to the following reasons:" +
                                "\n" + item.type);
            }
        }
    }

    @Override
    public void onResume() {
        // On tablets the size is set before the superclass resume runs.
        if (this.settings.isTablet()) {
            this.resizeWindow();
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so a sync started straight away finds the button and adapter
        // already built.
        if (this.actions.shouldStartSync()) {
            this.actions.startSync();
        }
    }
}
