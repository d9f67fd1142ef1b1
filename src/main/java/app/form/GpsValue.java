/*
 * Holds one gps field's reading as five plain doubles with no range checks, so each value stays
 * 0.0 until its setter runs. Only latitude and longitude can be read back through getters;
 * altitude and both accuracies are write-only in this class.
 */
package app.form;

/**
 * The value of a "gps" form field: position with altitude and accuracies, as stored in the field row.
 */
public class GpsValue {
    private double latitude;
    private double longitude;
    private double altitude;
    private double horizontalAccuracy;
    private double verticalAccuracy;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(final double altitude) {
        this.altitude = altitude;
    }

    public void setHorizontalAccuracy(final double horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setVerticalAccuracy(final double verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }
}
