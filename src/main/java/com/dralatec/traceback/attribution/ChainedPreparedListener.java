package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

public final class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static char[] encoded = {};
    private MediaPlayer.OnPreparedListener originalListener;
    private MediaPlayer.OnPreparedListener hookListener;

    public ChainedPreparedListener(MediaPlayer.OnPreparedListener originalListener, MediaPlayer.OnPreparedListener hookListener) {
        this.originalListener = originalListener;
        this.hookListener = hookListener;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        if (originalListener != null) {
            int step = flowToggle + 113;
            flowState = step % 128;
            originalListener.onPrepared(player);
            if (step % 2 != 0) {
                ((ChainedPreparedListener) null).superHashCode();
            }
        }
        try {
            hookListener.onPrepared(player);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString("",
                    new int[]{}, false).intern(),
                    decodeString("",
                    new int[]{}, false).intern(), e, false);
            return;
        }
        int step = flowState + 113;
        flowToggle = step % 128;
    }

    // Decodes a slice of the encoded table: bit unpacking, rotation, optional reversal and a shift.
    private static String decodeString(String s, int[] params, boolean reverse) {
        try {
            byte[] flags = s != null ? s.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int delta = params[2];
            int rotation = params[3];
            char[] source = encoded;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            if (flags != null) {
                int step = flowToggle + 13;
                flowState = step % 128;
                char[] unpacked = new char[length];
                char previous = '\0';
                for (int index = 0; index < length; index++) {
                    if (flags[index] == 1) {
                        unpacked[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        unpacked[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = unpacked[index];
                }
                chars = unpacked;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
                int step = flowState + 25;
                flowToggle = step % 128;
            }
            if (reverse) {
                int step = flowToggle + 61;
                flowState = step % 128;
                char[] reversed = new char[length];
                for (int index = 0; index < length; index++) {
                    reversed[index] = chars[length - index - 1];
                }
                chars = reversed;
            }
            if (delta > 0) {
                int step = flowToggle + 121;
                flowState = step % 128;
                for (int index = 0; index < length; index++) {
                    chars[index] -= params[2];
                    int inner = flowState + 17;
                    flowToggle = inner % 128;
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
