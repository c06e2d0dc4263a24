// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
// The singleton that holds the install referrer params (in a field declared as Map, which the library finds by
// reflection); it has no device id and no params.
package com.yandex.metrica.impl;

import java.util.HashMap;
import java.util.Map;

public final class MetricaStore {

    private static final MetricaStore INSTANCE = new MetricaStore();

    private final Map<String, String> referrerParams = new HashMap<String, String>();

    private MetricaStore() {
    }

    public static MetricaStore getInstance() {
        return INSTANCE;
    }
}
