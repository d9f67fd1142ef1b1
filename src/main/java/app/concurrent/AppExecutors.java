/*
 * Builds one process-wide holder of executors on first use and hands out its single-thread
 * background executor. getInstance uses double-checked locking on a private lock object so the
 * holder is created once. Tasks passed to getExecutor's executor then run one at a time, in the
 * order they were submitted.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors
{
    private static final Object lock = new Object();

    private static AppExecutors instance;

    private final Executor backgroundExecutor;

    private AppExecutors(Executor backgroundExecutor, Executor networkExecutor, Executor mainThreadExecutor)
    {
        this.backgroundExecutor = backgroundExecutor;
    }

    public static AppExecutors getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                // Checked again inside the lock because two threads can both pass the outer check;
                // only the first to get the lock creates the instance.
                if (instance == null)
                {
                    instance = new AppExecutors(
                            Executors.newSingleThreadExecutor(), // single thread executor = queue single task and then next, unlike fixedThreadPool
                            Executors.newFixedThreadPool(3), // fixed pool of 3 threads
                            new MainThreadExecutor()); // using handler with UI thread looper
                }
            }
        }
        return instance;
    }

    public Executor getExecutor()
    {
        return backgroundExecutor;
    }

    /**
     * Runs each command on the main (UI) thread by posting it through a Handler bound to the main
     * looper.
     */
    private static class MainThreadExecutor implements Executor
    {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command)
        {
            // post queues the command on the main thread's message queue, so it runs later, never
            // inline on the caller's thread.
            mainHandler.post(command);
        }
    }
}
