/*
 * Downloads an image with an HTTP GET, decodes it to a Bitmap and saves it re-encoded as PNG, then
 * reports the outcome to Lua as a JSON string. startDownLoad reads the request JSON and downloads
 * on the calling thread; run downloads again using the fields last set. downloadPNG sets
 * mDownloadStatus and mHTTPCode and deletes the target file unless the status is success. It then
 * calls onFinish, which posts the result to the Lua thread.
 */
package com.lanveria.TVFramework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanveria.engine.Game;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.util.TVFileUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownloadImage implements Runnable {
	/**
	 * Status codes: 1 success, -1 general error, -2 blank url, -3 timeout; each download resets it
	 * to -1 first.
	 */
	private int mDownloadStatus = kDownloadError;
	private String mSavePath;
	/**
	 * Keeps 404, or the code from an earlier download, when no response arrives, because only a
	 * returned status line updates it.
	 */
	private int mHTTPCode = 404;
	private String mUrl;
	private int mHttpTimeOut = 10000;
	private int mSocketTimeOut = 10000;

	private static final int kDownloadError = -1;
	private static final int kDownloadUrlError = -2;
	private static final int kDownloadTimeout = -3;
	private static final int kDownloadSuccess = 1;

	@Override
	public void run() {
		// If startDownLoad never ran, mUrl is null, TextUtils.isEmpty treats it as blank and the
		// run ends with status -2.
		downloadPNG(mUrl);
	}

	public void startDownLoad(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			mUrl = json.optString("url", "");
			mSavePath = json.optString("savePath", "");
			mHttpTimeOut = json.optInt("httpTimeOut", 10000);
			mSocketTimeOut = json.optInt("socketTimeOut", 10000);
		} catch (Exception e) {
		}
		downloadPNG(mUrl);
	}

	private void downloadPNG(String url) {
		mDownloadStatus = kDownloadError;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			// A url made only of spaces, such as "   ", is treated as blank and gives status -2.
			if (!TextUtils.isEmpty(url)
					&& !TextUtils.isEmpty(url.replace(" ", "").trim())) {
				TVFileUtil.deleteFile(mSavePath);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",
						mHttpTimeOut);
				httpClient.getParams().setParameter("http.socket.timeout",
						mSocketTimeOut);
				HttpGet get = new HttpGet(url);
				HttpResponse response = httpClient.execute(get);
				int HTTPCode = response.getStatusLine().getStatusCode();
				mHTTPCode = HTTPCode;
				// Any other status, such as 500, leaves status -1, so the file is deleted below
				// while mHTTPCode keeps 500.
				if (HTTPCode == 200) {
					try {
						HttpEntity entity = response.getEntity();
						BufferedHttpEntity bufEntity = new BufferedHttpEntity(
								entity);
						in = bufEntity.getContent();
						// If the body is not a decodable image, decodeStream returns null and
						// compress throws NullPointerException. The finally block closes the
						// streams, then the outer catch sets status -1.
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						fos = new FileOutputStream(mSavePath);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						bitmap.recycle();
						System.gc();
						mDownloadStatus = kDownloadSuccess;
					} catch (FileNotFoundException e) {
						mDownloadStatus = kDownloadError;
					} catch (InterruptedIOException e) {
						mDownloadStatus = kDownloadTimeout;
					} catch (IOException e) {
						mDownloadStatus = kDownloadError;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								// 关闭失败时忽略
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								// 关闭失败时忽略
							}
						}
					}
				}
			} else {
				mDownloadStatus = kDownloadUrlError;
			}
		} catch (ClientProtocolException e1) {
		} catch (InterruptedIOException e1) {
			mDownloadStatus = kDownloadTimeout;
		} catch (IOException e1) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			mDownloadStatus = kDownloadError;
		}
		if (mDownloadStatus != kDownloadSuccess) {
			TVFileUtil.deleteFile(mSavePath);
		}
		onFinish();
	}

	/**
	 * The four fields go to Lua as one JSON string under the keys mDownloadStatus, mSavePath,
	 * mHTTPCode and mUrl.
	 */
	public void onFinish() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mDownloadStatus", mDownloadStatus);
			jsonObj.put("mSavePath", mSavePath);
			jsonObj.put("mHTTPCode", mHTTPCode);
			jsonObj.put("mUrl", mUrl);
			callLua(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void callLua(final String ret) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String strDictName = "HttpDownloadImage";
				Dict.setString(strDictName, "result", ret);
				Sys.callLua("NativeEvent.onHttpDownloadImage");
			}
		};
		Game.getInstance().runOnLuaThread(runnable);
	}

}
