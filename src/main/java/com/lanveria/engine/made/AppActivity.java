package com.lanveria.engine.made;

import android.app.Activity;
import android.os.Bundle;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.made.LuaEngine;

/**
 * The game hall engine's activity: it hosts the GL view and runs Lua on the Lua thread. When Lua
 * calls Java, the engine writes the call's name and JSON into the "LuaCallJava" dict and calls
 * OnLuaCall on the Lua thread, which writes the listener's answer back for Lua under "result".
 */
public class AppActivity extends Activity {
	public static final String kLuaCallJava = "LuaCallJava";
	private static AppActivity mInstance;

	public static AppActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the view and OnBeforeLuaLoad, so getInstance already works from within them.
		mInstance = this;
		setContentView(LuaEngine.createView(this));
		OnBeforeLuaLoad();
	}

	public void runOnLuaThread(Runnable runnable) {
		LuaEngine.post(runnable);
	}

	protected void clearAllExternalStorageWhenInstall() {
	}

	public void OnBeforeLuaLoad() {
	}

	public void onBeforeKillProcess() {
	}

	public void OnLuaCall() {
		String name = LuaEngine.getString(kLuaCallJava, "name");
		String json = LuaEngine.getString(kLuaCallJava, "json");
		String result = NativeHandler.getInstance().handleNativeEvent(name, json);
		// A null answer becomes "", so Lua always finds a result string.
		Dict.setString(kLuaCallJava, "result", result == null ? "" : result);
		// Called only after result is written, so Lua reads this call's answer.
		LuaEngine.returnToLua(name);
	}
}
