package app.listeners;

import app.checklist2.Inspection;
import model2.SnagLocation;

/**
 * Callbacks for taking or picking a photo.
 */
public interface PhotoListener {
    void onCameraCancelled();

    void onPhotoSaved();

    boolean hasPhoto();

    void onGalleryOpened();

    /**
     * The forReport flag allows a different name when the photo is used in a report.
     */
    String buildPhotoName(Inspection inspection, SnagLocation location, boolean forReport);

    void onTakePhoto();
}
