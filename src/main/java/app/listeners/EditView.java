package app.listeners;

import model2.Snag;
import model2.SnagLocation;

/**
 * Edit view; isValid and isDirty are separate checks before saving.
 */
public interface EditView {
    boolean canAddNorbenix();

    void onLocationSelected(SnagLocation snagLocation);

    void onSnagSelected(Snag snag);

    void showAction(String message);
}
