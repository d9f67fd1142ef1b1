package geo;

import com.google.android.gms.maps.model.LatLng;
import geometry.Point2;

/**
 * Implementation of a mercator projection. lat/lng -&gt; pixel
 */
public class MercatorProjection {

    /**
     * Width and height of the square world in pixels; both axes scale by this value.
     */
    final double worldSize;

    public MercatorProjection(final double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * Resolving location by pixels
     *
     * @param pixelCoordinate the pixel coordinates
     * @return (x) longitude, (y) latitude
     */
    public LatLng toLatLng(final Point2 pixelCoordinate) {
        final double x = pixelCoordinate.x;
        final double y = pixelCoordinate.y;

        // Longitude is linear in x: x = 0 gives -180, x = worldSize gives 180, and the centre
        // gives 0.
        final double lng = 360 * ((x / this.worldSize) - 0.5);
        // Inverse of the formula in toPixel; y = worldSize / 2 gives latitude 0, and smaller y
        // gives more northern latitudes.
        final double lat = 90 - 360 * Math.atan(Math.exp(-(0.5 - y / this.worldSize) * (2 * Math.PI))) / Math.PI;
        return new LatLng(lat, lng);
    }

    public PixelPoint toPixel(final LatLng latLng) {
        // With worldSize 256, longitude 90 maps to x = (0.5 + 0.25) * 256 = 192.
        final double x = (0.5 + latLng.longitude / 360.) * this.worldSize;
        final double sin = Math.sin(Math.toRadians(latLng.latitude));
        // The sign is inverted so that north points up. A latitude of ±90 makes sin ±1, so the log
        // and y become infinite.
        final double y = (0.5 + .5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI)) * this.worldSize;
        return new PixelPoint(x, y);
    }
}
