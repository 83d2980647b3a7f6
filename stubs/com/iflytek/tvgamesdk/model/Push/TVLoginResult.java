// Stands in for the iFlytek TV game SDK's push login answer (com.iflytek.tvgamesdk.model.Push.TVLoginResult): push message type 1 to the TV, JSON {"wechatQrcodeUrl":..., "downloadQrcodeUrl":..., "loginInfo":{"clientId":...}}.
package com.iflytek.tvgamesdk.model.Push;

public class TVLoginResult {
	public String wechatQrcodeUrl;
	public String downloadQrcodeUrl;
	public LoginInfo loginInfo;

	public static class LoginInfo {
		public String clientId;
	}
}
