/*
 * Declares the host of a registry form editor on the app.model and registry2 types. It covers
 * ConfigField definitions, the WelsaZa and its String-keyed field values, list items per config
 * id, location, signee, cost code and form state, and one callback per field editor. Each editor
 * callback takes an int index or count, and most also take the ConfigField definition and the
 * current WelsaZaField.
 */
package app.listeners;

import android.graphics.PointF;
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
import java.util.List;
import java.util.Map;
import model2.CostCode;
import model2.Signee;
import model2.SnagLocation;

public interface SnagListener {
    void captureSignature(ConfigField definition, WelsaZaField field, int index);

    /** typeId 6 string, 7 int, 8 decimal, 15 list, 18 boolean; the value's class must match. */
    WelsaZaField addNewFormField(ConfigField configField, int typeId, Object newValue);

    void editTextField(ConfigField definition, WelsaZaField field, String value, int count);

    /**
     * Maps a WelsaZaField to a String id, the type of key that loadAttachments takes.
     */
    String getFieldId(WelsaZaField rf);

    List<Attachment> loadAttachments(String fieldId);

    List<ConfigField> getConfigFields();

    CostCode getCostCode();

    Location getLastLocation();

    /**
     * Choices are ConfigEntry lists under Long keys, while getFieldListItems and
     * getListItemsForGroup take a long id directly.
     */
    Map<Long, List<ConfigEntry>> getFieldChoices();

    List<RegistryFieldItem> getFieldListItems(long configId);

    Map<String, WelsaZaField> getFieldValues();

    String getFormLocationName();

    /**
     * Returns Object although setFormState takes a String.
     */
    Object getFormStateValue();

    SnagLocation getLocation();

    PointF getPinpointLocation();

    RegistryDefinition getRegistryDefinition();

    String getRenderingType(ConfigField field);

    List<FieldListItem> getListItemsForGroup(long id);

    String getSelectedName();

    Signee getSignee();

    WelsaZa getWelsaZa();

    boolean isGpsEnabled();

    boolean isLocationCaptured();

    boolean isNewForm();

    void openListPicker(ConfigField definition, WelsaZaField rf, int index, String text);

    void openLocationMap();

    void openNamePicker(int index);

    void openPinpoint(WelsaZaField rf, int count);

    void openDatePicker(ConfigField definition, WelsaZaField field, int count);

    void pickDateTime(ConfigField definition, WelsaZaField field, int count);

    void pickTime(ConfigField definition, WelsaZaField rf, int count);

    void scanQrCode(ConfigField definition, WelsaZaField field, int count);

    void selectCostCode(WelsaZaField rf, int count);

    void selectFormLocation();

    void toggleListItem(ConfigField definition, WelsaZaField rf, String name, int count);

    void setFormState(String state);

    void setScreenTitle(String title);

    void showEditActionsPopup(View anchor);

    /**
     * Takes a typeId and a value like addNewFormField, but starts from an existing WelsaZaField
     * instead of a ConfigField.
     */
    WelsaZaField updateFormField(WelsaZaField welsaZaField, int typeId, Object newValue);
}
