package app.listeners;

import app.model.WelsaZaField;
import app.registry2.ConfigField;

/**
 * Registry record view with fields, attachments and comments.
 */
public interface RecordView {
    void addImageFromCamera(Object object, WelsaZaField welsaZaField);

    void addImageFromGallery(WelsaZaField welsaZaField);

    void addSketch(WelsaZaField welsaZaField);

    void markUpPlan(WelsaZaField welsaZaField);

    void openSketch(WelsaZaField welsaZaField);

    void pickFromGallery(WelsaZaField welsaZaField);

    void takePhoto(ConfigField configField, WelsaZaField welsaZaField);
}
