// Stand-in for the native engine (Lua VM, GL renderer, audio mixer), which is not rebuilt: it keeps
// the dict store and sys strings the Java side hands the native side, runs one Lua thread, and logs
// each Lua call (tag "lua") with the dict entries written for it, so a run or a test sees what Lua
// would receive.
package com.lanveria.made;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuaEngine {
	public static final String TAG = "lua";

	private static final Map<String, Map<String, String>> dicts = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, String> sys = new LinkedHashMap<String, String>();
	private static final StringBuilder written = new StringBuilder();
	private static HandlerThread luaThread;
	private static Handler luaHandler;

	/** The Lua thread's looper; every Lua call runs on it, one after another. */
	public static synchronized Looper looper() {
		if (luaThread == null || !luaThread.isAlive()) {
			luaThread = new HandlerThread("lua");
			luaThread.start();
			luaHandler = new Handler(luaThread.getLooper());
		}
		return luaThread.getLooper();
	}

	public static void post(Runnable runnable) {
		looper();
		luaHandler.post(runnable);
	}

	public static synchronized void setString(String dict, String key, String value) {
		Map<String, String> entries = dicts.get(dict);
		if (entries == null) {
			entries = new LinkedHashMap<String, String>();
			dicts.put(dict, entries);
		}
		entries.put(key, value);
		written.append(' ').append(dict).append('.').append(key).append('=').append(value);
	}

	public static synchronized String getString(String dict, String key) {
		Map<String, String> entries = dicts.get(dict);
		return entries == null ? null : entries.get(key);
	}

	public static synchronized void setSys(String key, String value) {
		sys.put(key, value);
	}

	public static synchronized String getSys(String key) {
		return sys.get(key);
	}

	/** Calls the Lua function by name; the log line carries the dict entries written since the last call. */
	public static synchronized void callLua(String function) {
		Log.i(TAG, "call " + function + written);
		written.setLength(0);
	}

	/** A Java call that Lua made has returned; Lua now reads the dict entries it wrote. */
	public static synchronized void returnToLua(String what) {
		if (written.length() > 0) {
			Log.i(TAG, "return " + what + written);
			written.setLength(0);
		}
	}

	/** The GL view's place: the renderer is not rebuilt, so a plain dark view stands in. */
	public static View createView(Context context) {
		View view = new View(context);
		view.setBackgroundColor(Color.rgb(16, 64, 32));
		return view;
	}

	/** The audio mixer: it records what is preloaded and the volume it is given. */
	public static class Player {
		public final List<String> preloaded = new ArrayList<String>();
		public float volume = 1f;

		public void preloadBackgroundMusic(String path) {
			preloaded.add(path);
		}

		public void preloadEffect(String path) {
			preloaded.add(path);
		}
	}
}
