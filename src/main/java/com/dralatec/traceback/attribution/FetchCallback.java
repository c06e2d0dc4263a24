/*
 * Receives the staleness answer for one value key. It records the first answer on the shared
 * loader, then starts a FetchTask for the parent's URL, key and listener, but only when the config
 * enables reporting and the value is stale.
 */
package com.dralatec.traceback.attribution;

final class FetchCallback implements EventSender.BooleanResultListener {
    final ConfigLoadedCallback parent;
    private EventQueue config;

    FetchCallback(ConfigLoadedCallback parent, EventQueue config) {
        this.parent = parent;
        this.config = config;
    }

    @Override
    public final void onResult(boolean stale) {
        synchronized (this) {
            // Only the first answer ever reported is kept in firstCheckStale, because staleChecked
            // then stays true and blocks any later write.
            if (!parent.loader.staleChecked) {
                parent.loader.firstCheckStale = stale;
                parent.loader.staleChecked = true;
            }
        }
        if (config.isReportingEnabled() && stale) {
            AdIds.executeTask(new FetchTask(this),
                    parent.url, parent.cacheKey, parent.listener);
        }
    }
}
