/*
 * Process-wide lazy singleton that runs Runnables on a cached thread pool.
 */
package com.lanvinex.miracle.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    /**
     * The cached pool creates threads on demand, reuses idle ones, and ends threads that stay idle
     * for 60 seconds.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    /**
     * synchronized so that concurrent first calls still create only one pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
