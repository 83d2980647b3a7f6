package com.lanveria.TVGames.ChessLuaEvent;

import android.content.Context;

/**
 * The card games' own Lua events. No entry point in this code belongs to it, so it registers none.
 */
public class ChessLuaEvent {
	private static ChessLuaEvent mChessLuaEvent = null;

	public static ChessLuaEvent getInstance() {
		if (mChessLuaEvent == null) {
			mChessLuaEvent = new ChessLuaEvent();
		}
		return mChessLuaEvent;
	}

	/**
	 * Empty, like uninit: no listener is added, so there is nothing to remove.
	 */
	public void init(Context context) {
	}

	public void uninit() {
	}
}
