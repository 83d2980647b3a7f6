package com.lanveria.entity.common.utils;

import android.os.Build;

/**
 * Device helpers.
 */
public class UtilTool {

	/** The device serial number, or null when the device does not give one. */
	public static String getSerialNumber() {
		String serial = Build.SERIAL;
		// Build.UNKNOWN counts as no serial, the same as null.
		if (serial == null || Build.UNKNOWN.equals(serial)) {
			return null;
		}
		return serial;
	}
}
