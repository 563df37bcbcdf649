package utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The UTS logger's shared worker: one thread, so tasks run in the order they were handed over.
 */
public final class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "uts-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools() {
    }

    public static ThreadPools getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }
}
