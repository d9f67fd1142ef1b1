package app.listeners;

import app.form2.FormField;
import app.form2.ProjectForm;
import app.form3.Attachment;
import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.form3.Signee;
import model2.CostCode;

import java.util.List;
import java.util.Map;

/**
 * Provides the data behind a report screen built on the form2 and form3 types, including fields,
 * attachments, signee and header or footer text.
 */
public interface ReportListener {
    Map<String, WelsaZaField> getFieldMap();

    WelsaZa getWelsaZa();

    List<Attachment> getAttachments(String sectionCode);

    CostCode getCostCode();

    List<FormField> getFormFields();

    ProjectForm getProjectForm();

    /**
     * The configId is expected to be a key of the registry form's config data.
     */
    List<FieldListItem> getListItems(long configId);

    String getTitle();

    String getCategory();

    String getCode();

    String describeField(WelsaZaField rf);

    String getPeriod();

    String getDescription();

    List<String> getOptions();

    String getReference();

    String getSubtitle();

    String getSummary();

    String getHeader();

    String getFooter();

    /**
     * Should be checked before generate or refresh, so that a report is not built while data is
     * still loading.
     */
    boolean isLoading();

    Signee getSignee();

    boolean isComplete();

    void generate();

    void setStatus(String string);

    void setTitle(String string);

    void setSummary(String string);

    String getStatus();

    String getAuthor();

    /**
     * Updates the report header values and the header and footer flags in one call.
     */
    void updateReport(String subtitle, String period, String header, boolean b, boolean footer);

    void refresh();

    void setFilter(String query);

    CostCode getCurrentCostCode();
}
