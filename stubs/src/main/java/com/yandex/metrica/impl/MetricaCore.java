// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
// Its one no-arg method returns the singleton store.
package com.yandex.metrica.impl;

import com.yandex.metrica.AppMetricaDeviceIDListener;

final class MetricaCore {

    MetricaStore getStore() {
        return MetricaStore.getInstance();
    }

    // the real SDK's server gives the device id; this stand-in has none
    void requestDeviceId(AppMetricaDeviceIDListener listener) {
    }
}
