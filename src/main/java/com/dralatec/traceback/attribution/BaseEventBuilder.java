package com.dralatec.traceback.attribution;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the fields that every request and event of the library carries: the app key and platform
 * of the AppSettings, the device id and OS version, and on request the device, its state and
 * the app's package details.
 */
public class BaseEventBuilder {
    final Context context;
    final AppSettings settings;

    public BaseEventBuilder(Context context, AppSettings settings) {
        // The application context is held because the builder outlives the calls that create it.
        this.context = context.getApplicationContext();
        this.settings = settings;
    }

    /**
     * @param payload the event's own fields, copied into the result (may be null)
     * @param attachDevice add the screen, mobile network and wifi details
     * @param attachState add the memory and battery state at this moment
     * @param attachAppInfo add the app's package details, engine, country and location
     * @return a new JSON object with the payload and the common fields
     * @throws JSONException if a field cannot be written
     */
    public JSONObject buildEvent(JSONObject payload, boolean attachDevice, boolean attachState, boolean attachAppInfo) throws JSONException {
        // Common fields are written after the payload is copied, so they replace any payload field
        // with the same key.
        JSONObject event = JsonHelper.copy(payload);
        event.put(StringDecoder.appKeyKey, settings.getAppKey());
        event.put(StringDecoder.platformKey, settings.getPlatform());
        event.put(StringDecoder.deviceIdKey, DeviceInfo.getDeviceId(context));
        event.put(StringDecoder.osVersionKey, DeviceInfo.getOsVersion());
        // Each flag adds its own group of fields. Building with all flags false still gives the
        // app key, platform, device id and OS version.
        if (attachDevice) {
            DeviceInfo.putScreenInfo(event);
            DeviceInfo.putConnectivityInfo(context, event, false);
            DeviceInfo.putWifiInfo(context, event);
        }
        if (attachState) {
            DeviceInfo.putMemoryInfo(context, event);
            DeviceInfo.putBatteryInfo(event);
        }
        if (attachAppInfo) {
            AppInfoCollector.addPackageInfo(context, event);
            event.put(StringDecoder.engineKey, AppInfoCollector.detectEngine());
            event.put(StringDecoder.countryKey, DeviceInfo.getCountryCode(context));
            DeviceInfo.putLocation(context, event);
        }
        return event;
    }
}
