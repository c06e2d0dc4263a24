/*
 * Turns native ad callbacks into reported events: AdListenerWrapper passes each callback to an
 * optional delegate and, for clicks and impressions, schedules work through onCallbackReceived
 * that ends in reportAdClicked or reportAdDisplayed. Both build a base JSON keyed by the ad's
 * hexadecimal hash code and send it with native ad fields through sendEvent. On display,
 * buildClickData reads a Uri field from the ad by reflection and, when one is found, stores the
 * result in pendingEventData under that hash. A later click on the same ad merges those stored
 * entries into its own event.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.attribution.BlockScrambler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply concrete AdListenerWrapper types; the shared pendingEventData map links the
 * display and click reports of one ad by its hash key.
 */
abstract class FacebookNativeAdsIntegration extends BaseFacebookAdListener {

    private static int controlFlowState = 0;
    private static int controlFlowSeed = 1;
    /**
     * Character table read by decodeString; every call reads length entries starting at offset, so
     * offset + length must stay within its size.
     */
    private static char[] encodedChars = {};
    private static long decodeKey = 2792241603207416119L;

    FacebookNativeAdsIntegration(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Returns the string form of the first Uri field that UriFieldChecker accepts, searching the
     * fields that getFields(o, true) lists, with the decoded name list and the value 4 passed
     * through to getObjectField. Returns null for a null ad, when no field matches, or after
     * reporting an exception.
     */
    private String getDestinationUrl(Ad ad) {
        int i2 = controlFlowSeed + 81;
        controlFlowState = i2 % 128;
        i2 %= 2;
        if (ad != null) {
            try {
                // The FieldGetter lets getObjectField walk each object it visits, not only the ad
                // itself, using the same getFields call.
                ObjectField destinationUriField = getAgent().getObjectField(ad, new UriFieldChecker(), new FieldGetter() {
                    @Override
                    public final Field[] get(Object o) {
                        return getAgent().getFields(o, true);
                    }
                }, Arrays.asList(new String[]{decodeString(17, 147, '\u1dc8').intern()}), 4);
                if (destinationUriField != null) {
                    // The checker accepted only fields declared as Uri whose value was non-null
                    // and matched its prefix.
                    return ((Uri) destinationUriField.getValue()).toString();
                }
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeString(33, 26, '\0').intern(), decodeString(19, 95, '\ufb82').intern(), decodeString(8, 87, '\0').intern(), e);
                return null;
            }
        }
        int i3 = controlFlowSeed + 55;
        controlFlowState = i3 % 128;
        i3 %= 2;
        return null;
    }

    /**
     * Builds the data stored at display time for a later click. It returns null when no
     * destination URL can be read, and in that case the earlier entry for this hash has already
     * been removed, so a later click merges nothing stale.
     */
    private JSONObject buildClickData(Ad ad) {
        JSONObject clickData = buildBaseJson(ad);
        // The stale entry is removed before the URL lookup, so a failed lookup leaves no entry
        // behind.
        pendingEventData.remove(clickData.optString(EVENT_KEY_AD_HASH));
        String destinationUrl = getDestinationUrl(ad);
        if (destinationUrl != null) {
            int i2 = controlFlowSeed + 47;
            controlFlowState = i2 % 128;
            int branch = i2 % 2;
            try {
                boolean hasFinalUrl;
                // The shared counter picks the branch. Both branches store the URL and then test
                // it against a decoded prefix; the two prefixes differ in length (51 and 17
                // characters).
                if (branch != 0) {
                    clickData.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
                    hasFinalUrl = destinationUrl.startsWith(decodeString(51, 0, '\0').intern());
                } else {
                    clickData.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
                    hasFinalUrl = destinationUrl.startsWith(decodeString(17, 0, '\0').intern());
                }
                // Matching destination URLs carry the final URL as an encoded query parameter.
                if (hasFinalUrl) {
                    // An exception from reading or decoding the parameter goes to the catch below.
                    // The data then keeps the destination URL already put, but has no final URL.
                    clickData.put(EVENT_KEY_FINAL_URL, URLDecoder.decode(getAgent().getQueryParameter(destinationUrl, decodeString(4, 17, '\ua8ae').intern()), decodeString(5, 21, '\0').intern()));
                }
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeString(33, 26, '\0').intern(), decodeString(28, 59, '\0').intern(), decodeString(8, 87, '\0').intern(), e);
            }
            // Stored even when the catch ran, so a later click still receives the destination URL.
            pendingEventData.put(clickData.optString(EVENT_KEY_AD_HASH), clickData);
            int i4 = controlFlowState + 21;
            controlFlowSeed = i4 % 128;
            if (i4 % 2 == 0) {
                ((FacebookNativeAdsIntegration) null).superHashCode();
            }
        } else {
            clickData = null;
        }
        return clickData;
    }

    /**
     * Builds the fields shared by every event for this ad. Example: an ad hash code of 255 gives
     * key "ff", and -1 gives "ffffffff", because toHexString treats the value as unsigned. That
     * makes the key stable for one ad instance across display and click.
     */
    private JSONObject buildBaseJson(Ad ad) {
        JSONObject baseJson = new JSONObject();
        try {
            baseJson.put(EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            // The simple class name distinguishes the concrete native ad type; a failure here is
            // reported, and the JSON keeps whatever was already put.
            baseJson.put(decodeString(4, 114, '\0').intern(), ad.getClass().getSimpleName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(33, 26, '\0').intern(), decodeString(29, 118, '\0').intern(), decodeString(8, 87, '\0').intern(), e);
        }
        int i2 = controlFlowSeed + 79;
        controlFlowState = i2 % 128;
        if (i2 % 2 != 0) {
            ((FacebookNativeAdsIntegration) null).superHashCode();
        }
        return baseJson;
    }

    /**
     * Returns a new fixed-size, one-element list holding the same decoded name that
     * getDestinationUrl passes to getObjectField.
     */
    static List<String> getNativeClassPrefixesToScan() {
        int i2 = controlFlowState + 77;
        controlFlowSeed = i2 % 128;
        i2 %= 2;
        List<String> prefixes = Arrays.asList(new String[]{decodeString(17, 147, '\u1dc8').intern()});
        int i3 = controlFlowSeed + 101;
        controlFlowState = i3 % 128;
        i3 %= 2;
        return prefixes;
    }

    /**
     * Looks up the entry that reportAdDisplayed stored under the same hash and merges it into the
     * click event. The entry is not removed here, so repeated clicks reuse it until the next
     * display of that ad replaces or clears it.
     */
    static void reportAdClicked(FacebookNativeAdsIntegration integration, Ad ad) {
        int i2 = controlFlowState + 89;
        controlFlowSeed = i2 % 128;
        i2 %= 2;
        JSONObject baseJson = integration.buildBaseJson(ad);
        integration.getAgent().copyJSONEntries(baseJson, integration.pendingEventData.get(baseJson.optString(EVENT_KEY_AD_HASH)));
        integration.sendEvent(EVENT_AD_CLICKED, integration.putAdEventFields(baseJson, Advertising.AdType.NATIVE, ad.getPlacementId()));
        int i3 = controlFlowSeed + 23;
        controlFlowState = i3 % 128;
        if (i3 % 2 != 0) {
            ((FacebookNativeAdsIntegration) null).superHashCode();
        }
    }

    /**
     * buildClickData builds its own base JSON and may return null when no URL was found. Its
     * entries are copied into a separate base object, which is then sent as the displayed event.
     */
    static void reportAdDisplayed(FacebookNativeAdsIntegration integration, Ad ad) {
        int i2 = controlFlowState + 11;
        controlFlowSeed = i2 % 128;
        i2 %= 2;
        JSONObject baseJson = integration.buildBaseJson(ad);
        integration.getAgent().copyJSONEntries(baseJson, integration.buildClickData(ad));
        integration.sendEvent(EVENT_AD_DISPLAYED, integration.putAdEventFields(baseJson, Advertising.AdType.NATIVE, ad.getPlacementId()));
        int i3 = controlFlowSeed + 75;
        controlFlowState = i3 % 128;
        i3 %= 2;
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(int length, int offset, char key) {
        int i3 = controlFlowSeed + 99;
        controlFlowState = i3 % 128;
        i3 %= 2;
        // Each output char is the table entry at offset + i, XORed with i * decodeKey and with
        // key, then truncated to 16 bits. For i = 0 the middle term is zero, so the first char is
        // just the entry XORed with key.
        char[] cArr = new char[length];
        int i5 = controlFlowSeed + 79;
        controlFlowState = i5 % 128;
        for (int i = 0; i < length; i++) {
            cArr[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        String result = new String(cArr);
        int i6 = controlFlowSeed + 105;
        controlFlowState = i6 % 128;
        i6 %= 2;
        return result;
    }

    // Accepts Uri fields whose value starts with the expected prefix.
    private static final class UriFieldChecker implements ObjectFieldChecker {
        private static int controlFlowState = 0;
        private static int controlFlowSeed = 1;
        private static int keyMaskInt = 0;
        private static long keyMaskLong = 0L;
        private static char keyMaskChar = '\u027a';

        /**
         * Rejects any field whose declared type is not exactly Uri before reading its value, so
         * the cast below cannot fail. A null value or a value without the deciphered prefix also
         * returns false.
         */
        @Override
        public final boolean check(ObjectField objectField) {
            int i1 = controlFlowSeed + 27;
            controlFlowState = i1 % 128;
            if (i1 % 2 != 0) {
                boolean equals = objectField.getField().getType().equals(Uri.class);
                int zero = 42 / 0;
                if (!equals) {
                    return false;
                }
            } else if (!objectField.getField().getType().equals(Uri.class)) {
                return false;
            }
            int i2 = controlFlowSeed + 1;
            controlFlowState = i2 % 128;
            i2 %= 2;
            Uri value = (Uri) objectField.getValue();
            if (value != null) {
                int i3 = controlFlowState + 17;
                controlFlowSeed = i3 % 128;
                i3 %= 2;
                if (value.toString().startsWith(decipher('\0', -1472785722, "", "", "").intern())) {
                    int i4 = controlFlowState + 69;
                    controlFlowSeed = i4 % 128;
                    if (i4 % 2 == 0) {
                        int zero = 58 / 0;
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Requires non-null keys and data; the primary key needs at least 4 chars and the
         * secondary key at least 3. The seed is XORed into the primary copy and the shift added to
         * the secondary copy. Then, for each data char, BlockScrambler.mix updates both copies,
         * and the char is XORed with primaryWork[(i + 3) % 4] and the three masks. Example: i = 0
         * uses index 3 and i = 1 uses index 0. The output length always equals the data length.
         */
        private static String decipher(char seed, int shift, String data, String secondaryKey, String primaryKey) {
            int i2 = controlFlowSeed + 13;
            controlFlowState = i2 % 128;
            i2 %= 2;
            char[] primaryChars;
            if (primaryKey != null) {
                int i3 = controlFlowState + 33;
                controlFlowSeed = i3 % 128;
                i3 %= 2;
                primaryChars = primaryKey.toCharArray();
                int i4 = controlFlowState + 35;
                controlFlowSeed = i4 % 128;
                i4 %= 2;
            } else {
                primaryChars = null;
            }
            char[] secondaryChars = secondaryKey != null ? secondaryKey.toCharArray() : null;
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] primaryWork = primaryChars.clone();
            char[] secondaryWork = secondaryChars.clone();
            primaryWork[0] ^= seed;
            secondaryWork[2] += (char) shift;
            int length = dataChars.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                int i4 = controlFlowState + 35;
                controlFlowSeed = i4 % 128;
                i4 %= 2;
                BlockScrambler.mix(primaryWork, secondaryWork, i);
                result[i] = (char) (int) (dataChars[i] ^ primaryWork[(i + 3) % 4] ^ keyMaskLong ^ keyMaskInt ^ keyMaskChar);
            }
            return new String(result);
        }
    }

    /**
     * Tracking work is scheduled before the delegate is called in onAdClicked and
     * onLoggingImpression. shouldDisplay, supplied by subclasses, decides whether an impression is
     * reported.
     */
    abstract class AdListenerWrapper implements AdListener {

        /**
         * May be null; every callback checks it before forwarding.
         */
        AdListener delegate;

        AdListenerWrapper(AdListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Held weakly so the wrapper does not keep a reported ad alive. ImpressionSafeRunnable
         * reads and replaces it to skip repeat impressions.
         */
        WeakReference<Ad> lastReportedAd;

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    FacebookNativeAdsIntegration.reportAdClicked(getOuter(), ad);
                }
            }, true);
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            onCallbackReceived(new ImpressionSafeRunnable(this, ad));
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        public abstract boolean shouldDisplay(Ad ad);

        /**
         * Gives ImpressionSafeRunnable, a separate top-level class, access to the enclosing
         * integration and its agent.
         */
        final FacebookNativeAdsIntegration getOuter() {
            return FacebookNativeAdsIntegration.this;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
