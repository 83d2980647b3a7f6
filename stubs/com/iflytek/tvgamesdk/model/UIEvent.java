// Stands in for the iFlytek TV game SDK's UI events (com.iflytek.tvgamesdk.model.UIEvent): the ones PushAgent raises.
package com.iflytek.tvgamesdk.model;

public enum UIEvent {
	UI_QRCODE_GEN,
	UI_RECOGNIZE_DONE,
	UI_AGENT_CONNECT,
	UI_AGENT_DISCONNECT,
	UI_RECORD_START,
	UI_RECORD_END,
	UI_RECORD_VOLUME,
	UI_WARNING
}
