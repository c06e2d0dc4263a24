/*
 * When the event queue hands over its config, this callback asks the loader's preference store
 * whether the cached value under cacheKey is older than the config's maximum age. The check runs
 * asynchronously, and a FetchCallback carrying this callback and the config receives the answer.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;

final class ConfigLoadedCallback implements EventCallback {

    final RemoteValueLoader loader;
    final String cacheKey;
    final String url;
    final OnValueReceivedListener listener;

    ConfigLoadedCallback(RemoteValueLoader loader, String cacheKey, String url,
                         OnValueReceivedListener listener) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onReceived(EventQueue config) {
        loader.prefs.isStaleAsync(cacheKey, config.getMaxAge(),
                new FetchCallback(this, config));
    }
}
