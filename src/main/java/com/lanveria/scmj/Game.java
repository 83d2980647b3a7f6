/*
 * Bridges an Android TV activity and a Lua game layer. Handler messages carry a numeric what code
 * and usually a string payload under "data"; onHandleMessage turns them into platform login, pay,
 * update, resource download, popup and image actions, and sends results back through
 * runOnLuaThread and HandMachine.luaCallEvent. Remote-control keys go either to Lua or, while the
 * activity popup is open, to JavaScript in its web view. SetTimeout, ClearTimeout and
 * onHandleMessage share a lock-guarded set of pending timeout ids. Lifecycle callbacks register
 * the download-complete receiver and forward to ConstantValue.basePlatform.
 */
package com.lanveria.scmj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.entity.common.DownLoadRes;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.NameUtils;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.HuodongPopuWindow;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.TermsWindow;
import com.lanveria.scmj.receiver.UpdateReceiver;
import com.lanveria.scmj.tv.dangbei.R;
import com.lanveria.update.Update;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game extends AppActivity {

	/**
	 * Filled from the package info by initVersion; they keep 0 and "" if the lookup fails.
	 */
	public static int versionCode = 0;
	public static String versionName = "";
	/**
	 * Timeout ids must fall in the half-open range [1000, 2000); SetTimeout ignores any id outside
	 * it.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;
	/**
	 * Used as a set of pending timeout ids (each key maps to itself); every read and write is done
	 * while holding mSyncMsgIds.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();

	/**
	 * Null whenever the terms window is closed; case 28 resets it so the next show builds a fresh
	 * window.
	 */
	private TermsWindow termsWindow;
	/**
	 * Holds the image picker started last, so onActivityResult can hand the chosen photo back to
	 * it.
	 */
	private SaveImage saveImage = null;
	private UpdateReceiver updateReceiver = new UpdateReceiver();


	/**
	 * Returns true when the key was consumed. While the activity popup is open, every key counts
	 * as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// DPAD_CENTER is turned into ENTER first, so every check below sees centre and enter as
		// the same key.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			keyCode = KeyEvent.KEYCODE_ENTER;
		}

		// The terms window scrolls on up and down whatever branch below also runs for the same
		// key.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && termsWindow != null && termsWindow.isCreated()) {
			termsWindow.up();
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && termsWindow != null && termsWindow.isCreated()) {
			termsWindow.down();
		}

		// Back first walks the popup web view's history and only closes the popup, clearing
		// isInActivity, once there is no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && ConstantValue.isInActivity) {
			HuodongPopuWindow popup = (HuodongPopuWindow) PopupwindowManager.getPopupwindowManager().getPopupWindow(
					PopupwindowManager.POPUPWINDOW_HUADONG);
			if (popup.getHelpWebView().canGoBack()) {
				popup.getHelpWebView().goBack();
			} else {
				ConstantValue.isInActivity = false;
				popup.close();
			}

		} else if (ConstantValue.isInActivity) {
			// Arrow and enter keys become calls to the page's JavaScript functions. An enter press
			// while isInDialog is set only clears that flag, so the page's confirm runs on the
			// next press.
			HuodongPopuWindow popup = (HuodongPopuWindow) PopupwindowManager.getPopupwindowManager().getPopupWindow(
					PopupwindowManager.POPUPWINDOW_HUADONG);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				popup.getHelpWebView().loadUrl("javascript:down()");
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (ConstantValue.isInDialog) {
					ConstantValue.isInDialog = false;
				} else {
					popup.getHelpWebView().loadUrl("javascript:ascertain()");
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				popup.getHelpWebView().loadUrl("javascript:left()");

				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				popup.getHelpWebView().loadUrl("javascript:right()");

				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				popup.getHelpWebView().loadUrl("javascript:up()");

				break;

			default:

				break;
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// 向Lua层传递键值
			final int kc = keyCode;
			runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					// The TreeMap keeps keys sorted, so the JSON sent to TVListener is always
					// {"action":"keyUp","keyCode":n}.
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("action", "keyUp");
					map.put("keyCode", kc);
					JsonUtil keyActionJson = new JsonUtil(map);
					HandMachine.getHandMachine().luaCallEvent("TVListener", keyActionJson.toString());

				}
			});
		} else {
			// Keys not listed above, including back when no popup is open, are left to the default
			// handling.
			flag = false;
		}

		return flag;
	}

	/**
	 * The download-complete receiver is registered before super.onCreate, so it is in place before
	 * the base activity starts up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// 更新广播注册
		registerReceiver(this.updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		super.onCreate(savedInstanceState);

		// Platform init runs after super.onCreate, once the base activity exists.
		ConstantValue.basePlatform.init();
		UmengUtil.umengUpdateInit();

	}

	/**
	 * Unregisters the receiver, then lets the base activity and the platform shut down.
	 */
	protected void onDestroy() {

		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}

		super.onDestroy();
		ConstantValue.basePlatform.destroy();
	}

	/**
	 * Example: SetTimeout(1005, 3000) records 1005 and posts an empty message with what 1005.
	 * About three seconds later onHandleMessage finds it and calls the Lua OSTimeoutCallback with
	 * id 1005. Setting the same id twice posts two messages but keeps one entry, so only the first
	 * delivery reaches Lua.
	 */
	public static void SetTimeout(final int id, long tick) {
		if (id >= TIMEOUT_MSG_ID_BEGIN && id < TIMEOUT_MSG_ID_END) {
			synchronized (mSyncMsgIds) {
				mTimeoutMsgIds.put(id, id);
			}
			// The message is posted outside the lock; the id is recorded first so it is already
			// present when the message is handled.
			AppActivity.getHandler().sendEmptyMessageDelayed(id, tick);
		}
	}

	/**
	 * Only ids still pending are cancelled. An id that has already fired, or was never set, does
	 * nothing.
	 */
	public static void ClearTimeout(int id) {
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				AppActivity.getHandler().removeMessages(id);
			}
		}
	}

	/**
	 * Shows an alert with an Ok button that does nothing beyond the default dismiss, and posts the
	 * same text as a status-bar notification.
	 */
	protected void showDialog(String title, String message) {
		final Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();

		// The PendingIntent wraps an empty Intent; with FLAG_AUTO_CANCEL, tapping the notification
		// just removes it.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notifyData = new Notification(android.R.drawable.stat_notify_chat, message,
				System.currentTimeMillis());
		notifyData.flags |= Notification.FLAG_AUTO_CANCEL;
		notifyData.setLatestEventInfo(this, title, message, pendingIntent);
		// Cancelling id 0 before notifying keeps at most one notification from this method
		// visible.
		notifyManager.cancel(0);
		notifyManager.notify(0, notifyData);
	}

	/**
	 * Runs before the Lua scripts load, so the version fields, ConstantValue data and saved
	 * bitmaps are ready when Lua first asks for them.
	 */
	@Override
	protected void OnBeforeLuaLoad() {
		super.OnBeforeLuaLoad();
		initVersion(this);
		ConstantValue.initData(this);
		SDTools.batchSaveBmp(this, getImagePath());

	}

	@Override
	protected void onHandleMessage(Message msg) {

		// A pending timeout id is removed under the lock before its callback is queued, so a later
		// ClearTimeout for it does nothing. The message still goes on through the switch below.
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(msg.what)) {
				final int id = msg.what;
				mTimeoutMsgIds.remove(id);

				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// The id is stored in the OSTimeout table so the Lua callback can tell
						// which timeout fired.
						dict_set_int("OSTimeout", "id", id);
						call_lua("OSTimeoutCallback");
					}
				});
			}
		}

		switch (msg.what) {

		case 7: {
			// 登录
			String loginParam = msg.getData().get("data").toString();
			try {
				JSONObject loginParamJson = new JSONObject(loginParam);
				// loginType arrives as a JSON string and is parsed to an int before the platform
				// login starts. A JSON error skips the login entirely.
				ConstantValue.currentLogin = Integer.parseInt(loginParamJson.getString("loginType"));
				ConstantValue.basePlatform.login();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case 16:
			/* 退出 */
			ConstantValue.basePlatform.exit();
			break;

		case 9:
			/* 注册 */
			ConstantValue.basePlatform.regist();
			break;

		case 8: {
			// 注销
			String logoutParam = msg.getData().getString("data").toString();
			try {
				JSONObject logoutParamJson = new JSONObject(logoutParam);
				// Logout follows the same steps as login: it sets currentLogin from loginType
				// before calling the platform.
				ConstantValue.currentLogin = Integer.parseInt(logoutParamJson.getString("loginType"));
				ConstantValue.basePlatform.logout();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

			break;
		case 10:
			/* 切换用户 */
			ConstantValue.basePlatform.switchLogin();
			break;
		case 13:
			ConstantValue.basePlatform.showSprite();
			break;
		case 14:
			ConstantValue.basePlatform.hideSprite();
			break;
		case 15:
			ConstantValue.basePlatform.checkLogin();
			break;
		case 11: {
			/* 支付 */
			String payParam = msg.getData().getString("data").toString();
			try {
				JSONObject payParamJson = new JSONObject(payParam);
				// Only payType is read here; the full JSON text is passed to the platform's pay
				// unchanged.
				ConstantValue.currentPay = payParamJson.getInt("payType");
				ConstantValue.basePlatform.pay(payParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;

		case 21: {
			/* 下载图片 */
			Bundle allBundle = msg.getData();
			String allinfo = allBundle.get("data").toString();
			DownLoadImage downLoadImage = new DownLoadImage();
			// The raw "data" string is handed to DownLoadImage unparsed.
			downLoadImage.batchDownLoadPic(allinfo);

		}
			break;

		case 17: {
			/* 打开活动窗口 */
			handleStartActivity(msg);

		}
			break;
		// 开始下载资源

		case 19:

			String downloadData = (String) msg.getData().get("data");

			// See resDownload for how the JSON drives which resource types download.
			resDownload(downloadData);

			break;
		// 升级

		case 20: {

			String update_data = (String) msg.getData().get("data");
			if (update_data != null) {

				String update_url = null;
				String platform_type = null;
				String update_control = null;
				String update_content = null;
				JSONObject jsonUpdateData;
				try {
					// If parsing fails partway, the fields not yet read stay null and are still
					// passed to updateVersion.
					jsonUpdateData = new JSONObject(update_data);
					update_url = jsonUpdateData.getString("url_update");
					platform_type = jsonUpdateData.getString("platform_type");
					update_control = jsonUpdateData.getString("update_control");
					update_content = jsonUpdateData.getString("update_content");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SystemInfo update = new SystemInfo();

				int returnCode = update.updateVersion(update_url, platform_type, update_control, update_content);

				// Return code 1 shows a toast and tells Lua through the Updating event. updateCode
				// 2 is added only when the global ConstantValue.update_control is 1, not the
				// update_control string parsed above.
				if (returnCode == 1) {
					Toast.makeText(mActivity, "没有SD卡，更新失败", Toast.LENGTH_LONG).show();
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("msg", "没有SD卡，更新失败");

					if (ConstantValue.update_control == 1) {
						map.put("updateCode", 2);
					}
					final String errorStr = new JsonUtil(map).toString();
					mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("Updating", errorStr);
						}
					});
				} else if (returnCode == 2 || returnCode == 4) {
					// 这两种返回码无需处理
				} else {
					Toast.makeText(mActivity, "更新异常，请检查SD卡", Toast.LENGTH_LONG).show();
					// Other codes apart from 2 and 4 always show a toast, but Lua is told only
					// when ConstantValue.update_control is 1.
					if (ConstantValue.update_control == 1) {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("msg", "没有SD卡，更新失败");
						map.put("updateCode", 2);
						final String errorStr = new JsonUtil(map).toString();
						mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent("Updating", errorStr);
							}
						});
					}
				}

			}

		}
			break;

		case 22:
			String umengEvent = (String) msg.getData().get("data");
			Log.i("mjtvlog", umengEvent);
			// The payload is sent to MobclickAgent as the event id, with no extra attributes.
			MobclickAgent.onEvent(mActivity, umengEvent);
			break;
		case 23:
			String umengError = (String) msg.getData().get("data");
			MobclickAgent.reportError(mActivity, umengError);
			break;
		case 24:
			Bundle soundBundle = msg.getData();
			final String allSound = soundBundle.get("data").toString();
			preloadAllSoundRes(allSound);
			break;
		case 25:
			String updataData = (String) msg.getData().get("data");
			try {
				JSONObject json = new JSONObject(updataData);
				int isActUpdata = json.getInt("isActUpdata");
				int isDeltaUpdate = json.getInt("isDeltaUpdate");
				int isForceUpdate = json.getInt("isForceUpdate");
				int isCheckForProcess = json.getInt("isCheckForProcess");
				// isCheckForProcess becomes a boolean: only the value 1 gives true.
				UmengUtil.update(isDeltaUpdate, isActUpdata, isForceUpdate, 1 == isCheckForProcess);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		case 26:
			String updateSilentMsg = (String) msg.getData().get("data");
			try {
				JSONObject updateJson = new JSONObject(updateSilentMsg);
				String updateUrl = updateJson.getString("tempFile");
				Log.i("mjtvlog", updateUrl);
				// 更新地址
				String strUrl = "https://github.com/LuaDist/Binaries/archive/LuaDist-batteries-0.9.8-Windows-x86.zip";
				// The download source is the fixed string above, not a JSON field; tempFile from
				// the payload is only logged and passed as the second argument.
				Update.downloadUrl(strUrl, updateUrl);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case 27:// 显示条款窗口
			System.out.println("HANDLER_SHOW_TERMS_WINDOW");
			String data = (String) msg.getData().get("data");
			// The window is created once and reused while it stays open; show and the progress bar
			// run on every request.
			if (termsWindow == null) {
				termsWindow = new TermsWindow(this);
			}
			termsWindow.show(data);
			termsWindow.showProcessBar();
			break;
		case 28:// 关闭条款窗口

			System.out.println("HANDLER_HIDE_TERMS_WINDOW");
			if (termsWindow != null) {
				termsWindow.close();
				// Nulling the field lets onKeyUp's null checks stop scrolling and makes the next
				// show build a new window.
				termsWindow = null;
			}
			break;
		case 30:
			Random random = new Random();
			// nextInt(2) + 1 gives 1 or 2, which goes to getRandomName. The name is sent back to
			// Lua as {"nickName": ...} through refreshUserNick.
			String newNick = NameUtils.getRandomName(random.nextInt(2) + 1);
			TreeMap<String, Object> nameMap = new TreeMap<String, Object>();
			nameMap.put("nickName", newNick);
			final String nameStr = new JsonUtil(nameMap).toString();
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("refreshUserNick", nameStr);
				}
			});

			break;
		case 31:// 调用活动页面的确认方法
			HuodongPopuWindow popup = (HuodongPopuWindow) PopupwindowManager.getPopupwindowManager().getPopupWindow(
					PopupwindowManager.POPUPWINDOW_HUADONG);
			popup.getHelpWebView().loadUrl("javascript:popup_asconfirm()");

			break;
		// The picker is kept in saveImage so onActivityResult can send the result to it; this
		// variant asks for a 320 by 192 image.
		case HandMachine.HANDLER_SELECT_FEEDBACK:// 裁剪保存图片
			saveImage = new SaveImage(this, "SelectImage");
			Bundle bundleSaveImage1 = msg.getData();
			saveImage.doPickPhotoFromGallery((String) bundleSaveImage1.get("data"), 320, 192);
			break;
		case HandMachine.HANDLER_SAVE_IMAGE:// 裁剪保存图片
			// Replaces any earlier picker, so only the latest request gets the activity result.
			saveImage = new SaveImage(this, "UpLoadImage");
			Bundle bundleSaveImage = msg.getData();
			saveImage.doPickPhotoFromGallery((String) bundleSaveImage.get("data"));
			break;
		case HandMachine.HANDLER_DOWNLOAD_IMAGE:// 交给HandMachine处理
			Bundle bundleDLImg = msg.getData();
			// The raw data object is passed to HandMachine along with the message code.
			HandMachine.getHandMachine().handle(msg.what, bundleDLImg.get("data"));
			break;
		case HandMachine.HANDLER_EXIT:
			// 通用
			HandMachine.getHandMachine().handle(msg.what, "");
			break;

		case HandMachine.HANDLER_UPLOAD_FEED: {
			System.out.println("进入上传反馈图片");
			String uploadStr = (String) msg.getData().get("data");
			// See uploadFeedImage for the fields expected in the payload.
			uploadFeedImage(uploadStr);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 批量预加载所有的音效资源
	 * 
	 * @param allSound
	 */

	private void preloadAllSoundRes(final String allSound) {

		// Parsing and preloading run in onThreadRun; onAfterUIRun then tells Lua that loading is
		// done.
		ThreadTask.start(Game.this, "", false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				try {
					JSONObject jsonResult = new JSONObject(allSound);
					String bgMusic = jsonResult.getString("bgMusic");
					// Background music is looked up under the audio folder, e.g. "bg.mp3" becomes
					// "audio/bg.mp3".
					String bgmpath = "audio" + File.separator + bgMusic;
					mBackgroundMusicPlayer.preloadBackgroundMusic(bgmpath);
					JSONArray array = jsonResult.getJSONArray("soundRes");
					for (int i = 0; i < array.length(); i++) {
						String sp = array.getString(i);
						// Each effect name goes through the native string store: set as
						// android_audio_file, then read back as android_audio_full_file, to get
						// the path that is preloaded.
						sys_set_string("android_audio_file", sp);
						String soundPath = sys_get_string("android_audio_full_file");
						mSoundPlayer.preloadEffect(soundPath);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAfterUIRun() {
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						// The status sent to LoadSoundRes is the constant 1.
						map.put("status", 1);
						JsonUtil json = new JsonUtil(map);
						String status = json.toString();
						HandMachine.getHandMachine().luaCallEvent("LoadSoundRes", status);
					}
				});
			}
		});
	}

	/**
	 * 批量下载表情和音效资源
	 * 
	 * @param downloadData
	 */

	private void resDownload(String downloadData) {
		// Defaults if parsing fails before these keys are read: wifi 1 (Wi-Fi required) and
		// is_repeat 0.
		int is_repeat = 0;
		int wifi = 1;
		// 清空全局变量
		ConstantValue.downloadResult.clear();
		// Both maps are cleared first, so only entries from this payload are left. A JSON error
		// partway keeps the entries added before it.
		ConstantValue.downloadUrl.clear();
		JSONObject js = null;

		try {

			JSONObject jsonResult = new JSONObject(downloadData);

			wifi = jsonResult.getInt("wifi");
			is_repeat = jsonResult.getInt("is_repeat");
			ConstantValue.tips = jsonResult.getInt("tips");
			JSONArray array = jsonResult.getJSONArray("result");

			for (int i = 0; i < array.length(); i++) {
				js = array.getJSONObject(i);
				int open = js.getInt("isopen");
				int type = js.getInt("type");
				String url = js.getString("url");
				if (open == 1) {

					// With is_repeat 0, a type already downloaded only shows a toast: type 2 gets
					// the sound message, any other type the emoticon message.
					if (is_repeat == 0 && ConstantValue.downloadResIsSuccess(type)) {
						if (type == 2) {
							Toast.makeText(mActivity, "声音已经下载", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "表情已经下载", Toast.LENGTH_SHORT).show();
						}

					}

					// Stored result per type: is_repeat 1 always gives 0. Otherwise a type already
					// downloaded gives 2 and a new one gives 0. Example: is_repeat 0, type 2
					// already done gives 2.
					ConstantValue.downloadResult.put(type, is_repeat == 1 ? 0 : (ConstantValue
							.downloadResIsSuccess(type) ? 2 : 0));
					ConstantValue.downloadUrl.put(type, url);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 下载
		if (!SDTools.isExternalStorageWriteable()) {
			// Nothing downloads without writable external storage, whatever the payload asked.
			Toast.makeText(this, "您的手机没有sd卡,无法下载资源!", Toast.LENGTH_LONG).show();
		} else {
			// When wifi is 1, downloading also needs getMProxyType to return 2; otherwise it
			// starts on any network.
			if (wifi == 1) {
				// 判断网络类型

				if (APNUtil.getMProxyType(this) == 2) {

					// getDownloadResType works from the maps filled above.
					int type = ConstantValue.getDownloadResType();// 0表示没有需要下载的资源

					if (type != 0) {
						DownLoadRes.downloadRes(type);
					}

				}

			} else {
				int type = ConstantValue.getDownloadResType();// 0表示没有需要下载的资源

				if (type != 0) {
					DownLoadRes.downloadRes(type);
				}

			}

		}

	}

	/**
	 * A picked photo reaches saveImage only on RESULT_OK for REQUEST_PICK_PHOTO while a picker
	 * exists. Every result, whatever its code, also goes to the platform login callback before
	 * super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == SaveImage.REQUEST_PICK_PHOTO) {
			if (saveImage != null) {
				saveImage.onSaveBitmap(data);
			}
		}

		ConstantValue.basePlatform.loginCallBack(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back and menu presses are sent to HandMachine on the Lua thread, with the key code used as
	 * the message code, and reported as handled.
	 */
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			final int kc = keyCode;
			runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandMachine.getHandMachine().handle(kc, "");
				}
			});
			flag = true;
		}
		return flag;
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * When the platform reports the app is no longer in front, the foreground flag is raised for
	 * onResume to use.
	 */
	protected void onStop() {
		super.onStop();
		if (ConstantValue.basePlatform.isAppOnForeground() == false) {
			ConstantValue.basePlatform.setIsAppForeGround(true);
		}
	}

	protected void onResume() {
		// Shortcut creation is attempted on every resume when the platform supports it.
		if (ConstantValue.basePlatform.isSupportShortCut()) {
			ConstantValue.createShortCut(this, R.drawable.icon, R.string.app_name);
		}
		// 更新广播注册
		registerReceiver(this.updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// A flag raised by onStop is used once here. It calls the platform pause and clears the
		// flag, unless isInService is set.
		if (ConstantValue.basePlatform.getIsAppForeGround() && ConstantValue.isInService == false) {
			ConstantValue.basePlatform.pause();
			ConstantValue.basePlatform.setIsAppForeGround(false);
		}
		super.onResume();
	}

	/**
	 * The package name comes from mActivity, not from the context argument; only the package
	 * manager is taken from the context.
	 */
	public void initVersion(final Context context) {
		PackageManager manager = context.getPackageManager();

		PackageInfo info;
		try {
			// 获取包信息
			info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the static version fields keep their earlier values.
			Log.i("", e.toString());
		}
	}

	/**
	 * 上传反馈截图
	 */
	public void uploadFeedImage(String uploadStr) {
		String Url;
		JSONObject jsonResult1;
		try {

			// Expects a JSON object with a "Url" string and an "Api" object; the Api object is
			// sent on as its JSON text.
			jsonResult1 = new JSONObject(uploadStr);
			Url = jsonResult1.getString("Url");

			JSONObject api = jsonResult1.getJSONObject("Api");
			String Api = api.toString();
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 128);
			intent.putExtra("outputY", 128);
			intent.putExtra("return-data", true);
			Bitmap photo = (Bitmap) intent.getParcelableExtra("data");

			// Uploads with the feed image path and the "UpLoadFeed" tag, which sets this upload
			// apart from the other image flows.
			UploadImage.uploadPhoto(Game.this, photo, ConstantValue.feedImagePath, Api, Url, "UpLoadFeed");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析活动数据并显示活动弹窗
	 * 
	 * @param msg
	 */
	private void handleStartActivity(Message msg) {
		// The defaults below are used for the popup if parsing fails; "0" selects the main
		// activity popup.
		String activity_data = (String) msg.getData().get("data");

		String api = "";
		String type = "0";
		String mid = "";

		JSONObject activityJsonResult;
		try {

			activityJsonResult = new JSONObject(activity_data);
			ConstantValue.huodongUrl = activityJsonResult.getString("url");
			mid = activityJsonResult.getString("mid");
			type = activityJsonResult.getString("popuType");
			String jsonvalue = activityJsonResult.getJSONObject("api").toString();

			api = "api=" + jsonvalue;

			// Player fields are set in order, so a missing or mistyped key stops the updates there
			// but keeps the fields already set.
			ConstantValue.player.setMid(Long.parseLong(mid));
			ConstantValue.player.setIsIngame(activityJsonResult.getInt("isIngame"));
			ConstantValue.player.setIsReady(activityJsonResult.getInt("isReady"));
			ConstantValue.player.setSeatId(activityJsonResult.getInt("seatId"));
			ConstantValue.player.setLocalSeatId(activityJsonResult.getInt("localSeatId"));
			ConstantValue.player.setSex(activityJsonResult.getInt("sex"));
			ConstantValue.player.setLevel(activityJsonResult.getInt("level"));
			ConstantValue.player.setMoney(activityJsonResult.getLong("money"));
			ConstantValue.player.setBoyaacoin(activityJsonResult.getLong("boyaacoin"));
			ConstantValue.player.setExp(activityJsonResult.getLong("exp"));
			ConstantValue.player.setNickName(activityJsonResult.getString("nickName"));
			ConstantValue.player.setLosetimes(activityJsonResult.getInt("losetimes"));
			ConstantValue.player.setWintimes(activityJsonResult.getInt("wintimes"));
			ConstantValue.player.setDrawtimes(activityJsonResult.getInt("drawtimes"));
			ConstantValue.player.setSmall_image(activityJsonResult.getString("small_image"));
			ConstantValue.player.setLarge_image(activityJsonResult.getString("large_image"));
			ConstantValue.player.setType(activityJsonResult.getString("type"));
			ConstantValue.player.setIsRegister(activityJsonResult.getInt("isRegister"));

			ConstantValue.player.setCity(activityJsonResult.getString("city"));
			ConstantValue.player.setProvince(activityJsonResult.getString("province"));
			ConstantValue.player.setVip(activityJsonResult.getString("vip"));
			ConstantValue.player.setLoginreward_available(activityJsonResult.getString("loginreward_available"));
			ConstantValue.player.setViptime(activityJsonResult.getString("viptime"));
			ConstantValue.player.setDescription(activityJsonResult.getString("description"));
			ConstantValue.player.setActivetime(activityJsonResult.getString("activetime"));
			ConstantValue.player.setMtstatus(activityJsonResult.getInt("mtstatus"));
			ConstantValue.player.setIsTodayFirst(activityJsonResult.getInt("isTodayFirst"));
			ConstantValue.player.setTasktime(activityJsonResult.getString("tasktime"));
			ConstantValue.player.setMttime(activityJsonResult.getString("mttime"));
			ConstantValue.player.setSvid(activityJsonResult.getString("svid"));
			ConstantValue.player.setTid(activityJsonResult.getString("tid"));
			ConstantValue.player.setChips(activityJsonResult.getLong("chips"));
			ConstantValue.player.setSid(activityJsonResult.getInt("sid"));
			ConstantValue.player.setMtkey(activityJsonResult.getString("mtkey"));
			ConstantValue.player.setMtaskcount(activityJsonResult.getInt("mtaskcount"));
			ConstantValue.player.setMentercount(activityJsonResult.getInt("mentercount"));
			ConstantValue.player.setSitemid(activityJsonResult.getString("sitemid"));
			ConstantValue.player.setMactivetime(activityJsonResult.getString("mactivetime"));
			ConstantValue.player.setLevelName(activityJsonResult.getString("levelName"));
			ConstantValue.player.setSeatCircleType(activityJsonResult.getInt("seatCircleType"));
			ConstantValue.player.setIsAdult(activityJsonResult.getInt("isAdult"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The popup is shown even when parsing failed: popuType "1" opens the sub popup and any
		// other value the main one, both with the "api=" string and mid.
		if ("1".equals(type)) {
			PopupwindowManager.getPopupwindowManager()
					.showPopupWindow(mActivity, PopupwindowManager.POPUPWINDOW_SUB_HUADONG, api, mid);
		} else {
			PopupwindowManager.getPopupwindowManager().showPopupWindow(mActivity, PopupwindowManager.POPUPWINDOW_HUADONG, api,
					mid);
		}

	}

}
