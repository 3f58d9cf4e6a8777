/*
 * Opened by a tap on a push notification: it opens the app's launcher activity and finishes.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.os.Bundle;

public class NotificationReceiver extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		finish();
	}
}
