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
import java.util.List;
import java.util.Map;
import model2.CostCode;

/**
 * Snag callbacks built on the app.model and registry2 types, in parallel with SnagActionListener.
 */
public interface SnagListener {
    void captureSignature(ConfigField definition, WelsaZaField field, int index);

    WelsaZaField createFormField(ConfigField configField, int value, double value2);

    WelsaZaField createFormField(ConfigField configField, int value, int value2);

    WelsaZaField createFormField(ConfigField configField, int value, String text);

    WelsaZaField createFormField(ConfigField configField, int value, boolean flag);

    void editTextField(ConfigField definition, WelsaZaField field, String value, int count);

    String getAttachmentKey(WelsaZaField rf);

    List<ConfigField> getConfigFields();

    CostCode getCostCode();

    Location getCurrentLocation();

    Map<Long, List<ConfigEntry>> getFieldChoices();

    List<RegistryFieldItem> getFieldItems(long configId);

    Map<String, WelsaZaField> getFieldValues();

    String getFormLocationName();

    Object getFormStateValue();

    Object getPinpointLocation();

    RegistryDefinition getRegistryDefinition();

    String getRenderingType(ConfigField field);

    List<FieldListItem> getSelectedListItems(long configId);

    String getSelectedName();

    Object getType11Value();

    Object getType13Value();

    Object getType15Value(long id);

    WelsaZa getWelsaZa();

    boolean isGpsEnabled();

    boolean isLocationCaptured();

    boolean isNewForm();

    void openListPicker(ConfigField definition, WelsaZaField rf, int index, String text);

    void openLocationMap();

    void openNamePicker(int index);

    void openPinpoint(WelsaZaField rf, int count);

    void pickDate(ConfigField definition, WelsaZaField field, int count);

    void pickDateTime(ConfigField definition, WelsaZaField field, int count);

    void pickTime(ConfigField definition, WelsaZaField rf, int count);

    void scanQrCode(ConfigField definition, WelsaZaField field, int count);

    void selectCostCode(WelsaZaField rf, int count);

    void selectFormLocation();

    void selectListItem(ConfigField definition, WelsaZaField rf, String name, int count);

    List<Attachment> setFormState(String sectionCode);

    void setPickerTitle(String msg);

    void showEditActionsPopup(View anchor);

    WelsaZaField updateFormField(WelsaZaField welsaZaField, int value, double value2);

    WelsaZaField updateFormField(WelsaZaField welsaZaField, int value, int value2);

    WelsaZaField updateFormField(WelsaZaField welsaZaField, int value, String text);

    WelsaZaField updateFormField(WelsaZaField welsaZaField, int value, boolean flag);
}
