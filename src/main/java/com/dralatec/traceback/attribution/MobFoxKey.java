package com.dralatec.traceback.attribution;

import com.mobfox.sdk.logging.MobFoxReport;

public final class MobFoxKey implements SdkProvider {

    /**
     *
     * @return String SDK name key
     */
    @Override
    public final String getSdkName() {
        return decode("").intern();
    }

    @Override
    public final Class getSdkClass() {
        return MobFoxReport.class;
    }

    private static long seed = 6874853763864120851L;

    // The first four chars of the shuffled data are the key for the rest
    private static String decode(String data) {
        char[] array = data != null ? data.toCharArray() : null;
        char[] result = CharShuffler.shuffle(seed, array);
        for (int i = 4; i < result.length; i++) {
            result[i] = (char) (result[i] ^ result[i % 4] ^ ((i - 4) * seed));
        }
        return new String(result, 4, result.length - 4);
    }
}
