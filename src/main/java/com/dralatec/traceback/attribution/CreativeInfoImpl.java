/*
 * Collects the URLs of one ad creative into separate lists by kind (source, destination, final,
 * image, end card image, icon, video), along with an optional creative type, and turns them into a
 * JSONObject. Every add method drops null or empty strings and duplicates, and keeps the order in
 * which URLs arrived. toJSONObject writes a key only for a set type or a non-empty list, and takes
 * its key names from StringDecoder constants. A static block sets up the state that decode reads,
 * then derives the log tag used when building the JSON fails.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ICreativeInfo;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreativeInfoImpl implements ICreativeInfo {

	/**
	 * Shared decoder state: written only by initDecoder and read by decode.
	 */
	private static int decodeKey;
	private static boolean useBytes;
	private static boolean useChars;
	private static char[] charTable;

	private Advertising.CreativeType creativeType;
	/**
	 * Each list holds distinct, non-empty strings in insertion order. For example, adding "a",
	 * "b", "a" gives [a, b].
	 */
	private List<String> sourceUrls = new ArrayList<>();
	private List<String> destUrls = new ArrayList<>();
	private List<String> finalUrls = new ArrayList<>();
	private List<String> imageUrls = new ArrayList<>();
	private List<String> endCardImageUrls = new ArrayList<>();
	private List<String> iconUrls = new ArrayList<>();
	private List<String> videoUrls = new ArrayList<>();
	

	private static final String logTag;

	static {
		// initDecoder must run before decode, because decode reads charTable, decodeKey and both
		// flags.
		initDecoder();
		logTag = decode(null, null, 127, "").intern();
	}


	@Override
	public void addSourceUrl(String url) {
		// contains is a linear scan, so adding n URLs one at a time costs O(n²) comparisons.
		if (sourceUrls != null && !TextUtils.isEmpty(url) && !sourceUrls.contains(url)) {
			sourceUrls.add(url);
		}
	}

	@Override
	public void addSourceUrlList(List<String> urlList) {
		addUniqueUrls(urlList, sourceUrls);
	}

	@Override
	public void addDestUrl(String url) {
		if (destUrls != null && !TextUtils.isEmpty(url) && !destUrls.contains(url)) {
			destUrls.add(url);
		}
	}

	@Override
	public void addDestUrlList(List<String> urlList) {
		addUniqueUrls(urlList, destUrls);
	}

	@Override
	public void addFinalUrl(String url) {
		if (finalUrls != null && !TextUtils.isEmpty(url) && !finalUrls.contains(url)) {
			finalUrls.add(url);
		}
	}

	@Override
	public void addFinalUrlList(List<String> urlList) {
		addUniqueUrls(urlList, finalUrls);
	}

	@Override
	public void addImageUrl(String url) {
		if (imageUrls != null && !TextUtils.isEmpty(url) && !imageUrls.contains(url)) {
			imageUrls.add(url);
		}
	}

	@Override
	public void addImageUrlList(List<String> urlList) {
		addUniqueUrls(urlList, imageUrls);
	}

	@Override
	public void addEndCardImageUrl(String url) {
		if (endCardImageUrls != null && !TextUtils.isEmpty(url) && !endCardImageUrls.contains(url)) {
			endCardImageUrls.add(url);
		}
	}

	@Override
	public void addEndCardImageUrlList(List<String> urlList) {
		addUniqueUrls(urlList, endCardImageUrls);
	}

	@Override
	public void addIconUrl(String url) {
		if (iconUrls != null && !TextUtils.isEmpty(url) && !iconUrls.contains(url)) {
			iconUrls.add(url);
		}
	}

	@Override
	public void addIconUrlList(List<String> urlList) {
		addUniqueUrls(urlList, iconUrls);
	}

	@Override
	public void addVideoUrl(String url) {
		if (videoUrls != null && !TextUtils.isEmpty(url) && !videoUrls.contains(url)) {
			videoUrls.add(url);
		}
	}

	@Override
	public void addVideoUrlList(List<String> urlList) {
		addUniqueUrls(urlList, videoUrls);
	}

	@Override
	public void setCreativeType(Advertising.CreativeType creativeType) {
		// A null argument is ignored, so any type set earlier is kept.
		if (creativeType != null) {
			this.creativeType = creativeType;
		}
	}
	
	/**
	 * The target list grows while the loop runs, so duplicates inside srcList are dropped too. A
	 * null srcList does nothing. For example, [x, x, ""] added to an empty list gives [x].
	 */
	private static void addUniqueUrls(List<String> srcList, List<String> targetList) {
		if (srcList != null) {
			for (String url : srcList) {
				if (targetList != null && !TextUtils.isEmpty(url) && !targetList.contains(url)) {
					targetList.add(url);
				}
			}
		}
	}

	@Override
	public JSONObject toJSONObject() {
		// If nothing was added, the result is an empty object.
		JSONObject result = new JSONObject();
		try {
			if (creativeType != null) { // Creative type
				result.put(StringDecoder.decodedString066, creativeType.getValue());
			}
			// new JSONArray copies the list's elements as they are at this moment, so later adds
			// don't change the returned object.
			if (sourceUrls.size() > 0) {
				result.put(StringDecoder.decodedString035, new JSONArray(sourceUrls));
			}
			if (destUrls.size() > 0) {
				// Destination and final URLs get two keys. The first URL goes in as a single
				// value, and the whole list goes in as an array only when it has more than one
				// entry. For example, [a, b] gives key030 = a and key031 = [a, b], while [a] gives
				// only key030 = a.
				result.put(StringDecoder.decodedString030, destUrls.get(0));
				if (destUrls.size() > 1) {
					result.put(StringDecoder.decodedString031, new JSONArray(destUrls));
				}
			}
			if (finalUrls.size() > 0) {
				result.put(StringDecoder.decodedString032, finalUrls.get(0));
				if (finalUrls.size() > 1) {
					result.put(StringDecoder.decodedString033, new JSONArray(finalUrls));
				}
			}
			if (imageUrls.size() > 0) {
				result.put(StringDecoder.decodedString041, new JSONArray(imageUrls));
			}
			if (endCardImageUrls.size() > 0) {
				result.put(StringDecoder.decodedString042, new JSONArray(endCardImageUrls));
			}
			if (iconUrls.size() > 0) {
				result.put(StringDecoder.decodedString039, new JSONArray(iconUrls));
			}
			if (videoUrls.size() > 0) {
				result.put(StringDecoder.decodedString037, new JSONArray(videoUrls));
			}

		} catch (JSONException e) {
			// On failure the error is logged, and the object is returned with the keys put before
			// the failure.
			LogUtils.LogError(logTag, decode(null, null, 127, "").intern(), e);
		}
		return result;
	}

	// Decodes an obfuscated string: its code units are read in reverse order,
	// shifted by the offset and mapped through the lookup table minus the key.
	private static String decode(String chars, int[] codes, int offset, String latin1) {
		try {
			// ISO-8859-1 maps each char to exactly one byte.
			byte[] bytes = latin1 != null ? latin1.getBytes("ISO-8859-1") : null;
			char[] charCodes = chars != null ? chars.toCharArray() : null;
			char[] table = charTable;
			int key = decodeKey;
			char[] out;
			// useBytes is checked first, so it wins when both flags are set. initDecoder sets
			// both, so the byte branch runs.
			if (useBytes) {
				int length = bytes.length;
				out = new char[length];
				for (int i = 0; i < length; i++) {
					// The output is filled from the end of the input: out[0] comes from the last
					// byte.
					out[i] = (char) (table[bytes[length - 1 - i] + offset] - key);
				}
			} else if (useChars) {
				int length = charCodes.length;
				out = new char[length];
				for (int i = 0; i < length; i++) {
					out[i] = (char) (table[charCodes[length - 1 - i] - offset] - key);
				}
			} else {
				int length = codes.length;
				out = new char[length];
				for (int i = 0; i < length; i++) {
					out[i] = (char) (table[codes[length - 1 - i] - offset] - key);
				}
			}
			return new String(out);
		} catch (Throwable e) {
			// Checked exceptions from getBytes pass through rethrow without being declared or
			// wrapped.
			throw rethrow(e);
		}
	}

	/**
	 * Package-private and not guarded against repeated calls. Each call resets all four fields.
	 */
	static void initDecoder() {
		decodeKey = 39;
		charTable = new char[]{};
		useChars = true;
		useBytes = true;
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast does no check and the original throwable is thrown as it is.
		// The RuntimeException return type lets callers write throw rethrow(e), so the compiler
		// treats that branch as ending.
		throw (T) thrown;
	}

}
