// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
// The singleton that holds the device id and the install referrer params (in a field declared as Map, which the
// library finds by reflection). Both are empty until a test sets them.
package com.yandex.metrica.impl;

import java.util.HashMap;
import java.util.Map;

public final class MetricaStore {

    private static final MetricaStore INSTANCE = new MetricaStore();

    private final Map<String, String> referrerParams = new HashMap<String, String>();

    private String deviceId;

    private MetricaStore() {
    }

    public static MetricaStore getInstance() {
        return INSTANCE;
    }

    String getDeviceId() {
        return deviceId;
    }

    // test-facing: the device id the real SDK would have received from its server
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    // test-facing: one install referrer param the real SDK would have received
    public void putReferrerParam(String key, String value) {
        referrerParams.put(key, value);
    }
}
