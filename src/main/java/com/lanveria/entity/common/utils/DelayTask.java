/*
 * Runs a callback after a delay. delayToStart sleeps on a new background thread, then posts a
 * message that the handler turns into onFinish, or into onFail if the sleep is interrupted. The
 * handler is built without an explicit Looper, so the callbacks run on the thread that created the
 * DelayTask.
 */
package com.lanveria.entity.common.utils;

import android.os.Handler;
import android.os.Message;

public class DelayTask {
	
	private static final int MSG_TIME_ON = 1000;
	
	private static final int MSG_START_FAILED = 1002;
	
	/**
	 * Shared by every delay on this instance, so a later delayToStart call replaces the listener
	 * for delays still pending.
	 */
	private OnTimeListener listener;
	
	
	private Handler handler  = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean isHave  = true;
			if (msg.what == MSG_TIME_ON) {
				if (null != listener) {
					listener.onFinish();
				}
			}else if (msg.what == MSG_START_FAILED){
				if (null != listener) {
					listener.onFail();
				}
			}else {
				
				isHave = false;
			}
			return isHave;
		}
	});
	
	public void delayToStart(final long time, OnTimeListener listener ) {
		this.listener = listener;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					handler.sendEmptyMessage(MSG_TIME_ON);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_START_FAILED);
				}
			}
		}).start();
		if (null != this.listener) {
			this.listener.onStart();
		}
	}
	
	public interface OnTimeListener {
		public void onStart();
		public void onFinish();
		public void onFail();
	}

}
