package com.bridezo.apps.android.cosplanner.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bridezo.apps.android.cosplanner.ActivityCosplanner;
import com.bridezo.apps.android.cosplanner.R;

/**
 * Fires at a task's alarm time and posts a notification that opens ActivityCosplanner, which shows
 * the title and text from the notification extras.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String EXTRA_ID = "AlarmReceiverExtra_Id";
	public static final String EXTRA_TITLE = "AlarmReceiverExtra_Title";
	public static final String EXTRA_TEXT = "AlarmReceiverExtra_Text";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id falls back to 0.
		int id = intent.getIntExtra(EXTRA_ID, 0);
		// Title and text are null if the sender left them out.
		String title = intent.getStringExtra(EXTRA_TITLE);
		String text = intent.getStringExtra(EXTRA_TEXT);

		// A new task clears any running instance, so onCreate reads the extras.
		Intent open = new Intent(context, ActivityCosplanner.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		open.putExtra(ActivityCosplanner.EXTRA_TITLE_FROM_NOTIFICATION, title);
		open.putExtra(ActivityCosplanner.EXTRA_TEXT_FROM_NOTIFICATION, text);
		// The id is the request code, so each task keeps its own PendingIntent. A repeat for the
		// same id replaces its extras through FLAG_UPDATE_CURRENT.
		PendingIntent content = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The manifest targets SDK 22, so no notification channel is needed on any API level.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(content)
				.setAutoCancel(true)
				.getNotification();
		// This uses the same id as the PendingIntent, so a new alarm for a task replaces its
		// earlier notification instead of adding another.
		manager.notify(id, notification);
	}
}
