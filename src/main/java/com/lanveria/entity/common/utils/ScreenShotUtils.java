package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lanveria.scmj.constant.ConstantValue;

/**
 * Captures the game screen before a payment page covers it.
 */
public class ScreenShotUtils {

	/** Draws view into a bitmap that becomes ConstantValue.scene; a view not laid out yet gives null. */
	public static void screenShot(View view) {
		// Before layout the size is 0, and createBitmap does not accept a zero size.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			ConstantValue.scene = null;
			return;
		}
		// Four bytes per pixel, so 1920x1080 takes about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ConstantValue.scene = new BitmapDrawable(view.getResources(), bitmap);
	}
}
