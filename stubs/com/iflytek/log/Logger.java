// Stands in for the iFlytek SDK's file logger (com.iflytek.log.Logger): writes to android.util.Log under the given name.
package com.iflytek.log;

import android.util.Log;

public class Logger {
	private final String name;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger log2File(String name) {
		return new Logger(name);
	}

	public void d(String msg) {
		Log.d(name, msg);
	}
}
