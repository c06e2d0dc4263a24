/*
 * Obtains install attribution data from the AppsFlyer SDK and passes it to a ResultCallback,
 * either from AppsFlyer's own install conversion callback or from referrer data it has stored.
 * fetch posts listener registration to the main looper and schedules a retry five seconds later.
 * Registration reads the conversion listener currently held by the AppsFlyerLib singleton through
 * reflection and replaces it with a wrapper that still forwards every event to it. Both the
 * wrapper and the retry path end in dispatchConversionData. The shared flags installListenerSet
 * and reported decide whether the retry proceeds: it only runs while the listener is registered
 * and nothing has been reported yet. Text constants are built at run time by decodeString.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppsFlyerReporter implements SyncAction {

    /**
     * Tells whether an attribution event has been already reported to Traceback.
     */
    boolean reported = false;
    /**
     * Tells whether SDK has initialized its conversion listener.
     */
    boolean installListenerSet = false;
    /**
     * A helper class used to look up fields via reflection.
     */
    FinderHolder reflectionHelper = new FinderHolder();
    /**
     * Counts attempts to get initial attribution parameters.
     */
    int attemptCount = 0;

    /**
     * Both runnables run on the main looper. Registration is posted first with no delay, so it
     * normally runs before the retry fires at 5000 ms. Each call posts a new pair, so calling
     * fetch twice starts two retry chains on the same reporter.
     */
    @Override
    public final void fetch(Context context, ResultCallback callback) {
        // register the conversion listener on the main thread
        new Handler(Looper.getMainLooper()).post(new ListenerRegistrationRunnable(this, context, callback));

        // setup retry logic
        new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this, context, callback), 5000L);
    }

    /**
     * Finds the field of type AppsFlyerConversionListener on the runtime class of the AppsFlyer
     * singleton through the reflection finder, then reads the listener stored in it; that listener
     * may be null.
     */
    void registerListener(Context context, ResultCallback callback) {
        try {
            Class<?> appsFlyerClass = AppsFlyerLib.getInstance().getClass();
            Field field = reflectionHelper.getFinder().findField(appsFlyerClass,
                    AppsFlyerConversionListener.class, 0, true,
                    0, 0, false, 0);
            // Needed because the field is read from outside its declaring class and its access
            // level is not assumed.
            field.setAccessible(true);
            AppsFlyerConversionListener currentListener = (AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance());

            // The instanceof check stops a repeated registration from wrapping an existing
            // wrapper. Nested wrappers would each dispatch the same install data, so the callback
            // would fire once per layer.
            if (!(currentListener instanceof ConversionListenerWrapper)) {
                AppsFlyerLib.getInstance()
                        .registerConversionListener(context, new ConversionListenerWrapper(context, currentListener, callback));
            }

            // Set even when a wrapper was already present, so RetryRunnable treats registration as
            // done; it stays false if any step above throws.
            installListenerSet = true;
        } catch (Throwable e) {
            // Any Throwable, such as a missing field or a failed cast, is logged and swallowed;
            // installListenerSet then stays false, so the pending retry exits without doing
            // anything.
            ErrorReporter.logEvent(decodeString(3, 25, '\0').intern(), decodeString(224, 28, '\u7189').intern(),
                    decodeString(82, 9, '\ue9f9').intern(), e, null);
        }
    }

    /**
     * Adds the AppsFlyer user ID to the given user metadata.
     *
     * @param context    a {@link Context} object used to get user's metadata.
     * @param jsonObject a {@link JSONObject} user's metadata will be added to.
     */
    public static void addAppsFlyerUid(Context context, JSONObject jsonObject) {
        String appsFlyerUID;
        try {
            // getAppsFlyerUid returns null on failure; JSONObject.put with a null value removes
            // the key instead of storing it.
            appsFlyerUID = getAppsFlyerUid(context);
            jsonObject.put(decodeString(0, 3, '\0').intern(), appsFlyerUID);
        } catch (JSONException e) {
            // Only JSON errors are caught here, because the UID lookup already handles its own
            // failures.
            LogUtils.LogError(decodeString(3, 25, '\0').intern(), decodeString(28, 27, '\0').intern(), e);
        }
    }

    /**
     * Retrieves AppsFlyer user ID.
     *
     * @param context a {@link Context} object used to get a unique ID.
     * @return a {@link String} representing an AppsFlyer user ID.
     */
    static String getAppsFlyerUid(Context context) {
        String appsFlyerUID = null;
        try {
            // Any Throwable from the SDK call is logged and turns into a null result instead of
            // propagating.
            appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable e) {
            ErrorReporter.logEvent(decodeString(3, 25, '\0').intern(), decodeString(55, 27, '\u4b5d').intern(),
                    decodeString(82, 9, '\ue9f9').intern(), e, null);
        }

        return appsFlyerUID;
    }

    void dispatchConversionData(Context context, Map data, ResultCallback callback) {
        // The callback invocation and the setting of reported both happen inside
        // ConversionDispatchRunnable, not here, so reported changes only after that runnable has
        // run.
        ThreadHelper.runOnUiThread(new ConversionDispatchRunnable(this, callback, data, context));
    }

    /**
     * Gets a map of initial attribution parameters received by {@link AppsFlyerProperties}.
     *
     * @return a {@link Map} representing initial app install parameters.
     * @throws RuntimeException if no attribution parameters are available yet.
     */
    static Map getReferrerMap(Context context) throws RuntimeException {
        final SharedPreferences sharedPreferences = context
                .getSharedPreferences(decodeString(91, 14, '\0').intern(), Context.MODE_PRIVATE);
        String referrer = AppsFlyerProperties.getInstance().getReferrer(context);
        // The live referrer is used only when it is non-empty and contains a marker substring;
        // otherwise the JSON copy kept in shared preferences is tried.
        if (referrer != null && referrer.length() > 0 && referrer.contains(decodeString(105, 9, '\0').intern())) {
            return buildReferrerMap(context, referrer);
        }

        String storedAttribution = sharedPreferences.getString(decodeString(114, 13, '\u57e2').intern(), null);
        if (storedAttribution != null && storedAttribution.length() > 0) {
            // fall back to the value stored in shared preferences
            return parseJsonMap(storedAttribution);
        }

        // A bare RuntimeException means no data is available yet; RetryRunnable reschedules on
        // exactly this type.
        throw new RuntimeException();
    }

    /**
     * Parses a referrer query string into a map of attribution parameters.
     */
    static Map<String, String> buildReferrerMap(Context context, String value) {
        // LinkedHashMap keeps the parameters in the order they appear in the referrer.
        Map<String, String> parametersMap = new LinkedHashMap();
        String[] data = value.split(decodeString(127, 1, '\0').intern());
        boolean b = false;
        for (String keyValue : data) {
            // A piece is split at the first separator only when index > 0. A piece that starts
            // with the separator keeps the whole piece as its key. A piece with no separator gets
            // a null value.
            int index = keyValue.indexOf(decodeString(128, 1, '\0').intern());
            String key = index > 0 ? keyValue.substring(0, index) : keyValue;
            // Renaming is only checked when the raw key is not already a map key; a later piece
            // with the same key overwrites the earlier value under that key.
            if (!parametersMap.containsKey(key)) {
                if (key.equals(decodeString(129, 1, '\u648d').intern())) {
                    key = decodeString(130, 8, '\0').intern();
                } else if (key.equals(decodeString(138, 3, '\0').intern())) {
                    key = decodeString(141, 12, '\ue3e1').intern();
                } else if (key.equals(decodeString(153, 6, '\uaa05').intern())) {
                    // b records that the third renamable key appeared, so that the key produced by
                    // the second rename is removed after the loop.
                    b = true;
                    key = decodeString(159, 6, '\uc6cf').intern();
                }
                parametersMap.put(key, "");
            }
            // For key, separator, value the value is the text after the separator; for a piece
            // ending in the separator it is null.
            String paramValue = index > 0 && keyValue.length() > index + 1 ? keyValue.substring(index + 1) : null;
            parametersMap.put(key, paramValue);
        }
        try {
            // A formatted first-install time is added only when the referrer did not already
            // supply that key.
            if (!parametersMap.containsKey(decodeString(165, 12, '\u25ec').intern())) {
                long firstInstallTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                DateFormat formatter = new SimpleDateFormat(decodeString(177, 19, '\0').intern());
                parametersMap.put(decodeString(165, 12, '\u25ec').intern(), formatter.format(new Date(firstInstallTime)));
            }
        } catch (Exception e) {
        }
        // Missing keys get a fixed default value; a value the referrer supplied, even a null one,
        // is kept.
        if (!parametersMap.containsKey(decodeString(196, 9, '\0').intern())) {
            parametersMap.put(decodeString(196, 9, '\0').intern(), decodeString(205, 11, '\u4617').intern());
        }
        if (b) {
            // Removal happens regardless of where the triggering key appeared, even if it came
            // after the renamed one.
            parametersMap.remove(decodeString(141, 12, '\ue3e1').intern());
        }
        return parametersMap;
    }

    /**
     * Copies each top-level key through getString, which turns non-string values into text, and
     * skips one excluded key. Any JSON error returns null and discards the keys already copied.
     */
    static Map<String, String> parseJsonMap(String json) {

        Map map = new HashMap();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);

            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                // skip excluded keys
                List list = Arrays.asList(
                        new String[]{decodeString(216, 8, '\uc508').intern()});
                if (!list.contains(key)) {
                    map.put(key, jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return map;
    }

    /**
     * Each output char is keyChars[start + i] XOR (i * keyMask ^ mask), computed in long
     * arithmetic and cut to its low 16 bits. start + len must not exceed keyChars.length, or the
     * loop throws ArrayIndexOutOfBoundsException.
     */
    static String decodeString(final int start, int len, char mask) {
        char[] kC = keyChars;
        char[] o = new char[len];
        int i = 0;
        while (i < len) {
            o[i] = (char) (kC[start + i] ^ (i * keyMask ^ mask));
            i++;
        }
        return new String(o);
    }

    /**
     * Wraps the previously registered {@link AppsFlyerConversionListener}, reports install
     * conversion data to the callback and forwards every event to the wrapped listener.
     */
    final class ConversionListenerWrapper implements AppsFlyerConversionListener {

        private static final long cipherKey = -3188185909720712682L;

        /**
         * A delegate listener which will be called upon receiving data
         */
        private AppsFlyerConversionListener delegate;

        private ResultCallback callback;

        private Context appContext;

        /**
         * Bound to the enclosing reporter, so install data reaches the reporter whose fetch
         * registered this wrapper.
         */
        private AppsFlyerReporter owner = AppsFlyerReporter.this;

        ConversionListenerWrapper(Context context, AppsFlyerConversionListener delegate,
                                  ResultCallback callback) {
            // Holds the application context because the wrapper is stored inside the AppsFlyer
            // singleton and outlives any shorter-lived context passed in.
            this.appContext = context.getApplicationContext();
            this.delegate = delegate;
            this.callback = callback;
        }

        /**
         * A dispatch failure is logged and does not stop the forward below, so the wrapped
         * listener still receives the data.
         */
        @Override
        public final void onInstallConversionDataLoaded(Map<String, String> map) {
            try {
                owner.dispatchConversionData(appContext, map, callback);
            } catch (Throwable e) {
                ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
            }

            if (delegate != null) {
                delegate.onInstallConversionDataLoaded(map);
            }
        }

        /**
         * Only install conversion data is dispatched; failures and app-open attribution are just
         * forwarded, and a null delegate drops them.
         */
        @Override
        public final void onInstallConversionFailure(String errorMessage) {
            // do delegate call
            if (delegate != null) {
                delegate.onInstallConversionFailure(errorMessage);
            }
        }

        @Override
        public final void onAppOpenAttribution(Map<String, String> map) {
            if (delegate != null) {
                delegate.onAppOpenAttribution(map);
            }
        }

        @Override
        public final void onAttributionFailure(String errorMessage) {
            if (delegate != null) {
                delegate.onAttributionFailure(errorMessage);
            }
        }

        /**
         * Shuffles the chars with cipherKey, then XORs each char from index 4 with the char at i %
         * 4 and (i - 4) * cipherKey. The first four chars serve only as key and are left out of
         * the result, so the input must be at least four chars long.
         */
        private String decodeString(String encodedString) {
            char[] chars = encodedString != null ? encodedString.toCharArray() : null;
            char[] decodedChars = CharShuffler.shuffle(cipherKey, chars);
            int i = 4;
            while (i < decodedChars.length) {
                decodedChars[i] = (char) (decodedChars[i] ^ decodedChars[i % 4] ^ (i - 4) * cipherKey);
                i++;
            }
            return new String(decodedChars, 4, decodedChars.length - 4);
        }
    }

    private static int seedA = 0;
    private static int seedB = 1;
    private static char[] keyChars = {};
    private static long keyMask = 3767728150073994972L;
}
