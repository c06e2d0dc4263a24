package com.dralatec.traceback.attribution;

import com.google.android.gms.ads.MobileAds;

/**
 * An SDK detector implementation for AdMob
 */
public final class AdMobDetector implements SdkProvider {

    // Seed used to decode the SDK name
    private static long nameSeed = 1675007043606940924L;

    @Override
    public String getSdkName() {
        return decode("").intern();
    }

    @Override
    public Class getSdkClass() {
        return MobileAds.class;
    }

    // The first four decoded chars only serve as the mask for the rest
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharShuffler.shuffle(nameSeed, chars);
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * nameSeed);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
