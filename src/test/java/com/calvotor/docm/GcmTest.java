/*
 * Checks the push path against a package manager where Play services is absent until
 * installPlayServices adds its package. It covers the availability checks and error dialog,
 * registration and unregistration whose answers reach Unity as Push messages, and incoming
 * messages. receive walks a message through the real route: the broadcast reaches
 * GcmBroadcastReceiver, which starts GcmIntentService. onHandleIntent is then called by hand, so
 * the notification can be read back from the notification manager.
 */
package com.calvotor.docm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GcmTest extends PlayerTestBase {

	/**
	 * Adding a package entry under this name is what turns the availability checks below from
	 * failing to passing.
	 */
	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(player.getPackageManager()).installPackage(gms);
	}

	@Test
	public void playServicesCheckMapsStatuses() {
		GcmService gcm = GcmService.create();
		assertFalse(gcm.isGCMAvailable());
		assertEquals(-1, gcm.isPlayServicesAvailable());
		// Without the package, showErrorDialog returns the same -1 status and still shows a
		// dialog.
		assertEquals(-1, gcm.showErrorDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		installPlayServices();
		assertTrue(GcmService.create().isGCMAvailable());
		// The service built before the install now returns 0, so the status is checked at each
		// call rather than at create.
		assertEquals(0, gcm.showErrorDialog());
		UnityPlayer.currentActivity = null;
		// With no current activity the check returns -2, distinct from the -1 of a missing
		// package.
		assertEquals(-2, gcm.isPlayServicesAvailable());
	}

	@Test
	public void registrationAnswersEmptyAndKeepsTheId() throws Exception {
		GcmService.create().registerInBackground("Push", "OnRegistered");
		// Without Play services the answer comes at once, carrying Error.
		assertEquals("Push.OnRegistered(Error)", lastToUnity());

		installPlayServices();
		GcmService gcm = GcmService.create();
		gcm.registerInBackground("Push", "OnRegistered");
		// Registration runs on another thread, so the test polls until the empty-payload answer
		// arrives. The id is then kept on the service.
		waitFor(() -> "Push.OnRegistered()".equals(lastToUnity()));
		assertTrue(gcm.getRegistrationId().startsWith("com.calvotor.docm:YOUR_GCM_SENDER_ID:"));
	}

	@Test
	public void unregistrationClearsTheIdAndCloseEndsEverything() throws Exception {
		installPlayServices();
		GcmService gcm = GcmService.create();
		gcm.registerInBackground("Push", "OnRegistered");
		waitFor(() -> !gcm.getRegistrationId().isEmpty());
		gcm.unregisterInBackground("Push", "OnUnregistered");
		waitFor(() -> "Push.OnUnregistered()".equals(lastToUnity()));
		assertEquals("", gcm.getRegistrationId());

		// After close, both calls answer Error, as the last two messages show.
		gcm.close();
		gcm.registerInBackground("Push", "OnRegistered");
		gcm.unregisterInBackground("Push", "OnUnregistered");
		List<String> sent = unity();
		assertEquals(Arrays.asList("Push.OnRegistered(Error)", "Push.OnUnregistered(Error)"),
				sent.subList(sent.size() - 2, sent.size()));
	}

	private GcmIntentService receive(Intent push) {
		player.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(player.getApplication()).getNextStartedService();
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		// create alone does not deliver the intent, so onHandleIntent is called with the same
		// intent the receiver started.
		service.onHandleIntent(started);
		return service;
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void pushMessagePostsANotificationThatOpensTheApp() throws Exception {
		receive(new Intent().putExtra("msg", "Race at 9"));
		// Text is taken from either the msg extra or the default extra.
		receive(new Intent().putExtra("default", "Race at 8"));
		Set<String> texts = new HashSet<>();
		for (Notification n : posted()) {
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		}
		assertEquals(new HashSet<>(Arrays.asList("Race at 9", "Race at 8")), texts);
		// Messages of one length get ids of their own, even when posted in the same millisecond.
		Method calcHash = GcmIntentService.class.getDeclaredMethod("calcHash", String.class);
		calcHash.setAccessible(true);
		assertNotEquals(calcHash.invoke(null, "Race at 9"), calcHash.invoke(null, "Race at 8"));

		// The notification's PendingIntent holds the intent that a tap would send, which opens
		// NotificationReceiver.
		Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		NotificationReceiver opened = Robolectric.buildActivity(NotificationReceiver.class, tap).create().get();
		assertEquals(DOCMPlayerActivity.class.getName(),
				shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
		assertTrue(opened.isFinishing());
	}

	@Test
	public void otherMessageTypesPostNothing() {
		receive(new Intent().putExtra("message_type", "send_error").putExtra("msg", "x"));
		receive(new Intent().putExtra("message_type", "deleted_messages").putExtra("msg", "x"));
		// send_error and deleted_messages types, and a message with no extras, all post nothing.
		receive(new Intent());
		assertEquals(0, posted().size());
	}
}
