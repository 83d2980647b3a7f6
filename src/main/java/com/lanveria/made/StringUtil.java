package com.lanveria.made;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers for Lua.
 */
public class StringUtil {

	/**
	 * Cuts str into pieces of at most n bytes each, never inside a character. Bytes are counted in
	 * GBK, so a Chinese character counts two and a half-width one counts one, as wide as each is
	 * shown. A character longer than n makes a piece by itself.
	 */
	public static Vector<String> cutStringsByByte(String str, int n) {
		Vector<String> pieces = new Vector<String>();
		int start = 0;
		int bytes = 0;
		int i = 0;
		while (i < str.length()) {
			// Steps by code point, so a surrogate pair is never split.
			int next = str.offsetByCodePoints(i, 1);
			int len = byteLength(str.substring(i, next));
			// i > start keeps at least one character in each piece. With n = 3, "ab中" gives "ab"
			// (2 bytes) and "中", since 2 + 2 > 3. An empty str gives no pieces.
			if (bytes + len > n && i > start) {
				pieces.add(str.substring(start, i));
				start = i;
				bytes = 0;
			}
			bytes += len;
			i = next;
		}
		if (i > start) {
			pieces.add(str.substring(start, i));
		}
		return pieces;
	}

	private static int byteLength(String s) {
		try {
			return s.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			// Without GBK, the platform's default charset counts the bytes.
			return s.getBytes().length;
		}
	}
}
