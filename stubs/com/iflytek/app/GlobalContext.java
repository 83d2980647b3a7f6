// Stands in for the iFlytek SDK's global context holder (com.iflytek.app.GlobalContext): keeps the context the SDK was started with.
package com.iflytek.app;

import android.content.Context;

public class GlobalContext {
	private static Context appInstance;

	public static void setAppInstance(Context context) {
		appInstance = context;
	}

	public static Context getAppInstance() {
		return appInstance;
	}
}
