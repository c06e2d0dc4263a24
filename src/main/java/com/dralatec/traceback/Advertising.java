package com.dralatec.traceback;

/** Ad type, advertiser-id type and creative type codes. */
public final class Advertising {
    private Advertising() {
    }

    /** Ad type; its value is what events carry. */
    public enum AdType {
        BANNER(1),
        INTERSTITIAL(2),
        REWARDED_VIDEO(3),
        NATIVE(4),
        NATIVE_HTML(5),
        APP_WALL(6),
        EXTERNAL(7);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants in order and returns null for a code with no constant, for example 0
         * or 8, so callers must check the result.
         */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Kind of advertiser id in an event. */
    public enum AdvertiserIdType {
        PACKAGE_NAME(1),
        AMAZON_ID(2),
        DOMAIN(3);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Creative type; no values are defined. */
    public enum CreativeType {
        /**
         * The lone semicolon ends an empty constant list, so no CreativeType instance exists and
         * this constructor is never called.
         */
        ;

        private final int value;

        CreativeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
