package com.lanveria.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;

/**
 * The update download: android's DownloadManager fetches the new package; UpdateReceiver picks up
 * the download whose id is kept here.
 */
public class Update {

	/** The id of the update download in progress, -1 when there is none. */
	public static long downloadId = -1;

	/** Enqueues url to be saved as file and returns its download id. */
	public static long downloadUrl(String url, String file) {
		if (ConstantValue.downloadManager == null) {
			ConstantValue.downloadManager = (DownloadManager) AppActivity.mActivity
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		File target = new File(file);
		// Makes the dot-named folder if it is missing; an existing folder is fine.
		target.getParentFile().mkdirs();
		// The Request rejects URLs other than http or https with IllegalArgumentException.
		// downloadId then keeps its old value, and updateVersion answers NO_URL.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(target));
		request.setTitle(target.getName());
		// Marks the file as an Android package for the installer.
		request.setMimeType("application/vnd.android.package-archive");
		// Replaces any earlier id, so UpdateReceiver acts only on the latest enqueue.
		downloadId = ConstantValue.downloadManager.enqueue(request);
		return downloadId;
	}
}
