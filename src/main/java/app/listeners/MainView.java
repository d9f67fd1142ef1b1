package app.listeners;

import android.location.Location;

import model2.CategoryRecord;
import model2.CostCode;
import model2.ProjectSchedule;
import model2.SnagCategory;
import model2.SnagImage;

/**
 * Main screen contract; it holds both a CategoryRecord and a SnagCategory, each with its own
 * getter and setter.
 */
public interface MainView {
    CategoryRecord getCategory();
    void hideMenu();
    void showMainMenu();

    void refreshView();

    void showHome();

    void setTitle(String title);

    ProjectSchedule getSchedule();

    boolean isSyncRequired();

    void setCategory(CategoryRecord categoryRecord);

    void clearSelection();

    SnagCategory getSnagCategory();

    void setSubtitle(String subtitle);

    void setSyncEnabled(boolean enabled);

    void showMessage(String message);

    String getProjectId();

    void showLocationPicker();

    String getUserName();

    void dismiss();

    boolean isConnected();

    Location getLocation();

    CostCode getCostCode();

    void showSaveDialog();

    String getSearchQuery();

    void showImage(SnagImage image);

    void showProgress();

    void hideProgress();

    /**
     * Separate from getCostCode; the two may differ.
     */
    CostCode getSelectedCostCode();

    /**
     * Meant to be checked before getLocation.
     */
    boolean hasLocation();

    String getDescription();

    boolean isLocationEnabled();

    boolean isAdmin();

    void onBackPressed();

    void finish();

    void setSchedule(ProjectSchedule projectSchedule);

    void setSnagCategory(SnagCategory category);

    String getTitle();

    void setDescription(String description);

    void showEmpty();

    boolean isEditing();

    void setName(String name);

    void setHint(String hint);

    String getUserId();

    /**
     * Distinct from isConnected, which this interface also declares.
     */
    boolean isOnline();

    void reload();

    void showDetails();
}
