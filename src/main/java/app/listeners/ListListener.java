package app.listeners;

import app.form2.FormField;
import app.form3.Attachment;
import app.form3.WelsaZaComment;
import app.form3.WelsaZaField;

import java.util.List;

/**
 * Contract for a list view holding registry fields, comments and attachments.
 */
public interface ListListener {
    /**
     * Tells whether the list has any content, so an empty state can be shown.
     */
    boolean isEmpty();
    List<Attachment> getAttachments();

    void selectField(WelsaZaField rf);

    String getTitle();

    void editField(WelsaZaField rf);

    /**
     * Binds a registry value to its form definition within the list.
     */
    void bindField(FormField definition, WelsaZaField field);

    List<WelsaZaComment> getComments();

    void addComment(WelsaZaComment comment);

    void removeField(WelsaZaField rf);

    void addAttachment(Attachment file);

    void removeAttachment(Attachment file);

    /**
     * Redraws the list after items have been added or removed.
     */
    void refresh();
}
