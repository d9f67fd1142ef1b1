/*
 * Declares what a checklist comment screen asks of its host. The create and update methods return
 * ChecklistAnswer or InspectionFieldValue objects, and attachments, comments and norbenix are
 * fetched per answer. The open, pick and scan methods hand off to editors, pickers, camera,
 * gallery, GPS, pinpoint and PDF preview. The getters and is-checks report location, GPS,
 * subcontractor, manager and sign-off state for the screen to show.
 */
package app.listeners;

import android.location.Location;
import app.checklist.model.ChecklistField;
import app.checklist.model.ChecklistItem;
import app.checklist.model.ChecklistSignature;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.InspectionComment;
import app.checklist2.InspectionFieldValue;
import java.util.List;
import java.util.Map;
import model2.Snag;
import model2.SnagLocation;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity.CommentType;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

/**
 * Checklist comment screen contract linking items, answers, field values, attachments and norbenix.
 */
public interface ChecklistCommentView {
    void addSignature(long itemId, ChecklistSignature signature);

    void closeChecklist();

    /**
     * createAnswer takes an item and a status String and returns a ChecklistAnswer; updateAnswer
     * likewise returns one from an answer and a text String.
     */
    ChecklistAnswer createAnswer(ChecklistItem checklistItem, String status);

    InspectionFieldValue createFieldValue(ChecklistField checklistField, Object value);

    void createSnag(ChecklistAnswer answer);

    ChecklistAttachment findAttachment(ChecklistSignature signature);

    List<ChecklistAttachment> getAttachments(ChecklistAnswer answer);

    List<InspectionComment> getComments(ChecklistAnswer answer);

    /**
     * Values are app.checklist2.Snag keyed by String. That is a different type from the
     * model2.Snag used by getNorbenix and onSnagSelected, so one cannot be passed where the other
     * is expected.
     */
    Map<String, app.checklist2.Snag> getLinkedItems();

    Location getLocation();

    String getLocationItem();

    SnagLocation getLocationValue();

    String getManagerName();

    List<Snag> getNorbenix(ChecklistAnswer answer);

    String getSignoffComment();

    String getSubcontractorValue();

    boolean isGpsEnabled();

    boolean isGpsStored();

    boolean isGpsWillStore();

    boolean isSubcontractorEditable();

    String lookupSignatureName(ChecklistAttachment checklistAttachment);

    void onAnswerUpdated(ChecklistItem item, ChecklistAnswer answer);

    void onNewAnswer(ChecklistItem item, ChecklistAnswer answer);

    void onSnagSelected(Snag snag);

    /**
     * The attachment is typed Object, so this contract does not limit which attachment classes are
     * passed; openFile, by contrast, takes a ChecklistAttachment.
     */
    void openAttachment(Object attachment, ChecklistAnswer checklistAnswer);

    void openCamera(long id, ChecklistAnswer answer, ChecklistItem item);

    void openCommentEditor(ChecklistCommentActivity.CommentType commentType, InspectionComment comment, ChecklistItem item, ChecklistAnswer answer);

    void openFile(ChecklistAttachment attachment);

    void openGallery(long id, ChecklistAnswer answer);

    void openGps();

    void openMarkup(long itemId, ChecklistAnswer updatedAnswer);

    void openPinpoint();

    void openSketch(long checklistItemId, ChecklistAnswer checklistAnswer);

    /**
     * pickDate, pickDateTime and pickTime share one parameter list: the field, its current value
     * and an int position.
     */
    void pickDate(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void pickDateTime(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void pickTime(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void previewPdf();

    void saveSignoffComment(String message);

    void scanQrCode(CommentType commentType, ChecklistItem item, ChecklistAnswer answer);

    void selectLocation();

    void selectSubcontractor();

    ChecklistAnswer updateAnswer(ChecklistAnswer updatedAnswer, String text);

    /**
     * createFieldValue and updateFieldValue take the value as Object, so the value's type is not
     * fixed by this contract.
     */
    InspectionFieldValue updateFieldValue(InspectionFieldValue inspectionFieldValue, Object value);

    void updateSignatureName(ChecklistAttachment attachment, String name);
}
