package cluster;

import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class decorates Clusterer implementations with caching mechanisms.
 * The caching also includes prefetching when the get event is called. When items are added or cleared the cache is cleared.
 * The cache holds at most 5 zoom levels.
 */
public class CachingClusterer<T extends a6.b_2> implements Clusterer<T> {
    private final Clusterer<T> delegate;
    private final p.e_2<Integer, Set<? extends a6.a_2<T>>> cache = new p.e_2<Integer, Set<? extends a6.a_2<T>>>(5);
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public CachingClusterer(Clusterer<T> delegate) {
        this.delegate = delegate;
    }

    private void clearCache() {
        lock.writeLock().lock();
        cache.c();
        lock.writeLock().unlock();
    }

    /**
     * Checks under the read lock, then again under the write lock, because another thread may fill
     * the entry between the two. The delegate runs while the write lock is held, so other lookups
     * wait for it.
     */
    private Set<? extends a6.a_2<T>> getCachedClusters(int discreteZoom) {
        lock.readLock().lock();
        Set<? extends a6.a_2<T>> clusters = cache.d(discreteZoom);
        lock.readLock().unlock();
        if (clusters == null) {
            lock.writeLock().lock();
            clusters = cache.d(discreteZoom);
            if (clusters == null) {
                clusters = delegate.getClusters(discreteZoom);
                cache.e(discreteZoom, clusters);
            }
            lock.writeLock().unlock();
        }
        return clusters;
    }

    /**
     * Adds the item to the delegate collection and clears the cache.
     */
    @Override
    public void addItem(T item) {
        // The cache is cleared after the delegate changes, so the next lookup recomputes.
        delegate.addItem(item);
        clearCache();
    }

    /**
     * Returns the clusters for the given zoom value.
     * Also fetches in advance the entries below and above the given zoom value.
     */
    @Override
    public Set<? extends a6.a_2<T>> getClusters(double zoom) {
        // The cache key is the truncated zoom, so 10.2 and 10.9 share one entry.
        final int discreteZoom = (int) zoom;
        final Set<? extends a6.a_2<T>> clusters = getCachedClusters(discreteZoom);

        // Starts one new thread per missing neighbour on every call. At zoom 0 this also
        // prefetches -1; nothing here bounds the range.
        if (cache.d(discreteZoom + 1) == null) {
            new Thread(new PrefetchTask(discreteZoom + 1)).start();
        }
        if (cache.d(discreteZoom - 1) == null) {
            new Thread(new PrefetchTask(discreteZoom - 1)).start();

        }

        return clusters;
    }

    /**
     * Clears the delegate collection AND the cache.
     */
    @Override
    public void clear() {
        delegate.clear();
        clearCache();
    }

    private class PrefetchTask implements Runnable {
        private final int zoom;

        public PrefetchTask(int zoom) {
            this.zoom = zoom;
        }

        @Override
        public void run() {
            // Let the fetch happen a bit delayed.
            try {
                // Waits 500 to 1000 ms. An interrupt only cuts the wait short.
                Thread.sleep((long) (500 + (Math.random() * 500)));
            } catch (InterruptedException e) {
                // Ignore
            }

            getCachedClusters(zoom);
        }
    }
}
