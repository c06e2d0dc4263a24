/*
 * Serves remote values by key. Each request builds a path from entry, variant, field and kind, and
 * returns the value the preference store already holds for that key at once. It also registers a
 * ConfigLoadedCallback on the config, which starts the asynchronous staleness check and fetch.
 * Registrations made before flushPending are queued and run at the flush, and later ones attach
 * directly. RetryOnConnect registers a new callback on the same loader when the store becomes
 * ready.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

public final class RemoteValueLoader {

    EventQueue config;
    EventSender prefs;
    TraceStore executor;

    /**
     * FetchCallback writes these two fields: firstCheckStale holds the first staleness result, and
     * staleChecked marks that it has been set.
     */
    boolean firstCheckStale = false;
    boolean staleChecked = false;

    static String cacheKey;
    /**
     * flushed and pending are guarded by this object's lock, and once flushed is true it never
     * goes back to false.
     */
    private boolean flushed = false;
    private List<Runnable> pending = new ArrayList<Runnable>();
    private String baseUrl;

    private static long xorKey;
    private static char[] keyChars;

    static {
        initTables();
        cacheKey = decodeString(79, 70, '\u871c').intern();
    }

    public RemoteValueLoader(Context context, EventQueue config, TraceStore exec,
                             String baseUrl) {
        this.config = config;
        this.prefs = new EventSender(context, decodeString(0, 24, '\0').intern(), decodeString(24, 17, '\0').intern());
        this.executor = exec;
        this.baseUrl = baseUrl;
    }

    private synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Sets flushed and empties the queue under the lock, then runs the queued registrations
     * outside it. Each runnable calls config.addListener without holding the loader's lock.
     * Calling it a second time runs nothing, because the list is already empty.
     */
    public final void flushPending() {
        List<Runnable> snapshot;
        synchronized (this) {
            flushed = true;
            snapshot = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable r : snapshot) {
            r.run();
        }
    }

    /**
     * All three public variants return null when entry or field is empty. They differ only in the
     * fixed variant and kind segments they pass on.
     */
    public final String fetchValue(String entry, String field,
                                   OnValueReceivedListener listener) {
        return requestValue(entry, decodeString(41, 2, '\0').intern(), field, decodeString(43, 6, '\0').intern(), listener);
    }

    public final String fetchValueRemote(String entry, String field,
                                         OnValueReceivedListener listener) {
        return requestValue(entry, decodeString(49, 2, '\u993d').intern(), field, decodeString(43, 6, '\0').intern(), listener);
    }

    public final String fetchValueCached(String entry, String field,
                                         OnValueReceivedListener listener) {
        return requestValue(entry, decodeString(51, 4, '\u31bc').intern(), field, decodeString(55, 8, '\u0d27').intern(), listener);
    }

    public final EventQueue getConfig() {
        return config;
    }

    private String requestValue(String entry, String variant,
                                String field, String kind, OnValueReceivedListener listener) {
        if (!TextUtils.isEmpty(entry) && !TextUtils.isEmpty(field)) {
            // The path is laid out as prefix, entry, separator, variant, second segment, field,
            // then a separator and kind.
            String path = decodeString(63, 9, '\0').intern() + entry + decodeString(72, 1, '\uc2cb').intern()
                + variant + decodeString(73, 5, '\u2a46').intern() + field + decodeString(78, 1, '\u73ad').intern() + kind;
            return loadOrQueue(path, listener);
        }
        return null;
    }

    private String loadOrQueue(String path, OnValueReceivedListener listener) {
        // The URL joins the base URL and path with the same separator that follows entry. The
        // value key replaces every such separator in the path with the one that comes before kind.
        String url = getBaseUrl() + decodeString(72, 1, '\uc2cb').intern() + path;
        String valueKey = path.replace(decodeString(72, 1, '\uc2cb').intern(), decodeString(78, 1, '\u73ad').intern());
        boolean attached;
        // The choice is made under the lock, but addListener is called after it is released. A
        // registration therefore either joins the queue before the flush copies it or attaches
        // directly, never both.
        synchronized (this) {
            // Until flushPending() has run, registration is queued; afterwards
            // it happens right away.
            if (!flushed) {
                attached = false;
                pending.add(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        config.addListener(new ConfigLoadedCallback(RemoteValueLoader.this, valueKey, url, listener), false);
                    }
                });
            } else {
                attached = true;
            }
        }
        if (attached) {
            config.addListener(new ConfigLoadedCallback(this, valueKey, url, listener), false);
        }
        // The caller gets the stored value right away, whatever its age; a refreshed value reaches
        // the listener later, if at all.
        return prefs.getValue(valueKey);
    }

    // Decodes an obfuscated string from the key table.
    private static String decodeString(int offset, int length, char mask) {
        // Output character k is the table character at offset + k, XORed with k * xorKey and with
        // mask, then cut to its low 16 bits.
        char[] res = new char[length];
        for (int k = 0; k < length; k++) {
            res[k] = (char) (int) (keyChars[offset + k] ^ (k * xorKey) ^ mask);
        }
        return new String(res);
    }

    /**
     * The static block calls this before computing cacheKey, because decodeString reads both
     * tables.
     */
    static void initTables() {
        keyChars = new char[]{};
        xorKey = -6819550082792577890L;
    }

}
