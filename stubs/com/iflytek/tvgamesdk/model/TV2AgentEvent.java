// Stands in for the iFlytek TV game SDK's host-status upload (com.iflytek.tvgamesdk.model.TV2AgentEvent): push message type 12, JSON {"imei":..., "hostStatus":{status, appid, ..., mscExtraInfo, gameRound, gameType}}.
package com.iflytek.tvgamesdk.model;

import com.google.gson.Gson;

public class TV2AgentEvent {
	private String imei;
	private HostStatus hostStatus;

	public static TV2AgentEvent create(String imei, HostStatus hostStatus) {
		TV2AgentEvent event = new TV2AgentEvent();
		event.imei = imei;
		event.hostStatus = hostStatus;
		return event;
	}

	/** HostStatus's transient fields (cards, flags, QR urls) stay out of the message. */
	public String formatToPushMsg() {
		return new Gson().toJson(this);
	}
}
