/*
 * Reads a functions bundle given as a JSON string and keeps two of its strings on the task's
 * context as prefix and suffix. It then has the task's bridge resolve a function named from the
 * prefix, a decoded separator and the task name, using the task's arguments. Parse errors and
 * reported errors go to the task's callback behind a decoded message prefix.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class FunctionsBundleCallback implements JsCallback {

    private CallFunctionTask task;

    FunctionsBundleCallback(CallFunctionTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(String functionsBundle) {
        try {
            JSONObject jsonObject = new JSONObject(functionsBundle);
            // optString yields an empty string for a missing key, so a bundle lacking either key
            // still marks the context ready.
            task.context.prefix = jsonObject.optString(decodeBytes((byte) -49, -1535013327, -1965214397, -59, (short) 0).intern());
            task.context.suffix = jsonObject.optString(decodeBytes((byte) 18, -1535013326, -1965214390, -59, (short) 0).intern());
            task.context.ready = true;
        } catch (JSONException e) {
            task.callback.onError(decodeBytes((byte) 1, -1535013325, -1965214439, -59, (short) 0).intern() + functionsBundle);
            // Returns before resolving, so a bundle that fails to parse leaves the context
            // unchanged.
            return;
        }
        task.bridge.resolve(task.callback, task.context.prefix + decodeBytes((byte) 70, -1535013296, -1965214462, -59, (short) 0).intern() + task.name, task.args);
    }

    @Override
    public final void onError(String error) {
        task.callback.onError(decodeBytes((byte) 24, -1535013295, -1965214439, -59, (short) 0).intern() + error);
    }

    private static byte[] byteTable = {};
    private static short[] shortTable;
    private static int keyBase = 1965214508;
    private static int keyShift = 59 - 1;
    private static int indexBase = 1535013327;

    // Decodes a string as a running sum of xor-ed table entries, read backwards from the table.
    private static String decodeBytes(byte key, int i, int n, int d, short s) {
        int extra = 0;
        StringBuilder sb = new StringBuilder();

        int count = d + keyShift;
        // Each call here passes -59 as d, which makes count -1, so the length is read from the
        // table.
        boolean fromTable = count == -1;

        // the string length is read from the table itself
        if (fromTable) {
            if (byteTable != null) {
                count = (byte) (byteTable[indexBase + i] + keyShift);
            } else {
                count = (short) (shortTable[indexBase + i] + keyShift);
            }
        }

        if (count > 0) {
            // E.g. i at table index 0 with a count of 3 gives a start of 2, so the loop reads
            // entries 2, then 1.
            int length = i + count - 2 + indexBase;
            if (fromTable) {
                extra = 1;
            }
            length += extra;
            char c = (char) (keyBase + n);
            sb.append(c);
            int len = 1;
            while (len < count) {
                if (byteTable != null) {
                    // Each char is added to the previous one, so a single wrong entry shifts every
                    // char after it.
                    c += (byte) (byteTable[length--] + s) ^ key;
                } else {
                    c += (short) (shortTable[length--] + s) ^ key;
                }
                sb.append(c);
                len += 1;
            }
        }
        return sb.toString();
    }
}
