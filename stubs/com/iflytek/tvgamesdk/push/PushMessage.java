// Stands in for the iFlytek push service's message (com.iflytek.tvgamesdk.push.PushMessage): a type number and a JSON text.
package com.iflytek.tvgamesdk.push;

public class PushMessage {
	private final int type;
	private final String message;

	public PushMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "PushMessage{type=" + type + ", message=" + message + "}";
	}
}
