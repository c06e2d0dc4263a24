/*
 * Receives the device id that AppMetrica delivers after YandexIdLoader asks for it, then has the
 * loader gather the referrer parameters and report them with that id. Marking the loader finished
 * stops its polling task. A failure is logged and leaves the flag clear, so the loader's next
 * scheduled run asks again.
 */
package com.dralatec.traceback.attribution;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yandex.metrica.AppMetricaDeviceIDListener;

import java.util.Map;

final class DeviceIdListener implements AppMetricaDeviceIDListener {
    private ResultCallback callback;
    private YandexIdLoader owner;

    DeviceIdListener(YandexIdLoader loader, ResultCallback callback) {
        this.callback = callback;
        this.owner = loader;
    }

    public final void onLoaded(@Nullable String deviceId) {
        int i = counterB + 35;
        counterA = i % 128;
        try {
            // findReferrerParams may return null; reportParams accepts that and still reports the
            // device id on its own.
            Map<String, String> params = this.owner.findReferrerParams();
            this.owner.reportParams(this.callback, params, deviceId);
            // Set only after a report has been posted, so the loader's next scheduled run returns
            // at once instead of issuing another request.
            this.owner.finished = true;
        } catch (Throwable th) {
            ErrorReporter.logEvent(decodeString(0, 21, '\0').intern(), decodeString(21, 26, '\ud00f').intern(),
                    decodeString(47, 10, '\ucf54').intern(), th, null);
            return;
        }
        int i2 = counterB + 91;
        counterA = i2 % 128;
    }

    /**
     * Neither reports nor changes the finished flag, so the loader keeps polling until its retries
     * run out and then falls back to the parameters alone.
     */
    public final void onError(@NonNull Reason error) {
        int i = counterA + 103;
        counterB = i % 128;
    }

    static char[] decodeTable = {};
    static long decodeMultiplier = -790811149113137980L;
    static int counterA = 0;
    static int counterB = 1;

    private static String decodeString(int start, int length, char keyVal) {
        char[] buffer = new char[length];
        int i2 = counterB + 113;
        counterA = i2 % 128;
        int index = 0;
        while (index < length) {
            int i4 = counterA + 43;
            counterB = i4 % 128;
            if (i4 % 2 == 0) {
                buffer[index] = (char) ((decodeTable[start >>> index] & (index | decodeMultiplier)) - keyVal);
                index += 39;
            } else {
                buffer[index] = (char) (decodeTable[start + index] ^ index * decodeMultiplier ^ keyVal);
                index++;
            }
            int i3 = counterB + 81;
            counterA = i3 % 128;
        }
        return new String(buffer);
    }
}
