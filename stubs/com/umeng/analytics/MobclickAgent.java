// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is sent to an analytics service; events and errors are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void reportError(Context context, String error) {
		Log.i(TAG, "reportError " + error);
	}
}
