// Stands in for the iFlytek SDK's string helpers (com.iflytek.utils.string.StringUtil): null-safe checks.
package com.iflytek.utils.string;

public class StringUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String defaultString(String s) {
		return s == null ? "" : s;
	}
}
