// Stands in for the iFlytek TV game SDK's push settings (com.iflytek.tvgamesdk.common.PushServiceConfig): the push server's
// address is a setting ("push_ip", "push_port" in CommonConfig); the app key is the GAMEVOICE_APPID meta-data.
package com.iflytek.tvgamesdk.common;

import com.iflytek.tvgamesdk.sdk.GameVoiceConstant;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;

public class PushServiceConfig {
	public static final String KEY_PUSH_IP = "push_ip";
	public static final String KEY_PUSH_PORT = "push_port";

	/** "" when no address is set yet. */
	public static String getPushIP() {
		return CommonConfig.getCommon().getConfigValue(KEY_PUSH_IP);
	}

	public static void setPushIP(String ip) {
		CommonConfig.getCommon().saveConfigValue(KEY_PUSH_IP, ip);
	}

	/** 0 when no port is set. */
	public static int getPushPort() {
		String port = CommonConfig.getCommon().getConfigValue(KEY_PUSH_PORT);
		return StringUtil.isBlank(port) ? 0 : Integer.parseInt(port);
	}

	public static String getAppKey() {
		return ResourceUtil.getMetaValue(GameVoiceConstant.GAMEVOICE_APPID);
	}
}
