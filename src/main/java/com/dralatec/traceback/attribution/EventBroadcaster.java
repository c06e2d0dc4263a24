/*
 * Carries in-process events, each with a JSON payload and any object arguments, through a
 * broadcast manager. sendBroadcast puts the JSON into the Intent as a string, stores each object
 * in a shared static map under a random UUID, and puts only the keys in the Intent. registerEvent
 * wraps a LocalEvent in a receiver that reads the JSON and keys back, looks up the objects and
 * calls onEvent. The number of receivers registered for an action sets how many receipts each
 * stored object waits for before it is dropped, and all map access is synchronized on the class.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBroadcaster {
    /**
     * Objects passed with a broadcast, keyed by the UUID placed in the Intent.
     */
    private static Map<String, Object> payloads;
    /**
     * Number of currently registered receivers per action name.
     */
    private static Map<String, Integer> receiverCounts;
    /**
     * Receipts still expected per stored object, keyed by action name, separator and UUID.
     */
    private static Map<String, Integer> pendingCounts;

    static {
        // decodeKey has no field initializer, so the value set here stays for decodeString.
        initDecodeKey();
        payloads = new HashMap<String, Object>();
        receiverCounts = new HashMap<String, Integer>();
        pendingCounts = new HashMap<String, Integer>();
    }

    /**
     * The count is raised only after the receiver is registered, so a broadcast sent in between
     * stores its objects with the older count.
     */
    public static void registerEvent(Context context, final String eventName, final LocalEvent event) {
        BroadcastReceiver eventReceiver = new BroadcastReceiver() {
            private static char[] encodedChars = {};
            private static long decodeMask = 1366836024908322589L;

            @Override
            public final void onReceive(Context context, Intent intent) {
                final String KEY_SEPARATOR = decode(84, 1, '\u7014').intern();
                final String TAG = decode(0, 32, '\0').intern();

                LogUtils.LogDebug(TAG, decode(32, 15, '\0').intern() + intent.getAction() + decode(47, 13, '\u59ff').intern() + intent.getExtras());

                JSONObject eventJSON = new JSONObject();
                List<String> keys = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();

                try {
                    String jsonStr = intent.getStringExtra(StringDecoder.EXTRA_JSON);
                    // A missing JSON extra leaves an empty object rather than null.
                    eventJSON = (jsonStr != null) ? new JSONObject(jsonStr) : eventJSON;

                    String key;
                    int i = 0;
                    // Keys are read from indices 0, 1, 2… up to the first missing one. A send with
                    // three extra values yields exactly three keys.
                    for (; (key = intent.getStringExtra(StringDecoder.EXTRA_VALUE_PREFIX + i)) != null; i++) {
                        keys.add(key);
                        // This is null when no receiver was counted at send time, because the
                        // object was then never stored.
                        Object value = getExtraValue(key);
                        values.add(value);
                        LogUtils.LogDebug(TAG, decode(60, 13, '\u1365').intern() + value + decode(73, 11, '\u9050').intern() + key);
                    }

                    synchronized (EventBroadcaster.class) {
                        for (String k : keys) {
                            Integer count = pendingCounts.get(intent.getAction() + KEY_SEPARATOR + k);
                            // Null or 1 means this receipt is the last one expected, so the object
                            // and its entry are dropped. With two receivers, the first receipt
                            // lowers 2 to 1 and the second removes both.
                            if (count == null || count == 1) {
                                payloads.remove(k);
                                pendingCounts.remove(eventName + KEY_SEPARATOR + k);
                            } else {
                                pendingCounts.put(eventName + KEY_SEPARATOR + k, count - 1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(TAG, decode(85, 39, '\0').intern() + eventName);
                    LogUtils.LogError(TAG, decode(124, 8, '\0').intern() + e.getLocalizedMessage());
                }

                try {
                    event.onEvent(eventJSON, values.toArray());
                } catch (Throwable throwable) {
                    try {
                        String shortName = eventName;
                        if (shortName.contains(KEY_SEPARATOR)) {
                            shortName = shortName.substring(shortName.indexOf(KEY_SEPARATOR) + 1);
                        }
                        ErrorReporter.logWithTrace(TAG, decode(132, 21, '\u9aec').intern() + eventName, decode(153, 6, '\0').intern() + shortName + decode(159, 1, '\uae4d').intern(), throwable);
                        LogUtils.LogError(TAG, decode(132, 21, '\u9aec').intern() + shortName);
                        LogUtils.LogError(TAG, decode(160, 8, '\0').intern(), throwable);
                    } catch (Exception ignored) {
                    }
                }
            }

            // XOR-decodes a slice of the embedded character table
            private static String decode(int offset, int length, char mask) {
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeMask ^ mask);
                }
                return new String(chars);
            }
        };

        // Keeping the receiver on the event lets unregisterEvent find it later.
        event.setBroadcastReceiver(eventReceiver);
        BroadcastManager.getInstance(context).registerReceiver(eventReceiver, new IntentFilter(eventName));

        synchronized (EventBroadcaster.class) {
            Integer count = receiverCounts.get(eventName);
            if (count == null) {
                count = 0;
            }
            receiverCounts.put(eventName, count + 1);
        }
    }

    public static void unregisterEvent(Context context, LocalEvent event) {
        // A null filter means nothing was unregistered, so the count is left unchanged.
        IntentFilter filter = BroadcastManager.getInstance(context).unregisterReceiver(event.getBroadcastReceiver());
        if (filter != null) {
            String eventName = filter.getAction(0);
            synchronized (EventBroadcaster.class) {
                receiverCounts.put(eventName, receiverCounts.get(eventName) - 1);
            }
        }
    }

    public static void sendBroadcast(Context context, String eventName, JSONObject payload, Object... extraValues) {
        // payload must be non-null, since toString is called on it.
        Intent intent = new Intent(eventName).putExtra(StringDecoder.EXTRA_JSON, payload.toString());
        // A null varargs array sends only the JSON.
        if (extraValues != null) {
            for (int k = 0; k < extraValues.length; k++) {
                intent.putExtra(StringDecoder.EXTRA_VALUE_PREFIX + k, storeExtraValue(extraValues[k], eventName));
            }
        }
        BroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A key is always returned. The object is stored only if at least one receiver is registered
     * for the event.
     */
    private synchronized static String storeExtraValue(Object obj, String eventName) {
        String key = UUID.randomUUID().toString();

        Integer count = receiverCounts.get(eventName);
        if (count == null || count == 0) {
            return key;
        }
        payloads.put(key, obj);

        final String KEY_SEPARATOR = decodeString(1, "", true, 240, 1).intern();
        // Each registered receiver is expected to take the object once, so the pending count
        // starts at the receiver count taken at send time.
        pendingCounts.put(eventName + KEY_SEPARATOR + key, count);

        return key;
    }

    private synchronized static Object getExtraValue(String key) {
        // A null key looks nothing up and yields null.
        return (key != null) ? payloads.get(key) : null;
    }

    private static int decodeKey;

    static void initDecodeKey() {
        decodeKey = 182;
    }

    // Shifts each char, rotates the result left by padLength and optionally reverses it
    private static String decodeString(int padLength, String str, boolean swap, int key, int l) {
        char[] chars;
        if (str != null) {
            chars = str.toCharArray();
        } else {
            chars = null;
        }

        char[] shifted = new char[l];
        for (int i = 0; i < l; i++) {
            shifted[i] = (char) (chars[i] + key);
            shifted[i] -= decodeKey;
        }

        // A rotation with l = 4 and padLength = 1 turns [a,b,c,d] into [b,c,d,a]. The copy keeps
        // the source intact while shifted is overwritten.
        if (padLength > 0) {
            char[] copy = new char[l];
            System.arraycopy(shifted, 0, copy, 0, l);
            System.arraycopy(copy, 0, shifted, l - padLength, padLength);
            System.arraycopy(copy, padLength, shifted, 0, l - padLength);
        }

        if (swap) {
            shifted = swap(shifted, l);
        }

        return new String(shifted);
    }

    /**
     * Returns a new array holding the first l chars in reverse order.
     */
    private static char[] swap(char[] chars, int l) {
        char[] rchar = new char[l];
        for (int i = 0; i < l; i++) {
            rchar[i] = chars[l - i - 1];
        }

        return rchar;
    }
}
