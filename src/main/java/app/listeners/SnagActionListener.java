/*
 * Declares the host of a form editor on the form2 and form3 types. It covers field definitions,
 * the WelsaZa and its String-keyed fields, list and hub items by numeric id, location, signee and
 * cost code state, and one open method per field editor. Each editor opener takes the row
 * position, and most also take the FormField definition and the current WelsaZaField value.
 */
package app.listeners;

import android.graphics.PointF;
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
import model2.Signee;
import model2.SnagLocation;

/**
 * Provides access to data and actions for a snag.
 */
public interface SnagActionListener {
    void setScreenTitle(String title);

    void showCannotRemoveMessage();

    /**
     * Together with updateFormField, turns an int field type code and an Object value into a
     * WelsaZaField; this one starts from a FormField definition, the other from an existing field.
     */
    WelsaZaField createField(FormField formField, int fieldType, Object value);

    Location getGpsLocation();

    String validateField(WelsaZaField field);

    List<FieldListItem> getRegistryFieldItems(long id);

    CostCode getTradePackage();

    Signee getSignee();

    List<FormField> getFormFields();

    SnagLocation getSelectedLocation();

    String getListMode(FormField field);

    String getLocationName();

    /**
     * Options are grouped in lists under Long keys, the same numeric kind of id that
     * getRegistryFieldItems and getHubFormItems take.
     */
    Map<Long, List<HubConfig>> getOptionsByList();

    PointF getPinpointLocation();

    ProjectForm getProjectForm();

    Map<String, WelsaZaField> getRegistryFields();

    List<DalroTraItem> getHubFormItems(long id);

    CostCode getSelectedCostCode();

    String getSigneeName();

    WelsaZa getWelsaZa();

    boolean hasLocation();

    boolean isBravoTec();

    boolean isGpsCapturing();

    boolean shouldCaptureLocation();

    boolean hasAttachments(WelsaZaField formField);

    void onBravoTecClicked();

    void onLocationClicked();

    void openFormInfo();

    void removeValue(WelsaZaField field);

    /**
     * Reports a list choice with both the chosen String value and its int position.
     */
    void onRegistryListItemSelected(FormField formField, WelsaZaField rf, String value, int position);

    void setBravoTec(boolean idx);

    void setLocationToBeCaptured(boolean b);

    void setState(String msg);

    void showEditActionsPopup(View view);

    WelsaZaField updateFormField(WelsaZaField welsaZaField, int fieldType, Object value);

    void showSigneeList(int position);

    void openCostCodePicker(WelsaZaField field, int position);

    void openDateSelector(FormField field, WelsaZaField value, int position);

    void openDateTimePicker(FormField field, WelsaZaField value, int position);

    void openTimePicker(FormField field, WelsaZaField value, int position);

    void openStringEditor(FormField field, WelsaZaField value, String displayFormat, int position);

    void openQrScanner(FormField field, WelsaZaField value, int position);

    void openPinpointEditor(WelsaZaField field, int position);

    void openSignaturePad(FormField field, WelsaZaField value, int position);

    void openListEditor(FormField field, WelsaZaField value, int position, String listStyle);
}
