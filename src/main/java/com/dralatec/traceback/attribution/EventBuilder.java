/*
 * Builds the library's JSON events on its own handler thread. sendEvent and sendEvents post
 * runnables to that thread. buildEvent adds to the base builder's event its times, the app key,
 * the format version and a sequence number, plus the last touch when asked. The clocks are read
 * under the instance lock before the base event is built, then moved back onto the event's own
 * time when the base event carries one.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.AnyThread;

import com.dralatec.traceback.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventBuilder extends BaseEventBuilder {
    /**
     * Handler of the thread started in the constructor; runnables from sendEvent and sendEvents
     * run there one at a time, in posting order.
     */
    private Handler mHandler;
    private int mVersion;
    /**
     * Written into each event, with 0 sent as 1.
     */
    int mSequence;
    int mBatchIndex;
    private String mAppKey;
    static int sPhase = 1;
    static int sCursor = 0;

    EventBuilder(Context context, AppSettings settings, int version, String appKey) {
        super(context, settings);
        this.mVersion = version;
        this.mSequence = 0;
        this.mBatchIndex = 1;
        this.mAppKey = appKey;

        HandlerThread thread = new HandlerThread(decryptString(
                (char) 0,
                0,
                23
        ).intern());
        // The thread must be started first, since getLooper returns null for a thread that is not
        // alive.
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
    }

    public final synchronized void sendEvent(String event, JSONObject payload,
                                             JSONObject config, boolean attachDevice,
                                             EventListener listener) {
        // Only the post happens on the caller's thread; the runnable carries the name, payload,
        // config, device flag and listener.
        this.mHandler.post(new SendEventRunnable(this, event, payload, config, attachDevice, listener));

        sPhase = (sCursor + 97) % 128;
        if (sPhase % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final void sendEvents(JSONArray events, boolean attachDevice, EventListener listener) {
        // Posted to the same handler as sendEvent, so events queued before this batch are handled
        // before it.
        this.mHandler.post(new SendBatchRunnable(this, attachDevice, events, listener));

        sPhase = (sCursor + 45) % 128;
    }

    @Override
    @AnyThread
    public final JSONObject buildEvent(JSONObject payload, boolean attachDevice,
                                       boolean attachState, boolean attachAppInfo) throws JSONException {
        long timestamp;
        long elapsedTime;

        // Both clocks are read in one locked step, so the wall time and the elapsed time describe
        // the same moment.
        synchronized(this) {
            timestamp = AdIds.currentTimeMillis();
            elapsedTime = AdIds.elapsedTime();
        }

        JSONObject event = super.buildEvent(payload, attachDevice, attachState, attachAppInfo);

        try {
            long eventTimestamp = event.optLong(StringDecoder.eventTimeKey);
            // The base event's time key is removed in every case, so only the fields written below
            // carry times out.
            event.remove(StringDecoder.eventTimeKey);
            // optLong gives 0 for a missing or non-numeric value, so such events keep the current
            // clocks.
            if (eventTimestamp != 0L) {
                long timeDelta = timestamp - eventTimestamp;

                event.put(decryptString(
                        (char) 0,
                        23,
                        3
                ).intern(), timestamp);
                event.put(decryptString(
                        (char) 0,
                        26,
                        3
                ).intern(), elapsedTime);

                // E.g. a current time of 10,000 ms, an event time of 9,000 and an elapsed time of
                // 500 give a delta of 1,000, so elapsed becomes -500 and timestamp 9,000; 10,000
                // and 500 are still kept under the two keys written above.
                elapsedTime -= timeDelta;
                timestamp = eventTimestamp;
            }

            event.put(decryptString(
                    (char) 0x5424,
                    29,
                    3
            ).intern(), timestamp);
            event.put(decryptString(
                    (char) 0x59fc,
                    32,
                    2
            ).intern(), elapsedTime);
            event.put(decryptString(
                    (char) 0,
                    34,
                    4
            ).intern(), this.mAppKey);
            event.put(decryptString(
                    (char) 0,
                    38,
                    3
            ).intern(), this.mVersion);
            event.put(decryptString(
                    (char) 0,
                    41,
                    3
            ).intern(), this.mSequence == 0 ? 1 : this.mSequence);

            // The last touch sits inside the same try, so a JSONException in an earlier put skips
            // it; the error is logged and the event is still returned.
            if (attachState) {
                this.attachLastTouch(event);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decryptString(
                    (char) 0xff68,
                    44,
                    30
            ).intern(), decryptString(
                    (char) 0x914c,
                    74,
                    24
            ).intern(), e);
        }

        return event;
    }

    /**
     * Holds the instance lock. Both branches read TouchTracker's last touch, turn its x, y, time
     * and duration into an entry and store it on the event; they differ only in the table range
     * decoded for the key. On JSONException the error is logged and the event is left without the
     * touch.
     */
    private synchronized void attachLastTouch(JSONObject event) {
        Checkpoint checkpoint;
        sPhase = (sCursor + 97) % 128;
        if (sPhase % 2 != 0) {
            checkpoint = TouchTracker.getInstance().getLastTouch();
            JSONObject touch = JsonHelper.createEntry(checkpoint.getX(), checkpoint.getY(), checkpoint.getTime(), checkpoint.getDuration());
            try {
                event.put(decryptString(
                        (char) 0,
                        98,
                        9
                ).intern(), touch);
            } catch (JSONException e) {
                LogUtils.LogError(decryptString(
                        (char) 0xff68,
                        44,
                        30
                ).intern(), decryptString(
                        (char) 0x4991,
                        107,
                        30
                ).intern(), e);
                return;
            }
        } else {
            checkpoint = TouchTracker.getInstance().getLastTouch();
            JSONObject touch = JsonHelper.createEntry(checkpoint.getX(), checkpoint.getY(), checkpoint.getTime(), checkpoint.getDuration());
            try {
                event.put(decryptString(
                        (char) 0,
                        97,
                        45
                ).intern(), touch);
            } catch (JSONException e) {
                LogUtils.LogError(decryptString(
                        (char) 0xff68,
                        44,
                        30
                ).intern(), decryptString(
                        (char) 0x4991,
                        107,
                        30
                ).intern(), e);
                return;
            }
        }

        sCursor = (sPhase + 93) % 128;
        if (sCursor % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * EventManager uses one listener to store each built event and another to hand each built
     * batch to its upload callbacks.
     */
    public interface EventListener {
        void onEventGenerated(JSONObject event);
    }

    private static char[] sEncodedChars = new char[]{
    };

    private static long sKeyMask = 661931287537700047L;

    // Decodes a string from the encoded character table using a position-dependent XOR key
    private static String decryptString(char key, int offset, int length) {
        sCursor = (sPhase + 83) % 128;

        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            sCursor = (sPhase + 79) % 128;
            // index times sKeyMask is a long, so the XOR is done on 64 bits and the char cast
            // keeps only the low 16; at index 0 the mask term is 0 and only key applies.
            chars[index] = (char) (sEncodedChars[offset + index] ^ index * sKeyMask ^ key);
            index++;
        }
        return new String(chars);
    }

}
