package app.listeners;

import android.graphics.Bitmap;

/**
 * Photo capture view; getPhoto returns a Bitmap for the current photo.
 */
public interface PhotoView {

    void showPhotoPicker();

    Bitmap getPhoto();

    void retakePhoto();

    void clearPhoto();

    void showPhoto();
}
