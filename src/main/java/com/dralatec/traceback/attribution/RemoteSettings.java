package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteSettings {

    private static char[] keyChars = {};
    private static long xorKey = 3054387268617933036L;

    private final List<String> defaultKeys
            = Arrays.asList(decodeString(0, 20, '\0').intern(),
                     decodeString(20, 15, '\u131c').intern(), "");

    private final int defaultSampleRate = 7;

    private final List<String> defaultItems = new ArrayList<>();

    private final int defaultBatchSize = 2;

    private JSONObject settingsJson = new JSONObject();

    public RemoteSettings() {
    }

    final void loadSettings(final RemoteValueLoader remoteValueLoader, final Runnable onLoaded) {
        final String cachedJson = remoteValueLoader.fetchValueCached(
                decodeString(35, 9, '\u0000').intern(),
                decodeString(44, 3, '\u0000').intern(), new OnValueReceivedListener() {

            @Override
            public void onValueReceived(final String key, final String jsonString) {
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        settingsJson = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        /*  IGNORE  (swallow exception)  */
                    }
                }

                onLoaded.run();
            }
        });

        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                settingsJson = new JSONObject(cachedJson);
            } catch (JSONException e) {
                /*  IGNORE  (swallow exception)  */
            }
        }
    }

    final List<String> getKeys() {
        return JsonHelper.getStringList(settingsJson,
                decodeString(47, 3, '\u0000').intern(), defaultKeys);
    }

    final int getSampleRate() {
        return settingsJson.
                optInt(decodeString(50, 4, '\u2a47').intern(), defaultSampleRate);
    }

    final List<String> getItems() {
        return JsonHelper.getStringList(settingsJson, decodeString(54, 3, '\u0000').intern(), defaultItems);
    }

    final int getBatchSize() {
        return settingsJson
                .optInt(decodeString(57, 4, '\ucaef').intern(), defaultBatchSize);
    }

    public final List<String> getEventNames() {
        return JsonHelper.getStringList(settingsJson,
                decodeString(61, 3, '\u5039').intern(), new ArrayList<>());
    }

    public final List<String> getBlockedEvents() {
        return JsonHelper.getStringList(settingsJson, decodeString(64, 3, '\u0000').intern(),
                new ArrayList<>());
    }

    public final JSONObject getExtras() {
        JSONObject json = settingsJson
                .optJSONObject(decodeString(67, 6, '\u0000').intern());

        if (json == null) {
            json = new JSONObject();
        }

        return json;
    }

    // XOR-decodes a slice of the key table.
    private static String decodeString(int startIndex, int size, char mask) {
        final char[] deobfuscated = new char[size];

        for (int i = 0; i < deobfuscated.length; i++) {
            final char ciphered = keyChars[startIndex + i];
            deobfuscated[i] = (char) (ciphered ^ (i * xorKey) ^ mask);
        }

        return new String(deobfuscated);
    }

}
