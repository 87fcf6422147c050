package com.nordadex.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DemolitionCrushTest {

	@Test
	public void startsOnTheGLViewAndPausesAndResumes() throws Exception {
		// setup() runs create, start and resume, so the GL view is already attached.
		ActivityController<DemolitionCrush> controller = Robolectric.buildActivity(DemolitionCrush.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertEquals("[crash reporting started for com.nordadex.td]", Game.logged("Crashlytics").toString());
		// Pausing and resuming adds onPause and a second onResume after the one from setup.
		controller.pause().resume();
		assertEquals("[onResume, onPause, onResume]", Game.logged("DemolitionCrush - mainActivity").toString());
		// what the plug-ins hand to PluginWrapper reaches the game through that view
		DemolitionCrush.forceExit();
		// said() keeps running the main thread until native code logs a call.
		assertEquals("nativeForceExit", Game.said());
	}

	@Test
	public void localNotificationsAreScheduledShownAndCancelled() {
		DemolitionCrush game = Game.launch();
		ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
		ShadowNotificationManager shown = shadowOf(game.getSystemService(NotificationManager.class));
		// Read before scheduling. The trigger time must fall within a minute of now plus the
		// delay.
		long now = System.currentTimeMillis();
		DemolitionCrush.showLocalNotification("Lives are full", 3600, 7);
		DemolitionCrush.showLocalNotification("Come back", 3600, 8);
		// Id 7 again replaces the first alarm, so only two alarms remain and the later message is
		// the one shown.
		DemolitionCrush.showLocalNotification("Energy is full", 3600, 7);
		assertEquals(2, alarms.getScheduledAlarms().size());
		ScheduledAlarm seven = alarms.getScheduledAlarms().get(0);
		// The test does not rely on alarm order; it takes the alarm whose request code is 7.
		if (shadowOf(seven.operation).getRequestCode() != 7) {
			seven = alarms.getScheduledAlarms().get(1);
		}
		// 3600 seconds is 3,600,000 ms after now.
		assertEquals(now + 3600 * 1000, seven.getTriggerAtMs(), 60 * 1000);

		alarms.fireAlarm(seven);
		// The receiver runs on the main thread, so idle lets it post the notification.
		Game.idle();
		Notification notification = shown.getNotification(7);
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Cancelling removes both the shown notification and the pending alarm.
		DemolitionCrush.cancelLocalNotification(7);
		// An id that was never scheduled is ignored without error.
		DemolitionCrush.cancelLocalNotification(99);
		assertNull(shown.getNotification(7));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm eight = alarms.getScheduledAlarms().get(0);
		assertEquals(8, shadowOf(eight.operation).getRequestCode());
		alarms.fireAlarm(eight);
		Game.idle();
		assertEquals(1, shown.size());
		DemolitionCrush.removeAllLocalNotifications();
		assertEquals(0, shown.size());
	}

	@Test
	public void exitDialogExitsOnTheGLThreadOnlyOnYes() throws Exception {
		Game.launch();
		// Holds the GL thread so the exit can be seen waiting behind it.
		CountDownLatch glBusy = new CountDownLatch(1);
		PluginWrapper.runOnGLThread(() -> {
			try {
				glBusy.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		DemolitionCrush.showExitDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Exit?", shadowOf(dialog).getMessage());
		// No closes the dialog and queues nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertFalse(dialog.isShowing());

		DemolitionCrush.showExitDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		// Yes queues the exit on the GL thread, which cannot run it while that thread is blocked.
		assertTrue("ran before the GL thread was free", Game.logged("game").isEmpty());
		glBusy.countDown();
		// Queued after the exit, so by the time this runs the exit has run too.
		CountDownLatch glDone = new CountDownLatch(1);
		PluginWrapper.runOnGLThread(glDone::countDown);
		glDone.await();
		assertEquals("[nativeForceExit]", Game.logged("game").toString());
	}

	@Test
	public void rateAlertOpensTheUrlOnlyOnYes() {
		DemolitionCrush game = Game.launch();
		// Both a store link and a web link open through ACTION_VIEW with the url unchanged.
		for (String url : new String[] {"market://details?id=com.nordadex.td", "https://example.com/rate"}) {
			DemolitionCrush.showRateAlert("Rate the game", "Later", "Rate", "Never", url);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Rate the game", shadowOf(dialog).getTitle());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Game.idle();
			Intent view = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
		DemolitionCrush.showRateAlert("Rate the game", "Later", "Rate", "Never", "https://example.com/rate");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		// The negative button starts no activity.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
