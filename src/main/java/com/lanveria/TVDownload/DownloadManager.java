package com.lanveria.TVDownload;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads files over HTTP, each on its own thread, and drives the download's RequestCallBack
 * from that thread: onStart, onLoading(total, current, false) at the start, about once a second
 * and at the end, then onSuccess with the file or onFailure with the HTTP code (0 when no answer
 * came).
 */
public class DownloadManager {
	/**
	 * Milliseconds between onLoading calls while bytes are arriving.
	 */
	private static final int kLoadingRate = 1000;

	/** Targets being downloaded now; a second request for one of them is not started. */
	private final Set<String> mRunning = new HashSet<String>();

	public DownloadManager(Context context) {
	}

	/**
	 * Starts downloading url into target unless target is already being downloaded. With
	 * autoResume an existing part of target is kept and only the rest is asked for (Range). The
	 * file always stays at target, where LanveriaTVDownload looks for it, so autoRename changes
	 * nothing. fileName only names the thread.
	 */
	public void checkAddNewDownload(final String url, final String fileName, final String target,
			final boolean autoResume, final boolean autoRename, final RequestCallBack<File> callback)
			throws DbException {
		// The key is the target path, not the url, so two urls aimed at one file still get a
		// single download.
		synchronized (mRunning) {
			if (!mRunning.add(target)) {
				return;
			}
		}
		new Thread("download " + fileName) {
			public void run() {
				try {
					download(url, new File(target), autoResume, callback);
				} finally {
					// Released in finally, so a failed or thrown download lets the same target be
					// requested again.
					synchronized (mRunning) {
						mRunning.remove(target);
					}
				}
			}
		}.start();
	}

	private void download(String url, File file, boolean autoResume, RequestCallBack<File> callback) {
		callback.onStart();
		HttpURLConnection conn = null;
		try {
			long current = 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (autoResume && file.exists()) {
				current = file.length();
				// A kept part of 4000 bytes asks for "bytes=4000-".
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			// A code of 300 or above is a failure, and target is left as it was.
			if (code >= 300) {
				callback.onFailure(new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
				return;
			}
			// 200 is the whole file, whether or not a part was asked for.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				// Without a 206 the body starts at byte 0, so the file is rewritten rather than
				// appended to.
				current = 0;
			}
			long length = conn.getContentLength();
			// Example: 4000 kept plus a Content-Length of 6000 gives a total of 10000. With no
			// length the total is -1.
			long total = length < 0 ? -1 : current + length;
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			// Appends only when a 206 answered a resume.
			OutputStream out = new FileOutputStream(file, current > 0);
			try {
				byte[] buffer = new byte[8192];
				int len;
				long last = System.currentTimeMillis();
				callback.onLoading(total, current, false);
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					if (System.currentTimeMillis() - last >= kLoadingRate) {
						last = System.currentTimeMillis();
						callback.onLoading(total, current, false);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// An unknown total is reported as the bytes received, so the last call reads as
			// complete.
			callback.onLoading(total < 0 ? current : total, current, false);
			callback.onSuccess(new ResponseInfo<File>(file));
		} catch (IOException e) {
			callback.onFailure(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
