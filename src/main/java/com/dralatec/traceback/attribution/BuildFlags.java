package com.dralatec.traceback.attribution;

/**
 * The build-flag holder: whether the attribution and ad SDK classes are linked directly
 * (class literals, AnalyticsTracker.SdkTracker, SdkProvider.getSdkClass) rather than looked up by name.
 */
public final class BuildFlags {
    /**
     * Both are compile-time true, so every check through these getters takes the enabled,
     * direct-reference path.
     */
    private static final boolean ENABLED = true;
    private static final boolean DIRECT_REFERENCES = true;

    private BuildFlags() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static boolean useDirectReferences() {
        return DIRECT_REFERENCES;
    }
}
