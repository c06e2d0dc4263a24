package com.dralatec.traceback.integrations.chartboost;

import android.view.View;

final class DecorLayoutListener implements View.OnLayoutChangeListener {
    private static int recentIndex = 0;
    private static int nextIndex = 1;
    private static char[] decodeKey = new char[]{};
    private static long decodeMask = 1542658210811094722L;
    private ChartboostAdListener integration;

    DecorLayoutListener(ChartboostAdListener integration) {
        this.integration = integration;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int counter = recentIndex + 59;
        nextIndex = counter % 128;
        if (counter % 2 == 0) {
        }
        try {
            this.integration.setupDelegate(true);
        } catch (Exception e) {
            this.integration.getAgent().sendErrorForIntegration(decodeString(27, 0, '\u0000').intern(), decodeString(32, 27, '\u1842').intern(), decodeString(10, 59, '\u0000').intern(), e);
            return;
        }
        int nextCounter = nextIndex + 7;
        recentIndex = nextCounter % 128;
        if (nextCounter % 2 != 0) {
        }
    }

    // XORs a slice of the key table with a position-dependent mask
    private static String decodeString(int length, int offset, char seedChar) {
        int counter = nextIndex + 41;
        recentIndex = counter % 128;
        if (counter % 2 != 0) {
        }
        char[] charArray = new char[length];
        int idx = 0;
        while (idx < length) {
            charArray[idx] = (char) (int) (decodeKey[offset + idx] ^ idx * decodeMask ^ seedChar);
            idx++;
            int nextCounter = nextIndex + 25;
            recentIndex = nextCounter % 128;
            if (nextCounter % 2 != 0) {
            }
        }
        return new String(charArray);
    }
}
