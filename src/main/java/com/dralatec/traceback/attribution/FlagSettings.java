package com.dralatec.traceback.attribution;

public final class FlagSettings extends SettingsHolder {

    private static char[] keyChars = {};
    private static long xorKey = -1322565430536089772L;

    private final boolean optedIn;
    private final boolean dataCollection;

    public FlagSettings(final RemoteSettings config) {
        this.optedIn = true;
        this.dataCollection = true;

        setSettings(config);
    }

    public final boolean isTrackingAllowed() {
        return getJson().optBoolean(decodeKey(0, 4, '\0').intern(),
                                                                optedIn);
    }

    public final boolean isSessionEnabled() {
        return getJson().optBoolean(decodeKey(4, 4, '\ud0ee').
                                        intern(), dataCollection);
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
