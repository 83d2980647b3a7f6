// Stands in for the iFlytek TV game SDK's run settings (com.iflytek.tvgamesdk.common.RunConfig): the game name and context the SDK runs with.
package com.iflytek.tvgamesdk.common;

import android.content.Context;

public class RunConfig {
	private static String gameName;
	private static Context context;

	public static void init(String name, Context ctx) {
		gameName = name;
		context = ctx;
	}
}
