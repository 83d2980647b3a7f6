/*
 * Holds the key names for platform credentials and the SDK version string that init logs.
 */
package com.iflytek.tvgamesdk.sdk;

public interface GameVoiceConstant {

    /** 开放平台申请的appId */
    String GAMEVOICE_APPID = "GAMEVOICE_APPID";

    /** 开放平台申请的appSecret */
    String GAMEVOICE_SECRET = "GAMEVOICE_SECRET";

    /** SDK版本号 */
    String SDK_VERSION = "1.3_Build0017";

}
