// Stand-in for the Yandex AppMetrica SDK's YandexMetrica class (not served by any registry); plain, for the library's code to compile and run.
// No network. Its static proxy field leads, as in the real SDK, through the internal objects the library walks by
// reflection to the store that holds the install referrer params (com.yandex.metrica.impl).
package com.yandex.metrica;

import com.yandex.metrica.impl.MetricaProxy;

public final class YandexMetrica {

    private static final MetricaProxy proxy = new MetricaProxy();

    private YandexMetrica() {
    }

    // the listener hears no device id: this stand-in has none
    public static void requestAppMetricaDeviceID(AppMetricaDeviceIDListener listener) {
        proxy.requestAppMetricaDeviceID(listener);
    }
}
