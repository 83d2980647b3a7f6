/*
 * Hosts the engine's GL view inside the activity_main layout and bridges Lua's requests onto
 * Android threads. One static main-looper handler takes HANDMACHINE messages and posts their
 * handling to the Lua thread; it forwards every other message to the onHandleMessage hook. The
 * static dict_, sys_ and call_lua wrappers pass straight through to LuaEngine. The static helpers
 * and the handler reach the activity through mActivity, so onCreate must run before they are used.
 */
package com.lanveria.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.tv.dangbei.R;

import java.io.File;

/**
 * The engine's activity: it hosts the GL view, takes Lua's requests on the main thread's handler
 * and runs Lua calls on the Lua thread. The dict and sys stores live in the native engine.
 */
public class AppActivity extends Activity {
	/**
	 * Set in onCreate. The handler, sys_get_string and both volume setters dereference it, so they
	 * need a created activity.
	 */
	public static AppActivity mActivity;
	/**
	 * Created on the first getHandler call and shared by every instance. It acts on whatever
	 * mActivity holds at the moment a message arrives.
	 */
	private static Handler mHandler;

	public View mGLView;
	public LuaEngine.Player mBackgroundMusicPlayer = new LuaEngine.Player();
	public LuaEngine.Player mSoundPlayer = new LuaEngine.Player();

	/** The handler the engine posts Lua's requests to: what, arg1 and a "data" string in the Bundle. */
	public static Handler getHandler() {
		// onCreate calls this early, so the handler exists before the GL view is built.
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(final Message msg) {
					// The code comes from arg1 and the payload from the "data" string in the
					// Bundle. Both are read here on the main thread and captured as finals,
					// because the Message is recycled once handleMessage returns.
					if (msg.what == HandMachine.HANDMACHINE) {
						final int code = msg.arg1;
						final String data = msg.getData().getString("data");
						mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine.getHandMachine().handle(code, data);
								// Runs after handle on the same Lua-thread task; for example, code
								// 5 returns "HandMachine 5".
								LuaEngine.returnToLua("HandMachine " + code);
							}
						});
					} else {
						// This hook does nothing here unless a subclass overrides it.
						mActivity.onHandleMessage(msg);
					}
				}
			};
		}
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is assigned first, so the static helpers and the handler find this activity during
		// the rest of setup.
		mActivity = this;
		getHandler();
		setContentView(R.layout.activity_main);
		// The cast below requires gl_surfaceview to be a ViewGroup; the engine view then fills it
		// in both directions.
		mGLView = LuaEngine.createView(this);
		View place = findViewById(R.id.gl_surfaceview);
		((ViewGroup) place).addView(mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Subclass hook, run once the GL view is attached.
		OnBeforeLuaLoad();
	}

	public void runOnLuaThread(Runnable runnable) {
		LuaEngine.post(runnable);
	}

	protected void OnBeforeLuaLoad() {
	}

	protected void onHandleMessage(Message msg) {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The subclass sees the key first; default Activity handling, such as Back finishing, runs
		// only when the subclass returns false.
		return onHandleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	private String getStoragePath(String name) {
		// For example, package p.q with name "audio" gives <external storage>/.p.q/audio/. The
		// trailing separator lets callers append a file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "." + getPackageName()
				+ File.separator + name + File.separator;
	}

	public String getImagePath() {
		return getStoragePath("images");
	}

	public String getAudioPath() {
		return getStoragePath("audio");
	}

	public static void dict_set_int(String dict, String key, int value) {
		// Ints are stored as decimal strings, so 42 becomes "42".
		LuaEngine.setString(dict, key, String.valueOf(value));
	}

	public static void dict_set_string(String dict, String key, String value) {
		LuaEngine.setString(dict, key, value);
	}

	public static String dict_get_string(String dict, String key) {
		return LuaEngine.getString(dict, key);
	}

	public static void call_lua(String function) {
		LuaEngine.callLua(function);
	}

	public static void sys_set_string(String key, String value) {
		LuaEngine.setSys(key, value);
	}

	/** android_audio_full_file is the full path of android_audio_file under the audio path. */
	public static String sys_get_string(String key) {
		// A computed key: the audio path joined with the stored android_audio_file, so "a.ogg"
		// gives ".../audio/a.ogg".
		if ("android_audio_full_file".equals(key)) {
			return mActivity.getAudioPath() + LuaEngine.getSys("android_audio_file");
		}
		return LuaEngine.getSys(key);
	}

	public static void setBackgroundMusicVolume(float volume) {
		// Only the player's volume field is changed here.
		mActivity.mBackgroundMusicPlayer.volume = volume;
	}

	public static void setEffectsVolume(float volume) {
		mActivity.mSoundPlayer.volume = volume;
	}
}
