/*
 * Decides whether the device looks rooted or runs under an emulator, returning a boolean to the
 * caller. isRooted runs a fixed chain of checks and returns true at the first one that fails: the
 * build tags in build.prop, then the OTA certificate archive, then su binaries, then writable
 * system directories, then installed packages from a list. IsGenyMotion reads the
 * ro.genymotion.version system property through reflection.
 */
package com.calvotor.docm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class RootCheck {

	private static final String[] otacertsPaths = {
		"/etc/security/otacerts.zip",
		"/system/etc/security/otacerts.zip"
	};

	private static final String[] suPaths = {
		"/system/bin/su",
	    "/system/xbin/su",
	    "/sbin/su",
	    "/system/su",
	    "/system/bin/.ext/.su",
	    "/system/usr/we-need-root/su-backup",
	    "/system/xbin/mu",
	    "/system/bin/sx",
	    "/system/xbin/sx",
	    "/sbin/sx",
	    "/system/sx"
	};

	private static final String[] readOnlyDirectories = {
		"/data",
		"/",
		"/system",
		"/system/bin",
		"/system/sbin",
		"/system/xbin",
		"/vendor/bin",
		"/sys",
		"/sbin",
		"/etc",
		"/proc",
		"/dev"
	};

	private static final String packageNames[] = {
	    "com.noshufou.android.su",
		"eu.chainfire.supersu",
		"stericson.busybox",
		"de.robv.android.xposed.installer",
		"com.keramidas.TitaniumBackup",
		"com.thirdparty.superuser",
		"com.koushikdutta.superuser",
		"com.zachspong.temprootremovejb",
		"com.ramdroid.appquarantine"
	};

	public static boolean isRooted(){
		try{
			String buildTagKey = "ro.build.tags=release-keys";
			boolean isTagOk = false;
			//check build.prop
			File buildFile = new File("/system/build.prop");
			BufferedReader reader = new BufferedReader(new FileReader(buildFile));
			String line = "";
			// Only the first line that mentions ro.build.tags is examined, and the loop breaks
			// there whether or not it holds release-keys. A file with no such line leaves isTagOk
			// false.
			while ((line = reader.readLine()) != null)
			{
				if(line.trim().contains("ro.build.tags"))
				{
					if (line.trim().contains("release-keys"))
						isTagOk = true;
					break;
				}
			}
			reader.close();
			if (!isTagOk)
			{
				Log.w("RootCheck", "not found '" + buildTagKey + "'");
				return true;
			}
		}
		catch (IOException e)
		{
			// An unreadable build.prop is treated as rooted
			return true;
		}
		// It flips to false when either otacerts path exists, so the absence of both counts as
		// rooted.
		boolean missing = true;
		for (String path : otacertsPaths) {
			File file = new File(path);
			if (file.exists()) {
				missing = false;
				break;
			}
		}
		if (missing) {
			Log.w("RootCheck", "not found 'otacerts.zip'");
			return true;
		}

		for (String path : suPaths) {
			File file = new File(path);
			if (file.exists()) {
				Log.w("RootCheck", "found '" + path + "'");
				return true;
			}
		}

		for (String path : readOnlyDirectories) {
			File file = new File(path);
			// A path that does not exist is skipped rather than counted, and canWrite reflects
			// this process's own access.
			if (file.exists() && file.canWrite()) {
				Log.w("RootCheck", "writable '" + path + "'");
				return true;
			}
		}

		missing = true;
		// UnityPlayer.currentActivity must already be set, and this line is reached only after
		// every file check has passed.
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		// getApplicationInfo throws for an absent package, so a call that returns marks a hit and
		// ends the loop. For example, if the second name is installed, missing becomes false and
		// the method returns true.
		for (String packageName : packageNames) {
		  try {
		    // Root app detected
		    pm.getApplicationInfo(packageName, 0);
			Log.w("RootCheck", "found '" + packageName + "'");
			missing = false;
			break;
		  } catch (PackageManager.NameNotFoundException e) {
		  }
		}
		if (missing) return false;
		return true;
	}

	public static boolean IsGenyMotion() {
		boolean exists = false;
		String version = "";
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Log.w("IsGenyMotion", systemProperties.toString() );
			if (systemProperties != null) {
				// SystemProperties is a hidden framework class, so it is reached by reflection.
				// exists is set true only when the returned value is non-empty.
				Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
				if (getMethod != null)
				{
					version = (String) getMethod.invoke(null, "ro.genymotion.version");
					Log.w("IsGenyMotion", "version found : " + version);
				}
			}
			Log.w("IsGenyMotion ", version + ":" + version.length());
			exists = version.length() > 0;
		} catch (Exception ex) {
			// Any reflection failure is logged here and leaves exists false.
			Log.w("IsGenyMotion", ex.getMessage());
		}
		return exists;
	}
}
