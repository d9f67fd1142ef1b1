/*
 * Clusters map items in the background and hands the result to a renderer. addItem and clearItems
 * change clusterAlgorithm under the write side of clusterLock. ClusterTask reads it under the read
 * side, passing the value k of the map's camera position, which it receives as zoom, to
 * clusterAlgorithm.b. cluster() replaces the running ClusterTask under taskLock, and the camera
 * callback A calls it only when k has changed. The four listener fields are kept so that
 * setRenderer can attach them again to a new renderer. Marker callbacks a and i3 are forwarded to
 * the algorithm object, which is either supplied or built from the map.
 */
package app.cluster;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ClusterManager<T extends ClusterItem> implements m3.c_2.c_3, m3.c_2.e_2, m3.c_2.d_2 {
   /**
    * Each marker collection is a separate result of algorithm.f(). setRenderer calls e() on both
    * before it swaps renderers.
    */
   private final z5.a_2.a_3 clusterMarkerCollection;
   private final z5.a_2.a_3 itemMarkerCollection;
   /**
    * Guards clusterAlgorithm. Writers are addItem and clearItems; the reader is ClusterTask's
    * background step, so items never change while clusters are computed.
    */
   private final ReadWriteLock clusterLock = new ReentrantReadWriteLock();
   /**
    * Only the write side is used, in cluster(), so concurrent calls replace clusterTask one at a
    * time.
    */
   private final ReadWriteLock taskLock = new ReentrantReadWriteLock();
   private b6.a_2<T> clusterAlgorithm;
   private final z5.a_2 algorithm;
   private c6.a_2<T> renderer;
   private m3.c_2 map;
   /**
    * Stays null until the first camera callback; after that only its k value is compared.
    */
   private CameraPosition lastCameraPosition;
   /**
    * Holds an unstarted task from construction, so cluster() can always call cancel on it before
    * replacing it.
    */
   private ClusterTask clusterTask;
   /**
    * Stored so that setRenderer can attach the listeners to a replacement renderer.
    */
   private ClusterManager.ClusterClickListener<T> clusterClickListener;
   private ClusterManager.ClusterInfoWindowListener<T> clusterInfoWindowListener;
   private ClusterManager.ItemClickListener<T> itemClickListener;
   private ClusterManager.ItemInfoWindowListener<T> itemInfoWindowListener;

   public ClusterManager(Context context, m3.c_2 map) {
      // With no algorithm given, one is built from the same map.
      this(context, map, new z5.a_2(map));
   }

   public ClusterManager(Context context, m3.c_2 map, z5.a_2 algorithm) {
      this.map = map;
      this.algorithm = algorithm;
      this.clusterMarkerCollection = algorithm.f();
      this.itemMarkerCollection = algorithm.f();
      // The default renderer gets this manager. Its e() call comes last in the constructor, after
      // every field is set.
      this.renderer = new c6.b_2<>(context, map, this);
      this.clusterAlgorithm = new b6.c_2<>(new b6.b_2<>());
      this.clusterTask = new ClusterManager.ClusterTask();
      this.renderer.e();
   }

   /**
    * Order matters: the old renderer loses its c and a listeners, both marker collections get e(),
    * and the old renderer gets g(). Only then is the new renderer installed, given e(), and handed
    * all four stored listeners.
    */
   public void setRenderer(c6.a_2<T> view) {
      this.renderer.c(null);
      this.renderer.a(null);
      this.clusterMarkerCollection.e();
      this.itemMarkerCollection.e();
      this.renderer.g();
      this.renderer = view;
      this.renderer.e();
      this.renderer.c(this.clusterClickListener);
      this.renderer.d(this.clusterInfoWindowListener);
      this.renderer.a(this.itemClickListener);
      this.renderer.f(this.itemInfoWindowListener);
      // Reclusters so the new renderer receives a current cluster set.
      this.cluster();
   }

   public void setClusterClickListener(ClusterManager.ClusterClickListener<T> listener) {
      this.clusterClickListener = listener;
      // The listener is stored and forwarded at once; a null listener is passed through unchanged.
      this.renderer.c(listener);
   }

   public void setClusterInfoWindowListener(ClusterManager.ClusterInfoWindowListener<T> listener) {
      this.clusterInfoWindowListener = listener;
      this.renderer.d(listener);
   }

   public void setItemClickListener(ClusterManager.ItemClickListener<T> listener) {
      this.itemClickListener = listener;
      this.renderer.a(listener);
   }

   public void setItemInfoWindowListener(ClusterManager.ItemInfoWindowListener<T> listener) {
      this.itemInfoWindowListener = listener;
      this.renderer.f(listener);
   }

   public void addItem(T item) {
      // Adding an item does not recluster; the caller must call cluster() for the renderer to see
      // it.
      this.clusterLock.writeLock().lock();

      try {
         this.clusterAlgorithm.a(item);
      } finally {
         this.clusterLock.writeLock().unlock();
      }

   }

   public void clearItems() {
      this.clusterLock.writeLock().lock();

      try {
         this.clusterAlgorithm.c();
      } finally {
         this.clusterLock.writeLock().unlock();
      }

   }

   /**
    * Every call cancels the previous task and starts a new one, so only the latest request
    * delivers results.
    */
   public void cluster() {
      this.taskLock.writeLock().lock();

      try {
         // cancel(true) may interrupt the background thread. A cancelled AsyncTask never runs
         // onPostExecute, so stale clusters do not reach the renderer.
         this.clusterTask.cancel(true);
         this.clusterTask = new ClusterManager.ClusterTask();
         // executeOnExecutor exists only from API 11. The thread pool lets a new task start
         // without waiting for a cancelled one to finish.
         if (Build.VERSION.SDK_INT < 11) {
            // The camera value k is read on the calling thread and boxed as the single task
            // argument.
            this.clusterTask.execute(new Float[]{Float.valueOf(this.map.d().k)});
         } else {
            this.clusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Float[]{Float.valueOf(this.map.d().k)});
         }
      } finally {
         this.taskLock.writeLock().unlock();
      }

   }

   // Camera callback from the map: re-clusters when the camera position changed
   @Override
   public void A() {
      // The renderer gets the camera callback first when it implements the same interface.
      if (this.renderer instanceof m3.c_2.c_3) {
         ((m3.c_2.c_3)this.renderer).A();
      }

      CameraPosition position = this.map.d();
      // On the first callback lastCameraPosition is null, so clustering runs. A later callback
      // with an equal k, for example a pan only, skips it.
      if (this.lastCameraPosition == null || this.lastCameraPosition.k != position.k) {
         this.lastCameraPosition = this.map.d();
         this.cluster();
      }

   }

   @Override
   public boolean a(o3.c_2 marker) {
      // Both marker callbacks are delegated to the algorithm object unchanged.
      return this.getAlgorithm().a(marker);
   }

   @Override
   public void i3(o3.c_2 marker) {
      this.getAlgorithm().i3(marker);
   }

   /**
    * These getters return the fields themselves, so callers share the manager's instances.
    */
   public z5.a_2 getAlgorithm() {
      return this.algorithm;
   }

   public z5.a_2.a_3 getClusterMarkerCollection() {
      return this.clusterMarkerCollection;
   }

   public z5.a_2.a_3 getMarkerCollection() {
      return this.itemMarkerCollection;
   }

   public interface ItemInfoWindowListener<T extends ClusterItem> {
      void onClusterItemInfoWindowClick(T item);
   }

   public interface ItemClickListener<T extends ClusterItem> {
      boolean onClusterItemClick(T item);
   }

   public interface ClusterInfoWindowListener<T extends ClusterItem> {
      void onClusterInfoWindowClick(ClusterCollection<T> cluster);
   }

   public interface ClusterClickListener<T extends ClusterItem> {
      boolean onClusterClick(ClusterCollection<T> cluster);
   }

   /**
    * Computes clusters off the main thread and delivers them on the main thread.
    */
   private class ClusterTask extends AsyncTask<Float, Void, Set<? extends ClusterCollection<T>>> {
      @Override
      protected Set<? extends ClusterCollection<T>> doInBackground(Float... zoom) {
         // Several tasks may hold the read lock at once, but addItem and clearItems block until
         // the computation finishes.
         ClusterManager.this.clusterLock.readLock().lock();

         try {
            // Only the first argument is used; cluster() always passes exactly one.
            return ClusterManager.this.clusterAlgorithm.b(zoom[0].floatValue());
         } finally {
            ClusterManager.this.clusterLock.readLock().unlock();
         }
      }

      @Override
      protected void onPostExecute(Set<? extends ClusterCollection<T>> clusters) {
         // Runs on the main thread and is skipped when the task was cancelled.
         ClusterManager.this.renderer.b(clusters);
      }
   }
}
