/*
 * Waits for the Singular SDK to be initialized, then passes its attribution data, turned into a
 * string map, to a ResultCallback on the UI thread. fetch runs a first check on the main looper
 * and a follow-up five seconds later. The follow-up reruns the check only when the flag was read
 * but no result was delivered, and it can reschedule itself. The fields below are state shared by
 * these main-thread runnables and the attribution handler, and the three static decoders produce
 * the provider name and the logged strings.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.AttributionDataHandler;
import net.singular.sdk.Singular;

import org.json.JSONObject;

/**
 * An attribution provider for singular analytics
 */
@SuppressWarnings("unused")
public final class SingularAttribution implements SyncAction {

    // Key for the encoded strings logged when the init check fails
    private static int[] logStringKey = {};
    // Key for the encoded strings logged by the attribution data handler
    private static int[] handlerStringKey = {};
    // Encoded characters of the provider name passed to the callback
    private static char[] providerNameChars = {'3', 'm'};

    /**
     * Set only after callback.onResult returns, so an exception in the callback leaves it false
     * and keeps the follow-up retry eligible.
     */
    boolean reported = false;
    /**
     * True once the init flag was read without error, even if Singular was not yet initialized;
     * the follow-up only retries when this holds.
     */
    boolean singularChecked = false;
    /**
     * Counts follow-up checks; rescheduling stops once it reaches 20.
     */
    int attempts = 0;
    FinderHolder reflector = new FinderHolder();

    public SingularAttribution() {

    }

    @Override
    public final void fetch(final Context context, final ResultCallback callback) {


        // Both the first check and the delayed follow-up run on the main thread, so the shared
        // fields are only touched there and in the Singular handler.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                checkSingular(callback);
                new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // Skips the retry when the first check failed before reading the flag or
                        // when data was already reported.
                        if (singularChecked && !reported) {
                            retryFetchOnce();
                        }
                    }

                    private void retryFetchOnce() {
                        try {
                            attempts += 1;
                            checkSingular(callback);
                        } catch (Exception e) {
                            // Retry later on a runtime failure, up to 20 attempts
                            if (e instanceof RuntimeException && attempts < 20) {
                                // A Handler built without a looper uses the current thread's
                                // looper, which is the main one here, and posting this runnable
                                // reruns safeRun with its checks after another 5 seconds.
                                new Handler().postDelayed(this, 5000);
                            }
                        }
                    }
                }, 5000);
            }
        });

    }

    // Reads Singular's static init flag and, once initialized, requests its attribution data
    private void checkSingular(final ResultCallback callback) {
        try {
            // Locates a boolean field on the Singular class through the finder; the flag is read
            // by reflection because no accessor is called for it.
            final Field initializedField = reflector.getFinder().findField(Singular.class, boolean.class, 0, true, 0, 0, false, 0);
            initializedField.setAccessible(true);
            // For a static field Field.get ignores its object argument, so passing the field name
            // does not change the value read.
            boolean isInitialized = (boolean) initializedField.get(initializedField.getName());
            singularChecked = true;
            // When Singular is not initialized nothing is requested, and the follow-up check gets
            // another chance.
            if (isInitialized) {
                Singular.getAttributionData(new AttributionDataHandler() {
                    @Override
                    public void handle(JSONObject attributionData) {
                        try {
                            // Conversion happens on Singular's callback thread; only the delivery
                            // to the callback is moved to the UI thread.
                            final Map data = JsonHelper.toStringMap(attributionData);
                            ThreadHelper.runOnUiThread(new SafeRunnable() {
                                @Override
                                public void safeRun() throws Exception {
                                    callback.onResult(decodeProviderName("", new int[]{}, false).intern(), data, null);
                                    reported = true;
                                }
                            });
                        } catch (Throwable t) {
                            // Failures while converting the data or posting the delivery are
                            // logged here and no result is reported.
                            ErrorReporter.logError(decodeHandlerString(new int[]{}, 24).intern(),
                                    decodeHandlerString(new int[]{}, 31).intern(), t, false);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            // Any failure in finding or reading the flag lands here, so singularChecked stays
            // false and the follow-up will not retry.
            ErrorReporter.logEvent(decodeLogString(new int[]{}, 24).intern(),
                    decodeLogString(new int[]{}, 27).intern(),
                    decodeLogString(new int[]{}, 8).intern(), t, null);
        }
    }

    // Decodes pairs of ints as blocks of four chars and keeps the first length chars
    private static String decodeLogString(int[] data, int length) {
        char[] block = new char[4];
        // Each int yields two chars, its high 16 bits then its low 16 bits, so four ints give
        // eight chars; for example 0x00010002 gives chars 1 and 2 before decryption.
        char[] out = new char[data.length << 1];
        // Cloned so that cryptBlock works on a copy and the static key is not modified by it.
        int[] key = (int[]) logStringKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlowfishCharCipher.cryptBlock(block, key, false);
            out[i << 1] = block[0];
            out[(i << 1) + 1] = block[1];
            out[(i << 1) + 2] = block[2];
            out[(i << 1) + 3] = block[3];
        }
        // Only the first length chars are kept, dropping the padding of the last block.
        return new String(out, 0, length);
    }

    // Same block decoding as decodeLogString, with the handler's own key
    private static String decodeHandlerString(int[] data, int length) {
        char[] block = new char[4];
        char[] out = new char[data.length << 1];
        int[] key = (int[]) handlerStringKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlowfishCharCipher.cryptBlock(block, key, false);
            out[i << 1] = block[0];
            out[(i << 1) + 1] = block[1];
            out[(i << 1) + 2] = block[2];
            out[(i << 1) + 3] = block[3];
        }
        return new String(out, 0, length);
    }

    // params holds offset, length, shift and rotation; mask marks chars that get an extra bit
    private static String decodeProviderName(String mask, int[] params, boolean reverse) throws UnsupportedEncodingException {
        // Mask bytes equal to 1 add one to the doubled char; any other byte adds nothing.
        byte[] maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(providerNameChars, offset, chars, 0, length);
        if (maskBytes != null) {
            char[] mixed = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (maskBytes[i] == 1) {
                    // Each char is doubled, plus the mask bit, minus the previous output char;
                    // e.g. chars {3, 5} with mask {1, 0} give 6+1-0 = 7, then 10-7 = 3.
                    mixed[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    mixed[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = mixed[i];
            }
            chars = mixed;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // Rotates left by rotation places: "abcde" with rotation 2 puts "ab" at the end and
            // "cde" at the front, giving "cdeab".
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = chars[length - i - 1];
            }
        } else {
            result = chars;
        }
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                // Subtracts the shift from every char after the mask, rotation and reversal steps.
                result[i] -= params[2];
            }
        }
        return new String(result);
    }


}
