/*
 * The email draft is split into address, subject and message, each read by a getter and changed
 * through an on…Changed callback; sendEmailReport takes all three with two flags. getAttachmentKey
 * maps a WelsaZaField to a String, and getAttachments takes a String key. getRegistry and
 * getWelsaZa both return a WelsaZa. Several members return Object, so a caller needs a cast to use
 * them as any narrower type.
 */
package app.listeners;

import app.form2.FormField;
import app.form2.ProjectForm;
import app.form3.Attachment;
import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import java.util.List;
import java.util.Map;

/**
 * Provides the data behind a report screen built on the form2 and form3 types, including fields,
 * attachments, actions and the email it sends.
 */
public interface ReportListener {
    String getAddress();

    String getAttachmentKey(WelsaZaField rf);

    Object getBravoTec();

    Object getBravoTecData();

    String getCreatedByWhen();

    String getCreatedText();

    String getCurrentEditor();

    String getDetails();

    Map<String, WelsaZaField> getFieldValues();

    List<String> getFormActions();

    List<FormField> getFormFields();

    String getFormId();

    String getFormName();

    Object getImageList();

    String getMessage();

    ProjectForm getProjectForm();

    String getProjectName();

    WelsaZa getRegistry();

    String getRegistryName();

    Object getSelectListOptions();

    /**
     * Selected list items are looked up by a numeric config id.
     */
    List<FieldListItem> getSelectedListItems(long configId);

    Object getSendEmailTarget();

    String getStatus();

    String getSubject();

    WelsaZa getWelsaZa();

    boolean isBusy();

    boolean isGpsCaptured();

    List<Attachment> getAttachments(String key);

    void onActionSelected(String action);

    void onAddressChanged(String text);

    void onGpsLocationClicked();

    void onMessageChanged(String text);

    void onSubjectChanged(String text);

    void openPinpointLocation();

    void sendEmailReport(String address, String subject, String message, boolean includePhotos, boolean sendEmail);
}
