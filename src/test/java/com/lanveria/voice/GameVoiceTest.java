/*
 * Robolectric tests for the game hall's voice assistant. Lua calls into TVGames through
 * Lua.callJava, while the phone side is played by delivering PushMessages to the PushService
 * singleton. The tests then read back the messages the TV sent and the onVoiceEvent calls recorded
 * for Lua. startHall clears three private static singletons by reflection, disconnects the push
 * service and builds a new hall, so each test starts without the previous test's listeners or
 * connection.
 */
package com.lanveria.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.tvgamesdk.common.CommonConfig;
import com.iflytek.tvgamesdk.common.PushServiceConfig;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.tvgamesdk.model.HostStatus;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant;
import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.FirstInstall;
import com.lanveria.application.GameHelp;
import com.lanveria.application.TVGames;
import com.lanveria.made.Lua;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * The voice commands of the game hall, driven as the engine drives TVGames (Lua's calls through OnLuaCall) and as
 * the phone drives the push server; checks what Lua receives and what the TV sends.
 */
@RunWith(RobolectricTestRunner.class)
public class GameVoiceTest {
	/**
	 * Card lists passed in voice commands 2 to 4; the asserted uploads show how they end up in
	 * mscExtraInfo.
	 */
	private static final String CARDS = "\"myAllCards\":[{\"color\":2,\"value\":5},{\"color\":0,\"value\":17}]";
	private static final String LAST_OUT = "\"lastOutCards\":[{\"color\":3,\"value\":3}]";
	/**
	 * The process-wide push service: deliver plays the phone, and getSentMessages shows what the
	 * TV sent.
	 */
	private final PushService push = PushService.getInstance();
	private ActivityController<TVGames> controller;
	private TVGames hall;

	/** A fresh hall each test: the process-wide singletons would keep the last test's listeners and link. */
	@Before
	public void startHall() throws Exception {
		// Pauses the choreographer, so frame callbacks do not run by themselves during the tests.
		ShadowChoreographer.setPaused(true);
		clear(NativeHandler.class, "mNativeHandler");
		clear(GameHelp.class, "mGameHelp");
		clear(FirstInstall.class, "mInstall");
		// Disconnecting and clearing the sent messages makes sent() count only this test's
		// traffic.
		push.disconnect();
		push.clearSentMessages();
		RuntimeEnvironment.getApplication().getSharedPreferences(CommonConfig.PREFS_NAME, 0).edit()
				.putString(PushServiceConfig.KEY_PUSH_IP, "127.0.0.1").commit();
		controller = Robolectric.buildActivity(TVGames.class).setup();
		hall = controller.get();
		// Settles up to 100 times, until the load state of scmj.zip reaches 4; at the cap the loop
		// stops without failing, and later assertions fail instead.
		for (int i = 0; i < 100 && FirstInstall.getInstall().load("scmj.zip") != 4; i++) {
			Lua.settle();
		}
	}

	@Test
	public void initVoiceLogsInAndTheLoginResultPutsTheClientIdInTheQrTexts() throws Exception {
		// initVoice with empty params connects the push service and sends exactly one login, of
		// type 1.
		Lua.callJava(hall, "initVoice", "{}");
		assertEquals("127.0.0.1:0", push.getHost());
		List<JSONObject> logins = sent(1);
		assertEquals(1, logins.size());
		assertEquals("tvgames", logins.get(0).getString("appKey"));
		assertEquals("com.lanveria.scmj.tv.dangbei", logins.get(0).getString("apppkg"));
		String uuid = logins.get(0).getString("uuid");
		assertTrue(uuid, uuid.matches("\\w+tvgames"));
		// Before any login result arrives, the QR text carries an empty clientId.
		assertEquals("", HostQREntity.parseFromQR(GameVoiceAssistant.getWeixinQRText()).clientId);

		// A type 1 message from the phone carries the login result; its clientId is added to both
		// QR URLs and sent as hostPushId in the next type 12 upload.
		phone(1, "{\"wechatQrcodeUrl\":\"http://wx.example/bind\",\"downloadQrcodeUrl\":\"http://dl.example/app\","
				+ "\"loginInfo\":{\"clientId\":\"c-42\"}}");
		String weixin = GameVoiceAssistant.getWeixinQRText();
		String download = GameVoiceAssistant.getDownloadAndBindQRText();
		assertTrue(weixin, weixin.startsWith("http://wx.example/bind?clientId=c-42&"));
		assertTrue(download, download.startsWith("http://dl.example/app?clientId=c-42&"));
		assertEquals(uuid, HostQREntity.parseFromQR(weixin).uniqeId);
		assertEquals("c-42", last(sent(12)).getJSONObject("hostStatus").getString("hostPushId"));
	}

	@Test
	public void voiceCommandsFromLuaUploadTheHostStatus() throws Exception {
		Lua.callJava(hall, "initVoice", "{}");
		push.clearSentMessages();
		// The commands below lead to the type 12 host status uploads collected afterwards, each
		// recorded in order as gameType, status, gameRound and mscExtraInfo.
		voiceCmd("{\"gameId\":204}");
		voiceCmd("{\"cmd\":6,\"gameId\":203}");
		voiceCmd("{\"cmd\":6,\"gameId\":205}");
		voiceCmd("{\"cmd\":1}");
		voiceCmd("{\"cmd\":2," + CARDS + "}");
		// Positions 1 to 3 with cmd 3 raise gameRound to 1, 2 and 3 and appear in the controller
		// log as Load, BeforeLoad and AfterLoad.
		for (int position = 1; position <= 3; position++) {
			voiceCmd("{\"cmd\":3," + CARDS + "," + LAST_OUT + ",\"playerPostion\":" + position + ",\"playTime\":20}");
		}
		voiceCmd("{\"cmd\":4," + CARDS + "}");
		voiceCmd("{\"cmd\":5}");
		// After the switch to gameId 204 the type is Dezhou, and cmd 3 and cmd 4 without cards
		// still upload, with their positions logged as null.
		voiceCmd("{\"cmd\":6,\"gameId\":204}");
		voiceCmd("{\"cmd\":3}");
		voiceCmd("{\"cmd\":4}");
		List<String> uploads = new ArrayList<String>();
		for (JSONObject upload : sent(12)) {
			JSONObject status = upload.getJSONObject("hostStatus");
			uploads.add(status.getString("gameType") + " " + status.getInt("status") + " " + status.getInt("gameRound") + " "
					+ status.getString("mscExtraInfo"));
		}
		assertEquals(Arrays.asList("Doudizhu 0 0 ", "Doudizhu 1 0 |", "Doudizhu 0 0 |4511", "Doudizhu 2 1 63|4511",
				"Doudizhu 2 2 63|4511", "Doudizhu 2 3 63|4511", "Doudizhu 0 3 |4511", "Doudizhu 3 -1 |", "Dezhou 3 -1 |",
				"Dezhou 2 0 |", "Dezhou 2 1 |", "Dezhou 0 1 |"), uploads);
		// The position reaches only the SDK's controller, which logs it.
		List<String> positions = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameVoiceController")) {
			positions.add(item.msg);
		}
		assertEquals(Arrays.asList("onEnterUserTurn position=Load", "onEnterUserTurn position=BeforeLoad",
				"onEnterUserTurn position=AfterLoad", "onEnterUserTurn position=null", "onEnterUserTurn position=null"),
				positions);
	}

	@Test
	public void phoneMessagesReachLuaAsVoiceEventsAndSetTheConnectionFlags() throws Exception {
		Lua.callJava(hall, "initVoice", "{}");
		push.clearSentMessages();
		// ACTION_ONLINE raises no Lua event, marks the app as connected and uploads one host
		// status.
		assertEquals(none(), phone(14, "{\"agentAction\":\"ACTION_ONLINE\"}"));
		assertTrue(GameVoiceAssistant.isAppConnected());
		assertEquals(1, sent(12).size());
		// A non-numeric count is ignored, and a count of 1 keeps the app connected; only a count
		// of 0 clears the flag.
		phone(15, "{\"count\":\"two\"}");
		phone(15, "{\"count\":1}");
		assertTrue(GameVoiceAssistant.isAppConnected());
		phone(15, "{\"count\":0}");
		assertFalse(GameVoiceAssistant.isAppConnected());
		assertEquals("submit", type(phone(14, "{\"agentAction\":\"ACTION_CONFIRM\"}")));
		assertEquals("cancel", type(phone(14, "{\"agentAction\":\"ACTION_CANCEL\"}")));
		assertEquals("pass", type(phone(14, "{\"agentAction\":\"ACTION_PASS\"}")));
		assertEquals(none(), phone(14, "{\"agentAction\":\"DPAD_UP\"}"));

		// On type 13, bindOk sets the weixin flag, error 30001 leaves it set, and error 30007
		// clears it.
		assertEquals(none(), phone(13, "{\"type\":\"bindOk\"}"));
		assertTrue(GameVoiceAssistant.isWeixinConnected());
		phone(13, "{\"type\":\"error\",\"data\":{\"errorCode\":\"30001\",\"errorDesc\":\"busy\"}}");
		assertTrue(GameVoiceAssistant.isWeixinConnected());
		assertEquals(none(), phone(13, "{\"type\":\"error\",\"data\":{\"errorCode\":\"30007\",\"errorDesc\":\"unbound\"}}"));
		assertFalse(GameVoiceAssistant.isWeixinConnected());
		String result = "{\"type\":\"cards\",\"text\":\"三个五\",\"success\":true,\"from\":\"weixin\"}";
		// A type 12 recognition result reaches Lua with its text, and with the whole message as
		// recognizeText; it also sets the weixin flag again.
		List<JSONObject> events = phone(12, result);
		assertEquals(1, events.size());
		assertEquals("三个五", events.get(0).getString("text"));
		assertEquals(result, events.get(0).getString("recognizeText"));
		assertTrue(GameVoiceAssistant.isWeixinConnected());
		phone(13, "{\"type\":\"error\",\"data\":{\"errorCode\":\"30007\"}}");
		// A control message with ACTION_ONLINE on type 13 restores the flag and uploads a second
		// host status, without any Lua event.
		assertEquals(none(), phone(13, "{\"type\":\"control\",\"data\":{\"controlType\":\"ACTION_ONLINE\"}}"));
		assertTrue(GameVoiceAssistant.isWeixinConnected());
		assertEquals(2, sent(12).size());
		assertEquals("submit", type(phone(13, "{\"type\":\"control\",\"data\":{\"controlType\":\"ACTION_CONFIRM\"}}")));
		assertEquals("pass", type(phone(13, "{\"type\":\"control\",\"data\":{\"controlType\":\"ACTION_PASS\"}}")));
		assertEquals(none(), phone(13, "{\"type\":\"msg\",\"data\":{\"msgContent\":\"hello\"}}"));
		assertTrue(GameVoiceAssistant.isWeixinConnected());
	}

	@Test
	public void leavingTheHallReleasesVoiceAndDisconnects() throws Exception {
		Lua.callJava(hall, "initVoice", "{}");
		phone(14, "{\"agentAction\":\"ACTION_ONLINE\"}");
		phone(13, "{\"type\":\"bindOk\"}");
		// Pausing, stopping and destroying the hall disconnects the push service and clears both
		// connection flags.
		controller.pause().stop().destroy();
		Lua.settle();
		assertNull(push.getHost());
		assertFalse(GameVoiceAssistant.isAppConnected());
		assertFalse(GameVoiceAssistant.isWeixinConnected());
		// A cmd 1 sent after the release leaves the host status at Status_WAIT.
		voiceCmd("{\"cmd\":1}");
		assertEquals(HostStatus.Status_WAIT, GameVoiceAssistant.getGameVoiceController().getHostStatus().getHostStatus());
	}

	private void voiceCmd(String json) {
		Lua.callJava(hall, GameVoiceCtr.kVoiceCmd, json);
	}

	/** The phone sends the TV a push message; returns the voice events Lua got for it. */
	private List<JSONObject> phone(int type, String json) throws JSONException {
		// Counts the events before delivering, so only those caused by this message are returned.
		int before = voiceEvents().size();
		push.deliver(new PushMessage(type, json));
		Lua.settle();
		List<JSONObject> events = voiceEvents();
		return events.subList(before, events.size());
	}

	/** The jsonParam of every NativeEvent.onLuaJCall("onVoiceEvent", ...) so far. */
	private static List<JSONObject> voiceEvents() throws JSONException {
		// Marker after which the recorded call holds the params JSON; JSONTokener reads one value
		// and ignores any text after it.
		String key = "luajDict_.luajRerurnParams_=";
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String call : Lua.calls()) {
			if (call.startsWith("call NativeEvent.onLuaJCall") && call.contains(key)) {
				JSONObject params = (JSONObject) new JSONTokener(call.substring(call.indexOf(key) + key.length())).nextValue();
				// Keeps only onVoiceEvent calls; jsonParam is itself a JSON string and is parsed a
				// second time.
				if (GameVoiceCtr.kOnVoiceEvent.equals(params.getString("funcName"))) {
					events.add(new JSONObject(params.getString("jsonParam")));
				}
			}
		}
		return events;
	}

	private static String type(List<JSONObject> events) throws JSONException {
		// Fails unless exactly one event arrived, then returns that event's type.
		assertEquals(1, events.size());
		return events.get(0).getString("type");
	}

	private static List<JSONObject> none() {
		return Collections.emptyList();
	}

	/** The messages of a type the TV sent, as JSON. */
	private List<JSONObject> sent(int type) throws JSONException {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (PushMessage msg : push.getSentMessages()) {
			if (msg.getType() == type) {
				messages.add(new JSONObject(msg.getMessage()));
			}
		}
		return messages;
	}

	private static JSONObject last(List<JSONObject> list) {
		// Throws on an empty list; it is used only after a login result has produced an upload.
		return list.get(list.size() - 1);
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		// Reflection is needed because the fields are private; passing null as the target works
		// only for static fields.
		field.setAccessible(true);
		field.set(null, null);
	}
}
