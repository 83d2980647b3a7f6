// Stands in for the iFlytek voice library's card model (com.iflytek.voicegamelib.model.VoiceCard): a card's colour and value, read from Lua's JSON ({"color":n,"value":n}).
package com.iflytek.voicegamelib.model;

import java.io.Serializable;

public class VoiceCard implements Serializable {
	private int color;
	private int value;

	public int getColor() {
		return color;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "VoiceCard{color=" + color + ", value=" + value + "}";
	}
}
