/*
 * Callbacks the gallery adapter calls when an image is toggled, plus a busy check.
 */
package app.gallery;

public interface AddGalleryImagesActions {
    void onImageSelected(GalleryImage galleryImage);
    void onImageDeselected(GalleryImage galleryImage);
    boolean isOperationInProgress();
}
