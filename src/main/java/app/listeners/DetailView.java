package app.listeners;

import model2.SnagLocation;

/**
 * Detail screen showing a SnagLocation.
 */
public interface DetailView {

    void showLocation(SnagLocation location);

    void refresh();
}
