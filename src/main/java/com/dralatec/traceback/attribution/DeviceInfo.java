/*
 * Collects device identifiers and device, memory, network, Wi-Fi, location, screen and battery
 * details into caller-supplied JSONObjects, logging failures instead of throwing. The identifiers
 * and the country code are looked up once and kept in static fields. Screen and battery data are
 * static state filled by updateScreenSize and updateBatteryInfo and copied into payloads by
 * putScreenInfo and putBatteryInfo, so they carry placeholders or nothing until those updates have
 * run. Every key and message comes from decodeString, which reads a char table that the static
 * initializer fills before any other member is used.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralatec.traceback.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods; two different monitors guard its mutable fields, as
 * noted on each.
 */
public final class DeviceInfo {

    /**
     * Multiplier mixed into each character position by decodeString; set once by initDecodeTable.
     */
    private static long decodeKey;
    /**
     * Shared table that every decodeString call indexes by start offset; a call needs start +
     * length to stay within its 747 chars.
     */
    private static char[] decodeChars;

    static {
        // Declared ahead of the cache fields, so the table is filled before any later static
        // initializer or method can call decodeString.
        initDecodeTable();
    }

    /**
     * Null means not fetched yet; an empty string means a fetch was attempted and produced
     * nothing, so it is not retried.
     */
    private static String advertisingId = null;

    /**
     * Cached for the life of the process once set, including when it is set to the fixed fallback.
     */
    private static String androidId = null;

    private static String countryCode = null;

    /**
     * Created lazily and then mutated in place; every access goes through the DeviceInfo.class
     * monitor.
     */
    private static JSONObject screenInfo = null;

    /**
     * Guarded by the AdIds.class monitor, not DeviceInfo's, and replaced as a whole on each
     * battery update.
     */
    private static JSONObject batteryInfo;

    /**
     * Returns the cached secure-settings id, reading it on first use.
     * Falls back to a fixed value if it can't be read.
     */
    public static String getAndroidId(Context context) {
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    decodeString(0, 10, '\0').intern());
            // A null or empty setting both lead to the error log and the fixed fallback, so this
            // method never returns null.
            if (TextUtils.isEmpty(androidId)) {
                LogUtils.LogError(decodeString(10, 18, '\0').intern(), decodeString(28, 25, '\0').intern());
                androidId = decodeString(53, 7, '\0').intern();
            }
        }
        return androidId;
    }

    /**
     * Returns the cached advertising id, or null if none could be obtained.
     */
    public static String getAdvertisingId(Context context) {
        if (advertisingId == null) {
            try {
                // Blocking call into Play services; catching Error as well as Exception sends
                // linkage failures such as NoClassDefFoundError to the fallback instead of
                // crashing.
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Error err) {
                advertisingId = getFallbackId(context, err);
            } catch (Exception e) {
                advertisingId = getFallbackId(context, e);
            }
            // Storing "" instead of null stops later calls from repeating the lookup; the return
            // below turns "" back into null, so callers see null either way.
            if (advertisingId == null) {
                advertisingId = "";
            }
        }
        return (TextUtils.isEmpty(advertisingId))
                ? null
                : advertisingId;
    }

    /**
     * Returns the id from DeviceIdProvider, or null if that also throws; the original throwable is
     * printed only when the provider fails and debug logging is on.
     */
    private static String getFallbackId(Context context, Throwable err) {
        String id;
        LogUtils.LogWarning(decodeString(10, 18, '\0').intern(), decodeString(60, 56, '\0').intern());
        try {
            id = DeviceIdProvider.getInstance(context).getId();
        } catch (Exception e) {
            id = null;
            LogUtils.LogWarning(decodeString(10, 18, '\0').intern(), decodeString(116, 58, '\uc75c').intern());
            if (LogUtils.logDebug) {
                Log.w(decodeString(10, 18, '\0').intern(), err);
            }
        }
        return id;
    }

    /**
     * Returns the device id.
     * We use the Advertising-ID, unless it isn't available. In which case we use the
     * AndroidID.
     */
    public static String getDeviceId(Context context) {
        // Example: the Play services lookup fails and the provider throws, so "" is cached, null
        // comes back here, and the Android id is returned instead.
        String id = getAdvertisingId(context);
        if (id == null) {
            id = getAndroidId(context);
        }
        return id;
    }

    /**
     * @see android.os.Build.VERSION#RELEASE
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Writes the cached screen object under a single key; until updateScreenSize succeeds it holds
     * the -1 placeholders.
     */
    public static void putScreenInfo(JSONObject json) {
        try {
            json.put(decodeString(174, 4, '\0').intern(), getScreenInfo());
        } catch (JSONException e) {
            // ignore it
        }
    }

    /**
     * Returns the cached screen info, creating it with placeholder values on first use.
     */
    private static synchronized JSONObject getScreenInfo() {
        // Static synchronized, so it shares the DeviceInfo.class lock with updateScreenSize and
        // getCountryCode.
        if (screenInfo == null) {
            screenInfo = new JSONObject();
            try {
                // The value -1 marks the width and height as not yet measured.
                screenInfo.put(decodeString(178, 1, '\ubb14').intern(), -1);
                screenInfo.put(decodeString(179, 1, '\0').intern(), -1);
            } catch (JSONException e) { /* ignored */ }
        }

        return screenInfo;
    }

    /**
     * Calculates the screen size according to a context and updates the screenInfo device info
     * member.
     *
     * @param activity which references the current screen.
     */
    public static synchronized void updateScreenSize(Activity activity) {
        // A null activity changes nothing, so the previous values or placeholders remain.
        if (activity != null) {
            try {
                // Calling the synchronized getter is fine because Java monitors are reentrant and
                // this thread already holds the class lock.
                JSONObject screenInfo = getScreenInfo();
                DisplayMetrics dm = new DisplayMetrics();
                // Any failure here is logged and leaves the earlier width and height in place.
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenInfo.put(decodeString(178, 1, '\ubb14').intern(), dm.widthPixels);
                screenInfo.put(decodeString(179, 1, '\0').intern(), dm.heightPixels);
            } catch (Exception e) {
                LogUtils.LogError(decodeString(10, 18, '\0').intern(), decodeString(180, 25, '\0').intern(), e);
            }
        }
    }

    /**
     * Tries to read the last known location from a single provider.
     * @see Location
     */
    public static void putLocation(Context context, JSONObject json) {
        // Writes nothing when the permission is missing or there is no stored fix; exceptions are
        // only logged.
        try {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(decodeString(205, 8, '\ueb43').intern());

            // The permission check comes before any location read, so getLastKnownLocation is
            // never reached without the permission.
            if (!AppInfoCollector.hasPermission(context, decodeString(213, 39, '\0').intern())) {
                return;
            }

            // Reads the stored fix from one fixed provider without requesting a new one, so the
            // value can be stale or null.
            Location location = locationManager.getLastKnownLocation(decodeString(252, 7, '\u5ae0').intern());

            if (location == null) {
                return;
            }

            String key = decodeString(259, 4, '\0').intern();
            String separator = decodeString(294, 1, '\ua900').intern();
            // Packs six values into one string in a fixed order (latitude, longitude, accuracy,
            // altitude, speed, bearing), giving five separators between them; readers depend on
            // that order.
            json.put(key, location.getLatitude() + separator +
                    location.getLongitude() + separator +
                    location.getAccuracy() + separator +
                    location.getAltitude() + separator +
                    location.getSpeed() + separator +
                    location.getBearing());
        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\0').intern(),
                    decodeString(263, 31, '\uf607').intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Stores memory information inside passed in JSONObject.
     */
    public static void putMemoryInfo(Context context, JSONObject json) {
        try {
            // Catches Throwable, so even errors raised while reading memory only lead to a log
            // entry.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    decodeString(295, 8, '\uc35e').intern());
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // Integer division converts bytes to MiB and truncates: 1,610,612,736 / 1,048,576 =
            // 1536, while 1,000,000 bytes gives 0.
            json.put(decodeString(303, 4, '\0').intern(), memInfo.availMem/(1024*1024));
            json.put(decodeString(307, 4, '\udcb2').intern(), memInfo.threshold/(1024*1024));
            // The low-memory flag is added only when it is true, so a missing key means false.
            if (memInfo.lowMemory)
                json.put(decodeString(311, 4, '\u9953').intern(), memInfo.lowMemory);

            // MemoryInfo.totalMem exists only from API 16, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                json.put(decodeString(315, 4, '\0').intern(), memInfo.totalMem/(1024*1024));

        } catch (Throwable e) {
            LogUtils.LogError(decodeString(10, 18, '\0').intern(),
                    decodeString(319, 28, '\0').intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Blocks the calling thread for about one second while it samples the received-bytes counter
     * twice.
     */
    public static void putNetworkTraffic(JSONObject json) {
        try {
            long rxStart = TrafficStats.getTotalRxBytes();
            long timeStart = System.currentTimeMillis();

            // UNSUPPORTED means the device reports no counters, and then no keys are written.
            if(rxStart==TrafficStats.UNSUPPORTED)
                return;

            Thread.sleep(1000);
            long rxFinish = TrafficStats.getTotalRxBytes();
            long timeFinish = System.currentTimeMillis();
            // Scales by the measured elapsed time rather than assuming exactly 1000 ms; for
            // example, 250,000 bytes over 1,250 ms gives 1000/1250 * 250000 = 200,000 bytes per
            // second.
            int bytesPerSecond = Math.round(1000.0F / (timeFinish - timeStart) * (rxFinish - rxStart));
            json.put(decodeString(347, 4, '\uef22').intern(), bytesPerSecond);
            // The second value is the cumulative received-byte count since boot, not a rate.
            json.put(decodeString(351, 4, '\0').intern(), rxFinish);
        } catch (Throwable e) {
            LogUtils.LogError(decodeString(10, 18, '\0').intern(), decodeString(355, 35, '\0').intern(), e);
        }
    }

    public static void putBatteryInfo(JSONObject json) {
        // Uses the same AdIds.class lock as updateBatteryInfo, so the merge never sees a
        // half-filled object; it does nothing before the first update.
        synchronized (AdIds.class) {
            if (batteryInfo != null)
                JsonHelper.merge(json, batteryInfo);
        }
    }

    /**
     * Only includeSimOperator decides whether the two SIM operator fields are added.
     */
    public static void putConnectivityInfo(Context context, JSONObject json, boolean includeSimOperator) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                    decodeString(390, 12, '\0').intern());
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                    decodeString(402, 5, '\u9cba').intern());

            // The mobile state is written whenever the NetworkInfo exists; type, operator and
            // country details follow only when it is CONNECTED.
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null) {
                json.put(decodeString(407, 4, '\0').intern(), mobileNetwork.getState());

                // further details only when the mobile network is connected
                if (mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    json.put(decodeString(411, 5, '\uc8dd').intern(), mobileNetwork.getType());
                    json.put(decodeString(416, 4, '\u0770').intern(), mobileNetwork.getTypeName());
                    json.put(decodeString(420, 5, '\0').intern(), mobileNetwork.getSubtype());
                    json.put(decodeString(425, 4, '\0').intern(), mobileNetwork.getSubtypeName());
                    json.put(decodeString(429, 4, '\u24df').intern(), telephonyManager.getNetworkOperator());
                    json.put(decodeString(433, 4, '\u8c79').intern(), telephonyManager.getNetworkOperatorName());
                    json.put(decodeString(437, 4, '\uc06e').intern(), telephonyManager.getNetworkCountryIso());

                    if (includeSimOperator) {
                        json.put(decodeString(441, 4, '\0').intern(), telephonyManager.getSimOperator());
                        json.put(decodeString(445, 4, '\u6932').intern(), telephonyManager.getSimOperatorName());
                    }
                }
            }

            // Cell location is written if either of two permissions is held; the second is the
            // same permission that putLocation checks.
            if (AppInfoCollector.hasPermission(context, decodeString(449, 41, '\ua0c9').intern())
                    || AppInfoCollector.hasPermission(context, decodeString(213, 39, '\0').intern())) {
                json.put(decodeString(490, 4, '\0').intern(), telephonyManager.getCellLocation());
            }

        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\0').intern(), decodeString(494, 33, '\0').intern(), e);
        }
    }

    public static void putWifiInfo(Context context, JSONObject json) {
        try {
            // Without this permission nothing is written, not even the supplicant state.
            if (!AppInfoCollector.hasPermission(context, decodeString(527, 36, '\ud049').intern())) {
                return;
            }

            WifiManager wifiManager = (WifiManager)context.getSystemService(decodeString(563, 4, '\0').intern());
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The supplicant state is written before the COMPLETED check, so it is present even
            // when RSSI and link speed are left out.
            json.put(decodeString(567, 4, '\u2dc0').intern(), wifiInfo.getSupplicantState());
            if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                return;
            }

            json.put(decodeString(571, 4, '\0').intern(), wifiInfo.getRssi());
            // Returns the current link speed in Mbps.
            json.put(decodeString(575, 4, '\udc43').intern(), wifiInfo.getLinkSpeed());

        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\0').intern(), decodeString(579, 31, '\u6774').intern(), e);
        }
    }

    /**
     * Updates the batteryInfo JSONObject so it will be attached for events.
     *
     * @param intent event broadcast from Android system.
     */
    public static void updateBatteryInfo(Intent intent) {
        synchronized (AdIds.class) {
            // A fresh object replaces the old one before it is filled, all under the AdIds.class
            // lock.
            batteryInfo = new JSONObject();
            try {
                batteryInfo.put(decodeString(610, 4, '\uc863').intern(),
                        intent.getIntExtra(decodeString(614, 7, '\u6aaa').intern(), -1));
                // Level and scale default to -1; for example, level 45 and scale 50 give
                // Math.round(100 * 45 / 50) = 90 percent.
                int level = intent.getIntExtra(decodeString(621, 5, '\u278f').intern(), -1);
                int scale = intent.getIntExtra(decodeString(626, 5, '\u0cb5').intern(), -1);
                batteryInfo.put(decodeString(631, 4, '\ubb98').intern(), Math.round(100.0f * level / scale));
            } catch (Exception e) {
                LogUtils.LogDebug(decodeString(10, 18, '\0').intern(), decodeString(635, 37, '\u7720').intern()
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The locale's country comes first and is cached once it is non-empty.
     */
    public static synchronized String getCountryCode(Context context) {
        if (countryCode == null) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        // An empty locale country is stored as "", so every later call skips the locale and tries
        // reverse geocoding again.
        if (TextUtils.isEmpty(countryCode)) {
            // try to get from location
            countryCode = getCountryFromLocation(context, getBestLastKnownLocation(context));
        }
        // If both sources fail, the field goes back to null so the next call starts again from the
        // locale, while callers get "" rather than null.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = null;
            LogUtils.LogWarning(decodeString(10, 18, '\0').intern(), decodeString(672, 24, '\0').intern());
            return "";
        }
        return countryCode;
    }

    /**
     * Reverse-geocodes a location to get its country code.
     * @param context of app to perform the job
     * @param location to look up
     * @return the country code obtained from location, or null.
     */
    private static String getCountryFromLocation(Context context, Location location) {
        if (location == null) {
            return null;
        }
        String countryCode = null;
        // Geocoder performs a lookup that can block; an IOException is logged and gives null.
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first address is used, because the request asks for at most one result.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                countryCode = address.getCountryCode();
            }
        } catch (IOException e) {
            LogUtils.LogError(decodeString(10, 18, '\0').intern(), decodeString(696, 51, '\ud012').intern(), e);
        }
        return countryCode;
    }

    /**
     * Get the most recent last known location from all providers
     * @param context to get location for
     * @return the newest last known location, or null
     */
    private static Location getBestLastKnownLocation(Context context) {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(
                    decodeString(205, 8, '\ueb43').intern());
            List<String> providers = locationManager.getAllProviders();
            // Keeps the newest fix by timestamp; for example, fixes at times 1000 and 2000 give
            // the 2000 one, and on a tie the earlier provider's fix stays.
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    location = location == null || l.getTime() > location.getTime()
                            ? l
                            : location;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, gives
            // null instead of a partial result.
            return null;
        }
        return location;
    }

    /**
     * Each output char is the table char XOR (i * decodeKey) XOR op, cast to char so only the low
     * 16 bits remain; at position 0 the key term is zero and only op applies.
     */
    private static String decodeString(int start, int length, char op) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) ((decodeChars[start + i] ^ (i * decodeKey)) ^ op);
        }
        return new String(chars);
    }

    /**
     * ISO-8859-1 maps each byte to one char, and ByteBuffer then pairs bytes big-endian into the
     * 747 chars of the table.
     */
    static void initDecodeTable() {
        char[] data = new char[747];
        try {
            ByteBuffer.wrap(
                    ""
                            .getBytes("ISO-8859-1")).asCharBuffer().get(data, 0, 747);
        } catch (Throwable e) {
            // rethrow lets checked exceptions, such as UnsupportedEncodingException, leave the
            // static initializer without being wrapped.
            throw rethrow(e);
        }
        decodeChars = data;
        decodeKey = 6821767717492589706L;
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked throwables pass without a
     * throws clause; the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
