package com.solmelor.base;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes from the 1280x720 design, written "N|auto", scaled to the real screen.
 */
public class JSONParseLayout {

	private static final float DESIGN_WIDTH = 1280f;
	private static final float DESIGN_HEIGHT = 720f;

	private Context context;

	public JSONParseLayout(Context context) {
		this.context = context;
	}

	/** "N|auto" as real pixels along axis 0 (width) or 1 (height). */
	public int getRealSize(String size, int axis) {
		// Only the part before "|" is read: "120|auto" gives 120. A non-number throws
		// NumberFormatException.
		int n = Integer.parseInt(size.split("\\|")[0].trim());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Any axis other than 0 uses height. On a 1920-wide screen the scale is 1.5, so 120
		// becomes 180.
		float scale = axis == 0 ? dm.widthPixels / DESIGN_WIDTH : dm.heightPixels / DESIGN_HEIGHT;
		// Rounded to the nearest pixel.
		return Math.round(n * scale);
	}

	/** A margin, "N|auto", scaled like getRealSize. */
	public int getMarginSize(String size, int axis) {
		return getRealSize(size, axis);
	}
}
