// Stands in for the iFlytek voice library's recorder buffer callback (com.iflytek.voicegamelib.voice.IRecordBufferCallBack).
package com.iflytek.voicegamelib.voice;

public interface IRecordBufferCallBack {
	void onRecordBuffer(byte[] audiodata, int readsize);
}
