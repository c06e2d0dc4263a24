/*
 * Finds out which attribution libraries are present, asks one handler per library plus a
 * preference-based handler for attribution data, and sends each result on for a check against a
 * stored hash. The constructor builds the EventSender, and init must run afterwards: it tests each
 * library through the abstract class hooks, registers handlers in a fixed order and then calls
 * fetch on all of them. Each result reaches a TrackerCallback, which reads the stored hash through
 * the shared sender. It queues a payload on the shared EventManager unless the stored value equals
 * the new hash. SdkTracker answers the hooks with linked classes, while ReflectionTracker looks
 * them up by name.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsTracker {

	/**
	 * Filled by init in library order with PreferenceSyncer appended last. init never clears the
	 * list, so calling it twice registers and fetches a second set of handlers.
	 */
	private List<SyncAction> handlers;
	/**
	 * Package-visible so TrackerCallback can read and write stored hashes through this same
	 * instance.
	 */
	EventSender sender;
	/**
	 * Also package-visible; TrackerCallback queues finished payloads through it.
	 */
	EventManager eventManager;

	public AnalyticsTracker(Context context, EventManager eventManager) {
		handlers = new ArrayList<>();
		sender = new EventSender(context, decrypt(0, 27, '\0').intern(), decrypt(27, 26, '\ub4fb').intern());
		this.eventManager = eventManager;
	}

	/**
	 * A library's handler is registered only when its has* check returns true. The fetch loop
	 * starts only after every handler is in the list.
	 */
	public final void init(final Context context) {
		try {
			if (hasAppsFlyer()) {
				handlers.add(new AppsFlyerReporter());
			}
			if (hasAdjust()) {
				handlers.add(new AdjustReporter());
			}
			if (hasKochava()) {
				handlers.add(AttributionInjector.create());
			}
			if (hasSingular()) {
				handlers.add(new SingularAttribution());
			}
			if (hasTenjin()) {
				handlers.add(new TenjinReporter());
			}
			if (hasYandex()) {
				handlers.add(new YandexIdLoader());
			}

			// Added without any check, so after init completes at least this handler is present
			// and fetched.
			handlers.add(new PreferenceSyncer());

			// Each handler gets a fresh callback. The callback turns its result into a lookup of
			// the stored hash under a key made of a fixed prefix plus the event name.
			for (SyncAction handler : handlers) {
				handler.fetch(context, new ResultCallback() {
					@Override
					public final void onResult(String eventName, Map<String, String> parameters, String campaign) {
						// A null map means the handler has nothing to report, so no lookup, store
						// or queueing happens for that result.
						if (parameters == null) {
							return;
						}
						// The hash of the parameters tells whether this event was already reported
						String hashcode = Integer.toHexString(parameters.hashCode());
						// Map.hashCode sums the entry hashes, so entry order does not affect the
						// key. toHexString prints a negative hash as eight hex digits; for
						// example, -1 becomes ffffffff.
						sender.getValueAsync(decrypt(119, 14, '\0').intern() + eventName,
								new TrackerCallback(AnalyticsTracker.this, hashcode, eventName, parameters, campaign));
					}
				});
			}
		} catch (Throwable e) {
			// A Throwable from any check, constructor or fetch call lands here, so handlers after
			// the failing one are neither registered nor fetched.
			ErrorReporter.logEvent(decrypt(53, 25, '\u6333').intern(), decrypt(78, 30, '\0').intern(), decrypt(108, 11, '\ud2a3').intern(), e, null);
		}
	}

	/**
	 * Passes the attribution object to AppsFlyerReporter only when the AppsFlyer hook succeeds.
	 * Failures are logged, not thrown to the caller.
	 */
	public final void onEvent(Context context, JSONObject attribution) {
		try {
			if (hasAppsFlyer()) {
				AppsFlyerReporter.addAppsFlyerUid(context, attribution);
			}
		} catch (Throwable e) {
			ErrorReporter.logEvent(decrypt(53, 25, '\u6333').intern(), decrypt(133, 26, '\uf00d').intern(), decrypt(159, 9, '\u465b').intern(), e, null);
		}
	}

	/**
	 * Builds a three-key object of event name, nested parameters and campaign. A failing put is
	 * logged and the partly filled object is still returned. With org.json, putting a null
	 * campaign removes that key rather than storing null.
	 */
	static JSONObject buildPayload(String eventName, Map<String, String> parameters, String campaign) {
		JSONObject payload = new JSONObject();
		try {
			payload.put(decrypt(168, 3, '\0').intern(), eventName);
			payload.put(decrypt(171, 3, '\ubde5').intern(), new JSONObject(parameters));
			payload.put(decrypt(174, 4, '\0').intern(), campaign);
		} catch (JSONException e) {
			LogUtils.LogError(decrypt(53, 25, '\u6333').intern(), decrypt(178, 30, '\0').intern(), e);
		}
		return payload;
	}

	/**
	 * Presence depends only on whether the hook returns without throwing. Catching Throwable makes
	 * NoClassDefFoundError count as absent too. The other five has* methods follow the same
	 * pattern.
	 */
	private boolean hasAppsFlyer() {
		try {
			appsFlyerClass();
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(208, 23, '\u486d').intern());
			return true;
		} catch (Throwable e) {
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(231, 28, '\0').intern());
			return false;
		}
	}

	private boolean hasAdjust() {
		try {
			adjustClass();
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(259, 20, '\0').intern());
			return true;
		} catch (Throwable e) {
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(279, 25, '\0').intern());
			return false;
		}
	}

	private boolean hasKochava() {
		try {
			kochavaClass();
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(304, 21, '\u91ec').intern());
			return true;
		} catch (Throwable e) {
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(325, 26, '\0').intern());
			return false;
		}
	}

	private boolean hasSingular() {
		try {
			singularClass();
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(351, 22, '\0').intern());
			return true;
		} catch (Throwable e) {
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(373, 27, '\ua6c9').intern());
			return false;
		}
	}

	private boolean hasTenjin() {
		try {
			tenjinClass();
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(400, 20, '\ue3de').intern());
			return true;
		} catch (Throwable e) {
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(420, 25, '\u5a09').intern());
			return false;
		}
	}

	private boolean hasYandex() {
		try {
			yandexClass();
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(445, 24, '\0').intern());
			return true;
		} catch (Throwable e) {
			LogUtils.LogDebug(decrypt(53, 25, '\u6333').intern(), decrypt(469, 29, '\ub40d').intern());
			return false;
		}
	}

	/**
	 * Each hook either returns the library's entry class or throws. The has* checks ignore the
	 * returned value itself.
	 */
	protected abstract Class yandexClass() throws ClassNotFoundException;

	protected abstract Class tenjinClass() throws ClassNotFoundException;

	protected abstract Class singularClass() throws ClassNotFoundException;

	protected abstract Class kochavaClass() throws ClassNotFoundException;

	protected abstract Class adjustClass() throws ClassNotFoundException;

	protected abstract Class appsFlyerClass() throws ClassNotFoundException;

	private static char[] chars = {};
	private static long seed = -3578101709918820220L;
	/**
	 * cursor and slot are rewritten on every decrypt call, but the decoded text does not depend on
	 * them.
	 */
	static int cursor = 0;
	static int slot = 1;

	// Decodes a string from the character table with a position-dependent XOR key.
	private static String decrypt(int offset, int length, char key) {
		int n = slot + 73;
		cursor = n % 128;
		char[] decoded = new char[length];
		for (int index = 0; ; ) {
			switch (index < length ? 1 : 0) {
				case 1:
					int n2 = slot + 103;
					cursor = n2 % 128;
					// Each output character XORs the table character at offset+index with
					// index*seed and with key. At index 0 the product is 0, so only the key
					// applies.
					decoded[index] = (char) ((int) ((long) (chars[offset + index]) ^ (index * seed) ^ (int) key));
					++index;
					break;
				default:
					String result = new String(decoded);
					int n3 = cursor + 71;
					slot = n3 % 128;
					return result;
			}
		}
	}

	/**
	 * Resolves each library with Class.forName, so the libraries need not be linked. A missing
	 * class throws ClassNotFoundException and its has* check returns false.
	 */
	static class ReflectionTracker extends AnalyticsTracker {
		private static int cursor = 0;
		private static int slot = 1;
		private static int shiftAmount = 50;
		private static char[] chars = new char[]{};
		private static boolean useCharArray = true;
		private static boolean useByteArray = true;

		public ReflectionTracker(Context context, EventManager eventManager) {
			super(context, eventManager);
		}

		@Override
		protected Class appsFlyerClass() throws ClassNotFoundException {
			int n = cursor + 117;
			slot = n % 128;
			// The parity of n picks which of two offsets into the name table is decoded.
			return Class.forName(n % 2 == 0 ? decrypt(null, null, 119, "").intern() : decrypt(null, null, 127, "").intern());
		}

		@Override
		protected Class adjustClass() throws ClassNotFoundException {
			int n = slot + 73;
			cursor = n % 128;

			Class result = Class.forName(decrypt(null, null, 127, "").intern());
			int n2 = cursor + 55;
			slot = n2 % 128;
			switch (n2 % 2 == 0 ? 57 : 43) {
				case 43:
				default:
					return result;
				case 57:
					try {
						int quotient = 35 / 0;
						return result;
					} catch (Throwable e) {
						throw e;
					}
			}
		}

		@Override
		protected Class kochavaClass() throws ClassNotFoundException {
			int n = slot + 19;
			cursor = n % 128;

			Class result = Class.forName(decrypt(null, null, 127, "").intern());
			int n2 = slot + 17;
			cursor = n2 % 128;
			return result;
		}

		@Override
		protected Class singularClass() throws ClassNotFoundException {
			int n = slot + 87;
			cursor = n % 128;
			return Class.forName(n % 2 != 0 ? decrypt(null, null, 66, "").intern() : decrypt(null, null, 127, "").intern());
		}

		@Override
		protected Class tenjinClass() throws ClassNotFoundException {
			int n = slot + 89;
			cursor = n % 128;
			return Class.forName(n % 2 != 0 ? decrypt(null, null, 28, "").intern() : decrypt(null, null, 127, "").intern());
		}

		@Override
		protected Class yandexClass() throws ClassNotFoundException {
			int n = cursor + 15;
			slot = n % 128;

			Class result = Class.forName(decrypt(null, null, 127, "").intern());
			int n2 = slot + 15;
			cursor = n2 % 128;
			switch (n2 % 2 != 0 ? 0 : 1) {
				case 0:
					try {
						int length = ((Object[]) null).length;
					} catch (Throwable e) {
						throw e;
					}
				case 1:
				default:
					return result;
			}
		}

		// Decodes a string by reading table characters for the input in reverse order.
		private static String decrypt(String text, int[] codes, int offset, String data) {
			try {
				int index = 0;
				byte[] bytes = data != null ? data.getBytes("") : null;
				char[] textChars = text != null ? text.toCharArray() : null;
				char[] table = chars;
				int shift = shiftAmount;
				// With useByteArray set, position p reads the byte at length-1-p, adds offset to
				// index the table and subtracts shift. The output is therefore the input reversed
				// through the table, and the method returns here.
				if (useByteArray) {
					int length = bytes.length;
					char[] decoded = new char[length];
					int position = 0;
					while (true) {
						switch (position < length ? 1 : 0) {
							case 0:
								return new String(decoded);
							default:
								decoded[position] = (char) (table[bytes[length - 1 - position] + offset] - shift);
								++position;
								break;
						}
					}
				}

				// When the byte path is off, text is read if useCharArray is set and codes
				// otherwise. Both of those paths subtract offset instead of adding it.
				switch (useCharArray ? 1 : 0) {
					case 1: {
						int n = slot + 61;
						cursor = n % 128;
						int length = textChars.length;
						char[] decoded = new char[length];
						int n2 = cursor + 47;
						slot = n2 % 128;

						while (true) {
							switch (index < length ? 90 : 13) {
								case 13: {
									String result = new String(decoded);
									int n3 = cursor + 125;
									slot = n3 % 128;
									return result;
								}
								default: {
									decoded[index] = (char) (table[textChars[length - 1 - index] - offset] - shift);
									++index;
									int n3 = cursor + 91;
									slot = n3 % 128;
									break;
								}
							}
						}
					}
					default: {
						int length = codes.length;
						char[] decoded = new char[length];

						while (true) {
							switch (index < length ? 8 : 66) {
								case 8:
									decoded[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
									++index;
									break;
								default:
									return new String(decoded);
							}
						}
					}
				}
			} catch (Throwable e) {
				// Checked exceptions such as UnsupportedEncodingException pass out unchanged
				// through rethrow, without a throws clause.
				throw rethrow(e);
			}
		}

		/**
		 * The cast to the inferred type lets a checked Throwable escape. The RuntimeException
		 * return type is never produced and only lets callers write throw rethrow(e).
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	/**
	 * Returns the linked classes directly. If one of them is absent at run time, the resulting
	 * NoClassDefFoundError is caught by the matching has* check.
	 */
	static final class SdkTracker extends ReflectionTracker {
		public SdkTracker(Context context, EventManager eventManager) {
			super(context, eventManager);
		}

		@Override
		protected final Class appsFlyerClass() throws ClassNotFoundException {
			return AppsFlyerLib.class;
		}

		@Override
		protected final Class adjustClass() throws ClassNotFoundException {
			return Adjust.class;
		}

		@Override
		protected final Class kochavaClass() throws ClassNotFoundException {
			return Tracker.class;
		}

		@Override
		protected final Class singularClass() throws ClassNotFoundException {
			return Singular.class;
		}

		@Override
		protected final Class tenjinClass() throws ClassNotFoundException {
			return TenjinSDK.class;
		}

		@Override
		protected final Class yandexClass() throws ClassNotFoundException {
			return YandexMetrica.class;
		}

	}
}
