/*
 * Wraps a JSONArray of events in one object made by EventBuilder.buildEvent with no payload, then
 * hands that object to the listener through NotifyBatchRunnable on the UI thread. If attaching the
 * array throws JSONException, the error is logged and the wrapper is still delivered without the
 * array. The static counters are shared between safeRun and decryptString.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendBatchRunnable extends SafeRunnable {
    private EventBuilder builder;
    private boolean attachDevice;
    private JSONArray events;
    /**
     * Package-visible so NotifyBatchRunnable can call it.
     */
    final EventBuilder.EventListener listener;

    SendBatchRunnable(EventBuilder builder, boolean attachDevice, JSONArray events, EventBuilder.EventListener listener) {
        this.builder = builder;
        this.attachDevice = attachDevice;
        this.events = events;
        this.listener = listener;
    }

    /**
     * Static counters kept in 0..127 by modulo 128, shared by every instance and updated by both
     * methods.
     */
    private static int sPhase = 1;
    private static int sIndex = 0;

    @Override
    public final void safeRun() throws Exception {
        sIndex = (sPhase + 63) % 128;
        // Null data plus this instance's attachDevice flag; the two trailing flags are false,
        // unlike SendEventRunnable's call.
        JSONObject wrapper = builder.buildEvent(null, attachDevice, false, false);

        try {
            wrapper.put(decryptString(
                    (char) 0xefa3,
                    0,
                    6
            ).intern(), events);
            sPhase = (sIndex + 33) % 128;
        } catch (JSONException e) {
            LogUtils.LogError(decryptString(
                    (char) 0x496f,
                    6,
                    30
            ).intern(), decryptString(
                    (char) 0x58a6,
                    36,
                    24
            ).intern(), e);
        }

        ThreadHelper.runOnUiThread(new NotifyBatchRunnable(this, wrapper));
    }

    private static char[] sEncodedChars = new char[]{
    };

    private static long sKeyMask = -7072903840417816980L;

    // Decodes a string from the encoded character table using a position-dependent XOR key
    private static String decryptString(char key, int offset, int length) {
        int counter = sPhase + 105;
        sIndex = counter % 128;

        final char[] chars = new char[length];
        int index = counter % 2 != 0 ? 1 : 0;
        while (index < length) {
            // Each char is the table char at offset+index XORed with index times sKeyMask and with
            // key, truncated to 16 bits.
            chars[index] = (char) (sEncodedChars[offset + index] ^ index * sKeyMask ^ key);
            index++;
        }

        final String result = new String(chars);
        sPhase = (sIndex + 111) % 128;
        return result;
    }

}
