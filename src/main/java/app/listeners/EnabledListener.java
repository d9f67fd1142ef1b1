package app.listeners;

/**
 * The host of the GPS map screens ("GpsLocationsActions"): the label of the pin opened in a maps
 * app, whether the map takes input, and the overlay's info panel.
 */
public interface EnabledListener {
    String getLocationLabel();

    boolean isEnabled();

    void setInfoVisible(boolean visible);

    void setSelectedTitle(String title);
}
