/*
 * Loads up to a set number of stored entries from the owner cache's store and hands them to the
 * callback on the UI thread. Entries whose JSON cannot be read are logged and skipped. If a
 * throwable reaches onThrowableCaught, EmptyDelivery is posted instead, so the callback still gets
 * an answer. decodeLiteral rebuilds the key suffix, JSON keys and log text from a byte table.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class LoadItemsTask extends SafeRunnable {
    private static byte[] literalData = {};
    final ItemCache.ItemsCallback callback;
    private ItemCache owner;
    private int limit;

    LoadItemsTask(ItemCache owner, int limit, ItemCache.ItemsCallback callback) {
        this.owner = owner;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        List items = new ArrayList();
        for (String storedJson : owner.store.queryEntriesLimit(new StringBuilder().append(owner.prefix).append(decodeLiteral((byte) 0, 1687890410, 2014750739, -1, (short) 72).intern()).toString(), this.limit).values()) {
            try {
                JSONObject entry = new JSONObject(storedJson);
                // Each Envelope takes the nested JSON object under one decoded key, the flag true,
                // and the string under a second decoded key; a missing key throws and lands in the
                // catch.
                items.add(new Envelope(entry.getJSONObject(decodeLiteral((byte) 0, 1687890410, 2014750809, 6, (short) -85).intern()), true, entry.getString(decodeLiteral((byte) 0, 1687890417, 2014750814, 2, (short) -37).intern())));
            } catch (Exception e) {
                // One bad entry does not stop the loop: its raw text is logged with the owner's
                // name and the remaining entries are still parsed.
                LogUtils.LogError(new StringBuilder().append(ItemCache.decodeString("", new int[]{}, true).intern()).append(owner.name).append(ItemCache.decodeString("", new int[]{}, true).intern()).toString(), new StringBuilder().append(decodeLiteral((byte) 0, 1687890420, 2014750764, 42, (short) 106).intern()).append(storedJson).toString());
            }
        }
        ThreadHelper.runOnUiThread(new ItemsDelivery(this, items));
    }

    @Override
    public final void onThrowableCaught(Throwable th) {
        super.onThrowableCaught(th);
        // The superclass handling runs first, then EmptyDelivery answers the callback on the UI
        // thread.
        ThreadHelper.runOnUiThread(new EmptyDelivery(this));
    }

    private static String decodeLiteral(byte b, int i, int i2, int i3, short s) {
        boolean z = false;
        StringBuilder stringBuilder = new StringBuilder();
        // The char count is i3 + 2. An i3 of -3 gives -1, which switches to reading the count from
        // the table and starting one slot later.
        int i4 = i3 + 2;
        if (i4 == -1) {
            z = true;
        }
        if (z) {
            i4 = (byte) (literalData[-1687890410 + i] + 2);
        }
        if (i4 > 0) {
            // Table reads start at i - 1687890410 + count - 2 and step down. For i = 1687890410
            // and a count of 6, the five chars after the first read slots 4, 3, 2, 1 and 0.
            int i5 = i + i4 - 2 + -1687890410;
            if (z) {
                i5++;
            }
            char c = (char) (-2014750697 + i2);
            stringBuilder.append(c);
            int i7 = i5;
            for (int i6 = 1; i6 < i4; i6++) {
                // each following char is the previous one shifted by the next key byte, read backwards
                c += (byte) (literalData[i7] + s) ^ b;
                stringBuilder.append(c);
                i7--;
            }
        }
        return stringBuilder.toString();
    }
}
