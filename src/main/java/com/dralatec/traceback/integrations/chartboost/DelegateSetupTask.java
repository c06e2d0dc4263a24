/*
 * Retries delegate setup on the main thread with growing delays. safeRun calls setupDelegate on
 * the integration. If that returns false, the task posts itself again after
 * ChartboostAdListener.retryDelayMillis and doubles that static delay, which is shared by every
 * task. Once the delay reaches 5000, it logs and makes one last setupDelegate(true) call without
 * rescheduling.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class DelegateSetupTask extends SafeRunnable {
    private static int recentIndex = 0;
    private static int nextIndex = 1;
    private static long decodeMask = -1927014377714204649L;
    private ChartboostAdListener integration;

    DelegateSetupTask(ChartboostAdListener integration) {
        this.integration = integration;
    }

    @Override
    public final void safeRun() {
        // The counter parity only picks the argument: an even sum passes true and an odd one
        // passes false. With recentIndex at its initial 0, the sum is 63, so the first call passes
        // false.
        int counter = recentIndex + 63;
        nextIndex = counter % 128;
        boolean completed;
        if (counter % 2 == 0) {
            completed = this.integration.setupDelegate(true);
        } else {
            completed = this.integration.setupDelegate(false);
        }
        if (completed) {
            return;
        }
        int nextCounter = nextIndex + 121;
        recentIndex = nextCounter % 128;
        if (nextCounter % 2 != 0) {
        }
        // Reschedule and double the delay until it reaches 5000
        if (ChartboostAdListener.retryDelayMillis < 5000) {
            this.integration.postDelayedOnMainThread(this, ChartboostAdListener.retryDelayMillis);
            ChartboostAdListener.retryDelayMillis = ChartboostAdListener.retryDelayMillis << 1;
        } else {
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            // This is the final attempt; its result is ignored and nothing is posted again.
            this.integration.setupDelegate(true);
        }
    }

    // XORs each char with its position times the first char and a fixed mask
    private static String decodeString(String srcString) {
        Object obj;
        if (srcString != null) {
            int counter = recentIndex + 95;
            nextIndex = counter % 128;
            if (counter % 2 != 0) {
                obj = srcString.toCharArray();
            } else {
                obj = srcString.toCharArray();
                ((DelegateSetupTask) null).superHashCode();
            }
        } else {
            obj = srcString;
        }
        char[] charArray = (char[]) obj;
        char seedChar = charArray[0];
        int idx = 1;
        char[] destArray = new char[(charArray.length - 1)];
        while (idx < charArray.length) {
            int counter = recentIndex + 23;
            nextIndex = counter % 128;
            if (counter % 2 == 0) {
            }
            destArray[idx - 1] = (char) (int) (charArray[idx] ^ idx * seedChar ^ decodeMask);
            idx++;
            int nextCounter = recentIndex + 125;
            nextIndex = nextCounter % 128;
            if (nextCounter % 2 == 0) {
            }
        }
        return new String(destArray);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
