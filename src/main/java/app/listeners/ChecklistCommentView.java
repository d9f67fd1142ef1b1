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
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity.CommentType;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

/**
 * Checklist comment screen contract linking items, answers, field values, attachments and norbenix.
 */
public interface ChecklistCommentView {
    void addComment(CommentType commentType, Object object, Object object2, Object object3);

    void addSignature(long itemId, ChecklistSignature signature);

    void closeChecklist();

    ChecklistAnswer createAnswer(ChecklistItem checklistItem, String status);

    Object createFieldValue(ChecklistField checklistField, String text);

    Object createFieldValue(ChecklistField checklistField, Long id);

    Object createFieldValue(ChecklistField checklistField, double value);

    Object createFieldValue(ChecklistField checklistField, boolean flag);

    List<InspectionComment> createSnag(ChecklistAnswer answer);

    ChecklistAttachment findAttachment(ChecklistSignature signature);

    List<ChecklistAttachment> getAttachments(ChecklistAnswer answer);

    List<InspectionComment> getComments(ChecklistAnswer answer);

    Map<String, app.checklist2.Snag> getLinkedItems();

    Location getLocation();

    Object getLocationItem();

    Object getLocationValue();

    String getManagerName();

    List<Snag> getNorbenix(ChecklistAnswer answer);

    String getSignoffComment();

    Object getSubcontractorValue();

    boolean isGpsEnabled();

    boolean isGpsStored();

    boolean isGpsWillStore();

    boolean isSubcontractorEditable();

    void lookupSignatureName(ChecklistAttachment checklistAttachment);

    void onAnswerUpdated(ChecklistItem item, ChecklistAnswer answer);

    void onNewAnswer(ChecklistItem item, ChecklistAnswer answer);

    void onSnagSelected(Snag snag);

    void openAttachment(ChecklistAttachment checklistAttachment, ChecklistAnswer checklistAnswer);

    void openCamera(long id, Object object, Object object2);

    void openCommentActivity(CommentType commentType, Object object, ChecklistItem checklistItem, ChecklistAnswer checklistAnswer);

    void openCommentEditor(ChecklistCommentActivity.CommentType commentType, InspectionComment comment, ChecklistItem item, ChecklistAnswer answer);

    void openCommentForQr(ChecklistCommentActivity.CommentType commentType, ChecklistItem item, ChecklistAnswer answer);

    String openFile(ChecklistAttachment attachment);

    void openGallery(long id, Object object);

    void openGps();

    void openMarkup(long itemId, ChecklistAnswer updatedAnswer);

    void openPinpoint();

    void openSketch(long checklistItemId, ChecklistAnswer checklistAnswer);

    void pickDate(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void pickDateTime(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void pickFromGallery(long itemId, ChecklistAnswer updatedAnswer);

    void pickTime(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void previewPdf();

    void saveSignoffComment(String message);

    void scanQrCode(CommentType commentType, Object object, Object object2);

    void selectLocation();

    void selectSubcontractor();

    void takePhoto(long checklistItemId, ChecklistAnswer checklistAnswer, ChecklistItem checklistItem);

    ChecklistAnswer updateAnswer(ChecklistAnswer updatedAnswer, String text);

    InspectionFieldValue updateFieldValue(InspectionFieldValue inspectionFieldValue, String obj);

    InspectionFieldValue updateFieldValue(InspectionFieldValue inspectionFieldValue, Long obj);

    InspectionFieldValue updateFieldValue(InspectionFieldValue inspectionFieldValue, Double obj);

    InspectionFieldValue updateFieldValue(InspectionFieldValue inspectionFieldValue, boolean obj);

    void updateSignatureName(ChecklistAttachment attachment, String name);
}
