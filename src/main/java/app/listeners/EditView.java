package app.listeners;

import model2.Snag;
import model2.SnagLocation;

/**
 * Edit view: whether norbenix can be added, the location or snag picked, and an action message.
 */
public interface EditView {
    boolean canAddNorbenix();

    void onLocationSelected(SnagLocation snagLocation);

    void onSnagSelected(Snag snag);

    void showAction(String message);
}
