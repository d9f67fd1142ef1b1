/*
 * A cluster whose centre is fixed at construction while items are added and removed; GridClusterer
 * moves items between instances during one clustering pass.
 */
package cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A cluster with a fixed center. This cluster uses a list as underlying collection.
 */
public class StaticCluster<T extends a6.b_2> implements a6.a_2<T> {
    private final LatLng position;
    /**
     * Duplicates are allowed, and removeItem drops only the first equal element.
     */
    private final List<T> items = new ArrayList<T>();

    public StaticCluster(LatLng center) {
        this.position = center;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public boolean removeItem(T item) {
        return items.remove(item);
    }

    /**
     * Compares the center and the items.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StaticCluster<?>)) {
            return false;
        }
        StaticCluster<?> otherCluster = (StaticCluster<?>) other;
        // Order matters: the same items in another order make two clusters unequal, since
        // List.equals compares element by element.
        return otherCluster.position.equals(position) && otherCluster.items.equals(items);
    }

    @Override
    public int hashCode() {
        return position.hashCode() + items.hashCode();
    }

    @Override
    public LatLng p() {
        return position;
    }

    /**
     * Returns the backing list itself, so changes made through it alter this cluster and its r().
     */
    @Override
    public Collection<T> q() {
        return items;
    }

    @Override
    public int r() {
        return items.size();
    }

    @Override
    public String toString() {
        return "StaticCluster{" +
                "mCenter=" + position +
                ", mItems.size=" + items.size() +
                '}';
    }
}
