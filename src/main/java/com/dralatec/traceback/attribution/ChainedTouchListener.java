package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

public final class ChainedTouchListener implements View.OnTouchListener {
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static char[] encoded = {};
    private static long cipherKey = -3587092815576065017L;
    private View.OnTouchListener originalListener;
    private View.OnTouchListener hookListener;

    public ChainedTouchListener(View.OnTouchListener originalListener, View.OnTouchListener hookListener) {
        this.originalListener = originalListener;
        this.hookListener = hookListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        int step = flowState + 77;
        flowToggle = step % 128;
        try {
            hookListener.onTouch(view, event);
            if (step % 2 == 0) {
                // Deliberate trap: the NullPointerException is reported below
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(31, 28, '\u3d85').intern(), e, false);
        }
        if (originalListener != null) {
            handled = originalListener.onTouch(view, event);
            int next = flowToggle + 125;
            flowState = next % 128;
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
        return handled;
    }

    // Decodes a slice of the encoded table with the key stream and mask.
    private static String decodeString(int start, int length, char mask) {
        int step = flowToggle + 125;
        flowState = step % 128;
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int inner = flowState + 5;
            flowToggle = inner % 128;
            if (inner % 2 == 0) {
                result[index] = (char) (encoded[start + index] * (index + cipherKey) | mask);
                index += 78;
            } else {
                result[index] = (char) (encoded[start + index] ^ index * cipherKey ^ mask);
                index++;
            }
        }
        return new String(result);
    }
}
