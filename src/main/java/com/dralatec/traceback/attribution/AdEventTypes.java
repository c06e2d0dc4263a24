/*
 * Declares the string constants that name ad event types, so that senders and checks share one
 * spelling instead of repeating literals.
 */
package com.dralatec.traceback.attribution;

/**
 * Holds the ad event types that AbstractAdConnector.sendEvent tests.
 * Each value is taken from its own name; LocalEventConsts.EVENT_* reuse these values.
 */
public final class AdEventTypes {
    /**
     * Private and empty, so the class only holds constants and is never instantiated.
     */
    private AdEventTypes() {
    }

    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it; after changing a value, rebuild those classes too, or they keep the old string.
     */
    public static final String AD_RESTART_TIMER = "ad_restart_timer";
    public static final String AD_LOADED = "ad_loaded";
    public static final String AD_REQUESTED = "ad_requested";
    public static final String AD_STARTED = "ad_started";
    public static final String AD_PING = "ad_ping";
    public static final String AD_EVENT = "ad_event";
    public static final String AD_BANNER = "ad_banner";
    /**
     * AD_CLICK, AD_CLICKED and AD_TAPPED are three distinct strings, so none of them stands in for
     * another.
     */
    public static final String AD_CLICK = "ad_click";
    public static final String AD_CLOSE = "ad_close";
    public static final String AD_FINISHED = "ad_finished";
    public static final String AD_VIDEO = "ad_video";
    public static final String AD_ERROR = "ad_error";
    public static final String AD_DISPLAYED = "ad_displayed";
    public static final String AD_DISMISSED = "ad_dismissed";
    public static final String AD_COUNTED = "ad_counted";
    public static final String AD_SKIPPED = "ad_skipped";
    public static final String AD_EXTRA_A = "ad_extra_a";
    public static final String AD_WATCHED = "ad_watched";
    public static final String AD_EXTRA_B = "ad_extra_b";
    public static final String AD_MUTED = "ad_muted";
    public static final String AD_UNMUTED = "ad_unmuted";
    public static final String AD_EXPIRED = "ad_expired";
    public static final String AD_EXTRA_C = "ad_extra_c";
    public static final String AD_REFRESHED = "ad_refreshed";
    public static final String AD_COMPLETED = "ad_completed";
    public static final String AD_CLICKED = "ad_clicked";
    /**
     * This value begins with the value of AD_DISMISSED, so a prefix test on AD_DISMISSED would
     * match it as well.
     */
    public static final String AD_DISMISSED_LATER = "ad_dismissed_later";
    public static final String AD_TAPPED = "ad_tapped";
    public static final String AD_DETECTED = "ad_detected";
    public static final String AD_DEEPLINK_DETECTED = "ad_deeplink_detected";
}
