/*
 * Keeps one ad handler per metadata-derived key in three maps: activity ads, window-view ads and
 * view ads. Each public method posts its work through ThreadHelper.runOnUiThread, so the maps and
 * sessionId are read and written inside those runnables. Add methods look up the key, create a
 * handler with the current session id or update the existing one, then attach listeners. Clear
 * methods empty a map and then detach or clear the removed handlers. onSessionUpdated stores the
 * new id and pushes it to every live handler, while handlers created later receive the stored id
 * in their constructor.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdCacheManager {
    /**
     * These three constants are XORed into every output character in decodeString.
     */
    private static int maskInt = 0;
    private static long maskLong = -6841725174923214483L;
    private static char maskChar = '\0';
    /**
     * Keyed by buildKey(meta); a second registration with the same key updates the existing
     * handler instead of replacing it.
     */
    private Map<String, ActivityAdHandler> activityAds = new HashMap();
    private Map<String, WindowViewAdHandler> windowViewAds = new HashMap();
    /**
     * Filtered and unfiltered registrations share this map, so both kinds with the same key update
     * one bridge.
     */
    Map<String, WebViewAdBridge> viewAds = new HashMap();
    /**
     * Stays null until the first onSessionUpdated runs, so handlers created before then are built
     * with a null id.
     */
    String sessionId;


    public final void onSessionUpdated(final SessionId sessionId) {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // The id is fetched inside the runnable, so it is read when the task runs on the
                // UI thread rather than at call time.
                manager.sessionId = sessionId.getSessionId();

                for (ActivityAdHandler handler : manager.activityAds.values()) {
                    handler.onSessionUpdated(manager.sessionId);
                }

                for (WindowViewAdHandler handler : manager.windowViewAds.values()) {
                    handler.onSessionUpdated(manager.sessionId);
                }

                for (WebViewAdBridge tracker : manager.viewAds.values()) {
                    tracker.onSessionUpdated(manager.sessionId);
                }

            }
        });
    }

    public final void addActivityAdListener(final JSONObject meta, final IActivityAdListener adListener, final LifecycleListener lifecycleListener) {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String key = buildKey(meta);
                ActivityAdHandler handler = manager.activityAds.get(key);
                if (handler == null) {
                    handler = new ActivityAdHandler(manager.sessionId, meta);
                    manager.activityAds.put(key, handler);
                } else {
                    // Listeners added earlier stay attached; update only refreshes the session id
                    // and metadata.
                    handler.update(manager.sessionId, meta);
                }

                handler.addListener(adListener);
                // Both listeners go to the same handler, so an existing handler accumulates
                // listeners across calls.
                handler.addListener(lifecycleListener);
            }
        });
    }

    public final void clearActivityAds() {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Handlers are copied out and the map emptied before each is removed from
                // ActivityTracker's listeners.
                List<ActivityAdHandler> handlers = new ArrayList<>(manager.activityAds.values());
                manager.activityAds.clear();

                for (ActivityAdHandler handler : handlers) {
                    ActivityTracker.getInstance().removeListener(handler);
                }

            }
        });
    }

    public final void addWindowViewAdListener(final JSONObject meta, final IWindowViewAdListener adListener) {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String key = buildKey(meta);
                WindowViewAdHandler handler = manager.windowViewAds.get(key);
                if (handler == null) {
                    handler = new WindowViewAdHandler(manager.sessionId, meta);
                    manager.windowViewAds.put(key, handler);
                } else {
                    handler.update(manager.sessionId, meta);
                }

                handler.addListener(adListener);
            }
        });
    }

    public final void clearWindowViewAds() {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Same pattern as clearActivityAds, but window-view handlers are detached from
                // ViewTracker.
                List<WindowViewAdHandler> handlers = new ArrayList<>(manager.windowViewAds.values());
                manager.windowViewAds.clear();

                for (WindowViewAdHandler handler : handlers) {
                    ViewTracker.getInstance().removeListener(handler);
                }

            }
        });
    }

    public final void addFilteredViewAdListener(final JSONObject meta, final IViewAdListener adListener, final ViewFilter filter) {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String key = buildKey(meta);
                WebViewAdBridge tracker = manager.viewAds.get(key);
                if (tracker == null) {
                    tracker = new WebViewAdBridge(manager.sessionId, meta, filter);
                    manager.viewAds.put(key, tracker);
                } else {
                    // The filter passed here is handed to the existing bridge along with the
                    // session id and metadata.
                    tracker.update(manager.sessionId, meta, filter);
                }

                tracker.addListener(adListener);
            }
        });
    }

    public final void clearViewAds() {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                List<WebViewAdBridge> trackers = new ArrayList<>(manager.viewAds.values());
                manager.viewAds.clear();

                for (WebViewAdBridge tracker : trackers) {
                    // View bridges are cleared directly rather than removed from a tracker.
                    tracker.clear();
                }

            }
        });
    }

    public final void addViewAdListenerUnfiltered(final JSONObject meta, final IViewAdListener adListener) {
        final AdCacheManager manager = this;
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String key = buildKey(meta);
                WebViewAdBridge tracker = manager.viewAds.get(key);
                if (tracker == null) {
                    // A null filter is passed on creation and on update.
                    tracker = new WebViewAdBridge(manager.sessionId, meta, null);
                    manager.viewAds.put(key, tracker);
                } else {
                    tracker.update(manager.sessionId, meta, null);
                }

                tracker.addListener(adListener);
            }
        });
    }

    /**
     * Four metadata fields are looked up with optString, which yields an empty string for a
     * missing field, and joined with one fixed decoded piece after the first field.
     */
    private static String buildKey(JSONObject meta) {
        return meta.optString(decodeString("", 0, "", "", '\u9783').intern())
                + decodeString("", -1455341746, "", "", '\u103c').intern()
                + meta.optString(decodeString("", 0, "", "", '\uacbb').intern())
                + meta.optString(decodeString("", 1430918323, "", "", '\ub5b4').intern())
                + meta.optString(decodeString("", -1293772821, "", "", '\ufb94').intern());

    }

    // XOR-decodes an obfuscated string against a keystream produced by BlockScrambler
    static String decodeString(String seed, int shift, String key, String encoded, char xor) {
        // Each argument is turned into its own char array before the working copies are made.
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] keySource = key != null ? key.toCharArray() : null;
        char[] stateSource = seed != null ? seed.toCharArray() : null;

        char[] state = stateSource.clone();
        char[] keyChars = keySource.clone();
        state[0] ^= xor;
        keyChars[2] += (char) shift;
        int length = input.length;
        char[] decoded = new char[length];

        // BlockScrambler.mix advances the state once per character before that character is XORed.
        for (int index = 0; index < length; index++) {
            BlockScrambler.mix(state, keyChars, index);
            // The state slot rotates with the index: index 0 uses state[3], index 1 uses state[0],
            // index 4 uses state[3] again; the char cast keeps only the low 16 bits.
            decoded[index] = (char) (int) (input[index] ^ state[(index + 3) % 4] ^ maskLong ^ maskInt ^ maskChar);
        }

        return new String(decoded);
    }
}
