/*
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands each to
 * GcmIntentService, holding a wake lock until the service calls completeWakefulIntent.
 */
package com.calvotor.docm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(intent).setClass(context, GcmIntentService.class));
	}
}
