package com.dralatec.traceback.attribution;

import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    // Obfuscation counters; their parity selects the failing branches
    private static int flowState = 0;
    private static int flowSeed = 1;
    private static char gridSize = '\u0006';
    private static char[] alphabet = {};

    private Set<ConnectorEventExpander> expanders;

    private EventManager eventManager;
    private EventQueue settings;
    private Set<String> sentKeys;

    public EventTracker(EventManager eventManager, EventQueue settings) {
        this.expanders = new HashSet<ConnectorEventExpander>();
        this.sentKeys = new HashSet<String>();

        this.eventManager = eventManager;
        this.settings = settings;
    }

    final void dispatchEvent(String eventName, JSONObject data) {
        expandData(eventName, data);

        JSONObject adIdData = new JSONObject();
        try {
            adIdData.put(StringDecoder.adIdKey, data.remove(StringDecoder.adIdKey));
            adIdData.put(StringDecoder.adIdExtraKey, data.remove(StringDecoder.adIdExtraKey));
            int step = flowState + 33;
            flowSeed = step % 128;
        } catch (JSONException ignore) {}

        eventManager.sendEvent(eventName, data, adIdData);
        int trap = flowSeed + 21;
        flowState = trap % 128;
        if (trap % 2 != 0) {
            ((EventTracker) null).superHashCode();
        }
    }

    private void expandData(String eventName, JSONObject data) {
        for (ConnectorEventExpander expander : new HashSet<ConnectorEventExpander>(expanders)) {
            int step = flowSeed + 17;
            flowState = step % 128;
            JSONObject extraData = expander.getDataToExpand(eventName, data);
            if (extraData != null) {
                int before = flowState + 87;
                flowSeed = before % 128;
                JsonHelper.merge(data, extraData);
                int after = flowSeed + 97;
                flowState = after % 128;
            }
        }
    }

    public final void sendEvent(String source, String verb, String object, String extensions) {
        int before = flowState + 53;
        flowSeed = before % 128;
        sendEventWithData(source, verb, object, extensions, null, /* unique = */false);
        int after = flowSeed + 39;
        flowState = after % 128;
    }

    public final void sendEventWithData(String source, String verb, String object, String extensions,
                            JSONObject data, boolean unique) {
        synchronized (sentKeys) {
            String key = object + decodeString(1, "", (byte) 34).intern() + verb;
            if (sentKeys.contains(key) && !unique && !this.settings.isEnabled()) {
                // an event with this key was already sent
                return;
            } else {
                sentKeys.add(key);
            }
        }

        double sample = 100 * Math.random();
        double sampleRate = (this.settings != null && !this.settings.isOfflineMode()) ?
                this.settings.getSampleRate() : 100;

        if (sample < sampleRate) {
            JSONObject eventObject = EventManager.buildEventObject(source, verb, object, extensions, data);
            expandData(decodeString(8, "", (byte) 59).intern(), eventObject);

            eventManager.queueEvent(decodeString(8, "", (byte) 59).intern(), eventObject);
        } else {
            LogUtils.LogDebug(decodeString(18, "", (byte) 34).intern(),
                    decodeString(49, "", (byte) 16).intern());
        }
    }

    public final void addExpander(ConnectorEventExpander expander) {
        int first = flowState + 31;
        flowSeed = first % 128;
        this.expanders.add(expander);
        if (first % 2 == 0) {
            int failure = 92 / 0;
        }
        int second = flowState + 13;
        flowSeed = second % 128;
        if (second % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes pairs of chars on a grid of gridSize columns over alphabet
    private static String decodeString(int length, String encoded, byte offset) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] letters = alphabet;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - offset);
            int step = flowState + 49;
            flowSeed = step % 128;
        }
        if (length > 1) {
            int step = flowSeed + 63;
            flowState = step % 128;
            for (int i = 0; i < length; i += 2) {
                int pairStep = flowState + 11;
                flowSeed = pairStep % 128;
                char first = source[i];
                char second = source[i + 1];
                if (first == second) {
                    result[i] = (char) (first - offset);
                    result[i + 1] = (char) (second - offset);
                    continue;
                }
                int firstRow = IntMath.divide(first, size);
                int firstColumn = IntMath.remainder(first, size);
                int secondRow = IntMath.divide(second, size);
                int secondColumn = IntMath.remainder(second, size);
                if (firstColumn == secondColumn) {
                    int columnStep = flowState + 59;
                    flowSeed = columnStep % 128;
                    int shiftedFirstRow = IntMath.wrapDecrement(firstRow, size);
                    int shiftedSecondRow = IntMath.wrapDecrement(secondRow, size);
                    result[i] = letters[IntMath.multiplyAdd(shiftedFirstRow, firstColumn, size)];
                    result[i + 1] = letters[IntMath.multiplyAdd(shiftedSecondRow, secondColumn, size)];
                } else if (firstRow == secondRow) {
                    int shiftedFirstColumn = IntMath.wrapDecrement(firstColumn, size);
                    int shiftedSecondColumn = IntMath.wrapDecrement(secondColumn, size);
                    result[i] = letters[IntMath.multiplyAdd(firstRow, shiftedFirstColumn, size)];
                    result[i + 1] = letters[IntMath.multiplyAdd(secondRow, shiftedSecondColumn, size)];
                } else {
                    result[i] = letters[IntMath.multiplyAdd(firstRow, secondColumn, size)];
                    result[i + 1] = letters[IntMath.multiplyAdd(secondRow, firstColumn, size)];
                }
            }
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
