package com.lanveria.made;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Test helper playing the engine's part: posts Lua's requests and reads what Lua receives. */
public class Lua {
	/** Posts a request as the engine does: what, arg1 and the "data" string. */
	public static void request(int what, int arg1, String data) {
		Message msg = Message.obtain(AppActivity.getHandler(), what);
		msg.arg1 = arg1;
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		msg.sendToTarget();
		// Settling right away lets the handler and any work it passes to the Lua thread finish
		// before the caller asserts.
		settle();
	}

	/** Lua calls Java by name as the engine does: the call's name and JSON in the dict, then OnLuaCall on the Lua thread. */
	public static void callJava(final com.lanveria.engine.made.AppActivity hall, String name, String json) {
		// Both dict entries are written before OnLuaCall is posted, so they are already in place
		// when it runs on the Lua thread.
		LuaEngine.setString(com.lanveria.engine.made.AppActivity.kLuaCallJava, "name", name);
		LuaEngine.setString(com.lanveria.engine.made.AppActivity.kLuaCallJava, "json", json);
		hall.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				hall.OnLuaCall();
			}
		});
		settle();
	}

	/** Runs the main and Lua threads, waiting about half a second for worker threads and delays to hand work back. */
	public static void settle() {
		// 25 rounds of 20 ms is about 500 ms. Both loopers are idled each round because work can
		// hop between the main and Lua threads several times.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(LuaEngine.looper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Every Lua call logged so far: "call <function> <dict>.<key>=<value> ...". */
	public static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LuaEngine.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Waits up to about 5 s for a Lua call that contains every part, and returns it. */
	public static String await(String... parts) {
		// Up to 10 settles of about 500 ms each. find runs before each round, so a call already
		// logged returns without waiting.
		for (int i = 0; i < 10 && find(parts) == null; i++) {
			settle();
		}
		String call = find(parts);
		// On failure the message lists every logged call, which shows what did reach Lua.
		assertNotNull(calls().toString(), call);
		return call;
	}

	/** The last Lua call that contains every part, or null. */
	public static String find(String... parts) {
		String found = null;
		for (String call : calls()) {
			boolean all = true;
			for (String part : parts) {
				// A later match replaces an earlier one, so the last match wins. With no parts,
				// every call matches.
				all &= call.contains(part);
			}
			if (all) {
				found = call;
			}
		}
		return found;
	}
}
