package app.listeners;

import android.location.Location;
import android.view.View;

import app.model.Attachment;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.ConfigEntry;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import app.registry2.RegistryFieldItem;
import model2.CostCode;
import model2.SnagLocation;

import java.util.List;
import java.util.Map;

/**
 * Snag callbacks built on the app.model and registry2 types, in parallel with SnagActionListener.
 */
public interface SnagListener {
    void removeField(WelsaZaField rf, int count);

    Map<String, WelsaZaField> getFieldMap();

    String getSearchText();

    boolean isValid();

    CostCode getCostCode();

    /**
     * The configId is expected to be a key of the map returned by getConfigMap.
     */
    List<RegistryFieldItem> getFieldItems(long configId);

    void save();

    Map<Long, List<ConfigEntry>> getConfigMap();

    String getNotes();

    List<Attachment> getAttachments(String sectionCode);

    SnagLocation getSnagLocation();

    WelsaZaField createField(ConfigField definition, int index, Object value);

    void updateValue(ConfigField definition, WelsaZaField field, String value, int count);

    void showEditActionsPopup(View anchor);

    /**
     * Returns the field carrying the value, so callers should use the result rather than the
     * argument.
     */
    WelsaZaField applyValue(WelsaZaField rf, int index, Object value);

    void setFieldValue(ConfigField definition, WelsaZaField field, int index);

    void updateText(ConfigField definition, WelsaZaField rf, String name, int count);

    String getFieldLabel(ConfigField field);

    List<ConfigField> getConfigFields();

    void insertField(ConfigField definition, WelsaZaField field, int count);

    void setIndex(int index);

    void setStatus(String msg);

    void dismiss();

    boolean isEditable();

    void setMessage(String text);

    String describeField(WelsaZaField rf);

    void deleteField(ConfigField definition, WelsaZaField field, int count);

    void bindField(ConfigField definition, WelsaZaField rf, int count);

    WelsaZa getWelsaZa();

    RegistryDefinition getRegistryDefinition();

    boolean isOnline();

    List<FieldListItem> getListItems(long configId);

    void editField(WelsaZaField rf, int count);

    /**
     * Takes the same count as insertField and deleteField to identify which repeated instance is
     * moved.
     */
    void moveField(ConfigField definition, WelsaZaField field, int count);

    /**
     * The index here is the value index within the field, and text is what gets stored at that
     * index.
     */
    void setFieldText(ConfigField definition, WelsaZaField rf, int index, String text);

    Location getLocation();
}
