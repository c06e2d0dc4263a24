/*
 * Groups two SdkProvider implementations, each returning an ad manager class from a different
 * package plus a name string decoded from its own private static char table. InneractiveApiTarget
 * decodes chars two at a time through a grid built on xorKey, using IntMath helpers.
 * InneractiveSdkTarget copies a slice of its table and may then undo a running difference, rotate,
 * reverse and subtract. Each nested class keeps its own pair of static counters, which every call
 * reassigns to values from 0 to 127, and the two classes share no state.
 */
package com.dralatec.traceback.attribution;

import java.io.UnsupportedEncodingException;

public final class DecoderHolder {
  public static final class InneractiveApiTarget implements SdkProvider {
    /**
     * Despite its name, decodeChars never XORs with this value. It is used only as the divisor,
     * modulus and multiplier passed to the IntMath helpers.
     */
    private static char xorKey = 5;
    private static int stateC = 0;
    private static int stateD = 1;
    private static char[] table = "".toCharArray();

    @Override
    public final String getSdkName() {
      int calc1 = stateD + 111;
      stateC = calc1 % 128;
      if(calc1 % 2 != 0)
      {

      }

      String decodedString = decodeChars(48, "", (byte) 55);
      int calc2 = stateD + 35;
      stateC = calc2 % 128;
      switch(calc2 % 2 != 0 ? 36 : 37)
      {
        case 37:
          break;

        default:
          try {
            // always throws NullPointerException
            ((InneractiveApiTarget) null).hashCode();
          } catch (Throwable throwable) {
            throw throwable;
          }
          break;
      }

      return decodedString.intern();
    }

    @Override
    public final Class getSdkClass() {
      Class returnedClass;
      int calc1 = stateC + 37;
      stateD = calc1 % 128;
      switch(calc1 % 2 == 0 ? 54 : 59)
      {
        case 54:
        
        default:
          returnedClass = com.inneractive.api.ads.sdk.InneractiveAdManager.class;
          try {
            //noinspection ConstantConditions
            int i = 83 / 0;
          } catch (Throwable throwable) {
            throw throwable;
          }
          break;
        
        case 59:
          returnedClass = com.inneractive.api.ads.sdk.InneractiveAdManager.class;
          break;
      }
      int calc2 = stateC + 17;
      stateD = calc2 % 128;
      switch(calc2 % 2 == 0 ? 25 : 53)
      {
        case 53:
          break;
        
        default:
          try {
            // always throws NullPointerException
            ((InneractiveApiTarget) null).hashCode();
          } catch (Throwable throwable) {
            throw throwable;
          }
          break;
      }

      return returnedClass;
    }

    /**
     * i is the output length, str holds the encoded chars and b is the amount subtracted from
     * chars that are passed through directly. The result is always a new String of exactly i
     * chars.
     */
    private static String decodeChars(int i, String str, byte b) {

      char[] charArray;
      switch(str != null ? 0 : 1)
      {
        case 1:
        
          charArray = null;
          break;
        
        default:
          charArray = str.toCharArray();
          break;
      }
      char[] cArray = charArray;
      char[] decryptionTable = table;
      char key = xorKey;
      char[] decryptedChars = new char[i];
      // On an odd length, the else branch decodes the last char by subtracting b and lowers i by
      // one. This leaves an even count for the pair loop, so reading cArray[counter + 1] stays in
      // range.
      if(i % 2 != 0)
      {
        int calc1 = stateC + 11;
        stateD = calc1 % 128;
        if(calc1 % 2 == 0)
        {
          i += 28;
          int index = i;
          decryptedChars[index] = (char)(cArray[index] >> b);
        }
        else
        {
          i--;
          decryptedChars[i] = (char)(cArray[i] - b);
        }

      }

      // A length of 0 or 1 needs no pair decoding, so the array is returned as it stands.
      if( i > 1 )
      {

      }
      else
      {
        return new String(decryptedChars);
      }


      // characters are decoded in pairs through a key-sized grid
      int counter = 0;
      while( counter < i )
      {
        char firstChar = cArray[counter];
        char secondChar = cArray[counter + 1];
        
        // When both chars of a pair are equal, they are not mapped through the grid; b is simply
        // subtracted from each.
        if( firstChar == secondChar )
        {
          int calc2 = stateC + 53;
          stateD = calc2 % 128;
          if(calc2 % 2 == 0)
          {

          }

          decryptedChars[counter] = (char) (firstChar - b);
          decryptedChars[counter + 1] = (char)(secondChar - b);
        }
        else
        {
          // Each char is split into a quotient and a remainder by key. The three branches below
          // recombine these parts with multiplyAdd and use the result as an index into
          // decryptionTable.
          int dividedFirstChar = IntMath.divide( firstChar, key );
          int remainderFirstChar = IntMath.remainder( firstChar, key );
          int dividedSecondChar = IntMath.divide( secondChar, key );
          int remainderSecondChar = IntMath.remainder( secondChar, key );
          
          if( remainderFirstChar != remainderSecondChar )
          {
            // If both the quotients and the remainders differ, the two chars swap remainders
            // before being recombined.
            if( dividedFirstChar != dividedSecondChar )
            {
              int firstChar2 = IntMath.multiplyAdd( dividedFirstChar, remainderSecondChar, key );
              int secondChar2 = IntMath.multiplyAdd( dividedSecondChar, remainderFirstChar, key );

              decryptedChars[counter] = decryptionTable[firstChar2];
              decryptedChars[counter + 1] = decryptionTable[secondChar2];
            }
            else
            {
              // If the quotients match but the remainders differ, each remainder is moved back by
              // one through wrapDecrement.
              remainderFirstChar = IntMath.wrapDecrement( remainderFirstChar, key );
              remainderSecondChar = IntMath.wrapDecrement( remainderSecondChar, key );
              int firstChar2 = IntMath.multiplyAdd( dividedFirstChar, remainderFirstChar, key );
              int secondChar2 = IntMath.multiplyAdd( dividedSecondChar, remainderSecondChar, key );

              decryptedChars[counter] = decryptionTable[firstChar2];
              decryptedChars[counter + 1] = decryptionTable[secondChar2];
            }
          }
          else
          {
            // If the remainders match, each quotient is moved back by one instead, and the
            // remainders are kept.
            dividedFirstChar = IntMath.wrapDecrement( dividedFirstChar, key );
            dividedSecondChar = IntMath.wrapDecrement( dividedSecondChar, key );
            int firstChar2 = IntMath.multiplyAdd( dividedFirstChar, remainderFirstChar, key );
            int secondChar2 = IntMath.multiplyAdd( dividedSecondChar, remainderSecondChar, key );
            decryptedChars[counter] = decryptionTable[firstChar2];
            decryptedChars[counter + 1] = decryptionTable[secondChar2];
          }
        }

        counter += 2;
      }

      return new String(decryptedChars);
    }

    
  }

  public static final class InneractiveSdkTarget implements SdkProvider {
    private static int stateA = 0;  
    private static int stateB = 1;
    private static char[] table = "".toCharArray();
    
    @Override
    public final String getSdkName() {
      int calc2 = 53 + stateA;
      stateB = calc2 % 128;
      if( calc2 % 2 == 0 )
      {

      }

      String decodedString = decodeString("", new int[]{}, true);
      int calc1 = 115 + stateB;
      stateA = calc1 % 128;
      if( calc1 % 2 != 0 )
      {

      }

      return decodedString.intern();
    }

    @Override
    public final Class getSdkClass() {
      int calc2 = 123 + stateA;
      stateB = calc2 % 128;
      if( calc2 % 2 == 0 )
      {

      }

      Class returnedClass = com.fyber.inneractive.sdk.external.InneractiveAdManager.class;
      int calc1 = 13 + stateA;
      stateB = calc1 % 128;
      switch(calc1 % 2 == 0 ? 64 : 41)
      {
        case 41:
        
        default:
          break;
        
        case 64:
          try {
            // always throws NullPointerException
            ((InneractiveSdkTarget) null).hashCode();
          } catch (Throwable throwable) {
            throw throwable;
          }
          break;
      }

      return returnedClass;
    }

    /**
     * arr must hold at least four ints: start, length, final subtrahend and rotation. A shorter
     * array throws ArrayIndexOutOfBoundsException. revolt reverses the output.
     */
    private static String decodeString(String str, int[] arr, boolean revolt)
    {
      
      byte[] publicKey;
      if( str != null )
      {
        int calc3 = 111 + stateA;
        stateB = calc3 % 128;
        if( calc3 % 2 == 0 )
        {

        }

        try {
          publicKey = str.getBytes( "" );
        } catch (UnsupportedEncodingException e) {
          throw sneakyThrow(e);
        }
      }
      else
      {
        publicKey = null;
      }

      int startPosition = arr[0];
      int length = arr[1];
      int modNumber = arr[2];
      int offset = arr[3];
      char[] decryptionTable = table;
      char[] decryptedTable = new char[length];
      char previousChar = 0;

      // start + length must not run past the end of table, or arraycopy throws.
      System.arraycopy( decryptionTable, startPosition, decryptedTable, 0, length );
      
      // Each output char is the entry shifted left, plus 1 when the matching key byte is 1, minus
      // the previous output char. For example, an entry of 50, a flag of 0 and a previous char of
      // 3 give 97. publicKey must be at least length bytes long.
      if( publicKey != null )
      {
        char[] encryptedTable = decryptedTable;
        decryptedTable = new char[length];
        for( int i = 0; i < length; i++ )
        {
          if( publicKey[i] == 1 )
          {
            int calc2 = 69 + stateB;
            stateA = calc2 % 128;
            if( calc2 % 2 != 0 )
            {
              char encryptedValue = encryptedTable[i];
              decryptedTable[i] = (char)(( encryptedValue << 0 ) + 1 - previousChar);
            }
            else
            {
              char encryptedValue = encryptedTable[i];
              decryptedTable[i] = (char)(( encryptedValue << 1 ) + 1 - previousChar);
            }

          }
          else
          {
            char encryptedValue = encryptedTable[i];
            decryptedTable[i] = (char)(( encryptedValue << 1 ) - previousChar);
          }

          previousChar = decryptedTable[i];
        }

        int calc2 = 125 + stateB;
        stateA = calc2 % 128;
        if( calc2 % 2 != 0 )
        {

        }

      }

      // rotate the table by offset positions
      if( offset > 0 )
      {
        char[] tempDecryptionTable = new char[length];
        System.arraycopy( decryptedTable, 0, tempDecryptionTable, 0, length );
        System.arraycopy( tempDecryptionTable, 0, decryptedTable, length - offset, offset );
        System.arraycopy( tempDecryptionTable, offset, decryptedTable, 0, length - offset );
      }

      // Reversal happens after rotation, so swapping these two steps would change the result.
      switch( revolt ? 1 : 0)
      {
        case 0: break;

        default:
          char[] reversedTable = new char[length];
          for( int i = 0; i < length; i++ )
          {
            reversedTable[i] = decryptedTable[ ( length - i ) - 1 ];
          }
          decryptedTable = reversedTable;
          break;
      }

      // arr[2] is the same value as modNumber, and it is subtracted from every char.
      if( modNumber > 0 )
      {
        int calc2 = 15 + stateA;
        stateB = calc2 % 128;
        if( calc2 % 2 == 0 )
        {

        }

        int position = 0;
        while( position < length )
        {
          decryptedTable[ position ] = (char) (decryptedTable[position] - arr[2]);
          position++;
        }

      }

      return new String(decryptedTable);
    }

    /**
     * The unchecked cast to T is erased at runtime, so a checked exception escapes without being
     * declared. The RuntimeException return type lets callers write "throw" for flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

  }
}
