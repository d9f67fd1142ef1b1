package app.listeners;

import model2.Snag;
import model2.SnagComment;
import model2.SnagPhoto;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment.SnagCommentActivity;

/**
 * Callbacks for a snag comment screen that add comments and photos to one snag.
 */
public interface CommentActivityListener {
    void setCommentText(String replace);

    void setDescription(String photoText);

    void setPhotoName(String newName);

    void clear();

    void setValue(Object o);

    void setTitle(String stringExtra);

    /**
     * Should be checked before adding a comment, and during isSaving further input can be held
     * back.
     */
    boolean isCommentValid();

    /**
     * The comment type decides how the comment is recorded against the snag.
     */
    void addComment(SnagCommentActivity.CommentType commentType, SnagComment snagComment);

    void addPhoto(SnagPhoto photo);

    Snag getSnag();

    boolean isSaving();

    boolean isEditable();
}
