package com.lanveria.TVGames.NativeLuaEvent;

import com.lanveria.TVDownload.LanveriaTVDownload;
import com.lanveria.TVFramework.HttpDownloadImage;
import com.lanveria.TVFramework.NativeHandler;

/**
 * Registers the Lua-callable downloads with NativeHandler. Each event is named after the class
 * whose dict carries its answer back to Lua.
 */
public class NativeLuaEvent {
	/** {"url", "savePath"[, "httpTimeOut", "socketTimeOut"]}; the answer comes as NativeEvent.onHttpDownloadImage. */
	public static final String kHttpDownloadImage = "HttpDownloadImage";
	/** {"url", "saveas", "fileSize"}; progress and answer come in the LanveriaTVDownload_* dicts. */
	public static final String kLanveriaTVDownload = "LanveriaTVDownload";

	private static NativeLuaEvent mNativeLuaEvent = null;

	public static NativeLuaEvent getInstance() {
		if (mNativeLuaEvent == null) {
			mNativeLuaEvent = new NativeLuaEvent();
		}
		return mNativeLuaEvent;
	}

	/**
	 * Returns null at once, so Lua's immediate result is empty; the real answer arrives later.
	 */
	private NativeHandler.NativeFunc mDownloadImage = new NativeHandler.NativeFunc() {

		@Override
		public String run(final String jsonStr) {
			// startDownLoad downloads on its calling thread: a worker keeps the Lua thread free.
			new Thread(new Runnable() {
				@Override
				public void run() {
					new HttpDownloadImage().startDownLoad(jsonStr);
				}
			}).start();
			return null;
		}
	};

	/**
	 * Runs on the thread that made the call and returns null, so Lua reads an empty result.
	 */
	private NativeHandler.NativeFunc mDownloadFile = new NativeHandler.NativeFunc() {

		@Override
		public String run(String jsonStr) {
			LanveriaTVDownload.getInstance().startXUtilsDownload(jsonStr);
			return null;
		}
	};

	/**
	 * Listeners are appended, so calling init twice makes each event run twice until uninit is
	 * called twice.
	 */
	public void init() {
		NativeHandler.getInstance().addEventListener(kHttpDownloadImage, mDownloadImage);
		NativeHandler.getInstance().addEventListener(kLanveriaTVDownload, mDownloadFile);
	}

	/**
	 * Removes the same instances init added; other listeners on these names stay.
	 */
	public void uninit() {
		NativeHandler.getInstance().removeEventListener(kHttpDownloadImage, mDownloadImage);
		NativeHandler.getInstance().removeEventListener(kLanveriaTVDownload, mDownloadFile);
	}
}
