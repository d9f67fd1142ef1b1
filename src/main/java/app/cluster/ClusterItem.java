/*
 * Anything that can be clustered reports one map position as a LatLng.
 */
package app.cluster;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
   LatLng getPosition();
}
