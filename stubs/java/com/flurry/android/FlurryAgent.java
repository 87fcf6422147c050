package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: there is no Flurry server, so what would be sent is
 * written as log lines under the tag "FlurryAgent". Events count only inside a session.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String sApiKey;
	private static boolean sSessionOpen;

	private static void send(String line) {
		if (sSessionOpen) {
			Log.i(TAG, line);
		}
	}

	public static void setLogEnabled(boolean enabled) {
		Log.i(TAG, "log enabled " + enabled);
	}

	public static void setLogLevel(int level) {
		Log.i(TAG, "log level " + level);
	}

	public static void init(Context context, String apiKey) {
		sApiKey = apiKey;
	}

	public static void onStartSession(Context context) {
		sSessionOpen = true;
		send("session started " + sApiKey);
	}

	public static void onEndSession(Context context) {
		send("session ended " + sApiKey);
		sSessionOpen = false;
	}

	public static void setContinueSessionMillis(long millis) {
		Log.i(TAG, "continue session millis " + millis);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "capture uncaught exceptions " + capture);
	}

	public static void logEvent(String eventId) {
		send("event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		send("event " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, boolean timed) {
		send("event " + eventId + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventId) {
		send("event " + eventId + " ended");
	}

	public static String getReleaseVersion() {
		return "stand-in 1.0";
	}
}
