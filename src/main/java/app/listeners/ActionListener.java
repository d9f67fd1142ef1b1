/*
 * Callbacks for a screen's toolbar actions and add dialog, plus whether actions are enabled.
 */
package app.listeners;

public interface ActionListener {
    void onSaveClicked();

    void onEditClicked();

    void onDeleteClicked();

    void onCopyClicked();

    void onRefreshClicked();

    void onShareClicked();

    void onCloseClicked();

    void showAddDialog();

    boolean isEnabledForAction();
}
