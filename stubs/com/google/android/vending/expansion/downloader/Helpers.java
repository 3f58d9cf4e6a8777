/*
 * Stand-in for Helpers of Google's APK expansion downloader library (not served here): where
 * expansion files are saved and what they are called.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android"
				+ File.separator + "obb" + File.separator + c.getPackageName();
	}

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}
}
