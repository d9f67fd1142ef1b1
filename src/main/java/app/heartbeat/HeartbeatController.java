/*
 * Decides which kind of heartbeat is due for a given string by asking a HeartbeatStorage, obtained
 * through a provider, whether an SDK heartbeat and a global heartbeat should be sent at the
 * current time. getComponent registers the controller for dependency injection, building it from a
 * Context and a set of HeartbeatConsumer. The private constructor wraps storage creation in a
 * LazyProvider, so the storage lookup goes through the provider rather than running in the
 * constructor. getHeartbeatType then folds the two answers into one HeartbeatType.
 */
package app.heartbeat;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import inject.Provider;

import components.ComponentBuilder;
import components.Dependency;
import components.LazyProvider;

public class HeartbeatController implements HeartbeatInfo {

    /**
     * Shared by every instance; each thread it makes is named heartbeat-information-executor,
     * which makes it recognisable in thread dumps.
     */
    private static final ThreadFactory threadFactory = HeartbeatController::newHeartbeatThread;
    private Provider<HeartbeatStorage> storageProvider;

    private HeartbeatController(Context context, Set<HeartbeatConsumer> interceptors) {
        // The pool has no core threads and at most one, and an idle thread ends after 30 seconds;
        // because the queue is unbounded, extra tasks wait in the queue rather than starting a
        // second thread.
        this(
                new LazyProvider(() -> createStorage(context)),
                interceptors,
                new ThreadPoolExecutor(
                        0,
                        1,
                        30L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue(),
                        threadFactory));
    }

    /**
     * Registers the controller under the HeartbeatInfo interface; the container must supply a
     * Context, and the factory passes it together with the registered HeartbeatConsumer set to the
     * private constructor.
     */
    public static ComponentBuilder<HeartbeatInfo> getComponent() {
        return ComponentBuilder.builder(HeartbeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartbeatConsumer.class))
                .factory(
                        container ->
                                new HeartbeatController(
                                        container.get(Context.class),
                                        container.setOf(HeartbeatConsumer.class)))
                .build();
    }

    private static HeartbeatStorage createStorage(Context applicationContext) {
        return HeartbeatStorage.getInstance(applicationContext);
    }

    private static Thread newHeartbeatThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public HeartbeatType getHeartbeatType(String str) {
        // One timestamp is taken and passed to both checks, so they judge the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        // Both checks run on every call; neither result short-circuits the other.
        boolean d = this.storageProvider.get().shouldSendSdkHeartbeat(str, currentTimeMillis);
        boolean c = this.storageProvider.get().shouldSendGlobalHeartbeat(currentTimeMillis);
        // Both due gives COMBINED, otherwise GLOBAL wins over SDK, and neither gives NONE; for
        // example d true and c false gives SDK.
        return d && c
                ? HeartbeatType.COMBINED
                : c
                ? HeartbeatType.GLOBAL
                : d
                ? HeartbeatType.SDK
                : HeartbeatType.NONE;
    }

    /**
     * Keeps the given storage provider, which getHeartbeatType asks for the storage on each
     * request.
     */
    HeartbeatController(
            Provider<HeartbeatStorage> storageProvider,
            Set<HeartbeatConsumer> heartbeatConsumerProviders,
            Executor consumerExecutor) {
        this.storageProvider = storageProvider;
    }
}
