package com.lanveria.entity.sysInfo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.update.Update;

import java.io.File;

/**
 * The app's version for Lua and the update of the package.
 */
public class SystemInfo {

	/** Writes the package's versionName and versionCode into dict Version_sync for Lua. */
	public void setVersion() {
		try {
			PackageInfo info = AppActivity.mActivity.getPackageManager().getPackageInfo(
					AppActivity.mActivity.getPackageName(), 0);
			AppActivity.dict_set_string(HandMachine.kVersion_sync, HandMachine.kversionName, info.versionName);
			AppActivity.dict_set_int(HandMachine.kVersion_sync, HandMachine.kversionCode, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}

	/**
	 * Downloads the new package from url into the app's folder on the SD card; control "1" is a
	 * forced update (ConstantValue.update_control). Returns ConstantValue.SDCARD_SUCCESS when the
	 * download started, ConstantValue.ISUPDATING when one is already running, NO_SDCARD without an
	 * SD card and NO_URL when url cannot be downloaded.
	 */
	public int updateVersion(String url, String platformType, String control, String content) {
		// The flag is set before any check, so even a call that returns NO_URL, NO_SDCARD or
		// ISUPDATING changes update_control.
		ConstantValue.update_control = "1".equals(control) ? 1 : 0;
		if (url == null || url.length() == 0) {
			return ConstantValue.NO_URL;
		}
		if (!SDTools.isExternalStorageWriteable()) {
			return ConstantValue.NO_SDCARD;
		}
		// Only one update download at a time; UpdateReceiver clears isUpdating when the download
		// completes.
		if (ConstantValue.isUpdating) {
			return ConstantValue.ISUPDATING;
		}
		if (ConstantValue.notifyManager == null) {
			ConstantValue.notifyManager = (NotificationManager) AppActivity.mActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// The file keeps the URL's last path segment, e.g. ".../pkg/game.apk" gives "game.apk"; a
		// URL without a path gives "<package>.apk".
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			name = AppActivity.mActivity.getPackageName() + ".apk";
		}
		// "<external storage>/.<package>/<name>": the same dot-named folder that AppActivity's
		// image and audio paths use.
		String file = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."
				+ AppActivity.mActivity.getPackageName() + File.separator + name;
		try {
			Update.downloadUrl(url, file);
		} catch (IllegalArgumentException e) {
			// DownloadManager takes only http and https addresses.
			Log.i("SystemInfo", e.toString());
			return ConstantValue.NO_URL;
		}
		// Set only after the enqueue succeeded, so a rejected URL leaves no update marked as
		// running.
		ConstantValue.isUpdating = true;
		return ConstantValue.SDCARD_SUCCESS;
	}
}
