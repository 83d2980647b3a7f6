// Stands in for the iFlytek TV game SDK's agent interface (com.iflytek.tvgamesdk.compoent.agent.IAgentProxy), as PushAgent implements it.
package com.iflytek.tvgamesdk.compoent.agent;

import android.content.Context;

import com.iflytek.tvgamesdk.model.HostStatus;
import com.iflytek.voicegamelib.model.VoiceCard;

import java.util.List;

public interface IAgentProxy {
	void init(Context context, HostStatus hostStatus);

	void setEventCallBack(IAgentEventCallBack callBack);

	void release();

	void onGameStart(String homeUuid);

	void onEnterRobTurn();

	void onLeaveRobTurn(List<VoiceCard> cardList);

	void onEnterUserTurn(List<VoiceCard> lastOutCards, List<VoiceCard> cardList, int playTime);

	void onLeaveUserTurn(List<VoiceCard> cardList);

	void onGameFinish();

	void updateGameState();
}
