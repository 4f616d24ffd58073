/*
 * A process-wide singleton, created when the class loads, whose cached thread pool reuses idle
 * threads and starts new ones on demand, with no upper bound.
 */
package com.startapp.networkTest.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor that the library's background work runs on.
 */
public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private final Executor executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }
}
