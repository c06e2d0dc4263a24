/*
 * Exposes the AppTracker SDK class and a name string for it through the SdkProvider interface.
 * getSdkName builds the name with decodeString, which walks byteTable backwards (or shortTable
 * when byteTable is null) and chains each output char onto the one before it. getSdkClass returns
 * the AppTracker class literal. Both methods reassign the shared static counters stateA and
 * stateB.
 */
package com.dralatec.traceback.attribution;

import com.apptracker.android.track.AppTracker;

public final class AppTrackerTarget implements SdkProvider
{
  private static int stateA = 0;
  private static int stateB = 1;
  private static byte[] byteTable = "".getBytes();
  /**
   * baseOffset, keyShift and offsetBase are added to decodeString's arguments to form, in turn,
   * the first output char, the output length and the starting table index.
   */
  private static int baseOffset =   -1709745064;
  private static int keyShift = 63;
  private static int offsetBase =    -952076821;
  private static short[] shortTable;
  
  @Override
  public final String getSdkName() {
    int calc = stateA + 7;
    stateB = calc % 128;
    if(calc % 2 == 0)
    {

    }

    String decodedString = decodeString((byte) 0, 952076821, 1709745163, -24, (short) 119);
    int calc2 = 39 + stateB;
    stateA = calc2 % 128;
    if(calc2 % 2 != 0)
    {

    }

    return decodedString.intern();
  }

  @Override
  public final Class getSdkClass() {
    Class<AppTracker> returnedClass;
    int calc = stateB + 121;
    stateA = calc % 128;

    returnedClass = AppTracker.class;
    if( calc % 2 != 0)
    {
      try {
        // always throws NullPointerException
        ((AppTrackerTarget) null).hashCode();
      } catch (Throwable throwable) {
        throw throwable;
      }
    }

    int calc2 = stateA + 35;
    stateB = calc2 % 128;
    switch(calc2 % 2 == 0 ? 43 : 6)
    {
      case 43:
        try {
          //noinspection ConstantConditions
          int i2 = 7 / 0;
        } catch (Throwable throwable) {
          throw throwable;
        }
      
      case 6:
        break;
    }

    return returnedClass;
  }

  /**
   * The first char is baseOffset + totalChars. Each later char adds the previous char to a table
   * entry that is shifted by valueShift and XORed with key. A length of zero or less returns an
   * empty string.
   */
  private static  String decodeString(byte key, int baseIndex, int totalChars, int keyShiftIndex, short valueShift)
  {
    StringBuilder sb = new StringBuilder();
    int length = keyShiftIndex + keyShift;
    // a length of -1 means the real length is stored in the table
    boolean lengthFromTable = length == -1;
    if( lengthFromTable )
    {
      int index;
      int calc = stateB + 79;
      stateA = calc % 128;
      if(calc % 2 != 0)
      {

      }

      if( byteTable != null)
      {
        byte b = byteTable[offsetBase + baseIndex];
        index = (byte) (b + keyShift);
      }
      else
      {
        short s = shortTable[offsetBase + baseIndex];
        index = (short) (s + keyShift);
      }

      length = index;
    }

    if( length > 0)
    {
    }
    else
    {
      return sb.toString();
    }



    // the table is read backwards from this position
    int totalSize = offsetBase + (baseIndex + length - 2);
    if( lengthFromTable )
    {
      // When the length came from the table, its own entry sits at offsetBase + baseIndex and must
      // be skipped. For a length of 4, the reads cover base+3 down to base+1 instead of base+2
      // down to base.
      totalSize++;
    }

    char currentChar = (char)(baseOffset + totalChars);
    sb.append(currentChar);
    
    for( int i = 1; i < length; i++ )
    {

      char decoded;
      int calc3 = 13 + stateB;
      stateA = calc3 % 128;
      if(calc3 % 2 != 0)
      {
        try {
          // always throws NullPointerException
          int nullLength = ((Object[]) null).length;
        } catch (Throwable throwable) {
          throw throwable;
        }
      }

      if( byteTable != null )
      {
        byte encoded = (byte) (byteTable[totalSize] + valueShift);
        // Each char depends on the one decoded just before it, so the entries must be read in this
        // backwards order. Reading them in any other order would corrupt every char that follows.
        decoded = (char) ((encoded ^ key) + currentChar);
      }
      else
      {
        short encoded = (short) (shortTable[totalSize] + valueShift);
        decoded = (char) ((encoded ^ key) + currentChar);
        int calc4 = 59 + stateB;
        stateA = calc4 % 128;
        if(calc4 % 2 != 0)
        {

        }

      }


      sb.append(decoded);
      currentChar = decoded;
      
      totalSize--;
    }

    return sb.toString();
  }

}
