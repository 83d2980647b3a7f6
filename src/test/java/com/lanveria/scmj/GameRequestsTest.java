/*
 * Robolectric tests that drive the Game activity the way the engine does: each test posts numbered
 * requests through Lua.request or calls Game's statics, then checks the Lua calls that were
 * logged, plus toasts, started activities, notifications, files and player state. The helpers
 * (hand, pick, fireTimeouts, serve) wrap the common request-and-check patterns. Static game state
 * is reset in start() before the activity is built, and the log is cleared after startup settles,
 * so each test sees only the calls it caused. A loopback HttpServer records every posted body, and
 * its status field sets the code of the next reply.
 */
package com.lanveria.scmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Lua;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.update.Update;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The mahjong game: Lua's requests driven as the engine posts them. */
@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {
	/**
	 * Kept so a test can pause and resume the same activity instance.
	 */
	private ActivityController<Game> controller;
	private Game game;
	/**
	 * Stays null unless serve() ran, which is why stop() checks it.
	 */
	private HttpServer server;
	/**
	 * Bodies from every request in one test are appended here and never cleared, so size checks
	 * rely on the order of posts within the test.
	 */
	private final ByteArrayOutputStream posted = new ByteArrayOutputStream();
	/**
	 * The handler reads this on each exchange, so changing it mid-test changes only the replies
	 * that follow.
	 */
	private int status = 200;

	@Before
	public void start() {
		// A mounted card is the default the update paths expect; one update test switches it to
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics live beyond a single test, so a value left behind, such as isUpdating =
		// true from the update-codes test, would change the next test.
		ConstantValue.isUpdating = false;
		ConstantValue.update_control = 0;
		ConstantValue.downloadManager = null;
		ConstantValue.notifyManager = null;
		ConstantValue.feedImagePath = "";
		ConstantValue.isInGame = false;
		// -1 is the value the download test compares against to show that a download was enqueued.
		Update.downloadId = -1;
		Game.mTimeoutMsgIds.clear();
		UmengUpdateAgent.setResponse(null);
		// setup() runs create, start and resume, and this resume is the first one the shortcut
		// test counts.
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		// Runs the work startup handed to both loopers before the clear, so its Lua calls are
		// removed with the log.
		Lua.settle();
		ShadowLog.clear();
	}

	@After
	public void stop() {
		if (server != null) {
			// A zero delay stops the server at once and frees its port.
			server.stop(0);
		}
	}

	// 801 and 810 pick and save a picture; 125 posts the feedback picture and reports the reply.
	@Test
	public void picturesArePickedSavedAndUploaded() throws Exception {
		// The gallery intent asks for a crop 320 pixels wide.
		Intent pick = pick(801, "head.png");
		assertEquals(320, pick.getIntExtra("outputX", 0));
		// await retries settle up to ten times, so a call handed back late by a worker thread is
		// still found.
		Lua.await("LuaEventCall=SelectImage", "SelectImage.CallResult=0", "{\"SaveImageName\":\"head.png\"}");
		assertTrue(new File(game.getImagePath(), "head.png").isFile());

		pick(810, "feed.png");
		Lua.await("LuaEventCall=UpLoadImage", "UpLoadImage.CallResult=0", "{\"SaveImageName\":\"feed.png\"}");
		// The server starts only now, because url() needs its bound port.
		serve();
		// Each Api entry becomes a form field next to the file part, so mid=7 must appear in the
		// posted body.
		Lua.request(125, 0, "{\"Url\":\"" + url() + "\",\"Api\":{\"mid\":\"7\"}}");
		// The reply body {"saved":1} from serve() is passed on to Lua unchanged as the result.
		Lua.await("LuaEventCall=UpLoadFeed", "UpLoadFeed.CallResult=0", "UpLoadFeed_result={\"saved\":1}");
		String body = posted.toString("UTF-8");
		// In a multipart body a field's header is followed by a blank line (CRLF CRLF), then its
		// value and a CRLF.
		assertTrue(body, body.contains("name=\"mid\"\r\n\r\n7\r\n"));
		assertTrue(body, body.contains("name=\"file\"; filename=\"feed.png\""));
	}

	// 20 starts the update download, 26 enqueues one too; its completion installs the package.
	@Test
	public void updateDownloadCompletesIntoInstallAndNotification() throws Exception {
		// Port 1 is never fetched from, because the shadowed DownloadManager only records the
		// request.
		Lua.request(20, 0, "{\"url_update\":\"http://127.0.0.1:1/scmj.apk\",\"platform_type\":\"4\","
				+ "\"update_control\":\"0\",\"update_content\":\"new\"}");
		// Moving off -1 proves that code 20 enqueued the request.
		assertTrue(Update.downloadId != -1);
		assertNull(ShadowToast.getLatestToast());
		assertNull(Lua.find("Updating"));

		String target = new File(game.getExternalFilesDir(null), "scmj.apk").getPath();
		// After 26, Update.downloadId points at the request 26 enqueued, which is why its
		// destination is the target file.
		Lua.request(26, 0, "{\"tempFile\":\"" + target + "\"}");
		DownloadManager.Request request = shadowOf(ConstantValue.downloadManager).getRequest(Update.downloadId);
		assertEquals(target, shadowOf(request).getDestination().getPath());
		// The completion receiver sees success only because the shadow request now reports
		// STATUS_SUCCESSFUL.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, Update.downloadId));
		Lua.settle();

		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Exactly one activity, the installer, is started.
		assertNull(shadowOf(game).getNextStartedActivity());
		Notification notification = shadowOf(ConstantValue.notifyManager).getNotification(2);
		assertEquals("下载完成", notification.tickerText.toString());
		// Completion clears the flag, so a later code 20 is not refused as already running.
		assertFalse(ConstantValue.isUpdating);
	}

	// 22 and 23 reach the analytics stand-in; 25's update answer reaches Lua.
	@Test
	public void umengEventsErrorsAndUpdateAnswer() {
		Lua.request(22, 0, "enter_room");
		Lua.request(23, 0, "boom");
		// The log keeps the order, so 22's event comes before 23's error.
		assertEquals("onEvent enter_room", ShadowLog.getLogsForTag(MobclickAgent.TAG).get(0).msg);
		assertEquals("reportError boom", ShadowLog.getLogsForTag(MobclickAgent.TAG).get(1).msg);

		UpdateResponse response = new UpdateResponse();
		response.size = "12M";
		UmengUpdateAgent.setResponse(response);
		Lua.request(25, 0, "{\"isActUpdata\":0,\"isDeltaUpdate\":1,\"isForceUpdate\":0,\"isCheckForProcess\":0}");
		// The response's size appears in both the step 1 and the step 3 calls.
		assertNotNull(Lua.find("LuaEventCall=umengUpdataCallback",
				"umengUpdataCallback_result={\"size\":\"12M\",\"step\":1,\"type\":2}"));
		assertNotNull(Lua.find("LuaEventCall=umengUpdataCallback",
				"umengUpdataCallback_result={\"compliteResult\":0,\"size\":\"12M\",\"step\":3,\"type\":2}"));
	}

	// 24 preloads the music and sounds, then tells Lua.
	@Test
	public void soundsArePreloadedAndLuaTold() {
		Lua.request(24, 0, "{\"bgMusic\":\"bg.ogg\",\"soundRes\":[\"tile.ogg\",\"win.ogg\"]}");
		// The music keeps its relative "audio/" path, while each sound gets getAudioPath() put
		// directly in front of it.
		assertEquals("[audio" + File.separator + "bg.ogg]", game.mBackgroundMusicPlayer.preloaded.toString());
		assertEquals("[" + game.getAudioPath() + "tile.ogg, " + game.getAudioPath() + "win.ogg]",
				game.mSoundPlayer.preloaded.toString());
		assertNotNull(Lua.find("LuaEventCall=LoadSoundRes", "LoadSoundRes.CallResult=0",
				"LoadSoundRes_result={\"status\":1}"));
	}

	// 30 hands Lua a new nickname.
	@Test
	public void nicknameReachesLua() {
		Lua.request(30, 0, "");
		String call = Lua.find("LuaEventCall=refreshUserNick", "refreshUserNick.CallResult=0");
		assertNotNull(call);
		// The nickname is not fixed, so only a non-empty value without quotes is required.
		assertTrue(call, call.matches(".*refreshUserNick_result=\\{\"nickName\":\"[^\"]+\"\\}.*"));
	}

	// A timeout reaches Lua once, however often it was set.
	@Test
	public void timeoutReachesLuaOnce() {
		Game.SetTimeout(1005, 50);
		// The same id is set twice; both delays pass within fireTimeouts' 100 ms.
		Game.SetTimeout(1005, 60);
		Lua.settle();
		// settle only runs work that is already due, and the main looper's clock has not moved, so
		// no callback can have fired yet.
		assertNull(Lua.find("OSTimeoutCallback"));
		fireTimeouts();
		// Exactly one call shows that the second SetTimeout replaced the first rather than adding
		// to it.
		assertEquals(1, count("call OSTimeoutCallback OSTimeout.id=1005"));
	}

	// The HandMachine codes whose answer is a dict result (or a volume) Lua reads back.
	@Test
	public void handMachineCodesWriteTheirResults() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is what code 812 reports as "wifi".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Code 814 returns this ANDROID_ID as the machine id.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "tv-42");

		hand(510, "Version_sync.versionName=1.0", "Version_sync.versionCode=1");
		hand(614, "\"platform_type\":4", "\"version\":\"1.0\"", "\"serialId\":");
		hand(812, "GetNetType.GetNetType_result=wifi");
		// The IP is not fixed, so only the key is checked.
		hand(813, "GetPhoneNetIp.GetPhoneNetIp_result=");
		hand(814, "GetPhoneMachineId.GetPhoneMachineId_result=tv-42");
		hand(1002, "initStartMusicPlatform.initStartMusicPlatform_result=0");

		AppActivity.dict_set_string("subString", "sub_args1", "四川麻将真好玩");
		AppActivity.dict_set_string("subString", "sub_args2", "4");
		// With a limit of 4, four of these characters are kept before "...", while the fallbacks
		// test keeps eight ASCII letters.
		hand(612, "subString.subString_result=四川麻将...");
		AppActivity.dict_set_string("urlEncode", "urlEncode_str", "a b&c");
		// Form encoding turns the space into + and & into %26.
		hand(615, "urlEncode.urlEncode_result=a+b%26c");
		AppActivity.dict_set_string("cutStringByByte", "cutStringByByte_str", "abcdef");
		AppActivity.dict_set_string("cutStringByByte", "cutStringByByte_len", "4");
		// "abcdef" cut at 4 gives str1 "abcd" and str2 "ef", and len is 2, the length of the rest.
		hand(616, "cutStringByByte_result={\"len\":2,\"str1\":\"abcd\",\"str2\":\"ef\"}");
		AppActivity.dict_set_string("ImageIsExsit", "Image_args1", "start_screen.png");
		hand(900, "ImageIsExsit.ImageIsExsit_result=1");
		AppActivity.dict_set_string("ExchangeTime", "exchange_time", "1699963200");
		// Epoch seconds come back as a date written with year, month and day characters.
		hand(901, "ExchangeTime.ExchangeTime_result=2023年11月14日");

		File images = new File(game.getImagePath());
		// The folder is emptied first, so only the two files below are counted.
		for (File file : images.listFiles()) {
			file.delete();
		}
		write(new File(images, "a.png"), 3000);
		write(new File(images, "b.png"), 2200);
		// The two files hold 3000 + 2200 = 5200 bytes, reported as 5, and the folder is emptied
		// afterwards.
		hand(617, "CleanData.CleanData_result=5");
		assertEquals(0, images.listFiles().length);

		AppActivity.dict_set_string("setBgMusic", "bgMusic__sync", "0.25");
		AppActivity.dict_set_string("setBgSound", "bgSound__sync", "0.75");
		// Codes 610 and 611 read the volumes from the dict, so this test checks the players
		// instead of a return call.
		Lua.request(HandMachine.HANDMACHINE, 610, null);
		Lua.request(HandMachine.HANDMACHINE, 611, null);
		assertEquals(0.25f, game.mBackgroundMusicPlayer.volume, 0f);
		assertEquals(0.75f, game.mSoundPlayer.volume, 0f);
	}

	// The HandMachine codes that answer with a Lua event; 412 also closes the game.
	@Test
	public void handMachineCodesCallLua() {
		Lua.request(HandMachine.HANDMACHINE, 1001, null);
		assertNotNull(Lua.find("LuaEventCall=PlayplusLoginInit", "PlayplusLoginInit.CallResult=0",
				"PlayplusLoginInit_result={\"game_id\":\"\",\"game_md5\":\"\",\"user_id\":\"\",\"user_name\":\"\"}"));
		Lua.request(HandMachine.HANDMACHINE, 411, null);
		assertNotNull(Lua.find("LuaEventCall=HomeKey", "HomeKey.CallResult=0"));
		// The home key only tells Lua; it does not finish the activity, whereas 412 does.
		assertFalse(game.isFinishing());
		Lua.request(HandMachine.HANDMACHINE, 412, null);
		assertNotNull(Lua.find("LuaEventCall=Exit", "Exit.CallResult=0"));
		assertTrue(game.isFinishing());
	}

	// The first resume asks the launcher for the desktop shortcut; later resumes and starts do not.
	@Test
	public void resumeCreatesTheShortcutOnce() {
		// start() resumed the game once on a fresh install (empty preferences).
		controller.pause().resume();
		controller.pause().resume();
		// A second Game built here still must not send the shortcut again.
		Robolectric.buildActivity(Game.class).setup();
		int shortcuts = 0;
		// Broadcasts are recorded for the whole application, so the second activity's broadcasts
		// are counted too.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts++;
				assertEquals(game.getString(com.lanveria.scmj.tv.dangbei.R.string.app_name),
						intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				assertEquals(Game.class.getName(), ((Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
						.getComponent().getClassName());
				assertEquals(game.getPackageName() + ":drawable/icon", ((Intent.ShortcutIconResource) intent
						.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
			}
		}
		// One shortcut across the first resume, two further resumes and a second activity.
		assertEquals(1, shortcuts);
	}

	// Rules of the pictures: a cancelled pick or one without a bitmap, nothing to send, a refused post.
	@Test
	public void pictureFailuresReachLuaAsFailedEvents() throws Exception {
		Intent pick = startPick(801, "x.png");
		// A cancelled pick gives Lua no SelectImage call at all.
		shadowOf(game).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
		Lua.settle();
		assertNull(Lua.find("SelectImage"));
		// An OK result without a "data" bitmap is reported as failed (CallResult=1).
		shadowOf(game).receiveResult(startPick(801, "x.png"), Activity.RESULT_OK, new Intent());
		Lua.await("LuaEventCall=SelectImage", "SelectImage.CallResult=1");

		serve();
		// No feed picture has been picked yet in this test (start() set feedImagePath to ""), so
		// the upload fails and nothing is posted.
		Lua.request(125, 0, "{\"Url\":\"" + url() + "\",\"Api\":{}}");
		Lua.await("LuaEventCall=UpLoadFeed", "UpLoadFeed.CallResult=1");
		assertEquals(0, posted.size());

		pick(810, "feed.png");
		Lua.await("UpLoadImage.CallResult=0");
		// Removes the earlier failed UpLoadFeed call so that await can only match the new one.
		ShadowLog.clear();
		status = 500;
		Lua.request(125, 0, "{\"Url\":\"" + url() + "\",\"Api\":{}}");
		Lua.await("LuaEventCall=UpLoadFeed", "UpLoadFeed.CallResult=1");
		// Under a 500 reply the body was still posted, yet Lua is told the upload failed.
		assertTrue(posted.size() > 0);
	}

	// Rules of 20: each code of updateVersion as Game handles it.
	@Test
	public void updateCodesAreHandledAsGameSays() {
		// The template's two %s slots are the download url and update_control.
		String request = "{\"url_update\":\"%s\",\"platform_type\":\"4\",\"update_control\":\"%s\",\"update_content\":\"\"}";
		// 0 (no url), normal update: a toast, Lua is not told.
		Lua.request(20, 0, String.format(request, "", "0"));
		assertEquals("更新异常，请检查SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(Lua.find("Updating"));
		// 0 (not http), forced update: Lua is told too.
		Lua.request(20, 0, String.format(request, "ftp://127.0.0.1/scmj.apk", "1"));
		assertNotNull(Lua.find("LuaEventCall=Updating",
				"Updating_result={\"msg\":\"没有SD卡，更新失败\",\"updateCode\":2}"));
		// 4: an update is already running, nothing more happens.
		ShadowLog.clear();
		// After the reset, a null latest toast means this request showed none.
		ShadowToast.reset();
		ConstantValue.isUpdating = true;
		Lua.request(20, 0, String.format(request, "http://127.0.0.1:1/scmj.apk", "1"));
		assertNull(ShadowToast.getLatestToast());
		assertNull(Lua.find("Updating"));
		// 1: no SD card, a toast and Lua is told, with updateCode only for a forced update.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Lua.request(20, 0, String.format(request, "http://127.0.0.1:1/scmj.apk", "0"));
		assertEquals("没有SD卡，更新失败", ShadowToast.getTextOfLatestToast());
		assertNotNull(Lua.find("LuaEventCall=Updating", "Updating_result={\"msg\":\"没有SD卡，更新失败\"}"));
		Lua.request(20, 0, String.format(request, "http://127.0.0.1:1/scmj.apk", "1"));
		assertNotNull(Lua.find("LuaEventCall=Updating",
				"Updating_result={\"msg\":\"没有SD卡，更新失败\",\"updateCode\":2}"));
	}

	// Bad or missing JSON: 24 still tells Lua, 20 fails as "no url", the others do nothing.
	@Test
	public void badJsonRequests() {
		// Bad JSON still reports status 1 to Lua but preloads nothing.
		Lua.request(24, 0, "{bad");
		assertNotNull(Lua.find("LuaEventCall=LoadSoundRes", "LoadSoundRes_result={\"status\":1}"));
		assertTrue(game.mBackgroundMusicPlayer.preloaded.isEmpty());
		Lua.request(20, 0, "{bad");
		assertEquals("更新异常，请检查SD卡", ShadowToast.getTextOfLatestToast());
		// Clearing here means the remaining bad requests must add no Lua call at all.
		ShadowLog.clear();
		Lua.request(25, 0, "{bad");
		// Without tempFile no DownloadManager is created.
		Lua.request(26, 0, "{}");
		Lua.request(125, 0, "{\"Url\":\"http://127.0.0.1:1/\"}");
		assertTrue(Lua.calls().isEmpty());
		assertNull(ConstantValue.downloadManager);
		assertTrue(ShadowLog.getLogsForTag(UmengUpdateAgent.TAG).isEmpty());
	}

	// Rules of 25: no update, or an update only checked for, tells Lua nothing.
	@Test
	public void umengCheckWithoutDownloadTellsLuaNothing() {
		// With isActUpdata set, forceUpdate is the first entry logged to the update agent.
		Lua.request(25, 0, "{\"isActUpdata\":1,\"isDeltaUpdate\":0,\"isForceUpdate\":0,\"isCheckForProcess\":0}");
		assertTrue(ShadowLog.getLogsForTag(UmengUpdateAgent.TAG).get(0).msg.startsWith("forceUpdate"));
		UmengUpdateAgent.setResponse(new UpdateResponse());
		// An empty response and a check-only request leave Lua without any callback.
		Lua.request(25, 0, "{\"isActUpdata\":0,\"isDeltaUpdate\":0,\"isForceUpdate\":0,\"isCheckForProcess\":1}");
		assertNull(Lua.find("umengUpdataCallback"));
	}

	// Rules of the timeouts: a cleared one and ids outside [1000, 2000) never reach Lua.
	@Test
	public void clearedAndOutOfRangeTimeoutsAreDropped() {
		Game.SetTimeout(1006, 50);
		Game.ClearTimeout(1006);
		// 999 and 2000 sit just outside [1000, 2000), so only 1007 reaches Lua.
		Game.SetTimeout(999, 10);
		Game.SetTimeout(2000, 10);
		Game.SetTimeout(1007, 10);
		fireTimeouts();
		// The total of one shows that neither the cleared id nor the out-of-range ids fired.
		assertEquals(1, count("OSTimeoutCallback"));
		assertEquals(1, count("call OSTimeoutCallback OSTimeout.id=1007"));
	}

	// Rules of the dict codes: short text is kept, a missing picture is 0, a bad volume falls back to 0.5.
	@Test
	public void handMachineFallbacks() {
		AppActivity.dict_set_string("subString", "sub_args1", "abcdefgh");
		AppActivity.dict_set_string("subString", "sub_args2", "4");
		Lua.request(HandMachine.HANDMACHINE, 612, null);
		assertEquals("abcdefgh", AppActivity.dict_get_string("subString", "subString_result"));
		AppActivity.dict_set_string("subString", "sub_args1", "abcdefghij");
		Lua.request(HandMachine.HANDMACHINE, 612, null);
		assertEquals("abcdefgh...", AppActivity.dict_get_string("subString", "subString_result"));
		AppActivity.dict_set_string("ImageIsExsit", "Image_args1", "none.png");
		Lua.request(HandMachine.HANDMACHINE, 900, null);
		assertEquals("0", AppActivity.dict_get_string("ImageIsExsit", "ImageIsExsit_result"));
		AppActivity.dict_set_string("setBgMusic", "bgMusic__sync", "loud");
		Lua.request(HandMachine.HANDMACHINE, 610, null);
		// "loud" cannot be parsed, so the volume falls back to 0.5.
		assertEquals(0.5f, game.mBackgroundMusicPlayer.volume, 0f);
	}

	/** Posts a what-100 request and checks the dict entries its return hands Lua. */
	private static void hand(int code, String... parts) {
		Lua.request(HandMachine.HANDMACHINE, code, null);
		String[] all = new String[parts.length + 1];
		// The trailing space keeps code 61 from matching a return of 612, and every part must sit
		// in that same call.
		all[0] = "return HandMachine " + code + " ";
		System.arraycopy(parts, 0, all, 1, parts.length);
		String found = Lua.find(all);
		// On failure the message lists every logged call to help with diagnosis.
		assertNotNull(code + " " + Lua.calls(), found);
	}

	/** Posts a pick request and returns the gallery intent it started with request 1001. */
	private Intent startPick(int what, String name) {
		Lua.request(what, 0, name);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Request code 1001 and a crop flag are what the activity's result handling expects.
		assertEquals(1001, started.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		assertEquals("true", started.intent.getStringExtra("crop"));
		return started.intent;
	}

	/** A pick answered by the gallery with a picture. */
	private Intent pick(int what, String name) {
		Intent pick = startPick(what, name);
		// An 8x8 bitmap under "data" is the form in which the game reads the picked picture.
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, result);
		return pick;
	}

	/** How many of Lua's calls so far hold part. */
	private static int count(String part) {
		int n = 0;
		for (String call : Lua.calls()) {
			if (call.contains(part)) {
				n++;
			}
		}
		return n;
	}

	/** Lets the main looper's clock pass the timeouts, then runs what they handed the Lua thread. */
	private static void fireTimeouts() {
		// 100 ms on the main looper's clock passes every delay these tests set (10 to 60 ms).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Lua.settle();
	}

	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// The file is filled with size zero bytes, so its length is exactly size.
		out.write(new byte[size]);
		out.close();
	}

	/** A local server that keeps the posted body and answers {"saved":1} with the current status. */
	private void serve() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[8192];
				int n;
				// The whole body is read before replying, so posted is complete once Lua is told.
				while ((n = in.read(buffer)) != -1) {
					posted.write(buffer, 0, n);
				}
				byte[] reply = "{\"saved\":1}".getBytes("UTF-8");
				// The declared reply length must match the bytes written.
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	private String url() {
		// Any path reaches the "/" context, so /feed is only a label.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
	}
}
