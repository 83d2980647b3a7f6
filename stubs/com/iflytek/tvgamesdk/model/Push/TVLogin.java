// Stands in for the iFlytek TV game SDK's push login (com.iflytek.tvgamesdk.model.Push.TVLogin): push message type 1 from the TV.
package com.iflytek.tvgamesdk.model.Push;

public class TVLogin {
	public String uuid;
	public String appKey;
	public String apppkg;

	public TVLogin(String uuid, String appKey, String apppkg) {
		this.uuid = uuid;
		this.appKey = appKey;
		this.apppkg = apppkg;
	}
}
