// Stands in for the iFlytek TV game SDK's overlay tips (com.iflytek.tvgamesdk.widget.WinTipManager): plain, the overlay is
// not rebuilt; it logs the UI events and requests it gets.
package com.iflytek.tvgamesdk.widget;

import android.view.View;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.UIEvent;
import com.iflytek.tvgamesdk.sdk.IUIEventHandler;

import java.util.Arrays;

public class WinTipManager implements IUIEventHandler {
	private static final String LOG_NAME = "WinTipManager";

	public WinTipManager(View rootView) {
		Logger.log2File(LOG_NAME).d("attach " + rootView);
	}

	@Override
	public void onUiEvent(UIEvent uiEvent, Object... params) {
		Logger.log2File(LOG_NAME).d(uiEvent + " " + Arrays.toString(params));
	}

	public void showGlobalQr(int showSec) {
		Logger.log2File(LOG_NAME).d("showGlobalQr " + showSec);
	}

	public void showHelp(int showSec) {
		Logger.log2File(LOG_NAME).d("showHelp " + showSec);
	}

	public void showLeftQr() {
		Logger.log2File(LOG_NAME).d("showLeftQr");
	}

	public void hideLeftQr() {
		Logger.log2File(LOG_NAME).d("hideLeftQr");
	}

	public void showRightQr() {
		Logger.log2File(LOG_NAME).d("showRightQr");
	}

	public void hideRightQr() {
		Logger.log2File(LOG_NAME).d("hideRightQr");
	}
}
