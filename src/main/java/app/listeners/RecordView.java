package app.listeners;

import java.util.List;

import app.model.Attachment;
import app.model.WelsaZaComment;
import app.model.WelsaZaField;
import app.registry2.ConfigField;

/**
 * Registry record view with fields, attachments and comments.
 */
public interface RecordView {
    void showField(WelsaZaField welsaZaField);
    /**
     * Pairs a field's config with its form value.
     */
    void setFieldValue(ConfigField configField, WelsaZaField welsaZaField);
    List<Attachment> getAttachments();
    void saveField(WelsaZaField welsaZaField);
    void showAttachment(Attachment attachment);
    String getFormTitle();
    void removeAttachment(Attachment attachment);
    List<WelsaZaComment> getComments();
    void addComment(WelsaZaComment welsaZaComment);
    boolean isEditable();
    void clearErrors();
    /**
     * Distinct from saveField; the two may be handled differently.
     */
    void updateField(WelsaZaField welsaZaField);
}
