/*
 * Groups added items into clusters for a discrete zoom level in one greedy pass. addItem wraps
 * each item in an ItemWrapper and stores it in both items and quadTree under the quadTree monitor,
 * which getClusters and clear also hold, so a pass never sees a half-made change. getClusters
 * walks items in insertion order, queries quadTree with a box around each unvisited item, and
 * emits either that ItemWrapper alone or a StaticCluster of its neighbours, moving an item to a
 * later cluster when it is no farther from that centre.
 */
package cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GridClusterer<T extends a6.b_2> implements Clusterer<T> {

    private final static e6.b_2 projection = new e6.b_2(1);

    private final Collection<ItemWrapper<T>> items = new ArrayList<ItemWrapper<T>>();
    private final f6.a_2<ItemWrapper<T>> quadTree = new f6.a_2<ItemWrapper<T>>(0, 1, 0, 1);

    /**
     * Builds a box of side size around position: position (0.5, 0.25) and size 0.1 give (0.45,
     * 0.55, 0.2, 0.3).
     */
    private d6.a_2 createBounds(d6.b_2 position, double size) {
        final double halfSize = size / 2;
        return new d6.a_2(
                position.a - halfSize,
                position.a + halfSize,
                position.b - halfSize,
                position.b + halfSize
        );
    }

    /**
     * Squared distance with no square root; getClusters only compares these values, which orders
     * them the same as true distances would.
     */
    private double distanceSquared(d6.b_2 A, d6.b_2 B) {
        return (A.a - B.a) * (A.a - B.a) + (A.b - B.b) * (A.b - B.b);
    }

    @Override
    public void addItem(T item) {
        final ItemWrapper<T> ItemWrapper = new ItemWrapper<T>(item);
        synchronized (quadTree) {
            items.add(ItemWrapper);
            quadTree.a(ItemWrapper);
        }
    }

    @Override
    public Set<? extends a6.a_2<T>> getClusters(double zoom) {
        final int discreteZoom = (int) zoom;
        // A zoom of 3.7 truncates to 3, giving 100 * 2^-3 = 12.5 and a box side of 12.5 / 256 ≈
        // 0.0488; each zoom step up halves the box.
        final double zoomSpecific = 100 * Math.pow(2, -discreteZoom);
        final Set<ItemWrapper<T>> visitItems = new HashSet<ItemWrapper<T>>();
        final Set<a6.a_2<T>> results = new HashSet<a6.a_2<T>>();
        final Map<ItemWrapper<T>, Double> distancesToCluster = new HashMap<ItemWrapper<T>, Double>();
        final Map<ItemWrapper<T>, StaticCluster<T>> itemToCluster = new HashMap<ItemWrapper<T>, StaticCluster<T>>();
        final double radius = 256;

        synchronized (quadTree) {
            for (final ItemWrapper<T> c : items) {
                if (visitItems.contains(c)) {
                    // Already visited
                    continue;
                }

                final d6.a_2 searchBounds = createBounds(c.a(), zoomSpecific / radius);
                final Collection<ItemWrapper<T>> clusterItems = quadTree.d(searchBounds);
                // The recorded distance 0 stops any later cluster at a positive distance from
                // taking this item.
                if (clusterItems.size() == 1) {
                    // Only the current ItemWrapper
                    results.add(c);
                    visitItems.add(c);
                    distancesToCluster.put(c, (double) 0);
                    continue;
                }
                StaticCluster<T> cluster = new StaticCluster<T>(c.item.p());
                results.add(cluster);

                for (ItemWrapper<T> clusterItem : clusterItems) {
                    // Both values are squared: the stored one is for an earlier cluster and the
                    // new one is to c, which is itself a hit at 0. A tie moves the item here,
                    // while stored 0.0001 against new 0.0004 keeps it where it is.
                    Double distanceSquared = distancesToCluster.get(clusterItem);
                    final double distance = distanceSquared(clusterItem.a(), c.a());
                    if (distanceSquared != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (distanceSquared < distance) {
                            // Already belongs to another cluster that is closer.
                            continue;
                        }

                        // This cluster is closer, remove from other cluster.
                        itemToCluster.get(clusterItem).removeItem(clusterItem.item);
                    }
                    distancesToCluster.put(clusterItem, distance);
                    cluster.addItem(clusterItem.item);
                    itemToCluster.put(clusterItem, cluster);
                }

                // Hits that stayed in an older cluster are marked too, so none of them becomes a
                // centre later in the loop.
                visitItems.addAll(clusterItems);
            }
            return results;
        }
    }

    @Override
    public void clear() {
        synchronized (quadTree) {
            items.clear();
            quadTree.b();
        }
    }

    /**
     * Lets one item stand as its own result with r() of 1; equals and hashCode follow the wrapped
     * item, so the sets and maps in getClusters treat wrappers of equal items as one key.
     */
    private static class ItemWrapper<T extends a6.b_2> implements f6.a_2.a_3, a6.a_2<T> {

        private final T item;
        private final LatLng position;
        private final d6.b_2 point;
        private Set<T> items;

        @Override
        public d6.b_2 a() {
            return point;
        }

        @Override
        public LatLng p() {
            return position;
        }

        @Override
        public Set<T> q() {
            return items;
        }

        @Override
        public int r() {
            return 1;
        }

        private ItemWrapper(T item) {
            this.item = item;
            this.position = item.p();
            this.point = projection.b(this.position);
            this.items = Collections.singleton(item);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ItemWrapper<?>)) {
                return false;
            }
            return ((ItemWrapper<?>) other).item.equals(item);
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }
    }
}
