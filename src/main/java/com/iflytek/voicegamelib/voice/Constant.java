/*
 * Default speech configuration string used by the one-argument VoiceController constructor.
 */
package com.iflytek.voicegamelib.voice;

interface Constant {

    public String INIT_CONFIG = "appid=YOUR_APP_ID,server_url = "
                + "http://speech-server.example/msp.do";
}
