/*
 * Checks the wire state of HostStatus that voice commands depend on. The round counter and session
 * id change as statuses arrive, and each status maps to a pair of codes plus turn and game-over
 * flags. The QR texts are built from a login result and must carry escaped parameters that parse
 * back. Each test gets a fresh HostStatus named "TVGames" once GlobalContext has an application.
 * wire() serializes the whole object with Gson, so the assertions read the same fields that are
 * sent.
 */
package com.iflytek.tvgamesdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.app.GlobalContext;
import com.iflytek.tvgamesdk.model.Push.TVLoginResult;
import com.iflytek.voicegamelib.model.VoiceExParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the voice commands rest on: the host status's round and status codes, and the QR text. */
@RunWith(RobolectricTestRunner.class)
public class HostStatusTest {
	/**
	 * A CardInfo with both parts null; every status change in these tests carries no card data.
	 */
	private static final VoiceExParam.CardInfo NO_CARDS = new VoiceExParam.CardInfo(null, null);
	private final Gson gson = new Gson();
	private HostStatus status;

	@Before
	public void newStatus() {
		// The application is registered before the HostStatus is built, in every test.
		GlobalContext.setAppInstance(RuntimeEnvironment.getApplication());
		status = new HostStatus(RuntimeEnvironment.getApplication(), "TVGames");
	}

	@Test
	public void robStartsASessionAtRoundZeroEachPlayCountsAndOverEndsAtMinusOne() throws Exception {
		status.onStatusChange(HostStatus.Status_ROB, NO_CARDS);
		// This first session's JSON is kept so its gameSessionId can be compared after the later
		// ROB.
		JsonObject rob = wire();
		assertEquals(0, rob.get("gameRound").getAsInt());
		status.onStatusChange(HostStatus.Status_PLAY, NO_CARDS);
		status.hasVoiceEvent();
		// The round's time is whole seconds of the wall clock (not Robolectric's).
		Thread.sleep(1000);
		status.onStatusChange(HostStatus.Status_WAIT, NO_CARDS);
		assertEquals(1, wire().get("gameRound").getAsInt());
		int seconds = wire().get("lastGameRoundTime").getAsInt();
		// Truncating both ends to whole seconds, plus the work after the sleep, lets a one-second
		// gap read as 1 or 2.
		assertTrue(String.valueOf(seconds), seconds == 1 || seconds == 2);
		status.onStatusChange(HostStatus.Status_PLAY, NO_CARDS);
		status.onStatusChange(HostStatus.Status_WAIT, NO_CARDS);
		assertEquals(2, wire().get("gameRound").getAsInt());
		// With no sleep between PLAY and WAIT, round 2 lasts 0 whole seconds.
		assertEquals(0, wire().get("lastGameRoundTime").getAsInt());
		status.onStatusChange(HostStatus.Status_OVER, NO_CARDS);
		// OVER sets the round to -1; the next ROB restarts at 0 under a new session id.
		assertEquals(-1, wire().get("gameRound").getAsInt());
		status.onStatusChange(HostStatus.Status_ROB, NO_CARDS);
		assertEquals(0, wire().get("gameRound").getAsInt());
		assertNotEquals(rob.get("gameSessionId"), wire().get("gameSessionId"));
	}

	@Test
	public void statusCodesOnTheWireForTheRecognizerAndForTurns() {
		List<String> codes = new ArrayList<String>();
		for (int code : new int[] {HostStatus.Status_WAIT, HostStatus.Status_ROB, HostStatus.Status_PLAY, HostStatus.Status_OVER}) {
			status.onStatusChange(code, NO_CARDS);
			// Each entry is "wire status, recognizer status, isMyTurn, isGameOver".
			codes.add(wire().get("status").getAsInt() + " " + gson.toJsonTree(status.getVoiceExParam()).getAsJsonObject().get("status")
					.getAsString() + " " + status.isMyTurn() + " " + status.isGameOver());
		}
		// For example, WAIT is 0 on the wire but 1 for the recognizer; ROB and PLAY are the
		// player's turn, and only OVER ends the game.
		assertEquals(Arrays.asList("0 1 false false", "1 0 true false", "2 2 true false", "3 0 false true"), codes);
	}

	@Test
	public void qrTextsPutTheHostOnTheLoginResultsUrls() {
		// With no login result, clientId is empty and appid is tvgames.
		assertTrue(status.getWeixinBindQRText().startsWith("?clientId=&appid=tvgames&"));
		TVLoginResult login = gson.fromJson("{\"wechatQrcodeUrl\":\"http://wx.example/bind?v=2\",\"downloadQrcodeUrl\":"
				+ "\"http://dl.example/app\",\"loginInfo\":{\"clientId\":\"c 1&x\"}}", TVLoginResult.class);
		// A host name with a space and an ampersand exercises the escaping.
		HostStatus hall = new HostStatus(RuntimeEnvironment.getApplication(), "Hall & Co");
		hall.setPushServcieLoginResult(login);
		String uuid = hall.getUuid();
		assertTrue(uuid, uuid.endsWith("tvgames"));
		// The uuid is shared by separate instances and ends with tvgames.
		assertEquals(uuid, new HostStatus(RuntimeEnvironment.getApplication(), "Other").getUuid());
		// The wechat URL already holds "?v=2", so parameters are appended with "&". Values are
		// percent-encoded with %20 for a space, so "c 1&x" becomes c%201%26x.
		assertEquals("http://wx.example/bind?v=2&clientId=c%201%26x&appid=tvgames&apppkg=com.lanveria.scmj.tv.dangbei"
				+ "&hostName=Hall%20%26%20Co&uniqeId=" + uuid + "&from=1", hall.getWeixinBindQRText());
		HostQREntity read = HostQREntity.parseFromQR(hall.getDownloadBindQRText());
		// The download QR text parses back to the unescaped values.
		assertEquals("c 1&x|tvgames|com.lanveria.scmj.tv.dangbei|Hall & Co|" + uuid,
				read.clientId + "|" + read.appid + "|" + read.apppkg + "|" + read.hostName + "|" + read.uniqeId);
		login.loginInfo.clientId = null;
		hall.setPushServcieLoginResult(login);
		// A null clientId comes out as the text "null".
		assertEquals("null", HostQREntity.parseFromQR(hall.getWeixinBindQRText()).clientId);
	}

	private JsonObject wire() {
		return gson.toJsonTree(status).getAsJsonObject();
	}
}
