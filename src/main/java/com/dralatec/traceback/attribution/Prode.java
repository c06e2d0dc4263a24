package com.dralatec.traceback.attribution;

/**
 * The build-flag holder: whether the attribution and ad SDK classes are linked directly
 * (class literals, AnalyticsTracker.SdkTracker, SdkProvider.getSdkClass) rather than looked up by name.
 */
public final class Prode {
    private static final boolean ENABLED = true;
    private static final boolean DIRECT_REFERENCES = true;

    private Prode() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static boolean useDirectReferences() {
        return DIRECT_REFERENCES;
    }
}
