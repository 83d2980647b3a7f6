// Stands in for the iFlytek TV game SDK's agent callback (com.iflytek.tvgamesdk.compoent.agent.IAgentEventCallBack): what an agent reports to the SDK.
package com.iflytek.tvgamesdk.compoent.agent;

import com.iflytek.tvgamesdk.model.DPadEvent;
import com.iflytek.tvgamesdk.model.UIEvent;
import com.iflytek.voicegamelib.model.VoiceEvent;

public interface IAgentEventCallBack {
	void onVoiceEvent(VoiceEvent voiceEvent);

	void onUiEvent(UIEvent uiEvent, Object... params);

	void onPadEvent(DPadEvent padEvent);
}
