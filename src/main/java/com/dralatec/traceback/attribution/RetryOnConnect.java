package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;

final class RetryOnConnect implements ReadyListener {
    private FetchTask fetchTask;
    private String valueKey;
    private String cacheKey;
    private OnValueReceivedListener listener;

    RetryOnConnect(FetchTask fetchTask, String valueKey, String cacheKey, OnValueReceivedListener listener) {
        this.fetchTask = fetchTask;
        this.valueKey = valueKey;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    @Override
    public final void onReady() {
        fetchTask.parent.parent.loader.executor.getStore().removeListener(this);
        fetchTask.parent.parent.loader.config.addListener(
                new ConfigLoadedCallback(fetchTask.parent.parent.loader,
                        cacheKey,
                        valueKey,
                        listener), false);
    }
}
