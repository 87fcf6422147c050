package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 (not served by any registry): one instance per application,
 * handing out trackers that write their hits to the log instead of a server.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
