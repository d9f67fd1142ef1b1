/*
 * Contract between the snag editor and its host. Getters expose the snag's project, description,
 * location, category, trade package, fix period and pinpoint. The open methods start each picker
 * or editor, and the save methods close, copy or start a new snag. Separate pause and resume hooks
 * exist for the snag and for its description.
 */
package app.listeners;

import android.location.Location;
import model2.CategoryRecord;
import model2.CostCode;
import model2.SnagCategory;
import model2.SnagImage;

public interface MainView {
    void addMedia();

    void addPinpoint();

    /**
     * This and several other getters return Object, so callers must cast, and the concrete types
     * are chosen by the implementation.
     */
    Object getBravoTecSubCode();

    Object getCategory1Record();

    Object getCategory1Selection();

    Object getCategory2Record();

    Object getCategory2Selection();

    SnagCategory getCategoryFilter();

    String getCategoryText();

    String getCurrentCategoryName();

    String getDescription();

    Object getFixPeriod();

    String getLocation();

    Location getLocations();

    String getNewSnagId();

    Object getPinnedPosition();

    Object getPositionDetails();

    String getProjectId();

    CategoryRecord getSelectedCategory();

    String getSelectedProjectId();

    CostCode getTradePackage();

    boolean hasPinpoint();

    boolean isBravoTec();

    boolean isEditMode();

    boolean isEditable();

    /**
     * Overloaded with a SnagCategory version below, so the argument's static type picks which one
     * runs.
     */
    void onCategorySelected(CategoryRecord categoryRecord);

    void onCategorySelected(SnagCategory category);

    void onDescriptionPaused();

    void onDescriptionResumed();

    void onPauseSnag();

    void onResumeSnag();

    void onSuggestionSelected(String title);

    void openCategory1Picker();

    void openCategory2Picker();

    void openChargeToPicker();

    void openDetailEditor();

    void openFixPeriodPicker();

    void openImage(SnagImage image);

    void openLocationPicker();

    void openPositionPicker();

    void openTradePicker();

    void saveAndClose();

    void saveAndCopy();

    /**
     * Of the three save methods, only saveAndNew returns a boolean.
     */
    boolean saveAndNew();

    void saveDescription(String subtitle);

    void setCategoryName(String description);

    void setCategoryText(String name);

    void setCategoryTitle(String hint);

    void setKeepOpen(boolean enabled);

    void setTitle(String title);

    boolean shouldHideSaveOptions();

    void showProjectName(String text);
}
