// Stand-in for the Yandex AppMetrica SDK's AppMetricaDeviceIDListener interface (not served by any registry); plain, for the library's code to compile and run.
package com.yandex.metrica;

public interface AppMetricaDeviceIDListener {

    void onLoaded(String deviceId);

    void onError(Reason reason);

    enum Reason {
    }
}
