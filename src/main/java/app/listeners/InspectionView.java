package app.listeners;

import android.location.Location;

/**
 * View contract for an inspection screen; showProgress and hideProgress are expected in pairs
 * around work.
 */
public interface InspectionView  {
    String getReference();

    String getSubtitle();
    String getSearchText();
    String getComment();

    void setTitle(String title);

    void setSubtitle(String subtitle);

    String getTitle();

    void showProgress();

    void hideProgress();



    void showError(String message);

    void showSaved();

    void showEmptyState();

    void notifyDataChanged();

    void clearFields();

    Location getLocation();

    void save();

    void hideKeyboard();

    void refresh();

    void close();

    String getName();

    String getStatus();

    /**
     * Meant to be checked before save.
     */
    boolean isValid();

    boolean isOnline();

    boolean isLoading();

    boolean isComplete();

    boolean isEditable();
}
