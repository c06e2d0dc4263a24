package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

public final class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static char[] encoded = {};
    private static long cipherKey = 8626144262104141995L;
    private MediaPlayer.OnCompletionListener originalListener;
    private MediaPlayer.OnCompletionListener hookListener;

    public ChainedCompletionListener(MediaPlayer.OnCompletionListener originalListener, MediaPlayer.OnCompletionListener hookListener) {
        this.originalListener = originalListener;
        this.hookListener = hookListener;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        int step = flowToggle + 75;
        flowState = step % 128;
        try {
            hookListener.onCompletion(player);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 36, '\0').intern(), decodeString(36, 33, '\ub925').intern(), e, false);
        }
        if (originalListener != null) {
            int next = flowState + 67;
            flowToggle = next % 128;
            originalListener.onCompletion(player);
        }
    }

    // Decodes a slice of the encoded table with the key stream and mask.
    private static String decodeString(int start, int length, char mask) {
        char[] result = new char[length];
        int step = flowToggle + 27;
        flowState = step % 128;
        for (int index = 0; index < length; index++) {
            int inner = flowState + 115;
            flowToggle = inner % 128;
            result[index] = (char) (encoded[start + index] ^ index * cipherKey ^ mask);
        }
        String decoded = new String(result);
        int done = flowToggle + 89;
        flowState = done % 128;
        return decoded;
    }
}
