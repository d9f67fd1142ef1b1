package app.listeners;

import app.model.Attachment;
import app.model.WelsaZaComment;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import java.util.List;

/**
 * Registry record view with fields, attachments and comments.
 */
public interface RecordView {
    void markUpPlan(WelsaZaField welsaZaField);

    void openSketch(WelsaZaField welsaZaField);

    void pickFromGallery(WelsaZaField welsaZaField);

    void takePhoto(ConfigField configField, WelsaZaField welsaZaField);

    /** Files attached to the form itself (not to a field). */
    List<Attachment> getAttachments();

    List<WelsaZaComment> getFormComments();

    /** A null comment adds a new one. */
    void openComment(WelsaZaComment comment);

    void openQrScannerForForm();

    void onGalleryImageSelected(Attachment attachment);

    void downloadAttachment(Attachment attachment);
}
