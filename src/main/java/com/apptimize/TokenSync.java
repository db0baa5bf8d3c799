/*
 * Bundles a token, an API client, a context, the SDK environment and a shared done flag, then runs
 * a SyncRunnable over them synchronously on the calling thread.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

class TokenSync implements Runnable {
    final String token;
    final ApiClient apiClient;
    final Context ctx;
    final SdkContext env;
    final AtomicBoolean done;

    TokenSync(String token, ApiClient apiClient, Context ctx, SdkContext env, AtomicBoolean done) {
        this.token = token;
        this.apiClient = apiClient;
        this.ctx = ctx;
        this.env = env;
        this.done = done;
    }

    @Override
    public void run() {
        new SyncRunnable(this).run();
    }
}
