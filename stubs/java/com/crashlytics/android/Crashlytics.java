package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash reporting SDK: no crash server is reached, it only logs its start. */
public class Crashlytics {
	public static void start(Context context) {
		Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
	}
}
