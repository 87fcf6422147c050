package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v3's tracker (see GoogleAnalytics): there is no analytics server,
 * so each hit, with the tracking id and what set() gave, is written to the log under "GAv3".
 */
public class Tracker {
	static final String TAG = "GAv3";
	private final Map<String, String> mFields = new TreeMap<String, String>();

	Tracker(String trackingId) {
		mFields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(mFields);
		hit.putAll(params);
		Log.i(TAG, "hit " + hit);
	}
}
