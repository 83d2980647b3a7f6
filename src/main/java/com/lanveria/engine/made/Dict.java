/*
 * Writes values into the engine's named dicts by way of LuaEngine.setString.
 */
package com.lanveria.engine.made;

import com.lanveria.made.LuaEngine;

/** The engine's dict store, shared with com.lanveria.made.AppActivity. */
public class Dict {
	public static void setString(String dict, String key, String value) {
		LuaEngine.setString(dict, key, value);
	}

	public static void setInt(String dict, String key, int value) {
		// An int is stored as its decimal text, so 42 is written as "42".
		LuaEngine.setString(dict, key, String.valueOf(value));
	}
}
