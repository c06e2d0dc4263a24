/*
 * Queues lists of string events with an EventManager as one JSON object that holds them in an
 * array. sendBatch logs and drops each event over 50 characters and queues the rest, while
 * sendList queues a non-null, non-empty list as given. Both build the payload through toJson and
 * report their own exceptions to ErrorReporter. Event names, JSON keys and log texts are all built
 * at run time by unscramble. The two static counters change on most steps and are shared by every
 * method, so the path a call takes depends on earlier calls.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BatchReporter {
    /**
     * Subtracted from every character in unscramble, so a character's net shift is the caller's
     * fourth argument minus this value.
     */
    private static int CLASSFIELD_OFFSET_ = 101;
    // Rolling counters; some of their states deliberately throw a NullPointerException.
    private static int RUNTIME_TYPE_MASK_ = 0;
    private static int _compileInfo = 1;

    /**
     * Sends the events that are at most 50 characters long as one batch.
     * @param events A {@link List} of events to batch upload.
     */
    public static void sendBatch(List<String> events, EventManager eventManager) {
        try {
            List<String> trimmed = new ArrayList<>();
            Iterator<String> iterator = events.iterator();
            // From the starting values (RUNTIME_TYPE_MASK_ 0), counter is 115 and _compileInfo
            // becomes 115. Each % 128 keeps the counters in 0..127 while they stay non-negative.
            int counter = RUNTIME_TYPE_MASK_ + 115;
            _compileInfo = counter % 128;

            while (iterator.hasNext()) {
                String event = iterator.next();
                // An event of 51 characters is logged with its text and skipped; one of exactly 50
                // is kept.
                if (event.length() > 50) {
                    LogUtils.ExtLogError(unscramble(9, "", true, 193, 23).intern(),
                            unscramble(5, "", false, 192, 17).intern() + event
                                    + unscramble(32, "", false, 186, 38).intern());
                    continue;
                }
                trimmed.add(event);
                counter = _compileInfo + 107;
                RUNTIME_TYPE_MASK_ = counter % 128;
            }

            String eventName = unscramble(6, "", true, 203, 8).intern();
            // Queuing is skipped when the input was empty or every event was filtered out, so
            // nothing is sent in that case.
            if (trimmed.size() > 0) {
                counter = _compileInfo + 107;
                RUNTIME_TYPE_MASK_ = counter % 128;
                eventManager.queueEvent(eventName, toJson(trimmed));
            }
        } catch (Exception e) {
            // A null list or null element, or any exception from the queue call, is reported here
            // with the whole input list appended. The method then returns before the counter step
            // below.
            ErrorReporter.logError(unscramble(9, "", true, 193, 23).intern(), unscramble(12, "", false, 193, 18).intern() + events, e, true);
            return;
        }
        // Runs only after the try completes. The line it guards lies outside the try, so what it
        // throws reaches the caller.
        int counter = RUNTIME_TYPE_MASK_ + 109;
        _compileInfo = counter % 128;
        if (counter % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void sendList(List<String> events, EventManager eventManager) {
        try {
            String eventName = unscramble(9, "", true, 208, 11).intern();
            // A null or empty list returns without queuing. Unlike sendBatch, no length filter is
            // applied, so long events are sent as given.
            if (events == null) {
                return;
            }
            if (events.size() <= 0) {
                return;
            }
            int counter = RUNTIME_TYPE_MASK_ + 25;
            _compileInfo = counter % 128;
            eventManager.queueEvent(eventName, toJson(events));
            counter = RUNTIME_TYPE_MASK_ + 1;
            _compileInfo = counter % 128;
        } catch (Exception e) {
            ErrorReporter.logError(unscramble(9, "", true, 193, 23).intern(), unscramble(3, "", false, 197, 20).intern() + events, e, true);
        }
    }

    /**
     * Returns an empty object for a null or empty list. Otherwise it returns an object with a
     * single key whose value is a JSONArray of the events in list order.
     */
    private static JSONObject toJson(List<String> premium) {
        JSONObject js = new JSONObject();
        if (premium != null) {
            int counter = _compileInfo + 115;
            RUNTIME_TYPE_MASK_ = counter % 128;
            if (counter % 2 != 0) {
                int size = premium.size();
                int length = ((Object[]) null).length;
                if (size == 0) {
                    return js;
                }
            } else if (premium.size() == 0) {
                return js;
            }
            JSONArray array = new JSONArray();
            counter = _compileInfo + 121;
            RUNTIME_TYPE_MASK_ = counter % 128;
            for (String event : premium) {
                int step = RUNTIME_TYPE_MASK_ + 5;
                _compileInfo = step % 128;
                array.put(event);
                if (step % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }
            try {
                js.put(unscramble(2, "", false, 208, 4).intern(), array);
            } catch (JSONException e) {
                // If the put fails, the error is logged and the object is returned without the
                // array, so the caller still queues an object.
                LogUtils.ExtLogError(unscramble(9, "", true, 193, 23).intern(), unscramble(12, "", false, 191, 19).intern() + e.getLocalizedMessage());
            }
            return js;
        }
        return js;
    }

    /**
     * Shifts each character, then optionally rotates left by {@code levels} and reverses the result.
     */
    private static String unscramble(int levels, String message, boolean isRemoved, int _unlockedInd, int _lockedInd) {
        char[] values;
        if (message != null) {
            int counter = RUNTIME_TYPE_MASK_ + 1;
            _compileInfo = counter % 128;
            char[] chars = message.toCharArray();
            counter = RUNTIME_TYPE_MASK_ + 119;
            _compileInfo = counter % 128;
            values = chars;
        } else {
            values = null;
        }
        char[] out = new char[_lockedInd];
        int counter = RUNTIME_TYPE_MASK_ + 105;
        _compileInfo = counter % 128;
        for (int i = 0; i < _lockedInd; i++) {
            // With a fourth argument of 193, each character moves up by 193 − 101 = 92. The (char)
            // cast wraps the sum into the 16-bit range.
            out[i] = (char) ((values[i] + _unlockedInd) - CLASSFIELD_OFFSET_);
        }
        if (levels > 0) {
            counter = RUNTIME_TYPE_MASK_ + 9;
            _compileInfo = counter % 128;
            char[] copy = new char[_lockedInd];
            System.arraycopy(out, 0, copy, 0, _lockedInd);
            // The first levels characters move to the end and the rest move to the front, a left
            // rotation: "abcde" with levels 2 becomes "cdeab". A levels value above _lockedInd
            // makes arraycopy throw.
            System.arraycopy(copy, 0, out, _lockedInd - levels, levels);
            System.arraycopy(copy, levels, out, 0, _lockedInd - levels);
        }
        if (isRemoved) {
            counter = RUNTIME_TYPE_MASK_ + 35;
            _compileInfo = counter % 128;
            char[] chars2 = new char[_lockedInd];
            int i2 = 0;
            while (true) {
                if (i2 >= _lockedInd) {
                    break;
                }
                // Reverses the rotated text, so "cdeab" becomes "baedc".
                chars2[i2] = out[(_lockedInd - i2) - 1];
                i2++;
            }
            counter = RUNTIME_TYPE_MASK_ + 41;
            _compileInfo = counter % 128;
            out = chars2;
        }
        return new String(out);
    }
}
