/*
 * Holds the app's shared runtime state as static fields and the helpers that act on it: paths and
 * checks for downloadable face images and sounds, startup setup, a home-screen shortcut and an
 * install prompt for a downloaded APK. initData fills in version, package name, device details and
 * the face/sound usable flags. The path helpers build on package_name, so initData should run
 * before them. A resource counts as present only when a marker file exists and its folder holds
 * exactly the number of files set for the current resVer. downloadResult maps a resource type to a
 * status, and getDownloadResType picks a type still marked 0.
 */
package com.lanveria.scmj.constant;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.platform.BasePlatform;
import com.lanveria.entity.player.Player;
import com.lanveria.entity.smsPay.SmsPay;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.tv.dangbei.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

public class ConstantValue {
	/**
	 * 魔图接入的常量定义
	 */
	public static final int LOADFACE = 1;
	/**
	 * LOADFACE and LOADSOUND are the resource type codes used as switch cases below and as keys in
	 * downloadResult and downloadUrl.
	 */
	public static final int LOADSOUND = 2;
	public static final int APK_FILE = 3;
	public static final int ISUPDATING = 4;
	public static final String FACE_RES = "face.zip";
	public static final String SOUND_RES = "sound.zip";

	public static final int QUICK_LOGIN = -1;
	public static final int PLATFORM_TRUNK = 1;
	public static final int PLATFORM_MOBILE = 2;
	public static final int PLATFORM_HAIER = 3;
	public static final int PLATFORM_NO_PAY = 4;
	public static final int PLATFORM_XIAOCONG = 5;
	public static final int PLATFORM_HAIXIN = 6;
	public static final int GUESTLOGIN = 35;
	public static final int YOULE_PAY = 1;
	public static final int NO_URL = 0;
	public static final int NO_SDCARD = 1;
	public static final int SDCARD_SUCCESS = 2;

	public static DownloadManager downloadManager;
	public static NotificationManager notifyManager;

	public static int currentLogin = 0;
	public static int currentPay = YOULE_PAY;
	public static int platform = PLATFORM_NO_PAY;
	public static int loginMethod = GUESTLOGIN;
	/** 是否得到paylog 0未得到 1已经得到 **/
	public static String isPayLog = "0";
	/**
	 * Takes the values NO_URL, NO_SDCARD or SDCARD_SUCCESS, which overlap numerically with the
	 * type codes above.
	 */
	public static int isSdCard = NO_URL;// 判断有无SD卡
	/**
	 * initData compares this with four listed versions to choose the expected file counts; "1.3.0"
	 * matches none of them, so the field defaults below stay in effect (50 face images, 96 effect
	 * sounds).
	 */
	public static String resVer = "1.3.0";
	public static boolean tomInit = false;
	public static boolean memory_log = false;
	public static boolean gameIsFirstLogin = false;
	public static String textValue = "";
	public static String appid = "";
	public static String appkey = "";
	/** 积金岛标志api **/
	public static String api = "";
	public static String model_name = "Guest_";

	/** 麦米多看相关参数 **/
	public static String imei = "";
	public static String package_name = "";

	public static int isdlsound = 0;
	public static int isdlface = 0;
	public static int versionCode = 0;
	public static String versionName = "";
	/**
	 * Expected file counts compared by imageResExist and soundResExist; initData may overwrite
	 * them according to resVer.
	 */
	public static int commomSoundLen = 20;
	public static int effectSoundLen = 96;
	public static int musicSoundLen = 1;
	public static int imageFaceLen = 50;
	public static int popupwindowId = 1;
	/** 判断音效是否下载（宏） **/
	public static boolean downloadsound = true;
	public static boolean downloadface = true;
	/** 头像是否加载 **/
	public static boolean friendsIconLoad = false;
	public static int isCreateShortcut = 0;
	/** 标识表情是否可以用，0不可用，1可用 */
	public static int isFaceCanUse = 0;
	/** 标识音效是否可以用，0不可用，1可用 */
	public static int isSoundCanUse = 0;
	/** 标识资源是否已下载，0未下载，1已下载 */
	public static int resDownload = 0;
	/** 运营商 0未知，1移动，2联通，3电信 */
	public static int simType = 0;

	/** 网络提示 0提示，1不再提示 **/
	public static int tips = 0;
	/** 资源下载网络类型 0：3G 1：WIFI **/
	public static int downloadType = 0;

	public static String feedImagePath = "";
	public static String huodongUrl = "";

	public static String tom_uid = "";
	public static String temp_coin = "";
	public static String temp_content = "";
	public static String temp_money = "";
	public static String service_url = "";

	/**
	 * The references are final but the maps are shared and mutable; a status of 0 in
	 * downloadResult marks a type that getDownloadResType will report as still to be downloaded.
	 */
	public static final HashMap<Integer, Integer> downloadResult = new HashMap<Integer, Integer>();
	public static final HashMap<Integer, String> downloadUrl = new HashMap<Integer, String>();

	/** 积金岛标志区域 **/
	public static String user_id = "";
	public static String user_name = "";
	public static String game_id = "";
	public static String game_md5 = "";

	public static String NOTIFY_URL = "http://pay.vendor.example/pay_order_alipay.php";
	public static String ALIXCREATEORDER = "http://pay.vendor.example/create_order.php";
	public static String mac = "";
	public static Drawable scene = null;

	public static int LANVERIA_PASS_REQUEST_CODE = 100;// 登录页面请求码

	public static DownloadManager moreGameDownloadManager = null;
	public static NotificationManager moreGameNotifyManager = null;

	/**
	 * 继承BasePlatform的单例对象，改类中的所有方法，都会根据单例的player类型回调到相对应的类进行接入
	 */
	public static BasePlatform basePlatform = new BasePlatform(platform).getInstance();
	/**
	 * 判断当前更新方式是强制更新还是普通更新，0为普通更新，1为强制更新
	 */
	public static int update_control = 0;
	/**
	 * 判断浮标场签是否在游戏场景中
	 */
	public static boolean isInGame = false;
	/**
	 * 判断浮标场签是否在MainActivity界面中
	 */
	public static boolean isInActivity = false;
	/**
	 * 判断浮标场签是否在服务中
	 */
	public static boolean isInService = false;
	/**
	 * 获取apk安装包的URI地址
	 */
	public static String uriString = "";
	/**
	 * 用于判断更新普通更新后有无点击更新
	 */
	public static boolean isUpdating = false;
	/**
	 * 判断有无充值成功过，没有充值成功过则不会进http
	 */
	public static boolean isPayOrNot = false;
	/**
	 * 判断当前是否在对话框中,true表示在，false表示不在
	 */
	public static boolean isInDialog = false;
	/**
	 * 用户登录成功保存的用户信息
	 */
	public static Player player = new Player();

	/**
	 * @Description: 根据资源类型返回SD卡中访问路径
	 * @param @param resType
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String getSDPathByResType(int resType) {
		// Any type other than LOADFACE or LOADSOUND returns the empty string; both cases read from
		// AppActivity.mActivity, which must already be set.
		String path = "";
		switch (resType) {
		case LOADFACE:
			Log.i("downloadres", "AppActivity.mActivity.mImagePath : " + AppActivity.mActivity.getImagePath());
			path = AppActivity.mActivity.getImagePath();
			break;
		case LOADSOUND:
			Log.i("downloadres", "LOADSOUND : ");
			path = AppActivity.mActivity.getAudioPath();
			break;
		}
		return path;
	}

	/**
	 * @Description: 根据类型返回本地web资源名
	 * @param @param resType
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String getResNameByResType(int resType) {
		String resName = "";
		switch (resType) {
		case LOADFACE:
			resName = FACE_RES;
			break;
		case LOADSOUND:
			resName = SOUND_RES;
			break;
		// Unknown types get a generated name, for example type 3 (APK_FILE) gives "res3".
		default:
			resName = "res" + resType;
		}
		return resName;
	}

	/**
	 * @Description: 返回需要下载的文件类型号 0就返回 其他
	 * @param @return
	 * @return int
	 * @throws
	 */
	public static int getDownloadResType() {
		// HashMap iteration order is unspecified, so when several types are pending, whichever is
		// met first is returned. The result is 0 when no entry is 0 or the map is empty, and 0 is
		// not one of the type codes.
		int resType = 0;
		for (int key : downloadResult.keySet()) {
			int value = downloadResult.get(key);
			if (value == 0) {
				return key;
			}
		}
		return resType;
	}

	/**
	 * @Description: 没有SD卡路径时，默认在每个应用目录下建立 .包名 的文件夹
	 * @param type
	 * @return String
	 */
	public static String getPath(int type) {
		// Builds "/mnt/sdcard/.<package_name>/", and for LOADSOUND appends "audio", so package
		// "a.b" gives "/mnt/sdcard/.a.b/audio". LOADFACE drops that prefix and uses the activity's
		// image path instead, and any other type returns "".
		String path = File.separator + "mnt" + File.separator + "sdcard" + File.separator + "." + package_name
				+ File.separator;

		if (type == LOADSOUND) {
			path += "audio";
		} else if (type == LOADFACE) {
			path = AppActivity.mActivity.getImagePath();
		} else {
			path = "";
		}
		return path;
	}

	/**
	 * @Description: 判断下载是否成功
	 * @param resType
	 * @return boolean
	 */
	public static boolean downloadResIsSuccess(int resType) {
		// If downloading for the type is switched off, the resource is treated as present. Types
		// other than face and sound give false.
		boolean result = false;

		if (resType == ConstantValue.LOADFACE) {
			if (!ConstantValue.downloadface) {
				result = true;
			} else {
				result = imageResExist();
			}
		} else if (resType == ConstantValue.LOADSOUND) {
			if (!ConstantValue.downloadsound) {
				result = true;
			} else {
				result = soundResExist();
			}
		}
		return result;
	}

	/**
	 * True only when the marker vip12.png exists and face_anim holds exactly imageFaceLen entries.
	 * With imageFaceLen 50, a folder of 49 or 51 entries fails even though the marker is there.
	 */
	public static boolean imageResExist() {
		String imagePath = File.separator + "mnt" + File.separator + "sdcard" + File.separator + "." + package_name
				+ File.separator + "images" + File.separator + "face_anim" + File.separator + "vip12.png";
		Log.i("downloadres", "imagePath : " + imagePath);
		File face_anim = new File(imagePath);

		String impath = File.separator + "mnt" + File.separator + "sdcard" + File.separator + "." + package_name
				+ File.separator + "images" + File.separator + "face_anim";
		File fafile = new File(impath);
		int num = 0;
		// list() returns null when the folder is missing or unreadable, which leaves the count at
		// 0.
		if (fafile.list() != null) {
			num = fafile.list().length;
		}
		Log.e("xxxxxxxxxxxxxx", "num =" + num);
		Log.e("xxxxxxxxxxxxxx", "exist =" + face_anim.exists());
		if (face_anim.exists() && num == imageFaceLen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same rule as imageResExist, but applied to the effect folder under the audio path, with
	 * sc_woman_chat0.ogg as the marker and effectSoundLen as the required count.
	 */
	public static boolean soundResExist() {
		String soundEPath = getPath(ConstantValue.LOADSOUND) + File.separator + "effect" + File.separator
				+ "sc_woman_chat0.ogg";
		File effect = new File(soundEPath);

		String effPath = getPath(ConstantValue.LOADSOUND) + File.separator + "effect";
		File efffile = new File(effPath);
		int num = 0;
		if (efffile.list() != null) {
			num = efffile.list().length;
		}

		Log.e("yyyyyyyyyy", "num =" + num);

		Log.e("yyyyy", "exist =" + effect.exists());
		if (effect.exists() && num == effectSoundLen) {
			return true;
		} else {
			return false;
		}
	}

	public static void deleteFile(File file) {

		if (file.exists()) {

			if (file.isFile()) {

				file.delete();

			} else if (file.isDirectory()) {

				// Walks depth-first so that every child is removed before the directory itself is
				// deleted below, because a non-empty directory cannot be deleted.
				File files[] = file.listFiles();

				for (int i = 0; i < files.length; i++) {

					deleteFile(files[i]);

				}

			}

			file.delete();

		} else {

			System.out.println("所删除的文件不存在！" + '\n');

		}

	}

	/**
	 * Matches the prefix anywhere in the name, not only at the start, because indexOf is used;
	 * "bg" would remove login_bg.png. Only plain files directly in the image folder are touched,
	 * not subfolders.
	 */
	public static void deleteFileByPrefix(String prefix) {
		File file;
		File[] files;

		String filename = getPath(ConstantValue.LOADFACE);
		file = new File(filename);
		files = file.listFiles();
		// 目录不存在或无法读取时没有可删除的文件
		if (files == null) {
			return;
		}

		for (File f : files) {
			if (f.isFile() && f.getName().indexOf(prefix) != -1) {
				f.delete();
			}
		}
	}

	/**
	 * @Description: 根据类型删除文件
	 * @param： @param resType
	 * @return： void
	 * @throws：
	 */
	public static void deleteFileByType(int resType) {
		// Other type codes do nothing.
		if (resType == ConstantValue.LOADFACE) {
			deleteFaceFile();
		} else if (resType == ConstantValue.LOADSOUND) {
			deleteSoundFile();
		}
	}

	public static void deleteSoundFile() {
		// Removes the common, effect and music folders under the audio path but leaves the audio
		// folder itself.
		String comPath = getPath(ConstantValue.LOADSOUND) + File.separator + "common";
		String effPath = getPath(ConstantValue.LOADSOUND) + File.separator + "effect";
		String musPath = getPath(ConstantValue.LOADSOUND) + File.separator + "music";

		File comfile = new File(comPath);
		File efffile = new File(effPath);
		File musfile = new File(musPath);

		deleteFile(comfile);
		deleteFile(efffile);
		deleteFile(musfile);
	}

	public static void deleteFaceFile() {
		String impath = getPath(ConstantValue.LOADFACE) + File.separator + "face_anim";
		File fafile = new File(impath);
		deleteFile(fafile);
	}

	/**
	 * 初始化变量
	 * 
	 * @param @param context
	 * @return void
	 */
	public static void initData(Context context) {

		Log.i("initData", " start  initData ");
		PackageManager pm = context.getPackageManager();
		try {
			// If the package lookup fails, versionName and versionCode keep their previous values
			// ("" and 0 at first start).
			PackageInfo pinfo = pm.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}

		// Overrides the expected counts for known resource versions; an unlisted resVer keeps the
		// field defaults.
		if (resVer.equals("1.0.1")) {
			imageFaceLen = 38;
			commomSoundLen = 0;
			effectSoundLen = 100;
			musicSoundLen = 1;
		} else if (resVer.equals("1.1.0")) {
			imageFaceLen = 43;
			commomSoundLen = 0;
			effectSoundLen = 100;
			musicSoundLen = 1;
		} else if (resVer.equals("1.2.1")) {
			imageFaceLen = 43;
			commomSoundLen = 0;
			effectSoundLen = 100;
			musicSoundLen = 1;
		} else if (resVer.equals("1.2.0")) {
			imageFaceLen = 43;
			commomSoundLen = 0;
			effectSoundLen = 16;
			musicSoundLen = 1;
		}

		mac = APNUtil.getMac() == null ? "" : APNUtil.getMac();

		package_name = context.getPackageName();
		/** 获取资源是否可用 */
		isFaceCanUse = SimplePreferences.getInt(context, "face", 0);
		isSoundCanUse = SimplePreferences.getInt(context, "sound", 0);
		isCreateShortcut = SimplePreferences.getInt(context, "isCreateShortcut", 0);

		// Sound is usable when its files pass the count check or when sound downloading is turned
		// off; the face check follows the same rule.
		if (!soundResExist() && downloadsound) {
			isSoundCanUse = 0;
		} else {
			isSoundCanUse = 1;
		}

		if (!imageResExist() && downloadface) {
			Log.i("initData", " face can not use ");
			isFaceCanUse = 0;
		} else {
			Log.i("initData", " face can use ");
			isFaceCanUse = 1;
		}

		/** 获取运营商类型 */
		if (SmsPay.isChinaMobile()) {
			simType = 1;
		} else if (SmsPay.isChinaUnicom()) {
			simType = 2;
		} else if (SmsPay.isChinaTelecom()) {
			simType = 3;
		}

		/** 获取IMEI */
		imei = APNUtil.getTelephone(AppActivity.mActivity);
		// A null IMEI becomes a single space, so later string use does not hit null.
		if (imei == null) {
			imei = " ";
		}
		/** 存储appid和appkey */
		String id = SimplePreferences.getString(context, "appid", "");
		String key = SimplePreferences.getString(context, "appkey", "");
		if ("".equals(id) || "".equals(key)) {
			SimplePreferences.putString(context, "appid", appid);
			SimplePreferences.putString(context, "appkey", appkey);
		} else {
			appid = id;
			appkey = key;
		}

		/** 得到资源下载方式 */
		if (ConstantValue.isFaceCanUse == 1) {
			resDownload = 1;
		} else {
			resDownload = 0;
		}

		// The preference key is the current versionName, so a version with no stored value reads
		// true. In that case the cached login, room and start-screen backgrounds are deleted.
		gameIsFirstLogin = SimplePreferences.getBoolean(context, versionName, true);

		if (gameIsFirstLogin) {
			String login_gb = getPath(ConstantValue.LOADFACE) + File.separator + "login_bg.png";
			String room_gb = getPath(ConstantValue.LOADFACE) + File.separator + "sc_room_bg.png";
			String start_gb = getPath(ConstantValue.LOADFACE) + File.separator + "start_screen.png";
			File login_gb_png = new File(login_gb);
			File room_gb_png = new File(room_gb);
			File start_gb_png = new File(start_gb);
			if (login_gb_png.exists()) {
				login_gb_png.delete();
			}
			if (room_gb_png.exists()) {
				room_gb_png.delete();
			}
			if (start_gb_png.exists()) {
				start_gb_png.delete();
			}
		}

		// Keeps the last two space-separated words of the model name when it has three or more.
		// "Acme TV Box X1" becomes "Box X1", "TV X1" is kept whole, and a null model leaves
		// "Guest_".
		String model = Build.MODEL;
		if (model != null) {
			String[] names = model.split(" ");
			int i = names.length;
			if (i >= 3) {
				model_name = names[i - 2] + " " + names[i - 1];
			} else {
				model_name = model;
			}
		}
	}

	/**
	 * 生成桌面快捷方式
	 * 
	 * @param context
	 * @param @param iconResId
	 * @param @param appnameResId
	 * @return void
	 */
	public static void createShortCut(Activity context, int iconResId, int appnameResId) {
		/** 如果已经创建了快捷方式，就不再创建了 */
		if (isCreateShortcut == 1) {
			return;
		} else {
			// The flag is set and saved before the broadcast, so later calls return early whether
			// or not the launcher actually adds the shortcut.
			isCreateShortcut = 1;
			SimplePreferences.putInt(context, "isCreateShortcut", 1);
			Intent shortcut = new Intent();
			// The shortcut reopens the calling activity's own class as a MAIN/LAUNCHER entry.
			shortcut.setClass(context, context.getClass());
			shortcut.setAction(Intent.ACTION_MAIN);
			shortcut.addCategory("android.intent.category.LAUNCHER");

			// Launcher shortcut-install broadcast; the "duplicate" extra set to false asks the
			// launcher not to add a second copy.
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResId);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(appnameResId));
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			// 不允许重复创建
			shortcutintent.putExtra("duplicate", false);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			context.sendBroadcast(shortcutintent);
		}
	}

	/**
	 * @Description: 发送通知强制更新版本
	 * @param context
	 * @param uriString
	 * @return void
	 * @throws
	 */
	public static void updateReplaceVersion(Context context, String uriString) {
		// 安装apk包
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// This parameter shadows the static uriString field; only the argument is used here.
		installIntent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
		// 设置通知栏中的消息提示
		int icon = R.drawable.icon;// 通知图
		CharSequence text = "下载完成"; // 提示信息
		long when = System.currentTimeMillis(); // 发送时间
		Notification noti = new Notification(icon, text, when);
		// FLAG_INSISTENT keeps the notification sound repeating until the user responds to it.
		noti.flags = Notification.FLAG_INSISTENT;
		// The shown name is the URL-decoded text after the last "/", for example
		// ".../game%20v2.apk" gives "game v2.apk". With no "/", lastIndexOf returns -1 and the
		// whole string is used.
		String fileName = uriString.substring(uriString.lastIndexOf("/") + 1);
		fileName = URLDecoder.decode(fileName);

		CharSequence contentTitle = text;
		CharSequence contentText = fileName;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, installIntent, 0);

		noti.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// The notification is posted only when notifyManager has been set, but the installer
		// activity is started either way.
		if (notifyManager != null) {
			notifyManager.notify(2, noti);
		}
		context.startActivity(installIntent);

		// In forced-update mode (update_control 1), the game exits through KeyDispose right after
		// the installer is launched.
		if (update_control == 1) {
			KeyDispose kd = new KeyDispose();
			kd.exit("Exit", "");
		}
	}

}
