/*
 * Runs one cloud speech recognition session at a time, feeding it audio from a pluggable recorder
 * and relaying its events to an IVoiceCallBack. The constructor registers the config and creates
 * the recognizer; initRecorder must follow before startRecognize, cancel or suspend, which use the
 * recorder without a null check. startRecognize applies parameters, opens the recorder gate and
 * starts listening; each delivered buffer is counted and written to the recognizer. stopRecognize
 * defers the real stop by 200 ms through a Handler, and the other entry points remove that pending
 * task first.
 */
package com.iflytek.voicegamelib.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.log.Logger;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.iflytek.voicegamelib.model.VoiceExParam;

import java.util.Map;
import java.util.Set;

public class VoiceController {
    private IVoiceCallBack voiceCallBack;//回调
    private IRecordWrapper recorderWrapper;//录音器
    private SpeechRecognizer speechRecognizer;//识别器
    private final Gson gson = new Gson();
    private VoiceExParam voiceExParam;//额外参数设置
    private final InitListener initListener;//初始化回调
    /**
     * Sent as vad_eos each time setParam runs; changed only through setExParams.
     */
    private int vadEosInMs = 3000;//录音自动判断结束的时间 意外终端断开录音
    private IVoiceInitCallBack voiceInitCallBack;
    /**
     * True from startRecognize until stopRecognize, cancel, suspend, release or an error; not
     * cleared when the end of speech is reported. Gates volume callbacks and is what isRecognizing
     * returns.
     */
    private boolean bWorking = false;//是否正在识别
    /**
     * Bytes written to the recognizer since the last startRecognize; for mono 16 kHz 16-bit audio,
     * one second adds 32000.
     */
    private long recordData = 0;//录音数据长度
    /**
     * Runs on the handler's thread 200 ms after stopRecognize; the gate closes before
     * stopListening so no more audio is written after listening stops.
     */
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            recorderWrapper.stopRecord();
            speechRecognizer.stopListening();
            Logger.log2File("voicegamelib").d("结束录音识别 完成 录音数据length = " + recordData);
        }
    };
    /**
     * Called on the recorder's thread (the read loop for MicRecorder), so recordData and
     * writeAudio are used off the caller's thread.
     */
    private final IRecordBufferCallBack recordCallBack = new IRecordBufferCallBack() {
        @Override
        public void onRecordBuffer(byte[] audiodata, int readsize) {
            recordData += readsize;
            speechRecognizer.writeAudio(audiodata, 0, readsize);
        }
    };
    private final Context context;
    private final Handler handler;
    private final RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            Logger.log2File("voicegamelib").d("语音转写 onBeginOfSpeech");
        }


        @Override
        public void onError(SpeechError error) {
            // The client hears of the error first, then the gate closes, and any recognizer
            // rebuild for this code happens last.
            Logger.log2File("voicegamelib").d("语音转写 onError =" + error.getErrorCode() + " " + error.getErrorDescription());
            if (voiceCallBack != null) {
                voiceCallBack.onError(error.getErrorCode(), error.getErrorDescription());
            }
            // The session is over: stop feeding it audio.
            bWorking = false;
            recorderWrapper.stopRecord();
            specialErrorCodeDeal(error.getErrorCode());
        }

        @Override
        public void onEndOfSpeech() {
            Logger.log2File("voicegamelib").d("语音转写 onEndOfSpeech");
            // bWorking stays true here; only the stop, cancel, suspend, release and error paths
            // clear it.
            if (voiceCallBack != null) {
                voiceCallBack.onEnd();
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            handleResult(results, isLast);
        }


        @Override
        public void onVolumeChanged(int volume) {
            // Volume is forwarded only while bWorking is true, so it stops at once on
            // stopRecognize although audio keeps flowing for the 200 ms delay.
            if (bWorking) {
                if (voiceCallBack != null) {
                    voiceCallBack.onVolumeChange(volume);
                }
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    };

    public VoiceController(Context context) {
        this(context, Constant.INIT_CONFIG, null);
    }

    /**
     * @param context        上下文
     * @param voiceConfig    语音配置
     * @param voiceInitCallBack 初始化监听
     */
    public VoiceController(Context context, String voiceConfig, IVoiceInitCallBack voiceInitCallBack) {
        this.context = context;
        // A Handler built this way binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, and stopTask runs on that thread.
        this.handler = new Handler();
        this.voiceInitCallBack = voiceInitCallBack;
        /*创建语音对象*/
        SpeechUtility.createUtility(context, voiceConfig);
        // Kept in a field so specialErrorCodeDeal can reuse it when it recreates the recognizer;
        // it reads voiceInitCallBack at call time.
        this.initListener = new InitListener() {
            @Override
            public void onInit(int code) {
                Logger.log2File("voicegamelib").d("语音转写 onInit = " + code);
                if (VoiceController.this.voiceInitCallBack != null) {
                    VoiceController.this.voiceInitCallBack.onInitResult(code);
                }
            }
        };
        speechRecognizer = SpeechRecognizer.createRecognizer(context, initListener);
    }


    /**
     * 可以自定义录音器
     * 初始化录音器
     *
     * @param iRecordWrapper 录音器外壳
     */
    public void initRecorder(IRecordWrapper iRecordWrapper) {
        Logger.log2File("voicegamelib").d("创建录音器 recorderWrapper =" + iRecordWrapper);
        this.recorderWrapper = iRecordWrapper;
        // The callback is set before init, so a recorder that starts reading in init already has
        // it; MicRecorder still delivers nothing until startRecord.
        this.recorderWrapper.setRecordCallBack(this.recordCallBack);//录音buffer回调
        this.recorderWrapper.init();
    }

    public void initRecorder() {
        this.initRecorder(new MicRecorder());
    }

    /**
     * 重置游戏会话ID 回合结束 或者新游戏时调用
     */
    public void resetGameSession() {
        VoiceExParam.resetGameSession();
    }

    /**
     * 设置额外参数
     *
     * @param vadEosInMs   (毫秒)录音会在vadEosInMs 结束录音 防止遗漏掉结束录音事件
     * @param voiceExParam ex参数设置
     */
    public void setExParams(int vadEosInMs, VoiceExParam voiceExParam) {
        this.vadEosInMs = vadEosInMs;
        this.voiceExParam = voiceExParam;
    }

    public void setExParams(VoiceExParam voiceExParam) {
        // Resets vadEosInMs to 3000 even if an earlier call chose another value.
        setExParams(3000, voiceExParam);
    }

    /**
     * 开始录音识别 -- 一定要初始化完成之后才能调用
     * <p/>
     * 请参照  {@link #setVoiceCallBack(IVoiceCallBack)}  {@link IVoiceInitCallBack#onInitResult(int)}
     */
    public void startRecognize() {
        // Drops a stopTask left from an earlier stopRecognize; without this, a restart within 200
        // ms of a stop would be cut off by the old task.
        resetStopTask();
        Logger.log2File("voicegamelib").d("开始录音识别");
        // A session still listening is cancelled before the new one begins.
        if (speechRecognizer.isListening()) {
            speechRecognizer.cancel();
        }
        setParam();
        // Reset before the gate opens, so the count covers only this session.
        recordData = 0;
        recorderWrapper.startRecord();
        speechRecognizer.startListening(recognizerListener);
        bWorking = true;
        if (voiceCallBack != null) {
            voiceCallBack.onBegin();
        }
    }

    public boolean isRecognizing() {
        return bWorking;
    }

    /*-----------------外部调用方法---------------*/

    /**
     * 结束录音识别
     */
    public void stopRecognize() {
        Logger.log2File("voicegamelib").d("结束录音识别 调用");
        bWorking = false;
        resetStopTask();
        // The gate stays open for 200 more ms, so audio captured in that window is still sent to
        // the recognizer.
        handler.postDelayed(stopTask, 200);
    }

    /**
     * 取消结束任务
     */
    private void resetStopTask() {
        // Has no effect when no stopTask is pending.
        handler.removeCallbacks(stopTask);
    }

    /**
     * 取消当前识别
     */
    public void cancel() {
        Logger.log2File("voicegamelib").d("取消当前录音");
        resetStopTask();
        bWorking = false;
        // Unlike stopRecognize, the gate closes and the session is cancelled at once, with no
        // deferred stop.
        recorderWrapper.stopRecord();
        speechRecognizer.cancel();
    }

    /**
     * 切入后台 停止录音器，返回前台的时候调用{@link #startRecognize()} 即可
     */
    public void suspend() {
        Logger.log2File("voicegamelib").d("切入后台 关闭录音器");
        resetStopTask();
        bWorking = false;
        // Same steps as cancel; the recorder itself stays initialised, and a later startRecognize
        // reopens the gate.
        recorderWrapper.stopRecord();
        speechRecognizer.cancel();
    }

    /**
     * 退出界面释放资源
     */
    public void release() {
        resetStopTask();
        Logger.log2File("voicegamelib").d("释放全部资源");
        bWorking = false;
        // Null-checked here only, so release works even if initRecorder was never called; nothing
        // recreates the recognizer afterwards.
        if (null != recorderWrapper) {
            recorderWrapper.stopRecord();
            recorderWrapper.release();
        }
        speechRecognizer.destroy();
    }


    /**
     * 回调reset
     *
     * @param voiceCallBack
     */
    public void setVoiceCallBack(IVoiceCallBack voiceCallBack) {
        this.voiceCallBack = voiceCallBack;
    }

    /**
     * 按照固定参数配置SpeechRecognizer
     */
    protected void setParam() {
        // Runs on every startRecognize, so a changed vadEosInMs or voiceExParam takes effect from
        // the next session.
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("audio_source", "-1");//音频数据源 录音
        speechRecognizer.setParameter("engine_type", "cloud");//云端识别
        speechRecognizer.setParameter("result_type", "json");//识别结果是json
        speechRecognizer.setParameter("language", "zh_cn");
        speechRecognizer.setParameter("accent", "mandarin");
        speechRecognizer.setParameter("domain", "pokergame");//语音领域
        speechRecognizer.setParameter("vad_bos", "20000");//开始录音超时
        speechRecognizer.setParameter("vad_eos", String.valueOf(vadEosInMs));//设置录音结束上限时间
        speechRecognizer.setParameter("asr_ptt", "0");//去掉标点
        speechRecognizer.setParameter("asr_dwa", "0");//不使用wpgs
        speechRecognizer.setParameter("timeout", "10000");
        speechRecognizer.setParameter("ent", "pokergame16k");//词库设置
        // Matches MicRecorder.AUDIO_SAMPLE_RATE; a custom recorder must supply audio at this rate.
        speechRecognizer.setParameter("sample_rate", "16000");//录音采用率
        speechRecognizer.setParameter("asr_sch", "1");//需要传1
        // Extra parameters are applied last, so an entry with the same key as a fixed one (for
        // example vad_eos) replaces the value set above.
        addExParams();
    }

    private void addExParams() {
        // Without extra parameters only the fixed set applies, and this is logged as an error.
        if (null == voiceExParam) {
            Logger.log2File("voicegamelib").e("voiceParam == null");
            return;
        }
        // Entries are applied in the order of the map returned by getExParams.
        Set<Map.Entry<String, String>> entries = voiceExParam.getExParams().entrySet();
        StringBuilder sb = new StringBuilder();
        sb.append("设置参数ExParams = ");
        for (Map.Entry<String, String> entry : entries) {
            speechRecognizer.setParameter(entry.getKey(), entry.getValue());
            sb.append("[").append(entry.getKey()).append(":").append(entry.getValue()).append("]");
        }
        Logger.log2File("voicegamelib").d(sb.toString());
    }


    /**
     * Only 10132 is handled; other codes reach the client only. The new recognizer reports through
     * initListener again and gets its parameters from setParam on the next startRecognize.
     */
    private void specialErrorCodeDeal(int errorCode) {
        switch (errorCode) {

            case 10132: //出现该错误时重新创建识别器
                Logger.log2File("voicegamelib").d(errorCode + " 错误 重新创建speechRecognizer");
                speechRecognizer.destroy();
                speechRecognizer = SpeechRecognizer.createRecognizer(context, initListener);
                break;
        }
    }


    private void handleResult(RecognizerResult results, boolean isLast) {
        Logger.log2File("voicegamelib").d("语音转写 结果 Text = " + results.getResultString() + " isLast = " + isLast);
        // model is null when Gson finds no JSON value, and then the client is not called.
        VoiceEvent model = gson.fromJson(results.getResultString(), VoiceEvent.class);
        if (model != null && voiceCallBack != null) {
            // The whole raw JSON is stored as the recognize text. isLast is only logged, so every
            // partial result reaches onResult.
            model.setRecognizeText(results.getResultString());
            voiceCallBack.onResult(model);
        }
    }

    /**
     * onBegin comes from startRecognize, onVolumeChange only while recognising, onResult once per
     * recognizer result, onEnd at end of speech, and onError with the recognizer's code and
     * description.
     */
    public interface IVoiceCallBack {
        void onEnd();

        void onBegin();

        void onResult(VoiceEvent voiceEvent);

        void onError(final int errorCode, final String errorStr);

        void onVolumeChange(int volume);
    }

    /**
     * 初始化回调
     */
    public interface IVoiceInitCallBack {
        void onInitResult(int initCode);
    }
}
