package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Hashtable;

/**
 * Google Analytics adapter. Plain logEvent, timed events, errors and session settings do nothing
 * here; only sessions and categorised events are sent.
 */
public class AnalyticsGoogle implements InterfaceAnalytics {

    private static final String LOG_TAG = "AnalyticsGoogle";
    private static Activity mContext = null;
    private static boolean bDebug = false;
    private static AnalyticsGoogle mAdapter = null;
    private String mTrackingID = "";
    private static GoogleAnalytics mGa = null;
    private static Tracker mTracker = null;
    
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }    

    public AnalyticsGoogle(Context context) {
        mContext = (Activity)context;
        mAdapter = this;
    }

    @Override
    public void startSession(String appKey) {
    	mTrackingID = appKey;
        // The GoogleAnalytics instance and its log level are set up once. Calling setDebugMode
        // after the first session leaves the log level unchanged.
        if (mGa == null) {
            mGa = GoogleAnalytics.getInstance(mContext);
            if (bDebug) {
            	mGa.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            }else {
            	mGa.getLogger().setLogLevel(Logger.LogLevel.ERROR);
            }
        }
        
        LogD("Start Session with appKey"+appKey);

    	// A fresh tracker is fetched on every start, so a new appKey switches the tracking id.
    	mTracker = mGa.getTracker(mTrackingID);

        MapBuilder mapBuilder = MapBuilder.createAppView();
        // Session control "start", sent as an app view hit; stopSession sends the matching "end".
        mapBuilder.set("&sc", "start");
        mTracker.set("&cd", "My Screen");
        mTracker.send(mapBuilder.build());
    }

    @Override
    public void stopSession() {
        // Does nothing if no session was ever started.
        if (mTracker != null) {
            MapBuilder mapBuilder = MapBuilder.createAppView();
            mapBuilder.set("&sc", "end");
            mTracker.send(mapBuilder.build());
        }
    }

    @Override
    public void setSessionContinueMillis(final int millis) {
    }

    @Override
    public void setCaptureUncaughtException(final boolean isEnabled) {
    }

    @Override
    public void setDebugMode(final boolean isDebugMode) {
        bDebug = isDebugMode;
    }

    @Override
    public void logError(String errorId, String message) {
        
    }

    @Override
    public void logEvent(final String eventId) {
    }
    
    @Override
    public void logEvent(final String eventId, final Hashtable<String, String> paramMap) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Reads only the "category", "action" and "label" keys; eventId and any other keys
            	// are ignored. mTracker is null until startSession, and an event before then is dropped.
            	MapBuilder builder = MapBuilder.createEvent(paramMap.get("category"), // Event category
                        paramMap.get("action"),  // Event action
                        paramMap.get("label"),   // Event label
                        null);            // Event value
            	if (mTracker != null) {
            		mTracker.send(builder.build());
            	}
            }
        });
    }
    
    @Override
    public void logTimedEventBegin(String eventId) {
		
    }
    
    @Override
    public void logTimedEventEnd(String eventId) {
		
    }
    

    @Override
    public String getSDKVersion() {
        return "3.0.2";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

}
