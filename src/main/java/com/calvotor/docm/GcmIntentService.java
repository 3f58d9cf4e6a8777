/*
 * Turns incoming GCM messages into notifications. For a plain message, the text comes from the msg
 * extra or else from default, and it is posted with a fixed title, a sound from the app's raw
 * resources and a tap intent for NotificationReceiver. Send-error and deleted types post nothing,
 * as do intents without extras, and every path ends with completeWakefulIntent.
 */
package com.calvotor.docm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NotificationId = 10001;

	/**
	 * Android creates the service through this no-argument constructor; the name labels the worker
	 * thread that runs onHandleIntent.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	public GcmIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// Find out what the name of the message type was from Google:
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// No extras: only release the wake lock.
		if (extras == null || extras.isEmpty()) {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			String alert = extras.getString("msg");
			// default is read only when msg is absent; with neither, the message is logged but no
			// notification is posted.
			if (alert == null) {
				alert = extras.getString("default");
			}

			Log.i("GCM", "recieved: " + extras.toString());

			// Post notification of received message.
			if (alert != null) {
				String title = "\u6211\u5011\u7684\u7af6\u99ac\u5834";
				sendNotification(title, alert);
			}
		}

		// Release the wake lock.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private static int calcHash(String string) {
		// Multiply-then-xor hash (32-bit)
		int	hashValue = 216136261;
		for (int i = 0; i < string.length(); i++) {
			// int arithmetic wraps on overflow, keeping the hash within 32 bits.
			hashValue = (hashValue * 16777619) ^ string.charAt(i);
		}
		return hashValue;
	}

	/**
	 * Put the message into a notification and post it.
	 */
	private void sendNotification(String title, String msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a notification manager, the message is dropped after a log line.
		if (mNotificationManager == null) {
			Log.i("GCM", "DOCHK Received Fail");
			return;
		}

		Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/notification");
		// getIdentifier returns 0 when no drawable named icon_36x36 exists in the package.
		int iconId = getResources().getIdentifier("icon_36x36", "drawable", getPackageName());
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(iconId)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setSound(soundUri)
				.setContentText(msg);

		// A failure while building the tap intent is ignored; the notification still posts, only
		// without an action on tap.
		try {
			Intent notificationIntent = new Intent(GcmIntentService.this,
					com.calvotor.docm.NotificationReceiver.class);
			PendingIntent intent = PendingIntent.getActivity(GcmIntentService.this, 0,
					notificationIntent, 0);
			mBuilder.setContentIntent(intent);
		}
		catch (Exception e) {
		}

		Date date = new java.util.Date();
		// The id mixes the low 32 bits of the current time in milliseconds with the message hash,
		// so each notification gets its own id instead of replacing the previous one.
		int notifyId = ((int) (date.getTime() & 0xFFFFFFFFL)) ^ calcHash(msg);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
}
