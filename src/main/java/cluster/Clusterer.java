package cluster;

import java.util.Set;

/**
 * Groups items into clusters depending on the zoom level.
 * CachingClusterer can be used to cache the results per zoom level.
 */
public interface Clusterer<T extends a6.b_2> {

    /**
     * Add item to the collection.
     */
    void addItem(T item);

    /**
     * Get all the clusters or poi's in your cluster data structure by using the zoom value to determine the size.
     */
    Set<? extends a6.a_2<T>> getClusters(double zoom);

    /**
     * Clear the collection.
     */
    void clear();
}
