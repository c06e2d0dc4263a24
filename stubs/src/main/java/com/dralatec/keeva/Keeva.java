// Stand-in for com.dralatec.keeva.Keeva, the maker's own key-value storage library (not in this repository,
// not served by any registry); plain, for the library's code to compile and run.
// A small working replacement of its non-encrypted calls: entries are kept in the app's SharedPreferences,
// in a file named from the secret the store is opened with. A query matches the keys that start with it.
package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Keeva {

    private static final String TAG = "Keeva";

    private final SharedPreferences prefs;

    // secretOld is for the encrypted space, which this stand-in does not have
    public Keeva(Context context, String secret, String secretOld) {
        String name = "keeva_" + Integer.toHexString(String.valueOf(secret).hashCode());
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putForNonEncryptedKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "put " + key);
        }
    }

    public String getForNonEncryptedKey(String key) {
        return prefs.getString(key, null);
    }

    public void removeForNonEncryptedKey(String key) {
        prefs.edit().remove(key).apply();
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "remove " + key);
        }
    }

    public int countForNonEncryptedQuery(String query) {
        return matching(query).size();
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query) {
        return new HashMap<String, String>(matching(query));
    }

    // at most limit entries, in key order; a negative limit means no limit
    public HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : matching(query).entrySet()) {
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private TreeMap<String, String> matching(String query) {
        TreeMap<String, String> result = new TreeMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(query) && entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
