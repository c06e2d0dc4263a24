package com.dralatec.traceback.attribution;

/*
 * JSON keys of the event entries (timestamps and cache marks) and of ad event data (key, ids).
 */
public final class JsonKeys {
    /**
     * These are compile-time constants, so other classes inline the values, and a change needs
     * them recompiled.
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String CACHE_FLAG = "cache_flag";
    public static final String CACHE_ID = "cache_id";
    public static final String KEY = "key";
    public static final String IDS = "ids";
}
