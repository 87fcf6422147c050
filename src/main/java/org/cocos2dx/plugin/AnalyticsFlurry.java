package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Flurry analytics adapter; the context is static and shared by all instances.
 */
public class AnalyticsFlurry implements InterfaceAnalytics {

    private static final String LOG_TAG = "AnalyticsFlurry";
    private static Activity mContext = null;
    private static boolean bDebug = false;
    private static AnalyticsFlurry mAdapter = null;
    private String mTrackingID = "";

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }    

    public AnalyticsFlurry(Context context) {
        mContext = (Activity)context;
        mAdapter = this;
    }
    
    @Override
    public void startSession(String appKey) {
        // Logging options are applied before init so they cover the session start.
        FlurryAgent.setLogEnabled(bDebug);
        FlurryAgent.setLogLevel(Log.VERBOSE);
        mTrackingID = appKey;
        FlurryAgent.init(mContext, appKey);
        // Sessions are tied to the Activity given to the constructor; stopSession ends the same
        // one.
        FlurryAgent.onStartSession(mContext);
    }

    @Override
    public void stopSession() {
        FlurryAgent.onEndSession(mContext);
    }

    @Override
    public void setSessionContinueMillis(final int millis) {
        FlurryAgent.setContinueSessionMillis(millis);
    }

    @Override
    public void setCaptureUncaughtException(final boolean isEnabled) {
        FlurryAgent.setCaptureUncaughtExceptions(isEnabled);
    }

    @Override
    public void setDebugMode(final boolean isDebugMode) {
        bDebug = isDebugMode;
        FlurryAgent.setLogEnabled(bDebug);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void logError(String errorId, String message) {
        
    }

    @Override
    public void logEvent(final String eventId) {
        FlurryAgent.logEvent(eventId);
    }
    
    @Override
    public void logEvent(final String eventId, final Hashtable<String, String> paramMap) {
        // Flurry takes a Map, so the Hashtable entries are copied into a HashMap; this is done on
        // the main thread. A null paramMap throws when it runs.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();

                Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
                Map.Entry<String, String> item = null;
                while (it.hasNext()) {
                    item = it.next();
                    params.put(item.getKey(), item.getValue());
                }

                FlurryAgent.logEvent(eventId, params);
            }
        });
    }
    
    @Override
    public void logTimedEventBegin(String eventId) {
		// true marks the event as timed; it stays open until endTimedEvent is called with the same
		// id.
		FlurryAgent.logEvent(eventId, true);
    }
    
    @Override
    public void logTimedEventEnd(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
    }
    

    @Override
    public String getSDKVersion() {
        return FlurryAgent.getReleaseVersion();
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

}
