/*
 * Queues one event through an EventManager as a JSON object with three fields: the event name, a
 * numeric value and a distinct identifier. The queued name, field keys and log texts are built at
 * run time by unscramble from the static tables and offsets. A JSONException while building or
 * queuing is logged, and the call returns early. Otherwise the shared counters are stepped, and an
 * odd result ends the call with an ArithmeticException.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter {
    // Rolling counters; some of their states deliberately throw.
    private static int RUNTIME_TYPE_MASK_ = 1;
    private static short[] _localObjectIndex;
    private static int CLASSFIELD_OFFSET_ = 112;
    private static int _compileInfo = 0;
    private static byte[] _trackedIndex = {};
    /**
     * Added to add to index the tables. For add 668217573 the index is 0, and the later calls in
     * sendEvent start further along.
     */
    private static int MAX_CAPACITY = -668217573;
    private static int NUM_VALUES = -1070724941;

    /**
     * Queues an event with its value and the identifier it belongs to.
     * @param event The event name.
     * @param value A value associated with the event.
     * @param distinctId An identifier to associate this event with.
     */
    public static void sendEvent(String event, double value, String distinctId, EventManager eventManager) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(unscramble((byte) 0, 668217573, 1070725046, -113, (short) -39).intern(), event);
            payload.put(unscramble((byte) 0, 668217577, 1070725053, -113, (short) 58).intern(), value);
            payload.put(unscramble((byte) 0, 668217582, 1070725040, -113, (short) 112).intern(), distinctId);
            eventManager.queueEvent(unscramble((byte) 0, 668217586, 1070725046, -113, (short) -37).intern(), payload);
        } catch (JSONException e) {
            // org.json rejects a NaN or infinite double with a JSONException, so such an event is
            // logged and not queued.
            LogUtils.LogError(unscramble((byte) 0, 668217599, 1070725024, -113, (short) 117).intern(), unscramble((byte) 0, 668217621, 1070725010, -113, (short) -95).intern(), e);
            return;
        }
        // Runs only when no JSONException occurred. The division by zero sits outside the try, so
        // it reaches the caller.
        int i = RUNTIME_TYPE_MASK_ + 117;
        _compileInfo = i % 128;
        if (i % 2 != 0) {
            int quotient = 61 / 0;
        }
    }

    private static String unscramble(byte AUTO_TOP, int add, int time, int encoded, short extended) {
        boolean jsonObject;
        StringBuilder resourceInfo = new StringBuilder();
        // Every call in sendEvent passes -113, so with CLASSFIELD_OFFSET_ at 112 the sum is -1.
        // The length is then read from the table entry at MAX_CAPACITY + add.
        int jSONArray = CLASSFIELD_OFFSET_ + encoded;
        if (jSONArray == -1) {
            int i = RUNTIME_TYPE_MASK_ + 37;
            _compileInfo = i % 128;
            i = RUNTIME_TYPE_MASK_ + 77;
            _compileInfo = i % 128;
            jsonObject = true;
        } else {
            jsonObject = false;
        }
        if (jsonObject) {
            // The length comes from the table when the encoded length is -1.
            jSONArray = _trackedIndex != null ? (byte) (_trackedIndex[MAX_CAPACITY + add] + CLASSFIELD_OFFSET_) : (short) (_localObjectIndex[MAX_CAPACITY + add] + CLASSFIELD_OFFSET_);
        }
        // A non-positive length gives an empty string. The (byte) cast keeps a length read from
        // _trackedIndex in -128..127.
        if (jSONArray > 0) {
            int i = RUNTIME_TYPE_MASK_ + 79;
            _compileInfo = i % 128;
            int num;
            if (i % 2 != 0) {
                num = (add % jSONArray + 5) >>> MAX_CAPACITY;
            } else {
                // Here the walk starts at add + MAX_CAPACITY + length − 2, plus one when the
                // length came from the table. Stepping backward length − 1 times, it ends just
                // after the length entry.
                num = add + jSONArray - 2 + MAX_CAPACITY;
            }
            num += jsonObject ? 1 : 0;
            // The first character comes only from NUM_VALUES + time. Each later character adds the
            // next table entry plus extended, XORed with AUTO_TOP, to the previous one, so the
            // text is a running sum.
            char c = (char) (NUM_VALUES + time);
            resourceInfo.append(c);
            int i3 = RUNTIME_TYPE_MASK_ + 77;
            _compileInfo = i3 % 128;
            for (int k = 1; k < jSONArray; k++) {
                int step = _compileInfo + 65;
                RUNTIME_TYPE_MASK_ = step % 128;
                byte[] tracked = _trackedIndex;
                if (step % 2 == 0) {
                    ((EventReporter) null).hashCode();
                }
                // _localObjectIndex is read instead only when _trackedIndex is null, with a short
                // rather than byte cast.
                if (tracked != null) {
                    c = (char) (((byte) (_trackedIndex[num] + extended) ^ AUTO_TOP) + c);
                } else {
                    c = (char) (((short) (_localObjectIndex[num] + extended) ^ AUTO_TOP) + c);
                }
                resourceInfo.append(c);
                num--;
            }
        }
        return resourceInfo.toString();
    }
}
