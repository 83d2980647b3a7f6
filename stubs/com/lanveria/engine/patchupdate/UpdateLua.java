// Stand-in for the engine's Lua script patching (com.lanveria.engine.patchupdate.UpdateLua): the scripts are never patched.
package com.lanveria.engine.patchupdate;

public class UpdateLua {
	private static UpdateLua mInstance = null;

	public static UpdateLua getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateLua();
		}
		return mInstance;
	}

	public void init() {
	}

	public void uninit() {
	}
}
