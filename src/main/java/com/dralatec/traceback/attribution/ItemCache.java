/*
 * Keeps Envelope items as JSON strings in an EventSender store, keyed by prefix plus item id, and
 * does all store work on EventSender's handler thread. saveItem checks the entry count before
 * writing, and removeItem deletes by the same key. getCount and loadItems post CountTask and
 * LoadItemsTask, which return their results to the UI thread through the delivery runnables.
 * Callers therefore get results through callbacks, never as return values.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemCache {
    private boolean loaded = false;
    String name = "";
    String prefix = "";
    private int maxItems = 0;
    /**
     * Package-private because CountTask reads it directly to count entries.
     */
    EventSender store;

    public ItemCache(final String name, final String prefix, EventSender store) {
        this.prefix = prefix;
        // The cap is fixed here at 10000 and is not taken from any argument.
        this.maxItems = 10000;
        this.name = name;
        this.store = store;
    }

    public final void saveItem(final Envelope item, final Runnable runnable) {
        EventSender.getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // A count of exactly maxItems still saves, so with 10000 entries a new item is
                // written and the store holds 10001.
                if (store.countEntries(new StringBuilder().append(prefix).append(decodeString(0, 1, '\u8f2c').intern()).toString()) <= maxItems) {
                    String itemKey = new StringBuilder().append(prefix).append(item.getId()).toString();
                    // The key is empty only when both prefix and id are empty; that case logs an
                    // error and returns without running runnable.
                    if (TextUtils.isEmpty(itemKey)) {
                        LogUtils.LogError(new StringBuilder().append(decodeString("", new int[]{}, true).intern()).append(name).append(decodeString("", new int[]{}, true).intern()).toString(), decodeString(1, 45, '\0').intern());
                        return;
                    }
                    String itemJson = "";
                    try {
                        itemJson = item.toJson().toString();
                        LogUtils.LogDebug(new StringBuilder().append(decodeString("", new int[]{}, true).intern()).append(name).append(decodeString("", new int[]{}, true).intern()).toString(), decodeString(46, 15, '\0').intern(), itemJson);
                        store.putValue(itemKey, itemJson);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Runs after a successful save and also when the cap skipped the save, but not
                // after either early return above.
                if (runnable != null) {
                    ThreadHelper.runOnUiThread(runnable);
                }
            }
        });
    }

    public final void removeItem(final Envelope item) {
        // Posted to the same handler as saveItem, so a remove queued after a save of the same item
        // runs after it.
        EventSender.getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                store.removeValue(new StringBuilder().append(prefix).append(item.getId()).toString());
            }
        });
    }

    public final void getCount(CountCallback countCallback) {
        EventSender.getHandler().post(new CountTask(this, countCallback));
    }

    public final void loadItems(int limit, ItemsCallback callback) {
        EventSender.getHandler().post(new LoadItemsTask(this, limit, callback));
    }

    public static Envelope fromJson(JSONObject payload) {
        return new Envelope(payload);
    }

    private static char[] emptyChars = "".toCharArray();

    /**
     * Each output char is emptyChars[start + i] XORed with i times a fixed long and with c,
     * keeping the low 16 bits.
     */
    static String decodeString(int start, int length, char c) {
        char[] cArray = new char[length];
        for (int i = 0; i < length; ++i) cArray[i] = (char) (emptyChars[start + i] ^ i * -5825494732920928596L ^ c);
        return new String(cArray);
    }

    /**
     * iArray holds the start, length, a value subtracted from every char, and a rotation count, in
     * that order.
     */
    static String decodeString(String str, int[] iArray, boolean reverse) {
        byte[] b_arr = str != null ? str.getBytes(Charset.forName("ISO-8859-1")) : null;
        int i = iArray[0];
        int length = iArray[1];
        int iX = iArray[2];
        int iY = iArray[3];
        char[] rv = new char[length];
        char p = 0;
        System.arraycopy(emptyChars, i, rv, 0, length);
        if (b_arr != null) {
            char[] rv2 = new char[length];
            for (int j = 0; j < length; ++j) {
                // Each byte of str picks doubling or doubling plus one, and the previous result
                // char is then subtracted.
                rv2[j] = (char) ((b_arr[j] == 1 ? (rv[j] << 1) + 1 : 2 * rv[j]) - p);
                p = rv2[j];
            }
            rv = rv2;
        }
        if (iY > 0) {
            char[] rv3 = new char[length];
            System.arraycopy(rv, 0, rv3, 0, length);
            // Rotates left by iY: with length 5 and iY 2, abcde becomes cdeab.
            System.arraycopy(rv3, 0, rv, length - iY, iY);
            System.arraycopy(rv3, iY, rv, 0, length - iY);
        }
        if (reverse) {
            char[] rv4 = new char[length];
            for (int j = 0; j < length; ++j) rv4[j] = rv[length - j - 1];
            rv = rv4;
        }
        if (iX > 0) for (int j = 0; j < length; ++j) rv[j] = (char) (rv[j] - iX);
        return new String(rv);
    }

    public interface CountCallback {
        void onCount(int count);
    }

    public interface ItemsCallback {
        void onItems(List<Envelope> items);
    }
}
