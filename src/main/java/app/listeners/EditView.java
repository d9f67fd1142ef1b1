package app.listeners;

import model2.Snag;
import model2.SnagLocation;

/**
 * Edit view; isValid and isDirty are separate checks before saving.
 */
public interface EditView {

    void setLocation(SnagLocation snagLocation);

    SnagLocation getLocation();

    boolean isValid();

    void showError(String message);

    void showSnag(Snag snag);

    /**
     * Carries both display text and the new location.
     */
    void setLocationText(String text, SnagLocation newLocation);

    boolean isDirty();
}
