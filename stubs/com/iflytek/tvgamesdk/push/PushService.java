// Stands in for the iFlytek push server connection (com.iflytek.tvgamesdk.push.PushService): opens no socket; connect and
// disconnect answer at once, what the TV sends is kept and logged (tag "PushService"), and deliver hands the TV a message as
// the phone would send it.
package com.iflytek.tvgamesdk.push;

import com.iflytek.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PushService {
	private static final String LOG_NAME = "PushService";
	private static PushService instance;

	private final List<PushMessage> sentMessages = new ArrayList<PushMessage>();
	private IPushCallBack callBack;
	private String host;

	public interface IPushCallBack {
		void onConnect();

		void onDisconnect();

		void onRecvMsg(PushMessage msg);
	}

	public static synchronized PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	public void init(String appid, String appSecret) {
		Logger.log2File(LOG_NAME).d("init appid=" + appid);
	}

	public void connect(String ip, int port, IPushCallBack callBack) {
		Logger.log2File(LOG_NAME).d("connect " + ip + ":" + port);
		this.host = ip + ":" + port;
		this.callBack = callBack;
		callBack.onConnect();
	}

	/** Kept only while connected, as a real link would carry it. */
	public void sendMsg(PushMessage msg) {
		if (callBack == null) {
			Logger.log2File(LOG_NAME).d("not connected, dropped " + msg);
			return;
		}
		Logger.log2File(LOG_NAME).d("send " + msg);
		synchronized (sentMessages) {
			sentMessages.add(msg);
		}
	}

	public void disconnect() {
		Logger.log2File(LOG_NAME).d("disconnect " + host);
		IPushCallBack cb = callBack;
		callBack = null;
		host = null;
		if (cb != null) {
			cb.onDisconnect();
		}
	}

	/** A message from the phone side, received on the caller's thread; nothing happens while not connected. */
	public void deliver(PushMessage msg) {
		Logger.log2File(LOG_NAME).d("recv " + msg);
		IPushCallBack cb = callBack;
		if (cb != null) {
			cb.onRecvMsg(msg);
		}
	}

	/** The address of the current connection ("ip:port"), or null. */
	public String getHost() {
		return host;
	}

	/** A copy of everything sent so far, oldest first. */
	public List<PushMessage> getSentMessages() {
		synchronized (sentMessages) {
			return new ArrayList<PushMessage>(sentMessages);
		}
	}

	public void clearSentMessages() {
		synchronized (sentMessages) {
			sentMessages.clear();
		}
	}
}
