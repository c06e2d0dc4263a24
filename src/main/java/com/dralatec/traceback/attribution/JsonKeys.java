package com.dralatec.traceback.attribution;

/*
 * The JSON key constants class. These are missing code, not
 * hidden strings: each value is taken from its own name.
 */
public final class JsonKeys {
    public static final String TIMESTAMP = "timestamp";
    public static final String CACHE_FLAG = "cache_flag";
    public static final String CACHE_ID = "cache_id";
    public static final String KEY = "key";
    public static final String IDS = "ids";
}
