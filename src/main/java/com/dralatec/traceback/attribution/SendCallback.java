package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class SendCallback implements TaskCallback {
    private static int keyInt = -291046107;
    private static long keyLong = 0L;
    private static char keyChar = '\0';
    final EventQueue queue;

    SendCallback(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void onSuccess(HttpResult response) {
        try {
            int status = response.getStatus().getCode();
            String message = response.getStatus().getMessage();
            if (status >= 200 && status <= 299) {
                JSONObject json = response.getJson();
                LogUtils.LogDebug(decodeString(490045020, "", "\0\0\0\0", "", '\u7222').intern(), decodeString(216750112, "", "\0\0\0\0", "", '\uf5da').intern(), json);
                JSONObject filtered = JsonHelper.copy(json);
                filtered.remove(decodeString(-316699858, "", "\0\0\0\0", "", '\u2a31').intern());
                this.queue.eventSender.putTimestampedAsync(decodeString(-1127197665, "", "\0\0\0\0", "", '\ua59d').intern(), filtered.toString());
                json.put(decodeString(0, "", "\0\0\0\0", "", '\ue219').intern(), AdIds.getAdvertisingId());
                json.put(decodeString(0, "", "\0\0\0\0", "", '\u9141').intern(), AdIds.getAdTrackingLimited());
                // Shift an existing value by half of the response's elapsed time
                if (json.has(EventQueue.decodeString(129, 3, '\u0000').intern())) {
                    try {
                        json.put(EventQueue.decodeString(129, 3, '\u0000').intern(), json.optLong(EventQueue.decodeString(129, 3, '\u0000').intern()) + response.getElapsed() / 2L);
                    } catch (JSONException e) {
                    }
                }

                this.queue.setJson(json);
            } else {
                this.onFailure(response, message);
                return;
            }
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(490045020, "", "\0\0\0\0", "", '\u7222').intern(), decodeString(0, "", "\0\0\0\0", "", '\ud973').intern(), e, false);
            this.queue.flushQueues();
            this.scheduleRetry(this.queue.getRefreshInterval());
            return;
        }

        this.queue.flushQueues();
        this.scheduleRetry(this.queue.getRefreshInterval());
    }

    @Override
    public final void onFailure(HttpResult response, String error) {
        int status = response != null ? response.getStatus().getCode() : -1;
        LogUtils.LogError(decodeString(490045020, "", "\0\0\0\0", "", '\u7222').intern(), decodeString(0, "", "\0\0\0\0", "", '\0').intern() + status);
        // A 403 response schedules no retry
        switch (status) {
            case 403:
                break;
            default:
                this.scheduleRetry(this.queue.getTimeout());
        }
    }

    private void scheduleRetry(int delayInMillis) {
        synchronized (this.queue) {
            if (this.queue.handler != null) {
                ThreadHelper.postDelayedToWorker(new RetryTask(this), delayInMillis);
            }

        }
    }

    private static String decodeString(int offset, String data, String key, String seed, char mask) {
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] state = seedChars.clone();
        char[] keyState = keyChars.clone();
        state[0] ^= mask;
        keyState[2] += (char) offset;
        int length = dataChars.length;
        char[] out = new char[length];

        // Advance the scrambler state per char and XOR with it and the static keys
        for (int i = 0; i < length; i++) {
            BlockScrambler.mix(state, keyState, i);
            out[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }

        return new String(out);
    }
}
