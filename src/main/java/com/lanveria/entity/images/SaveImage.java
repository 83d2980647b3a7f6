package com.lanveria.entity.images;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;
import java.util.TreeMap;

/**
 * Lets the player pick and crop a picture from the gallery, saves it into the image path under the
 * name Lua gave and tells Lua {"SaveImageName":name} under key (a failed event when nothing came
 * back or the file could not be written). The picture saved for UpLoadImage becomes
 * ConstantValue.feedImagePath.
 */
public class SaveImage {

	/**
	 * Passed to startActivityForResult, so the picker's answer comes back under this code.
	 */
	public static final int REQUEST_PICK_PHOTO = 1001;

	private Activity activity;
	private String key;
	private String imageName;

	public SaveImage(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	/** data: the file name the picture is saved under; cropped to 128x128. */
	public void doPickPhotoFromGallery(String data) {
		doPickPhotoFromGallery(data, 128, 128);
	}

	/** data: the file name the picture is saved under; cropped to width x height. */
	public void doPickPhotoFromGallery(String data, int width, int height) {
		// An empty or null name falls back to key plus ".png"; a key of "face" gives "face.png".
		imageName = (data == null || data.length() == 0) ? key + ".png" : data;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// These extras ask the picker to crop and to return the picture as a bitmap in the "data"
		// extra.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
		} catch (ActivityNotFoundException e) {
			Log.i("SaveImage", e.toString());
			// With no picker app installed, Lua gets the failed event straight away.
			report(false);
		}
	}

	/** The gallery's answer: the cropped picture is the "data" extra. */
	public void onSaveBitmap(Intent data) {
		// data must not be null. The result comes from the same instance that set imageName.
		Bitmap photo = (Bitmap) data.getParcelableExtra("data");
		if (photo == null) {
			report(false);
			return;
		}
		// The name chosen in doPickPhotoFromGallery decides which file is written, so an existing
		// file is replaced.
		File file = new File(ConstantValue.getPath(ConstantValue.LOADFACE), imageName);
		file.getParentFile().mkdirs();
		boolean saved = SDTools.saveBmp(photo, file);
		// feedImagePath changes only when the write succeeded.
		if (saved && HandMachine.kUpLoadImage.equals(key)) {
			ConstantValue.feedImagePath = file.getPath();
		}
		report(saved);
	}

	private void report(final boolean success) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// The name is sent on failure too, so Lua can tell which request failed.
		map.put(HandMachine.kSaveImageName, imageName);
		final String result = new JsonUtil(map).toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					HandMachine.getHandMachine().luaCallEvent(key, result);
				} else {
					HandMachine.getHandMachine().luaCallEventFail(key, result);
				}
			}
		});
	}
}
