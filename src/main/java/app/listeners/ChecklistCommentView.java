package app.listeners;

import android.location.Location;

import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistField;
import app.checklist.model.ChecklistItem;
import app.checklist.model.ChecklistSignature;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.InspectionComment;
import app.checklist2.InspectionFieldValue;
import model2.Snag;
import model2.SnagLocation;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

/**
 * Checklist comment screen contract linking items, answers, field values, attachments and norbenix.
 */
public interface ChecklistCommentView {
    String getCommentText();
    /**
     * position is the field's index in the displayed list and is passed unchanged to the save and
     * saved callbacks.
     */
    void onFieldUpdated(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    /**
     * Returns the updated value; callers should use the returned object.
     */
    InspectionFieldValue updateFieldValue(InspectionFieldValue inspectionFieldValue, Object obj);

    boolean isSaving();

    void saveFieldValue(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void showMessage(String message);

    void deleteAttachment(ChecklistAttachment checklistAttachment);

    /**
     * itemId is the checklist item's long id; the answer passed is the already updated one.
     */
    void updateAnswerId(long itemId, ChecklistAnswer updatedAnswer);

    /**
     * Returns the answer with the new text.
     */
    ChecklistAnswer updateAnswer(ChecklistAnswer updatedAnswer, String text);

    ChecklistAttachment createAttachment(ChecklistSignature signature);

    boolean isEditable();

    void setAnswer(long checklistItemId, ChecklistAnswer checklistAnswer);

    /**
     * Creates a new answer for the item with the given status string.
     */
    ChecklistAnswer createAnswer(ChecklistItem checklistItem, String status);

    /**
     * Keyed by string; values are app.checklist2.Snag, not model2.Snag as in getNorbenix.
     */
    Map<String, app.checklist2.Snag> getSnagMap();

    void onAnswerSaved(long itemId, ChecklistAnswer updatedAnswer);

    /**
     * Both the item id and the item are passed; they should refer to the same item.
     */
    void saveAnswer(long checklistItemId, ChecklistAnswer checklistAnswer, ChecklistItem checklistItem);

    void onItemAnswer(ChecklistItem item, ChecklistAnswer answer);

    boolean isReadOnly();

    /**
     * The comment type decides whether this is a checklist or an item comment.
     */
    void saveComment(ChecklistCommentActivity.CommentType commentType, InspectionComment comment, ChecklistItem item, ChecklistAnswer answer);

    boolean hasChanges();

    void showProgress();

    void hideProgress();

    void hideKeyboard();

    void finishEditing();

    Location getLocation();

    String getTitle();

    String getItemText();

    /**
     * Lists are scoped to one answer.
     */
    List<InspectionComment> getComments(ChecklistAnswer answer);

    List<Snag> getNorbenix(ChecklistAnswer answer);

    List<ChecklistAttachment> getAttachments(ChecklistAnswer answer);

    boolean isPhotoRequired();

    void onItemUpdated(ChecklistItem item, ChecklistAnswer answer);

    String getAttachmentName(ChecklistAttachment attachment);

    void removeAnswer(ChecklistAnswer answer);

    void showSnag(Snag snag);

    void clearPhotos();

    SnagLocation getSnagLocation();

    void showComment(ChecklistCommentActivity.CommentType commentType, ChecklistItem item, ChecklistAnswer answer);

    void setSignature(long itemId, ChecklistSignature signature);

    void setAnswerValue(Object value, ChecklistAnswer answer);

    /**
     * valueId is an Object, so the caller's id type must match how values are stored.
     */
    InspectionFieldValue findFieldValue(ChecklistField checklistField, Object valueId);

    void renameAttachment(ChecklistAttachment attachment, String name);

    String getLastSavedText();

    void onFieldValueSaved(ChecklistField checklistField, InspectionFieldValue inspectionFieldValue, int position);

    void dismiss();
}
