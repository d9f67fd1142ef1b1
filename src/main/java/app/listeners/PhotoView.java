package app.listeners;

import android.graphics.Bitmap;

/**
 * Photo capture view: accept (and take another), retake or sketch on the photo;
 * getPreviewBitmap returns a Bitmap for the current photo.
 */
public interface PhotoView {
    void acceptPhoto();

    void acceptPhotoAndTakeNew();

    Bitmap getPreviewBitmap();

    void retakePhoto();

    void sketchOnPhoto();
}
