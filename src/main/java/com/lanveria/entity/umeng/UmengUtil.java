/*
 * Connects the update library to the Lua side of the game. umengUpdateInit registers listeners
 * that turn dialog clicks, download progress and update-check results into JSON maps and pass them
 * to the Lua function umengUpdataCallback on the Lua thread. update then starts a check, so the
 * listeners must already be registered for its result to reach Lua. The static fields are shared
 * between the two: the check listener stores the APK size that later download callbacks report,
 * and it reads the check-only flag that update sets.
 */
package com.lanveria.entity.umeng;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;
import com.umeng.common.Log;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.TreeMap;

public class UmengUtil {
	
	/*回调的类型定义*/
	public static final int CALLBACK_TYPE_OPER = 1;						//玩家的操作触发
	/**
	 * Lua tells apart the two payload kinds by the "type" key: 1 for a dialog button press and 2
	 * for download status.
	 */
	public static final int DOWNLOADSTATUS_TYPE = 2;					//后台的下载进度
	
	/*下载过程的状态定义*/
	public static final int DOWNLOAD_STEP_START = 1;					//下载开始
	public static final int DOWNLOAD_STEP_ING = 2;						//下载中
	public static final int DOWNLOAD_STEP_END = 3;						//下载完成
	
	public static final int STATUS_UPDATE = 5;
	
	/**
	 * Stays "" until an update result carries a size or target_size. If a later result has
	 * neither, the previous value is kept.
	 */
	static String apkSize = "";				//apk文件的大小
	static boolean isCheckSize = false;		//为true时只检测，不开启下载和安装
	
	//友盟更新初始化
	static public void umengUpdateInit(){
		
		Log.LOG = true;
		
		// 非wifi网络下也检测更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		/**
		 * 更新对话框按钮点击的回调，status为玩家点击的按钮，转发给lua
		 */
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener(){
			public void onClick(int status) {
				TreeMap<String,Object> map = new TreeMap<String,Object>();	//用户操作回调
				map.put("type", CALLBACK_TYPE_OPER);					//回调的类型值
				map.put("playerActionType", status);					//回调操作的状态
				// The map is turned into a JSON string here, on the calling thread, so the
				// Runnable only needs the final string. TreeMap keeps the keys in alphabetical
				// order in the JSON.
				final String functionParasm = new JsonUtil(map).toString();

				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						//调用lua回调函数
						HandMachine.getHandMachine().luaCallEvent("umengUpdataCallback",functionParasm);
					}
				});
			}
		});

		/**
		 * 获取下载状态并转发给lua
		 * OnDownloadEnd中的result非0时开启安装程序
		 */
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
				TreeMap<String,Object> map = new TreeMap<String,Object>();	//下载的进度
				map.put("type", DOWNLOADSTATUS_TYPE);					//下载回调
				map.put("step", DOWNLOAD_STEP_START);					//开始下载的回调
				map.put("size", apkSize == null ? "" : apkSize);		//apk的大小
				final String functionParasm = new JsonUtil(map).toString();
				
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						//调用lua回调函数
						HandMachine.getHandMachine().luaCallEvent("umengUpdataCallback",functionParasm);
					}
				});
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				TreeMap<String,Object> map = new TreeMap<String,Object>();	//下载的进度
				map.put("type", DOWNLOADSTATUS_TYPE);					//下载回调
				map.put("step", DOWNLOAD_STEP_ING);						//下载过程中的回调，即下载ing
				map.put("size", apkSize == null ? "" : apkSize);		//apk的大小
				map.put("progress", progress);							//下载的进度
				final String functionParasm = new JsonUtil(map).toString();
				
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						//调用lua回调函数
						HandMachine.getHandMachine().luaCallEvent("umengUpdataCallback",functionParasm);
					}
				});
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				
				TreeMap<String,Object> map = new TreeMap<String,Object>();	//下载的进度
				map.put("type", DOWNLOADSTATUS_TYPE);					//下载回调
				map.put("step", DOWNLOAD_STEP_END);						//下载结束的回调
				map.put("compliteResult", result);						//下载结果
				map.put("size", apkSize == null ? "" : apkSize);		//apk的大小
				final String functionParasm = new JsonUtil(map).toString();
				
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						//调用lua回调函数
						HandMachine.getHandMachine().luaCallEvent("umengUpdataCallback",functionParasm);
					}
				});
				
				// Lua has already been sent the end status, but while in game the system installer
				// is not opened, even after a good download.
				if (ConstantValue.isInGame) {							//在游戏界面不调用系统的安装apk
					return;
				}
				
				// A nonzero result counts as success, and the file path passed to this method is
				// installed.
				if (result != 0) {
					UmengUpdateAgent.startInstall(Game.mActivity, new File(file));
				}
			}

		});

		/**
		 * 关闭自动弹出更新对话框
		 */
		UmengUpdateAgent.setUpdateAutoPopup(false);

		/**
		 * 检测更新的结果，updateStatus为0时有新的版本
		 */
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse responseInfo) {
				File apk = null;
				// Only status 0 (an update exists) is handled. Every other status returns without
				// telling Lua.
				switch (updateStatus) {
				
					case 0: // has update
						
						// size is preferred over target_size.
						if(responseInfo.size != null){
							apkSize = responseInfo.size;
						}else if(responseInfo.target_size != null){
							apkSize = responseInfo.target_size;
						}
						
						//判断是否已下载此版本的apk文件
						apk = UmengUpdateAgent.downloadedFile(Game.mActivity, responseInfo);
						// A file already downloaded for this version is reported like a finished
						// download, with compliteResult 1, so Lua sees the same shape as a
						// successful OnDownloadEnd.
						if (apk != null) {
							//回调apk已经存在
							TreeMap<String,Object> map = new TreeMap<String,Object>();	//下载的进度
							map.put("type", DOWNLOADSTATUS_TYPE);					//下载回调
							map.put("step", DOWNLOAD_STEP_END);						//下载结束的回调
							map.put("compliteResult", 1);							//下载结果
							map.put("size", apkSize == null ? "" : apkSize);		//apk的大小
							final String functionParasm = new JsonUtil(map).toString();
							
							AppActivity.mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									//调用lua回调函数
									HandMachine.getHandMachine().luaCallEvent("umengUpdataCallback",functionParasm);
								}
							});
							
							// In check-only mode, Lua gets the size and completion status but no
							// installer is opened.
							if (isCheckSize) {		//检测apk文件的大小，不开启安装程序
								return;
							}
							
							UmengUpdateAgent.startInstall(Game.mActivity, apk);		//开启安装程序
						} else {					
							// With no downloaded file, check-only mode returns without any Lua
							// callback. Only apkSize is updated, for later reads.
							if (isCheckSize) {		//检测apk文件的大小，不开启下载程序
								return;
							}
							
							//开启下载程序
							UmengUpdateAgent.startDownload(Game.mActivity, responseInfo);
						}
				
						break;
						
					default:
						break;
				}
				
			}
		});
 	}
	
	/**
	 * 升级操作
	 * @param deltaUpdate   差异升级配置，为1时关闭差异升级
	 * @param initiativeUpdata  强制升级配置
	 * @param isCheckForProcess  为true时只检测，不开启下载和安装
	 */
	static public void update(int deltaUpdate, int initiativeUpdata, int isForceUpdate, boolean isCheckForProcess) {
		// Only the value 1 changes the delta setting. Any other value leaves the agent's current
		// setting unchanged.
		if (1 == deltaUpdate) {
			UmengUpdateAgent.setDeltaUpdate(false);
		}
		
		// 1 calls forceUpdate and any other value calls the normal update; both start the check
		// whose result reaches onUpdateReturned.
		if (1 == initiativeUpdata) {
			UmengUpdateAgent.forceUpdate(Game.mActivity);
		} else {
			UmengUpdateAgent.update(Game.mActivity);
		}
		
		// The listener reads this flag when the result arrives, not when the check is started
		// here.
		isCheckSize = isCheckForProcess;
	}
}
