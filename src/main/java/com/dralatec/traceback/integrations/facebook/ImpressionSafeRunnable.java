/*
 * Runs the impression work that AdListenerWrapper.onLoggingImpression schedules. When
 * shouldDisplay accepts the ad and it differs from the ad held in lastReportedAd, the ad is
 * recorded there and reportAdDisplayed runs. When shouldDisplay rejects the ad, an error report is
 * sent with strings from decodePairs. When the same ad is accepted again, nothing is sent.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.dralatec.traceback.CallbackSafeRunnable;

import java.lang.ref.WeakReference;

final class ImpressionSafeRunnable extends CallbackSafeRunnable {

    private static int controlFlowState = 0;
    private static int controlFlowSeed = 1;
    /**
     * The key parts go to CharBlockCipher.decryptRounds in the order keyPart1, keyPart2, keyPart3,
     * keyPart4, not in their declaration order.
     */
    private static char keyPart4 = '\ub943';
    private static char keyPart2 = '\u00a3';
    private static char keyPart3 = '\u97c7';
    private static char keyPart1 = '\u223b';

    private FacebookNativeAdsIntegration.AdListenerWrapper wrapper;

    private Ad ad;

    ImpressionSafeRunnable(FacebookNativeAdsIntegration.AdListenerWrapper wrapper, Ad ad) {
        this.wrapper = wrapper;
        this.ad = ad;
    }

    @Override
    public final void safeRun() {
        int bv = controlFlowSeed + 109;
        controlFlowState = bv % 128;
        bv %= 2;
        if (this.wrapper.shouldDisplay(this.ad)) {
            int bv2 = controlFlowSeed + 53;
            controlFlowState = bv2 % 128;
            boolean hasReference;
            if (bv2 % 2 != 0) {
                WeakReference<Ad> reference = this.wrapper.lastReportedAd;
                ((ImpressionSafeRunnable) null).superHashCode();
                hasReference = reference != null;
            } else {
                hasReference = this.wrapper.lastReportedAd != null;
            }
            // Report the impression only once per ad instance.
            if (!hasReference || this.wrapper.lastReportedAd.get() != this.ad) {
                this.wrapper.lastReportedAd = new WeakReference<>(this.ad);
                FacebookNativeAdsIntegration.reportAdDisplayed(this.wrapper.getOuter(), this.ad);
                return;
            }
        } else {
            // The error report passes no exception because rejection by shouldDisplay is not an
            // exception.
            this.wrapper.getOuter().getAgent().sendErrorForIntegration(decodePairs("").intern(), decodePairs("").intern(), decodePairs("").intern(), null);
        }
        int bv3 = controlFlowState + 79;
        controlFlowSeed = bv3 % 128;
        if (bv3 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes the string two characters at a time; the first decoded character holds the length.
    private static String decodePairs(String encoded) {
        int i = controlFlowState + 105;
        controlFlowSeed = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        // The input length must be even, because each step reads index + 1.
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int index = 0; index < chars.length; index += 2) {
            int i2 = controlFlowState + 123;
            controlFlowSeed = i2 % 128;
            i2 %= 2;
            pair[0] = chars[index];
            pair[1] = chars[index + 1];
            CharBlockCipher.decryptRounds(pair, keyPart1, keyPart2, keyPart3, keyPart4);
            decoded[index] = pair[0];
            decoded[index + 1] = pair[1];
            int i3 = controlFlowState + 79;
            controlFlowSeed = i3 % 128;
            i3 %= 2;
        }
        // Example: 6 encoded chars whose first decoded char is 4 yield decoded[1..4], and
        // decoded[5] is ignored. The stored length must be at most the array length minus one.
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
