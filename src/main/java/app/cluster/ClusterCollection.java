/*
 * A group of clustered items, giving its map position, its items and their count.
 */
package app.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface ClusterCollection<T extends ClusterItem> {
   LatLng getPosition2();

   Collection<T> getItems();

   int getSize();
}
