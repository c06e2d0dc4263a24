package com.dralatec.traceback.attribution;

/**
 * Holds the ad event keys that AdTracker reads and writes.
 * Each value is taken from its own name; LocalEventConsts.EVENT_KEY_* reuse these values where a connector fills them.
 */
public final class EventKeys {
    private EventKeys() {
    }

    /**
     * These strings are the keys themselves. Renaming a constant keeps its key, but changing a
     * string changes the key AdTracker reads and writes, and every LocalEventConsts key that
     * reuses it.
     */
    public static final String PLACEMENT = "placement";
    public static final String AUTO = "auto";
    public static final String AUTO_CLICK = "auto_click";
    public static final String ELAPSED_TIME = "elapsed_time";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_UNIT = "ad_unit";
    public static final String TIMESTAMP = "timestamp";
    public static final String SKIP_DISPLAY = "skip_display";
    public static final String PROXY = "proxy";
    public static final String DESTINATION = "destination";
    public static final String TARGET_PACKAGE = "target_package";
    public static final String ADVERTISER_ID = "advertiser_id";
    public static final String ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String FIRST_SEEN = "first_seen";
    public static final String PRIMARY_SOURCE = "primary_source";
    public static final String SECONDARY_SOURCE = "secondary_source";
}
