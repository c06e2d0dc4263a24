/*
 * Builds one event: writes the event name, a running index and an ad identifier into a copy of the
 * caller's payload. It passes the result through EventBuilder.buildEvent and posts it to the
 * listener via NotifyListenerRunnable on the UI thread. Each run changes the shared builder's
 * mBatchIndex field, and some event names also change its mSequence field.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/*
 * Internal runnable for building event payloads
 */
final class SendEventRunnable extends SafeRunnable {
    private EventBuilder builder;
    private String eventName;
    private JSONObject data;
    private JSONObject adIdData;
    private boolean attachDevice;
    final EventBuilder.EventListener listener;

    SendEventRunnable(EventBuilder builder, String eventName, JSONObject payload, JSONObject adIdData, boolean attachDevice, EventBuilder.EventListener listener) {
        this.builder = builder;
        this.eventName = eventName;
        this.data = payload;
        this.adIdData = adIdData;
        this.attachDevice = attachDevice;
        this.listener = listener;
    }

    @Override
    public final void safeRun() throws Exception {
        // The 26/19 switch acts as an if: only a name equal to the decoded string raises
        // mSequence, and other names match no case.
        switch (this.eventName.equals(decryptString(
                218,
                4,
                13,
                false,
                ""
        ).intern()) ? 26 : 19) {
            case 26: {
                this.builder.mSequence = this.builder.mSequence + 1;
                break;
            }
        }

        // The pre-increment value goes into the payload, so each run stores the old index and
        // leaves the next one on the builder.
        int eventIndex = this.builder.mBatchIndex;
        this.builder.mBatchIndex = this.builder.mBatchIndex + 1;

        // Keys below go onto the object JsonHelper.copy returns, not onto this.data itself.
        JSONObject sendData = JsonHelper.copy(this.data);
        sendData.put(decryptString(
                213,
                2,
                4,
                true,
                ""
        ).intern(), this.eventName);
        sendData.put(decryptString(
                214,
                1,
                2,
                true,
                ""
        ).intern(), eventIndex);

        // Starts from a decoded default. With adIdData present, it takes that object's
        // configValueKey entry and copies configExtraKey with a null fallback, which org.json's
        // put treats as removing the key.
        String gaid = decryptString(212, 1, 9, true, "").intern();
        switch (this.adIdData != null ? 0 : 1) {
            case 1: {
                break;
            }
            default: {
                gaid = this.adIdData.optString(StringDecoder.configValueKey);
                sendData.put(StringDecoder.configExtraKey, this.adIdData.optString(StringDecoder.configExtraKey, null));
                break;
            }
        }

        // optString gives an empty string for a missing key, so an absent or empty identifier
        // falls back to a second decoded default.
        if (TextUtils.isEmpty(gaid)) {
            gaid = decryptString(
                    217,
                    3,
                    4,
                    false,
                    ""
            ).intern();
        }

        sendData.put(StringDecoder.eventValueKey, gaid);

        // initialValueKey is filled only when the payload lacks it, so a caller-supplied value is
        // kept.
        switch (!sendData.has(StringDecoder.initialValueKey) ? 39 : 89) {
            case 39: {
                sPhase = (sIndex + 49) % 128;

                sendData.put(StringDecoder.initialValueKey, gaid);

                sIndex = (sPhase + 89) % 128;
                break;
            }
        }

        // The last flag is true only when eventName equals another decoded name; the third
        // argument is always true here.
        JSONObject processedEvent =
                builder.buildEvent(
                        sendData,
                        attachDevice,
                        true,
                        eventName.equals(decryptString(
                                217,
                                7,
                                7,
                                true,
                                ""
                        ).intern())
                );

        ThreadHelper.runOnUiThread(new NotifyListenerRunnable(this, processedEvent));
    }

    /**
     * sIndex and sPhase stay in 0..127 by modulo 128; sCharShift is subtracted from every
     * character.
     */
    private static int sIndex = 0;
    private static int sPhase = 1;
    private static int sCharShift = 109;

    // Decodes a string by shifting each character, rotating the result and optionally reversing it
    private static String decryptString(int shift, int rotation, int length, boolean reverse, String input) {
        final char[] inputChars;
        if (input != null) {
            sIndex = (sPhase + 9) % 128;
            inputChars = input.toCharArray();
            sPhase = (sIndex + 97) % 128;
        } else {
            inputChars = null;
        }

        // Each char becomes input plus shift minus sCharShift in 16-bit arithmetic; shift 218 with
        // sCharShift 109 adds 109.
        final char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (inputChars[i] + shift);
            shifted[i] -= sCharShift;
        }

        // Left-rotates by rotation places: with length 4 and rotation 1, ABCD becomes BCDA.
        if (rotation > 0) {
            sIndex = (sPhase + 73) % 128;

            final char[] copy = new char[length];

            System.arraycopy(shifted, 0, copy, 0, length);

            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }

        final char[] chars;
        // On the even-sIndex path, characters are copied from the end backwards, so BCDA becomes
        // ADCB.
        if (reverse) {
            chars = new char[length];
            int index = 0;
            while (index < length) {
                sIndex = (sPhase + 117) % 128;
                if (sIndex % 2 != 0) {
                    chars[index] = shifted[length - index];
                    index += 123;
                    continue;
                }
                chars[index] = shifted[length - index - 1];
                index++;
            }
        } else {
            chars = shifted;
        }

        final String output = new String(chars);
        sPhase = (sIndex + 1) % 128;
        return output;
    }

}
