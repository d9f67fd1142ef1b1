package app.listeners;

import model2.SnagLocation;

/**
 * Told when a SnagLocation is picked from the location list, or the list is closed.
 */
public interface DetailView {
    void onLocationListClosed();

    void onLocationSelected(SnagLocation location);
}
