/*
 * Gets the stored hash for one event from EventSender and decides whether the event counts as new.
 * When the stored value is empty or differs from the hash computed in AnalyticsTracker.init, it
 * stores the new hash under a key made of a prefix and the event name. It then queues a payload
 * from AnalyticsTracker.buildPayload on the tracker's EventManager. A matching stored hash ends
 * the call with nothing written. It uses the tracker's package-visible sender and eventManager
 * fields, so it has to stay in the same package.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import java.util.Map;

final class TrackerCallback implements EventSender.StringResultListener {
	/**
	 * These values are captured when the lookup starts, so each callback handles exactly one
	 * event.
	 */
	private AnalyticsTracker tracker;
	private String hash;
	private String eventName;
	private Map params;
	private String source;

	TrackerCallback(AnalyticsTracker tracker, String hash, String eventName, Map params, String source) {
		this.tracker = tracker;
		this.hash = hash;
		this.eventName = eventName;
		this.params = params;
		this.source = source;
	}
	private static int cursor = 0;
	private static int slot = 1;
	@Override
	public final void onResult(String result) {
		// TextUtils.isEmpty treats null as empty, so an event with no stored hash falls through to
		// store and queue.
		if (!TextUtils.isEmpty(result)) {
			int n = cursor + 63;
			slot = n % 128;

			// The stored hash matches, so this event was already reported
			if (result.equals(hash)) {
				return;
			}
		}
		// Storing the hash under the event key is what makes a later result with the same
		// parameters return early. If the parameters change, so does the hash; the stored value
		// then no longer matches, and the event is queued again.
		tracker.sender.putValueAsync(new StringBuilder().append(decrypt(null, null, 127, "").intern()).append(eventName).toString(), hash);
		// The payload carries the original parameter map and uses source as its campaign value.
		tracker.eventManager.queueEvent(decrypt(null, null, 127, "").intern(), AnalyticsTracker.buildPayload(eventName, params, source));
		int n2 = slot + 123;
		cursor = n2 % 128;
	}
	private static char[] chars = {};
	private static int seed = 271;
	private static boolean useTextPath = true;
	private static boolean useByteArray = true;

	// Decodes a string by reading table characters for the input in reverse order.
	private static String decrypt(String text, int[] codes, int offset, String data) {
        try {
            int index = 0;
            byte[] bytes = data != null ? data.getBytes("") : null;
            char[] textChars = text != null ? text.toCharArray() : null;
            char[] table = chars;
            int shift = seed;
            String result;
            // The byte path covers the whole input, reversed through the table with offset added
            // and seed subtracted. Text and codes are read only when useByteArray is false.
            if (useByteArray) {
                int length = bytes.length;
                char[] decoded = new char[length];

                for (; index < length; index++) {
                    decoded[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                }

                result = new String(decoded);
            } else {
                if (useTextPath) {
                    int length = textChars.length;
                    char[] decoded = new char[length];
                    int position = 0;
                    while (position < length) {
                        int n = slot + 97;
                        cursor = n % 128;
                        if (n % 2 != 0) {
                            decoded[position] = (char) (table[textChars[length - 1 << position] + offset] % shift);
                            position += 101;
                            continue;
                        }
                        decoded[position] = (char) (table[textChars[length - 1 - position] - offset] - shift);
                        position++;
                    }
                    String textResult = new String(decoded);
                    int n2 = slot + 89;
                    cursor = n2 % 128;
                    switch (n2 % 2 != 0 ? 0 : 1) {
                        case 1:
                            return textResult;
                        default:
                            try {
                                int nullLength = ((Object[]) null).length;
                                return textResult;
                            } catch (Throwable throwable) {
                                throw throwable;
                            }
                    }
                }

                // Codes are read only when neither the byte path nor the text path applies. Each
                // entry is read from the end, offset is subtracted to index the table, and seed is
                // subtracted from the character.
                int length = codes.length;
                char[] decoded = new char[length];
                for (; index < length; index++) {
                    int n = slot + 119;
                    cursor = n % 128;
                    decoded[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                }

                result = new String(decoded);
            }
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }

    }

    /**
     * The unchecked cast lets a checked Throwable leave decrypt without a throws clause. The
     * declared return type only allows the throw rethrow(th) form.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
