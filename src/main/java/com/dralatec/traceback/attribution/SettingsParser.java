package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsParser extends SettingsHolder {

    private final String defaultLabel;
    private final String defaultServiceName;
    private final int timeoutMs = (int) TimeUnit.SECONDS.toMillis(120);
    private final int defaultMaxEntries = 40;
    private final int portNumber = 9850;

    public SettingsParser(RemoteSettings settings) {
        this.defaultLabel = decodeString('\uc167', 0, 7).intern();
        this.defaultServiceName = decodeString('\u0000', 7, 9).intern();
        setSettings(settings);
    }

    private List<String> readStringList() {
        List<String> result = new ArrayList<>();

        JSONArray array = getJson().optJSONArray(decodeString('\ub1a0', 31, 3).intern());
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                result.add(array.optString(i));
            }
        }
        return result;
    }

    public EventSettings buildSettings(boolean enabled) {
        EventSettings result = new EventSettings()
                .setTimeoutMillis(getJson().optInt(decodeString('\u16ba', 16, 3).intern(), timeoutMs))
                .setMaxEntries(getJson().optInt(decodeString('\ue461', 19, 3).intern(), defaultMaxEntries))
                .setPort(getJson().optInt(decodeString('\ufd9f', 22, 3).intern(), portNumber))
                .setServerTime(getJson().optLong(decodeString('\u4947', 39, 3).intern(), 0L))
                .setRequestTime(getJson().optLong(decodeString('\u0000', 44, 2).intern(), 0L))
                .setResponseTime(getJson().optLong(decodeString('\u84e9', 42, 2).intern(), 0L));
        List<String> eventNames = getSettings().getEventNames();
        eventNames.addAll(JsonHelper.getStringList(getJson(), decodeString('\u0000', 25, 3).intern(), new ArrayList<>()));
        result = result.setEventNames(eventNames);
        List<String> blockedEvents = getSettings().getBlockedEvents();
        blockedEvents.addAll(JsonHelper.getStringList(getJson(), decodeString('\u0000', 28, 3).intern(), new ArrayList<>()));
        result = result.setBlockedEvents(blockedEvents).setTags(readStringList());

        JSONObject channelObj = getJson().optJSONObject(decodeString('\u0000', 34, 3).intern());
        final String labelValue = channelObj != null ? channelObj.optString(decodeString('\u0000', 37, 1).intern(), decodeString('\uc167', 0, 7).intern()) : decodeString('\uc167', 0, 7).intern();
        result = result.setLabel(labelValue);

        channelObj = getJson().optJSONObject(decodeString('\u0000', 34, 3).intern());
        final String serviceNameValue = channelObj == null ? decodeString('\u0000', 7, 9).intern() : channelObj.optString(decodeString('\u0000', 38, 1).intern(), decodeString('\u0000', 7, 9).intern());

        return result.setServiceName(serviceNameValue).setEnabled(enabled);
    }

    private static String decodeString(char prefix, int shift, int length) {
        // Decodes a string from the ByteEncoder table.
        char[] array = new char[length];
        for (int i = 0; i < length; i++) {
            array[i] = (char) (int) (SettingsParser.ByteEncoder[shift + i] ^ i * SettingsParser.xorKey ^ prefix);
        }
        return new String(array);
    }

    private final static char[] ByteEncoder = {};

    private final static long xorKey = 8706205552383426420L;

}
