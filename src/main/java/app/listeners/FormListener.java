package app.listeners;

import app.ncr2.NcrFile;

/**
 * A listener interface used to pass data and callbacks to associated forms.
 */
public interface FormListener {
    String getDescription();

    String getNcrId();

    String getProjectId();

    boolean hasPinpoint();

    void onAddMedia();

    void onDescriptionPaused();

    void onDescriptionResumed();

    void onImageClick(NcrFile ncrFile);

    void onPinpointClick();

    void onSaveAndClose();

    void saveDescription(String filename);
}
