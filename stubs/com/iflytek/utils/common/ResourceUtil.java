// Stands in for the iFlytek SDK's resource helper (com.iflytek.utils.common.ResourceUtil): reads the application's manifest meta-data.
package com.iflytek.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.iflytek.app.GlobalContext;

public class ResourceUtil {

	/** The meta-data value as text, or "" when the manifest does not declare it. */
	public static String getMetaValue(String key) {
		Context context = GlobalContext.getAppInstance();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return ai.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
