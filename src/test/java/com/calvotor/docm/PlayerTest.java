/*
 * Exercises DOCMUtil's calls on the player that PlayerTestBase starts. These are device queries
 * such as app version, MAC address, vibration and density, and actions on the player's window,
 * layout, clipboard, mail and files. Dialogs are answered through their buttons and read back as
 * the message last sent to Unity. The last tests check RootCheck against the machine's file system
 * and system properties.
 */
package com.calvotor.docm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.Helpers;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.ref.WeakReference;

public class PlayerTest extends PlayerTestBase {

	@Test
	public void playerComesUpAndTakesChildResults() {
		assertSame(player, UnityPlayer.currentActivity);
		ViewGroup content = player.findViewById(android.R.id.content);
		// The first child of the player's content is the FrameLayout made in onCreate, the same
		// one that overlays go into.
		assertSame(DOCMPlayerProxyActivity.getCurrentLayout(), content.getChildAt(0));

		player.startActivityForResult(new Intent(player, DOCMWebViewActivity.class), 2);
		// receiveResult goes through onActivityResult to DOCMUtil, which turns request 2 with
		// RESULT_OK and no data into reopenWebView.
		shadowOf(player).receiveResult(new Intent(player, DOCMWebViewActivity.class), Activity.RESULT_OK, null);
		assertEquals("Boot.reopenWebView()", lastToUnity());
	}

	@Test
	public void appVersionIsTheManifestsOrTheDefault() {
		assertEquals(1, DOCMUtil.getAppVersion(player, 7));
		// A context naming a package that is not installed makes the lookup fail, so the given
		// default comes back.
		Context unknown = new ContextWrapper(player) {
			@Override
			public String getPackageName() {
				return "com.calvotor.unknown";
			}
		};
		assertEquals(7, DOCMUtil.getAppVersion(unknown, 7));
	}

	@Test
	public void billingIsThePlayersOnly() {
		assertSame(player.getBilling(), DOCMUtil.getBilling());
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Billing comes only from a current activity that is a DOCMPlayerActivity; a plain
		// activity gives null.
		assertNull(DOCMUtil.getBilling());
	}

	@Test
	public void macAddressLosesItsColons() {
		WifiManager wifi = (WifiManager) player.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals("0a1b2c3d4e5f", DOCMUtil.getMacAdress());
		UnityPlayer.currentActivity = null;
		// With no current activity the address is empty rather than null.
		assertEquals("", DOCMUtil.getMacAdress());
	}

	@Test
	public void gcCollects() {
		// The only reference is weak, so the object is gone once gc has run a collection.
		WeakReference<Object> garbage = new WeakReference<>(new Object());
		DOCMUtil.gc();
		assertNull(garbage.get());
	}

	@Test
	public void vibrationSupportIsHasVibrator() {
		Vibrator vibrator = (Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(DOCMUtil.isSupportVibration());
		shadowOf(vibrator).setHasVibrator(true);
		assertTrue(DOCMUtil.isSupportVibration());
	}

	@Test
	public void densityIsTheDisplays() {
		// xhdpi is 320 dpi, twice the 160 dpi baseline, hence 2.0.
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(2.0f, DOCMUtil.getDensity(), 0.0f);
	}

	@Test
	public void indicatorIsOneSpinner() {
		ViewGroup layout = DOCMPlayerProxyActivity.getCurrentLayout();
		DOCMUtil.showIndicator();
		// A second call adds no second spinner. The layout starts with no children, so the one
		// child is the indicator.
		DOCMUtil.showIndicator();
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof ProgressBar);
		DOCMUtil.stopIndicator();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void statusBarFollowsFullscreenFlag() {
		int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		DOCMUtil.hideStatusBar();
		// Masking with FLAG_FULLSCREEN reads just that bit of the window flags: set when hidden,
		// cleared when shown.
		assertEquals(fullscreen, player.getWindow().getAttributes().flags & fullscreen);
		DOCMUtil.showStatusBar();
		assertEquals(0, player.getWindow().getAttributes().flags & fullscreen);
	}

	@Test
	public void pasteStringFillsTheClipboard() {
		DOCMUtil.pasteString("invite-123");
		ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text lands as the first item of the primary clip.
		assertEquals("invite-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openMailSendsTheExtras() {
		DOCMUtil.openMail("help@example.com", "Subject", "Body");
		Intent mail = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The address goes as a one-element array, as ACTION_SEND takes EXTRA_EMAIL.
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clearOBBFilesRemovesTopLevelObbOnly() throws Exception {
		File dir = new File(Helpers.getSaveFilePath(player));
		File obb = new File(dir, "main.1.com.calvotor.docm.obb");
		File other = new File(dir, "notes.txt");
		File nested = new File(dir, "old/patch.1.com.calvotor.docm.obb");
		nested.getParentFile().mkdirs();
		assertTrue(obb.createNewFile() && other.createNewFile() && nested.createNewFile());
		// Only .obb files directly in the save folder are deleted; other files and .obb files in
		// subfolders stay.
		DOCMUtil.clearOBBFiles(player);
		assertFalse(obb.exists());
		assertTrue(other.exists() && nested.exists());
	}

	@Test
	public void dialogShowsLabelledButtonsAndReportsTheClick() {
		DOCMUtil.showDialog("Title", "Message", "", "Yes");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty label for the third argument leaves the negative button hidden.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button reports 1, and the negative one reports 0, as the next test shows.
		assertEquals("NativeMsgReceiver.OnClick(1)", lastToUnity());
	}

	@Test
	public void storeDialogsFirstButtonOpensTheStore() {
		DOCMUtil.showDialogAndOpenAppStore("Update", "New version", "Store", "Later");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("NativeMsgReceiver.OnClick(0)", lastToUnity());
		// Besides reporting 0, the first button starts a view of the app's store page by its
		// market URI.
		Intent store = shadowOf(player).getNextStartedActivity();
		assertEquals("market://details?id=com.calvotor.DerbyOC", store.getDataString());
	}

	@Test
	public void rootCheckFailsWithoutBuildProp() {
		// This machine has no /system/build.prop, the first check.
		assertFalse(new File("/system/build.prop").exists());
		// RootCheck reports rooted when build.prop is missing, so this holds on any machine
		// without that file.
		assertTrue(RootCheck.isRooted());
	}

	@Test
	public void genymotionIsItsVersionProperty() {
		assertFalse(RootCheck.IsGenyMotion());
		// The check reads ro.genymotion.version, and any value there makes it true.
		ShadowSystemProperties.override("ro.genymotion.version", "3.2.1");
		assertTrue(RootCheck.IsGenyMotion());
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Clicks post their work to the main looper, so idling it lets the message reach Unity
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
