/*
 * Exposes the SlotController class and a name string through SdkProvider. decodeWords unpacks
 * pairs of ints into four-char blocks and passes each block through BlowfishCharCipher.cryptBlock
 * with a copy of keyTable and false. It then keeps the first num chars. Calls update the shared
 * static counters stateA and stateB.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.lifestreet.android.lsmsdk.SlotController;

public final class SlotControllerTarget implements SdkProvider {
	private static int stateA = 0;
	private static int stateB = 1;
	/**
	 * This array is cloned on each decode, so cryptBlock never receives the static array itself.
	 */
	private static int[] keyTable = {};

	@Override
	public final String getSdkName() {
		int calc2 = 71 + stateA;
		stateB = calc2 % 128;
		switch(calc2 % 2 == 0 ? 1 : 0)
		{
			default:
				String decodedString = decodeWords(new int[]{}, 44);
				return decodedString.intern();
			case 1:
				return decodeWords(new int[]{}, 44).intern();
		}
	}

	@Override
	public final Class getSdkClass() {
		int calc1 = 93 + stateA;
		stateB = calc1 % 128;
		if(calc1 % 2 == 0)
		{

		}

		Class returnedClass = SlotController.class;
		int calc3 = 59 + stateA;
		stateB = calc3 % 128;
		switch(calc3 % 2 == 0 ? 50 : 74)
		{
			case 74:
			
			default:
				break;
			
			case 50:
				try {
					// always throws NullPointerException
					((SlotControllerTarget) null).hashCode();
				} catch (Throwable throwable) {
					throw throwable;
				}
		}

		return returnedClass;
	}

	/**
	 * arr packs two chars per int, with the high 16 bits first, and num is how many decoded chars
	 * the result keeps.
	 */
	private static String decodeWords(int[] arr, int num)
	{
		char largeChar1, largeChar2;
		int calc2 = stateA + 39;
		stateB = calc2 % 128;
		char[] chunk;
		char[] out;
		int upto;
		int[] key;
		switch(calc2 % 2 == 0 ? 75 : 56)
		{
			case 56:
				chunk = new char[4];
				out = new char[arr.length << 1];
				upto = 0;
				key = keyTable.clone();
				break;
			
			case 75:
			
			default:
				chunk = new char[4];
				out = new char[arr.length / 1];
				upto = 1;
				key = keyTable.clone();
				break;
		}
		// each pair of ints holds four chars
		for (int i = upto; i < arr.length; i += 2)
		{
			// For example, 0x00410042 splits into the chars 0x0041 and 0x0042. Each iteration
			// consumes two ints and produces four chars.
			largeChar1 = (char) (arr[i] >> 16);
			largeChar2 = (char) arr[i];
			chunk[0] = largeChar1;
			chunk[1] = largeChar2;
			chunk[2] = (char) (arr[i + 1] >> 16);
			chunk[3] = (char) arr[i + 1];
			BlowfishCharCipher.cryptBlock(chunk, key, false);
			// The output index is i << 1 because every int yields two chars.
			out[i << 1] = chunk[0];
			out[(i << 1) + 1] = chunk[1];
			out[(i << 1) + 2] = chunk[2];
			out[(i << 1) + 3] = chunk[3];
		}

		// num must not exceed the length of out, or the String constructor throws
		// StringIndexOutOfBoundsException. Chars beyond num are dropped.
		String s = new String(out, 0, num);
		int calc = stateB + 71;
		stateA = calc % 128;
		if(calc % 2 != 0)
		{
			try {
				// always throws NullPointerException
				int i = ((Object[]) null).length;
			} catch (Throwable throwable) {
				throw throwable;
			}
		}

		return s;
	}

}
