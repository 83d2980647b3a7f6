/*
 * Shared helper that runs platform startup and forwards lifecycle events. onGameCreate stores the
 * context, initializes Umen and reads the channel app ID from manifest meta-data. It also starts a
 * background thread that installs every "cyTVGames" package through FirstInstall, then initializes
 * the Lua bridges and SDK helpers. Pause and resume reach NativeHandler and Lua, and destroy
 * reaches NativeHandler. onLuaJCall passes a JSON payload to NativeEvent.onLuaJCall through a
 * shared Dict slot.
 */
package com.lanveria.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.TVDownload.LanveriaTVDownload;
import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.TVGames.ChessLuaEvent.ChessLuaEvent;
import com.lanveria.TVGames.NativeLuaEvent.NativeLuaEvent;
import com.lanveria.engine.Game;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.patchupdate.UpdateLua;
import com.lanveria.sdk.thirdpart.ActivityServiceSdk;
import com.lanveria.sdk.thirdpart.Umen;
import com.lanveria.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelp {
	private static GameHelp mGameHelp;

	/**
	 * These defaults remain when initPlatformInfo cannot read the package info.
	 */
	public int versionCode = 0;
	public String versionName = "";
	public String packageName = "TVGames";
	public String projectName = "TVGames";
	public String targetPlatform = "android";
	private final String DEFAULTAPPID = "-1";
	private final String DEFAULTAPPKEY = "-1";

	public static final String HANDLER_APP_DESTROY = "onDestroy";
	public static final String HANDLER_APP_PAUSE = "onPause";
	public static final String HANDLER_APP_RESUME = "onResume";

	/**
	 * Stays "-1" unless parseChannel finds the TVGamesApp meta-data entry.
	 */
	private String appID = DEFAULTAPPID;
	private String appKEY = DEFAULTAPPKEY;

	private Context mContext;
	public long mLoadStartTime = 0;
	public boolean isStop = false;

	private boolean isDidFirstInstall = false;

	public static GameHelp getInstance() {
		if (GameHelp.mGameHelp == null) {
			GameHelp.mGameHelp = new GameHelp();
		}
		return GameHelp.mGameHelp;
	}

	public GameHelp() {
	}

	/**
	 * A random id made once per GameHelp instance.
	 */
	public String mUUID = UUID.randomUUID().toString();

	public void onGameCreate(Bundle savedInstanceState, Context mActivity) {
		// Set first because parseChannel, onInit and the install thread's asset checks all read
		// mContext.
		mContext = mActivity;
		Umen.init();
		parseChannel();
		new OverInstall(mActivity); // 安装 是否安装完成

		FirstInstall.getInstall().initContext(mContext);
		FirstInstall();
		onInit();
		LanveriaTVDownload.getInstance().init(mActivity);
	}

	/**
	 * Guarded by isDidFirstInstall, so repeated calls on one instance start only one install
	 * thread, and the work runs off the calling thread.
	 */
	protected void FirstInstall() {

		if (!isDidFirstInstall) {
			new Thread() {
				public void run() {
					CopyAssets("cyTVGames");
				};
			}.start();
			isDidFirstInstall = true;
		}
	}

	public String getAppID() {
		return appID;
	}

	public String getAppKEY() {
		return appKEY;
	}

	public void onResume() {
		NativeHandler.getInstance().handleNativeEvent(HANDLER_APP_RESUME, null);
		onLuaJCall(HANDLER_APP_RESUME, "");
	}

	public void onPause() {
		NativeHandler.getInstance().handleNativeEvent(HANDLER_APP_PAUSE, null);
		onLuaJCall(HANDLER_APP_PAUSE, "");
	}

	public void initPlatformInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			packageName = packageInfo.packageName;
			Log.i("versionName", "productName " + versionName + versionCode + packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}

	/*
	 * 调用第三方sdk ActivityForResult方法会调用 所以要把调用结果反馈给lua
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent is replaced so the request and result codes always reach the
		// onActivityResult listener.
		if (data == null)
			data = new Intent();
		data.putExtra("onRequestCode", requestCode);
		data.putExtra("onResultCode", resultCode);
		NativeHandler.getInstance().handleObjectEvent("onActivityResult", data);
	}

	/**
	 * A missing entry leaves appID at "-1"; any exception, including a missing meta-data bundle,
	 * is printed and also leaves it unchanged.
	 */
	private void parseChannel() {
		Object value;
		String channelId;
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			value = ai.metaData.get("TVGamesApp");
			if (value != null) {
				channelId = value.toString();
				appID = channelId;
				Log.i("Time", "TVGamesApp end" + appID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stream opened for the probe is closed at once. A missing asset logs a stack trace and
	 * returns false.
	 */
	public boolean assetIsExist(String fileName) {
		// Reads mContext, so onGameCreate must have run; FirstInstall.checkInstall calls this from
		// the install thread.
		AssetManager asset = mContext.getAssets();
		try {
			asset.open(fileName).close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void onInit() {
		initPlatformInfo(mContext);
		NativeLuaEvent.getInstance().init();
		ChessLuaEvent.getInstance().init(mContext);
		UpdateLua.getInstance().init();
		ActivityServiceSdk.getInstance().init();
		// Taken after every subsystem above is initialized.
		mLoadStartTime = System.currentTimeMillis();
	}

	/**
	 * Notifies native listeners first, then releases the helpers started in onInit.
	 */
	public void onDestroy() {
		NativeHandler.getInstance().handleNativeEvent(HANDLER_APP_DESTROY, null);
		ActivityServiceSdk.getInstance().uninit();
		UpdateLua.getInstance().uninit();
		NativeLuaEvent.getInstance().uninit();
		ChessLuaEvent.getInstance().uninit();
	}

	/**
	 * A message that finds isStop false sets it; one that finds it still true shows a long Toast
	 * with the process CPU rate. isStop is public, so only clearing it between messages keeps the
	 * Toast away.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!GameHelp.getInstance().isStop) {
				GameHelp.getInstance().isStop = true;
				Log.i("", "gl draw 线程正常运行");
			} else {
				Toast.makeText(AppActivity.getInstance(), "gl draw 卡死了 " + Utility.getProcessCpuRate(), Toast.LENGTH_LONG).show();
			}
		}
	};


	/**
	 * Works in two passes over the package list. First, init resets each package whose folders are
	 * incomplete. Then checkInstall installs the packages in sequence with timing logs, and
	 * installFinish deletes the shared temporary zip. A listing failure skips all of it.
	 */
	private void CopyAssets(String assetDir) {
		String[] files;
		try {
			files = mContext.getResources().getAssets().list(assetDir);
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i];
				FirstInstall.getInstall().init(fileName);
			}
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i];
				long start = System.currentTimeMillis();
				Log.i("fileName", "fileName3 " + fileName);
				FirstInstall.getInstall().checkInstall(fileName);
				Log.i("fileName", "fileName5 " + fileName);
				long end = System.currentTimeMillis();
				Log.i("fileName", "fileName6 " + (end - start));
			}
			FirstInstall.getInstall().installFinish();
		} catch (IOException e1) {
			return;
		}
	}

	/**
	 * Returns 0 at once while the Lua call happens later on the Lua thread. The payload, e.g.
	 * {"funcName":"onPause","jsonParam":""}, is written to the Dict slot just before
	 * NativeEvent.onLuaJCall is called in the same runnable.
	 */
	public int onLuaJCall(final String funcName, final String jsonParam) {

		Game.getInstance().runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("funcName", funcName);
					jsonObject.put("jsonParam", jsonParam);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Dict.setString("luajDict_", "luajRerurnParams_", jsonObject.toString());
				Log.i("ret", jsonParam);
				Sys.callLua("NativeEvent.onLuaJCall");
			}
		});

		return 0;
	}

	public int onLuaJCall(String funcName, Map<String, Object> resultMap) {
		// The map is serialized into the jsonParam string, so Lua receives JSON nested inside a
		// string field.
		JSONObject resultJson = new JSONObject(resultMap);
		return onLuaJCall(funcName, resultJson.toString());
	}

	public int onLuaJCall(String funcName, int result) {
		// E.g. 1 becomes the jsonParam string {"result":1}.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", result);
		JSONObject resultJson = new JSONObject(resultMap);
		return onLuaJCall(funcName, resultJson.toString());
	}

	public int onLuaJCall(String funcName, boolean result) {
		// Same as the int form, e.g. true becomes {"result":true}.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", result);
		JSONObject resultJson = new JSONObject(resultMap);
		return onLuaJCall(funcName, resultJson.toString());
	}
}
