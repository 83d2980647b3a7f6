// Stands in for the iFlytek TV game SDK's voice event handler interface (com.iflytek.tvgamesdk.sdk.IVoiceEventHandler).
package com.iflytek.tvgamesdk.sdk;

import com.iflytek.voicegamelib.model.VoiceEvent;

public interface IVoiceEventHandler {
	void onVoiceEvent(VoiceEvent voiceEvent);
}
