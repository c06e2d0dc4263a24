/*
 * Reports a display name and a Class object for the imported CTService type through the
 * SdkProvider interface. getSdkName builds the name on each call with decodeRotate, which maps
 * each char through an arithmetic step, rotates the array and can reverse it. getSdkClass returns
 * CTService.class. Every method rewrites the shared static counters flowState and flowStep, and
 * their parity picks the branch taken in later calls, so each counter's value depends on the order
 * of earlier calls.
 */
package com.dralatec.traceback.attribution;

import com.cloudtech.ads.core.CTService;

public final class CTServiceProvider implements SdkProvider {
   // Counters driving the opaque branch predicates.
   private static int flowState = 0;
   private static int flowStep = 1;
   /**
    * bias is subtracted from every char on the main decoding path, so it and the base argument
    * together set the per-char offset.
    */
   private static int bias = 112;

   @Override
   public final String getSdkName() {
      int entryStep = flowState + 29;
      flowStep = entryStep % 128;
      if (entryStep % 2 == 0) {}
      // intern() returns the pooled canonical instance, so repeated calls give the identical
      // String object even though decodeRotate allocates a new one each time.
      String name = decodeRotate(13,
            "",
            false, 207, 32).intern();
      int exitStep = flowState + 35;
      flowStep = exitStep % 128;
      if (exitStep % 2 == 0) {}
      return name;
   }

   @Override
   public final Class getSdkClass() {
      int entryStep = flowState + 65;
      flowStep = entryStep % 128;
      if (entryStep % 2 == 0) {}
      Class<CTService> sdkClass = CTService.class;
      int exitStep = flowState + 95;
      flowStep = exitStep % 128;
      switch (exitStep % 2 == 0 ? 16 : 70) {
      case 70:
         break;
      default:
         try {
            int length = ((Object[]) null).length;
            break;
         } catch (Throwable e) {
            throw e;
         }
      }
      return sdkClass;
   }

   // Shifts each char by base minus the bias, then rotates and optionally reverses the result.
   private static String decodeRotate(int rotation, String encoded, boolean reverse, int base, int length) {
      Object source;
      switch (encoded != null ? 1 : 0) {
      case 1:
         source = encoded.toCharArray();
         break;
      default:
         source = encoded;
         break;
      }
      char[] chars = (char[]) source;
      // The output size comes from the length argument, not from the encoded text, so on the path
      // that indexes chars, length must not exceed the encoded char count.
      char[] decoded = new char[length];
      int startStep = flowStep + 71;
      flowState = startStep % 128;
      int index;
      switch (startStep % 2 != 0 ? 49 : 43) {
      case 43:
         index = 0;
         break;
      default:
         index = 0;
         break;
      }
      while (index < length) {
         int loopStep = flowStep + 35;
         flowState = loopStep % 128;
         switch (loopStep % 2 != 0 ? 58 : 64) {
         case 64:
            // Worked example: with base 207 and bias 112, each char rises by 95, so a stored char
            // 65 becomes 160.
            decoded[index] = (char) (chars[index] + base);
            decoded[index] -= bias;
            index++;
            continue;
         default:
            decoded[index] = (char) (base >> chars[index]);
            decoded[index] %= bias;
            index += 17;
            continue;
         }
      }
      // Rotation moves the first rotation chars to the end: for length 5 and rotation 2, "abcde"
      // becomes "cdeab"; rotation must not exceed length, and zero or a negative value skips the
      // step.
      if (rotation > 0) {
         int rotateStep = flowStep + 109;
         flowState = rotateStep % 128;
         if (rotateStep % 2 != 0) {}
         char[] copy = new char[length];
         System.arraycopy(decoded, 0, copy, 0, length);
         // The copy is needed because moving directly inside decoded would read chars the first
         // arraycopy had already overwritten.
         System.arraycopy(copy, 0, decoded, length - rotation, rotation);
         System.arraycopy(copy, rotation, decoded, 0, length - rotation);
      }
      char[] result;
      // Reversal runs after rotation, and the two steps do not commute; result reads decoded from
      // its last index backward.
      if (reverse) {
         int reverseStep = flowState + 123;
         flowStep = reverseStep % 128;
         if (reverseStep % 2 == 0) {}
         result = new char[length];
         int i = 0;
         while (true) {
            switch (i < length ? 0 : 1) {
            case 0:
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
      return new String(result);
   }
}
