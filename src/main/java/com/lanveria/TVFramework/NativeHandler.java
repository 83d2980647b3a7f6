package com.lanveria.TVFramework;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.application.GameHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named events between Lua and Java: Java parts register a NativeFunc under a name, and a call by
 * that name (from Lua through OnLuaCall, or from the app's own lifecycle) runs them.
 */
public class NativeHandler {
	/**
	 * run gets the caller's JSON text and returns an answer, or null for none.
	 */
	public interface NativeFunc {
		String run(String jsonStr);
	}

	private static NativeHandler mNativeHandler = null;
	private final Map<String, List<NativeFunc>> mListeners = new HashMap<String, List<NativeFunc>>();

	public static NativeHandler getInstance() {
		if (mNativeHandler == null) {
			mNativeHandler = new NativeHandler();
		}
		return mNativeHandler;
	}

	/**
	 * Adding the same func twice makes it run twice for each call.
	 */
	public synchronized void addEventListener(String name, NativeFunc func) {
		List<NativeFunc> funcs = mListeners.get(name);
		if (funcs == null) {
			funcs = new ArrayList<NativeFunc>();
			mListeners.put(name, funcs);
		}
		funcs.add(func);
	}

	public synchronized void removeEventListener(String name, NativeFunc func) {
		List<NativeFunc> funcs = mListeners.get(name);
		if (funcs != null) {
			// Removes one occurrence. An emptied list stays in the map and simply runs nothing.
			funcs.remove(func);
		}
	}

	/**
	 * Runs the listeners of name in the order they were added; the last non-null answer is
	 * returned. A name nobody listens to returns null.
	 */
	public String handleNativeEvent(String name, String jsonStr) {
		List<NativeFunc> funcs;
		synchronized (this) {
			if (!mListeners.containsKey(name)) {
				return null;
			}
			// A copy, so a listener may add or remove listeners while it runs.
			funcs = new ArrayList<NativeFunc>(mListeners.get(name));
		}
		String result = null;
		for (NativeFunc func : funcs) {
			// Every listener runs even after one has answered; a later non-null answer replaces an
			// earlier one.
			String ret = func.run(jsonStr);
			if (ret != null) {
				result = ret;
			}
		}
		return result;
	}

	/**
	 * Hands the Intent's extras to Lua as one JSON object, under funcName name.
	 */
	public void handleObjectEvent(String name, Intent data) {
		JSONObject json = new JSONObject();
		Bundle extras = data.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				try {
					// A value JSONObject rejects is logged and left out, and the remaining keys
					// are still sent.
					json.put(key, extras.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// This goes straight to Lua through GameHelp; no NativeFunc listener sees it.
		GameHelp.getInstance().onLuaJCall(name, json.toString());
	}
}
