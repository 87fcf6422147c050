package com.nordadex.td;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the notification that DemolitionCrush.showLocalNotification scheduled, under its id.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	/**
	 * The id is both the notification id and the request code of the intent that opens the game,
	 * so each id keeps its own intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without an id is shown under id 0.
		int id = intent.getIntExtra("notification_id", 0);
		// FLAG_UPDATE_CURRENT refreshes the existing intent when an id is used again.
		PendingIntent openGame = PendingIntent.getActivity(context, id, new Intent(context, DemolitionCrush.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
			.setContentText(intent.getStringExtra("message"))
			.setContentIntent(openGame)
			.setAutoCancel(true)
			.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifying under an id that is already shown replaces that notification.
		notificationManager.notify(id, notification);
	}
}
