/*
 * Base for Facebook ad listeners that adds placement, ad type and connector details to event
 * objects, and finds an ad's identifier by scanning an ad object's fields reflectively.
 * findAdIdentifier walks declared fields through the agent and takes the first one whose value
 * matchAdIdentifier turns into a non-null string, then runs that match again to return it.
 * isUsableAdValue and isDecodedAdUrl are static filters on raw ad strings. The string constants
 * used here are rebuilt at call time by decryptString from the class's character table.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseFacebookAdListener extends ConnectorAdListener {
    private static char[] encryptedChars = {};
    private static long cipherKey = -7700763934615212519L;

    BaseFacebookAdListener(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Fills and returns the object given back by copyJSONObject rather than the argument itself;
     * if a put throws, the error is logged and fields added before the failure stay in place. A
     * null adType stores a null value, which org.json's put treats as removing the key.
     */
    final JSONObject putAdEventFields(JSONObject event, Advertising.AdType adType, String placementId) {
        event = getAgent().copyJSONObject(event);
        try {
            event.put(decryptString('\u6b47', 11, 0).intern(), placementId);
            event.put(EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
            event.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            event.put(EVENT_KEY_IV, decryptString('\0', 5, 11).intern());
            event.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decryptString('\0', 25, 16).intern(), new StringBuilder(decryptString('\u196a', 27, 41).intern()).append(e.getLocalizedMessage()).toString());
        }
        return event;
    }

    /**
     * Returns true only for a non-empty value that starts with one of two prefixes and that
     * isDecodedAdUrl rejects; for example an empty string returns false at once, and a value with
     * neither prefix returns false before any decoding happens.
     */
    static boolean isUsableAdValue(String value) {
        switch (TextUtils.isEmpty(value) ? 1 : 0) {
            case 1:
                return false;
            default:
                if (!value.startsWith(decryptString('\u1fd2', 12, 68).intern())) {
                    switch (value.startsWith(decryptString('\u7c30', 16, 80).intern()) ? 1 : 0) {
                        case 0:
                            return false;
                    }
                }
                switch (isDecodedAdUrl(value) ? 0 : 1) {
                    case 1:
                        return true;
                    default:
                        return false;
                }
        }
    }

    /**
     * URL-decodes the value with a named charset, keeping the raw value when decoding throws, then
     * returns true if the result starts with either of two prefixes; an empty result returns
     * false.
     */
    static boolean isDecodedAdUrl(final String value) {
        String decoded;

        try {
            decoded = URLDecoder.decode(value, decryptString('\ufc74', 5, 96).intern());
        } catch (Exception e) {
            // keep the raw value
            decoded = value;
        }
        switch (!TextUtils.isEmpty(decoded) ? 1 : 0) {
            case 1:
                switch (decoded.startsWith(decryptString('\ueed5', 58, 101).intern()) ? 1 : 0) {
                    case 1:
                        return true;
                }
                // When neither prefix matches, control falls through into case 0 and returns
                // false.
                switch (!decoded.startsWith(decryptString('\0', 59, 159).intern()) ? 1 : 0) {
                    case 0:
                        return true;
                }
            case 0:
                return false;
        }
        return false;
    }

    /**
     * Searches the instance's declared fields, limited by the given class prefix list, for a value
     * matchAdIdentifier accepts; the match runs once inside the checker and again on the field
     * found, so it must give the same answer both times. Returns null when no field qualifies.
     */
    final String findAdIdentifier(Object fbAdInstance) {
        ObjectField identifierField = getAgent().getObjectField(fbAdInstance, new ObjectFieldChecker() {
            @Override
            public final boolean check(ObjectField objectField) {
                return objectField.getValue() != null && matchAdIdentifier(objectField.getValue()) != null;
            }
        }, new FieldGetter() {
            @Override
            public final Field[] get(Object obj) {
                return obj.getClass().getDeclaredFields();
            }
        }, Arrays.asList(decryptString('\u7afa', 13, 218).intern()), 4);
        switch (identifierField == null ? 1 : 0) {
            case 1:
                return null;
        }

        return matchAdIdentifier(identifierField.getValue());
    }

    /**
     * Reads a pattern-matching string from a DisplayAdController, and returns null for any other
     * object whenever that class loads; only when loading it throws NoClassDefFoundError is a
     * plain String checked, and it is returned as is if the whole string matches.
     */
    private String matchAdIdentifier(Object obj) {
        String regex = decryptString('\0', 12, 231).intern();

        try {
            if (DisplayAdController.class.isInstance(obj)) {
                return getAgent().getFirstString(obj, regex);
            }
            return null;
        } catch (NoClassDefFoundError e) {
            // DisplayAdController is not on the class path
        }

        if (String.class.isInstance(obj)) {
            String adUrl = (String) obj;
            if (!Pattern.compile(regex).matcher(adUrl).matches()) {

            } else {
                return adUrl;
            }
        }
        return null;
    }

    /**
     * Per-listener map from string keys to JSON event data; it is a plain HashMap, so it is not
     * synchronized.
     */
    Map<String, JSONObject> pendingEventData = new HashMap<>();

    /**
     * Builds a new one-element list holding the same prefix that findAdIdentifier passes to the
     * field search.
     */
    protected static List<String> getClassPrefixesToScan() {
        return Arrays.asList(decryptString('\u7afa', 13, 218).intern());
    }

    // Decodes an obfuscated string constant from the shared character table.
    private static String decryptString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The long product i * cipherKey is XORed with the table entry and the key, and the
            // cast keeps only the low 16 bits.
            chars[i] = (char) (int) (encryptedChars[offset + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }

}
