// Stands in for the iFlytek SDK's device helper (com.iflytek.utils.phone.PhoneUtil): the device ids the SDK reports.
package com.iflytek.utils.phone;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.app.GlobalContext;

public class PhoneUtil {

	/** The telephony device id, or null when the device has none or does not give it out. */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) GlobalContext.getAppInstance().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** Settings.Secure.ANDROID_ID, or null. */
	public static String getDeviceUniqueId() {
		return Settings.Secure.getString(GlobalContext.getAppInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
