/*
 * Wraps a Runnable so the thread that runs it is set to the default Android priority before the
 * wrapped task starts.
 */
package threading;

import android.os.Process;

final class ThreadPriorityRunnable implements Runnable{

    private final Runnable delegate;

    @Override
    public final void run() {
        // This applies to the calling thread, so each run resets the priority of whichever thread
        // executes it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        delegate.run();
    }

    public ThreadPriorityRunnable(Runnable runnable, int priority) {
        delegate = runnable;
    }
}
