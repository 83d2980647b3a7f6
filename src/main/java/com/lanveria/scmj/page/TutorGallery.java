/*
 * Gallery subclass whose only addition, clickNext, has an empty body.
 */
package com.lanveria.scmj.page;

import android.content.Context;
import android.widget.Gallery;

public class TutorGallery extends Gallery {

	public TutorGallery(Context context) {
		super(context);
	}
	
	public void clickNext(){
	}
}
