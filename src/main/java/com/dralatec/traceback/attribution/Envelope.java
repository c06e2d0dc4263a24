package com.dralatec.traceback.attribution;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * used to wrap Traceback events and contain information about the event
 */
public final class Envelope {

    private JSONObject payload;
    private boolean flagged;
    private String id;

    /**
     * generates a new Envelope instance
     *
     * @param payload the original event to wrap
     */
    Envelope(JSONObject payload) {
        this(payload, false, UUID.randomUUID().toString());
    }

    /**
     * generates a new Envelope instance
     *
     * @param payload the original event to wrap
     * @param flagged the flag stored with the event
     * @param id the identifier for the event
     */
    Envelope(JSONObject payload, boolean flagged, String id) {
        this.payload = payload;
        this.flagged = flagged;
        this.id = id;
    }

    /**
     * converts the Envelope instance to json object
     *
     * @return the JSONObject representation of the Event
     * @throws JSONException if a value cannot be stored
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject envelopeData = new JSONObject();
        envelopeData.put(decode(0, "", "\0\0\0\0", "", '\0').intern(), payload);
        envelopeData.put(decode(0, "", "\0\0\0\0", "", '\ue78a').intern(), id);
        return envelopeData;
    }

    /**
     * return the primitive Traceback event associated with the Envelope
     *
     * @return the JSONObject representing the Event content
     */
    public final JSONObject getPayload() {
        return payload;
    }

    /**
     * return the identifer of the Envelope
     *
     * @return the identifier of the Envelope
     */
    public final String getId() {
        return id;
    }


    private static int keyMask = 1534545703;
    private static long keyStripe = 0L;
    private static char keyChar = '\0';

    private static String decode(int seed, String fragment, String key1, String key2, char offset) {
        char[] keyChars1 = null;
        char[] s2 = null;
        char[] keyChars2 = null;

        if (key2 != null) {
            keyChars2 = key2.toCharArray();
        }
        if (key1 != null) {
            keyChars1 = key1.toCharArray();
        }
        if (fragment != null) {
            s2 = fragment.toCharArray();
        }

        keyChars2 = keyChars2.clone();
        keyChars1 = keyChars1.clone();
        keyChars2[0] = (char) (keyChars2[0] ^ offset);
        keyChars1[2] = (char) (keyChars1[2] + seed);

        char[] decoded = new char[s2.length];
        for (int i = 0; i < decoded.length; i++) {
            BlockScrambler.mix(keyChars2, keyChars1, i);
            decoded[i] = (char) (s2[i] ^ keyChars2[(i + 3) % 4] ^ keyStripe ^ keyMask ^ keyChar);
        }
        return new String(decoded);
    }
}
