package app.listenable;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that can run callbacks when it completes.
 */
public interface ListenableFuture<V> extends Future<V> {

    /**
     * Registers a listener to be run on the given executor.
     */
    void addListener(Runnable listener, Executor executor);
}
