/*
 * Finds the SIM's carrier by reading the device subscriber ID through the Android TelephonyManager
 * and matching its leading digits. Each isChina check fetches the ID again and returns false when
 * it is null. Also defines three int result constants.
 */
package com.lanveria.entity.smsPay;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

public class SmsPay {
	/**
	 * Public static but not final, so other code can reassign these values 1, 2 and 3.
	 */
	public static int SMS_DEST_ADDRESS_IS_EMPTY = 1;
	public static int SMS_TEXT_IS_EMPTY = 2;
	public static int SMS_SUCCESS = 3;

	/**
	 * The first five IMSI digits are the country code 460 followed by a two-digit network code;
	 * this check accepts 00, 02 or 07.
	 */
	public static boolean isChinaMobile() {
		String imsi = getSimOperator();
		if (imsi == null) {
			return false;
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return true;
		}
		return false;
	}

	public static boolean isChinaUnicom() {
		String imsi = getSimOperator();
		if (imsi == null) {
			return false;
		}
		if (imsi.startsWith("46001")) {
			return true;
		}

		return false;
	}

	public static boolean isChinaTelecom() {
		String imsi = getSimOperator();
		if (imsi == null) {
			return false;
		}
		if (imsi.startsWith("46003")) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the static AppActivity.mActivity, so that activity must be set before any check runs;
	 * the subscriber ID can be null, for example with no SIM.
	 */
	private static String getSimOperator() {
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
}
