package threading;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory which creates threads with a specified name
 */
public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String namePrefix;

    /**
     * Constructs an instance with the specified name prefix
     * @param namePrefix prefix for each created thread's name
     */
    public NamedThreadFactory(@RecentlyNonNull String namePrefix) {
        Preconditions.checkNotNull(namePrefix, "Name must not be null");
        this.namePrefix = namePrefix;
    }

    /**
     * Create a new thread
     * @param runnable  a runnable to be executed by new thread instance
     * @return  constructed thread, named with the prefix and a running index
     */
    @Override
    @RecentlyNonNull
    public final Thread newThread(@RecentlyNonNull Runnable runnable) {
        // Each runnable is wrapped so the new thread resets its own priority when it starts. The
        // default factory supplies the other thread settings.
        Thread thread = defaultFactory.newThread(new ThreadPriorityRunnable(runnable, 0));
        // getAndIncrement keeps indices unique across concurrent calls, starting at 0. With prefix
        // "io" the threads are named "io[0]", "io[1]", and so on.
        thread.setName(namePrefix + "[" + threadCount.getAndIncrement() + ']');
        return thread;
    }
}
