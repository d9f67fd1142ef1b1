package app.listeners;

import android.graphics.Bitmap;

/**
 * Photo capture view; getPhoto returns a Bitmap for the current photo.
 */
public interface PhotoView {
    void acceptPhoto();

    void acceptPhotoAndTakeNew();

    Bitmap getPreviewBitmap();

    void retakePhoto();

    void sketchOnPhoto();
}
