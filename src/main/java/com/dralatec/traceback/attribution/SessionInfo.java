package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import java.util.UUID;

public final class SessionInfo extends SettingsHolder {

    private static int[] cipherKey = {};

    private final String sessionId = decodeString(new int[] {902980673, 488866473}, 1).intern()
            + UUID.randomUUID().toString().replace(decodeString(new int[] {553764733, 1288023101}, 1).intern(), "");

    public SessionInfo(final RemoteSettings config) {
        setSettings(config);
    }

    public final SessionId toRecord() {
        return new SessionId().setSessionId(
                getJson().optString(decodeString(new int[] {2125465249, 910699469}, 3).intern(), sessionId));
    }

    // Each int pair holds one four-char block that is deciphered in place.
    private static String decodeString(final int[] encoded, final int length) {
        final char[] block = new char[4];
        final char[] decoded = new char[encoded.length << 1];
        final int[] key = cipherKey.clone();

        for (int i = 0; i < encoded.length; i += 2) {
            block[0] = (char) (encoded[i] >> 16);
            block[1] = (char) encoded[i];
            block[2] = (char) (encoded[i + 1] >> 16);
            block[3] = (char) encoded[i + 1];
            BlowfishCharCipher.cryptBlock(block, key, false);
            decoded[i << 1] = block[0];
            decoded[(i << 1) + 1] = block[1];
            decoded[(i << 1) + 2] = block[2];
            decoded[(i << 1) + 3] = block[3];
        }

        return new String(decoded, 0, length);
    }
}
