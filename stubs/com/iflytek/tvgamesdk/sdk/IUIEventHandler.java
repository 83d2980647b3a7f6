// Stands in for the iFlytek TV game SDK's UI event handler interface (com.iflytek.tvgamesdk.sdk.IUIEventHandler).
package com.iflytek.tvgamesdk.sdk;

import com.iflytek.tvgamesdk.model.UIEvent;

public interface IUIEventHandler {
	void onUiEvent(UIEvent uiEvent, Object... params);
}
