package com.dralatec.traceback.attribution;

import com.mediabrix.android.service.MediaBrixService;

public final class MediaBrixKey implements SdkProvider {

	/**
	 * @return String SDK name key
	 */
	@Override
	public final String getSdkName() {
		return decode(46, "", (byte) 0x65).intern();
	}

	@Override
	public final Class getSdkClass() {
		return MediaBrixService.class;
	}

	private static char xorKey = 0x05;
	private static char[] table = {};

	// Decodes character pairs by their row and column in a square grid whose side is xorKey
	private static String decode(int size, String data, byte cipher) {
		char[] array = data != null ? data.toCharArray() : null;
		char[] xortable = table;
		char x = xorKey;
		char[] s = new char[size];
		if (size % 2 != 0) {
			--size;
			s[size] = (char) (array[size] - cipher);
		}
		if (size > 1) {
			for (int i = 0; i < size; i += 2) {
				char c0 = array[i];
				char c1 = array[i + 1];
				if (c0 == c1) {
					s[i] = (char) (c0 - cipher);
					s[i + 1] = (char) (c1 - cipher);
					continue;
				}
				int d0 = IntMath.divide(c0, x);
				int r0 = IntMath.remainder(c0, x);
				int d1 = IntMath.divide(c1, x);
				int r1 = IntMath.remainder(c1, x);
				if (r0 != r1) {
					if (d0 == d1) {
						// same row: step both columns back
						int n1 = IntMath.wrapDecrement(r0, x);
						int n2 = IntMath.wrapDecrement(r1, x);
						int i0 = IntMath.multiplyAdd(d0, n1, x);
						int i1 = IntMath.multiplyAdd(d1, n2, x);
						s[i] = xortable[i0];
						s[i + 1] = xortable[i1];
						continue;
					} else {
						// different row and column: swap the columns
						int i0 = IntMath.multiplyAdd(d0, r1, x);
						int i1 = IntMath.multiplyAdd(d1, r0, x);
						s[i] = xortable[i0];
						s[i + 1] = xortable[i1];
						continue;
					}
				}
				// same column: step both rows back
				int n1 = IntMath.wrapDecrement(d0, x);
				int n2 = IntMath.wrapDecrement(d1, x);
				int i0 = IntMath.multiplyAdd(n1, r0, x);
				int i1 = IntMath.multiplyAdd(n2, r1, x);
				s[i] = xortable[i0];
				s[i + 1] = xortable[i1];
			}
		}
		return new String(s);
	}
}
