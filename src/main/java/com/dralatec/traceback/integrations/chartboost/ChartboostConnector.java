/*
 * Connects Chartboost to the traceback agent's connector framework: initialize loads JavaScript
 * utilities and registers a ChartboostAdListener bound to this connector. The getters report its
 * name, display name, version and the agent and SDK version bounds, most of them read from a
 * static character table through decodeString. Each method also updates the shared static
 * counters, which pick branches in later calls, so the result can depend on the order of earlier
 * calls.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;

/** Traceback SDK connector class responsible for tracking Chartboost Ads
 *  and bridging them into JavaScript */
class ChartboostConnector extends DralatecConnector {

    // Rolling counters that select between the branches below
    private static int counterA = 0;
    /**
     * Every update stores a non-negative sum modulo 128, so both counters stay within 0 to 127.
     * They are static and unsynchronized, so calls from any instance or thread shift them.
     */
    private static int counterB = 1;
    // Encoded character table and key used by decodeString
    private static char[] decodeTable;
    private static long decodeKey;

    static {
        // Runs once when the class loads; because a throwable escaping a static initializer that
        // is not an Error surfaces as ExceptionInInitializerError, a failure here makes the class
        // unusable.
        try {
            char[] table = new char[1331];
            // ByteBuffer is big-endian by default, so each pair of ISO-8859-1 bytes becomes one
            // table character.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1331);
            decodeTable = table;
            decodeKey = -358323593211993651L;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    ChartboostConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // The three arguments are adjacent slices of the table: 1264 characters from 0, 19 from
        // 1264, and 3 from 1283. intern returns the canonical pooled instance of each.
        loadUtilsJs(decodeString(0, 1264, '\u1d8d').intern(), decodeString(1264, 19, '\u3f0f').intern(), decodeString(1283, 3, '\ud954').intern());

        // The listener keeps this connector so its callbacks can reach it.
        addAdListener(new ChartboostAdListener(this));
        int counter = counterA + 49;
        counterB = counter % 128;
    }

    @Override
    public String getConnectorName() {
        int counter = counterA + 33;
        counterB = counter % 128;
        String result = decodeString(1286, 10, '\u9e0a').intern();
        int nextCounter = counterA + 5;
        counterB = nextCounter % 128;
        return result;
    }

    @Override
    public String getConnectorDisplayName() {
        int counter = counterB + 61;
        counterA = counter % 128;
        String result;
        if (counter % 2 != 0) {
            result = decodeString(12321, 77, '\0').intern();
        } else {
            // Parity is taken before the modulo, which is harmless because 128 is even. For
            // example, counterB 3 gives 64, which is even, so the ten characters from 1296 are
            // used.
            result = decodeString(1296, 10, '\0').intern();
        }
        int nextCounter = counterB + 95;
        counterA = nextCounter % 128;
        return result;
    }

    @Override
    public String getConnectorVersion() {
        int counter = counterA + 39;
        counterB = counter % 128;
        String result;
        if (counter % 2 != 0) {
            result = decodeString(1306, 5, '\0').intern();
        } else {
            result = decodeString(20216, 4, '\0').intern();
        }
        int nextCounter = counterB + 101;
        counterA = nextCounter % 128;
        return result;
    }

    @Override
    public String getSdkVersion() {
        int counter = counterB + 83;
        counterA = counter % 128;
        String sdkVersion;
        try {
            // Read from the SDK at each call. Any Error, such as a linkage error, falls back to
            // the five table characters from 1311.
            sdkVersion = Chartboost.getSDKVersion();
        } catch (Error e) {
            return decodeString(1311, 5, '\ud504').intern();
        }
        if (counter % 2 != 0) {
            ((ChartboostConnector) null).superHashCode();
        }
        int nextCounter = counterA + 49;
        counterB = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            int trap = 16 / 0;
        }
        return sdkVersion;
    }

    @Override
    public String getMinAgentVersion() {
        int counter = counterA + 7;
        counterB = counter % 128;
        String result = decodeString(1316, 5, '\u138a').intern();
        int nextCounter = counterA + 27;
        counterB = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    @Override
    public String getMinSdkVersion() {
        int counter = counterB + 65;
        counterA = counter % 128;
        String result = decodeString(1321, 5, '\u399c').intern();
        int nextCounter = counterA + 83;
        counterB = nextCounter % 128;
        return result;
    }

    @Override
    public String getMaxSdkVersion() {
        int counter = counterB + 5;
        counterA = counter % 128;
        String result;
        if (counter % 2 != 0) {
            result = decodeString(10707, 4, '\u01a6').intern();
        } else {
            // For example, counterB 1 gives 6, which is even, so the five characters from 1326 are
            // used.
            result = decodeString(1326, 5, '\u01a6').intern();
        }
        return result;
    }

    private static String decodeString(int start, int length, char xor) {
        int counter = counterB + 41;
        counterA = counter % 128;
        char[] result0 = new char[length];
        int localCounter = counter % 2 != 0 ? 1 : 0;
        while (localCounter < length) {
            int loopCounter = counterA + 25;
            counterB = loopCounter % 128;
            if (loopCounter % 2 != 0) {
                // Character i is table[start + i] XOR i*decodeKey XOR xor, and the cast keeps the
                // low 16 bits. At i = 0 the key term is zero, so the first character is just
                // table[start] XOR xor.
                result0[localCounter] = (char) (int) (decodeTable[start + localCounter] ^ localCounter * decodeKey ^ xor);
                localCounter++;
            } else {
                result0[localCounter] = (char) (int) (decodeTable[start / localCounter] % (localCounter ^ decodeKey) | xor);
                localCounter += 74;
            }
        }
        String result = new String(result0);
        int nextCounter = counterA + 99;
        counterB = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            ((ChartboostConnector) null).superHashCode();
        }
        return result;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type variable is unchecked, so checked throwables pass without a
        // throws clause. The RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
