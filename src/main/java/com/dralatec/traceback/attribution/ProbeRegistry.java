/*
 * Keeps a fixed, insertion-ordered table from probe names to lists of SdkProvider entries, and
 * answers whether any listed SDK can be loaded in the running app. The static initializer calls
 * initKeys first, then builds each probe name with decode and stores the finished map as
 * unmodifiable, so getProbeNames and hasProbe only read it afterwards. hasProbe looks up a name
 * and passes its providers to anyLoadable, which tries them in list order until one resolves. The
 * int fields stateIndex and nextState are shared counters that most methods update in turn.
 */
package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps probe names to SDK providers. This is used to detect what SDKs are integrated on the host app.
 */
final class ProbeRegistry {
    /**
     * Key mixed into each decoded char, multiplied by the char's position; initKeys assigns it
     * before any decode call.
     */
    private static long xorKey;

    /**
     * Filled once by the static initializer; some names map to a null list, and hasProbe treats
     * these the same as unknown names.
     */
    private static Map<String, List<? extends SdkProvider>> probes;

    /**
     * Source table for the probe names; each name is a slice of it, given by an offset and a
     * length.
     */
    private static char[] encoded;


    /**
     * Returns a new ArrayList of the keys in insertion order, so callers can change it without
     * touching the registry; names mapped to null are included.
     */
    static List<String> getProbeNames() {
        ArrayList<String> names = new ArrayList<>(probes.keySet());
        // The counters are reduced modulo 128, which keeps them in the range 0 to 127.
        int i = nextState + 45;
        stateIndex = i % 128;
        // obfuscation counter: the odd branch faults on purpose
        if (i % 2 != 0) {
            int i2 = 55 / 0;
        }
        return names;
    }

    /**
     * Returns true only for a registered name with a non-null list in which at least one provider
     * loads.
     */
    static boolean hasProbe(String probeName) {
        int i = stateIndex + 109;
        nextState = i % 128;
        // Map.get returns null both for an unknown name and for a name mapped to null, so the
        // single null check covers both cases.
        List<? extends SdkProvider> providers = probes.get(probeName);
        boolean found;
        if (providers != null) {
            int i2 = nextState + 25;
            stateIndex = i2 % 128;
            found = anyLoadable(providers);
            int i3 = stateIndex + 5;
            nextState = i3 % 128;
            if (i3 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Tries providers in list order and stops at the first one that resolves; an empty list
     * returns false.
     */
    private static boolean anyLoadable(List<? extends SdkProvider> list) {
        for (SdkProvider sdkProvider : list) {
            int i = stateIndex + 101;
            nextState = i % 128;
            try {
                // BuildFlags decides the check: either touch the class reference through
                // getSdkClass, or resolve the class by name with Class.forName.
                if (BuildFlags.useDirectReferences()) {
                    sdkProvider.getSdkClass();
                } else {
                    // Any Throwable, including linkage errors thrown while resolving a class,
                    // counts as the SDK being absent.
                    Class.forName(sdkProvider.getSdkName());
                }
            } catch (Throwable th) {
                // provider not present, try the next one
                continue;
            }
            int i2 = stateIndex + 107;
            nextState = i2 % 128;
            if (i2 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return true;
        }
        return false;
    }

    // Decodes a slice of the encoded table, XOR-ing each char with the index-scaled key and the mask.
    private static String decode(int offset, int length, char mask) {
        int i = stateIndex + 65;
        nextState = i % 128;
        // Output buffer of exactly the requested length; positions never written stay at the char
        // value zero.
        char[] cArr = new char[length];
        int start = i % 2 == 0 ? 1 : 0;
        for (int index = start; index < length; index++) {
            // Each output char is encoded[offset + index] XOR (index * xorKey) XOR mask, cut to 16
            // bits by the char cast; at index 0 the key term is 0, so that char is just
            // encoded[offset] ^ mask, and a mask of zero leaves only the key term.
            cArr[index] = (char) (int) (encoded[offset + index] ^ index * xorKey ^ mask);
        }
        String str = new String(cArr);
        int i2 = nextState + 5;
        stateIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 40 / 0;
        }
        return str;
    }

    static {
        // The counters are set here because decode reads stateIndex on its first call.
        stateIndex = 0;
        nextState = 1;
        // Must run before the first decode, which reads both encoded and xorKey.
        initKeys();

        // LinkedHashMap keeps insertion order, and getProbeNames returns the names in that order.
        Map<String, List<? extends SdkProvider>> providersByProbe = new LinkedHashMap<>();
        // Each slice starts where the previous one ended, for example 0 plus 8 gives 8 and 8 plus
        // 8 gives 16; the per-entry mask changes the decoding of each name, and intern gives
        // canonical String instances.
        providersByProbe.put(decode(0, 8, '\0').intern(), Arrays.asList(new SdkProvider[]{new AdColonyDescriptor()}));
        // A null value keeps the name listed by getProbeNames, but hasProbe always returns false
        // for it.
        providersByProbe.put(decode(8, 8, '\0').intern(), null);
        providersByProbe.put(decode(16, 5, '\0').intern(), Arrays.asList(new SdkProvider[]{new AdMobDetector()}));
        providersByProbe.put(decode(21, 7, '\0').intern(), Arrays.asList(new SdkProvider[]{new AerServDetector()}));
        providersByProbe.put(decode(28, 9, '\u5636').intern(), Arrays.asList(new SdkProvider[]{new AdRegistrationDecoder()}));
        // With several providers under one name, loading any one of them is enough for hasProbe to
        // return true.
        providersByProbe.put(decode(37, 8, '\0').intern(), Arrays.asList(new SdkProvider[]{new Checkpoint.AppLovinDecoder(), new Checkpoint.AppLovinSdkDecoder()}));
        providersByProbe.put(decode(45, 7, '\ub19e').intern(), null);
        providersByProbe.put(decode(52, 8, '\u4475').intern(), null);
        providersByProbe.put(decode(60, 10, '\0').intern(), Arrays.asList(new SdkProvider[]{new ChartboostDecoder()}));
        providersByProbe.put(decode(70, 10, '\0').intern(), null);
        providersByProbe.put(decode(80, 12, '\u3dd6').intern(), null);
        providersByProbe.put(decode(92, 11, '\0').intern(), null);
        providersByProbe.put(decode(103, 8, '\0').intern(), Arrays.asList(new SdkProvider[]{new AdSettingsProvider()}));
        providersByProbe.put(decode(111, 6, '\0').intern(), Arrays.asList(new SdkProvider[]{new FlurryDecoder()}));
        providersByProbe.put(decode(117, 5, '\0').intern(), Arrays.asList(new SdkProvider[]{new FyberSdkProvider()}));
        providersByProbe.put(decode(122, 4, '\u87bc').intern(), Arrays.asList(new SdkProvider[]{new FuseSdkProvider()}));
        providersByProbe.put(decode(126, 6, '\u5c81').intern(), Arrays.asList(new SdkProvider[]{new HeyzapSdkProvider()}));
        providersByProbe.put(decode(132, 6, '\u1711').intern(), Arrays.asList(new SdkProvider[]{new HyprMxSdkProvider()}));
        providersByProbe.put(decode(138, 6, '\u67f1').intern(), Arrays.asList(new SdkProvider[]{new InMobiSdkProvider()}));
        providersByProbe.put(decode(144, 11, '\0').intern(), Arrays.asList(new SdkProvider[]{new DecoderHolder.InneractiveApiTarget(), new DecoderHolder.InneractiveSdkTarget()}));
        providersByProbe.put(decode(155, 10, '\u3c1d').intern(), Arrays.asList(new SdkProvider[]{new IronSourceSdkProvider()}));
        providersByProbe.put(decode(165, 4, '\u1d1f').intern(), null);
        providersByProbe.put(decode(169, 8, '\0').intern(), Arrays.asList(new SdkProvider[]{new AppTrackerTarget()}));
        providersByProbe.put(decode(177, 10, '\0').intern(), Arrays.asList(new SdkProvider[]{new SlotControllerTarget()}));
        providersByProbe.put(decode(187, 6, '\ucdb5').intern(), null);
        providersByProbe.put(decode(193, 9, '\0').intern(), Arrays.asList(new SdkProvider[]{new MediaBrixKey()}));
        providersByProbe.put(decode(202, 10, '\u97c8').intern(), Arrays.asList(new SdkProvider[]{new MmsdkTarget()}));
        providersByProbe.put(decode(212, 7, '\u8c80').intern(), null);
        providersByProbe.put(decode(219, 6, '\0').intern(), Arrays.asList(new SdkProvider[]{new MobFoxKey()}));
        providersByProbe.put(decode(225, 10, '\u99fd').intern(), null);
        providersByProbe.put(decode(235, 8, '\uaa93').intern(), null);
        providersByProbe.put(decode(243, 5, '\0').intern(), Arrays.asList(new SdkProvider[]{new MoPubKey()}));
        providersByProbe.put(decode(248, 7, '\0').intern(), null);
        providersByProbe.put(decode(255, 5, '\ud333').intern(), Arrays.asList(new SdkProvider[]{new PresageKey()}));
        providersByProbe.put(decode(260, 5, '\u3611').intern(), Arrays.asList(new SdkProvider[]{new OXSettingsKey()}));
        providersByProbe.put(decode(265, 9, '\ub870').intern(), null);
        providersByProbe.put(decode(274, 9, '\0').intern(), null);
        providersByProbe.put(decode(283, 6, '\0').intern(), null);
        providersByProbe.put(decode(289, 7, '\0').intern(), Arrays.asList(new SdkProvider[]{new AdManagerKey()}));
        providersByProbe.put(decode(296, 6, '\uc07f').intern(), Arrays.asList(new SdkProvider[]{new ValuesProvider()}));
        providersByProbe.put(decode(302, 8, '\0').intern(), null);
        providersByProbe.put(decode(310, 6, '\0').intern(), Arrays.asList(new SdkProvider[]{new TapjoyProvider()}));
        providersByProbe.put(decode(316, 8, '\u8e32').intern(), null);
        providersByProbe.put(decode(324, 8, '\ud54c').intern(), Arrays.asList(new SdkProvider[]{new UnityProviders.UnityAdsLegacyProvider(), new UnityProviders.UnityMonetizationProvider(), new UnityProviders.UnityAdsProvider()}));
        providersByProbe.put(decode(332, 6, '\u33ad').intern(), Arrays.asList(new SdkProvider[]{new Providers.VunglePubProvider(), new Providers.VungleProvider()}));
        providersByProbe.put(decode(338, 5, '\ubd79').intern(), null);
        providersByProbe.put(decode(343, 6, '\u4ec6').intern(), null);
        providersByProbe.put(decode(349, 8, '\ubc09').intern(), Arrays.asList(new SdkProvider[]{new CTServiceProvider()}));
        providersByProbe.put(decode(357, 7, '\uf21b').intern(), Arrays.asList(new SdkProvider[]{new YouAppiProvider()}));
        providersByProbe.put(decode(364, 7, '\u2c51').intern(), null);
        // Wrapping the map as unmodifiable blocks further puts, so the table stays fixed after
        // class initialization.
        probes = Collections.unmodifiableMap(providersByProbe);
        int i = ProbeRegistry.nextState + 3;
        stateIndex = i % 128;
        if (i % 2 != 0) {
            int i2 = 26 / 0;
        }
    }

    /**
     * Assigns the encoded table and the key; the static initializer calls it before any decode,
     * and calling it again would replace both.
     */
    static void initKeys() {
        encoded = new char[]{};
        xorKey = -3970997910667692601L;
    }

    /**
     * Shared by all methods: each one reads one counter and writes the other, always modulo 128.
     */
    private static int stateIndex;
    private static int nextState;

}
