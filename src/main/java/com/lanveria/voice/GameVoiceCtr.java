package com.lanveria.voice;

import com.google.gson.Gson;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant.GameType;
import com.iflytek.tvgamesdk.sdk.IVoiceEventHandler;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.GameHelp;
import com.lanveria.engine.Game;

/**
 * Ties the voice SDK to Lua: voice events go to Lua as NativeEvent.onLuaJCall("onVoiceEvent", the
 * event as JSON), and Lua's voice commands come in through the "voiceCmd" event ({"cmd":n, ...},
 * see InvokeJava).
 */
public class GameVoiceCtr {
	/** The Lua-callable event that carries Lua's voice commands. */
	public static final String kVoiceCmd = "voiceCmd";
	/** The funcName under which Lua receives each voice event. */
	public static final String kOnVoiceEvent = "onVoiceEvent";

	/**
	 * null until setCurrentGameType.
	 */
	private GameType mCurrentGameType = null;

	/**
	 * One listener is kept in a field so onDestroy removes the same object that init added.
	 */
	private NativeHandler.NativeFunc mVoiceCmd = new NativeHandler.NativeFunc() {

		@Override
		public String run(String jsonStr) {
			// A fresh InvokeJava handles each call, and its string is what Lua gets back.
			return new InvokeJava(GameVoiceCtr.this).dispatchLuaCall(jsonStr);
		}
	};

	public void init() {
		GameVoiceAssistant.init(Game.getInstance(), GameHelp.getInstance().projectName);
		GameVoiceAssistant.registerVoiceEventHandler(new IVoiceEventHandler() {

			@Override
			public void onVoiceEvent(VoiceEvent voiceEvent) {
				// Each event goes to Lua as JSON under kOnVoiceEvent.
				GameHelp.getInstance().onLuaJCall(kOnVoiceEvent, new Gson().toJson(voiceEvent));
			}
		});
		// Registered last, after the SDK is set up.
		NativeHandler.getInstance().addEventListener(kVoiceCmd, mVoiceCmd);
	}

	public void onDestroy() {
		// The listener goes first, so no Lua command arrives while the assistant is being
		// released.
		NativeHandler.getInstance().removeEventListener(kVoiceCmd, mVoiceCmd);
		GameVoiceAssistant.release();
	}

	public GameType getCurrentGameType() {
		return mCurrentGameType;
	}

	public void setCurrentGameType(GameType gameType) {
		mCurrentGameType = gameType;
	}
}
