/*
 * Wraps a payload string in a one-field JSON object and queues it on the given EventManager, with
 * both the field key and the event name produced by decodeString. decodeString builds its text by
 * looking up each input value, taken last to first, in charTable, with static flags choosing which
 * argument is read.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends a payload event.
 */
public final class PayloadSender {

    /**
     * A JSONException from put or queueEvent is logged rather than propagated.
     */
    public static void sendPayload(String payload, EventManager eventManager) {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(null, null, 127, "").intern(), payload);
            eventManager.queueEvent(decodeString(null, null, 127, "").intern(), data);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern(), e);
        }
    }

    /**
     * useLoop selects the bytes of encData, otherwise forwardOrder selects the chars of data,
     * otherwise encKey is read; the output always has the source's length.
     */
    private static String decodeString(String data, int[] encKey, int keyDiff, String encData) {
        byte[] encDataBuffer = null;
        if (null != encData) {
            try {
                encDataBuffer = encData.getBytes("");
            } catch (UnsupportedEncodingException e) {
                // The call site's throw lets the compiler see this branch ends without producing a
                // buffer.
                throw sneakyThrow(e);
            }
        }
        char[] dataBuffer = null;
        if (null != data) {
            dataBuffer = data.toCharArray();
        }

        // Each input value, read back to front, indexes the character table
        if (useLoop) {
            int length = encDataBuffer.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                // For three bytes, result[0] comes from byte 2 and result[2] from byte 0; byte b
                // reads index b + keyDiff.
                result[i] = (char) (charTable[encDataBuffer[length - 1 - i] + keyDiff] - keyShift);
            }
            return new String(result);
        }

        if (forwardOrder) {
            int length = dataBuffer.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                // Here keyDiff is subtracted from the index, unlike the byte path above.
                result[i] = (char) (charTable[dataBuffer[length - 1 - i] - keyDiff] - keyShift);
            }
            return new String(result);
        }

        int length = encKey.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (charTable[encKey[length - 1 - i] - keyDiff] - keyShift);
        }
        return new String(result);
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the checked exception is thrown unwrapped.
        throw (T) thrown;
    }

    private static int keyShift = 196;
    private static char[] charTable = {};
    private static boolean forwardOrder = true;
    private static boolean useLoop = true;

}
