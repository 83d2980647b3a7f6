/*
 * Process-wide registry that creates popup pages by numeric id, caches them in a map and forwards
 * show and close calls to them. Only the activity page id builds a new instance; any other id
 * works only if a popup is already cached for it.
 */
package com.lanveria.scmj.page;

import android.app.Activity;

import java.util.HashMap;

/**
* @ClassName: PopupwindowManager
 */
public class PopupwindowManager {
	/*<<活动ID>>*/
	public static final int POPUPWINDOW_HUADONG = 11;
	public static final int POPUPWINDOW_SUB_HUADONG = 12;
	/*<<牌型ID>>*/
	public static final int POPUPWINDOW_PAIXING = 8;
	public static final int POPUPWINDOW_TUTORIAL = 9;
	public static final int POPUPWINDOW_SHOWEDITTEXT = 10;
	/**
	 * Keyed by popup id; an entry is added the first time showPopupWindow builds it.
	 */
	private HashMap<Integer,PopupWindowBase> popups;
	
	private static PopupwindowManager instance;
	private PopupwindowManager(){
		this.popups = new HashMap<Integer, PopupWindowBase>();
	}
	public static PopupwindowManager getPopupwindowManager() {
		if(instance==null){
			instance = new PopupwindowManager();
		}
		return instance;
	}
	/**
	 * Drops every cached popup and the singleton, so the next getPopupwindowManager call starts
	 * with an empty map.
	 */
	public static void release() {
		if(instance != null){
			instance.popups.clear();
		}
		instance =null;
		System.gc();
	}
	/**
	 * @Description: TODO(显示弹出窗口)
	 * @param popupId
	 */
	public void showPopupWindow(Activity ac, int popupId, String additionInfo, String mid) {
		PopupWindowBase pop = popups.get(popupId);
		if(pop != null){
			pop.show(additionInfo, mid);
		}else{
			switch (popupId) {
			case POPUPWINDOW_HUADONG:
				pop =getHuodongPopuWindow(ac, additionInfo, mid);
				popups.put(popupId, pop);
				break;
			}
			if(pop!=null){
				pop.show(additionInfo, mid);
			}
		}
	}

	public PopupWindowBase getPopupWindow(int popupId){
		return popups.get(popupId);
	}
/**
 * 
 * @Title: getHuodongPopuWindow 
 * @Description: 获取活动的实例
 * @param ac
 * @param url
 * @return PopupWindowBase    返回类型 
 */
public PopupWindowBase getHuodongPopuWindow(Activity ac, String url,String mid){
	return new HuodongPopuWindow(ac, url, mid);
}

	/**
	 * Returns false when no popup is cached for the id; otherwise returns whatever that popup's
	 * close returns.
	 */
	public boolean closePopupWindow(int popid) {
		PopupWindowBase pop = popups.get(popid);
		if(pop != null){
			return pop.close();
		}
		return false;
	}
}
