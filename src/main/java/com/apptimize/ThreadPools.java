/*
 * Shared executors: a cached pool that grows and reuses threads for background work, and a single
 * thread that runs callbacks in submission order.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ThreadPools {

    static final String WORKER = "worker";

    static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

    private ThreadPools() {
    }
}
