// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): there is no update service, so a check answers "no update" unless a test has handed the agent a response.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class UmengUpdateAgent {

	public static final String TAG = "UmengUpdateAgent";

	/** Update status: a new version exists. */
	public static final int STATUS_YES = 0;
	/** Update status: no new version. */
	public static final int STATUS_NO = 1;

	/** Download result: failed. */
	public static final int DOWNLOAD_FAIL = 0;

	/**
	 * The update service's answer to the next checks; null means "no update". Only a test sets it,
	 * through setResponse.
	 */
	private static UpdateResponse response;

	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;
	private static UmengDialogButtonListener dialogListener;
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static boolean deltaUpdate = true;

	/** For tests: the answer the update service gives from now on (null: no update). */
	public static void setResponse(UpdateResponse updateResponse) {
		response = updateResponse;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** Kept for the update dialog, which this stand-in never shows. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check(false);
	}

	public static void forceUpdate(Context context) {
		check(true);
	}

	private static void check(boolean force) {
		// Unlike the Umeng SDK, onlyWifi and autoPopup only reach the log: the check runs on any
		// network, and no dialog is shown.
		Log.i(TAG, (force ? "forceUpdate" : "update") + " onlyWifi=" + updateOnlyWifi + " autoPopup="
				+ updateAutoPopup + " delta=" + deltaUpdate + " answer=" + (response == null ? "no update" : "update"));
		// The answer comes back later, as the service's would, not inside the call.
		final UpdateResponse answer = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(answer == null ? STATUS_NO : STATUS_YES, answer);
				}
			}
		});
	}

	/** No package is ever downloaded here, so there is none on disk. */
	public static File downloadedFile(Context context, UpdateResponse updateResponse) {
		return null;
	}

	/** There is no update service to fetch from: the download starts and ends as failed. */
	public static void startDownload(Context context, UpdateResponse updateResponse) {
		Log.i(TAG, "startDownload: no update service");
		if (downloadListener != null) {
			// Both callbacks arrive inside this call, unlike the SDK's background download.
			downloadListener.OnDownloadStart();
			downloadListener.OnDownloadEnd(DOWNLOAD_FAIL, null);
		}
	}

	/** Opens the system installer for the package. */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
