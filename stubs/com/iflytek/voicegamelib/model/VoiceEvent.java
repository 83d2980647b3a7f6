// Stands in for the iFlytek voice library's result model (com.iflytek.voicegamelib.model.VoiceEvent): the fields a recognition result carries (the names the poker analysis writes), read from a push message with Gson.
package com.iflytek.voicegamelib.model;

import java.util.List;

public class VoiceEvent {
	public static final String TYPE_SUBMIT = "submit";
	public static final String TYPE_CANCEL = "cancel";
	public static final String TYPE_PASS = "pass";
	public static final String FROM_WEIXIN = "weixin";

	private String text;
	private String type;
	private String tips;
	private String tips2;
	private List<VoiceCard> data;
	private boolean success;
	private String service;
	/** Who spoke: "weixin" for a result from the Weixin client. */
	private String from;
	private String recognizeText;

	public void setRecognizeText(String recognizeText) {
		this.recognizeText = recognizeText;
	}

	public boolean isWeixinMsg() {
		return FROM_WEIXIN.equals(from);
	}

	@Override
	public String toString() {
		return "VoiceEvent{type='" + type + "', text='" + text + "', success=" + success + ", data=" + data + ", from='" + from + "'}";
	}

	/** The control events the phone sends without speech. */
	public static class Builder {

		private static VoiceEvent newEvent(String type) {
			VoiceEvent event = new VoiceEvent();
			event.type = type;
			event.success = true;
			return event;
		}

		public static VoiceEvent newSubmitEvent() {
			return newEvent(TYPE_SUBMIT);
		}

		public static VoiceEvent newCancelEvent() {
			return newEvent(TYPE_CANCEL);
		}

		public static VoiceEvent newPassEvent() {
			return newEvent(TYPE_PASS);
		}
	}
}
