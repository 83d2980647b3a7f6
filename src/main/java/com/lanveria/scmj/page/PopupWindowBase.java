/*
 * Default popup page whose hooks do nothing; close returns false unless a subclass overrides it.
 */
package com.lanveria.scmj.page;

import android.widget.PopupWindow;

/**
* @ClassName: PopupWindowBase
 */
public class PopupWindowBase {
	protected PopupWindow popupWindow;
	protected void initView() {
	}
	public void show(String api,String mid) {
		
	}
	public boolean close() {
		return false;
	}
}
