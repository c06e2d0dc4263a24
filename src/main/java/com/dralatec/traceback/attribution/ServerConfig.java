package com.dralatec.traceback.attribution;

public final class ServerConfig {
	private static String emptyValue;

	/**
	 * Instance initializers run after the static block, so the keys are already set when these
	 * fields decode.
	 */
	private String prefix = decodeChars("").intern();
	private String suffix = decodeChars("").intern();
	private String body = decodeChars("").intern();

	static {
		// initKeys must run before the first decodeChars call, because decoding reads the four
		// keys.
		initKeys();
		emptyValue = decodeChars("")
				.intern();
	}

	public static String getEmpty() {
		return ServerConfig.emptyValue;
	}

	public final String withPrefix(String value) {
		StringBuilder sb = new StringBuilder();
		// A null prefix or value becomes an empty string, so "null" never appears in the result.
		String prefixPart  = (prefix != null) ? prefix : "";
		String separator = decodeChars("").intern();
		String valuePart = ((value != null) ? value : "");
		return sb.append(prefixPart).append(separator).append(valuePart).toString();
	}

	public final String getPrefix() {
		return prefix;
	}

	public final String getSuffix() {
		return suffix;
	}

	public final void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public final void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public final String getBody() {
		return body;
	}

	// The base URL: the prefix that withPrefix puts before every path.
	public final String getBaseUrl() {
		return prefix;
	}

	// The secret of the key-value store.
	public final String getKey() {
		return suffix;
	}

	// The name reported in the start-up log.
	public final String getName() {
		return body;
	}

	private static char keyA;
	private static char keyB;
	private static char keyC;
	private static char keyD;

	/*
	 * Decodes the input two chars at a time; the first decoded char holds
	 * the length of the result.
	 */
	private static String decodeChars(String input) {
		char[] a = (input != null)?input.toCharArray():null;
		// The input length must be even, because each step reads a pair of chars.
		char[] output = new char[a.length];
		char x[] = new char[2];
		int offs = 0;

		while(offs < a.length) {
			x[0] = a[offs];
			x[1] = a[offs + 1];
			TeaCipher.decrypt(x, keyD, keyC, keyA, keyB);
			output[offs] = x[0];
			output[offs + 1] = x[1];
			offs += 2;
		}
		// output[0] is the length, e.g. 5 returns output chars 1 to 5, so it must be less than the
		// input length.
		int contentLength = output[0];
		return new String(output, 1, contentLength);
	}

	static void initKeys(){
		keyB = (char)29661;
		keyC = (char)56464;
		keyA = (char)53955;
		keyD = (char)64692;
	}
}
