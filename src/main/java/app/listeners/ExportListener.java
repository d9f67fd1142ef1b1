package app.listeners;

import app.model.Attachment;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;
import app.registry2.ConfigField;
import model2.CostCode;

import java.util.List;
import java.util.Map;

/**
 * Export counterpart of ReportListener built on the app.model and registry2 types.
 */
public interface ExportListener {
    String getCode();

    String getDescription();

    List<String> getOptions();

    WelsaZa getWelsaZa();

    WelsaZaSignee getSignee();

    String getReference();

    String getSubtitle();

    String getSummary();

    String getTitle();

    String getCategory();

    String getFooter();

    String getHeader();

    String getPeriod();

    String getAuthor();

    CostCode getCostCode();

    void setTitle(String title);

    void setSummary(String text);

    String getStatus();

    void setStatus(String status);

    void generate();

    boolean isComplete();

    void setFilter(String filter);

    /**
     * Updates the report in one call, where the force flag requests regeneration.
     */
    void updateReport(String title, String summary, String status, boolean complete, boolean force);

    boolean isLoading();

    void refresh();

    Map<String, WelsaZaField> getFieldMap();

    String describeField(WelsaZaField field);

    List<ConfigField> getConfigFields();

    List<Attachment> getAttachments(String section);

    /**
     * The configId is expected to be a key used by getConfigFields.
     */
    List<FieldListItem> getListItems(long configId);
}
