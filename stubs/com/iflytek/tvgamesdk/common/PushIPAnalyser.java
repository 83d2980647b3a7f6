// Stands in for the iFlytek TV game SDK's push host resolver (com.iflytek.tvgamesdk.common.PushIPAnalyser): resolves the
// name on a worker thread and reports the address or the failure.
package com.iflytek.tvgamesdk.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PushIPAnalyser {

	public interface PushIPAnalyserListener {
		void onComplete(String ip);

		void onError();
	}

	public static void analyseHost(final String host, final PushIPAnalyserListener listener) {
		new Thread() {
			public void run() {
				String ip;
				try {
					ip = InetAddress.getByName(host).getHostAddress();
				} catch (UnknownHostException e) {
					listener.onError();
					return;
				}
				listener.onComplete(ip);
			}
		}.start();
	}
}
