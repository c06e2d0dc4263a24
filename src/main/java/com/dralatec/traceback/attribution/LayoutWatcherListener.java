/*
 * Forwards each layout change of a view to the host's checkVisibility, passing that view along;
 * any Throwable from the check is handed to ErrorReporter with false as the last flag and then
 * swallowed, so the layout pass itself goes on.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

final class LayoutWatcherListener implements View.OnLayoutChangeListener {
    private static int opIndex = 0;
    private static int opStep = 1;
    private static long decodeKey = 1912904867895560695L;
    private WebViewAdBridge.LayoutWatcherHost owner;

    LayoutWatcherListener(WebViewAdBridge.LayoutWatcherHost host) {
        this.owner = host;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        opIndex = (opStep + 55) % 128;
        try {
            this.owner.checkVisibility(view);
        } catch (Throwable e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
            // Returning here skips the counter update below.
            return;
        }
        opStep = (opIndex + 45) % 128;
    }

    // Decodes an obfuscated string literal; the first char is the key.
    private static String decodeString(String encoded) {
        opStep = (opIndex + 85) % 128;
        // The output is one char shorter than the input, since the key char at position 0 is not
        // copied.
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        int index = 1;

        while (index < chars.length) {
            opIndex = (opStep + 51) % 128;
            if (opIndex % 2 == 0) {
                // Each char is XORed with its position times the key and with the static long,
                // then cut down to a char.
                decoded[index - 1] = (char) (chars[index] ^ index * key ^ decodeKey);
                index++;
            } else {
                decoded[index + 1] = (char) (chars[index] ^ index << key ^ decodeKey);
                index += 127;
            }
        }

        return new String(decoded);
    }
}
