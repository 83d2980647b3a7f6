/*
 * Wraps a VoiceEvent with a status, a countdown and a chosen flag. Setting Status_Wait arms the
 * countdown to 3, and callers decrement it with tick.
 */
package com.iflytek.tvgamesdk.model;

import com.iflytek.voicegamelib.model.VoiceEvent;

public class VoiceEventEx {
    public static final int Status_Wait = 0;
    public static final int Status_Fired = 1;
    public static final int Status_Cancel = 2;
    public static final int Status_IDLE = 4;
    private static final int DelayInS = 3;

    private int status = Status_Wait;
    private final VoiceEvent voiceEvent;
    /**
     * Stays 0 after construction until setStatus(Status_Wait) is called, even though status
     * already starts as Status_Wait.
     */
    private int delays;
    private boolean isChose;

    public VoiceEventEx(VoiceEvent event) {
        this.voiceEvent = event;
    }

    public VoiceEvent getVoiceEvent() {
        return voiceEvent;
    }

    public int getDelays() {
        return delays;
    }

    /**
     * Decrements with no lower bound, so after arming, ticks return 2, 1, 0 and then negatives.
     */
    public int tick() {
        delays--;
        return delays;
    }

    /**
     * Only Status_Wait resets the countdown; every other status keeps the current delays value.
     */
    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case Status_Wait:
                delays = DelayInS;
                break;
        }
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * setChoseEvent and setFireEvent both write the single isChose flag, so whichever runs last
     * wins.
     */
    public void setChoseEvent() {
        isChose = true;
    }

    public void setFireEvent() {
        isChose = false;
    }

    public boolean isChoseEvent() {
        return isChose;
    }
}
