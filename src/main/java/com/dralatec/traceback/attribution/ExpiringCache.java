package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpiringCache {

    // The key table has to be ready before the string constants below are decoded
    static {
        initKeys();
    }

	static final long ttlMillis = TimeUnit.DAYS.toMillis(30);

    private final static String LOG_TAG = decodeString(75, 24, '\0').intern();
    private final static String PREFIX_KEY = decodeString(188, 19, '\u4ffa').intern();

	public interface ResultCallback {
		void onLoaded(Map<String, JSONObject> validPackages);
	}

	EventSender store;
	PackageScanner packageScanner;

	public ExpiringCache(Context context) {
		packageScanner = new PackageScanner(context);
		store = new EventSender(context, decodeString(0, 30, '\u7cf2').intern(), decodeString(30, 29, '\ue740').intern());
	}

	public final void loadAll(final ResultCallback cb) {
		store.queryEntriesAsync(prefixKey(decodeString(137, 1, '\0').intern()), new EventSender.MapResultListener() {
			@Override
			public void onResult(final HashMap<String, String> map) {
				final HashMap<String, JSONObject> resultMap = new HashMap<String, JSONObject>();
				List<String> packages = new ArrayList<String>();
				for (String p : map.keySet()) {
                    packages.add(p.substring(PREFIX_KEY.length()));
				}
				packageScanner.filterInstalledPackages(packages, new PackageScanner.PackagesCallback() {
					@Override
					public void onPackagesFiltered(List<String> validPackages) {
						for (String p : validPackages) {
							String raw = map.get(prefixKey(p));
							long firstInstallTime = packageScanner.getFirstInstallTime(p);
							try {
								JSONObject eventData = new JSONObject(raw);
								if (firstInstallTime > 0) {
									long cacheTime = firstInstallTime - (eventData.getLong(decodeKeyed(1540825749, "", "", "", '\0').intern()) - ttlMillis);
                                    eventData.put(decodeKeyed(0, "", "", "", '\uf3d3').intern(), cacheTime);
								} else {
									eventData.put(decodeKeyed(2136150969, "", "", "", '\u0870').intern(), System.currentTimeMillis() - (eventData.getLong(decodeKeyed(1540825749, "", "", "", '\0').intern()) - ttlMillis));
								}
                                eventData.put(decodeKeyed(-500714373, "", "", "", '\ucb6b').intern(), getPackageScanner().getFirstInstallTime(p));
								resultMap.put(p, eventData);
							} catch (JSONException e) {
								LogUtils.LogError(decodeKeyed(0, "", "", "", '\0').intern(), decodeKeyed(689948627, "", "", "", '\0').intern() + e.getLocalizedMessage());
							}
							store.removeValue(prefixKey(p));
						}

						// Remove expired packages from cache
						for (String k : listExpiredKeys(map)) {
							store.removeValue(k);
						}

						cb.onLoaded(resultMap);
					}
				});
			}
		});
	}

    public final PackageScanner getPackageScanner(){
        return packageScanner;
    }

	public final void saveEntry(String pkg, long startTime, JSONObject jsonData) {
		JSONObject sanitizedValue = JsonHelper.copyStripped(jsonData, true);
		long endTime = startTime + ttlMillis;
		try {
            sanitizedValue.put(decodeString(59, 9, '\0').intern(), endTime);
            sanitizedValue.put(decodeString(68, 3, '\u5fd7').intern(), startTime);
            sanitizedValue.put(decodeString(71, 4, '\u4f6e').intern(), false);
		} catch (JSONException e) {
			LogUtils.LogError(LOG_TAG, decodeString(99, 38, '\0').intern() + e.getLocalizedMessage());
		}

		store.putValue(prefixKey(pkg), sanitizedValue.toString());
	}
	
	public final void refresh(String pkg, final long timestamp) {
		final String selectedKey = prefixKey(pkg);
		store.getValueAsync(selectedKey, new EventSender.StringResultListener() {
			@Override
			public void onResult(String rawJson) {
				if (rawJson != null) {
					try {
						JSONObject cachedJson = new JSONObject(rawJson);
						cachedJson.put(decodeFlagged("", new int[]{}, false).intern(), timestamp);
						cachedJson.remove(decodeFlagged("\u0001\u0001\u0001\u0001", new int[]{}, true).intern());
						store.putValueAsync(selectedKey, cachedJson.toString());
					} catch (JSONException e) {
						// silently fail...
					}
				}
			}
		});
	}

	public static String prefixKey(String key) {
        return PREFIX_KEY + key;
	}

	static List<String> listExpiredKeys(Map<String, String> entries) {
		List<String> expiredKeys = new ArrayList<String>();
		for (String k : entries.keySet()) {
			try {
				JSONObject entry = new JSONObject(entries.get(k));
                if (System.currentTimeMillis() > entry.optLong(decodeString(59, 9, '\0').intern())) {
					expiredKeys.add(k);
				}
			} catch (JSONException e) {
				LogUtils.LogError(LOG_TAG, decodeString(138, 50, '\0').intern() + e.getLocalizedMessage());
			}
		}
		return expiredKeys;
	}

    private static char[] keyTable;

    private static long salt;

    // Decodes a slice of the key table, xor-ing each char with its index times the salt and the mask
    static String decodeString(int i, int len, char c) {
        char[] chars = new char[len];
        for (int index = 0; index < len; index++) {
            chars[index] = (char) (int) (keyTable[i + index] ^ index * salt ^ c);
        }
        return new String(chars);
    }

    static void initKeys() {
        keyTable = new char[]{};
        salt = -1626326897260882771L;
    }

    private static long mixSalt = 5067122698877528217L;

    private static int mixOffset = 0;

    private static char mixMask = '\0';

    // Decodes data by xor-ing it with a key stream derived from the two key strings
    private static String decodeKeyed(int seed, String data, String secondKey, String firstKey, char mask) {
        char[] firstKeyChars = firstKey != null ? firstKey.toCharArray() : null;
        char[] secondKeyChars = secondKey != null ? secondKey.toCharArray() : null;
        char[] input = data != null ? data.toCharArray() : null;
        char[] firstState = firstKeyChars.clone();
        char[] secondState = secondKeyChars.clone();
        firstState[0] ^= mask;
        secondState[2] += (char) seed;
        int length = input.length;
        char[] output = new char[length];
        for (int index = 0; index < length; index++) {
            BlockScrambler.mix(firstState, secondState, index);
            output[index] = (char) (int) (input[index] ^ firstState[(index + 3) % 4] ^ mixSalt ^ mixOffset ^ mixMask);
        }
        return new String(output);
    }

    private static char[] bitTable = {};

    // Decodes a slice of the bit table: params hold offset, length, shift and rotation
    private static String decodeFlagged(String flags, int[] params, boolean reverse) {
        byte[] bits = flags != null ? flags.getBytes(Charset.forName("ISO-8859-1")) : null;
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] source = new char[length];
        System.arraycopy(bitTable, offset, source, 0, length);
        char[] decoded;
        if (bits != null) {
            decoded = new char[length];
            char previous = '\0';
            for (int index = 0; index < length; index++) {
                if (bits[index] == 1) {
                    decoded[index] = (char) ((source[index] << 1) + 1 - previous);
                } else {
                    decoded[index] = (char) ((source[index] << 1) - previous);
                }
                previous = decoded[index];
            }
        } else {
            decoded = source;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = decoded[length - index - 1];
            }
        } else {
            result = decoded;
        }
        if (shift > 0) {
            for (int index = 0; index < length; index++) {
                result[index] -= params[2];
            }
        }
        return new String(result);
    }
}
