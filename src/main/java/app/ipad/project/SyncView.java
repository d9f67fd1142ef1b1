/*
 * Callbacks the sync code makes on its screen: preparing, state changes, redrawing rows and the
 * registry, and handing over a username and password.
 */
package app.ipad.project;

import app.model.types.TaskState;

/**
 * The screen SyncManager reports to while it runs the sync steps.
 */
public interface SyncView {

    void prepareSync();

    void setState(TaskState state);

    /** Redraws the step rows after a step's progress or result changed. */
    void refreshView();

    void refreshRegistry();

    void clearUploadedRegistryForms();

    void saveCredentials(String username, String password);
}
