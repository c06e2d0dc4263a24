package com.dralatec.traceback.attribution;

import java.util.HashSet;
import java.util.Set;

/**
 * The registry of window-view ad handlers, the window-view counterpart of the listener
 * registry of ActivityTracker: a WindowViewAdHandler registers itself when it is made, and
 * AdCacheManager.clearWindowViewAds removes it.
 */
final class ViewTracker {

    private static ViewTracker instance;

    /**
     * Being a set, it keeps a handler once however often it registers, and holds it until
     * removeListener.
     */
    private final Set<WindowViewAdHandler> listeners = new HashSet<WindowViewAdHandler>();

    private ViewTracker() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    static synchronized ViewTracker getInstance() {
        if (instance == null) {
            instance = new ViewTracker();
        }
        return instance;
    }

    synchronized void addListener(WindowViewAdHandler listener) {
        listeners.add(listener);
    }

    synchronized void removeListener(WindowViewAdHandler listener) {
        listeners.remove(listener);
    }
}
