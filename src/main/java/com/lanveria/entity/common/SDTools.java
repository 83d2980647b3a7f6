package com.lanveria.entity.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.scmj.interfaces.ICallBackListener;
import com.lanveria.scmj.tv.dangbei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SD card helpers: storage state, file download with progress, and the bundled bitmaps Lua loads
 * from files.
 */
public class SDTools {

	/** Bundled bitmaps Lua loads from the image path, with the file name each is saved under. */
	private static final String[] BMP_NAMES = { "start_screen.png" };
	/**
	 * Paired by index with BMP_NAMES, so the two arrays must stay the same length and order.
	 */
	private static final int[] BMP_IDS = { R.drawable.start_screen };

	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Downloads url into path on a worker thread. Each change of the percentage is sent to handler
	 * as msg.arg1; the result reaches the listener on the UI thread: onSucceed, onFailed when the
	 * server answers other than 200, onNetWorkError when reading or writing fails.
	 */
	public static void download(final Activity activity, final String url, final String path,
			final ICallBackListener listener, final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				// 0 means success, 1 means a reply other than 200, and 2 means an IOException; see
				// the switch at the end.
				int result;
				String error = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Up to 15 s to connect, then up to 30 s of silence between reads.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						result = 1;
					} else {
						// This is -1 when the server sends no length, and then no progress is
						// sent.
						int total = conn.getContentLength();
						in = conn.getInputStream();
						File file = new File(path);
						file.getParentFile().mkdirs();
						out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int count = 0;
						int last = -1;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							count += n;
							if (total > 0 && handler != null) {
								// Long math, because count * 100 passes the int range after about
								// 21 MB. Example: 512 of 2048 bytes gives 25.
								int progress = (int) (count * 100L / total);
								// A message goes out only when the percent changes, so there are
								// at most 101 of them.
								if (progress != last) {
									last = progress;
									Message msg = handler.obtainMessage();
									msg.arg1 = progress;
									handler.sendMessage(msg);
								}
							}
						}
						result = 0;
					}
				} catch (IOException e) {
					Log.i("SDTools", "download " + url + " : " + e);
					error = e.toString();
					result = 2;
				} finally {
					// Closed before the result is posted, so the file is complete when onSucceed
					// runs.
					close(in);
					close(out);
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int status = result;
				final String message = error;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (status == 0) {
							listener.onSucceed();
						} else if (status == 2) {
							listener.onNetWorkError(message);
						} else {
							listener.onFailed();
						}
					}
				});
			}
		}).start();
	}

	/** Writes each bundled bitmap into dir unless a file of that name is already there. */
	public static void batchSaveBmp(Context context, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		for (int i = 0; i < BMP_NAMES.length; i++) {
			File file = new File(folder, BMP_NAMES[i]);
			// An existing file is kept whatever its content is.
			if (file.exists()) {
				continue;
			}
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), BMP_IDS[i]);
			// A resource that does not decode is skipped, and the other bitmaps are still written.
			if (bmp == null) {
				continue;
			}
			saveBmp(bmp, file);
		}
	}

	/** Writes bmp into file as PNG; false when it could not be written. */
	public static boolean saveBmp(Bitmap bmp, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value does not change the output. compress's own
			// result is returned.
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.i("SDTools", "saveBmp " + file + " : " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Accepts null. An error on close is ignored.
	 */
	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
