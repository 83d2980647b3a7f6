/*
 * Starts file downloads requested from Lua as JSON and reports their progress and outcome back to
 * Lua. startXUtilsDownload parses the request. If a file of the expected size is already at the
 * save path, it reports success at once; otherwise it queues the download through the
 * DownloadManager that init creates, so init must run first. Each callback writes into the Loading
 * or Response dictionary and fires a named Lua event.
 */
package com.lanveria.TVDownload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.engine.Game;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONObject;

public class LanveriaTVDownload {

	private static LanveriaTVDownload mLanveriaTVDownload = null;
	private static final String KEventResponse = "event_http_get_update_response_httpFileGrap";
	/** 下载进度 */
	private static final String KEventTimePeriod = "event_http_get_update_timer_period";
	private static final String Loading = "LanveriaTVDownload_onLoading";
	private static final String Response = "LanveriaTVDownload_onResponse";
	DownloadManager mDownloadManager = null;
	/**
	 * Lazily creates the shared instance on the first call; later calls return that same object.
	 */
	public static LanveriaTVDownload getInstance() {
		if (mLanveriaTVDownload == null) {
			mLanveriaTVDownload = new LanveriaTVDownload();
		}
		return mLanveriaTVDownload;
	}
	public void init(Context context) {
		mDownloadManager = new DownloadManager(context);
	}

	/**
	 * The dictionary writes and the Lua event run together on the Lua thread, writes first, so the
	 * handler can read total, current and url when the event fires.
	 */
	private void sendDownloadPercentageToLua(final String url,
			final int total, final int current) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String strDictName = Loading;
				Dict.setInt(strDictName, "total", total);
				Dict.setInt(strDictName, "current", current);
				Log.i("onLoading", current + "/" + total);
				Dict.setString(strDictName, "url", url);
				Sys.callLua(KEventTimePeriod);
			}
		};
		Game.getInstance().runOnLuaThread(runnable);
	}

	/**
	 * Result 1 means the file is usable and 0 means failure; path is empty on every failure, and
	 * errCode carries the HTTP exception code or 0.
	 */
	private void sendResponseToLua(final int ret, final String url, final String path,
			final String errMsg, final int errCode) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String strDictName = Response;
				Dict.setInt(strDictName, "result", ret);
				Dict.setString(strDictName, "url", url);
				Dict.setString(strDictName, "saveFilePath", path);
				Dict.setString(strDictName, "url", url);
				Dict.setString(strDictName, "errorMessage", errMsg);
				Dict.setInt(strDictName, "errorCode", errCode);
				Sys.callLua(KEventResponse);
			}
		};
		Game.getInstance().runOnLuaThread(runnable);
	}

	public void startXUtilsDownload(String jsonStr) {
		String path = "";
		String u = "";
		String fileName = "";
		long fileSize = 0;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			u = jsonObj.optString("url", "");
			path = jsonObj.optString("saveas", "");
			// An absent fileSize reads as 0, which skips the completeness check.
			fileSize = jsonObj.optLong("fileSize", 0);
			File file = new File(path);
			// Only the last path segment is kept, e.g. saveas "/sdcard/dl/app.apk" gives
			// "app.apk".
			fileName = file.getName();
		} catch (Exception e) {
		}
		// If the JSON is malformed or url or saveas is missing, the strings stay empty, nothing is
		// downloaded and no event reaches Lua.
		if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(u))) {
			try {
				File sphFile = new File(path);
				if (sphFile.exists()) {

					long temFileLen = sphFile.length();

					// Example: fileSize 5000 and an existing 5000-byte file report success without
					// a request; a 3000-byte file falls through to the download manager.
					if (fileSize > 0 && fileSize == temFileLen) {
						// 完整
						sendResponseToLua(1, u, path, "", 0);
						return;
					}
				}
				// The url is passed as the callback's user tag, so each handler reads it back with
				// getUserTag and reports the url of its own request.
				mDownloadManager.checkAddNewDownload(u, fileName, path, true,
						true, new RequestCallBack<File>(u) {
							@Override
							public void onStart() {
								super.onStart();
								Log.i("onStart", "开始下载...");
							}
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								Log.i("onLoading", current + "/" + total);
								final String url = (String) getUserTag();
								// Byte counts are narrowed to int with a plain cast, keeping only
								// the low 32 bits for sizes above 2,147,483,647.
								sendDownloadPercentageToLua(url, (int) total,
										(int) current);
							}
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								Log.i("onSuccess",
										"下载完成-->"
												+ responseInfo.result.getPath());
								final String url = (String) getUserTag();
								sendResponseToLua(1, url, responseInfo.result
										.getPath(), "", 0);
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								final String url = (String) getUserTag();
								Log.i("onFailure",
										"onFailure " + error.getLocalizedMessage());

								Log.i("onFailure",
										"onFailure " + error.getExceptionCode());
								// A 416 reply is reported with result 1 but an empty saveFilePath,
								// passing msg and 416 along.
								if (error.getExceptionCode() == 416) {
									// 416 视为下载成功
									sendResponseToLua(1, url, "", msg, error
											.getExceptionCode());
								} else {
									sendResponseToLua(0, url, "", msg, error
											.getExceptionCode());
								}
							}
						});
			} catch (DbException e) {
				e.printStackTrace();
				// A database error while queuing is reported as result 0 with error code 0.
				sendResponseToLua(0, u, "", e.getMessage(), 0);
			}
		}
	}
}
