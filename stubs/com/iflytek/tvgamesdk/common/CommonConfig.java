// Stands in for the iFlytek TV game SDK's settings store (com.iflytek.tvgamesdk.common.CommonConfig): text values in the
// SharedPreferences file "iflytek_common" of the context the SDK was started with (GlobalContext).
package com.iflytek.tvgamesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.app.GlobalContext;

public class CommonConfig {
	public static final String PREFS_NAME = "iflytek_common";
	private static CommonConfig common;

	public static synchronized CommonConfig getCommon() {
		if (common == null) {
			common = new CommonConfig();
		}
		return common;
	}

	private SharedPreferences prefs() {
		return GlobalContext.getAppInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** "" when the value was never saved. */
	public String getConfigValue(String key) {
		return prefs().getString(key, "");
	}

	public void saveConfigValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
