/*
 * Declares the host of a form export screen built on the app.model and registry2 types. It covers
 * the WelsaZa form, its ConfigField definitions and String-keyed field values, list items per
 * config id, attachments per field, creator and status text, and the email draft. The email
 * addresses, subject and message each have a getter and a setter.
 */
package app.listeners;

import app.model.Attachment;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import java.util.List;
import java.util.Map;

public interface ExportListener {
    String getAssignedChecklistItem(WelsaZaField field);

    /** Files of one field, keyed as getAssignedChecklistItem gives it. */
    List<Attachment> getAttachments(String fieldId);

    String getCreatedBy();

    String getCreatedText();

    String getCurrentEditor();

    String getEmailAddresses();

    String getEmailMessage();

    String getEmailSubject();

    Map<String, WelsaZaField> getFieldValues();

    List<String> getFormActions();

    String getFormDetails();

    List<ConfigField> getFormFields();

    String getFormId();

    String getFormName();

    String getFormStatus();

    List<FieldListItem> getListItems(long configId);

    Object getLocationOptions();

    String getProjectName();

    String getRegistryName();

    String getSavedEmail();

    Object getUserOptions();

    WelsaZa getWelsaZa();

    boolean hasGpsLocation();

    boolean isBusy();

    void onActionSelected(String title);

    void onGpsLocationClicked();

    void setEmailAddresses(String text);

    void setEmailMessage(String status);

    void setEmailSubject(String filter);

    /**
     * The three text parameters match the three email getters, so a caller can pass their current
     * values along with the two flags.
     */
    void sendFormEmail(String addresses, String subject, String message, boolean withPhotos, boolean toSubcontractor);

    void showPinpoint();
}
