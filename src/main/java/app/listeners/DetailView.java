package app.listeners;

import model2.SnagLocation;

/**
 * Detail screen showing a SnagLocation.
 */
public interface DetailView {
    void onLocationListClosed();

    void onLocationSelected(SnagLocation location);
}
