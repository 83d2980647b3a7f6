/*
 * Uploads a picture file to a server as a multipart form and passes the server's reply to Lua.
 * uploadPhoto can first write a Bitmap to path, checks that the file exists and then posts on a
 * new thread. post writes one text part per api field, then the file part and the closing
 * boundary, and reads the body only on HTTP 200. report moves the result to the Lua thread, where
 * a null reply becomes a failed event.
 */
package com.lanveria.entity.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a picture: the api JSON's fields and the file (form field "file") are posted to url as
 * multipart/form-data; the server's reply goes to Lua under key.
 */
public class UploadImage {

	public static final String FILE_FIELD = "file";

	/**
	 * photo, when given, is first saved to path as PNG. Lua gets a failed event under key when
	 * there is no file at path or the post does not succeed.
	 */
	public static void uploadPhoto(Activity activity, Bitmap photo, final String path, final String api,
			final String url, final String key) {
		// The Bitmap is written on the calling thread before the check below, so that check sees
		// the file just saved.
		if (photo != null && path != null && path.length() > 0) {
			SDTools.saveBmp(photo, new File(path));
		}
		// An empty path, a missing file or a directory fails at once, and no thread is started.
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			report(key, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				try {
					// A malformed api string throws before any connection opens; either exception
					// leaves reply null, which gives a failed event.
					reply = post(url, new JSONObject(api), new File(path));
				} catch (IOException e) {
					Log.i("UploadImage", e.toString());
				} catch (JSONException e) {
					Log.i("UploadImage", e.toString());
				}
				report(key, reply);
			}
		}).start();
	}

	private static String post(String url, JSONObject api, File file) throws IOException, JSONException {
		// The current milliseconds are appended so that the boundary is unlikely to appear inside
		// the file's bytes.
		String boundary = "----lanveria" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		Iterator<?> keys = api.keys();
		while (keys.hasNext()) {
			String name = (String) keys.next();
			// Each field becomes one part: the boundary line, its Content-Disposition header, a
			// blank line, then the value as text and a CRLF.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
					+ api.getString(name) + "\r\n").getBytes("UTF-8"));
		}
		// The type is guessed from the extension, so photo.png gives image/png, and an unknown one
		// becomes application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
				+ "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		SDTools.close(in);
		// The leading CRLF ends the file bytes, and the trailing two dashes mark the last
		// boundary.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			// Any status but 200, including other 2xx codes, gives null and so a failed event.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			SDTools.close(in);
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** A null reply is a failed event. */
	private static void report(final String key, final String reply) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (reply != null) {
					HandMachine.getHandMachine().luaCallEvent(key, reply);
				} else {
					HandMachine.getHandMachine().luaCallEventFail(key, null);
				}
			}
		});
	}
}
