// Stands in for the iFlytek TV game SDK's D-pad events (com.iflytek.tvgamesdk.model.DPadEvent): named as the phone's actions are.
package com.iflytek.tvgamesdk.model;

public enum DPadEvent {
	DPAD_CENTER,
	DPAD_UP,
	DPAD_LEFT,
	DPAD_DOWN,
	DPAD_RIGHT,
	DPAD_BACK,
	DPAD_VOLUP,
	DPAD_VOLDOWN,
	DPAD_MENU
}
