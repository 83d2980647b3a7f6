package com.lanveria.application;

import android.content.Context;

import java.io.IOException;

/**
 * 安装 是否安装完成: tells Lua, for each bundled game in assets/cyTVGames, whether its install is
 * complete (FirstInstall.checkOverInstall, written to the "TVGamesSatus" dict).
 */
public class OverInstall {

	public OverInstall(Context context) {
		String[] files;
		try {
			// If the folder cannot be listed, nothing is reported to Lua.
			files = context.getAssets().list("cyTVGames");
		} catch (IOException e) {
			return;
		}
		// Each entry name is taken as a game; an empty folder writes no status.
		for (int i = 0; i < files.length; i++) {
			String name = files[i];
			FirstInstall.getInstall().saveStatusToLua(name, FirstInstall.getInstall().checkOverInstall(name));
		}
	}
}
