/*
 * Downloads a resource archive for a numeric resource type, unpacks it, and reports progress and
 * the outcome to Lua as "DownloadRes" JSON events. downloadRes looks up the URL, folder and file
 * name for the type in ConstantValue and hands them to downLoadZipForUnZip. downLoadZipForUnZip
 * starts SDTools.download with a listener that unzips on a background thread. Each outcome is
 * recorded in ConstantValue.downloadResult, after which the next pending type is fetched.
 * ConstantValue.downloadType and ConstantValue.tips are shared state: the first tags progress
 * events, and the second controls whether completion events are sent.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.interfaces.ICallBackListener;
import com.lanveria.scmj.interfaces.ICallback;

import java.io.File;
import java.util.TreeMap;

public class DownLoadRes {

	
	/**
	 * Receives progress messages passed to SDTools.download, wraps the value from arg1 in JSON
	 * with the current downloadType and tips, and forwards it to Lua.
	 */
	private static Handler downloadHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("type", ConstantValue.downloadType);
			map.put("tips", ConstantValue.tips);
			map.put("progress", progress);
			JsonUtil json = new JsonUtil(map);
			final String jsonStr = json.toString();
			// Lua events are raised on the Lua thread, never from this handler's thread.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("DownloadRes", jsonStr);
				}
			});
		}

	};
	
	
	/**
	 * The success and failure callbacks built here record the outcome and then chain to the next
	 * type, so one call can drive a whole queue of resource downloads.
	 */
	public static void downloadRes(final int type) {
		String filepath = ConstantValue.getSDPathByResType(type);
		final String name = ConstantValue.getResNameByResType(type);
		String url = ConstantValue.downloadUrl.get(type);
		ICallback downFileCallback = new ICallback() {

			@Override
			public void onSuccess() {

				// 2 marks success and 1 marks failure. A non-zero result from getDownloadResType
				// is fetched next, and that download starts before this completion event is
				// posted.
				ConstantValue.downloadResult.put(type, 2);
				int res_type = ConstantValue.getDownloadResType();
				if(res_type != 0) {
					downloadRes(res_type);
				}
				
				TreeMap<String, Object> map_ovew = new TreeMap<String, Object>();
				// Here the type is sent as a string, while progress events carry downloadType
				// unchanged.
				map_ovew.put("type", type+"");
				map_ovew.put("tips", ConstantValue.tips);
				map_ovew.put("isOver", 1);
				JsonUtil json_over = new JsonUtil(map_ovew);
				final String jsonStr_over = json_over.toString();
				
				// Completion events are sent only when tips is 1, whereas progress events are
				// always sent.
				if(ConstantValue.tips == 1) {
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("DownloadRes", jsonStr_over);
						}
					});
				}
			}

			@Override
			public void onFail() {

				ConstantValue.downloadResult.put(type, 1);
				int res_type = ConstantValue.getDownloadResType();
				if(res_type != 0) {
					downloadRes(res_type);
				}
				
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type", type+"");
				map.put("tips", ConstantValue.tips);
				// isOver is -1 on failure and 1 on success.
				map.put("isOver", -1);
				JsonUtil json = new JsonUtil(map);
				final String jsonStr = json.toString();
				if(ConstantValue.tips == 1) {
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("DownloadRes", jsonStr);
						}
					});
				}
			}

		};
		Log.i("downLoadZipForUnZip", "url : " + url);
		Log.i("downloadres", "filepath : " + filepath);
		downLoadZipForUnZip(AppActivity.mActivity, downFileCallback, url, filepath, name, type);
	}
	
	/**
	 *@Description：下载压缩包并在完成后解压
	 */
	public static void downLoadZipForUnZip(final Activity activity,
			final ICallback downFileCallback, String url,
			final String filePath, final String name, final int type) {

		ICallBackListener callBack = new ICallBackListener() {

			@Override
			public void onUserDefineError(int errorCode, String message) {

			}

			@Override
			public void onSucceed() {
				// The archive sits at filePath/name and is extracted into filePath itself.
				final File file = new File(filePath + File.separator + name);
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {

						// Success needs both an unzip status of 0 and a positive
						// downloadResIsSuccess check for this type; anything else reports failure.
						int status = GZUtil.upZipFile(file, filePath);
						// status 为 0 表示解压成功
						if (downFileCallback != null && status == 0 && ConstantValue.downloadResIsSuccess(type)) {
							downFileCallback.onSuccess();
						} else {
							downFileCallback.onFail();
						}
					}

				});
				// Extraction runs at minimum priority so it competes less with the UI and Lua
				// threads.
				th.setPriority(Thread.MIN_PRIORITY);
				th.start();

			}

			@Override
			public void onNetWorkError(String message) {
				// Every listener error route except onUserDefineError collapses into onFail.
				downFileCallback.onFail();
			}

			@Override
			public void onJsonError(String message) {
				downFileCallback.onFail();
			}

			@Override
			public void onFailed() {
				downFileCallback.onFail();
			}

			@Override
			public void onAbort(String message) {
				downFileCallback.onFail();
			}

		};
		
		// This is set before the download starts, so progress messages from the shared handler
		// carry this type.
		ConstantValue.downloadType = type;
		// Sound or face packs whose flag is off are reported as successful without downloading.
		// This runs synchronously, so a run of skipped types recurses through downloadRes.
		if (type == ConstantValue.LOADSOUND && !ConstantValue.downloadsound){
			downFileCallback.onSuccess();
		} else if (type == ConstantValue.LOADFACE && !ConstantValue.downloadface){
			downFileCallback.onSuccess();
		} else {
			// The old archive and the type's existing files are removed before a fresh download.
			File file = new File(filePath + File.separator + name);
			if (file.exists()) {
				file.delete();
			} 
			ConstantValue.deleteFileByType(type);
			SDTools.download(activity, url, filePath
					+ File.separator + name, callBack, downloadHandle);
		}
		
		
	}
}
