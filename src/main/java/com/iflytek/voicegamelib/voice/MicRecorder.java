/*
 * Captures 16 kHz 16-bit PCM from the microphone on one background thread and hands non-empty
 * buffers to a registered callback. init creates the AudioRecord if needed, starts it and launches
 * a read loop that runs until release. startRecord and stopRecord only toggle whether reads are
 * delivered, so the microphone stays open between recognitions. release ends the loop, waits up to
 * a second for it, then stops and frees the recorder. The callback and delivery flag are set on
 * the caller's thread and read on the loop thread.
 */
package com.iflytek.voicegamelib.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MicRecorder implements IRecordWrapper {
    public static final int AUDIO_SAMPLE_RATE = 16000;
    public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    private AudioRecord audioRecord;
    private int bufferSizeInBytes = 0;
    /**
     * Set true by init and cleared by close; the loop checks it before each read, so clearing it
     * ends the loop once the current read returns.
     */
    private volatile boolean isRecording = false;
    private ExecutorService executor;
    private IRecordBufferCallBack recordCallBack;
    /**
     * Delivery gate: while false the loop still reads audio but discards it.
     */
    private boolean isWriteToCallBack = false;

    @Override
    public void setRecordCallBack(IRecordBufferCallBack callBack) {
        this.recordCallBack = callBack;
    }

    @Override
    public void init() {
        // The recorder is reused across init calls until close sets it to null.
        if (null == audioRecord) {
            creatAudioRecord();
        }
        try {
            audioRecord.startRecording();
            isRecording = true;
            // Each successful init starts a new single-thread executor that runs the read loop.
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    readAudioData();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        close();
    }


    @Override
    public void startRecord() {
        isWriteToCallBack = true;
    }


    @Override
    public void stopRecord() {
        isWriteToCallBack = false;
    }


    private void close() {
        isRecording = false;
        // Cleared before waiting, so reads that pick up the callback after this point drop their
        // buffer.
        recordCallBack = null;
        if (executor != null) {
            executor.shutdown();
            // Waits for the read loop's last read before the AudioRecord is stopped and released.
            try {
                executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared even if the wait timed out.
        executor = null;
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // stop() throws when the recorder never initialised; it is still freed.
            audioRecord.release();
            audioRecord = null;
        }
    }

    /*--------------私有方法------------*/

    private void creatAudioRecord() {
        // The read buffer uses this same size, so each read asks for at most one minimum buffer.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
    }

    private void readAudioData() {
        // One array is reused for every read, so a callback must use or copy the data before it
        // returns.
        byte[] audiodata = new byte[bufferSizeInBytes];
        int readsize;
        while (isRecording) {
            readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
            // Error codes are negative and never reach the callback; a dead recorder ends the loop.
            if (AudioRecord.ERROR_DEAD_OBJECT == readsize) {
                break;
            }
            // Read once into a local so the null check and the call use the same reference even if
            // close clears the field in between.
            IRecordBufferCallBack callBack = recordCallBack;
            if (readsize > 0) {//过滤调异常音频流
                if (null != callBack && isWriteToCallBack) {
                    callBack.onRecordBuffer(audiodata, readsize);
                }
            }
        }
    }

}
