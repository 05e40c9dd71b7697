/*
 * Runs background tasks on one static cached thread pool that lives as long as the process.
 */
package com.renlano.global.base.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the SDK's background work.
 */
public class ThreadUtils {

    /**
     * A cached pool starts a new thread whenever none is idle, reuses idle threads and ends those
     * idle for 60 seconds, with no upper limit on the count.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
