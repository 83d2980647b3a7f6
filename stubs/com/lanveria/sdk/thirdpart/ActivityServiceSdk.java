// Stand-in for the third-party activity service SDK (com.lanveria.sdk.thirdpart.ActivityServiceSdk): it offers no activities.
package com.lanveria.sdk.thirdpart;

public class ActivityServiceSdk {
	private static ActivityServiceSdk mInstance = null;

	public static ActivityServiceSdk getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityServiceSdk();
		}
		return mInstance;
	}

	public void init() {
	}

	public void uninit() {
	}
}
