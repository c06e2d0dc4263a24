/*
 * Reports the lifecycle of Chartboost ads shown by the host app (display, click, close,
 * rewarded-video completion) as connector events. setupDelegate finds the Chartboost singleton by
 * reflection and, when it exists, swaps the SDK's global delegate for a DelegateProxy. The proxy
 * forwards each callback it overrides to the app's previous delegate and routes display, click,
 * dismiss and completion callbacks to the handle methods here. handleAdDisplayed starts each
 * impression by resetting the per-ad fields and reading ad details from SDK internals and the ad
 * WebView; later click, close and completion events reuse that state through buildEventParams.
 * Constant strings come from decodeString over a static char table that the static initializer
 * fills before any member runs.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a single impression at a time, so a new display overwrites whatever the
 * previous ad left in these fields.
 */
final class ChartboostAdListener extends ConnectorAdListener {

    /**
     * Set by handleAdDisplayed and cleared by handleAdClosed; a close event and
     * sendImpressionExtra only fire while it is true, so a duplicate dismissal reports nothing.
     */
    private boolean displayPending;
    private String placement;
    private Advertising.AdType adType;
    /**
     * Random id drawn per display and sent in hex with every event of that ad, so display, click,
     * close and completion events can be joined.
     */
    private int adHash;
    /**
     * Interstitial-only details read from SDK fields; reset to null on each display and merged by
     * buildEventParams only for INTERSTITIAL events.
     */
    private JSONObject adData;
    /**
     * Not private; set to null at each display, then rebuilt from JSON found in the ad WebView and
     * merged into later click, close, completion and impression-extra events.
     */
    JSONObject extraParams;
    /**
     * Filled lazily on the connector thread by setupDelegate; stays null until a value is found,
     * and once set it is not looked up again.
     */
    private String storedAdId;
    /**
     * Limits the decor layout listener to one registration for the life of this listener, on the
     * first started Activity.
     */
    private boolean layoutListenerAdded = false;

    /**
     * Instance field initializers run before the constructor body, so delegateSetupTask is already
     * non-null when it is posted here.
     */
    ChartboostAdListener(ChartboostConnector connector) {
        super(connector);
        postOnMainThread(delegateSetupTask);
    }

    /**
     * The params name CBImpressionActivity; destroy builds the same object so the listener it
     * removes matches the one added here.
     */
    @Override
    public final void setupListeners() {
        setupActivityListener(buildActivityListenerParams());
    }

    @Override
    public final void register() {
        // The event name is EVENT_WEB_CHROME_CLIENT plus two built parts; the second part is also
        // a value in buildActivityListenerParams, so both uses must stay equal.
        registerForEvent(EVENT_WEB_CHROME_CLIENT + decodeString(0, 1, '\u388f').intern()
                + decodeString(1, 30, '\u29d7').intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                handleWccPrompt(params);
            }
        });

        // Runs on the main thread because it touches delegate and window views; the first argument
        // is taken as the started Activity and may be null.
        registerForEventOnMainThread(EVENT_ACTIVITY_STARTED, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                // Re-hook Chartboost delegate on activity start.
                handleActivityStarted();

                // A null Activity still gets the delegate re-hook above, only the layout listener
                // is skipped.
                Activity incomingActivity = (Activity)getParam(0, args);
                if (incomingActivity != null) {
                    handleLayout(incomingActivity);
                }
            }
        });
    }

    @Override
    public final void destroy() {
        // Must pass params equal to those given to setupActivityListener, which is why both build
        // them from the same method.
        removeActivityListener(buildActivityListenerParams());
    }

    /**
     * Posted once from the constructor for the first hook attempt; handleActivityStarted retries
     * later.
     */
    private SafeRunnable delegateSetupTask = new DelegateSetupTask(this);

    /**
     * Builds a fresh object on every call with three entries: the impression activity's class
     * name, a built string and the boolean true.
     */
    private static JSONObject buildActivityListenerParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString(121, 14, '\u6aef').intern(), CBImpressionActivity.class.getName());
            params.put(decodeString(135, 14, '\uafad').intern(), decodeString(1, 30, '\u29d7').intern());
            params.put(decodeString(149, 18, '\0').intern(), true);
        } catch (JSONException e) {
            // A put failure is only logged, so the caller may get an object missing some of the
            // three entries.
            LogUtils.LogError(decodeString(50, 27, '\ua227').intern(), decodeString(167, 29, '\uf422').intern() + e
                    + decodeString(196, 3, '\0').intern() + e.getLocalizedMessage());
        }
        return params;
    }

    /**
     * Depth-first walk over an object graph looking for a JSONObject field that has a given key
     * and whose value under a second key has a hash not seen before; returns the first such object
     * or null. Cycles are cut by visitedObjects, and the hash set makes each ad response match
     * only once across calls.
     */
    private JSONObject findJsonField(Object object, int depth, Set<Object> visitedObjects) {
        // Depths 0 through 6 are searched, seven levels in all; deeper objects are never opened.
        if (depth == 7) {
            return null;
        }

        if (object == null || visitedObjects.contains(object)) {
            return null;
        }

        // An Activity is accepted only as the root; below the root it is skipped so the walk does
        // not spread through an Activity's whole state.
        if ((depth > 0) && ((object instanceof Activity))) {
            return null;
        }

        // Marked before its fields are read so a field pointing back to this object stops at the
        // visited check.
        visitedObjects.add(object);

        for (Field field : getAgent().getFields(object, true)) {
            try {
                JSONObject foundJson = null;

                // Lets private fields be read; an IllegalAccessException is logged and the loop
                // moves on to the next field.
                field.setAccessible(true);

                // Matches only fields whose declared type is exactly JSONObject, not subclasses or
                // Object-typed fields holding one.
                if (field.getType().equals(JSONObject.class)) {
                    // The object is a JSON
                    if (field.get(object) != null) {
                        JSONObject response = (JSONObject) (field.get(object));
                        // The hash is recorded before returning, so a later display showing the
                        // same response finds nothing and leaves extraParams null.
                        if (response.has(decodeString(199, 6, '\u9664').intern()) &&
                                !visitedHashes.contains(response.optString(decodeString(205, 5, '\ua489').intern()).hashCode())) {
                            visitedHashes.add(response.optString(decodeString(205, 5, '\ua489').intern()).hashCode());
                            return response;
                        }
                    }
                } else if (field.get(object) instanceof WeakReference<?>
                        && ((WeakReference<?>) field.get(object)).get() != null) {
                    foundJson = findJsonField(((WeakReference<?>) field.get(object)).get(), depth + 1, visitedObjects);
                } else if (field.get(object) instanceof Object && field.get(object).getClass().getName()
                        .startsWith(decodeString(210, 15, '\u20b6').intern())) {
                    foundJson = findJsonField(field.get(object), depth + 1, visitedObjects);
                }

                if (foundJson != null) {
                    return foundJson;
                }
            } catch (IllegalAccessException e) {
                LogUtils.LogError(decodeString(50, 27, '\ua227').intern(),
                        decodeString(225, 7, '\uf94a').intern() + e.getLocalizedMessage());
            }
        }

        return null;
    }

    /**
     * Returns true when the SDK's current delegate is a DelegateProxy after this call. Example: on
     * activity start (retry true) with an instance found and no app delegate, a proxy around an
     * empty delegate is installed and true is returned; with retry false and no delegate nothing
     * is installed and false is returned. An existing proxy is never wrapped again.
     */
    final boolean setupDelegate(boolean retry) {
        boolean chartboostObjectPresent = false;
        boolean replaceProxy = false;

        // Any of the three reflective lookups finding an object counts as Chartboost being
        // present; without one the delegate is left alone and false is returned.
        if ((findChartboostInstance() != null) ||
                (findChartboostFieldValue() != null) ||
                (findPreferencesFieldValue() != null)) {
            chartboostObjectPresent = true;
        }

        if (chartboostObjectPresent) {
            if ((Chartboost.getDelegate() != null) || !retry) {
                if ((Chartboost.getDelegate() != null) &&
                        !(Chartboost.getDelegate() instanceof DelegateProxy)) {
                    replaceProxy = true;
                }
            } else {
                replaceProxy = true;
            }
        }

        if (replaceProxy) {
            LogUtils.LogDebug(decodeString(50, 27, '\ua227').intern(), decodeString(232, 39, '\0').intern());
            // Wraps whatever delegate the app set, including null, so the app's callbacks keep
            // arriving through the proxy.
            Chartboost.setDelegate(new DelegateProxy(Chartboost.getDelegate()));
            sendEvent(EVENT_START_DISPLAY_TIMER, new JSONObject());
        }

        if (!chartboostObjectPresent) {
            return false;
        }

        // Even if we are not replacing the delegate, we will try to call
        // our initialization code.
        postOnConnectorThread(new SafeRunnable() {
            private final int[] decodeKey = {};

            @Override
            public final void safeRun() {
                // Prefers the value saved in shared preferences and returns as soon as one is
                // found; only when that is absent does it read the first string of the mediation
                // class.
                if (storedAdId == null) {
                    SharedPreferences pref = getContext().getSharedPreferences(decodeBlocks(new int[]{}, 7).intern(), Context.MODE_PRIVATE);
                    storedAdId = pref.getString(decodeBlocks(new int[]{}, 5).intern(), null);
                    if (storedAdId != null) {
                        return;
                    }

                    Class cbmClass = findCBMediationClass();
                    if (cbmClass != null) {
                        storedAdId = getAgent().getFirstString(cbmClass, decodeBlocks(new int[]{}, 15).intern());
                        LogUtils.LogDebug(decodeBlocks(new int[]{}, 27).intern(),
                                decodeBlocks(new int[]{}, 17).intern() + storedAdId);
                    }
                }
            }

            // Decodes pairs of ints into four chars each and runs them through the block cipher.
            private String decodeBlocks(int[] data, int length) {
                // Each int carries two chars, high 16 bits first, so ints i and i+1 fill one
                // four-char block and its decrypted output lands at result[2i] to result[2i+3];
                // for i=2 that is result[4] to result[7].
                char[] block = new char[4];
                char[] result = new char[data.length << 1];
                // Cloned on every call so cryptBlock works on its own copy and each call starts
                // from the same key.
                int[] key = decodeKey.clone();
                for (int i = 0; i < data.length; i += 2) {
                    block[0] = (char) (data[i] >> 16);
                    block[1] = (char) data[i];
                    block[2] = (char) (data[i + 1] >> 16);
                    block[3] = (char) data[i + 1];
                    BlowfishCharCipher.cryptBlock(block, key, false);
                    result[i << 1] = block[0];
                    result[(i << 1) + 1] = block[1];
                    result[(i << 1) + 2] = block[2];
                    result[(i << 1) + 3] = block[3];
                }
                // The result holds two chars per int; only the first length of them are kept,
                // dropping the block padding.
                return new String(result, 0, length);
            }
        });

        boolean hooked = false;
        if ((Chartboost.getDelegate() != null) && (Chartboost.getDelegate() instanceof DelegateProxy)) {
            hooked = true;
        }

        return hooked;
    }

    /**
     * Reads the first field declared on Chartboost whose type is Chartboost as a static field;
     * returns null if there is no such field or it is unset.
     */
    private static Chartboost findChartboostInstance() {
        try {
            Field[] declaredFields = Chartboost.class.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                if (declaredFields[i].getType().equals(Chartboost.class)) {
                    declaredFields[i].setAccessible(true);
                    return (Chartboost) declaredFields[i].get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\ua227').intern(), decodeString(271, 49, '\0').intern() +
                    e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Same lookup as findChartboostInstance, but on the helper class that findClassWithFieldType
     * locates, for when the singleton is held outside Chartboost itself.
     */
    private Object findChartboostFieldValue() {
        try {
            Class<?> cbClass = findClassWithFieldType(Chartboost.class, 0);
            if (cbClass == null) {
                return null;
            }

            Field[] declaredFields = cbClass.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                if (declaredFields[i].getType().equals(Chartboost.class)) {
                    declaredFields[i].setAccessible(true);
                    return declaredFields[i].get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\ua227').intern(), decodeString(271, 49, '\0').intern() +
                    e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Finds the class that findClassWithFieldType locates for SharedPreferences with index 1, then
     * returns the first field of that class typed as the class itself, read statically.
     */
    private Object findPreferencesFieldValue() {
        try {
            Class<?> prefClass = findClassWithFieldType(SharedPreferences.class, 1);
            if (prefClass == null) {
                return null;
            }

            Field[] declaredFields = prefClass.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                if (!declaredFields[i].getType().equals(prefClass)) {
                    continue;
                }

                declaredFields[i].setAccessible(true);
                return declaredFields[i].get(null);
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\ua227').intern(), decodeString(271, 49, '\0').intern() +
                    e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Probes class names made of the Chartboost package, a one-char separator and a single letter,
     * from a to z; names that do not load are skipped and the first class where the agent finds a
     * matching field wins, so at most 26 classes are tried.
     */
    private Class findClassWithFieldType(Class fieldClass, int index) {
        for (int i = 'a'; i <= 'z'; i++) {
            try {
                Class chartboostClass = Class.forName(Chartboost.class.getPackage().getName() + decodeString(320, 1, '\0').intern() + (char) i);
                Field field = getAgent().getFirstFieldOfType(chartboostClass, fieldClass, 0, index);
                if (field != null) {
                    return chartboostClass;
                }
            } catch (ClassNotFoundException e) {
            }
        }

        return null;
    }

    /**
     * Same letter probe as findClassWithFieldType, but passes Modifier.STATIC so only a static
     * CBMediation field qualifies.
     */
    private Class findCBMediationClass() {
        for (int i = 'a'; i <= 'z'; i++) {
            try {
                Class chartboostClass = Class.forName(Chartboost.class.getPackage().getName() + decodeString(320, 1, '\0').intern() + (char) i);
                Field field = getAgent().getFirstFieldOfType(chartboostClass, Chartboost.CBMediation.class, Modifier.STATIC, 0);
                if (field == null) {
                    continue;
                }

                return chartboostClass;
            } catch (ClassNotFoundException e) {
            }
        }

        return null;
    }

    /**
     * Uses the hash, type and placement of the latest display; outside a displayed ad nothing is
     * sent.
     */
    final void sendImpressionExtra() {
        if (displayPending) {
            sendEvent(EVENT_IMP_EXTRA, buildEventParams(getAgent().copyJSONObject(extraParams), adHash, adType, placement));
        }
    }

    /**
     * Each array entry is matched when one field equals position and another equals extra; the
     * third field of the first match is returned. Entries that are not objects are skipped, and
     * null comes back when nothing matches.
     */
    private static String findArrayValue(JSONArray array, String position, String extra) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if ((object == null) || !object.optString(decodeString(496, 4, '\uff60').intern()).equals(position)) {
                continue;
            }

            if (object.optString(decodeString(500, 4, '\ua206').intern()).equals(extra)) {
                return object.optString(decodeString(504, 5, '\uc459').intern());
            }
        }

        return null;
    }

    /**
     * Common event payload. Interstitials also get adData merged in. The seven fixed keys are put
     * after the merge, so they replace same-named keys from the extras; the hash is sent in hex,
     * so 255 becomes ff. JSONObject.put with a null value removes the key, so a null storedAdId or
     * placement leaves that key out.
     */
    private JSONObject buildEventParams(JSONObject allExtras, int hash, Advertising.AdType type, String placement) {
        JSONObject extras;

        if (type == Advertising.AdType.INTERSTITIAL) {
            extras = getAgent().copyJSONObject(allExtras);

            if (adData != null) {
                getAgent().copyJSONEntries(extras, adData);
            }
        } else {
            extras = getAgent().copyJSONObject(allExtras);
        }

        try {
            extras.put(decodeString(582, 7, '\0').intern(), storedAdId);
            extras.put(decodeString(589, 10, '\u01a7').intern(), placement);
            extras.put(EVENT_KEY_AD_TYPE, type.getValue());
            extras.put(EVENT_KEY_AD_HASH, Integer.toHexString(hash));
            extras.put(EVENT_KEY_INTEGRATION, decodeString(599, 10, '\0').intern());
            extras.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            extras.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\ua227').intern(), decodeString(609, 27, '\0').intern() + e.getLocalizedMessage());
        }

        return extras;
    }

    /**
     * Turns a JavaScript prompt raised inside the ad's web content into a click event for the
     * current impression.
     */
    void handleWccPrompt(JSONObject params) {
        final JSONObject wccParams;
        try {
            wccParams = params.optJSONObject(EVENT_KEY_WCC_PARAMS);
            // Removed before any check, so the web chrome client details never go out with the
            // click event, whichever branch returns.
            params.remove(EVENT_KEY_WCC_PARAMS);
            if (wccParams == null) {
                return;
            }

            if (!wccParams.optString(EVENT_KEY_WCC_METHOD_NAME).equals(WCC_METHOD_ON_JS_PROMPT)) {
                return;
            }

            String resultMessage = wccParams.optString(EVENT_KEY_WCC_MESSAGE);
            // The prompt message must be JSON; a non-JSON message throws here and is reported by
            // the catch below.
            JSONObject resultJson = new JSONObject(resultMessage);
            String methodName = resultJson.optString(decodeString(31, 9, '\u788e').intern());
            // Only prompts whose method field equals one built name count as a click; other
            // prompts are ignored.
            if (!decodeString(40, 7, '\u1584').intern().equals(methodName)) {
                return;
            }

            params.put(EVENT_KEY_CLICK_SOURCE, decodeString(47, 3, '\0').intern());
            if (extraParams != null) {
                getAgent().copyJSONEntries(params, extraParams);
            }

            // Uses adHash, adType and placement of the latest display, so a prompt before any
            // display goes out without a type.
            sendEvent(EVENT_AD_CLICKED, buildEventParams(params, adHash, adType, placement));
        } catch (JSONException e) {
            getAgent().sendErrorForIntegration(decodeString(50, 27, '\ua227').intern(), decodeString(77, 34, '\0').intern(),
                    decodeString(111, 10, '\u2e4a').intern(), e);
        }
    }

    /**
     * Passes retry true so a missing app delegate is also replaced by a proxy.
     */
    void handleActivityStarted() {
        // Re-hook Chartboost delegate on activity start.
        setupDelegate(true);
    }

    void handleLayout(final Activity activity) {
        if (!layoutListenerAdded) {
            // addOnLayoutChangeListener exists from API 11; the flag is only set when the listener
            // is added, so older devices just skip this on each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                layoutListenerAdded = true;
                activity.getWindow().getDecorView().addOnLayoutChangeListener(new DecorLayoutListener(this));
            }
        }
    }

    /**
     * Hashes of ad responses already matched by findJsonField; entries are only added, so a
     * response is used once for the life of this listener.
     */
    private Set<Integer> visitedHashes = new HashSet<Integer>();

    /**
     * The close event carries the hash of the latest display; clearing displayPending first makes
     * a second dismissal for the same ad a no-op.
     */
    void handleAdClosed(Advertising.AdType type, String placement) {
        if (displayPending) {
            LogUtils.LogDebug(decodeString(50, 27, '\ua227').intern(), type + decodeString(572, 10, '\uc623').intern());
            displayPending = false;

            JSONObject extras = new JSONObject();
            if (extraParams != null) {
                getAgent().copyJSONEntries(extras, extraParams);
            }
            sendEvent(EVENT_AD_CLOSED, buildEventParams(extras, adHash, type, placement));
        }
    }

    /**
     * Not gated on displayPending, so each click callback is reported, with extraParams merged
     * when present.
     */
    void handleAdClicked(Advertising.AdType type, String placement) {
        LogUtils.LogDebug(decodeString(50, 27, '\ua227').intern(), type + decodeString(509, 11, '\u6403').intern());
        JSONObject allExtras = new JSONObject();
        try {
            allExtras.put(EVENT_KEY_CLICK_SOURCE, decodeString(520, 3, '\0').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\ua227').intern(), decodeString(523, 27, '\0').intern() + e.getLocalizedMessage());
        }

        if (extraParams != null) {
            getAgent().copyJSONEntries(allExtras, extraParams);
        }
        sendEvent(EVENT_AD_CLICKED, buildEventParams(allExtras, adHash, type, placement));
    }

    /**
     * Starts an impression. The order matters: per-ad fields are reset, interstitial details are
     * read, the display event is sent, and only then is extraParams rebuilt from the ad WebView,
     * so the display event never carries extraParams.
     */
    void handleAdDisplayed(Advertising.AdType type, String placement) {
        LogUtils.LogDebug(decodeString(50, 27, '\ua227').intern(), type + decodeString(321, 13, '\u00db').intern());
        displayPending = true;
        adType = type;

        // Math.random is in [0, 1), so the hash falls in 0 to Integer.MAX_VALUE minus 1; a draw of
        // 0.5 gives 1073741823. Two impressions may draw the same value.
        adHash = (int) (Math.random() * Integer.MAX_VALUE);
        this.placement = placement;
        // Cleared so an interstitial whose details cannot be read does not reuse the previous ad's
        // data.
        this.adData = null;

        // Walks Chartboost instance, then a field found by name prefix, then a second prefixed
        // field whose text is parsed as JSON; only a status of 200 fills adData.
        if (type == Advertising.AdType.INTERSTITIAL) {
            Field viewField = getAgent().getFirstFieldWithPrefix(Chartboost.class, decodeString(636, 24, '\ue9e7').intern());
            if (viewField != null) {
                try {
                    viewField.setAccessible(true);
                    // Falls back to the helper-class singleton when Chartboost holds no instance
                    // of itself.
                    Object chartboost = findChartboostInstance();
                    if (chartboost == null) {
                        chartboost = findChartboostFieldValue();
                    }
                    Object viewFieldValue = viewField.get(chartboost);
                    if (viewFieldValue != null) {
                        Field webViewView = getAgent().getFirstFieldWithPrefix(viewFieldValue.getClass(), decodeString(660, 28, '\u4c77').intern());
                        if (webViewView != null) {
                            webViewView.setAccessible(true);
                            Object webViewViewValue = webViewView.get(viewFieldValue);
                            JSONObject jsonObject = new JSONObject(webViewViewValue.toString());
                            if (jsonObject.optInt(decodeString(199, 6, '\u9664').intern()) == 200) {
                                // adData is set before its entries are added, so a failure partway
                                // leaves it partly filled rather than null.
                                adData = new JSONObject();

                                adData.put(decodeString(688, 17, '\udb4d').intern(), jsonObject.getString(decodeString(705, 2, '\u878e').intern()));

                                String homeUrl = jsonObject.getString(decodeString(334, 4, '\0').intern());
                                // The destination URL is only kept when the string contains a
                                // given marker, while the ad package is extracted from the same
                                // string in every case.
                                if (homeUrl.contains(decodeString(338, 3, '\0').intern())) {
                                    adData.put(EVENT_KEY_DESTINATION_URL, homeUrl);
                                }

                                adData.put(EVENT_KEY_AD_PACKAGE, getAgent().extractPackageNameFromString(jsonObject.getString(decodeString(334, 4, '\0').intern())));

                                adData.put(decodeString(707, 12, '\0').intern(),
                                        (new JSONObject(jsonObject.getString(decodeString(719, 8, '\ue305').intern()))).getString(decodeString(727, 11, '\ud323').intern()));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure along the walk, such as a null value, missing key or bad JSON,
                    // is reported here and the display event is still sent.
                    getAgent().sendErrorForIntegration(decodeString(50, 27, '\ua227').intern(),
                            decodeString(738, 21, '\0').intern() + e.getLocalizedMessage(), decodeString(111, 10, '\u2e4a').intern(), e);
                }
            }
        }

        sendEvent(EVENT_AD_DISPLAYED, buildEventParams(new JSONObject(), adHash, type, placement));
        // When adData already holds a destination URL, an impression-extra event follows at once
        // with the same hash.
        if (adData != null && adData.has(EVENT_KEY_DESTINATION_URL)) {
            sendEvent(EVENT_IMP_EXTRA, buildEventParams(new JSONObject(), adHash, type, placement));
        }

        // Cleared so that, if no WebView or JSON is found, later events do not carry the previous
        // ad's extras.
        extraParams = null;
        WebView adWebView = getAgent().getAdWebViewFromActivity(getAgent().getCurrentActivity(), -1, null);
        if (adWebView == null) {
            return;
        }

        // A fresh visited set per scan, while visitedHashes persists across displays.
        JSONObject adObject = findJsonField(adWebView, 0, new HashSet<Object>());
        if (adObject == null) {
            return;
        }

        // Build extra object
        extraParams = new JSONObject();
        // Two paths: a destination URL with the marker is enough for an impression extra;
        // otherwise an array is copied and an advertiser id is looked up in the ad's web interface
        // entries.
        String homeUrl = adObject.optString(decodeString(334, 4, '\0').intern());
        if (!TextUtils.isEmpty(homeUrl) && homeUrl.contains(decodeString(338, 3, '\0').intern())) {
            try {
                extraParams.put(EVENT_KEY_DESTINATION_URL, homeUrl);
                sendImpressionExtra();
            } catch (JSONException e) {
            }
        } else {
            try {
                // A missing nested object throws here; the error is reported and the advertiser
                // lookup below still runs.
                extraParams.put(decodeString(341, 11, '\0').intern(), adObject.optJSONObject(decodeString(352, 6, '\ue839').intern()).
                        optJSONArray(decodeString(341, 11, '\0').intern()));
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeString(50, 27, '\ua227').intern(), decodeString(358, 25, '\0').intern(),
                        decodeString(111, 10, '\u2e4a').intern(), e);
            }

            try {
                // A missing object or array throws here and lands in the outer catch, which
                // reports it and sends nothing.
                JSONArray webInterface = adObject.optJSONObject(decodeString(383, 7, '\u79e2').intern())
                        .optJSONArray(decodeString(390, 8, '\ua224').intern());
                String advertiserId = findArrayValue(webInterface, decodeString(398, 9, '\0').intern(), decodeString(407, 5, '\u3a06').intern());
                // An empty id or one equal to a built sentinel value falls back to the postback
                // value.
                if (TextUtils.isEmpty(advertiserId) || advertiserId.equals(decodeString(412, 14, '\0').intern())) {
                    String postback = findArrayValue(webInterface, decodeString(426, 6, '\u69b0').intern(), decodeString(407, 5, '\u3a06').intern());
                    if (!TextUtils.isEmpty(postback)) {
                        String encoding = findArrayValue(webInterface, decodeString(446, 8, '\0').intern(), decodeString(407, 5, '\u3a06').intern());
                        // Base64-decodes the postback only when the encoding entry equals a given
                        // name; new String uses the platform default charset, UTF-8 on Android.
                        if (decodeString(454, 6, '\u01bb').intern().equals(encoding)) {
                            byte[] decodedPostback = Base64.decode(postback, Base64.DEFAULT);
                            postback = new String(decodedPostback);
                        }
                        // The result is handled by ImpressionExtraCallback, so no impression extra
                        // is sent from here on this path.
                        callUtilsJsFunction(new ImpressionExtraCallback(this), decodeString(460, 11, '\0').intern(), postback);
                    } else {
                        getAgent().sendErrorForIntegration(decodeString(50, 27, '\ua227').intern(), decodeString(432, 14, '\uecb5').intern(),
                                decodeString(111, 10, '\u2e4a').intern(), null);
                        // Without the array copied earlier there is nothing extra to report, so no
                        // impression extra is sent.
                        if (!extraParams.has(decodeString(341, 11, '\0').intern())) {
                            return;
                        }

                        sendImpressionExtra();
                    }
                } else {
                    try {
                        // The id is tagged as a DOMAIN type with the web interface field as its
                        // source.
                        extraParams.put(EVENT_KEY_ADVERTISER_ID, advertiserId);
                        extraParams.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        extraParams.put(EVENT_KEY_ADVERTISER_ID_SOURCE, decodeString(398, 9, '\0').intern());
                    } catch (JSONException e) {
                    }

                    sendImpressionExtra();
                }
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeString(50, 27, '\ua227').intern(), decodeString(471, 25, '\0').intern(),
                        decodeString(111, 10, '\u2e4a').intern(), e);
            }
        }
    }

    /**
     * Not gated on displayPending; the reward is added only when positive, so a zero reward leaves
     * the key out.
     */
    void handleVideoCompleted(Advertising.AdType type, String placement, int reward) {
        LogUtils.LogDebug(decodeString(50, 27, '\ua227').intern(), type + decodeString(550, 16, '\0').intern());
        JSONObject extras = buildEventParams(new JSONObject(), adHash, type, placement);
        if (reward > 0) {
            try {
                extras.put(decodeString(566, 6, '\u1c53').intern(), reward);
            } catch (JSONException e) {
            }
        }

        if (extraParams != null) {
            getAgent().copyJSONEntries(extras, extraParams);
        }

        sendEvent(EVENT_VIDEO_COMPLETED, extras);
    }

    /**
     * Inner class so its callbacks reach the outer handlers and state. Tracked callbacks hand work
     * to onCallbackReceived before forwarding to the wrapped delegate; the others only forward.
     */
    final class DelegateProxy extends ChartboostDelegate {
        /**
         * Subtracted from every char in decodeShifted after its offset is added.
         */
        private static final int DECODE_SHIFT = 51;
        private ChartboostDelegate wrappedDelegate;

        /**
         * A null delegate becomes an empty ChartboostDelegate, so the forwarding methods can call
         * through without null checks.
         */
        DelegateProxy(ChartboostDelegate delegate) {
            wrappedDelegate = delegate;
            // Always create wrapped delegate
            if (wrappedDelegate == null) {
                wrappedDelegate = new ChartboostDelegate() {};
            }
        }

        /**
         * Decision callbacks return the wrapped delegate's answer unchanged, so the app keeps
         * control of requesting and showing ads.
         */
        @Override
        public final boolean shouldRequestInterstitial(String location) {
            return wrappedDelegate.shouldRequestInterstitial(location);
        }

        @Override
        public final boolean shouldDisplayInterstitial(String location) {
            return wrappedDelegate.shouldDisplayInterstitial(location);
        }

        @Override
        public final void didCacheInterstitial(String location) {
            wrappedDelegate.didCacheInterstitial(location);
        }

        @Override
        public final void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            wrappedDelegate.didFailToLoadInterstitial(location, error);
        }

        /**
         * Dismiss, not close, is mapped to the closed event; didCloseInterstitial below is only
         * forwarded.
         */
        @Override
        public final void didDismissInterstitial(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdClosed(Advertising.AdType.INTERSTITIAL, placement);
                }
            });
            wrappedDelegate.didDismissInterstitial(placement);
        }

        @Override
        public final void didCloseInterstitial(String location) {
            wrappedDelegate.didCloseInterstitial(location);
        }

        @Override
        public final void didClickInterstitial(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdClicked(Advertising.AdType.INTERSTITIAL, placement);
                }
            });
            wrappedDelegate.didClickInterstitial(placement);
        }

        /**
         * The handler resets the per-ad state for the new interstitial; the app's delegate still
         * gets the call.
         */
        @Override
        public final void didDisplayInterstitial(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdDisplayed(Advertising.AdType.INTERSTITIAL, placement);
                }
            });
            wrappedDelegate.didDisplayInterstitial(placement);
        }

        @Override
        public final boolean shouldRequestMoreApps(String location) {
            return wrappedDelegate.shouldRequestMoreApps(location);
        }

        @Override
        public final void didCacheMoreApps(String location) {
            wrappedDelegate.didCacheMoreApps(location);
        }

        @Override
        public final boolean shouldDisplayMoreApps(String location) {
            return wrappedDelegate.shouldDisplayMoreApps(location);
        }

        @Override
        public final void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            wrappedDelegate.didFailToLoadMoreApps(location, error);
        }

        /**
         * App walls follow the same dismiss-to-closed mapping as interstitials.
         */
        @Override
        public final void didDismissMoreApps(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdClosed(Advertising.AdType.APP_WALL, placement);
                }
            });
            wrappedDelegate.didDismissMoreApps(placement);
        }

        @Override
        public final void didCloseMoreApps(String location) {
            wrappedDelegate.didCloseMoreApps(location);
        }

        @Override
        public final void didClickMoreApps(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdClicked(Advertising.AdType.APP_WALL, placement);
                }
            });
            wrappedDelegate.didClickMoreApps(placement);
        }

        @Override
        public final void didDisplayMoreApps(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdDisplayed(Advertising.AdType.APP_WALL, placement);
                }
            });
            wrappedDelegate.didDisplayMoreApps(placement);
        }

        @Override
        public final void didFailToRecordClick(String location, CBError.CBClickError error) {
            wrappedDelegate.didFailToRecordClick(location, error);
        }

        /**
         * Not an override; the method is looked up reflectively on the wrapped delegate's class,
         * and getDeclaredMethod does not see inherited methods, so only a delegate class that
         * declares it directly receives the call. Any failure is swallowed and the call is
         * skipped.
         */
        public final void didPauseClickForConfirmation() {
            try {
                Class<?> delegateClass = wrappedDelegate.getClass();
                Method pauseClickMethod = delegateClass.getDeclaredMethod(decodeShifted(false, 152, 26, 28,
                        "").intern());
                pauseClickMethod.invoke(wrappedDelegate);
            } catch (Throwable th) {
            }
        }

        /**
         * Activity overload of the reflective forward above, with the same lookup rule and silent
         * failure.
         */
        public final void didPauseClickForConfirmation(Activity activity) {
            try {
                Class<?> delegateClass = wrappedDelegate.getClass();
                Method pauseClickMethod = delegateClass.getDeclaredMethod(decodeShifted(false, 152, 26, 28,
                        "").intern(), Activity.class);
                pauseClickMethod.invoke(wrappedDelegate, activity);
            } catch (Throwable th) {
            }
        }

        @Override
        public final boolean shouldDisplayRewardedVideo(String location) {
            return wrappedDelegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public final void didCacheRewardedVideo(String location) {
            wrappedDelegate.didCacheRewardedVideo(location);
        }

        @Override
        public final void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            wrappedDelegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public final void didDismissRewardedVideo(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdClosed(Advertising.AdType.REWARDED_VIDEO, placement);
                }
            });
            wrappedDelegate.didDismissRewardedVideo(placement);
        }

        @Override
        public final void didCloseRewardedVideo(String location) {
            wrappedDelegate.didCloseRewardedVideo(location);
        }

        @Override
        public final void didClickRewardedVideo(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdClicked(Advertising.AdType.REWARDED_VIDEO, placement);
                }
            });
            wrappedDelegate.didClickRewardedVideo(placement);
        }

        /**
         * The reward count is passed unchanged to both handleVideoCompleted and the app's
         * delegate.
         */
        @Override
        public final void didCompleteRewardedVideo(final String placement, final int reward) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleVideoCompleted(Advertising.AdType.REWARDED_VIDEO, placement, reward);
                }
            });
            wrappedDelegate.didCompleteRewardedVideo(placement, reward);
        }

        @Override
        public final void didDisplayRewardedVideo(final String placement) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    handleAdDisplayed(Advertising.AdType.REWARDED_VIDEO, placement);
                }
            });
            wrappedDelegate.didDisplayRewardedVideo(placement);
        }

        @Override
        public final void willDisplayVideo(String location) {
            wrappedDelegate.willDisplayVideo(location);
        }

        @Override
        public final void didCacheInPlay(String location) {
            wrappedDelegate.didCacheInPlay(location);
        }

        @Override
        public final void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            wrappedDelegate.didFailToLoadInPlay(location, error);
        }

        @Override
        public final void didInitialize() {
            wrappedDelegate.didInitialize();
        }

        // Shifts each char, rotates the result and optionally reverses it.
        private String decodeShifted(boolean reverse, int offset, int rotate, int length, String data) {
            // Each char is shifted by offset minus DECODE_SHIFT, wrapping at 16 bits; an offset of
            // 60 adds 9.
            char[] source = data != null ? data.toCharArray() : null;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (source[i] + offset);
                result[i] -= DECODE_SHIFT;
            }

            // Moves the first rotate chars to the end: with length 5 and rotate 2, abcde becomes
            // cdeab. rotate must not exceed length.
            if (rotate > 0) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - rotate, rotate);
                System.arraycopy(copy, rotate, result, 0, length - rotate);
            }

            char[] output;
            if (reverse) {
                output = new char[length];
                for (int i = 0; i < length; i++) {
                    output[i] = result[length - i - 1];
                }
            } else {
                output = result;
            }
            return new String(output);
        }
    }

    static int retryDelayMillis = 200;

    /**
     * Filled once by initDecodeTable during class initialization and only read afterwards.
     */
    private static char[] charTable;
    private static long cipherKey;

    static {
        initDecodeTable();
    }

    /**
     * Views the bytes as chars two bytes each, big-endian by ByteBuffer default, and copies 759 of
     * them; any failure is rethrown unchecked, which during class initialization surfaces as
     * ExceptionInInitializerError.
     */
    static void initDecodeTable() {
        try {
            char[] chars = new char[759];
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(chars, 0, 759);
            charTable = chars;
            cipherKey = -8439954592622125775L;
        } catch(Throwable th) {
            throw rethrow(th);
        }
    }

    // Decodes a string from the char table by XOR with the index-scaled key and the given char.
    private static String decodeString(int from, int length, char key) {
        char[] buf = new char[length];
        for(int i=0; i<length; i++) {
            buf[i] = (char)(charTable[from + i] ^ i * cipherKey ^ key);
        }

        return new String(buf);
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown
     * without being declared; the return type lets callers write throw rethrow(th) so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T)th;
    }
}
