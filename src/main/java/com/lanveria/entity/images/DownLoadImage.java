package com.lanveria.entity.images;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.interfaces.ICallBackListener;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads images into the image path (ConstantValue.getPath(LOADFACE), where HandMachine 900
 * looks) and tells Lua: {"ImageName":name,"ImageUrl":url} under DownLoadImage for one picture,
 * under DownLoadImages for each picture of a batch; a failed download is a failed event.
 */
public class DownLoadImage {

	/** Downloads url into the image path under the last part of its path. */
	public void doDownLoadPic(String url) {
		// Example: ".../face/12.png?v=3" is saved as "12.png".
		download(url, getName(url), HandMachine.kDownLoadImage);
	}

	/** json: [{"ImageUrl":url,"ImageName":name}, ...]; a missing ImageName takes the url's file name. */
	public void batchDownLoadPic(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject image = array.getJSONObject(i);
				// A missing ImageUrl throws, and the rest of the array is skipped; downloads
				// already started go on.
				String url = image.getString(HandMachine.kImageUrl);
				download(url, image.optString(HandMachine.kImageName, getName(url)), HandMachine.kDownLoadImages);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String getName(String url) {
		String name = url;
		// The query is cut first, so a "/" inside it cannot affect the name.
		if (name.indexOf('?') != -1) {
			name = name.substring(0, name.indexOf('?'));
		}
		// A url with no "/" keeps its whole text as the name.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	private void download(final String url, final String name, final String key) {
		final File file = new File(ConstantValue.getPath(ConstantValue.LOADFACE), name);
		// A null handler means no progress messages. The listener is called on the UI thread.
		SDTools.download(AppActivity.mActivity, url, file.getPath(), new ICallBackListener() {

			@Override
			public void onSucceed() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put(HandMachine.kImageName, name);
				map.put(HandMachine.kImageUrl, url);
				// Sorted keys give {"ImageName":name,"ImageUrl":url}.
				final String result = new JsonUtil(map).toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(key, result);
					}
				});
			}

			@Override
			public void onFailed() {
				fail();
			}

			@Override
			public void onNetWorkError(String code) {
				fail();
			}

			@Override
			public void onJsonError(String code) {
				fail();
			}

			@Override
			public void onAbort(String action) {
				fail();
			}

			@Override
			public void onUserDefineError(int code, String action) {
				fail();
			}

			// A partly written file would pass HandMachine 900's check, so it is removed.
			private void fail() {
				file.delete();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// Lua gets the url here, not the JSON that a success sends.
						HandMachine.getHandMachine().luaCallEventFail(key, url);
					}
				});
			}
		}, null);
	}
}
