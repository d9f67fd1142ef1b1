package app.listeners;

import android.location.Location;
import android.view.View;

import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.DalroTraItem;
import app.form2.ProjectForm;
import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import model2.CostCode;
import model2.SnagLocation;

import java.util.List;
import java.util.Map;

/**
 * Provides access to data and actions for a snag.
 */
public interface SnagActionListener {
    /**
     * Both the form definition and its registry value are passed, with count giving the repeat
     * position of the field.
     */
    void onFieldChanged(FormField formField, WelsaZaField field, int count);
    List<FormField> getFormFields();

    SnagLocation getSnagLocation();
    WelsaZa getWelsaZa();
    ProjectForm getProjectForm();

    boolean isReadOnly();

    String getFieldLabel(FormField field);
    Map<Long, List<HubConfig>> getConfigMap();

    boolean isEditable();
    Map<String, WelsaZaField> getFieldMap();
    /**
     * Loads the registry items for a single configuration id, which is a key of the map returned
     * by getConfigMap.
     */
    List<DalroTraItem> loadRegistryItems(long configId);
    String describeField(WelsaZaField field);

    boolean hasValue(WelsaZaField rf);

    /**
     * insertField, bindField, deleteField, removeField and editField all take the same count, so
     * the same field instance is addressed in each.
     */
    void insertField(FormField formField, WelsaZaField field, int count);

    void bindField(FormField formField, WelsaZaField field, int count);
    void setTitle(String text);

    boolean isValid();

    CostCode getCostCode();
    void save();
    void refresh();

    void setStatus(String msg);

    public List<FieldListItem> getListItems(long id);

    void dismiss();

    void saveFormField(FormField definition, WelsaZaField field, int index, String name);


    void deleteField(FormField formField, WelsaZaField field, int count);

    void removeField(WelsaZaField field, int count);

    /**
     * Returns a WelsaZaField, so callers should use the returned field instead of assuming
     * the argument was changed in place.
     */
    WelsaZaField updateField(WelsaZaField field, int index, Object value);

    boolean isEditing();

    void editField(WelsaZaField field, int count);

    void showEditActionsPopup(View view);

    void showField(WelsaZaField field);

    void clearAll();


    void toggleField(FormField formField, WelsaZaField rf, int index);

    void updateValue(FormField formField, WelsaZaField rf, String value, int count);

    void updateText(FormField formField, WelsaZaField rf, String name, int count);

    /**
     * Builds a registry value for the definition at the given index, and updateField then changes
     * that value later.
     */
    WelsaZaField createField(FormField definition, int index, Object value);

    void setButtonsEnabled(boolean idx);

    void setLoading(boolean b);

    String getSubtitle();

    String getSearchText();

    void setTab(int tab);

    Location getLocation();

    /**
     * Declared alongside getCostCode, so callers choose between the stored cost code and the
     * current one.
     */
    CostCode getCurrentCostCode();

}
