/*
 * Gives a comment editor its InspectionComment and CommentType, with separate save calls for a
 * checklist comment and a checklist item comment.
 */
package app.listeners;

import app.checklist2.InspectionComment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity.CommentType;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

public interface CommentView {
    InspectionComment getComment();

    ChecklistCommentActivity.CommentType getCommentType();

    void saveChecklistComment();

    void saveChecklistItemComment();
}
