package com.lanveria.engine.made;

import com.lanveria.made.LuaEngine;

/** Calls into Lua through the engine. */
public class Sys {
	public static void callLua(String function) {
		// The name goes to the engine unchanged.
		LuaEngine.callLua(function);
	}
}
