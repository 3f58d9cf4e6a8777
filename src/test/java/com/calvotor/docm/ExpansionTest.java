/*
 * Drives the expansion-file path end to end. Each test serves one OBB file from a temporary folder
 * through ExpansionFileServer, behind a user and password that reach the loader as system
 * properties. The boot loader is started from the player for request 3, and its result is handed
 * back so the tests can read what reached Unity. The last test follows the alarm into
 * ExpansionDownloaderService instead.
 */
package com.calvotor.docm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ExpansionTest extends PlayerTestBase {
	private static final String OBB = "main.1.com.calvotor.docm.obb";
	private final byte[] body = "expansion file body".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ExpansionFileServer server;

	@Before
	public void startServer() throws Exception {
		File folder = tmp.newFolder();
		Files.write(new File(folder, OBB).toPath(), body);
		// The server checks the pair given here. docm.pass is set per test in bootLoad, so a wrong
		// value there makes the download fail.
		server = new ExpansionFileServer(folder, "docm", "secret");
		System.setProperty("docm.path", server.getUrl());
		System.setProperty("docm.user", "docm");
	}

	@After
	public void stopServer() {
		server.stop();
		// Bytes is static on the service, so it is cleared here; otherwise the value set by the
		// last test would carry into the next.
		ExpansionDownloaderService.Bytes = null;
	}

	// The boot scene starts the loader from the player, request 3.
	private ExpansionDummyDownloaderActivity bootLoad(String password) {
		System.setProperty("docm.pass", password);
		player.startActivityForResult(new Intent(player, ExpansionDummyDownloaderActivity.class), 3);
		return startedByPlayer(ExpansionDummyDownloaderActivity.class);
	}

	@Test
	public void bootLoaderSavesTheFileWithProgress() throws Exception {
		ExpansionDummyDownloaderActivity loader = bootLoad("secret");
		waitFor(loader::isFinishing);
		returnToPlayer(loader);
		assertEquals("BootLoad.OnFinish(OK)", lastToUnity());
		assertArrayEquals(body, Files.readAllBytes(new File(Helpers.getSaveFilePath(player), OBB).toPath()));
		TextView fraction = loader.findViewById(Resources.getIdResource(loader, "progressAsFraction"));
		// The fraction view shows bytes received over ExpansionSize.Size, e.g. 19/Size for the
		// 19-byte body.
		assertEquals(body.length + "/" + ExpansionSize.Size, fraction.getText().toString());
	}

	@Test
	public void bootLoaderWithAWrongPasswordEndsNG() throws Exception {
		ExpansionDummyDownloaderActivity loader = bootLoad("wrong");
		waitFor(loader::isFinishing);
		// The loader ends with result code 2 here, and the player reports that to Unity as NG.
		assertEquals(2, shadowOf(loader).getResultCode());
		returnToPlayer(loader);
		assertEquals("BootLoad.OnFinish(NG)", lastToUnity());
	}

	@Test
	public void cancelledBootLoaderFinishesThePlayer() throws Exception {
		ExpansionDummyDownloaderActivity loader = bootLoad("secret");
		// Back while the download runs cancels the loader, and the player then finishes.
		loader.onBackPressed();
		returnToPlayer(loader);
		assertTrue(player.isFinishing());
	}

	@Test
	public void downloaderServiceAsksTheLicenceServerWhichRefuses() {
		player.sendBroadcast(new Intent(player, ExpansionAlarmReceiver.class));
		// Idling lets the receiver run. It only starts the service, so the started intent is taken
		// from the application and the service is built by hand.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(player.getApplication()).getNextStartedService();
		ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class, started)
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("licence refused: key YOUR_BASE64_PUBLIC_KEY_DEFAULT, salt of 20 bytes",
				ShadowLog.getLogsForTag("LVL").get(0).msg);

		// Setting Bytes afterwards changes what getPublicKey returns on the same service.
		ExpansionDownloaderService.Bytes = "restored key".getBytes(StandardCharsets.UTF_8);
		assertEquals("restored key", service.getPublicKey());
	}
}
