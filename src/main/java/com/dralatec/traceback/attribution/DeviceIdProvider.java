package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id used when no advertising id can be read: a random id made on first use and kept
 * in the library's preferences, so it stays the same for this installation.
 */
public final class DeviceIdProvider {
    private static DeviceIdProvider instance;

    private final SharedPreferences prefs;

    private DeviceIdProvider(Context context) {
        // Shares the library's preferences with AdIds, so the id survives restarts.
        this.prefs = AdIds.getPrefs(context.getApplicationContext());
    }

    public static synchronized DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdProvider(context);
        }
        return instance;
    }

    /**
     * Synchronized so two first callers cannot each create a different id. apply() updates the
     * in-memory preferences at once, so the next read sees the id before the disk write ends.
     */
    public synchronized String getId() {
        String id = prefs.getString(StringDecoder.deviceIdPrefKey, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(StringDecoder.deviceIdPrefKey, id).apply();
        }
        return id;
    }
}
