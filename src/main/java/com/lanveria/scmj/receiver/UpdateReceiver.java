package com.lanveria.scmj.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.update.Update;

/**
 * Waits for the update download (Update.downloadId) to complete and hands the downloaded file's URI
 * to ConstantValue.updateReplaceVersion, which installs it.
 */
public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 when the intent carries no id.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Game registers this receiver more than once, so a download is taken only the first time.
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) || id == -1
				|| id != Update.downloadId) {
			return;
		}
		// Cleared even when the download failed, so a later updateVersion can start a new one.
		Update.downloadId = -1;
		ConstantValue.isUpdating = false;
		Cursor cursor = ConstantValue.downloadManager.query(new DownloadManager.Query().setFilterById(id));
		String uri = null;
		// Only a successful download yields a URI; a missing row or any other status leaves uri
		// null.
		if (cursor.moveToFirst()
				&& cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
			uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		}
		cursor.close();
		if (uri == null) {
			Log.i("UpdateReceiver", "update download " + id + " failed");
			return;
		}
		ConstantValue.uriString = uri;
		// The game activity installs it: the installer is an activity to start.
		ConstantValue.updateReplaceVersion(AppActivity.mActivity, uri);
	}
}
