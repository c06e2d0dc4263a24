/*
 * Supplies the name and Values class of an imported SDK through SdkProvider. decode turns the text
 * into chars and reorders them with CharShuffler.shuffle under a fixed key. It then XORs each char
 * after the first four with one of those four and with an index-scaled key, and drops the four.
 * Every method rewrites the static flowState and flowStep counters, so the branch a call takes
 * depends on the calls before it.
 */
package com.dralatec.traceback.attribution;

import com.smaato.soma.bannerutilities.constant.Values;

public final class ValuesProvider implements SdkProvider {
   // Counters driving the opaque branch predicates.
   private static int flowState = 0;
   private static int flowStep = 1;
   /**
    * key both seeds the shuffle and scales the XOR mask, so changing it changes every name decode
    * produces.
    */
   private static long key = 5448866571038519716L;

   @Override
   public final String getSdkName() {
      int entryStep = flowState + 107;
      flowStep = entryStep % 128;
      String name;
      switch (entryStep % 2 == 0 ? 1 : 0) {
      case 1:
         name = decode("").intern();
         try {
            int length = ((Object[]) null).length;
            break;
         } catch (Throwable e) {
            throw e;
         }
      default:
         name = decode("").intern();
         break;
      }
      return name;
   }

   @Override
   public final Class getSdkClass() {
      int entryStep = flowStep + 1;
      flowState = entryStep % 128;
      Class<Values> sdkClass;
      switch (entryStep % 2 != 0 ? 0 : 1) {
      case 0:
         sdkClass = Values.class;
         try {
            int trap = 25 / 0;
            break;
         } catch (Throwable e) {
            throw e;
         }
      default:
         sdkClass = Values.class;
         break;
      }
      return sdkClass;
   }

   // Decodes an obfuscated string: shuffles it with the key, then XORs everything after the 4-char header.
   private static String decode(String encoded) {
      int entryStep = flowStep + 15;
      flowState = entryStep % 128;
      Object source;
      chars: {
         switch (entryStep % 2 != 0 ? 16 : 24) {
         case 16: {
            int marker;
            try {
               int trap = 70 / 0;
               marker = encoded != null ? 65 : 84;
            } catch (Throwable e) {
               throw e;
            }
            switch (marker) {
            case 65:
               break;
            default:
               source = encoded;
               break chars;
            }
            break;
         }
         default:
            if (encoded != null) {
               break;
            }
            source = encoded;
            break chars;
         }
         source = encoded.toCharArray();
      }
      char[] chars = (char[]) source;
      // The shuffled array must hold at least four chars, since the first four are read as a
      // header and then cut off.
      char[] shuffled = CharShuffler.shuffle(key, chars);
      int loopStep = flowStep + 43;
      flowState = loopStep % 128;
      int index;
      switch (loopStep % 2 != 0 ? 1 : 0) {
      case 1:
         index = 4;
         break;
      default:
         index = 4;
         break;
      }
      for (; index < shuffled.length; index++) {
         // For index 5 the mask is header char 1 XOR the key, cast to 16 bits; the header chars
         // are never changed, so every later char reads the same four values.
         shuffled[index] = (char) (int) (shuffled[index] ^ shuffled[index % 4] ^ (index - 4) * key);
      }
      // The returned String starts after the header, so it is four chars shorter than the shuffled
      // array.
      String decoded = new String(shuffled, 4, shuffled.length - 4);
      int exitStep = flowState + 103;
      flowStep = exitStep % 128;
      if (exitStep % 2 == 0) {
         try {
            ((ValuesProvider) null).superHashCode();
         } catch (Throwable e) {
            throw e;
         }
      }
      return decoded;
   }

   private int superHashCode() {
      return super.hashCode();
   }
}
