/*
 * Counts the cache's stored entries on the EventSender handler thread, then posts a CountDelivery
 * carrying that number to the UI thread.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class CountTask extends SafeRunnable {
    final ItemCache.CountCallback callback;
    private ItemCache owner;

    CountTask(ItemCache taskOwner, ItemCache.CountCallback countCallback) {
        this.owner = taskOwner;
        this.callback = countCallback;
    }

    @Override
    public final void safeRun() {
        ThreadHelper.runOnUiThread(new CountDelivery(this, owner.store.countEntries(new StringBuilder().append(owner.prefix).append(decodeText("").intern()).toString())));
    }

    /**
     * Uses the first char only as a key: each later char is XORed with its index times the key and
     * a fixed long, so the result is one char shorter.
     */
    private static String decodeText(String str) {
        char[] charArray = str != null ? str.toCharArray() : null;
        char c = charArray[0];
        char[] cArr = new char[(charArray.length - 1)];
        for (int i = 1; i < charArray.length; i++) {
            int i2 = charArray[i];
            cArr[i - 1] = (char) (((((long) (i * c)) ^ -519832271537095037L) ^ ((long) i2)));
        }
        return String.valueOf(cArr);
    }
}
