package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the library: clocks, request signing, the advertising ids of the device,
 * version comparison, store-link resolution and the one AsyncTask launcher.
 * The class object also serves as the lock of DeviceInfo's cached battery data.
 */
public final class AdIds {
    private static final String TAG = AdIds.class.getSimpleName();

    /**
     * Written on a pool thread under the AdIds.class lock; the synchronized static getters take
     * that same lock, so readers see both fields updated together.
     */
    private static String advertisingId = null;
    private static boolean adTrackingLimited = false;

    /**
     * Reads the advertising id and the limit-ad-tracking flag of the device on a background
     * thread (the Play services call blocks) and keeps them for the getters below.
     */
    public static void loadIds(final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                // If this throws, the fields keep their earlier values, which are null and false
                // before the first successful load.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                synchronized (AdIds.class) {
                    advertisingId = info.getId();
                    adTrackingLimited = info.isLimitAdTrackingEnabled();
                }
            }
        });
    }

    public static synchronized String getAdvertisingId() {
        return advertisingId;
    }

    public static synchronized boolean getAdTrackingLimited() {
        return adTrackingLimited;
    }

    /**
     * @return the known ad ids of the device as one JSON object
     */
    public static synchronized JSONObject getIds() {
        JSONObject ids = new JSONObject();
        try {
            // JSONObject.put with a null value leaves the key out, so the advertising id key is
            // missing until the id has loaded.
            ids.put(StringDecoder.advertisingIdKey, advertisingId);
            ids.put(StringDecoder.trackingLimitedKey, adTrackingLimited);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage(), e);
        }
        return ids;
    }

    /**
     * @return the wall-clock time in milliseconds
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return the milliseconds since boot, a clock that never jumps; used to measure durations
     */
    public static long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Signs a request body with its checksum.
     *
     * @param text the body to sign
     * @return the CRC32 of its UTF-8 bytes, in hex
     */
    public static String sign(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // Long.toHexString drops leading zeros, so the signature is one to eight hex digits long.
        return Long.toHexString(crc.getValue());
    }

    /**
     * Runs an AsyncTask on the shared pool, so that it does not wait behind the app's own serial tasks.
     */
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... params) {
        // An AsyncTask can be executed only once; a second call on the same task throws
        // IllegalStateException.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** The content to store for a remote value: the value field of its response, as it came. */
    public static String wrapValue(String value, String key, String first, String second) {
        return value;
    }

    /**
     * Compares two dotted version strings number by number; a missing part counts as 0 and
     * only the leading digits of a part are read.
     *
     * @return a negative number, zero or a positive number as the first version is lower, equal or higher
     */
    public static int compareVersion(String first, String second) {
        // For example, "1.10" vs "1.9" gives 1 because 10 > 9; "1.0" vs "1" gives 0; "2.1b" reads
        // its second part as 1. A null equals an empty version, which equals "0".
        String a = first != null ? first : "";
        String b = second != null ? second : "";
        int i = 0;
        int j = 0;
        while (i < a.length() || j < b.length()) {
            int x = 0;
            // A part with no leading digits counts as 0, so "1.x" equals "1.0".
            for (; i < a.length() && Character.isDigit(a.charAt(i)); i++) {
                x = x * 10 + Character.digit(a.charAt(i), 10);
            }
            int y = 0;
            for (; j < b.length() && Character.isDigit(b.charAt(j)); j++) {
                y = y * 10 + Character.digit(b.charAt(j), 10);
            }
            if (x != y) {
                // Only -1, 0 or 1 are returned, never the difference between the parts.
                return x < y ? -1 : 1;
            }
            // skip the rest of the part and its dot
            for (; i < a.length() && a.charAt(i++) != '.'; ) {
            }
            for (; j < b.length() && b.charAt(j++) != '.'; ) {
            }
        }
        return 0;
    }

    /**
     * Shows a verbose message about connector versions to the app's developer.
     */
    public static void reportVersion(final Context context, final String message) {
        ThreadHelper.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // A Toast must be shown from the UI thread, hence the post.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * @return the library's own shared preferences
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * @return the package name a store link points to, or null if the link is no store link
     */
    public static String resolvePackage(String url) {
        Uri uri = parse(url);
        // A matching scheme or a matching host is enough; without the package parameter the result
        // is null.
        if (uri != null && (StringDecoder.storeScheme.equals(uri.getScheme()) || StringDecoder.storeHost.equals(uri.getHost()))) {
            return uri.getQueryParameter(StringDecoder.storePackageParam);
        }
        return null;
    }

    /**
     * @return the Amazon app id a store link points to, or null if the link is no Amazon store link
     */
    public static String resolveAmazon(String url) {
        Uri uri = parse(url);
        // A matching scheme or a matching host is enough; without the id parameter the result is
        // null.
        if (uri != null && (StringDecoder.amazonScheme.equals(uri.getScheme()) || StringDecoder.amazonHost.equals(uri.getHost()))) {
            return uri.getQueryParameter(StringDecoder.amazonIdParam);
        }
        return null;
    }

    /**
     * @return the host of a web link, or null if the text is no web link
     */
    public static String resolveDomain(String url) {
        // isNetworkUrl accepts only http and https links; getHost can still be null for such a
        // link.
        return URLUtil.isNetworkUrl(url) ? Uri.parse(url).getHost() : null;
    }

    // query parameters can be read only from hierarchical URIs
    private static Uri parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // getQueryParameter throws UnsupportedOperationException on an opaque URI such as
        // "mailto:x", so opaque URIs are returned as null here.
        return uri.isHierarchical() ? uri : null;
    }
}
