/*
 * Polls the Adjust SDK's default instance for an attribution on the main thread. Once one exists,
 * it hands a result callback an event name, the attribution's readable String fields as a
 * name-to-value map, and the Adjust ADID. fetch stores a retry task and runs the first check at
 * once. Each check that finds no attribution reposts that task after five seconds while
 * retryEnabled is true. Static counters shared across methods are rewritten on many calls, and
 * their parity picks which branch runs.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustReporter implements SyncAction {
    // counterA/counterB only drive the parity checks that pick a branch
    static int counterA = 0;
    static int counterB = 1;
    // shift subtracted from every character in decodeString
    private static int decodeShift = 80;
    /**
     * Read under the AdjustReporter.class lock in checkAttribution before each five-second repost.
     */
    boolean retryEnabled = true;
    /**
     * Main-looper handler used only for retries; it is nulled once an attribution has been handed
     * off.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by fetch before the first check runs, so a repost from that check finds it already
     * assigned.
     */
    Runnable retryTask;

    /**
     * Reads only the fields declared on the instance's runtime class, not its superclasses. A
     * field whose read or String cast throws is skipped by the empty catch, and so is its counterA
     * update, so non-String values never reach the map.
     */
    static Map<String, String> collectStringFields(Object instance) {
        Map<String, String> result = new HashMap<>();
        Field[] fields = instance.getClass().getDeclaredFields();
        int i = 0;
        while (i < fields.length) {
            counterB = (counterA + 27) % 128;
            Field field = fields[i];
            try {
                if (field.get(instance) != null) {
                    result.put(field.getName(), (String) field.get(instance));
                }
                counterA = (counterB + 5) % 128;
            } catch (Exception ignored) {
            }
            i++;
        }
        return result;
    }

    static Map<String, String> fieldsForReport(Object instance) {
        counterB = (counterA + 5) % 128;
        Map<String, String> fields = collectStringFields(instance);
        counterA = (counterB + 61) % 128;
        return fields;
    }

    static String fetchAdid() {
        // With counterB at 33 the state is 50, which is even, so the ADID is returned and counterA
        // becomes 50.
        int state = counterB + 17;
        counterA = state % 128;
        try {
            String adid = Adjust.getAdid();
            // an odd state fails after the lookup and is logged like any other error
            if (state % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            return adid;
        } catch (Throwable t) {
            // The throwable is logged with a decoded tag and message, and null is returned so the
            // report carries no ADID.
            LogUtils.LogError(decodeString(11, "", false, 173, 22).intern(), decodeString(23, "", false, 176, 24).intern(), t);
            return null;
        }
    }

    /**
     * Tracing from counterA at 0: counterB becomes 33, fetchAdid leaves counterA at 50, and state
     * is 113, which is odd, so the ADID is returned. An even state throws to
     * AttributionReportTask.safeRun instead.
     */
    static String adidForReport() {
        counterB = (counterA + 33) % 128;
        String adid = fetchAdid();
        int state = counterA + 63;
        counterB = state % 128;
        if (state % 2 == 0) {
            throw new NullPointerException();
        }
        return adid;
    }

    /**
     * Any throwable here is swallowed, so a failure before postDelayed ends polling with nothing
     * reposted.
     */
    void checkAttribution(ResultCallback callback) {
        try {
            AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
            if (attribution != null) {
                ThreadHelper.runOnUiThread(new AttributionReportTask(this, callback, attribution));
                // After the hand-off, the handler and retry task are released, since no further
                // retry is needed.
                mainHandler = null;
                retryTask = null;
            } else {
                // The class-wide lock makes the retryEnabled read and the post one step.
                synchronized (AdjustReporter.class) {
                    if (retryEnabled) {
                        mainHandler.postDelayed(retryTask, 5000L);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void fetch(final Context context, final ResultCallback callback) {
        // Built before the first post so a check that finds no attribution can repost it.
        retryTask = new SafeRunnable() {
            @Override
            public void safeRun() {
                checkAttribution(callback);
            }
        };
        // The first check runs later on the main looper, so fetch returns before the callback is
        // invoked.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                checkAttribution(callback);
            }
        });
        counterB = (counterA + 25) % 128;
    }

    // shifts each character, rotates left by rotation and optionally reverses
    private static String decodeString(int rotation, String encoded, boolean reverse, int offset, int length) {
        // Odd parity throws before any decoding; even parity continues.
        int state = counterB + 119;
        counterA = state % 128;
        if (state % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = new char[length];
        // Each output char is the source char plus offset minus decodeShift; source must hold at
        // least length chars.
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (source[i] + offset);
            decoded[i] -= decodeShift;
        }
        // Rotates left by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                int step = counterB + 29;
                counterA = step % 128;
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        return new String(result);
    }

    /**
     * Carries the callback and the attribution found by checkAttribution onto the UI thread.
     */
    private static final class AttributionReportTask extends SafeRunnable {
        private static int reportCounterA = 0;
        private static int reportCounterB = 1;
        private static int reportDecodeShift = 161;
        private AdjustReporter reporter;
        private ResultCallback callback;
        private AdjustAttribution attribution;

        AttributionReportTask(AdjustReporter reporter, ResultCallback callback, AdjustAttribution attribution) {
            this.reporter = reporter;
            this.callback = callback;
            this.attribution = attribution;
        }

        @Override
        public void safeRun() throws Exception {
            String eventName;
            // Starting from reportCounterA at 0, state is 49, which is odd, so the two-character
            // name is decoded.
            int state = reportCounterA + 49;
            reportCounterB = state % 128;
            if (state % 2 == 0) {
                eventName = decodeReportString(1, "", false, 18417, 4).intern();
            } else {
                eventName = decodeReportString(1, "", false, 262, 2).intern();
            }
            // Arguments evaluate left to right, so field collection updates the counters before
            // the ADID lookup. If adidForReport throws, it propagates out of safeRun and onResult
            // is skipped.
            callback.onResult(eventName, fieldsForReport(attribution), adidForReport());
        }

        // same scheme as decodeString, with its own shift and counters
        private static String decodeReportString(int rotation, String encoded, boolean reverse, int offset, int length) {
            int state = reportCounterB + 119;
            reportCounterA = state % 128;
            char[] source;
            if (encoded != null) {
                int next = reportCounterA + 83;
                reportCounterB = next % 128;
                source = encoded.toCharArray();
            } else {
                source = null;
            }
            char[] decoded = new char[length];
            int i = 0;
            while (i < length) {
                int step = reportCounterB + 103;
                reportCounterA = step % 128;
                // Even steps use the shift path and advance one char. Odd steps use division and
                // jump i by 124, which ends the loop whenever fewer than 124 positions remain.
                if (step % 2 == 0) {
                    decoded[i] = (char) (source[i] + offset);
                    decoded[i] -= reportDecodeShift;
                    i++;
                } else {
                    decoded[i] = (char) (offset / source[i]);
                    decoded[i] *= reportDecodeShift;
                    i += 124;
                }
                // The counters change after every character, so the branch parity can differ from
                // one char to the next.
                int next = reportCounterA + 5;
                reportCounterB = next % 128;
            }
            if (rotation > 0) {
                int step = reportCounterB + 35;
                reportCounterA = step % 128;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                System.arraycopy(copy, rotation, decoded, 0, length - rotation);
            }
            char[] result;
            // Reverse reads decoded from the end: "abc" becomes "cba".
            if (reverse) {
                result = new char[length];
                for (int j = 0; j < length; j++) {
                    result[j] = decoded[length - j - 1];
                }
            } else {
                result = decoded;
            }
            return new String(result);
        }
    }
}
