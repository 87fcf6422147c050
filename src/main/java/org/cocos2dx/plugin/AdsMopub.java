package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Hashtable;
import java.util.Set;

/**
 * MoPub interstitial adapter. The interstitial, context and adapter are static, so the last
 * constructed instance is the one used for listener callbacks.
 */
public class AdsMopub implements InterfaceAds, MoPubInterstitial.InterstitialAdListener {
    private static final String  LOG_TAG = "AdsMopub";
    private static Activity mContext = null;
    private static boolean bDebug = false;
    private static AdsMopub mAdapter = null;
    /**
     * Ad unit id passed to MoPub when the interstitial is created.
     */
    private static String mPublishID = "YOUR_MOPUB_AD_UNIT_ID";
    private static boolean bInited = false;
    private static MoPubInterstitial mInterstitial = null;
    private Set<String> mTestDevices = null;
    private WindowManager mWm = null;
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }    

    public AdsMopub(Context context) {
        // The context must be an Activity, otherwise this cast throws.
        mContext = (Activity)context;
        mAdapter = this;
    }
    
    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {    	
        Log.d(LOG_TAG, "Mopub init");
        

        try {
            Log.d(LOG_TAG, "init AppInfo : " + mPublishID);
          
        } catch (Exception e) {
            LogE("initAppInfo, The format of appInfo is wrong", e);
        } 
                       
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Creates and loads the interstitial only once; later calls leave the existing one
                // untouched. MoPub objects are created on the main thread.
                if (mInterstitial == null)  {
                	Log.d(LOG_TAG, "MoPub init from main thread");
                	mInterstitial = new MoPubInterstitial(mContext, mPublishID);
                	mInterstitial.setInterstitialAdListener(mAdapter);
                	mInterstitial.load();
                }
            }
        });
    }

    
    @Override
    public void showAds(final int type, final int sizeEnum, final int pos) {
        LogD("Playing ad...");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {       
                if (mInterstitial.isReady())  {
                	mInterstitial.show();
                }
            }
        });
    }

    @Override
    public void hideAds(final int type) {
    }

    @Override
    public void spendPoints(int points) {
    }

    @Override
    public void setDebugMode(boolean debug) {
    	bDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "1.0";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) 
	{
		
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) 
	{
		
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) 
	{
		
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) 
	{
		
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) 
	{
    	// Starts loading the next ad right after the current one closes, so one is ready for the
    	// following showAds call.
    	interstitial.load();
	}

    /**
     * False until configDeveloperInfo has created the interstitial, then follows its ready state.
     */
    protected boolean adIsAvailable() {
    	boolean isAvailable = false;
    	
    	if (mInterstitial == null) 
    	{
    		isAvailable = false;
    	}
    	else
    	{
		    LogD("AdIsAvailable request. Works callFunc");
		    isAvailable = mInterstitial.isReady();
    	}
        
    	return isAvailable;
    }
    
    protected void setSoundEnabled(boolean enabled) {
    	
    }
    
}
