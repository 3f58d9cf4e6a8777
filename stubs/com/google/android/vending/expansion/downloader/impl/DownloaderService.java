/*
 * Stand-in for DownloaderService of Google's APK expansion downloader library (not served here).
 * Started, it asks Google Play's licence server whether this app may fetch its expansion files,
 * with the subclass's public key and salt. The licence server is a stand-in too and always refuses,
 * so the service logs the refusal and stops itself.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("LVL", "licence refused: key " + getPublicKey() + ", salt of " + getSALT().length + " bytes");
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
