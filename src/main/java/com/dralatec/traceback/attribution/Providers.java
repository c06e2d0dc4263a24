/*
 * Groups two SdkProvider implementations, each pairing a name built at call time with an imported
 * SDK Class. VunglePubProvider copies a slice of a static char table described by a four-int
 * params array. It then optionally runs a running-difference step driven by per-char flags, and
 * finally rotates, reverses and shifts the chars. VungleProvider passes its text to
 * CharShuffler.shuffle with a fixed key and XORs every char after a four-char header. In both
 * classes, the static flowState and flowStep counters are rewritten on every call and select
 * branches in later calls.
 */
package com.dralatec.traceback.attribution;

import com.vungle.publisher.VunglePub;
import com.vungle.warren.Vungle;

public final class Providers {

   public static final class VunglePubProvider implements SdkProvider {
      // Counters driving the opaque branch predicates.
      private static int flowState = 0;
      private static int flowStep = 1;
      /**
       * table is the shared source for every decodeWithKey call; params[0] and params[1] must
       * describe a slice inside it, or arraycopy throws IndexOutOfBoundsException.
       */
      private static char[] table = {};

      @Override
      public final String getSdkName() {
         int entryStep = flowState + 33;
         flowStep = entryStep % 128;
         if (entryStep % 2 == 0) {}
         String name = decodeWithKey("",
               new int[]{}, false).intern();
         int exitStep = flowState + 91;
         flowStep = exitStep % 128;
         if (exitStep % 2 == 0) {}
         return name;
      }

      @Override
      public final Class getSdkClass() {
         int entryStep = flowState + 79;
         flowStep = entryStep % 128;
         Class<VunglePub> sdkClass;
         switch (entryStep % 2 == 0 ? 97 : 92) {
         case 97:
            sdkClass = VunglePub.class;
            try {
               int trap = 50 / 0;
               break;
            } catch (Throwable e) {
               throw e;
            }
         default:
            sdkClass = VunglePub.class;
            break;
         }
         return sdkClass;
      }

      // Decodes a slice of the table; params hold offset, length, shift and rotation.
      private static String decodeWithKey(String encoded, int[] params, boolean reverse) {
         try {
            int entryStep = flowState + 61;
            flowStep = entryStep % 128;
            if (entryStep % 2 == 0) {}
            Object bytes;
            if (encoded != null) {
               int convertStep = flowState + 119;
               flowStep = convertStep % 128;
               if (convertStep % 2 == 0) {}
               bytes = encoded.getBytes("");
            } else {
               bytes = encoded;
            }
            // flags, when present, must have at least length entries, since the loop indexes it by
            // slice position; a value of 1 selects the alternate formula for that char.
            byte[] flags = (byte[]) bytes;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = VunglePubProvider.table;
            char[] slice = new char[length];
            System.arraycopy(source, offset, slice, 0, length);
            char[] decoded;
            switch (flags != null ? 36 : 2) {
            case 2:
               decoded = slice;
               break;
            default: {
               decoded = new char[length];
               // previous carries the last decoded char, so each output depends on the one before:
               // with flag 0, slice chars 50 then 60 give 100, then 120 - 100 = 20.
               char previous = '\0';
               for (int i = 0; i < length; i++) {
                  if (flags[i] == 1) {
                     int bitStep = flowStep + 87;
                     flowState = bitStep % 128;
                     switch (bitStep % 2 != 0 ? 43 : 13) {
                     case 43:
                        decoded[i] = (char) (slice[i] * 0 + 0 + previous);
                        break;
                     default:
                        // With flag 1, this formula adds one before subtracting: slice char 50
                        // after a previous char of 100 gives 100 + 1 - 100 = 1.
                        decoded[i] = (char) ((slice[i] << 1) + 1 - previous);
                        break;
                     }
                  } else {
                     decoded[i] = (char) ((slice[i] << 1) - previous);
                  }
                  previous = decoded[i];
               }
               break;
            }
            }
            // Rotation moves the first rotation chars to the end, working from a copy so the chars
            // being moved are not overwritten midway.
            if (rotation > 0) {
               char[] copy = new char[length];
               System.arraycopy(decoded, 0, copy, 0, length);
               System.arraycopy(copy, 0, decoded, length - rotation, rotation);
               System.arraycopy(copy, rotation, decoded, 0, length - rotation);
            }
            char[] result;
            if (reverse) {
               int reverseStep = flowStep + 27;
               flowState = reverseStep % 128;
               if (reverseStep % 2 != 0) {}
               result = new char[length];
               int i = 0;
               while (true) {
                  switch (i < length ? 72 : 26) {
                  case 72:
                     result[i] = decoded[length - i - 1];
                     i++;
                     continue;
                  default:
                     break;
                  }
                  break;
               }
            } else {
               result = decoded;
            }
            // The shift is applied last, after any reversal, so it lowers every output char by
            // params[2] whatever its final position.
            switch (shift > 0 ? 33 : 38) {
            case 33:
               for (int i = 0; i < length; i++) {
                  result[i] -= params[2];
               }
               break;
            default:
               break;
            }
            return new String(result);
         } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
         }
      }

      /**
       * The cast to T is unchecked and erased, so the original Throwable, checked or not, is
       * thrown unchanged; the RuntimeException return type only lets callers write throw
       * sneakyThrow(...) so the compiler sees that path end.
       */
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   public static final class VungleProvider implements SdkProvider {
      // Counters driving the opaque branch predicates.
      private static int flowState = 0;
      private static int flowStep = 1;
      /**
       * key both seeds CharShuffler.shuffle and scales the per-index XOR mask in decodeText.
       */
      private static long key = -5422929183323350507L;

      @Override
      public final String getSdkName() {
         int entryStep = flowStep + 83;
         flowState = entryStep % 128;
         if (entryStep % 2 != 0) {}
         String name = decodeText("").intern();
         int exitStep = flowState + 113;
         flowStep = exitStep % 128;
         switch (exitStep % 2 == 0 ? 1 : 0) {
         case 0:
            break;
         default:
            try {
               int length = ((Object[]) null).length;
               break;
            } catch (Throwable e) {
               throw e;
            }
         }
         return name;
      }

      @Override
      public final Class getSdkClass() {
         int entryStep = flowState + 25;
         flowStep = entryStep % 128;
         switch (entryStep % 2 == 0 ? 73 : 76) {
         case 76:
            break;
         default:
            try {
               int length = ((Object[]) null).length;
               break;
            } catch (Throwable e) {
               throw e;
            }
         }
         return Vungle.class;
      }

      // Decodes an obfuscated string: shuffles it with the key, then XORs everything after the 4-char header.
      private static String decodeText(String encoded) {
         char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
         // The first four chars of the shuffled result act as a header: they are XORed into the
         // rest and then left out of the returned String.
         char[] shuffled = CharShuffler.shuffle(key, chars);
         int index = 4;
         while (index < shuffled.length) {
            int loopStep = flowState + 51;
            flowStep = loopStep % 128;
            switch (loopStep % 2 == 0 ? 1 : 0) {
            case 1:
               shuffled[index] = (char) (int) ((shuffled[index] | shuffled[index + 2]) / (index + 4 | key));
               index += 51;
               break;
            default:
               // Each char past the header is XORed with header char index % 4 and with (index -
               // 4) * key, truncated to 16 bits by the char cast; for index 6 that means header
               // char 2 and twice the key.
               shuffled[index] = (char) (int) (shuffled[index] ^ shuffled[index % 4] ^ (index - 4) * key);
               index++;
               break;
            }
            int tailStep = flowStep + 1;
            flowState = tailStep % 128;
            switch (tailStep % 2 != 0 ? 25 : 81) {
            default:
               continue;
            }
         }
         // The result has four chars fewer than the shuffled array, so the input must have at
         // least four chars.
         return new String(shuffled, 4, shuffled.length - 4);
      }
   }
}
