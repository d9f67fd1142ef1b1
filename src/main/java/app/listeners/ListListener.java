/*
 * Declares the host of a form's media and comment list. It can read attachments, comments and
 * status, and it can open the camera, gallery, sketch, markup plan, QR scan, or a single
 * attachment or comment.
 */
package app.listeners;

import app.form2.FormField;
import app.form3.Attachment;
import app.form3.WelsaZaComment;
import app.form3.WelsaZaField;
import java.util.List;

public interface ListListener {
    List<Attachment> getAttachments();

    List<WelsaZaComment> getComments();

    String getStatus();

    boolean isOperationInProgress();

    void downloadAttachment(Attachment file);

    void openCamera(FormField definition, WelsaZaField field);

    void openComment(WelsaZaComment comment);

    void openGallery(WelsaZaField welsaZaField);

    void openImageAttachment(Attachment file);

    void openMarkupPlan(WelsaZaField welsaZaField);

    void openScanQrCode();

    void openSketch(WelsaZaField welsaZaField);
}
