// Stands in for the iFlytek TV game SDK's first-use guide (com.iflytek.tvgamesdk.widget.GuideManager): plain, the guide
// popup is not rebuilt, so none is shown (null).
package com.iflytek.tvgamesdk.widget;

import android.app.Activity;
import android.widget.PopupWindow;

import com.iflytek.log.Logger;

public class GuideManager {
	private static GuideManager instance;

	public static synchronized GuideManager getInstance() {
		if (instance == null) {
			instance = new GuideManager();
		}
		return instance;
	}

	public PopupWindow startGuild(Activity activity, boolean force) {
		Logger.log2File("GuideManager").d("startGuild force=" + force);
		return null;
	}
}
