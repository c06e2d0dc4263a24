package com.dralatec.traceback.attribution;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

final class TimestampSynchronizer {
	private static char[] encodedChars = {};
	private static long decodeKey = 3014408689832847673L;

	/*
	 * Adjusted timestamps are saved here under the object's id.
	 */
	private ExpiringCache store;
	private int sourceId;
	private long requestTime;
	private long responseTime;
	private long roundTripOffset;
	private long clockOffset;
	private Boolean usesServerTime = null;


	TimestampSynchronizer(Context ctx, int sourceId) {
		store = new ExpiringCache(ctx);
		this.sourceId = sourceId;
	}

	/*
	 * Take the request, response and server times from the given record and
	 * derive the offsets used to move timestamps onto this device's clock.
	 */
	final void applyRecord(final EventSettings data) {
		long serverTime = data.getServerTime();

		if (serverTime == 0L) {
			// Without a server time the response time is used in its place.
			usesServerTime = Boolean.FALSE;
			serverTime = (data.getResponseTime());

			ErrorReporter.logError(decodeString('\ud4cb', 0, 28).intern(),
					decodeString('\u3cc8', 28, 33).intern(), null, false);
		} else {
			usesServerTime = Boolean.TRUE;
		}

		requestTime = (data.getRequestTime());
		responseTime = (data.getResponseTime());
		roundTripOffset = (serverTime - requestTime);
		clockOffset = (serverTime - responseTime);
	}

	/*
	 * Shift the timestamps of the given object onto this device's clock and
	 * mark the object with the offset that was applied.
	 *
	 * @param json object that needs adjustment
	 * @return True once the object was adjusted or a JSON write failed; false if it
	 * was adjusted before, no record was applied yet, or an error occurred
	 */
	final boolean adjustTimestamps(JSONObject json) {
		/*
		 * Either offset key means the object has already been adjusted.
		 */
		if (json.has(decodeString('\0', 91, 3).intern())
				|| json.has(decodeString('\0', 97, 3).intern())) {
			return false;
		}

		/*
		 * Never adjust any timestamps if we don't know the system they use.
		 */
		if (usesServerTime == null) {
			return false;
		}

		try {
			final boolean thisRequest = !((json.optInt(decodeString('\0', 86, 3).intern(), 1) != sourceId)
					&& (Math.abs((responseTime - requestTime)
							- (json.optLong(decodeString('\u0d1e', 94, 3).intern())
									- json.optLong(decodeString('\0', 89, 2).intern()))) > 10L));
			long newTimestamp;
			/*
			 * Objects from this request only need the round trip offset,
			 * all others get the clock offset.
			 */
			if (thisRequest) {
				newTimestamp = (json.optLong(decodeString('\0', 89, 2).intern()) + roundTripOffset);
				json.put(decodeString('\0', 91, 3).intern(), roundTripOffset);
			} else {
				newTimestamp = (json.optLong(decodeString('\u0d1e', 94, 3).intern()) + clockOffset);
				json.put(decodeString('\0', 97, 3).intern(), clockOffset);
			}

			json.put(JsonKeys.TIMESTAMP, newTimestamp);

			if (!usesServerTime) {
				json.put(decodeString('\0', 100, 3).intern(), false);
			}

			if (json.has(decodeString('\u41e7', 103, 3).intern())) {
				long trueOutput;
				if (thisRequest) {
					trueOutput = json.optLong(decodeString('\u268f', 106, 3).intern())
							+ roundTripOffset;
				} else {
					trueOutput = json.optLong(decodeString('\u41e7', 103, 3).intern())
							+ clockOffset;
				}
				try {
					json.put(decodeString('\u41e7', 103, 3).intern(),
							trueOutput);
				} catch (JSONException ignored) {
					// The old value is kept when it cannot be replaced.
				}
			}

			/*
			 * A nested object may carry one more timestamp; only positive values
			 * are shifted.
			 */
			final JSONObject cd =
					json.optJSONObject(decodeString('\0', 109, 9).intern());

			if (cd != null) {
				try {
					Long adjusted = null;
					if (thisRequest) {
						final long oldValue = cd.optLong(decodeString('\0', 118, 1).intern());
						if (oldValue > 0L) {
							adjusted = oldValue + roundTripOffset;
						}
					} else {
						final long oldValue = cd.optLong(decodeString('\ub5c7', 119, 1).intern());
						if (oldValue > 0L) {
							adjusted = oldValue + clockOffset;
						}
					}
					if (adjusted != null) {
						cd.put(decodeString('\ub5c7', 119, 1).intern(), adjusted);
					}
				} catch (JSONException ignored) {
					// A failed nested write does not stop the rest of the processing.
				}
			}

			if (!json.has(JsonKeys.CACHE_FLAG)) {
				return true;
			}
			/*
			 * Save the adjusted timestamp under the object's id and drop the flag
			 * that asked for it.
			 */
			final String cacheId = json.optString(JsonKeys.CACHE_ID);
			store.refresh(cacheId, newTimestamp);
			json.remove(JsonKeys.CACHE_FLAG);
			return true;
		} catch (JSONException ignored) {
			return true;
		} catch (Exception e) {
			ErrorReporter.logError(decodeString('\ud4cb', 0, 28).intern(),
					decodeString('\u5051', 61, 25).intern(), e, false);

			return false;
		}
	}

	private static String decodeString(char key, int offset, int length) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
		}
		return new String(chars);
	}
}
