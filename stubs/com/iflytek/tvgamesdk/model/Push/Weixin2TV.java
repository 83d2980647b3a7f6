// Stands in for the iFlytek TV game SDK's Weixin message (com.iflytek.tvgamesdk.model.Push.Weixin2TV): push message type 13, JSON {"type":"bindOk|control|error|msg", "data":{"controlType", "errorCode", "errorDesc", "msgContent"}}.
package com.iflytek.tvgamesdk.model.Push;

public class Weixin2TV {
	public String type;
	public WeixinMsg data;

	public static class WeixinMsg {
		public String controlType;
		public String errorCode;
		public String errorDesc;
		public String msgContent;
	}
}
