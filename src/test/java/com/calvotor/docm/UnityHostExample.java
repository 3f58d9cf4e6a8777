package com.calvotor.docm;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Unity's part, with Robolectric as the Android host: it starts the player and makes a few of the
 * calls that the game's scripts make, then prints what reached Unity. Not part of the test run;
 * the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		DOCMPlayerActivity player = Robolectric.buildActivity(DOCMPlayerActivity.class).setup().get();
		System.out.println("app version: " + DOCMUtil.getAppVersion(player, 0));

		DOCMUtil.showDialog("Welcome", "Start the race?", "Later", "Start");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The boot scene fetches the expansion file, here from the stand-in server.
		File folder = Files.createTempDirectory("obb").toFile();
		Files.write(new File(folder, "main.1.com.calvotor.docm.obb").toPath(), "expansion".getBytes());
		ExpansionFileServer server = new ExpansionFileServer(folder, "docm", "secret");
		System.setProperty("docm.path", server.getUrl());
		System.setProperty("docm.user", "docm");
		System.setProperty("docm.pass", "secret");
		player.startActivityForResult(new Intent(player, ExpansionDummyDownloaderActivity.class), 3);
		Intent started = shadowOf(player).getNextStartedActivity();
		ExpansionDummyDownloaderActivity loader =
				Robolectric.buildActivity(ExpansionDummyDownloaderActivity.class, started).setup().get();
		while (!loader.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(player).receiveResult(started, shadowOf(loader).getResultCode(), null);
		server.stop();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to Unity: " + item.msg);
		}
	}
}
