package com.nordadex.td;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * Main activity of the game; the static helpers below are called from native code and reach the
 * running activity through getContext(), so they need it to be alive.
 */
public class DemolitionCrush extends Cocos2dxActivity{
		
	private static final String TAG = DemolitionCrush.class.getSimpleName();
	private MoPubInterstitial mInterstitial = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting starts before the plugin wrapper so failures during plugin setup are
		// captured too.
		Crashlytics.start(this);
		PluginWrapper.init(this);
		// Plugins post work to the GL thread through this view, so it must be set after init and
		// before any plugin call.
		PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
	}
	
	static {
        // Loads the native game library when the class loads, before onCreate, so the native
        // methods declared below can be bound.
        System.loadLibrary("game");
	}
	
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // request an 8-bit stencil buffer
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);	    
	    return glSurfaceView;
	}
	
    protected void onPause(){
  	  Log.d("DemolitionCrush - mainActivity", "onPause");
  	  super.onPause();

    }
     
    protected void onResume(){
  	  Log.d("DemolitionCrush - mainActivity", "onResume");
	  super.onResume();
    } 
    
    /**
     * time is an offset in seconds from now, not an absolute time; e.g. 3600 fires one hour later.
     */
    public static void showLocalNotification(String message, int time, int id)  {      	    	       
        PendingIntent pendingIntent = getPendingIntent(message, id);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, time);
        Log.v(TAG, "Time "+calendar);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(ALARM_SERVICE); 
        // RTC_WAKEUP wakes the device at the wall-clock time. A second call with the same id
        // replaces the earlier alarm, because the PendingIntent matches.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void cancelLocalNotification(int id) {
        // The message is null here because extras play no part in PendingIntent matching; the
        // request code (id) and target class alone find the scheduled alarm.
        PendingIntent pendingIntent = getPendingIntent(null, id);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(ALARM_SERVICE); 
        alarmManager.cancel(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(NOTIFICATION_SERVICE);
        // Removes both the pending alarm and any notification already shown with this id.
        notificationManager.cancel(id);
    }

    public static void removeAllLocalNotifications() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private static PendingIntent getPendingIntent(String message, int id) {      
        final Intent notificationIntent = new Intent(getContext().getApplicationContext(), LocalNotificationReceiver.class);
        notificationIntent.putExtra("notification_id", id);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("onetime", true);
        // id doubles as the request code so each notification gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
    
    public static void showExitDialog() {
    	Activity activity = (Activity) getContext();
    	    	    	
    	// Dialogs must be built on the UI thread, while this is called from the game thread.
    	activity.runOnUiThread(new Runnable() {
    	    public void run() {    	    	
    	        AlertDialog dialog = new AlertDialog.Builder(getContext())    	            
    	            .setMessage("Do you want to Exit?")
    	            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
    	            	@Override
    	            	public void onClick(DialogInterface dialog, int which) {    	                		
    	            		forceExit();    	            		
    	                }
    	            })
    	            .setNegativeButton("NO", null)
    	            .setCancelable(true)
    	            .show();
    	        }
    	    });
    }
    
    static void forceExit() {
    	// Native shutdown runs on the GL thread, where the engine's state lives, not on the UI
    	// thread that handles the click.
    	PluginWrapper.runOnGLThread(new Runnable() {
    		@Override
			public void run() {
    			nativeForceExit();
			}
		});
    }
    
    public static void showRateAlert(final String rateText, final String cancelText, final String yesText, final String dontAskText, final String urlText)
    {
        Log.d("DemolitionCrush", "showRateAlert");

    	Activity activity = (Activity) getContext();
    	    	    	    	    	
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());  
	            builder.setTitle(rateText);
	            builder.setPositiveButton(yesText,new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    Log.d("DemolitionCrush", " show Rate index"+which);
	                    // urlText is opened with ACTION_VIEW; if no app can handle it,
	                    // startActivity throws.
	                    Intent i = new Intent(Intent.ACTION_VIEW);
	                    i.setData(Uri.parse(urlText));
	                    getContext().startActivity(i);
	                }
	            });

	            builder.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    Log.d("DemolitionCrush", " show Rate index"+which);
	                }                    
	            });                

	            AlertDialog alert = builder.create();                
	            alert.show();     

				}
			});
    }
    
    // here you declare native functions 
    private static native void nativeForceExit();
    private static native void nativeSetSoundEnabled(boolean enabled);
    private static native void nativeSetBackMusicEnabled(boolean enabled);

}
