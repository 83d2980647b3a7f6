// Stands in for the iFlytek TV game SDK's phone-app event (com.iflytek.tvgamesdk.model.Agent2TVEvent): push message type 14, JSON {"agentAction":"ACTION_CONFIRM", "voiceEvent":{...}, "recordVolume":n}.
package com.iflytek.tvgamesdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.voicegamelib.model.VoiceEvent;

public class Agent2TVEvent {
	public String agentAction;
	public VoiceEvent voiceEvent;
	public int recordVolume;

	/** null when the text is not such an event. */
	public static Agent2TVEvent parseFromPushMsg(String msg) {
		try {
			return new Gson().fromJson(msg, Agent2TVEvent.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}
}
