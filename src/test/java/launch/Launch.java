package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.tvgamesdk.common.CommonConfig;
import com.iflytek.tvgamesdk.common.PushServiceConfig;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.lanveria.application.TVGames;
import com.lanveria.made.Lua;
import com.lanveria.made.LuaEngine;
import com.lanveria.scmj.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts one of the two programs under Robolectric and plays the native engine's part: it feeds
 * the requests of a file, prints every Lua call with the dict entries it reads, and saves a
 * screenshot. Run through the README's start commands, not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	/**
	 * Index of the first ShadowLog entry not yet printed. It is kept across settle calls so each
	 * log line is printed once.
	 */
	private int printed;

	/** Requests, one a line: "what data" or "what:arg1 data" (what 100 carries a HandMachine code in arg1). */
	@Test
	public void game() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		settle();
		for (String line : requests("examples/game-requests.txt")) {
			// Splits at the first space only, so the data may hold spaces. A line with no space
			// gives an empty data string.
			String[] parts = line.split(" ", 2);
			// "100:3" gives what 100 and arg1 3. A part that is not a number throws
			// NumberFormatException and ends the run.
			String[] what = parts[0].split(":");
			Message msg = Message.obtain(com.lanveria.made.AppActivity.getHandler(), Integer.parseInt(what[0]));
			if (what.length > 1) {
				msg.arg1 = Integer.parseInt(what[1]);
			}
			Bundle data = new Bundle();
			data.putString("data", parts.length > 1 ? parts[1] : "");
			msg.setData(data);
			System.out.println("> " + line);
			msg.sendToTarget();
			// Settling after each message makes its logs print under its own "> " line.
			settle();
		}
		save(game.getWindow().getDecorView(), "target/game.png");
	}

	/**
	 * Lua's calls into Java, one a line: "name json", each run through OnLuaCall on the Lua thread;
	 * "phone type json" delivers a message from the phone through the voice push server.
	 */
	@Test
	public void hall() throws Exception {
		// The splash's icons pulse without end: frames run only when the clock is moved on.
		ShadowChoreographer.setPaused(true);
		// The voice SDK's push server is a setting: this run points it at this machine.
		RuntimeEnvironment.getApplication().getSharedPreferences(CommonConfig.PREFS_NAME, 0).edit()
				.putString(PushServiceConfig.KEY_PUSH_IP, "127.0.0.1").commit();
		TVGames hall = Robolectric.buildActivity(TVGames.class).setup().get();
		settle();
		Dialog splash = ShadowDialog.getLatestDialog();
		// The picture is of the splash dialog's content, not of the activity window. If no dialog
		// was shown, getLatestDialog gives null and this throws.
		save(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0), "target/hall.png");
		for (String line : requests("examples/hall-calls.txt")) {
			System.out.println("> " + line);
			if (line.startsWith("phone ")) {
				String[] message = line.split(" ", 3);
				// "phone 14 {...}" gives type 14 and the JSON text. The limit of 3 keeps spaces
				// inside the JSON. A line with fewer than three parts throws.
				PushService.getInstance().deliver(new PushMessage(Integer.parseInt(message[1]), message[2]));
			} else {
				String[] parts = line.split(" ", 2);
				Lua.callJava(hall, parts[0], parts.length > 1 ? parts[1] : "");
			}
			settle();
		}
	}

	private List<String> requests(String fallback) throws Exception {
		// -Drequests=path replaces the example file. A relative path resolves against the working
		// directory.
		String path = System.getProperty("requests", fallback);
		List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
		// Only lines whose very first character is "#" are skipped; an indented "#" line is sent.
		lines.removeIf(line -> line.trim().isEmpty() || line.startsWith("#"));
		return lines;
	}

	/** Runs the main and Lua threads until the work they were handed is done, printing Lua's calls and
	 * what the TV sends the voice push server. */
	private void settle() throws InterruptedException {
		// Idling runs only what is queued at that moment. Twenty rounds with 50 ms pauses (about 1
		// s) let work posted from other threads arrive in a later round.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(LuaEngine.looper()).idle();
			Thread.sleep(50);
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; printed < logs.size(); printed++) {
			ShadowLog.LogItem item = logs.get(printed);
			// Logs under every other tag are passed over but still counted, so they are never
			// printed.
			if (item.tag.equals(LuaEngine.TAG) || item.tag.equals("PushService")) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
	}

	private static void save(View view, String path) throws Exception {
		if (view.getWidth() == 0) {
			// Not laid out yet (no frame has run): lay it out on the whole screen.
			DisplayMetrics screen = view.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, screen.widthPixels, screen.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream does not create folders, so the target folder must already exist.
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + path);
	}
}
