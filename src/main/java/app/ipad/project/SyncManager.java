/*
 * Builds the rows of a sync progress screen from counts of pending local records, logs in, then
 * drives a fixed chain of upload tasks in which each listener's onComplete starts the next task.
 * The FormEntry fields are shared state: listeners write position, notes, label and type into them
 * and call syncView.refreshView so the screen redraws. The AsyncTask fields hold the most recently
 * started task of each row, and cancelSync inspects them. startSync must be called to begin, and
 * cancelSync acts only after the user confirms. Failures are recorded to Crashlytics and gathered
 * into one dialog near the end.
 */
package app.ipad.project;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.listeners.EventView;
import app.listeners.ScaleListener;
import app.model.types.TaskState;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.upload.ChangeUploadTask;
import app.upload.ChecklistEmailUploadTask;
import app.upload.HubEFormUploadTask;
import app.upload.InspectionUploadTask;
import app.upload.NcrUploadTask;
import app.upload.SnagUploadTask;
import app.upload.SnagUploadTask2;
import app.upload.UploadEFormTask;
import app.upload.UploadFormEmailTask;
import app.util.CrashReporter;
import model2.FormEntry;

/**
 * Runs the upload steps one after another by starting each task from the previous listener's
 * onComplete. The order is login, new norbenix, snag fixes, then NCRs, checklists, e-forms and hub
 * e-forms (only with full access or role three), then photos and comments, form emails, checklist
 * emails, and project information unless skipProjectInfo is set. A failed step still starts the
 * next one, so one error never stops the rest of the sync.
 */
public class SyncManager {

    /**
     * Each row keeps position as a percent from 0 to 100, notes as a status word ("Complete",
     * "Errors", "Warnings", "Cancelled", "Cancelling", "Not run") and type as the error text of a
     * failed step; the end-of-sync checks read a non-empty type as a failed or warned step.
     */
    private final FormEntry newNorbenixItem;
    private final FormEntry snagFixesItem;
    private final FormEntry photosItem;
    /**
     * Not final because it is created only when the user has full access or role three; otherwise
     * it stays null, and the code outside the forms chain that touches it checks for null first.
     */
    private FormEntry formsItem;
    private final FormEntry emailItem;
    private final FormEntry projectInfoItem;

    /**
     * Receives every redraw and state change, and also the accepted login credentials.
     */
    private final SyncView syncView;
    private final Context context;
    private final boolean forceSync;
    private final boolean skipProjectInfo;

    /**
     * Holds whichever task of its row was started last: formsTask is replaced four times along the
     * NCR, checklist, e-form and hub e-form steps, and emailTask twice, so cancelSync only sees
     * the current sub-step. Null means the row's first task has not been created.
     */
    private AsyncTask<Void,?,?> newNorbenixTask;
    private AsyncTask<Void,?,?> snagFixesTask;
    private AsyncTask<Void,?,?> formsTask;
    private AsyncTask<Void,?,?> snagCommentsTask;
    private AsyncTask<Void,?,?> emailTask;
    private AsyncTask<Void,?,?> projectInfoTask;
    /**
     * Read again by the listeners to decide whether the forms chain runs, using the same test as
     * the constructor.
     */
    private final SessionPreferences settings;

    /**
     * Keeps the error summary dialog to at most one showing per SyncManager; startSync does not
     * reset it, so a second sync on the same instance shows no summary.
     */
    private boolean errorsNotified = false;

    /**
     * Set when the user confirms cancel, so a login that finishes afterwards starts no upload.
     */
    private boolean syncCancelled = false;

    /**
     * The pending counts are read only here, so the bracketed numbers reflect the database at
     * construction and are not refreshed by startSync.
     */
    public SyncManager(Context context, SyncView syncView, boolean forceSync, boolean skipProjectInfo) {
        this.context = context;
        this.syncView = syncView;
        this.forceSync = forceSync;
        this.skipProjectInfo = skipProjectInfo;

        RegistryDatabase dataAdapter = new RegistryDatabase(context);
        settings = new SessionPreferences(context);

        int numNewNorbenix = dataAdapter.countUnuploadedNorbenix();
        int numSnagFixes = dataAdapter.countOfflineSnagUpdates();
        // Sums NCR items, pending checklists, registry forms and hub forms for the forms row; it
        // is computed even when that row is never created.
        int numForms = dataAdapter.getUnuploadedNcrItemCount() + dataAdapter.countUploadPendingChecklists()
                + dataAdapter.countUnuploadedRegistryForms() + dataAdapter.countPendingHubForms();
        // The photos row counts files and comments together across snags, NCRs, checklists,
        // WelsaZa records and forms.
        int numPhotos = dataAdapter.countNewSnagFileAttachments() + dataAdapter.countNewSnagComments()
                + dataAdapter.countNotUploadedNcrFiles() + dataAdapter.countPendingNcrComments()
                + dataAdapter.countUnuploadedChecklistFiles() + dataAdapter.countUnuploadedChecklistComments()
                + dataAdapter.countUnuploadedWelsaZaFiles() + dataAdapter.countUnuploadedWelsaZaComments()
                + dataAdapter.countPendingFormFiles();

        // Adds the count in brackets only when it is non-zero. For example, 3 gives "Upload new
        // norbenix (3)" and 0 gives "Upload new norbenix". On success the listeners reset the label
        // without the count.
        newNorbenixItem = new FormEntry("Upload new norbenix"+ (numNewNorbenix==0 ? "" : " ("+numNewNorbenix+")"));
        snagFixesItem = new FormEntry("Upload snag fix / closeout data" + (numSnagFixes==0 ? "" : " ("+numSnagFixes+")"));

        // Users without full access or role three get no forms row, and SnagFixesListener sends
        // them straight to the photos step.
        if (settings.hasFullAccess() || settings.isRoleThree()) {
            formsItem = new FormEntry("Upload ncr, forms and checklists" + (numForms==0 ? "" : " ("+numForms+")"));
        }
        photosItem = new FormEntry("Upload photos and comments" + (numPhotos==0 ? "" : " ("+numPhotos+")"));
        // The email row never shows a count, because the appended string is empty.
        emailItem = new FormEntry("Issue form emails" + (""));
        projectInfoItem = new FormEntry("Download project information");
    }

    /**
     * Returns null when the user had neither full access nor role three at construction.
     */
    public FormEntry getFormsItem() {
        return formsItem;
    }

    public FormEntry getEmailItem() {
        return emailItem;
    }

    public FormEntry getNewNorbenixItem() {
        return newNorbenixItem;
    }

    public FormEntry getPhotosItem() {
        return photosItem;
    }

    public FormEntry getSnagFixesItem() {
        return snagFixesItem;
    }

    /**
     * forceSync is stored and only read through this getter within this class.
     */
    public boolean isForceSync() {
        return forceSync;
    }

    /**
     * The login runs first. Only a successful login (startCallback.onLoginSuccess) starts the upload
     * chain. A failed login shows a message and starts no task.
     */
    public void startSync() {
        // Clears a cancel flag left from an earlier run so that this login can start the uploads
        // again.
        syncCancelled = false;
        syncView.prepareSync();
        SessionPreferences sp = new SessionPreferences(context);
        AppPreferences ap = new AppPreferences(context);
        LoginTask loginTask = new LoginTask(context, startCallback);
        String url = ap.getNorbenixServer();
        String username = sp.getUsername();
        String password = sp.getPassword();
        // The login runs asynchronously and this method returns at once; the chain continues only
        // from startCallback. Server, username and password come from stored preferences, not from
        // arguments.
        loginTask.execute(url, username, password, null);
    }

    /**
     * Asks the user to confirm, then cancels the sync as follows:
     *   - if the task was never created its item is marked "Not run"
     *   - if the task is pending it is cancelled and marked "Cancelled"
     *   - if the task is running it is cancelled and marked "Cancelling"
     *
     * The sync is only reported complete when no task is still running.
     */
    public void cancelSync() {

        // The cast requires the constructor's context to be an Activity; a finishing activity gets
        // no dialog, so the call is ignored.
        if (((Activity)context).isFinishing())  {
            return;
        }

        DialogHelper.showTwoButtonDialog(context, "Cancel", "Do you really want to cancel this Sync? " +
                "Cancelling while synchronising is not recommended and " +
                "may result in double posting of an item.", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean cancelled = false;
                boolean finished = false;

                if (which == DialogInterface.BUTTON_POSITIVE) {

                    // The flag is set before any task is inspected, so a login still in progress
                    // will return from onLoginSuccess before starting the first upload.
                    syncView.setState(TaskState.CANCELLING);
                    syncCancelled = true;

                    // cancelled is set true for this first row when its task is pending, finished
                    // or never created. Later rows can only set it back to false, which they do
                    // when their task is running. Example: new norbenix finished and snag fixes
                    // running leaves cancelled false, so this dialog does not set COMPLETE and the
                    // state stays CANCELLING.
                    if (newNorbenixTask != null) {
                        if (newNorbenixTask.getStatus() == AsyncTask.Status.PENDING) {
                            newNorbenixTask.cancel(true);
                            newNorbenixItem.notes = "Cancelled";
                            cancelled = true;
                        } else if (newNorbenixTask.getStatus() == AsyncTask.Status.RUNNING) {
                            // cancel(true) allows AsyncTask to interrupt the running thread; the
                            // row says "Cancelling" because the work may still be finishing.
                            newNorbenixTask.cancel(true);
                            newNorbenixItem.notes = "Cancelling";
                        } else {
                            // Reached for a finished task, whose notes keep the result it
                            // reported.
                            cancelled = true;
                        }
                    } else {
                        newNorbenixItem.notes = "Not run";
                        cancelled = true;
                    }

                    // From here on a finished task leaves both its notes and the cancelled flag
                    // unchanged; only a running task forces cancelled back to false.
                    if (snagFixesTask != null) {
                        if (snagFixesTask.getStatus() == AsyncTask.Status.PENDING) {
                            snagFixesTask.cancel(true);
                            snagFixesItem.notes = "Cancelled";
                        } else if (snagFixesTask.getStatus() == AsyncTask.Status.RUNNING) {
                            snagFixesTask.cancel(true);
                            snagFixesItem.notes = "Cancelling";
                            cancelled = false;
                        }
                    } else {
                        snagFixesItem.notes = "Not run";
                    }

                    if (formsTask != null) {
                        if (formsTask.getStatus() == AsyncTask.Status.PENDING) {
                            formsTask.cancel(true);
                            formsItem.notes = "Cancelled";
                        } else if (formsTask.getStatus() == AsyncTask.Status.RUNNING) {
                            formsTask.cancel(true);
                            formsItem.notes = "Cancelling";
                            cancelled = false;
                        }
                    } else if (formsItem != null) {
                        // Only when the row exists, since formsItem is null for users without full
                        // access or role three.
                        formsItem.notes = "Not run";
                    }

                    if (snagCommentsTask != null) {
                        if (snagCommentsTask.getStatus() == AsyncTask.Status.PENDING) {
                            snagCommentsTask.cancel(true);
                            photosItem.notes = "Cancelled";
                        } else if (snagCommentsTask.getStatus() == AsyncTask.Status.RUNNING) {
                            snagCommentsTask.cancel(true);
                            photosItem.notes = "Cancelling";
                            cancelled = false;
                        }
                    } else {
                        photosItem.notes = "Not run";
                    }

                    if (emailTask != null) {
                        if (emailTask.getStatus() == AsyncTask.Status.PENDING) {
                            emailTask.cancel(true);
                            emailItem.notes = "Cancelled";
                        } else if (emailTask.getStatus() == AsyncTask.Status.RUNNING) {
                            emailTask.cancel(true);
                            emailItem.notes = "Cancelling";
                            cancelled = false;
                        }
                    } else if (emailItem != null) {
                        emailItem.notes = "Not run";
                    }

                    if (projectInfoTask != null) {
                        if (projectInfoTask.getStatus() == AsyncTask.Status.PENDING) {
                            projectInfoTask.cancel(true);
                            projectInfoItem.notes = "Cancelled";
                        } else if (projectInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                            projectInfoTask.cancel(true);
                            projectInfoItem.notes = "Cancelling";
                            cancelled = false;
                        }

                        // With a project info task present, finished also needs its position to be
                        // at least 100. A pending or mid-way project info task therefore leaves
                        // the state CANCELLING even when no task is running. A completed one at
                        // 100 with no other running task gives COMPLETE.
                        if (projectInfoItem.position >= 100) {
                            finished = cancelled;
                        }
                    } else {
                        projectInfoItem.notes = "Not run";
                        // When project info was never started, the earlier rows alone decide
                        // completion through cancelled.
                        finished = cancelled;
                    }

                    // finished can only be true when no row reported a running task.
                    if (finished) {
                        syncView.setState(TaskState.COMPLETE);
                    }
                    syncView.refreshView();
                }
            }
        }, "Yes", "No");
    }

    public FormEntry getProjectInfoItem() {
        return projectInfoItem;
    }

    /**
     * Gets progress from the new norbenix upload. Its onComplete always starts the snag fixes
     * upload, whatever the result.
     */
    private class NewNorbenixListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            // Progress arrives as a fraction and is truncated to a whole percent, for example
            // 0.456 becomes 45.
            newNorbenixItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            // Sets COMPLETE straight away and starts no further task, so a cancelled step ends the
            // chain at this point.
            newNorbenixItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadNewNorbenixOperation");
            if (success) {
                newNorbenixItem.label = "Upload new norbenix";
                newNorbenixItem.position = 100;
                newNorbenixItem.notes = "Complete";
            } else {
                newNorbenixItem.notes = "Errors";
                newNorbenixItem.type = error;
                // initializeApp makes sure the default Firebase app exists before Crashlytics is
                // fetched; the error text is wrapped in an Exception only so it can be recorded.
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
            }
            syncView.refreshView();

            // Outside the if/else, so a failed new norbenix upload still lets the snag fixes
            // upload run.
            CrashReporter.logEvent("SyncManager", "Started UploadSnagFixesOperation");
            snagFixesTask = new ChangeUploadTask(context, new SnagFixesListener());
            snagFixesTask.execute();
        }
    }


    /**
     * Updates the snag fixes row, then branches on access: full access or role three goes on to
     * the NCR upload, anyone else goes straight to photos and comments.
     */
    private class SnagFixesListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            snagFixesItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            snagFixesItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadSnagFixesOperation");
            if (success) {
                snagFixesItem.label = "Upload snag fix / closeout data";
                snagFixesItem.position = 100;
                snagFixesItem.notes = "Complete";
            } else {
                snagFixesItem.notes = "Errors";
                snagFixesItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
            }
            syncView.refreshView();

            // Uses the same access test as the constructor, so formsItem exists whenever this
            // branch starts the forms chain.
            if (settings.hasFullAccess() || settings.isRoleThree()) {
                CrashReporter.logEvent("SyncManager", "Started UploadChecklistsOperation");
                formsTask = new NcrUploadTask(context, new NcrListener());
                formsTask.execute();
            } else {
                CrashReporter.logEvent("SyncManager", "Started UploadSnagCommentsPhotosOperation");
                snagCommentsTask = new SnagUploadTask2(context, new SnagCommentsPhotosListener());
                snagCommentsTask.execute();
            }
        }
    }

    /**
     * First of four forms sub-steps that share formsItem and formsTask. On success they set the
     * row to 25, 50, 75 and 100 in turn.
     */
    private class NcrListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            // Each sub-step's progress overwrites the shared position with its own 0 to 100, so
            // the bar restarts with every sub-step and the quarter marks are set only on
            // completion.
            formsItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            formsItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadNcrOpListener");
            if (success) {
                formsItem.label = "Upload ncr, forms and checklists";
                formsItem.position = 25; // out of 4 !!!
                formsItem.notes = "Complete";
            } else {
                formsItem.notes = "Errors";
                formsItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));

            }
            syncView.refreshView();

            // The else branch goes to photos and skips the remaining forms sub-steps.
            if (settings.hasFullAccess() || settings.isRoleThree()) {
                CrashReporter.logEvent("SyncManager", "Started UploadChecklistsOperation");
                formsTask = new InspectionUploadTask(context, new ChecklistsListener());
                formsTask.execute();
            } else {
                CrashReporter.logEvent("SyncManager", "Started UploadSnagCommentsPhotosOperation");
                snagCommentsTask = new SnagUploadTask2(context, new SnagCommentsPhotosListener());
                snagCommentsTask.execute();
            }
        }
    }

    private class ChecklistsListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            formsItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            formsItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadChecklistsOperation "+success+" : "+formsItem.position);
            CrashReporter.logEvent("SyncManager", "Completed UploadChecklistsOperation message = "+error);
            if (success) {
                // A later success does not hide an earlier "Errors" in this shared row; in that
                // case label and position also stay as they were.
                if (!"Errors".equals(formsItem.notes)) {
                    formsItem.label = "Upload ncr, forms and checklists";
                    formsItem.position = 50; // out of 4 !!!
                    formsItem.notes = "Complete";
                }
            } else {
                formsItem.notes = "Errors";
                formsItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
            }
            syncView.refreshView();

            if (settings.hasFullAccess() || settings.isRoleThree()) {
                CrashReporter.logEvent("SyncManager", "Started UploadEFormOperation");
                // formsTask is overwritten, so from now on cancelSync sees only the e-form task
                // for this row.
                formsTask = new UploadEFormTask(context, new EFormsListener());
                formsTask.execute();
            } else {
                CrashReporter.logEvent("SyncManager", "Started UploadSnagCommentsPhotosOperation");
                snagCommentsTask = new SnagUploadTask2(context, new SnagCommentsPhotosListener());
                snagCommentsTask.execute();
            }
        }
    }

    private class EFormsListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            formsItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            formsItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadEFormsOperation");
            if (!success) {

                boolean warningsOnly = true;

                // Each line of the error text is one message, and the failure counts as warnings
                // only when every line starts with the duplicate-signature prefix. Example: two
                // lines both starting "- Duplicate signature " give "Warnings"; adding a line "-
                // Timeout" gives "Errors". An empty error splits into one empty line and gives
                // "Errors". error must be non-null here, since split is called on it.
                for (String m : error.split("\n")) {
                    if (!m.startsWith("- Duplicate signature ")) {
                        warningsOnly = false;
                        break;
                    }
                }

                if (warningsOnly) {
                    formsItem.notes = "Warnings";
                } else {
                    formsItem.notes = "Errors";
                }
                // type is filled for warnings as well, so the final summary in ProjectInfoListener
                // shows its dialog for warnings too.
                formsItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));

            } else {
                // A success after an earlier "Errors" only logs the current position and leaves
                // the row unchanged.
                if (!"Errors".equals(formsItem.notes)) {
                    formsItem.label = "Upload ncr, forms and checklists";
                    formsItem.position = 75; // out of 4 !!!
                    formsItem.notes = "Complete";
                } else {
                    CrashReporter.logEvent("SyncManager", "Completed UploadChecklistsOperation "+formsItem.position);
                }
            }
            syncView.refreshView();

            // The hub e-form step starts whatever the e-form result, so warnings or errors here
            // never skip it.
            CrashReporter.logEvent("SyncManager", "Started UploadHubEFormsOperation");
            formsTask = new HubEFormUploadTask(context, new HubEFormsListener());
            formsTask.execute();
        }
    }

    private class HubEFormsListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            formsItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            formsItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadHubEFormsOperation "+success+" : "+error);
            if (!success) {

                boolean warningsOnly = true;

                // Same warnings-only test as the e-form step, with each line and its prefix check
                // logged.
                for (String m : error.split("\n")) {
                    CrashReporter.logEvent("SyncManager", "Completed UploadHubEFormsOperation  m = "+m);
                    CrashReporter.logEvent("SyncManager", "Completed UploadHubEFormsOperation  m.startsWith(\"- Duplicate signature \") = "+m.startsWith("- Duplicate signature "));
                    if (!m.startsWith("- Duplicate signature ")) {
                        warningsOnly = false;
                        break;
                    }
                }
                CrashReporter.logEvent("SyncManager", "Completed UploadHubEFormsOperation  warningsOnly = "+warningsOnly);

                if (warningsOnly) {
                    formsItem.notes = "Warnings";
                } else {
                    formsItem.notes = "Errors";
                }
                // error must be non-null on failure, because split was already called on it above.
                formsItem.type = error;

                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));

            } else {
                // Only "Errors" is kept here, so a "Warnings" left by the e-form step becomes
                // "Complete", while type still holds the warning text for the end summary.
                if (!"Errors".equals(formsItem.notes)) {
                    formsItem.label = "Upload ncr, forms and checklists";
                    formsItem.position = 100; // out of 4 !!!
                    formsItem.notes = "Complete";
                }
            }
            syncView.refreshView();

            // The forms chain and the branch for users without access both reach the photos step.
            CrashReporter.logEvent("SyncManager", "Started UploadSnagCommentsPhotosOperation");
            snagCommentsTask = new SnagUploadTask2(context, new SnagCommentsPhotosListener());
            snagCommentsTask.execute();
        }
    }


    private class SnagCommentsPhotosListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            // Truncated to a whole percent the same way as the other rows.
            photosItem.position = (int) (progress * 100d);
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            photosItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadSnagCommentsPhotosOperation");
            if (success) {
                photosItem.label = "Upload photos and comments";
                photosItem.position = 100;
                photosItem.notes = "Complete";
            } else {
                photosItem.notes = "Errors";
                photosItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
            }
            syncView.refreshView();

            // Starts whatever the photos result was, so the email steps always run.
            CrashReporter.logEvent("SyncManager", "Started UploadFormEmailOperation");
            emailTask = new UploadFormEmailTask(context, new FormEmailListener());
            emailTask.execute();
        }
    }


    /**
     * First of two email sub-steps sharing emailItem and emailTask. onProgress only redraws, so
     * the row's position moves only on completion: to 50 here and to 100 after checklist emails.
     */
    private class FormEmailListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            emailItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadFormEmailOperation");
            if (success) {
                emailItem.label = "Issue form emails";
                emailItem.position = 50; // first of two email steps
                emailItem.notes = "Complete";
            } else {
                emailItem.notes = "Errors";
                emailItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
            }
            syncView.refreshView();

            CrashReporter.logEvent("SyncManager", "Started UploadChecklistEmailOperation");
            // emailTask is overwritten, so cancelSync now sees only the checklist email task for
            // this row.
            emailTask = new ChecklistEmailUploadTask(context, new ChecklistEmailListener());
            emailTask.execute();
        }
    }

    private class ChecklistEmailListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            syncView.refreshView();
        }

        @Override
        public void onCancelled() {
            emailItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            CrashReporter.logEvent("SyncManager", "Completed UploadChecklistEmailOperation");
            if (success) {
                emailItem.label = "Issue form emails";
                emailItem.position = 100;
                emailItem.notes = "Complete";
            } else {
                emailItem.notes = "Errors";
                emailItem.type = error;
                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
            }
            syncView.refreshView();

            // With skipProjectInfo the sync ends here instead of in ProjectInfoListener. COMPLETE,
            // the registry refresh and clearing uploaded forms happen only when newNorbenixItem,
            // photosItem, snagFixesItem and emailItem all have an empty type; otherwise the error
            // dialog is shown, once per SyncManager.
            if (skipProjectInfo) {
                if (newNorbenixItem.type.equals("") && photosItem.type.equals("") && snagFixesItem.type.equals("") && emailItem.type.equals("")) {
                    syncView.setState(TaskState.COMPLETE);
                    syncView.refreshRegistry();
                    syncView.refreshView();

                    // Within this class this is called only on the skipProjectInfo path.
                    syncView.clearUploadedRegistryForms();

                } else if (!errorsNotified) {
                    DialogHelper.showMessage(context, "Sync Error", "Errors occurred during sync.  Tap on the task that has 'Errors' beside it to get more information");
                    errorsNotified = true;
                }
            } else {
                CrashReporter.logEvent("SyncManager", "Started ProjectInformationNetworkOperation");
                projectInfoTask = new ProjectInformationNetworkOperation(context, new ProjectInfoListener());
                projectInfoTask.execute();
            }
        }

    }

    private class ProjectInfoListener implements ScaleListener {

        @Override
        public void onProgress(double progress) {
            // Example: with position at 60, a report of 0.4 gives 40 and is ignored, so no redraw
            // happens.
            int pos = (int) (progress * 100d);
            if (pos > projectInfoItem.position) { // progress only moves forward
                projectInfoItem.position = pos;
                syncView.refreshView();
            }
        }

        @Override
        public void onCancelled() {
            projectInfoItem.notes = "Cancelled";
            syncView.refreshView();
            syncView.setState(TaskState.COMPLETE);
        }

        @Override
        public void onComplete(boolean success, String error) {
            Log.d("SyncManager", "Completed ProjectInformationNetworkOperation");
            // Set before the result is examined, so the state becomes COMPLETE and the registry
            // refreshes whether or not the download succeeded.
            syncView.setState(TaskState.COMPLETE);
            syncView.refreshRegistry();

            AppPreferences prefs = new AppPreferences(context);
            if (success) {
                projectInfoItem.position = 100;
                projectInfoItem.notes = "Complete";
                syncView.refreshView();

                // The same two calls run on a warnings-only result and are skipped when real
                // errors occurred.
                prefs.setNonUniqueCommentsImagesRemoved("-35593", false);
                prefs.setNonUniqueCommentsImagesRemoved("-37652", false);
            } else {

                // missing form help documents are only reported as warnings
                boolean justFormHelpNotFound = true;
                // Warnings only when every line starts with the form help prefix, and then
                // position is forced to 100. Otherwise "Errors" is set and position stays at the
                // last reported progress, which cancelSync compares with 100.
                for (String s : error.split("\n")) {
                    if (!s.startsWith("- Error downloading form help document")) {
                        justFormHelpNotFound = false;
                        break;
                    }
                }

                if (justFormHelpNotFound) {
                    projectInfoItem.position = 100;
                    projectInfoItem.notes = "Warnings";
                    prefs.setNonUniqueCommentsImagesRemoved("-35593", false);
                    prefs.setNonUniqueCommentsImagesRemoved("-37652", false);
                } else {
                    projectInfoItem.notes = "Errors";
                }
                projectInfoItem.type = error;

                FirebaseApp.initializeApp(context);
                FirebaseCrashlytics.getInstance().recordException(new Exception(error));

                syncView.refreshView();
            }

            // Any row with a non-empty type triggers the dialog, including rows that only had
            // warnings; formsItem is checked for null first because the row may not exist.
            if ((!newNorbenixItem.type.equals("")
                    || !photosItem.type.equals("")
                    || (formsItem != null && !formsItem.type.equals(""))
                    || !snagFixesItem.type.equals("")
                    || !projectInfoItem.type.equals("")
                    ) && !errorsNotified) {

                DialogHelper.showMessage(context, "Sync Errors/Warnings", "Errors/Warnings occurred during sync.  Tap on the task that has 'Errors' or 'Warnings' beside it to get more information");
                // Set so that no later path on this instance shows the summary again.
                errorsNotified = true;
            }

        }
    }

    /**
     * Runs when login succeeds. It saves the credentials that were accepted before the first
     * upload starts (LoginTask passes username, password, roleId, projectId, email, fullName).
     */
    private final EventView startCallback = new EventView() {
        @Override
        public void onLoginSuccess(String username, String password, int roleId, String projectId, String email, String fullName) {

            // Saved before the cancel check, so a login that succeeds after the user cancelled
            // still stores the credentials.
            syncView.saveCredentials(username, password);

            // Stops here when cancelSync ran during login, so no upload task is ever created for
            // this run.
            if (syncCancelled) {
                return;
            }

            CrashReporter.logEvent("SyncManager", "Started UploadNewNorbenixOperation");
            // Creating the first task here is what makes cancelSync see a non-null
            // newNorbenixTask.
            newNorbenixTask = new SnagUploadTask(context, new NewNorbenixListener());
            newNorbenixTask.execute();
        }

        @Override
        public void onLoginFailure(String username, String error) {
            // A failed login only shows the message. No task is created, so on a first run every
            // task field stays null and cancelSync would mark every row "Not run" and set
            // COMPLETE.
            DialogHelper.showMessage(context, "Unable to Sync", error);
        }
    };
}
