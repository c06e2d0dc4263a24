/*
 * Waits for the store to report it is ready, then restarts the value check for the same URL, key
 * and listener by registering a new ConfigLoadedCallback on the loader's config.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;

final class RetryOnConnect implements ReadyListener {
    private FetchTask fetchTask;
    private String url;
    private String cacheKey;
    private OnValueReceivedListener listener;

    RetryOnConnect(FetchTask fetchTask, String url, String cacheKey, OnValueReceivedListener listener) {
        this.fetchTask = fetchTask;
        this.url = url;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    @Override
    public final void onReady() {
        // Removing itself first keeps this listener to one run, so each readiness signal cannot
        // stack up more registrations.
        fetchTask.parent.parent.loader.executor.getStore().removeListener(this);
        fetchTask.parent.parent.loader.config.addListener(
                new ConfigLoadedCallback(fetchTask.parent.parent.loader,
                        cacheKey,
                        url,
                        listener), false);
    }
}
