/*
 * Robolectric tests that start the Game activity, send it Lua requests through Lua.request and key
 * events through dispatchKeyEvent, and then check the results. The results are read from the
 * recorded Lua calls, the shared dict, the shadowed web views, popups and dialogs, and the files
 * written to storage. The static ConstantValue flags and the PopupwindowManager singleton outlive
 * a single test, so reset puts them back before each one. Tests that need content over the network
 * start a local HttpServer through serve, which records every requested path in served, and stop
 * shuts it down afterwards. The helpers call Lua.settle after each action, before any assertion
 * reads a result.
 */
package com.lanveria.scmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import WebController.Client;

import com.lanveria.entity.platform.DangBeiNoPayPlatform;
import com.lanveria.entity.player.Player;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Lua;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.HuodongPopuWindow;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.tv.dangbei.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The mahjong game, driven as the engine drives scmj.Game. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Lua's request 17: the activity page and every player field Game reads, isAdult last. */
	private static final String ACTIVITY = ("{'url':'http://127.0.0.1:1/act?id=7','mid':'42','popuType':'0',"
			+ "'api':{'sid':'s1'},'isIngame':0,'isReady':1,'seatId':2,'localSeatId':3,'sex':1,'level':5,"
			+ "'money':1000,'boyaacoin':7,'exp':99,'nickName':'Tom','losetimes':1,'wintimes':2,'drawtimes':3,"
			+ "'small_image':'s.png','large_image':'l.png','type':'1','isRegister':1,'city':'c','province':'p',"
			+ "'vip':'0','loginreward_available':'1','viptime':'0','description':'d','activetime':'t',"
			+ "'mtstatus':0,'isTodayFirst':1,'tasktime':'t','mttime':'t','svid':'1','tid':'2','chips':500,"
			+ "'sid':9,'mtkey':'k','mtaskcount':0,'mentercount':0,'sitemid':'m','mactivetime':'t',"
			+ "'levelName':'L','seatCircleType':0,'isAdult':1}").replace('\'', '"');
	/**
	 * The URL Game is expected to load for ACTIVITY: its url followed by &api= and the api object
	 * as raw, unencoded JSON, here {"sid":"s1"}.
	 */
	private static final String PAGE = "http://127.0.0.1:1/act?id=7&api={\"sid\":\"s1\"}";

	/**
	 * Created only by serve, so it is null in tests that serve nothing, and stop checks for that.
	 */
	private HttpServer server;
	/**
	 * Synchronized because the HttpServer handler threads append to it while the test thread reads
	 * its size and contents.
	 */
	private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void reset() {
		// These static flags carry over from one test to the next, and several tests assert on
		// their values.
		ConstantValue.isInActivity = false;
		ConstantValue.isInDialog = false;
		// Resets the shared popup manager, because popup() reads the activity popup from it.
		PopupwindowManager.release();
	}

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 stops the server at once and frees its port.
			server.stop(0);
		}
	}

	@Test
	public void startMakesNoPayPlatformAndInitDataBeforeLua() throws Exception {
		// Sets a model name and an empty imei before start, yet the assertions below expect
		// Build.MODEL and a non-empty imei, so the init data does not take these two values.
		ConstantValue.model_name = "Guest_";
		ConstantValue.imei = "";
		Game game = start();
		assertNotNull(game.findViewById(R.id.huodong_webview));
		assertTrue(ConstantValue.basePlatform instanceof DangBeiNoPayPlatform);

		// Request 100 with the value 614 asks HandMachine for the init data, and its result is
		// read back from the getInitValue dict entry.
		Lua.request(100, 614, "");
		assertNotNull(Lua.find("return HandMachine 614", "getInitValue.getInitValue_result="));
		JSONObject init = new JSONObject(AppActivity.dict_get_string("getInitValue", "getInitValue_result"));
		assertEquals(Build.MODEL, init.getString("model_name"));
		assertFalse(init.getString("imei").isEmpty());
		assertEquals("1.0", init.getString("version"));
	}

	@Test
	public void remoteKeysReachLua() {
		Game game = start();
		// DPAD_CENTER reaches Lua as keyCode 66, the ENTER code, while VOLUME_DOWN keeps its own
		// code 25, as the finds below show.
		assertTrue(key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		// BACK is sent as ACTION_DOWN here, and it reaches Lua as the BackKey event with the
		// result 0.
		assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Lua.settle();
		assertNotNull(Lua.find("LuaEventCall=TVListener", "{\"action\":\"keyUp\",\"keyCode\":66}"));
		assertNotNull(Lua.find("LuaEventCall=TVListener", "{\"action\":\"keyUp\",\"keyCode\":25}"));
		assertNotNull(Lua.find("LuaEventCall=BackKey", "BackKey.CallResult=0"));

		// Snapshot of the call count: Game consumes MENU down and does not consume A up, and
		// neither key may add a Lua call.
		int calls = Lua.calls().size();
		assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		Lua.settle();
		assertEquals(calls, Lua.calls().size());
	}

	@Test
	public void guestLoginsSendTheDeviceToLua() throws Exception {
		start();
		// Request 7 is the login, where loginType arrives as a string; loginSent waits for the
		// matching number in the recorded call.
		Lua.request(7, 0, "{\"loginType\":\"35\"}");
		JSONObject guest = loginSent(35);
		assertEquals(35, guest.getInt("loginType"));
		assertEquals(Build.MODEL, guest.getString("name"));
		assertEquals(0, guest.getInt("youle_coin"));
		assertFalse(guest.getString("imei").isEmpty());
		assertTrue(guest.has("mac"));

		Lua.request(7, 0, "{\"loginType\":\"-1\"}");
		assertEquals(-1, loginSent(-1).getInt("loginType"));

		// Any other type falls back to the guest login.
		ShadowLog.clear();
		Lua.request(7, 0, "{\"loginType\":\"5\"}");
		loginSent(35);
	}

	@Test
	public void payOnTheNoPayPlatformChargesNothing() {
		start();
		// Set to null first, so the assertion below proves that request 11 created a new payment
		// object.
		ConstantValue.basePlatform.localPayment = null;
		int calls = Lua.calls().size();
		// Request 11 is payment; on this platform it sets localPayment but sends nothing back to
		// Lua, which the unchanged call count shows.
		Lua.request(11, 0, "{\"payType\":1,\"money\":6}");
		assertNotNull(ConstantValue.basePlatform.localPayment);
		assertEquals(calls, Lua.calls().size());
	}

	@Test
	public void activityPopupServesThePageAndTellsLua() throws Exception {
		// A fresh Player, so the fields asserted below can only have come from request 17.
		ConstantValue.player = new Player();
		Game game = start();
		// Request 17 copies the player fields into ConstantValue.player and opens the activity
		// popup, which loads PAGE.
		Lua.request(17, 0, ACTIVITY);
		assertEquals(42, ConstantValue.player.getMid());
		assertEquals("Tom", ConstantValue.player.getNickName());
		assertEquals(1, ConstantValue.player.getIsAdult());
		WebView page = popup().getHelpWebView();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		// The page's JavaScript bridge, registered under the name Client; calling its methods
		// directly acts as the page's script would.
		Client client = (Client) shadowOf(page).getJavascriptInterface("Client");
		client.getUser();
		Lua.settle();
		// getUser answers by loading a javascript:userInfo(...) URL into the page, so the last
		// loaded URL carries the user JSON.
		String user = shadowOf(page).getLastLoadedUrl();
		assertTrue(user.startsWith("javascript:userInfo({"));
		assertTrue(user.contains("\"nickName\":\"Tom\""));
		// refresh is forwarded to Lua's StartActivty event, with the coin value copied into
		// refresh_coin.
		client.refresh("{\"type\":\"coin\",\"coin\":\"500\"}");
		Lua.settle();
		assertNotNull(Lua.find("LuaEventCall=StartActivty", "{\"command\":\"refresh\",\"refresh_coin\":\"500\"}"));
		client.log("{\"text\":\"page says hi\"}");
		Lua.settle();
		assertTrue(logged("WebView", "page says hi"));

		// Request 31 makes the page run popup_asconfirm.
		Lua.request(31, 0, "");
		assertEquals("javascript:popup_asconfirm()", shadowOf(page).getLastLoadedUrl());

		// A link on the activity's host opens in the page; one elsewhere goes to the browser, away from Client.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:1/act?id=8");
		assertEquals("http://127.0.0.1:1/act?id=8", shadowOf(page).getLastLoadedUrl());
		// The foreign URL is not loaded into the page, so the last URL stays at id=8; an activity
		// is started for it instead.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
		assertEquals("http://127.0.0.1:1/act?id=8", shadowOf(page).getLastLoadedUrl());
		assertEquals("http://elsewhere.example/", shadowOf(game).getNextStartedActivity().getDataString());

		// goTo forwards the target to Lua and also closes the popup, which raises activityClose
		// and clears isInActivity.
		client.goTo("{\"target\":\"recharge\",\"desc\":\"6\"}");
		Lua.settle();
		assertNotNull(Lua.find("LuaEventCall=StartActivty", "{\"command\":\"goto\",\"desc\":\"6\",\"target\":\"recharge\"}"));
		assertNotNull(Lua.find("LuaEventCall=activityClose"));
		assertFalse(ConstantValue.isInActivity);
	}

	@Test
	@Config(shadows = ShadowLongPage.class)
	public void termsWindowShowsScrollsAndCloses() {
		Game game = start();
		// The data field is itself a JSON string escaped inside the request; without data the
		// request is dropped, as malformedRequestsAreDropped shows.
		Lua.request(27, 0, "{\"data\":\"{\\\"flag\\\":1}\",\"top\":40}");
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		View terms = window.getContentView();
		WebView page = (WebView) terms.findViewById(R.id.terms_webview);
		// 430 is the laid-out height, which the view keeps only because ShadowLongPage's setFrame
		// lets the frame stick.
		assertEquals(430, page.getHeight());

		// With a content height of 1000 at scale 1, one DPAD_DOWN scrolls the page to 400, and
		// DPAD_UP brings it back to 0.
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(400, page.getScrollY());
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, page.getScrollY());

		// Request 28 hides the terms view and dismisses its window.
		Lua.request(28, 0, "");
		assertEquals(View.GONE, terms.getVisibility());
		assertFalse(window.isShowing());
	}

	@Test
	public void openResourcesAreDownloadedAndUnzipped() throws Exception {
		// Downloads need mounted storage; resourceDownloadRules covers the case where storage is
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Game game = start();
		// The type 1 zip holds an image entry and the type 2 zip an audio entry, so unpacking can
		// be checked under getImagePath and getAudioPath.
		serve("/face.zip", zip("face_anim/vip12.png"), "/sound.zip", zip("effect/sc_woman_chat0.ogg"));
		// With wifi set to 1, downloads happen only on wifi; the entry with isopen 0 is never
		// fetched, and res3.zip is not even served.
		String resources = "{\"wifi\":1,\"is_repeat\":1,\"tips\":1,\"result\":["
				+ "{\"isopen\":1,\"type\":1,\"url\":\"" + url("/face.zip") + "\"},"
				+ "{\"isopen\":1,\"type\":2,\"url\":\"" + url("/sound.zip") + "\"},"
				+ "{\"isopen\":0,\"type\":3,\"url\":\"" + url("/res3.zip") + "\"}]}";

		// On a mobile network with wifi 1, nothing is requested, so served stays empty.
		network(game, ConnectivityManager.TYPE_MOBILE);
		Lua.request(19, 0, resources);
		assertTrue(served.isEmpty());

		network(game, ConnectivityManager.TYPE_WIFI);
		Lua.request(19, 0, resources);
		// isOver's value comes from ConstantValue's completeness check, which looks under a fixed
		// /mnt/sdcard path, not where the zip is unpacked; only the result's arrival is checked.
		Lua.await("DownloadRes_result={\"isOver\"", "\"type\":\"1\"");
		Lua.await("DownloadRes_result={\"isOver\"", "\"type\":\"2\"");
		// Exactly two paths were requested: the isopen 0 entry was skipped, and the mobile attempt
		// fetched nothing.
		assertEquals(2, served.size());
		assertTrue(served.contains("/face.zip") && served.contains("/sound.zip"));
		assertTrue(new File(game.getImagePath(), "face_anim/vip12.png").isFile());
		assertTrue(new File(game.getAudioPath(), "effect/sc_woman_chat0.ogg").isFile());
		assertNotNull(Lua.find("DownloadRes_result={\"progress\":100,\"tips\":1,\"type\":1}"));
		assertNotNull(Lua.find("DownloadRes_result={\"progress\":100,\"tips\":1,\"type\":2}"));
	}

	@Test
	public void imagesAreSavedAndFound() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Game game = start();
		// Bodies of three and two bytes, so the saved file lengths below show which body went to
		// which name.
		serve("/a.png", new byte[] { 1, 2, 3 }, "/b.png", new byte[] { 4, 5 });
		// Request 21 takes an array of URL and name pairs, and its result echoes back the name and
		// the URL.
		Lua.request(21, 0, "[{\"ImageUrl\":\"" + url("/a.png") + "\",\"ImageName\":\"face_a.png\"}]");
		// The JSON after _result= in the recorded call is cut out and parsed.
		JSONObject batch = new JSONObject(Lua.await("LuaEventCall=DownLoadImages").replaceAll(".*_result=", ""));
		assertEquals("face_a.png", batch.getString("ImageName"));
		assertEquals(url("/a.png"), batch.getString("ImageUrl"));
		// Request 811 takes a bare URL and names the file after its last path segment, here b.png.
		Lua.request(811, 0, url("/b.png"));
		JSONObject one = new JSONObject(Lua.await("LuaEventCall=DownLoadImage ").replaceAll(".*_result=", ""));
		assertEquals("b.png", one.getString("ImageName"));
		assertEquals(3, new File(game.getImagePath(), "face_a.png").length());
		assertEquals(2, new File(game.getImagePath(), "b.png").length());

		// HandMachine 900 answers with the string 1 when the image exists and 0 when it does not.
		assertEquals("1", imageExists("face_a.png"));
		assertEquals("0", imageExists("c.png"));
	}

	// Requests that miss what they need are dropped: nothing reaches Lua, nothing opens.
	@Test
	public void malformedRequestsAreDropped() {
		start();
		ConstantValue.basePlatform.localPayment = null;
		int calls = Lua.calls().size();
		// Each request lacks something it needs: broken JSON for the login, no payType for the
		// payment, a broken array for the images, and no data for the terms window.
		Lua.request(7, 0, "{");
		Lua.request(11, 0, "{\"money\":6}");
		Lua.request(21, 0, "[");
		Lua.request(27, 0, "{\"top\":40}");
		assertEquals(calls, Lua.calls().size());
		assertNull(ConstantValue.basePlatform.localPayment);
		// No terms window was created at all, rather than being created and left hidden.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	// With the popup open the remote drives the page; BACK steps back through it before closing it.
	@Test
	public void popupKeysDriveThePage() {
		Game game = start();
		Lua.request(17, 0, ACTIVITY);
		WebView page = popup().getHelpWebView();
		// With the popup open, DPAD keys become javascript calls on the page instead of Lua
		// events, and CENTER maps to ascertain.
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("javascript:left()", shadowOf(page).getLastLoadedUrl());
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("javascript:ascertain()", shadowOf(page).getLastLoadedUrl());
		// While isInDialog is set, DPAD_DOWN still reaches the page, but ENTER only clears the
		// flag, so the last URL stays javascript:down().
		ConstantValue.isInDialog = true;
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		assertEquals("javascript:down()", shadowOf(page).getLastLoadedUrl());
		assertFalse(ConstantValue.isInDialog);

		// While the page can go back, BACK calls goBack and keeps the popup open; once it cannot,
		// the next BACK closes the popup and tells Lua.
		shadowOf(page).setCanGoBack(true);
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		Lua.settle();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertTrue(ConstantValue.isInActivity);
		shadowOf(page).setCanGoBack(false);
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		Lua.settle();
		assertFalse(ConstantValue.isInActivity);
		assertNotNull(Lua.find("LuaEventCall=activityClose"));
	}

	// The page's popup command: 0, 1 or 2 buttons, the remote moves the focus, ENTER presses it.
	@Test
	public void pagePopupDialogFollowsTheRemote() {
		Game game = start();
		Lua.request(17, 0, ACTIVITY);
		WebView page = popup().getHelpWebView();
		Client client = (Client) shadowOf(page).getJavascriptInterface("Client");

		// Two buttons: DPAD_DOWN moves the focus and ENTER presses the button, after which the
		// page's last URL is still PAGE, so this press loaded nothing into it.
		AlertDialog two = pagePopup(client, 2);
		assertEquals(2, ((ViewGroup) two.findViewById(R.id.buttonLayout)).getChildCount());
		assertEquals("title", ((TextView) two.findViewById(R.id.web_title)).getText().toString());
		assertTrue(ConstantValue.isInDialog);
		dialogKey(two, KeyEvent.KEYCODE_DPAD_DOWN);
		dialogKey(two, KeyEvent.KEYCODE_ENTER);
		assertFalse(two.isShowing());
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		AlertDialog one = pagePopup(client, 1);
		assertEquals(1, ((ViewGroup) one.findViewById(R.id.buttonLayout)).getChildCount());
		// With one button, ENTER after DPAD_RIGHT makes the page run popup_asconfirm.
		dialogKey(one, KeyEvent.KEYCODE_DPAD_RIGHT);
		dialogKey(one, KeyEvent.KEYCODE_ENTER);
		assertFalse(one.isShowing());
		assertEquals("javascript:popup_asconfirm()", shadowOf(page).getLastLoadedUrl());

		AlertDialog none = pagePopup(client, 0);
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.buttonLayout)).getChildCount());
		// With no buttons, ENTER still dismisses the dialog.
		dialogKey(none, KeyEvent.KEYCODE_DPAD_DOWN);
		dialogKey(none, KeyEvent.KEYCODE_ENTER);
		assertFalse(none.isShowing());

		// Closed by a click, the dialog leaves the next ENTER to the page.
		pagePopup(client, 1).findViewById(R.id.close).performClick();
		// ENTER reaches the page's ascertain here, so the click also cleared the dialog state that
		// would otherwise absorb it.
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		assertEquals("javascript:ascertain()", shadowOf(page).getLastLoadedUrl());
	}

	// Resources: no SD card shows a toast; wifi 0 downloads on any network; a server error fails the type.
	@Test
	public void resourceDownloadRules() throws Exception {
		// With storage removed, request 19 shows a toast and fetches nothing, even though wifi 0
		// allows the mobile network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Game game = start();
		serve("/face.zip", zip("face_anim/vip12.png"));
		// wifi 0 lets downloads run on a mobile network; type 2 points at a path the server
		// answers with a 404.
		String resources = "{\"wifi\":0,\"is_repeat\":1,\"tips\":1,\"result\":["
				+ "{\"isopen\":1,\"type\":1,\"url\":\"" + url("/face.zip") + "\"},"
				+ "{\"isopen\":1,\"type\":2,\"url\":\"" + url("/missing.zip") + "\"}]}";
		network(game, ConnectivityManager.TYPE_MOBILE);
		Lua.request(19, 0, resources);
		assertEquals("您的手机没有sd卡,无法下载资源!", ShadowToast.getTextOfLatestToast());
		assertTrue(served.isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Lua.request(19, 0, resources);
		// The failed type reports isOver -1, with type as a string, while face.zip is still
		// fetched and unpacked.
		Lua.await("DownloadRes_result={\"isOver\":-1,\"tips\":1,\"type\":\"2\"}");
		assertTrue(served.contains("/face.zip"));
		assertTrue(new File(game.getImagePath(), "face_anim/vip12.png").isFile());
	}

	// A picture the server does not have: Lua hears the failure and no file is left for 900 to find.
	@Test
	public void failedImageDownloadTellsLua() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Game game = start();
		serve("/a.png", new byte[] { 1 });
		// Only /a.png is served, so /gone.png gets a 404; the result carries CallResult 1, and no
		// file is written.
		Lua.request(811, 0, url("/gone.png"));
		Lua.await("LuaEventCall=DownLoadImage ", "DownLoadImage.CallResult=1");
		assertFalse(new File(game.getImagePath(), "gone.png").exists());
		assertEquals("0", imageExists("gone.png"));
	}

	/** A page taller than the terms window, in a web view that takes the size it is laid out at, as on a device. */
	@Implements(WebView.class)
	public static class ShadowLongPage extends ShadowWebView {
		/**
		 * The real WebView that this shadow belongs to.
		 */
		@RealObject
		private WebView page;

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			// Calls View's own setFrame on the real view through the reflector, skipping
			// ShadowWebView, so the frame chosen by layout is kept and getHeight reports it.
			return reflector(ViewFrame.class, page).setFrame(left, top, right, bottom);
		}

		@Implementation
		protected int getContentHeight() {
			// A fixed content height, larger than the 430-pixel window, so the page has room to
			// scroll.
			return 1000;
		}

		@Implementation
		protected float getScale() {
			// A scale of 1, so the content height maps to pixels one to one.
			return 1f;
		}
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	private static Game start() {
		// setup drives the activity through create, start, resume and visible before Lua settles.
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		Lua.settle();
		return game;
	}

	private static boolean key(Game game, int action, int code) {
		// The return value says whether Game consumed the key, which remoteKeysReachLua asserts.
		boolean handled = game.dispatchKeyEvent(new KeyEvent(action, code));
		Lua.settle();
		return handled;
	}

	private static void dialogKey(AlertDialog dialog, int code) {
		// Dialog keys are sent as ACTION_DOWN, whereas most calls to key in these tests send
		// ACTION_UP.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Lua.settle();
	}

	private static HuodongPopuWindow popup() {
		// The activity popup, taken from the shared manager and cast so tests can reach its web
		// view.
		return (HuodongPopuWindow) PopupwindowManager.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG);
	}

	private static AlertDialog pagePopup(Client client, int count) {
		client.popup("{\"count\":\"" + count + "\",\"text1\":\"ok\",\"text2\":\"no\",\"title\":\"title\",\"content\":\"c\"}");
		Lua.settle();
		// The latest dialog shown, which is the one the popup command created.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static JSONObject loginSent(int type) throws Exception {
		// Waits for a loginPlatform call with the given type, then reads the full payload from the
		// dict.
		Lua.await("LuaEventCall=loginPlatform", "\"loginType\":" + type);
		return new JSONObject(AppActivity.dict_get_string("loginPlatform", "loginPlatform_result"));
	}

	/** HandMachine 900 as Lua asks it: the name in the dict, then the request. */
	private static String imageExists(String name) {
		// The name goes into the dict first, because request 900 carries an empty payload.
		AppActivity.dict_set_string("ImageIsExsit", "Image_args1", name);
		Lua.request(100, 900, "");
		return AppActivity.dict_get_string("ImageIsExsit", "ImageIsExsit_result");
	}

	private static boolean logged(String tag, String text) {
		// Compares whole messages, so a log that merely contains the text does not count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (text.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	private static void network(Game game, int type) {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network, so Game's connectivity check sees the given type as
		// connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Serves path/body pairs on 127.0.0.1; any other path is a 404. Each request's path is recorded. */
	private void serve(Object... pathsAndBodies) {
		final Map<String, byte[]> bodies = new HashMap<String, byte[]>();
		// The arguments alternate between path and body; an odd count throws on the missing last
		// body.
		for (int i = 0; i < pathsAndBodies.length; i += 2) {
			bodies.put((String) pathsAndBodies[i], (byte[]) pathsAndBodies[i + 1]);
		}
		try {
			// Port 0 picks a free port, which url reads back afterwards.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// Recorded before the lookup, so paths that get a 404 are counted too.
				served.add(path);
				byte[] body = bodies.get(path);
				// A length of -1 means the 404 has no body; the stream is still closed to finish
				// the exchange.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
	}

	private String url(String path) {
		// Valid only after serve, because server is null before it runs.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static byte[] zip(String entry) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(entry));
		// Every entry holds the same three bytes; the tests check only that the unpacked file
		// exists.
		zip.write(new byte[] { 7, 7, 7 });
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
