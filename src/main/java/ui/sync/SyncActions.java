package ui.sync;

import model2.FormEntry;

/**
 * The host of SyncProgressDialogFragment: it supplies one row per sync step and starts, cancels
 * and finishes the sync when the fragment's button is tapped.
 */
public interface SyncActions {

    FormEntry getUploadNewNorbenixStep();

    FormEntry getUploadSnagFixStep();

    FormEntry getUploadNcrStep();

    FormEntry getUploadPhotosStep();

    FormEntry getIssueFormEmailsStep();

    FormEntry getDownloadProjectStep();

    /** True when the sync should start as soon as the fragment's view exists. */
    boolean shouldStartSync();

    void startSync();

    void cancelSync();

    void finishSync();

    void refreshSyncState();
}
