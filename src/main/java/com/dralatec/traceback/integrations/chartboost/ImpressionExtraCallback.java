/*
 * Handles the result passed back to a JsCallback for impression extras. onResult parses the result
 * as JSON. If a particular key is absent, the entries are copied into the integration's
 * extraParams and sendImpressionExtra is called. Otherwise the value under that key is removed and
 * reported through sendErrorForIntegration, together with the remaining JSON. Parse failures and
 * onError are reported in a similar way, and afterwards an extra is still sent if extraParams
 * already holds a certain key. Every key and message here is built at runtime by decodeString.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

final class ImpressionExtraCallback implements JsCallback {
    private static short[] shortKeys;
    private static int recentIndex = 0;
    private static int nextIndex = 1;
    private static byte[] byteKeys = new byte[]{};
    private static int charBase = 244981092;
    private static int lengthBase = 14;
    private static int indexBase = 1622000571;
    private ChartboostAdListener integration;

    ImpressionExtraCallback(ChartboostAdListener integration) {
        this.integration = integration;
    }

    @Override
    public final void onResult(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            // Absence of the key is the success path, and the early return skips the trailing
            // extraParams check, so sendImpressionExtra runs once.
            if (!resultJson.has(decodeString(-1622000571, -244980991, (short) 0, -15, (byte) 0).intern())) {
                this.integration.getAgent().copyJSONEntries(this.integration.extraParams, resultJson);
                this.integration.sendImpressionExtra();
                return;
            }
            int counter = nextIndex + 25;
            recentIndex = counter % 128;
            // remove() both yields the message and strips it from resultJson, which is then sent
            // as context. A value that is not a String raises ClassCastException, which the catch
            // below reports instead.
            this.integration.getAgent().sendErrorForIntegration(decodeString(-1622000566, -244981009, (short) 0, -15, (byte) 0).intern(), (String) resultJson.remove(decodeString(-1622000571, -244980991, (short) 0, -15, (byte) 0).intern()), decodeString(-1622000539, -244981025, (short) 0, -15, (byte) 0).intern(), null, resultJson);
            int nextCounter = recentIndex + 91;
            nextIndex = nextCounter % 128;
            if (nextCounter % 2 == 0) {
            }
        } catch (Exception e) {
            // Covers malformed JSON and any exception thrown while copying or sending, passing e
            // along with the message.
            this.integration.getAgent().sendErrorForIntegration(decodeString(-1622000566, -244981009, (short) 0, -15, (byte) 0).intern(), decodeString(-1622000529, -244981023, (short) 0, -15, (byte) 0).intern(), decodeString(-1622000539, -244981025, (short) 0, -15, (byte) 0).intern(), e);
        }
        // Reached after either error branch, so an extra is still sent when extraParams already
        // contains that key.
        if (this.integration.extraParams.has(decodeString(-1622000489, -244980987, (short) 0, -15, (byte) 0).intern())) {
            this.integration.sendImpressionExtra();
        }
    }

    @Override
    public final void onError(String error) {
        int counter = nextIndex + 51;
        recentIndex = counter % 128;
        if (counter % 2 != 0) {
        }
        this.integration.getAgent().sendErrorForIntegration(decodeString(-1622000566, -244981009, (short) 0, -15, (byte) 0).intern(), error, decodeString(-1622000539, -244981025, (short) 0, -15, (byte) 0).intern(), null);
        if (this.integration.extraParams.has(decodeString(-1622000489, -244980987, (short) 0, -15, (byte) 0).intern())) {
            this.integration.sendImpressionExtra();
            int nextCounter = nextIndex + 115;
            recentIndex = nextCounter % 128;
        }
    }

    // Builds a string from a start char plus running deltas read backwards from the key table
    private static String decodeString(int indexOffset, int charOffset, short delta, int lengthOffset, byte mask) {
        StringBuilder stringBuilder = new StringBuilder();
        // Every call here passes -15, so length is 14 - 15 = -1 and the real length is always read
        // from the table.
        int length = lengthOffset + lengthBase;
        int lookup = length == -1 ? 1 : 0;
        // A length of -1 means the real length is stored in the table
        if (lookup != 0) {
            if (byteKeys != null) {
                // The stored byte plus lengthBase becomes the length; the table slot is indexBase
                // + indexOffset, so indexOffset -1622000571 reads slot 0.
                length = (byte) (byteKeys[indexBase + indexOffset] + lengthBase);
            } else {
                length = (short) (shortKeys[indexBase + indexOffset] + lengthBase);
            }
        }
        if (length > 0) {
            int counter = recentIndex + 55;
            nextIndex = counter % 128;
            int position;
            int extra;
            // The branch depends on the parity of recentIndex + 55. In the odd branch with a
            // table-read length at slot p, reading starts at p + length - 1 and walks down to p +
            // 1, giving length - 1 deltas just after the length byte.
            if (counter % 2 != 0) {
                position = indexOffset + length - 2 + indexBase;
                if (lookup == 0) {
                    extra = 0;
                } else {
                    extra = 1;
                }
            } else {
                position = (indexOffset >> length) % 5 * indexBase;
                if (lookup != 0) {
                    extra = 1;
                } else {
                    extra = 0;
                }
            }
            int index = position + extra;
            // The first char is charBase + charOffset truncated to 16 bits, and each later char
            // adds (key + delta) ^ mask to the previous one.
            char c = (char) (charBase + charOffset);
            stringBuilder.append(c);
            for (int i = 1; i < length; i++) {
                int loopCounter = nextIndex + 87;
                recentIndex = loopCounter % 128;
                if (loopCounter % 2 != 0) {
                }
                int previous;
                if (byteKeys != null) {
                    int innerCounter = recentIndex + 109;
                    nextIndex = innerCounter % 128;
                    if (innerCounter % 2 == 0) {
                    }
                    previous = index - 1;
                    // The byte cast keeps the sum in -128..127 before the XOR, so a step can lower
                    // the char as well as raise it.
                    c = (char) (((byte) (byteKeys[index] + delta) ^ mask) + c);
                } else {
                    previous = index - 1;
                    c = (char) (((short) (shortKeys[index] + delta) ^ mask) + c);
                }
                stringBuilder.append(c);
                index = previous;
            }
        }
        return stringBuilder.toString();
    }
}
