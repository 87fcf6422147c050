package com.nordadex.td;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/** Starts the game as the device does, and reads what its native side (the stand-in) was told. */
public final class Game {
	/**
	 * setup() runs the activity through create, start and resume.
	 */
	public static DemolitionCrush launch() {
		return Robolectric.buildActivity(DemolitionCrush.class).setup().get();
	}

	/**
	 * Runs the tasks queued on the main looper, such as posted listeners.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What was logged under the tag, oldest first. */
	public static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		for (LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs the main thread until the native side is told something, and returns that line. */
	public static String said() throws InterruptedException {
		// Tries up to 500 times, 10 ms apart, about 5 s in all, because native calls arrive
		// through the GL thread.
		for (int i = 0; i < 500; i++) {
			idle();
			List<LogItem> lines = ShadowLog.getLogsForTag("game");
			if (!lines.isEmpty()) {
				// The log is cleared so the next call sees only newer lines.
				ShadowLog.clear();
				return lines.get(0).msg;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the game was told nothing");
	}
}
