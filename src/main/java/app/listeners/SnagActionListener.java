package app.listeners;

import android.location.Location;
import android.view.View;
import app.form2.DalroTraItem;
import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.ProjectForm;
import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import java.util.List;
import java.util.Map;
import model2.CostCode;

/**
 * Provides access to data and actions for a snag.
 */
public interface SnagActionListener {
    void addNote(String text);

    void clearPendingEdit();

    Object createValue(FormField formField, int value, String text);

    Object createValue(FormField formField, int value, int value2);

    Object createValue(FormField formField, int value, double value2);

    Object createValue(FormField formField, int value, boolean flag);

    CostCode getContraCostCode();

    Location getCurrentLocation();

    String getFieldHint(WelsaZaField field);

    List<DalroTraItem> getFieldListItems(long configId);

    public List<FieldListItem> getFieldValueForRow(long id);

    Object getFieldValueForType11();

    Object getFieldValueForType13();

    List<FormField> getFormFields();

    Object getFormStateValue();

    String getListMode(FormField field);

    String getLocationName();

    Map<Long, List<HubConfig>> getOptionsByList();

    Object getPinpointLocation();

    ProjectForm getProjectForm();

    Map<String, WelsaZaField> getRegistryFields();

    List<DalroTraItem> getRegistryItems(long id);

    CostCode getSelectedCostCode();

    String getTextValue();

    WelsaZa getWelsaZa();

    boolean hasLocation();

    boolean isBravoTecEnabled();

    boolean isGpsCapturing();

    boolean isGpsEnabled();

    boolean isValueEdited(WelsaZaField rf);

    void onBravoTecClicked();

    void onLocationClicked();

    void openFormInfo();

    void removeValue(WelsaZaField field);

    void selectListItem(FormField formField, WelsaZaField rf, String value, int count);

    void setBravoTec(boolean idx);

    void setHasGpsLocation(boolean b);

    void setState(String msg);

    void showEditActionsPopup(View view);

    Object updateValue(WelsaZaField welsaZaField, int value, String text);

    Object updateValue(WelsaZaField welsaZaField, int value, int value2);

    Object updateValue(WelsaZaField welsaZaField, int value, double value2);

    Object updateValue(WelsaZaField welsaZaField, int value, boolean flag);
}
