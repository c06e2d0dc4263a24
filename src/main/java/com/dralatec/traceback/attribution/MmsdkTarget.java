/*
 * Exposes the MMSDK class and a decoded name through SdkProvider. decodeString applies the same
 * pipeline as InneractiveSdkTarget: a table slice, an optional running-difference undo keyed by
 * str's bytes, then rotation, reversal and subtraction. getSdkName and getSdkClass each update the
 * shared static counters stateA and stateB.
 */
package com.dralatec.traceback.attribution;

import com.millennialmedia.MMSDK;

import java.io.UnsupportedEncodingException;

public final class MmsdkTarget implements SdkProvider {

	private static int stateA = 0;
	private static int stateB = 1;
	private static char[] table = "".toCharArray();

	@Override
	public final String getSdkName() {
		int calc2 = 63 + stateB;
		stateA = calc2 % 128;
		if( calc2 % 2 != 0 )
		{

		}

		String decodedString = decodeString("", new int[]{}, true);
		int calc1 = 11 + stateB;
		stateA = calc1 % 128;
		switch(calc1 % 2 == 0 ? 0 : 1)
		{
			case 1:
				try {
					//noinspection ConstantConditions
					int num = 76 / 0;
				} catch (Throwable throwable) {
					throw throwable;
				}
			
			default:
				break;
		}

		return decodedString.intern();
	}

	@Override
	public final Class getSdkClass() {
		int calc2 = 41 + stateA;
		stateB = calc2 % 128;
		if( calc2 % 2 == 0 )
		{

		}

		Class returnedClass = MMSDK.class;
		int calc1 = 19 + stateA;
		stateB = calc1 % 128;
		switch(calc1 % 2 == 0 ? 18 : 27)
		{
			case 18:
				try {
					// always throws NullPointerException
					int nullLength = ((Object[]) null).length;
				} catch (Throwable throwable) {
					throw throwable;
				}
			
			case 27:
				break;
		}

		return returnedClass;
	}

	private static String decodeString(String str, int[] arr, boolean revolt) {

		byte[] publicKey;
		try {
			// ISO-8859-1 maps each char up to 0xFF to a single byte, so publicKey has one byte per
			// char of str.
			publicKey = str != null ? str.getBytes("ISO-8859-1") : null;
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}

		int startPosition = arr[0];
		int length = arr[1];
		int num = arr[2];
		int integer = arr[3];
		char[] decryptionTable = table;
		char[] decryptedTable = new char[length];
		char previousChar = 0;

		System.arraycopy(decryptionTable, startPosition, decryptedTable, 0, length);

		switch (publicKey != null ? 1 : 0) {
			case 1:
				char[] encryptedTable = decryptedTable;
				decryptedTable = new char[length];
				for (int i = 0; i < length; i++) {
					switch (publicKey[i] == 1 ? 1 : 0) {
						case 1:
							char encryptedValue1 = encryptedTable[i];
							// The key byte adds 1 when it equals 1. The previous decoded char is
							// then subtracted, so each char depends on all earlier ones.
							decryptedTable[i] = (char) (0 + (encryptedValue1 << 1) + 1 - previousChar);
							break;
						default:
							char encryptedValue2 = encryptedTable[i];
							decryptedTable[i] = (char) ((encryptedValue2 << 1) - previousChar);
					}

					previousChar = decryptedTable[i];
				}

				break;
		}

		// rotate the table by integer positions
		switch (integer > 0 ? 1 : 0) {
			case 1:

				int calc2 = 11 + stateA;
				stateB = calc2 % 128;
				if( calc2 % 2 == 0 )
				{

				}

				char[] tempDecryptionTable = new char[length];
				System.arraycopy(decryptedTable, 0, tempDecryptionTable, 0, length);
				// The first integer chars move to the end and the rest shift to the front. For a
				// length of 4 and an integer of 1, "wxyz" becomes "xyzw".
				System.arraycopy(tempDecryptionTable, 0, decryptedTable, length - integer, integer);
				System.arraycopy(tempDecryptionTable, integer, decryptedTable, 0, length
						- integer);
				int calc1 = 121 + stateA;
				stateB = calc1 % 128;
				if( calc1 % 2 == 0 )
				{

				}

				break;
		}

		// This runs after rotation, so the order of the two steps matters.
		switch (revolt ? 1 : 0) {
			case 0:
				break;
			default:
				char[] reversedTable = new char[length];
				for (int i = 0; i < length; i++) {
					reversedTable[i] = decryptedTable[(length - i) - 1];
				}
				decryptedTable = reversedTable;
		}

		switch (num > 0 ? 1 : 0) {
			default:
				break;

			case 1:
				int calc = 21 + stateA;
				stateB = calc % 128;
				if( calc % 2 == 0 )
				{

				}

				int i = 0;
				while (i < length) {
					int calcA = 115 + stateA;
					stateB = calcA % 128;
					if( calcA % 2 != 0 )
					{
						// Subtracts arr[2], the same value as num, from the current char.
						decryptedTable[i] = (char) (decryptedTable[i] - arr[2]);
						i++;
					}
					else
					{
						decryptedTable[i] = (char) (decryptedTable[i] >> arr[2]);
						i += 5;
					}

				}
				break;
		}

		return new String(decryptedTable);
	}

	/**
	 * Rethrows any Throwable unchecked, so the encoding exception needs no throws clause on
	 * decodeString.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
