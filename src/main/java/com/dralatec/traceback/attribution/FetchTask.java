/*
 * Fetches a remote value in the background and caches it. Before any network call it asks the
 * connectivity store (reached through parent.parent.loader.executor) whether the device is online.
 * If not, it registers a RetryOnConnect listener with the same arguments and stops. Otherwise it
 * sends a GET. On HTTP 200 it parses the JSON and may replace the body with a wrapped value. It
 * then stores the text under cacheKey with a timestamp and posts a ValueDelivery to the main
 * thread.
 */
package com.dralatec.traceback.attribution;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Each return in doInBackground is null, so callers get no AsyncTask result and learn of the
 * outcome only through the listener.
 */
final class FetchTask extends AsyncTask<Object, Object, Object> {

    /**
     * The chain parent.parent.loader provides both the connectivity store and the prefs cache.
     */
    final FetchCallback parent;

    FetchTask(FetchCallback parent) {
        this.parent = parent;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            // Params must arrive in the order url, cacheKey, listener. A missing or wrongly typed
            // entry throws, and the outer catch logs it.
            String url = (String) params[0];
            String cacheKey = (String) params[1];
            OnValueReceivedListener listener = (OnValueReceivedListener) params[2];

            // Going offline first means no request is tried. The retry listener replays the call
            // with identical arguments once connectivity returns.
            if (!parent.parent.loader.executor.getStore().isConnected()) {
                parent.parent.loader.executor.getStore().addListener(new RetryOnConnect(this, url, cacheKey, listener));
                return null;
            }

            try {
                HttpResult response = HttpClient.get(url);
                // A null response or any status other than 200 skips parsing entirely.
                if (response != null && response.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
                    String rawResponse = HttpClient.extractBody(response);
                    JSONObject json = new JSONObject(rawResponse);
                    // If this field is non-empty, the body is replaced by AdIds.wrapValue built
                    // from it, two further fields and RemoteValueLoader.cacheKey. Otherwise the
                    // raw body is kept.
                    String value = json.optString(decodeText(null, null, 127, "").intern());
                    rawResponse = (!TextUtils.isEmpty(value))
                            ? AdIds.wrapValue(value, RemoteValueLoader.cacheKey,
                            json.optString(decodeText(null, null, 127, "").intern()),
                            json.optString(decodeText(null, null, 127, "").intern()))
                            : rawResponse;
                    // Only text the named charset can encode is cached and delivered. Anything
                    // else is reported together with the URL.
                    if (Charset.forName(decodeText(null, null, 127, "").intern()).newEncoder().canEncode(rawResponse)) {
                        // An empty result is neither cached nor delivered, so the listener is
                        // never called.
                        if (!TextUtils.isEmpty(rawResponse)) {
                            // The cache is written before delivery is posted, so the value is
                            // already stored when the listener runs.
                            parent.parent.loader.prefs.putTimestamped(cacheKey, rawResponse);
                            ThreadHelper.postToMain(new ValueDelivery(this, listener, cacheKey, rawResponse));
                        }
                    } else {
                        ErrorReporter.logError(decodeText(null, null, 127, "").intern(),
                                decodeText(null, null, 127, "").intern() + url
                                        + decodeText(null, null, 127, "").intern(),
                                null, false);
                    }
                } else {
                    // A non-200 reply while online is dropped. Only the offline case is queued for
                    // retry.
                    if (!parent.parent.loader.executor.getStore().isConnected()) {
                        parent.parent.loader.executor.getStore().addListener(new RetryOnConnect(this, url, cacheKey, listener));
                    }
                }
            } catch (Exception e) {
                // Exceptions raised while offline count as connectivity failures and are retried.
                // Exceptions raised while online are reported.
                if (!parent.parent.loader.executor.getStore().isConnected()) {
                    parent.parent.loader.executor.getStore().addListener(new RetryOnConnect(this, url, cacheKey, listener));
                    return null;
                }
                ErrorReporter.logError(decodeText(null, null, 127, "").intern(),
                        decodeText(null, null, 127, "").intern() + url,
                        e, false);
            }
        } catch (Exception e) {
            ErrorReporter.logError(decodeText(null, null, 127, "").intern(),
                    decodeText(null, null, 127, "").intern(), e, false);
        }

        return null;
    }

    /**
     * These four fields drive decodeText and are set once by initTables during class
     * initialization.
     */
    private static int salt;
    private static char[] alphabet;
    private static boolean reverseOrder;
    private static boolean alwaysReverse;

    static {
        initTables();
    }

    // Decodes an obfuscated string through the alphabet table.
    private static String decodeText(String txt, int[] order, int table, String key) {
        try {
            byte[] keyBytes = (key != null) ? key.getBytes("") : null;
            char[] chars = (txt != null) ? txt.toCharArray() : null;
            char[] alphabet = FetchTask.alphabet;
            int s = salt;
            // This branch is checked first, so when it is set, reverseOrder, txt and order are
            // ignored. It reads the key bytes last to first, offsets each one by table, and
            // subtracts salt.
            if (alwaysReverse) {
                int length = keyBytes.length;
                char[] r = new char[length];
                for (int i = 0; i < length; i++) {
                    r[i] = (char) (alphabet[keyBytes[(length - 1) - i] + table] - s);
                }
                return new String(r);
            }
            if (reverseOrder) {
                int length = chars.length;
                char[] r = new char[length];
                for (int i = 0; i < length; i++) {
                    r[i] = (char) (alphabet[chars[(length - 1) - i] - table] - s);
                }
                return new String(r);
            }
            int length = order.length;
            char[] r = new char[length];
            for (int i = 0; i < length; i++) {
                r[i] = (char) (alphabet[order[(length - 1) - i] - table] - s);
            }
            return new String(r);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Both flags are true, so every decodeText call takes the key-byte branch.
     */
    private static void initTables() {
        salt = 161;
        alphabet = new char[]{};
        reverseOrder = true;
        alwaysReverse = true;
    }

}
