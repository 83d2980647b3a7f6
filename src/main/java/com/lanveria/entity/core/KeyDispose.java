package com.lanveria.entity.core;

import com.lanveria.made.AppActivity;

/**
 * Key events that reach Lua: back and home are passed on under their key, exit is passed on and
 * then closes the game.
 */
public class KeyDispose {

	public void back(String key, String param) {
		tellLua(key, param);
	}

	public void home(String key, String param) {
		tellLua(key, param);
	}

	public void exit(String key, String param) {
		// Both steps are posted to different threads, so Lua may get exit before or after finish
		// runs.
		tellLua(key, param);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.mActivity.finish();
			}
		});
	}

	private void tellLua(final String key, final String param) {
		// key and param reach Lua unchanged, on the Lua thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, param);
			}
		});
	}
}
