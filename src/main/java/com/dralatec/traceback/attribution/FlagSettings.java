package com.dralatec.traceback.attribution;

public final class FlagSettings extends SettingsHolder {

    private static char[] keyChars = {};
    private static long xorKey = -1322565430536089772L;

    private final boolean trackingAllowedDefault;
    private final boolean sessionEnabledDefault;

    public FlagSettings(final RemoteSettings config) {
        this.trackingAllowedDefault = true;
        this.sessionEnabledDefault = true;

        setSettings(config);
    }

    public final boolean isTrackingAllowed() {
        return getJson().optBoolean(decodeKey(0, 4, '\0').intern(),
                                                                trackingAllowedDefault);
    }

    public final boolean isSessionEnabled() {
        return getJson().optBoolean(decodeKey(4, 4, '\ud0ee').
                                        intern(), sessionEnabledDefault);
    }

    // XOR-decodes a slice of the key table.
    private static String decodeKey(final int startIndex,
                                    final int length, final char mask) {
        final char[] decoded = new char[length];

        for (int i = 0; i < length; i++) {
            final char ciphered = keyChars[startIndex + i];
            decoded[i] = (char) (ciphered ^ (i * xorKey) ^ mask);
        }

        return new String(decoded);
    }

}
