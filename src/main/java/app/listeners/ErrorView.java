package app.listeners;

/**
 * The screen SyncTask reports its login and sync steps to.
 */
public interface ErrorView {
    void onLoginStarted();

    void onLoginComplete(String username, String password, int mode, String projectId, String formId);

    void onSyncStarted();

    void onSyncComplete(String name, int value);
}
