/*
 * Game activity for this build that registers the app's resource class and creates mDangBei on
 * startup. It also lets native code request voice setup through the "initVoice" event.
 */
package com.lanveria.application;

import android.os.Bundle;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.engine.Game;
import com.lanveria.pay.dangbei.DangBei;
import com.lanveria.scmj.tv.dangbei.R;
import com.lanveria.voice.GameVoiceCtr;

public class TVGames extends Game {
	DangBei mDangBei = null;
	GameVoiceCtr mGameVoiceCtr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Done before super.onCreate, so the resource class is already set while the base onCreate
		// runs.
		ResManager.SetRes(R.class);
		super.onCreate(savedInstanceState);
		onInit();
	}

	protected void onInit() {
		mDangBei = new DangBei();
		addListener();
	}

	public void addListener() {
		NativeHandler.getInstance().addEventListener("initVoice", new NativeHandler.NativeFunc() {
			
			@Override
			public String run(String jsonStr) {
				return initGameVoice_(jsonStr);

			}
		});
	}

	/**
	 * Each call replaces the voice controller and returns null.
	 */
	public String initGameVoice_(String jsonStr) {
		mGameVoiceCtr = new GameVoiceCtr();
		mGameVoiceCtr.init();
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null until initVoice has run.
		if (mGameVoiceCtr != null)
			mGameVoiceCtr.onDestroy();
	}
}
