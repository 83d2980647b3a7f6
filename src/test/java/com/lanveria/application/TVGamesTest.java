/*
 * Drives the TVGames hall under Robolectric with native graphics and checks what the screen shows
 * and what the Lua double records. start() clears the process-wide singletons, builds the activity
 * and settles until the install has stored state 4. The splash, lifecycle, activity results, file
 * and image downloads and named Lua-to-Java calls are each checked against recorded call strings.
 * Downloads go to a local HttpServer started on first serve and stopped after each test. An
 * optional latch holds every answer, so the test can observe the calling side before the result
 * arrives.
 */
package com.lanveria.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.engine.Game;
import com.lanveria.made.Lua;
import com.lanveria.made.LuaEngine;
import com.lanveria.scmj.tv.dangbei.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The game hall, driven as the engine drives TVGames; checks what Lua receives or the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TVGamesTest {
	/**
	 * The loading text on a first start; a later start shows different text, as the splash test
	 * checks.
	 */
	private static final String TIP = "首次启动需要一定时间加载游戏,请耐心等候";
	/**
	 * The call Lua gets when a LanveriaTVDownload finishes.
	 */
	private static final String RESPONSE = "call event_http_get_update_response_httpFileGrap";
	/**
	 * The call that carries an image download's result.
	 */
	private static final String IMAGE_RESULT = "call NativeEvent.onHttpDownloadImage";
	/**
	 * Created on the first serve, on a free loopback port.
	 */
	private HttpServer server;
	/** When set, the server holds every answer until it is counted down. */
	private volatile CountDownLatch held;

	@After
	public void stopServer() {
		// Only tests that served anything have a server to stop.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void startShowsSplashInstallsGamesAndTellsLua() throws Exception {
		TVGames hall = start();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap background = ((BitmapDrawable) screen.getChildAt(0).getBackground()).getBitmap();
		// The splash background must match start_screen pixel for pixel.
		assertTrue(background.sameAs(BitmapFactory.decodeResource(hall.getResources(), R.drawable.start_screen)));
		int[] icons = { R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4 };
		for (int i = 0; i < icons.length; i++) {
			Animation pulse = splash.findViewById(icons[i]).getAnimation();
			assertTrue(pulse instanceof ScaleAnimation);
			// The icons pulse staggered by 500 ms: 0, 500, 1000, 1500.
			assertEquals(500 * i, pulse.getStartOffset());
		}
		assertEquals(TIP, text(splash, R.id.loadingText));
		assertEquals("", text(splash, R.id.loadingTextTail));
		// One dot appears by 1500 ms and a second by another 1000 ms.
		frames(1500);
		assertEquals(".", text(splash, R.id.loadingTextTail));
		frames(1000);
		assertEquals("..", text(splash, R.id.loadingTextTail));

		GameHelp help = GameHelp.getInstance();
		assertEquals("1.0", help.versionName);
		assertEquals(1, help.versionCode);
		assertEquals("com.lanveria.scmj.tv.dangbei", help.packageName);
		assertEquals("1001", help.getAppID());

		File files = hall.getFilesDir();
		// The install leaves 32 scripts plus the images and audio folders and removes the temp
		// copy. It also stores 4 under "1scmj.zip" and tells Lua, with the key spelled as the call
		// spells it.
		assertEquals(32, new File(files, "scripts/games/scmj").list().length);
		assertTrue(new File(files, "images/games/scmj").isDirectory());
		assertTrue(new File(files, "audio/ogg/games/scmj").isDirectory());
		assertFalse(new File(files, "temp_copy.zip").exists());
		assertEquals(4, hall.getSharedPreferences("cy_tvgames", 0).getInt("1scmj.zip", 0));
		assertNotNull(Lua.find("call NativeEvent.onLuaJCall", "TVGamesSatus.scmj.zip=1"));
	}

	@Test
	public void splashClosesOnHandlerNotOnBackAndTipIsGoneNextStart() throws Exception {
		start();
		Dialog splash = ShadowDialog.getLatestDialog();
		frames(100);
		// A full Back press on the dialog must not close it.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(100);
		assertTrue(splash.isShowing());

		// Only the game handler's close message closes the splash.
		Game.getInstance().getGameHandler().sendEmptyMessage(Game.HANDLER_CLOSE_START_DIALOG);
		frames(100);
		assertFalse(splash.isShowing());

		// A second start in the same test sees the stored install, so the loading text changes.
		start();
		Dialog next = ShadowDialog.getLatestDialog();
		assertTrue(next != splash && next.isShowing());
		assertEquals("游戏加载中", text(next, R.id.loadingText));
	}

	@Test
	public void lifecycleAndActivityResultReachLua() throws Exception {
		ActivityController<TVGames> controller = controller();
		// setup resumes the activity, so onResume has already reached Lua.
		assertNotNull(luaj("onResume"));
		controller.pause();
		Lua.settle();
		assertNotNull(luaj("onPause"));

		TVGames hall = controller.get();
		Intent pick = new Intent("pick");
		// The result's extras come through in jsonParam next to the request and result codes.
		hall.startActivityForResult(pick, 7);
		shadowOf(hall).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked", "a"));
		Lua.settle();
		JSONObject result = luaj("onActivityResult");
		assertEquals(7, result.getInt("onRequestCode"));
		assertEquals(Activity.RESULT_OK, result.getInt("onResultCode"));
		assertEquals("a", result.getString("picked"));

		hall.startActivityForResult(pick, 8);
		// A null data Intent still reports both codes.
		shadowOf(hall).receiveResult(pick, Activity.RESULT_CANCELED, null);
		Lua.settle();
		result = luaj("onActivityResult");
		assertEquals(8, result.getInt("onRequestCode"));
		assertEquals(Activity.RESULT_CANCELED, result.getInt("onResultCode"));
	}

	@Test
	public void fileDownloadReportsProgressAndResult() throws Exception {
		TVGames hall = start();
		byte[] body = new byte[20000];
		// A non-zero last byte makes a truncated or zero-filled file fail the byte comparison.
		body[19999] = 7;
		serve("/game.bin", 200, body);
		File target = new File(hall.getFilesDir(), "dl/game.bin");
		Lua.callJava(hall, "LanveriaTVDownload", download("/game.bin", target, body.length));
		String done = await(RESPONSE, "LanveriaTVDownload_onResponse.result=1");
		assertTrue(done.contains("saveFilePath=" + target.getPath()));
		// Progress comes through the timer-period call; here total and current are both 20000.
		assertNotNull(Lua.find("call event_http_get_update_timer_period", "LanveriaTVDownload_onLoading.total=20000",
				"LanveriaTVDownload_onLoading.current=20000"));
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void fileDownloadAnswersAtOnceForACompleteFileAndNotForBadRequests() throws Exception {
		TVGames hall = start();
		File target = new File(hall.getFilesDir(), "whole.bin");
		Files.write(target.toPath(), new byte[5]);
		// Malformed JSON and an empty url get no response at all.
		Lua.callJava(hall, "LanveriaTVDownload", "{url");
		Lua.callJava(hall, "LanveriaTVDownload", new JSONObject().put("url", "").put("saveas", target.getPath())
				.put("fileSize", 5).toString());
		assertNull(Lua.find(RESPONSE));

		// The file already holds fileSize bytes, so success comes back at once with no progress.
		// Nothing serves /never in this test.
		Lua.callJava(hall, "LanveriaTVDownload", download("/never", target, 5));
		String done = Lua.find(RESPONSE);
		assertTrue(done.contains("LanveriaTVDownload_onResponse.result=1"));
		assertTrue(done.contains("saveFilePath=" + target.getPath()));
		assertNull(Lua.find("call event_http_get_update_timer_period"));
	}

	@Test
	public void fileDownloadCounts416AsSuccessAndOtherFailuresAsZero() throws Exception {
		TVGames hall = start();
		serve("/missing", 404, null);
		serve("/ranged", 200, new byte[10]);
		File part = new File(hall.getFilesDir(), "part.bin");
		// With 3 of 10 bytes present, the request carries a Range header and /ranged answers 416.
		// That counts as result 1, with a blank saveFilePath.
		Files.write(part.toPath(), new byte[3]);
		Lua.callJava(hall, "LanveriaTVDownload", download("/ranged", part, 10));
		String done = await(RESPONSE, "errorCode=416");
		assertTrue(done.contains("LanveriaTVDownload_onResponse.result=1"));
		assertTrue(done.contains("LanveriaTVDownload_onResponse.saveFilePath= "));

		// A 404 gives result 0 along with its errorCode.
		Lua.callJava(hall, "LanveriaTVDownload", download("/missing", new File(hall.getFilesDir(), "none.bin"), 10));
		done = await(RESPONSE, "errorCode=404");
		assertTrue(done.contains("LanveriaTVDownload_onResponse.result=0"));
	}

	@Test
	public void imageDownloadSavesPngAndTellsLua() throws Exception {
		TVGames hall = start();
		// A 4x3 red PNG; pixel (3, 2) is its last corner.
		Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		serve("/face.png", 200, png.toByteArray());
		File face = new File(hall.getFilesDir(), "face.png");
		// Holding the server shows that OnLuaCall returns before the result exists.
		held = new CountDownLatch(1);
		Lua.callJava(hall, "HttpDownloadImage", image(url("/face.png"), face));
		assertNotNull("OnLuaCall returns while the download waits", Lua.find("return HttpDownloadImage"));
		assertNull(Lua.find(IMAGE_RESULT));
		held.countDown();
		JSONObject result = new JSONObject(after(await(IMAGE_RESULT), "HttpDownloadImage.result="));
		assertEquals(1, result.getInt("mDownloadStatus"));
		assertEquals(200, result.getInt("mHTTPCode"));
		assertEquals(face.getPath(), result.getString("mSavePath"));
		byte[] saved = Files.readAllBytes(face.toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		assertEquals(4, picture.getWidth());
		assertEquals(Color.RED, picture.getPixel(3, 2));
	}

	@Test
	public void imageDownloadFailuresLeaveNoFile() throws Exception {
		TVGames hall = start();
		serve("/missing", 404, null);
		serve("/text", 200, "not a picture".getBytes("UTF-8"));
		File face = new File(hall.getFilesDir(), "face.png");
		// Malformed JSON or an empty url gives status -2.
		assertEquals(-2, downloadImage(hall, "{url").getInt("mDownloadStatus"));
		assertEquals(-2, downloadImage(hall, image("", face)).getInt("mDownloadStatus"));

		// A file already at the path is removed when the download fails with -1. This happens both
		// on a 404 and on a body that is not an image.
		Files.write(face.toPath(), new byte[] { 1 });
		JSONObject result = downloadImage(hall, image(url("/missing"), face));
		assertEquals(-1, result.getInt("mDownloadStatus"));
		assertEquals(404, result.getInt("mHTTPCode"));
		assertFalse(face.exists());

		result = downloadImage(hall, image(url("/text"), face));
		assertEquals(-1, result.getInt("mDownloadStatus"));
		assertFalse(face.exists());
	}

	@Test
	public void luaCallRunsTheListenerOfItsNameAndGetsItsString() throws Exception {
		TVGames hall = start();
		// The listener registered under the name answers; its string returns as
		// LuaCallJava.result. An unknown name returns an empty result.
		NativeHandler.getInstance().addEventListener("echo", new NativeHandler.NativeFunc() {
			@Override
			public String run(String jsonStr) {
				return "echo " + jsonStr;
			}
		});
		Lua.callJava(hall, "echo", "{\"a\":1}");
		assertNotNull(Lua.find("return echo", "LuaCallJava.result=echo {\"a\":1}"));
		Lua.callJava(hall, "nobody", "{}");
		assertTrue(Lua.find("return nobody").endsWith("LuaCallJava.result="));
	}

	@Test
	public void leavingWithoutInitVoiceDoesNotCrash() throws Exception {
		ActivityController<TVGames> controller = controller();
		// A full teardown with the voice part never initialised.
		controller.pause().stop().destroy();
		Lua.settle();
	}

	/** Starts the hall with the process-wide singletons fresh, and waits for its install thread to finish. */
	static TVGames start() throws Exception {
		return controller().get();
	}

	static ActivityController<TVGames> controller() throws Exception {
		// The splash animates for ever: with frames that advance the clock by themselves, idling the main looper
		// would never end, so frames wait for the clock.
		ShadowChoreographer.setPaused(true);
		// The singleton fields are cleared by reflection, so each test builds fresh GameHelp and
		// NativeHandler instances.
		clear(GameHelp.class, "mGameHelp");
		clear(NativeHandler.class, "mNativeHandler");
		FirstInstall.mInstall = null;
		LuaEngine.callLua("(earlier tests' dict writes)");
		ActivityController<TVGames> controller = Robolectric.buildActivity(TVGames.class).setup();
		File files = controller.get().getFilesDir();
		// Polls up to 100 settles for state 4 with the temp copy gone, then fails.
		for (int i = 0; i < 100; i++) {
			Lua.settle();
			if (FirstInstall.getInstall().load("scmj.zip") == 4 && !new File(files, "temp_copy.zip").exists()) {
				return controller;
			}
		}
		throw new AssertionError("install did not finish");
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Runs the main looper for ms of the clock. With frames paused (see controller) a pending layout pass holds the
	 * main looper's messages until the next frame, so idling alone is not enough there.
	 */
	private static void frames(long ms) {
		// idleFor advances the clock by ms and runs every message that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The jsonParam of the last NativeEvent.onLuaJCall with funcName, or null. */
	private static JSONObject luaj(String funcName) throws JSONException {
		// The last call naming funcName. jsonParam is read from the JSON after
		// luajDict_.luajRerurnParams_=, and an empty one counts as {}.
		String call = Lua.find("call NativeEvent.onLuaJCall", "\"funcName\":\"" + funcName + "\"");
		if (call == null) {
			return null;
		}
		String param = new JSONObject(after(call, "luajDict_.luajRerurnParams_=")).getString("jsonParam");
		return new JSONObject(param.isEmpty() ? "{}" : param);
	}

	private static String after(String call, String key) {
		// Text after the first occurrence of key, so "x.result={}" with key "x.result=" gives
		// "{}".
		return call.substring(call.indexOf(key) + key.length());
	}

	/** Settles until Lua got a call with every part (downloads run on their own thread). */
	private static String await(String... parts) {
		// Up to 20 settles; the failure message lists every recorded call.
		for (int i = 0; i < 20; i++) {
			String call = Lua.find(parts);
			if (call != null) {
				return call;
			}
			Lua.settle();
		}
		throw new AssertionError("Lua got no call with " + Arrays.toString(parts) + ": " + Lua.calls());
	}

	private static String image(String url, File savePath) throws JSONException {
		return new JSONObject().put("url", url).put("savePath", savePath.getPath()).toString();
	}

	/** Lua's image download and its answer, which comes from the download's own thread. */
	private JSONObject downloadImage(TVGames hall, String json) throws JSONException {
		// The count is taken first, so an earlier result is not mistaken for this one; exactly one
		// new result must arrive.
		int before = count(IMAGE_RESULT);
		Lua.callJava(hall, "HttpDownloadImage", json);
		for (int i = 0; i < 20 && count(IMAGE_RESULT) == before; i++) {
			Lua.settle();
		}
		assertEquals(before + 1, count(IMAGE_RESULT));
		return new JSONObject(after(Lua.find(IMAGE_RESULT), "HttpDownloadImage.result="));
	}

	private static int count(String part) {
		int n = 0;
		List<String> calls = Lua.calls();
		for (String call : calls) {
			n += call.contains(part) ? 1 : 0;
		}
		return n;
	}

	private String download(String path, File saveas, long fileSize) throws JSONException {
		return new JSONObject().put("url", url(path)).put("saveas", saveas.getPath()).put("fileSize", fileSize)
				.toString();
	}

	/** A local server answering path with code and body (none when null); "/ranged" answers a Range request with 416. */
	private void serve(final String path, final int code, final byte[] body) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					// While held is set, each answer waits up to 5 s for the countdown.
					if (held != null) {
						held.await(5, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				// Only /ranged treats a Range header specially. A length of -1 sends no body.
				if (exchange.getRequestHeaders().containsKey("Range") && path.equals("/ranged")) {
					exchange.sendResponseHeaders(416, -1);
					exchange.close();
					return;
				}
				// A null body is sent with length -1, meaning no body.
				exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
	}

	private String url(String path) {
		// With no server running, this gives port 1, which this test never serves.
		return "http://127.0.0.1:" + (server == null ? 1 : server.getAddress().getPort()) + path;
	}
}
