// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
// The object YandexMetrica's static field holds; its superclass holds the core in a parameterized field.
package com.yandex.metrica.impl;

import com.yandex.metrica.AppMetricaDeviceIDListener;

public final class MetricaProxy extends ProxyBase {

    public void requestAppMetricaDeviceID(AppMetricaDeviceIDListener listener) {
        getCore().requestDeviceId(listener);
    }
}
