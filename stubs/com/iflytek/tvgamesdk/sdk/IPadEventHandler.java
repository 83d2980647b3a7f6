// Stands in for the iFlytek TV game SDK's D-pad event handler interface (com.iflytek.tvgamesdk.sdk.IPadEventHandler).
package com.iflytek.tvgamesdk.sdk;

import com.iflytek.tvgamesdk.model.DPadEvent;

public interface IPadEventHandler {
	void onPadEvent(DPadEvent padEvent);
}
