/*
 * Receives the expansion downloader's alarm and starts ExpansionDownloaderService.
 */
package com.calvotor.docm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExpansionAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, ExpansionDownloaderService.class));
	}
}
