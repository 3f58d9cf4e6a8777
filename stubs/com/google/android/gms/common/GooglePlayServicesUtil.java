/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (Play services is not served here).
 * Play services counts as available when its package, com.google.android.gms, is installed on the
 * device; a missing one is an error that the user can mend by installing it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int status) {
		return status == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is missing (status " + status + ").")
				.create();
	}
}
