// Stands in for the iFlytek TV game SDK's controller (com.iflytek.tvgamesdk.compoent.GameVoiceController): keeps the host
// status and drives the push agent with the game's hooks; its overlay UI, keys and recording are plain.
package com.iflytek.tvgamesdk.compoent;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.compoent.agent.IAgentEventCallBack;
import com.iflytek.tvgamesdk.compoent.agent.IAgentProxy;
import com.iflytek.tvgamesdk.compoent.agent.PushAgent;
import com.iflytek.tvgamesdk.model.DPadEvent;
import com.iflytek.tvgamesdk.model.HostStatus;
import com.iflytek.tvgamesdk.model.UIEvent;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant.GameType;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant.PlayerPostion;
import com.iflytek.tvgamesdk.widget.WinTipManager;
import com.iflytek.voicegamelib.model.VoiceCard;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.iflytek.voicegamelib.model.VoiceExParam;
import com.iflytek.voicegamelib.voice.IRecordWrapper;

import java.util.List;

public class GameVoiceController {
	private static final String LOG_NAME = "GameVoiceController";
	private final Context context;
	private final HostStatus hostStatus;
	private final IAgentProxy agent = new PushAgent();
	private WinTipManager winTipMgr;
	private IRecordWrapper recorderWrapper;

	public GameVoiceController(Context ctx, String gameName) {
		this.context = ctx;
		this.hostStatus = new HostStatus(ctx, gameName);
	}

	/** A voice event marks the round as spoken in, so the host status records the round's time. */
	public void init(final IAgentEventCallBack callBack) {
		agent.setEventCallBack(new IAgentEventCallBack() {
			@Override
			public void onVoiceEvent(VoiceEvent voiceEvent) {
				hostStatus.hasVoiceEvent();
				callBack.onVoiceEvent(voiceEvent);
			}

			@Override
			public void onUiEvent(UIEvent uiEvent, Object... params) {
				callBack.onUiEvent(uiEvent, params);
			}

			@Override
			public void onPadEvent(DPadEvent padEvent) {
				callBack.onPadEvent(padEvent);
			}
		});
		agent.init(context, hostStatus);
	}

	public void initIPTV(IAgentEventCallBack callBack) {
		init(callBack);
	}

	public void switchGame(GameType type) {
		hostStatus.setGameType(type.name());
		agent.updateGameState();
	}

	public void release() {
		agent.release();
		hostStatus.release();
	}

	public void onEnterRobTurn() {
		hostStatus.onStatusChange(HostStatus.Status_ROB, new VoiceExParam.CardInfo(null, null));
		agent.onEnterRobTurn();
	}

	public void onLeaveRobTurn(List<VoiceCard> myAllCards) {
		hostStatus.onStatusChange(HostStatus.Status_WAIT, new VoiceExParam.CardInfo(null, myAllCards));
		hostStatus.setAllMyCards(myAllCards);
		agent.onLeaveRobTurn(myAllCards);
	}

	/** The position is only logged: neither the host status nor the agent carries it. */
	public void onEnterUserTurn(PlayerPostion playerPostion, List<VoiceCard> lastOutCards, List<VoiceCard> myAllCards, int playTime) {
		Logger.log2File(LOG_NAME).d("onEnterUserTurn position=" + playerPostion);
		hostStatus.onStatusChange(HostStatus.Status_PLAY, new VoiceExParam.CardInfo(lastOutCards, myAllCards));
		hostStatus.setAllMyCards(myAllCards);
		agent.onEnterUserTurn(lastOutCards, myAllCards, playTime);
	}

	public void onLeaveUserTurn(List<VoiceCard> myAllCards) {
		hostStatus.onStatusChange(HostStatus.Status_WAIT, new VoiceExParam.CardInfo(null, myAllCards));
		hostStatus.setAllMyCards(myAllCards);
		agent.onLeaveUserTurn(myAllCards);
	}

	public void onGameFinish() {
		hostStatus.onStatusChange(HostStatus.Status_OVER, new VoiceExParam.CardInfo(null, null));
		agent.onGameFinish();
	}

	public HostStatus getHostStatus() {
		return hostStatus;
	}

	public void useDefaultUI(View rootView) {
		winTipMgr = new WinTipManager(rootView);
	}

	public void useDefaultAlertView() {
		Logger.log2File(LOG_NAME).d("useDefaultAlertView");
	}

	public WinTipManager getWinTipMgr() {
		return winTipMgr;
	}

	/** Keys are not taken: the game handles them. */
	public boolean onKeyDown(int code, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int code, KeyEvent event) {
		return false;
	}

	public void setRecorderWrapper(IRecordWrapper wrapper) {
		this.recorderWrapper = wrapper;
	}

	public void startRecord() {
		if (recorderWrapper != null) {
			recorderWrapper.startRecord();
		}
	}

	public void stopRecord() {
		if (recorderWrapper != null) {
			recorderWrapper.stopRecord();
		}
	}
}
