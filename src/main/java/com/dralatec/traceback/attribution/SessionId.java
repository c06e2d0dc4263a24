/*
 * Builds a session identifier from a decoded one-char prefix and a random UUID with a decoded
 * one-char text removed. The getter returns it, and the chaining setter replaces it. A static
 * helper unpacks int pairs into chars and runs each block through a cipher with a shared static
 * key.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import java.util.UUID;

public class SessionId {
    private String sessionId;

    public SessionId() {
        // Both decode calls keep only the first decoded char, and the random UUID makes each new
        // instance's value differ.
        sessionId = decode(new int[]{-147653281, 1249003060}, 1).intern()
                + UUID.randomUUID().toString().replace(decode(new int[]{-468839126, -1601141120}, 1).intern(), "");
    }

    public final String getSessionId() {
    int check = flowSeed + 35;
    flowState = check % 128;
    String result = sessionId;
    int trap = flowSeed + 73;
    flowState = trap % 128;
    if (trap % 2 != 0) {
        int failure = 77 / 0;
    }
    return result;
  }

    /**
     * Returns this for chaining, and the value is stored without any check.
     */
    public final SessionId setSessionId(String sessionId) {
        int check = flowSeed + 29;
        flowState = check % 128;
        this.sessionId = sessionId;
        if (check % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return this;
    }

  // Obfuscation counters; their parity selects the failing branches
  private static int flowState = 0;

  private static int flowSeed = 1;

  private static int[] cipherKey = {};

  // Decrypts blocks of two ints (four chars) and keeps the first decodedLen chars
  private static String decode(int s[], int decodedLen) {
    char block[] = new char[4];
    // Each int carries two 16-bit chars, so decodedLen must not exceed twice the input length.
    char decoded[] = new char[s.length << 1];
    // Clones cipherKey so cryptBlock gets its own array rather than the shared static one.
    int[] key = (int[]) cipherKey.clone();
    int i = 0;

    // Each pass reads two ints, so s.length must be even, or s[i + 1] runs past the end.
    while (i < s.length) {
      int step = flowState + 29;
      flowSeed = step % 128;
      // The high 16 bits become the first char and the low 16 bits the second, so 0x00410042 gives
      // 0x41 then 0x42.
      block[0] = (char) (s[i] >> 16);
      block[1] = (char) s[i];
      block[2] = (char) (s[i + 1] >> 16);
      block[3] = (char) s[i + 1];
      BlowfishCharCipher.cryptBlock(block, key, false);
      decoded[i << 1] = block[0];
      decoded[(i << 1) + 1] = block[1];
      decoded[(i << 1) + 2] = block[2];
      decoded[(i << 1) + 3] = block[3];
      i += 2;
    }

    String decodedString = new String(decoded, 0, decodedLen);
    int step = flowSeed + 27;
    flowState = step % 128;
    return decodedString;
  }
}
