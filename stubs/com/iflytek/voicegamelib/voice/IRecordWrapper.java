// Stands in for the iFlytek voice library's recorder interface (com.iflytek.voicegamelib.voice.IRecordWrapper), as MicRecorder implements it.
package com.iflytek.voicegamelib.voice;

public interface IRecordWrapper {
	void setRecordCallBack(IRecordBufferCallBack callBack);

	void init();

	void release();

	void startRecord();

	void stopRecord();
}
