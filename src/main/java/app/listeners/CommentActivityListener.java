package app.listeners;

import model2.Snag;
import model2.SnagComment;
import model2.SnagPhoto;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment.SnagCommentActivity;

/**
 * The host of ViewSnagFragment (ViewSnagActivity): the snag shown, and the actions its rows
 * start: comments, images, attachments and the two categories.
 */
public interface CommentActivityListener {
    Snag getSnag();

    boolean isNavigateUpEnabled();

    boolean isFetching();

    boolean isChanged();

    void setupActionBar();

    void openImageObject(Object object);

    void openComment(SnagCommentActivity.CommentType type, SnagComment comment);

    void uploadImage(SnagPhoto photo);

    void openSketch(String snagId);

    void showNewImageDialog(String snagId);

    void openCamera(String snagId);

    void openGallery(String snagId);

    void editCategory();

    void editCategory2();
}
