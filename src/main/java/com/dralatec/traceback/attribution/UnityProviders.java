/*
 * Holds three SdkProvider implementations, each returning an SDK Class and a name built at call
 * time. UnityAdsProvider XORs a slice of a static char table with an index-scaled key.
 * UnityMonetizationProvider uses the first char of its input as a seed for a similar XOR.
 * UnityAdsLegacyProvider walks a byte or short table backwards and adds each decoded delta to the
 * previous char. Each class keeps its own static flowState and flowStep counters, updated on every
 * call, whose parity chooses branches in later calls.
 */
package com.dralatec.traceback.attribution;

import com.unity3d.ads2.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

public final class UnityProviders {

   public static final class UnityAdsProvider implements SdkProvider {
      // Counters driving the opaque branch predicates.
      private static int flowState = 0;
      private static int flowStep = 1;
      /**
       * table must hold at least offset + length chars for decodeSlice, which reads it in place
       * without copying.
       */
      private static char[] table = {};
      private static long key = 4930016235065452446L;

      @Override
      public final String getSdkName() {
         int entryStep = flowStep + 81;
         flowState = entryStep % 128;
         if (entryStep % 2 != 0) {}
         // Takes 25 chars from table index 0 with a zero mask, so the mask leaves each char
         // unchanged.
         String name = decodeSlice(0, 25, '\0').intern();
         int exitStep = flowState + 91;
         flowStep = exitStep % 128;
         if (exitStep % 2 == 0) {}
         return name;
      }

      @Override
      public final Class getSdkClass() {
         int entryStep = flowStep + 101;
         flowState = entryStep % 128;
         Class<UnityAds> sdkClass;
         switch (entryStep % 2 != 0 ? 89 : 2) {
         case 2:
            sdkClass = UnityAds.class;
            break;
         default:
            sdkClass = UnityAds.class;
            try {
               int length = ((Object[]) null).length;
               break;
            } catch (Throwable e) {
               throw e;
            }
         }
         return sdkClass;
      }

      // Decodes length chars of the table starting at offset, XORed with the key and mask.
      private static String decodeSlice(int offset, int length, char mask) {
         int entryStep = flowState + 19;
         flowStep = entryStep % 128;
         if (entryStep % 2 == 0) {}
         char[] decoded = new char[length];
         int index = 0;
         while (true) {
            switch (index < length ? 0 : 1) {
            case 1:
               return new String(decoded);
            default: {
               // index * key is a long; after the XOR with the table char and mask, the cast keeps
               // only the low 16 bits, so for index 0 the output is just table[offset] ^ mask.
               decoded[index] = (char) (int) (table[offset + index] ^ index * key ^ mask);
               index++;
               int loopStep = flowState + 47;
               flowStep = loopStep % 128;
               switch (loopStep % 2 == 0 ? 0 : 1) {
               default:
                  continue;
               }
            }
            }
         }
      }
   }

   public static final class UnityMonetizationProvider implements SdkProvider {
      // Counters driving the opaque branch predicates.
      private static int flowState = 0;
      private static int flowStep = 1;
      /**
       * key is XORed into every output char of decodeXor, together with the seed term.
       */
      private static long key = 1390975685812953952L;

      @Override
      public final String getSdkName() {
         int entryStep = flowState + 81;
         flowStep = entryStep % 128;
         String name;
         switch (entryStep % 2 == 0 ? 22 : 32) {
         case 32:
            name = decodeXor("").intern();
            break;
         default:
            name = decodeXor("").intern();
            try {
               int length = ((Object[]) null).length;
               break;
            } catch (Throwable e) {
               throw e;
            }
         }
         int exitStep = flowStep + 73;
         flowState = exitStep % 128;
         if (exitStep % 2 != 0) {}
         return name;
      }

      @Override
      public final Class getSdkClass() {
         int entryStep = flowState + 3;
         flowStep = entryStep % 128;
         switch (entryStep % 2 == 0 ? 0 : 1) {
         case 1:
            break;
         default:
            try {
               ((UnityMonetizationProvider) null).superHashCode();
               break;
            } catch (Throwable e) {
               throw e;
            }
         }
         int exitStep = flowStep + 1;
         flowState = exitStep % 128;
         if (exitStep % 2 != 0) {}
         return UnityMonetization.class;
      }

      // The first char is the seed; every following char is XORed with its index times the seed and the key.
      private static String decodeXor(String encoded) {
         Object source;
         switch (encoded != null ? 2 : 68) {
         case 2:
            source = encoded.toCharArray();
            break;
         default:
            source = encoded;
            break;
         }
         char[] chars = (char[]) source;
         // The input must have at least one char: the seed is read from index 0, and the output is
         // one char shorter than the input.
         char seed = chars[0];
         char[] decoded = new char[chars.length - 1];
         int index = 1;
         while (true) {
            switch (index < chars.length ? 18 : 72) {
            case 18: {
               int loopStep = flowState + 117;
               flowStep = loopStep % 128;
               if (loopStep % 2 == 0) {}
               // decoded lags chars by one because the seed at chars[0] produces no output; for
               // index 3 the mask is 3 * seed XOR key, truncated to 16 bits.
               decoded[index - 1] = (char) (int) (chars[index] ^ index * seed ^ key);
               index++;
               continue;
            }
            default: {
               String result = new String(decoded);
               int exitStep = flowState + 11;
               flowStep = exitStep % 128;
               if (exitStep % 2 == 0) {}
               return result;
            }
            }
         }
      }

      private int superHashCode() {
         return super.hashCode();
      }
   }

   public static final class UnityAdsLegacyProvider implements SdkProvider {
      /**
       * shortTable replaces byteTable only when byteTable is null, both when reading the length
       * and inside the char loop.
       */
      private static short[] shortTable;
      // Counters driving the opaque branch predicates.
      private static int flowState = 0;
      private static int flowStep = 1;
      private static byte[] byteTable = {};
      private static int charBase = 1914054354;
      /**
       * lengthBias is added to the lengthCode argument to form the output length; if the sum is
       * -1, the length is read from the table instead.
       */
      private static int lengthBias = 101;
      /**
       * tableOffset plus the offset argument gives the table index; both callers pass its
       * negative, so that index is 0.
       */
      private static int tableOffset = 1268266379;

      @Override
      public final String getSdkName() {
         int entryStep = flowStep + 91;
         flowState = entryStep % 128;
         String name;
         // Counter parity picks one of two argument sets: lengthCode -77 gives 24 chars, while 113
         // gives 214.
         switch (entryStep % 2 != 0 ? 1 : 0) {
         case 0:
            name = decodeBytes((byte) 11, -1268266379, -1914054255, -77, (short) 14).intern();
            break;
         default:
            name = decodeBytes((byte) 3, -1268266379, -1914054255, 113, (short) 125).intern();
            break;
         }
         return name;
      }

      @Override
      public final Class getSdkClass() {
         int entryStep = flowStep + 73;
         flowState = entryStep % 128;
         switch (entryStep % 2 != 0 ? 12 : 95) {
         case 95:
            break;
         default:
            try {
               ((UnityAdsLegacyProvider) null).superHashCode();
               break;
            } catch (Throwable e) {
               throw e;
            }
         }
         return com.unity3d.ads.UnityAds.class;
      }

      // Builds the string backwards from the byte (or short) table, each char adding to the previous one.
      private static String decodeBytes(byte xorKey, int offset, int charOffset, int lengthCode, short addend) {
         int extra = 0;
         StringBuilder builder = new StringBuilder();
         int length = lengthCode + lengthBias;
         int fromTable;
         switch (length == -1 ? 1 : 0) {
         case 1:
            fromTable = 1;
            break;
         default:
            fromTable = 0;
            break;
         }
         if (fromTable != 0) {
            int readStep = flowState + 91;
            flowStep = readStep % 128;
            if (readStep % 2 == 0) {
               byte[] bytes = byteTable;
               int source;
               try {
                  int trap = 70 / 0;
                  source = bytes != null ? 0 : 1;
               } catch (Throwable e) {
                  throw e;
               }
               switch (source) {
               case 1:
                  length = (short) (shortTable[tableOffset + offset] + lengthBias);
                  break;
               default:
                  length = (byte) (byteTable[tableOffset + offset] + lengthBias);
                  break;
               }
            } else {
               switch (byteTable != null ? 31 : 26) {
               case 26:
                  length = (short) (shortTable[tableOffset + offset] + lengthBias);
                  break;
               default:
                  length = (byte) (byteTable[tableOffset + offset] + lengthBias);
                  break;
               }
            }
         }
         // A zero or negative length skips building, and an empty string is returned.
         if (length > 0) {
            int headStep = flowStep + 83;
            flowState = headStep % 128;
            if (headStep % 2 != 0) {}
            // The first table read sits at base index + length - 2, plus extra; for length 24 and
            // base index 0 it is index 22, and the loop reads down to index 0.
            int end = offset + length - 2;
            int position = tableOffset + end;
            switch (fromTable != 0 ? 19 : 1) {
            case 1:
               break;
            default: {
               int adjustStep = flowStep + 99;
               flowState = adjustStep % 128;
               // extra is 1 on either outcome, so when the length came from the table, reading
               // stops one entry above it and the length entry is never used as a char.
               extra = adjustStep % 2 != 0 ? 1 : 1;
               break;
            }
            }
            int cursor = position + extra;
            // The first output char comes from the arguments, not the table, so the loop needs
            // only length - 1 table entries.
            char current = (char) (charBase + charOffset);
            builder.append(current);
            int appendStep = flowStep + 63;
            flowState = appendStep % 128;
            if (appendStep % 2 != 0) {}
            int count = 1;
            while (true) {
               switch (count < length ? 69 : 63) {
               case 69: {
                  int nextCursor;
                  if (byteTable != null) {
                     byte[] bytes = byteTable;
                     nextCursor = cursor - 1;
                     // Each step adds addend to the entry, truncates to byte, XORs with xorKey and
                     // adds the previous char: for entry 5, addend 14, xorKey 11 and previous char
                     // 97, that gives (19 ^ 11) + 97 = 24 + 97 = 121.
                     current = (char) (((byte) (bytes[cursor] + addend) ^ xorKey) + current);
                  } else {
                     short[] shorts = shortTable;
                     nextCursor = cursor - 1;
                     current = (char) (((short) (shorts[cursor] + addend) ^ xorKey) + current);
                  }
                  builder.append(current);
                  count++;
                  cursor = nextCursor;
                  continue;
               }
               default:
                  break;
               }
               break;
            }
         }
         return builder.toString();
      }

      private int superHashCode() {
         return super.hashCode();
      }
   }
}
